/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/** The server's log: one line per event on standard output (OTPs are read from here). */
public final class Log {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private Log() {
    }

    public static synchronized void info(String message) {
        System.out.println(LocalTime.now().format(TIME) + " " + message);
    }

    /** The text cut to {@code max} characters, for logging request and answer bodies. */
    public static String shorten(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + "...(" + text.length() + " chars)";
    }
}
