/*
 * Reassembles chat messages that arrive split into numbered parts. MsgSplit parses each part into
 * a uuid, a sequence number and a total. Parts wait in a static map keyed by uuid until every slot
 * is filled. The parts' texts are then joined into the item that completed the set, and the map
 * entry is removed. The boolean result tells the caller whether the item is ready to be shown now.
 */
package com.app.selmeren.utils;

import android.content.Context;

import com.app.selmeren.model.ChatListItems;

import java.util.HashMap;
import java.util.Map;

public class HelperClass {
    /**
     * Shared by every call. Each array has totalMsg slots, and part n goes into slot n-1.
     */
    private static Map<String, ChatListItems[]> mMessages = new HashMap<>();
    static boolean bSendMsg = true;
    public Context mContext;

    public HelperClass(Context ctx) {
        mContext = ctx;
    }

    /* Collects the parts of a split message; returns true once the message is complete. */
    public static boolean checkSplittedMessages(ChatListItems chatListItems) {
        String strText = chatListItems.getChatData().getText();
        bSendMsg = true;

        if (MsgSplit.isSplitedTextMsg(strText)) {
            bSendMsg = false;
            MsgSplit msgSplitText = MsgSplit.getMsgSplitText(strText);
            // Malformed parts, such as a sequence of 0 or one above the total, are ignored and
            // return false.
            if (msgSplitText == null || msgSplitText.totalMsg < 1 || msgSplitText.msgSequence < 1
                    || msgSplitText.msgSequence > msgSplitText.totalMsg) {
                return bSendMsg;
            }
            if (mMessages.containsKey(msgSplitText.uuid)) {
                ChatListItems[] arrayMessage = mMessages.get(msgSplitText.uuid);
                // A part whose sequence is beyond the length of the stored array is dropped; the
                // length comes from the first part that arrived.
                if (arrayMessage == null || msgSplitText.msgSequence > arrayMessage.length) {
                    return bSendMsg;
                }
                // A repeated sequence number overwrites the earlier part in its slot.
                arrayMessage[msgSplitText.msgSequence - 1] = chatListItems;

                boolean bIsComplete = true;
                for (int i = 0; i < arrayMessage.length; i++) {
                    if (arrayMessage[i] == null) {
                        bIsComplete = false;
                        break;
                    }
                }
                // For example, with a total of 3 and parts arriving as 2, 3, 1, the third call
                // fills the last slot. The item of part 1 then gets the texts
                // MsgSplit.getActualMsg returns for parts 1, 2 and 3, joined in that order.
                if (bIsComplete) {
                    String strCompleteMessage = null;
                    strCompleteMessage = MsgSplit.getActualMsg(arrayMessage[0].getChatData().getText());
                    for (int i = 1; i < arrayMessage.length; i++) {
                        strCompleteMessage += MsgSplit.getActualMsg(arrayMessage[i].getChatData().getText());
                    }
                    bSendMsg = true;
                    chatListItems.getChatData().setText(strCompleteMessage);
                    mMessages.remove(msgSplitText.uuid);
                }
            } else {
                ChatListItems[] arrayMessage = new ChatListItems[msgSplitText.totalMsg];
                for (int i = 0; i < arrayMessage.length; i++) {
                    arrayMessage[i] = null;
                }
                arrayMessage[msgSplitText.msgSequence - 1] = chatListItems;
                mMessages.put(msgSplitText.uuid, arrayMessage);
                if (msgSplitText.totalMsg == 1)
                    bSendMsg = true;
            }
        }

        return bSendMsg;
    }
}
