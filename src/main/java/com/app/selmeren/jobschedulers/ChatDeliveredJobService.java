/*
 * Background job that tells the server a chat was received and then clears that chat from a
 * locally stored pending-acknowledgement buffer. onStartJob reads the chat id from the job extras,
 * wraps it in a Chat, turns that into JSON with Gson, encrypts it, and posts it to the
 * CHAT_RECEIVED endpoint through WebServices.callPostAPI. On success or failure replies from the
 * server, the listener calls removeChatFromPendingList and cancels the dispatcher job tagged with
 * a chat id. On network and Volley errors, it finishes the job and asks for a reschedule.
 */
package com.app.selmeren.jobschedulers;

import selmeren.models.Chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.FirebaseJobDispatcherUtils;
import com.app.selmeren.utils.GsonUtils;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import java.io.IOException;

import org.json.JSONObject;

public class ChatDeliveredJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters job) {
        // A job with no extras, or with a chat id of 0 (what getLong returns for a missing key),
        // sends nothing.
        Bundle bundleExtras = job.getExtras();
        try {

            if (bundleExtras != null) {
                long chatID = bundleExtras.getLong(Constants.CHAT_ID);
                final Context context = getApplicationContext();
                if (chatID != 0) {
                    Chat chat = new Chat();
                    chat.setChatID(chatID);
                    // Only chatID is set on the Chat before it becomes JSON.
                    String chatEntity = GsonUtils.getInstance().toJson(chat);
                    String encryptedData = null;
                    // An IOException from encryption is only printed, and encryptedData stays null
                    // when it reaches the request below.
                    try {
                        encryptedData = Encryption.encrypt(chatEntity);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    WebServices.callPostAPI(context, Constants.CHAT_RECEIVED, Encryption.getDataInKeyValuPair(encryptedData), false, new WebServiceResponseListener() {
                        @Override
                        public void onSuccessResponse(JSONObject jsonObject) {
                            try {

                                // Here the id comes from the server reply, not the job extras; a
                                // reply without "data" gives 0, so the cancel targets tag "0".
                                long chatID = removeChatFromPendingList(jsonObject);
                                FirebaseJobDispatcherUtils.getInstance(context).cancel(String.valueOf(chatID));

                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.setErrorMessage(e.toString());
                            }

                        }

                        @Override
                        public void onFailResponseError(JSONObject jsonObject) {

                            try {
                                // The id returned here is ignored, and the cancel below uses the
                                // chatID from the job extras.
                                removeChatFromPendingList(jsonObject);
                                // Only the job tagged with this chat id is cancelled.
                                FirebaseJobDispatcherUtils.getInstance(context).cancel(String.valueOf(chatID));

                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.setErrorMessage(e.toString());
                            }
                        }

                        @Override
                        public void onNetworkError(String networkErrorString) {
                            // The chat stays pending, and the job runs again later.
                            jobFinished(job, true);
                        }

                        @Override
                        public void onVolleyError(VolleyError volleyError) {
                            // Volley errors are handled like network errors: the pending list is
                            // left unchanged and a reschedule is requested.
                            jobFinished(job, true);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        // Returning true tells the dispatcher that work continues asynchronously in the request
        // callbacks, so the job counts as running until jobFinished is called.
        return true;
    }

    /**
     * Reads "data"."chatID" from the reply, removes that id from the pending buffer in
     * "user_details", and returns it. For example, {"data":{"chatID":42}} removes 42 and returns
     * 42. If "data" is absent, or getJSONObject or getLong throws, it returns 0 and removes
     * nothing.
     */
    private long removeChatFromPendingList(JSONObject jsonObject) {
        long chatID = 0;
        SharedPreferences sharedPreferences;
        try {
            sharedPreferences = getApplicationContext().getSharedPreferences("user_details", Context.MODE_PRIVATE);
            if (jsonObject.has("data")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                chatID = dataObject.getLong("chatID");
                // delete from pending list
                CommonUtils.removeChatIdFromPendingDeliveredAcknowledgedBuffer(sharedPreferences, chatID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chatID;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // False tells the dispatcher not to retry a job that was stopped before it finished.
        return false;
    }

}
