package com.app.selmeren.activities;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.awsmanager.DownloadFileFromAWS;
import com.app.selmeren.awsmanager.UploadFileToAWS;
import com.app.selmeren.background.GroupDetailsDownloadJobService;
import com.app.selmeren.background.ScheduleChatSendJobService;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.BroadcastCreateGroup;
import com.app.selmeren.model.ChatEvent;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.OfflineGroupData;
import com.app.selmeren.model.ScheduleChat;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.MediaPlayerUtils;
import com.app.selmeren.utils.MediaScannerUtils;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListActivity1 extends AppCompatActivity implements View.OnClickListener,
        View.OnLongClickListener, UploadFileToAWS.Listener, MediaPlayerUtils.Listener,
        DownloadFileFromAWS.Listener, SearchView.OnQueryTextListener {


    /**
     * Request code that matches the calendar authorization result in onActivityResult.
     */
    private static int REQUEST_AUTHORIZATION = 1022;

    private Context context;


    private RecyclerView recyclerViewChatList;

    private DatabaseHandler databaseHandler;

    private SharedPreferences userPreferences;

    private Dialog progressDialog;
    public boolean isFromBroadcastGroup = false;

    public boolean multipleImageProcessing = false;
    public int transparentColor, highlightColor;

    public ChatListItems chatToReply;

    private HashMap<Integer, Integer> chatPosition = new HashMap<>();

    public long timeInMilliseconds = 0L;
    public long myUserId, toUserId;
    public long timeSwapBuff = 0L;
    public long updatedTime = 0L;
    public long scheduleTimeChat = 0L;
    public long startTime = 0L;
    private TextView recordTimeText;
    // This scheduleTimeChat will be 0 if it's not a schedule chat else it's value will be the
    // timestamp of the time of the schedule
    public String groupUniqueName = "";

    private Intent intents;

    private List<ChatListItems> chatArrayList = new ArrayList<>();

    private ChatEvent calenderEvent;
    private int currentSearchedPosition = 0;
    private Menu menu;


    private void goToChatScreen(String uniqueName) {
        try {
            groupUniqueName = uniqueName;
            // Zero makes the cache lookup go by unique name instead of id.
            long groupId = 0;
            getGroupDetails(groupId, uniqueName);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void getGroupDetails(long groupId, String uniqueName) {
        try {
            // Use the group details stored in the database if available, and at the same time
            // enqueue a download of the latest group details from the server.
            getDataFromDatabaseIfAvailable(groupId, uniqueName);
            getDataFromServer(groupId, uniqueName);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void getDataFromServer(long groupId, String uniqueName) {
        try {
            Intent downloadGroupDetails = new Intent(context, GroupDetailsDownloadJobService.class);
            downloadGroupDetails.putExtra(Constants.GROUP_ID, groupId);
            downloadGroupDetails.putExtra(Constants.GROUP_UNIQUE_NAME, uniqueName);
            GroupDetailsDownloadJobService.enqueueWork(context, downloadGroupDetails);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }


    /**
     * A non-zero groupId looks the group up by id; zero looks it up by unique name. With no cached
     * row, only the server download enqueued by getGroupDetails will supply the details.
     */
    private void getDataFromDatabaseIfAvailable(long groupId,  String uniqueName) {
        OfflineGroupData offlineGroupDetails;
        if(groupId != 0) {
            offlineGroupDetails = databaseHandler.getOfflineGroupDetails(groupId, null);
        }
        else{
            offlineGroupDetails = databaseHandler.getOfflineGroupDetails(0, uniqueName);
        }
        if (offlineGroupDetails == null)
            return;
        try {
            // Cached details are used only when a unique name is given. A parse failure is only
            // logged.
            if (!TextUtils.isEmpty(uniqueName)) {
                JSONObject jsonObject = new JSONObject(offlineGroupDetails.getDetails());
                handleGroupDetailsResponse(jsonObject, uniqueName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "status" key counts as success; any other status shows the reason and finishes
     * this screen. The redirective URL passed on is the group's unique name.
     */
    private void handleGroupDetailsResponse(JSONObject jsonObject, String redirectiveUrl) {
        try {
            if (jsonObject.has("status")) {
                if (!jsonObject.getString("status").equals("success")) {
                    CommonUtils.showErrorAlertDialogWithActivityFinishAction(context, jsonObject.getString("reason"));
                    return;
                }
            }
            Intent intent = intents;
            JSONObject data = jsonObject.getJSONObject("data");
            GroupListItems groupListItem = GsonUtils.getInstance().fromJson(data.toString(), GroupListItems.class);
            GroupListItems groupFromGroupId = databaseHandler.getGroupFromGroupId(groupListItem.getGroupId());
            // A group not in the local database goes to the details screen. A known group goes to
            // the password screen only if it is password protected.
            if (groupFromGroupId == null) {
                Intent intents = new Intent(context, GroupDetailsActivity.class);
                intents.putExtra("redirective_url", redirectiveUrl);
                super.startActivity(intents);
            } else {
                boolean groupPasswordProtected = groupFromGroupId.isGroupPasswordProtected();
                // An empty string is passed when no group password has been stored.
                String existingPassword = userPreferences.getString("pref_group_password", "");
                if (groupPasswordProtected) {
                    Intent intent1 = new Intent(context, GroupPasswordActivity.class);
                    intent1.putExtra(Constants.GROUP_ID, groupFromGroupId.getGroupId());
                    intent1.putExtra(Constants.GROUP_NAME, groupFromGroupId.getGroupName());
                    intent1.putExtra(Constants.GROUP_PIC, groupFromGroupId.getGroupPic());
                    intent1.putExtra(Constants.GROUP_PASSWORD_EXISTS, true);
                    intent1.putExtra(Constants.EXISTING_GROUP_PASSWORD, existingPassword);
                    super.startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(context, GroupDetailsActivity.class);
                    intent1.putExtra("redirective_url", redirectiveUrl);
                    super.startActivity(intent1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleChatData(String newText) {
        if (isFromBroadcastGroup) {
            BroadcastCreateGroup groups = getBroadcastChatData(newText);
            storeBroadcastChatInDatabaseAndUpdateRecyclerView(groups);
            sendChatBroadcastService(groups);
        } else {
            // The chat is stored as pending and shown before it is sent or scheduled.
            ChatListItems chatListItem = createChatObject(newText, Constants.CHAT_STATUS.CHAT_PENDING.ordinal());
            chatListItem.setBroadcast(false);
            storeChatInDatabaseAndUpdateRecyclerView(chatListItem);
            // Zero means send now. Any other value is the schedule timestamp, which also serves as
            // the scheduled chat's token.
            if(scheduleTimeChat == 0) {
                sendChatService(chatListItem);
            }
            else {
                CommonUtils.androidSchedulechat(context,scheduleTimeChat);
                ScheduleChat scheduleChat = new ScheduleChat();
                scheduleChat.setChatScheduleTime(scheduleTimeChat);
                scheduleChat.setToken(scheduleTimeChat);
                scheduleChat.setFromUserID(myUserId);
                scheduleChat.setToUserIDs(String.valueOf(toUserId));
                scheduleChat.setChatText(newText);
                Intent intent = new Intent(context, ScheduleChatSendJobService.class);
                intent.putExtra("chat_object",chatListItem);
                ScheduleChatSendJobService.enqueueWork(context, intent);
                // Reset so the next message is sent immediately unless a new schedule time is
                // chosen.
                scheduleTimeChat = 0 ;
            }
        }
    }

    private ChatListItems updateIfRepliedMessage(ChatListItems chatListItem) {
        if (chatToReply != null) {
            chatListItem.setIdInReplyOf(chatToReply.getChatId());
            chatListItem.setDataInReplyOf(GsonUtils.getInstance().toJson(chatToReply));
        } else {
            // Id 0 and empty data mark a chat that is not a reply.
            chatListItem.setIdInReplyOf(0);
            chatListItem.setDataInReplyOf("");
        }
        // While a batch of images is processed, the reply target is kept so every image in the
        // batch replies to the same chat.
        if (!multipleImageProcessing){
            hideAndClearRepliedObject();
        }
        return chatListItem;
    }



    private void sendBroadcastMessage(String broadcastAny, long groupId) {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(broadcastAny);
        intent.putExtra(Constants.GROUP_ID, groupId);

        // The flag is forwarded only when the launching intent carried it as true.
        if (getIntent().getBooleanExtra(Constants.SHOW_GROUP_FEATURE_ON_CREATE, false)) {
            intent.putExtra(Constants.SHOW_GROUP_FEATURE_ON_CREATE, true);
        }
        instance.sendBroadcast(intent);
    }

    private void blockUserSuperAdmin(boolean isBlock) {
        String url;
        if (isBlock) {
            url = "https://server.chatapp.example:8443/snais/user/block";
        } else {
            url = "https://server.chatapp.example:8443/snais/user/unblock";
        }
        // The server expects a list holding a single map, encrypted as one JSON string.
        List<HashMap<String, String>> otpRequestData = new ArrayList<>();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("blockedFromUserID", String.valueOf(myUserId));
        hashMap.put("blockedToUserID", String.valueOf(toUserId));
        otpRequestData.add(hashMap);
        String jsonData = CommonUtils.getJsonData(otpRequestData);
        String encryptedString = null;
        try {
            encryptedString = Encryption.encrypt(jsonData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encryptedString), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject result) {
                // isBlock is captured from the enclosing call, so the toast matches the request
                // that was sent.
                if (isBlock) {
                    CommonUtils.showToast(context, getString(R.string.user_blocked));
                } else {
                    CommonUtils.showToast(context, getString(R.string.user_unblocked));
                }
            }

            @Override
            public void onFailResponseError(JSONObject object) {
                try {
                    CommonUtils.showErrorAlertDialog(context, object.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError e) {
                // Volley errors are only logged; the user sees no message.
                e.printStackTrace();
            }

            @Override
            public void onNetworkError(String error) {
                CommonUtils.showErrorAlertDialog(context, error);
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Both sides are lowercased, so the match ignores case.
        query = query.toLowerCase();
        queryChatsFromDataBase(query);
        // Returning false lets the SearchView also run its default submit action.
        return false;
    }

    private void queryChatsFromDataBase(String id) {
        // Rebuilt on every search. The key is the match's ordinal (0, 1, 2, ...) and the value is
        // its adapter position. Example: matches at rows 4 and 9 give {0→4, 1→9}.
        chatPosition = new HashMap<>();
        int t = 0;
        for (ChatListItems chatArrayLists : chatArrayList) {
            // Chat text takes precedence; the news description is searched only when the text is
            // null.
            if (chatArrayLists.getChatData().getText() != null) {
                if (chatArrayLists.getChatData().getText().toLowerCase().contains(id)) {
                    // indexOf returns the first element equal to this one.
                    int position = chatArrayList.indexOf(chatArrayLists);
                    chatPosition.put(t, position);
                    t++;
                }
            } else if (chatArrayLists.getChatData().getChatNews() != null) {
                if (chatArrayLists.getChatData().getChatNews().getNewsDesc().toLowerCase().contains(id)) {
                    int position = chatArrayList.indexOf(chatArrayLists);
                    chatPosition.put(t, position);
                    t++;
                }
            }
        }
        // Jumps to the first match and enables up/down navigation through chatPosition. With no
        // match, the arrows are hidden and a toast is shown.
        if (chatPosition.size()>0){
            menu.findItem(R.id.actionUpward).setVisible(true);
            menu.findItem(R.id.actionDownward).setVisible(true);
            // currentSearchedPosition indexes chatPosition, not the adapter.
            currentSearchedPosition = 0;
            int position = chatPosition.get(currentSearchedPosition);
            recyclerViewChatList.scrollToPosition(position);
            highlightChats(position);
        }
        else{
            menu.findItem(R.id.actionUpward).setVisible(false);
            menu.findItem(R.id.actionDownward).setVisible(false);
            Toast.makeText(context, getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the query hides the match-navigation arrows. The highlight state is otherwise
        // left alone.
        if (TextUtils.isEmpty(newText)) {
            menu.findItem(R.id.actionUpward).setVisible(false);
            menu.findItem(R.id.actionDownward).setVisible(false);
        }
        return false;
    }

    private void highlightChats(final int position) {
        {
            Handler mHandler = new Handler();
            // The 300 ms delay gives the preceding scroll time to bind the row. If no holder
            // exists yet, nothing is highlighted.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder holder = recyclerViewChatList.findViewHolderForAdapterPosition(position);
                    if (holder != null) {
                        // Fades the row's background from highlightColor to transparentColor over
                        // 1100 ms.
                        ObjectAnimator anim = ObjectAnimator.ofObject(holder.itemView, "backgroundColor", new ArgbEvaluator(),
                                highlightColor, transparentColor);
                        anim.setDuration(1100);
                        anim.start();
                    }
                }
            }, (long) (300));
        }

    }

    private void removeChatOnError(long currentTimeStamp) {

    }

    @Override
    public void onDownloadComplete(Context context, String url) {

    }

    @Override
    public void onDownloadError(Exception e) {

    }


    class MyTimerTask extends TimerTask {

        @Override
        public void run() {


            try {

                // Elapsed time since startTime. The uptime clock does not count deep sleep.
                timeInMilliseconds = SystemClock.uptimeMillis() - startTime;


                // timeSwapBuff adds time carried over from earlier runs to the current run's
                // elapsed time.
                updatedTime = timeSwapBuff + timeInMilliseconds;

                // Shows minutes within the hour and seconds within the minute; hours are dropped.
                // Example: 3,725,000 ms (1 h 2 m 5 s) shows "02:05".
                final String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)),
                        TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime))
                );
                long l = TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime));
                System.out.println(l + " hms " + hms);
                // TimerTask runs on the timer's thread, so the TextView is updated on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            if (recordTimeText != null) {


                                recordTimeText.setText(hms);
                            }


                        } catch (Exception ignored) {

                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }

        }
    }


    /**
     * An asynchronous task that handles the Google Calendar API call.
     * Placing the API calls in their own task ensures the UI stays responsive.
     */
    private class AsyncTaskAddEventToCalender extends AsyncTask<Void, Void, Event> {
        private com.google.api.services.calendar.Calendar mService = null;
        private Exception mLastError = null;
        private ChatEvent event;

        AsyncTaskAddEventToCalender(GoogleAccountCredential credential) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new com.google.api.services.calendar.Calendar.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName(context.getString(R.string.app_name))
                    .build();
            // The event is captured at construction, so a later change to calenderEvent does not
            // affect this task.
            event = calenderEvent;
        }

        /**
         * Background task to call Google Calendar API.
         *
         * @param params no parameters needed for this task.
         */
        @Override
        protected Event doInBackground(Void... params) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                // The error is stored and the task cancelled, so onCancelled handles it and
                // onPostExecute is not called.
                mLastError = e;
                cancel(true);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Event output) {
            super.onPostExecute(output);
            try {
                // calenderEvent is cleared only when the calendar confirms the event.
                if (output != null && output.getStatus().equals("confirmed")) {
                    CommonUtils.showErrorAlertDialog(context, getString(R.string.event_added_to_calender));
                    calenderEvent = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }

        /**
         * Inserts the chat event into the primary calendar as a one hour event.
         *
         * @return the event created in the calendar.
         * @throws IOException
         */
        private Event getDataFromApi() throws IOException {
            Event event = new Event()
                    .setSummary(this.event.getName())
                    .setDescription(this.event.getDescription());
            DateTime startDateTime = new DateTime(this.event.getTime());
            EventDateTime start = new EventDateTime();
            start.setDateTime(startDateTime).setTimeZone("Asia/Calcutta");
            event.setStart(start);
            // The event ends one hour after it starts. Both ends use a fixed time zone.
            DateTime endDateTime = new DateTime(this.event.getTime() + Constants.ONE_HOUR_IN_MILLIS);
            EventDateTime end = new EventDateTime();
            end.setDateTime(endDateTime).setTimeZone("Asia/Calcutta");
            event.setEnd(end);
            // Inserts into the account's primary calendar. This blocks, so it runs only from
            // doInBackground.
            return mService.events().insert("primary", event).execute();
        }


        @Override
        protected void onCancelled() {
            try {
                // Only Play Services availability errors and recoverable auth errors are acted on;
                // other errors are dropped.
                if (mLastError != null) {
                    if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                        showGooglePlayServicesAvailabilityErrorDialog(
                                ((GooglePlayServicesAvailabilityIOException) mLastError)
                                        .getConnectionStatusCode());
                    } else if (mLastError instanceof UserRecoverableAuthIOException) {
                        // The result returns to this activity under REQUEST_AUTHORIZATION.
                        startActivityForResult(
                                ((UserRecoverableAuthIOException) mLastError).getIntent(),
                                REQUEST_AUTHORIZATION);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }

    private class VideoCompressor extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = null;
            // params[0] is the video path. params[1] is "true" to compress; any other value
            // uploads the original file.
            String isCompressOn = params[1];
            if (isCompressOn.equals("true")) {
                try {
                    // The output goes to the source file's directory, including the trailing
                    // slash. Example: "/a/b/v.mp4" gives "/a/b/". A URISyntaxException leaves url
                    // null.
                    url = SiliCompressor.with(context).compressVideo(params[0], params[0].substring(0, params[0].lastIndexOf("/") + 1));
                } catch (URISyntaxException e) {
                }
            } else {
                return params[0];
            }
            return url;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = CustomProgressDialog.showCustomProgressDialog(context, "Compressing Please Wait...");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            CustomProgressDialog.hideCustomProgressDialog(progressDialog);
            // A null path only hides the progress dialog; nothing is uploaded.
            if (s != null) {
                try {
                    File file = new File(s);
                    // Oversized files are rejected before any upload starts.
                    if (CommonUtils.isAttachFileSizeValid(file)) {
                        List<File> fileArrayList = new ArrayList<>();
                        fileArrayList.add(file);
                        String fileType = Constants.FILE_TYPE.video.name();
                        String fileS3path = "chat/video/";
                        uploadFilesOnAWS(fileArrayList, fileType, fileS3path);
                        // The chat row is built from the same S3 prefix and file name used for the
                        // upload, so it points to the uploaded object.
                        handleChatObjectUpdateUI(fileS3path, fileArrayList.get(0).getName(), s);
                        MediaScannerUtils.scannner(context, new String[]{s});
                    } else {
                        CommonUtils.showErrorAlertDialog(context, getString(R.string.video_size_should_not_be_more_twentyfive_mb));
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    } catch(Exception f) {
                        f.printStackTrace();
                        CommonUtils.setErrorMessage(f.toString());
                    }
                }
            }
        }
    }

}
