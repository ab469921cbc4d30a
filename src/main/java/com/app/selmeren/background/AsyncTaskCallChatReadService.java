/*
 * Marks a batch of chats as read on the server from a background thread. The unread IDs are
 * wrapped as a JSON object under "chatIDs", encrypted, turned into key-value request parameters
 * and posted to the chat-read endpoint. When the server answers, the IDs it lists under
 * data.chatID are removed from the stored pending-read buffer, so what is removed follows the
 * server's reply rather than the list that was sent.
 */
package com.app.selmeren.background;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.utils.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncTaskCallChatReadService extends AsyncTask<Void, Void, Void> {

    private Context context;
    private List<Long> unreadChatIds = new ArrayList<>();

    public AsyncTaskCallChatReadService(Context context, List<Long> unreadChatIds) {
        this.context = context;
        // The caller's list is kept by reference, so changes the caller makes before the task runs
        // show up in the request.
        this.unreadChatIds = unreadChatIds;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Each Long becomes a JSON number, e.g. IDs 12 and 15 produce {"chatIDs":[12,15]} once
            // put below.
            JSONArray jsonArray = new JSONArray(unreadChatIds);
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("chatIDs", jsonArray);

            String data = null;
            try {
                data = Encryption.encrypt(jsonObject.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            JSONObject parameters = Encryption.getDataInKeyValuPair(data);

            WebServices.callPostAPI(context, Constants.CHAT_READ_API, parameters, false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    try {
                        ArrayList<Long> markReadOnServer = new ArrayList<>();
                        JSONObject jsonObject = response.getJSONObject("data");
                        // The server sends the ID list as a string holding JSON array text, e.g.
                        // "[12,15]", so it is read as a string and parsed a second time.
                        String chatID = jsonObject.getString("chatID");
                        JSONArray jsonArray = new JSONArray(chatID);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            long id = jsonArray.getLong(i);
                            markReadOnServer.add(id);
                        }
                        CommonUtils.removeChatIdFromPendingReadAcknowledgeBuffer(context, markReadOnServer);

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {

                }

                @Override
                public void onNetworkError(String message) {

                }

                @Override
                public void onVolleyError(VolleyError error) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return null;
    }
}
