/* Part of stubs/server, our own stand-in for the app's real backend (not part of the app): see ServerMain. */
package selmeren.server;

/**
 * One area of the app's backend (users, OTP login, two-step PIN, groups, chats...): it registers
 * its paths on the router and keeps its data in the shared {@link State}. A new area is a new
 * class listed in {@link ServerMain}.
 */
public interface Area {

    void register(Router router, State state);
}
