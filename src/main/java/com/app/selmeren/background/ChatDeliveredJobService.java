/*
 * Sends a delivery acknowledgement for one chat to the server as queued background work. Callers
 * enqueue an Intent carrying the chat ID. onHandleWork builds a Chat holding only that ID,
 * serializes it with Gson, encrypts it and posts it to the chat-received endpoint. Both success
 * and failure replies go to removeChatFromPendingList, which clears the chat ID the server echoes
 * from the pending delivered-acknowledgement buffer in the "user_details" preferences. With no
 * connection, the work sleeps one second and re-enqueues itself with a higher retry count until
 * the limit is passed.
 */
package com.app.selmeren.background;

import selmeren.models.Chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import androidx.core.app.JobIntentService;

import com.android.volley.VolleyError;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.Logger;

import java.io.IOException;

import org.json.JSONObject;

public class ChatDeliveredJobService extends JobIntentService {
    /**
     * JobIntentService expects one fixed job ID per service class, so every enqueue of this
     * service uses this value.
     */
    static final int JOB_ID = 100;

    /**
     * Intent extra that counts how often the work has been re-enqueued while offline; when it is
     * absent, the count is read as 0.
     */
    private static final String EXTRA_RETRY_COUNT = "chat_delivered_retry_count";

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ChatDeliveredJobService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent!= null){
            try {
                Context context = getApplicationContext();
                // A missing chat ID extra reads as 0, which the next check treats as no work, so
                // nothing is sent.
                long chatID = intent.getLongExtra(Constants.CHAT_ID, 0);
                if (chatID != 0) {
                    Chat chat = new Chat();
                    chat.setChatID(chatID);

                    boolean connectionAvailable = CommonUtils.isConnectionAvailable(context);
                    if (connectionAvailable) {
                        Logger.showLog("TEST_TEST_TEST", "Net on, Sleep retry: " + intent.getIntExtra(EXTRA_RETRY_COUNT, 0));

                        String data = null;
                        try {
                            data = Encryption.encrypt(GsonUtils.getInstance().toJson(chat));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        JSONObject parameters = Encryption.getDataInKeyValuPair(data);

                        WebServices.callPostAPI(context, Constants.CHAT_RECEIVED, parameters, false, new WebServiceResponseListener() {
                            @Override
                            public void onSuccessResponse(JSONObject response) {
                                // Removal relies on the chatID in the server's reply, not the
                                // local chatID, so a reply without data removes nothing.
                                removeChatFromPendingList(response);
                            }

                            @Override
                            public void onFailResponseError(JSONObject response) {
                                // Failure replies also clear the pending entry if they carry a
                                // data.chatID, so the chat is not retried by this path.
                                removeChatFromPendingList(response);
                            }

                            @Override
                            public void onNetworkError(String message) {

                            }

                            @Override
                            public void onVolleyError(VolleyError error) {

                            }
                        });
                    } else {
                        // Sleeping blocks this worker thread, which spaces offline retries at
                        // least a second apart.
                        SystemClock.sleep(1000);
                        // Counts 0 through 3 pass, giving four re-enqueues of this chat before it
                        // is dropped.
                        int retries = intent.getIntExtra(EXTRA_RETRY_COUNT, 0);
                        if (retries <= 3) {
                            Logger.showLog("TEST_TEST_TEST", "Net off, Sleep retry: " + retries);
                            // The retry Intent carries only the chat ID and the new count; other
                            // extras on the incoming Intent are not copied.
                            Intent retryIntent = new Intent(context, ChatDeliveredJobService.class);
                            retryIntent.putExtra(Constants.CHAT_ID, chatID);
                            retryIntent.putExtra(EXTRA_RETRY_COUNT, retries + 1);
                            enqueueWork(context, retryIntent);
                        } else {
                            Logger.showLog("TEST_TEST_TEST", "Net off, Sleep retry exceed");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the chat ID the server echoed, or 0 when the reply has no "data" or reading it
     * throws.
     */
    private long removeChatFromPendingList(JSONObject response) {
        long chatID = 0;
        try {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("user_details", Context.MODE_PRIVATE);
            if (response.has("data")) {
                JSONObject jsonObject1 = response.getJSONObject("data");
                chatID = jsonObject1.getLong("chatID");
                CommonUtils.removeChatIdFromPendingDeliveredAcknowledgedBuffer(sharedPreferences, chatID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatID;
    }
}
