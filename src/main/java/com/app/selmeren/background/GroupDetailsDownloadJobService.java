/*
 * Downloads the details of one group or one-to-one chat in the background and caches the raw
 * server reply in the local database. enqueueWork queues an intent carrying a group id or a unique
 * name, and keeps the caller's context in a static field. onHandleWork picks one of three
 * endpoints from those extras, then encrypts and posts a one-entry request list. The success
 * callback decides from the parsed reply whether it describes a group or a user, stores it through
 * saveResponseInDB under a group id, and broadcasts GROUP_DETAILS_DOWNLOADED. A failure reply
 * shows the server's reason in a dialog on the stored caller context.
 */
package com.app.selmeren.background;

import selmeren.models.User;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.core.app.JobIntentService;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.OfflineGroupData;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailsDownloadJobService extends JobIntentService {

    /**
     * Fixed id under which JobIntentService schedules all work for this class.
     */
    static final int JOB_ID = 1000;
    private SharedPreferences userPreferences;
    private Context context;
    private DatabaseHandler databaseHandler;
    long myUserId;
    /**
     * Set by enqueueWork to the context of the most recent caller; in this class it is read by the
     * fail-response handler to show its dialog.
     */
    public static Context getContext;
    /**
     * Queues the intent and only then records the caller's context, so the field holds whichever
     * caller queued work last.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, GroupDetailsDownloadJobService.class, JOB_ID, work);
        getContext=context;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        context = getApplicationContext();
        try {
            databaseHandler = DatabaseHandler.getInstance(context);

            if (intent == null) {
                return;
            }

            // groupID defaults to 0 when the extra is absent, and 0 means no id was given; the
            // request then has to be made by unique name.
            String uniqueName = intent.getStringExtra(Constants.GROUP_UNIQUE_NAME);
            long groupID = intent.getLongExtra(Constants.GROUP_ID, 0);

            if (uniqueName == null && groupID == 0) {
                return;
            }
            // Falls back to -1 when no user id is stored, and that -1 is then sent as the user id
            // field.
            userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
            myUserId = userPreferences.getLong("pref_user_id", -1);
            String url = null;
            String dataJson = null;

            // A negative id stands for a one-to-one chat with the user of that id
            if (groupID < 0) {
                // Example: groupID -42 sends the stored user id as fromUserID and "42" as
                // toUserID.
                url = Constants.USER_GET_BY_USER_ID;

                List<HashMap<String, String>> dataList = new ArrayList<>();
                final HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("fromUserID", String.valueOf(myUserId));
                hashMap.put("toUserID", String.valueOf(groupID * -1));
                dataList.add(hashMap);
                String inputString = CommonUtils.getJsonData(dataList);
                try {
                    String encrypted = com.app.selmeren.encryption.Encryption.encrypt(inputString);
                    dataJson = encrypted;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (groupID != 0) {
                url = Constants.GROUP_GET_DETAILS_NEW;
                List<HashMap<String, String>> dataList = new ArrayList<>();
                final HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("groupID", String.valueOf(groupID));
                hashMap.put("userID", String.valueOf(myUserId));
                dataList.add(hashMap);
                String inputString = CommonUtils.getJsonData(dataList);
                try {
                    String encrypted = com.app.selmeren.encryption.Encryption.encrypt(inputString);
                    dataJson = encrypted;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached only when groupID is 0, so the earlier check guarantees uniqueName is
                // non-null here.
                url = Constants.GROUP_GET_DETAILS_BY_UNIQUE_NAME;

                List<HashMap<String, String>> dataList = new ArrayList<>();
                final HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("uniqueName", uniqueName);
                dataList.add(hashMap);
                String inputString = CommonUtils.getJsonData(dataList);
                try {
                    String encrypted = com.app.selmeren.encryption.Encryption.encrypt(inputString);
                    dataJson = encrypted;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Every outcome of the request arrives through this listener, and only the success
            // path writes to the database.
            WebServices.callPostAPI(context, url,Encryption.getDataInKeyValuPair(dataJson), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject response) {
                    try {
                        final JSONObject data = response.getJSONObject("data");
                        Gson gson=GsonUtils.getInstance();
                        // A reply counts as a group when it parses to a GroupListItems with a
                        // non-zero group id; otherwise the same data object is read as a User.
                        GroupListItems groupDetails=gson.fromJson(data.toString(), GroupListItems.class);
                        if(groupDetails != null && groupDetails.getGroupId() != 0) {
                            // The whole reply, not just its data object, is stored as the details
                            // text.
                            saveResponseInDB(response.toString(), groupDetails);
                        }else {
                            // Not a group: store the user details under the negated user id
                            User userDetails = gson.fromJson(data.toString(), User.class);
                            GroupListItems groupListItems=new GroupListItems();
                            // Example: user id 42 is stored with group id -42. That is the same
                            // negative key a request with GROUP_ID -42 uses, so later lookups by
                            // that id find it.
                            groupListItems.setGroupId(userDetails.getUserID()*-1);
                            saveResponseInDB(response.toString(), groupListItems);
                        }
                        // Sent after either store path. If parsing throws, the catch records the
                        // error and no broadcast is sent.
                        CommonUtils.sendBroadcast(GroupDetailsDownloadJobService.this.context, Constants.GROUP_DETAILS_DOWNLOADED);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }

                @Override
                public void onFailResponseError(JSONObject response) {
                    try {
                        String reason = response.getString("reason");
                        // Uses the context saved by enqueueWork, not this service's application
                        // context. A reply without a reason only prints the JSONException.
                        CommonUtils.showErrorAlertDialog(GroupDetailsDownloadJobService.getContext, reason);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    error.printStackTrace();
                }

                @Override
                public void onNetworkError(String errorMessage) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Builds an OfflineGroupData from the group's id, its optional unique name and the raw reply,
     * and hands it to DatabaseHandler. The unique name is copied only when the group carries one.
     * Relies on databaseHandler having been set in onHandleWork first.
     */
    private void saveResponseInDB(final String response, final GroupListItems group) {
        try {
            OfflineGroupData offlineGroupData = new OfflineGroupData();
            offlineGroupData.setGroupId(group.getGroupId());
            if (group.getGroupUniqueName() != null) {
                offlineGroupData.setGroupUniqueName(group.getGroupUniqueName());
            }
            offlineGroupData.setDetails(response);
            databaseHandler.addOfflineGroupDetails(offlineGroupData);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


}
