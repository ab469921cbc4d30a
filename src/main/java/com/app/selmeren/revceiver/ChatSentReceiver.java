/*
 * Declares an empty class with no fields or methods.
 */
package com.app.selmeren.revceiver;

public class ChatSentReceiver {




}
