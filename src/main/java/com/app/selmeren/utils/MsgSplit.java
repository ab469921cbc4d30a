/*
 * Builds and parses a suffix that marks one chunk of a split message, in the form " ... (" +
 * sequence + " of " + total + ")-" + uuid, and holds the parsed parts. The helpers look for the
 * last occurrence of the marker, so the message body may contain the marker earlier without
 * breaking the split.
 */
package com.app.selmeren.utils;

public class MsgSplit {
    public static String START_TEXT = " ... (";
    public String msg;
    public int msgSequence;
    public int totalMsg;
    public String uuid;

    MsgSplit(String msg, int msgSequence, int totalMsg, String uuid) {
        this.msg = msg;
        this.msgSequence = msgSequence;
        this.totalMsg = totalMsg;
        this.uuid = uuid;
    }

    public static String getMsgSplitText(int msgSequence, int totalMsg, String uuid) {
        // For example, (2, 5, "ab") gives " ... (2 of 5)-ab".
        return START_TEXT + msgSequence + " of " + totalMsg + ")-" + uuid;
    }

    public static boolean isSplitedTextMsg(String msg) {
        return msg.lastIndexOf(START_TEXT) != -1;
    }

    public static String getActualMsg(String msg) {
        int startIndex = msg.lastIndexOf(START_TEXT);
        return startIndex == -1 ? msg : msg.substring(0, startIndex);
    }

    /**
     * Parsing "hi ... (2 of 5)-ab" gives text "hi", sequence 2 (read up to the next space), total
     * 5 (from after the last space up to ")-") and uuid "ab". With no marker, substring(0, -1)
     * throws at once, so the result is empty text, zero counts and an empty uuid.
     */
    public static MsgSplit getMsgSplitText(String msg) {
        String actualMsg = "";
        int sequence = 0;
        int totalMsg = 0;
        String uuid = "";
        try {
            int startIndex = msg.lastIndexOf(START_TEXT);
            actualMsg = msg.substring(0, startIndex);
            startIndex += START_TEXT.length();
            sequence = Integer.parseInt(msg.substring(startIndex, msg.indexOf(" ", startIndex)));
            // The assignment inside the call reuses startIndex to hold the position of ")-", so
            // the uuid is read from two characters after it.
            totalMsg = Integer.parseInt(msg.substring(msg.lastIndexOf(" ") + 1, startIndex = msg.lastIndexOf(")-")));
            uuid = msg.substring(startIndex + 2, msg.length());
        } catch (Exception e) {
            // Parts that could not be parsed keep their defaults.
        }
        return new MsgSplit(actualMsg, sequence, totalMsg, uuid);
    }
}
