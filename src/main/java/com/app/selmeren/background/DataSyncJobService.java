/*
 * Runs a background chat sync. For each enqueued intent it checks preconditions, then gathers
 * pending delivered and read acknowledgements, unsent text chats (only on connectivity changes)
 * and the last known chat ids into a Sync object, which it posts encrypted to the sync endpoint;
 * pending broadcast chats are handed to ChatSendJobService along the way. The answer is applied on
 * an AsyncTask: unseen one-to-one and group chats are stored, missing conversations are created
 * (group details are fetched from the server), statuses and accepted pending chats are updated and
 * reply links are filled in. Only after that parse succeeds are the sent acknowledgement ids
 * dropped from their buffers, and the outcome is reported as an "invalidSync" or "syncCompleted"
 * broadcast. Two static maps carry unread counts and reply ids between the parsing steps.
 */
package com.app.selmeren.background;

import selmeren.models.Chat;
import selmeren.models.GroupChat;
import selmeren.models.Sync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import androidx.core.app.JobIntentService;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.BroadcastCreateGroup;
import com.app.selmeren.model.ChatAudio;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatDocument;
import com.app.selmeren.model.ChatGIF;
import com.app.selmeren.model.ChatImage;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.ChatVideo;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields are set at the start of each onHandleWork and read later by the response
 * listener and the AsyncTask, so they hold the values of the most recent call.
 */
public class DataSyncJobService extends JobIntentService {

    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 1001;
    /**
     * Minimum gap in minutes between syncs started by unlocking the device (ACTION_USER_PRESENT).
     * An unlock that comes within this time of the last sync is answered with "invalidSync".
     */
    private static final int UNLOCK_DEVICE_SYNC_OFFSET = 5; //minutes
    private static final float EACH_SYNC_OFFSET = 0.5f; //minutes
    protected static final String TAG = DataSyncJobService.class.getSimpleName();

    private Context context;
    private DatabaseHandler databaseHandler;
    private SharedPreferences userPreferences;
    /**
     * Read from "pref_user_id". A value of -1 means no signed-in user, and the sync stops before
     * any request is built.
     */
    private long myUserId;
    boolean checkSyncStatus = false;

    /**
     * Taken from the intent's IS_RE_LOGIN extra and sent as the Sync's firstLogin flag. It also
     * makes isValidSyncCall accept a request that carries nothing else.
     */
    private boolean firstLogin = false;

    /**
     * When true, apiForSyncCallForFetching adds the last-id and status fields even if the previous
     * sync was less than a minute ago.
     */
    private boolean groupListLoaded = false;

    // Acknowledgement ids carried by the last sync request that the server answered.
    private List<Long> syncedDeliveredIds = new ArrayList<>();
    /**
     * Both lists are replaced in onSuccessResponse before parsing starts, and are read in
     * onPostExecute. Ids added to the buffers after the request was built are not in them, so
     * those ids stay buffered for the next sync.
     */
    private ArrayList<Long> syncedReadIds = new ArrayList<>();

    /**
     * Unread count per conversation id: one-to-one conversations use the negated id of the other
     * user, groups use their positive id. getUnreadCount puts into it and the whole map is handed
     * to addUnreadCounts; being static, it outlives a single service run.
     */
    public static HashMap<Long,Long> unreadChatCountMap = new HashMap<>();
    /**
     * Maps a received chat id to the id of the chat it replies to. The chat builders add entries
     * while parsing, and setupReplyMsgs consumes and clears them once a parse reaches its end.
     */
    public static HashMap<Long,Long> mapOfReplyIds = new HashMap<>();


    // Convenience method for enqueuing work in to this service.
    public static void enqueueWork(Context context, Intent work) {
        // Every call uses the same JOB_ID, so all enqueued intents join one job and
        // JobIntentService passes them to onHandleWork one after another.
        enqueueWork(context, DataSyncJobService.class, JOB_ID, work);
    }

    /**
     * Runs on JobIntentService's worker thread, and the guards run in order. With no groups page
     * fetched it returns without any broadcast. No connection, no user id, or an unlock within
     * five minutes of the last sync each end with "invalidSync". A request goes out only after
     * isValidSyncCall passes, and its answer arrives later through callDataSyncAPI's listener.
     */
    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        // Context, database handler and preferences are fetched again on each call and kept in
        // fields for the callbacks that run after this method returns.
        context = getApplicationContext();
        databaseHandler = DatabaseHandler.getInstance(context);
        userPreferences = context.getSharedPreferences("user_details",MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id",-1);
        // Read with a default of 0, so until a page number has been stored the sync does nothing
        // at all.
        int groups_page_number =  userPreferences.getInt("groups_page_number",0);

        //no groups page fetched yet, so ignore this call.
        if(groups_page_number == 0 ){
            return;
        }

        if(!CommonUtils.isConnectionAvailable(context)){
            sendBroadcastMessage("invalidSync");
            return;
        }

        if(myUserId == -1){
            sendBroadcastMessage("invalidSync");
            return;
        }

        //checking sync performed in last 5 minutes or not.
        if(intent !=null && (intent.getAction()!= null && intent.getAction().equals(Intent.ACTION_USER_PRESENT))
                &&  CommonUtils.isLastSyncDoneWithInNMinutes(userPreferences, UNLOCK_DEVICE_SYNC_OFFSET)){
            sendBroadcastMessage("invalidSync");
            return;
        }

        // When the intent is null both flags keep whatever values the fields already held, since
        // they are not reset here.
        if(intent!=null){
            firstLogin = intent.getBooleanExtra(Constants.IS_RE_LOGIN, false);
            groupListLoaded = intent.getBooleanExtra(Constants.IS_GROUPLIST_FETCHED, false);
        }

        // A fresh Sync is built on each run. Setters are called only for fields that have content,
        // which is why isValidSyncCall checks each field for null.
        Sync mySyncObject = new Sync();
        mySyncObject.setUserID(myUserId);

        // Delivered acknowledgements still waiting to go out. They stay in the buffer until a sync
        // answer is parsed, so after a failed sync they are sent again.
        List<Long> deliveredChatIds  = CommonUtils.getChatIdsFromPendingDeliveredAcknowledgeBuffer(userPreferences);
        if(deliveredChatIds.size() > 0){
            mySyncObject.setToBeSentChatIDsReceived((ArrayList<Long>) deliveredChatIds);
        }

        // Read acknowledgements follow the same rule, but their buffer is reached through the
        // Context rather than the preferences.
        ArrayList<Long> readChatIds = CommonUtils.getAllChatIdsFromPendingReadAcknowledgeBuffer(context);
        if(readChatIds.size() > 0){
            mySyncObject.setToBeSentChatIDsRead(readChatIds);
        }

        // Unsent text chats are resent only when the intent is a connectivity change, and
        // multimedia chats are skipped. A positive conversation id marks a group chat; one-to-one
        // chats carry negated user ids.
        if(intent!=null && intent.getAction()!=null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            List<Chat> pendingTextChatList = new ArrayList<>();
            List<GroupChat> pendingTextGroupList = new ArrayList<>();

            List<ChatListItems> pendingChatList = databaseHandler.getPendingChats();
            for (ChatListItems item : pendingChatList){
                if(!CommonUtils.isMultimediaChat(item.getChatData())){
                    if(item.getChatMyGroupId() > 0){
                        //pending group chat
                        pendingTextGroupList.add(constructGroupChatObject(item));
                    }else{
                        pendingTextChatList.add(constructChatObject(item));
                    }
                }
            }

            if(pendingTextChatList.size()>0){
                mySyncObject.setToBeSentPendingChats((ArrayList<Chat>) pendingTextChatList);
            }

            if(pendingTextGroupList.size() > 0){
                mySyncObject.setToBeSentPendingGroupChats((ArrayList<GroupChat>) pendingTextGroupList);
            }

            // Clearing only empties the list returned by the database handler. The stored chats
            // are changed later, when the response's pending lists mark them sent.
            pendingChatList.clear();
        }

        //iterating sender broadcast chats
        List<ChatListItems> broadcastChats = databaseHandler.getPendingBroadcastChats();
        // Each pending broadcast chat is queued as its own ChatSendJobService work item, whether
        // or not the sync request below is sent.
        for(ChatListItems item : broadcastChats){
            sendChatBroadcastService(convertChatlistItemToBroadcastListItem(item));
        }
        broadcastChats.clear();

        mySyncObject.setFirstLogin(firstLogin);

        //creating an API to call.
        apiForSyncCallForFetching(mySyncObject);
        // Checked after apiForSyncCallForFetching, because that method may add the last chat ids
        // that make a request worth sending. Example: a sync 30 seconds after the last one, with
        // the group-list flag false, no buffered ids, no pending chats and no first login, gets no
        // fields and is dropped here.
        if(!isValidSyncCall(mySyncObject)){
            sendBroadcastMessage("invalidSync");
            return;
        }

        // The time is stamped before the request, so the one-minute and five-minute windows count
        // from when a request was sent, even one that later fails.
        CommonUtils.updateLastSyncTime(userPreferences);
        Logger.showLog(TAG,"SYNC API Called.");

        callDataSyncAPI(mySyncObject);
    }


    /**
     * User in this method is calculating syncs data to be fetched by API
     * @param mySyncObject SyncObject.
     */
    private void apiForSyncCallForFetching(Sync mySyncObject) {
        // Within a minute of the last sync, unless the group list was just fetched, the fetch
        // fields are left out. The request then carries only acknowledgements, pending chats or
        // the first-login flag.
        if (CommonUtils.isLastSyncDoneWithInNMinutes(userPreferences, 1.0f) && !groupListLoaded) {
            return;
        }
        // Only my chats created within the last three days whose status is not yet read are sent
        // for a status check.
        long time = CommonUtils.getTimeBeforeNDays(System.currentTimeMillis(),3);
        // checking all chat where my status is not seen.
        List<Long> chatIDs = databaseHandler.getMyChatIdsWhoseStatusIsNotRead(myUserId,time);
        if (chatIDs.size() > 0) {
            mySyncObject.setToCheckChatIDsUpdatedStatus((ArrayList<Long>) chatIDs);
        }
        //latest P2P chatID
        mySyncObject.setLastChatID(CommonUtils.getLatestP2PChatId(userPreferences));

        //latest groupchatID
        mySyncObject.setLastGroupChatID(CommonUtils.getLatestGroupChatId(userPreferences));

    }

    /**
     * Method is used to check DataSyncObject is valid or not.
     * If the sync object is valid then only Data Sync API will call otherwise not.
     * @param mySyncObject SyncObject
     * @return It will return true if Sync Object is valid otherwise will return false.
     */
    private boolean isValidSyncCall(Sync mySyncObject) {
        // True when at least one reason is present: a first login, a non-zero last chat id of
        // either kind, or a non-empty status, read, delivered or pending list.
        return (mySyncObject.getFirstLogin() != null && mySyncObject.getFirstLogin()) ||
                (mySyncObject.getLastChatID() != null && mySyncObject.getLastChatID() != 0) ||
                (mySyncObject.getLastGroupChatID() != null && mySyncObject.getLastGroupChatID() != 0) ||
                (mySyncObject.getToCheckChatIDsUpdatedStatus() != null && mySyncObject.getToCheckChatIDsUpdatedStatus().size() > 0) ||
                (mySyncObject.getToBeSentChatIDsRead() != null && mySyncObject.getToBeSentChatIDsRead().size() > 0) ||
                (mySyncObject.getToBeSentChatIDsReceived() != null && mySyncObject.getToBeSentChatIDsReceived().size() > 0) ||
                (mySyncObject.getToBeSentPendingChats() != null && mySyncObject.getToBeSentPendingChats().size() > 0) ||
                (mySyncObject.getToBeSentPendingGroupChats() != null && mySyncObject.getToBeSentPendingGroupChats().size() > 0);
    }

    /**
     * this method is used to call DataSync API
     */

    private void callDataSyncAPI(final Sync mySyncObject) {
        String encryptedData = null;
        try {
            // The Sync object becomes JSON through the shared Gson instance, is encrypted, and is
            // sent as a key-value pair.
            encryptedData= Encryption.encrypt(GsonUtils.getInstance().toJson(mySyncObject));
            Log.d("jdd",encryptedData+"");
        } catch (IOException e) {
            e.printStackTrace();
        }
        WebServices.callPostAPI(context, Constants.CHAT_SYNC,Encryption.getDataInKeyValuPair(encryptedData), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                Logger.showLog(TAG,"SYNC RESPONSE CAME.");
                // The copies are taken when the response arrives, before the AsyncTask starts, so
                // clearAllBufferData later removes exactly the ids this request carried.
                syncedDeliveredIds = mySyncObject.getToBeSentChatIDsReceived() != null ? new ArrayList<Long>(mySyncObject.getToBeSentChatIDsReceived()) : new ArrayList<Long>();
                syncedReadIds = mySyncObject.getToBeSentChatIDsRead() != null ? new ArrayList<Long>(mySyncObject.getToBeSentChatIDsRead()) : new ArrayList<Long>();
                performDataSync(jsonObject);
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                // Each failure callback only reports "invalidSync". Nothing is cleared, so
                // buffered acknowledgements and pending chats are sent again on the next sync.
                try {
                    sendBroadcastMessage("invalidSync");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError volleyError) {
                sendBroadcastMessage("invalidSync");
            }

            @Override
            public void onNetworkError(String error) {
                sendBroadcastMessage("invalidSync");
            }
        });
    }

    /**
     * Only the ids carried by the answered sync request are removed from the delivered and read
     * acknowledgement buffers.
     */
    private void clearAllBufferData(){
        CommonUtils.removeChatIdsFromPendingDeliveredAcknowledgedBuffer(userPreferences,syncedDeliveredIds);
        CommonUtils.removeChatIdFromPendingReadAcknowledgeBuffer(context,syncedReadIds);
        databaseHandler.removeChatByIdwithoutMultimedia(-1);
    }

    /**
     * The anonymous AsyncTask holds a reference to the enclosing service, which is what this lint
     * warning is about. The task is started from the sync response callback.
     */
    @SuppressLint("StaticFieldLeak")
    private void performDataSync(final JSONObject response) {
        new AsyncTask<Void,Void,Void>(){

            // Set in doInBackground's catch and read in onPostExecute; AsyncTask makes that
            // background write visible to the main-thread read.
            private boolean syncFailed = false;

            @Override
            protected Void doInBackground(Void... voids) {
                try{
                    // Gson target types for the chat lists and id lists converted below.
                    Type chatListType = GsonUtils.getChatListType();
                    Type longListType = GsonUtils.getLongListType();

                    // A response without "data" throws here, so nothing is applied. The buffers
                    // are then kept and onPostExecute reports "invalidSync".
                    JSONObject data = response.getJSONObject("data");
                    // Every key inside "data" is optional. An absent key leaves its variable null
                    // or false, and the matching step below is skipped.
                    boolean isFirstLogin = false;
                    JSONArray toGetUnseenChats = null, toGetUnseenGroupChats=null, chatIDsReceived=null, chatIDsRead=null;
                    JSONArray chatsWithStatusUpdate = null, pendingChats=null, pendingGroupChats=null;


                    if (data.has("toGetUnseenChats")){
                        toGetUnseenChats = data.getJSONArray("toGetUnseenChats");
                    }

                    if (data.has("toGetUnseenGroupChats")){
                        toGetUnseenGroupChats = data.getJSONArray("toGetUnseenGroupChats");
                    }

                    if (data.has("toBeSentChatIDsReceived")){
                        chatIDsReceived = data.getJSONArray("toBeSentChatIDsReceived");
                    }

                    if (data.has("toBeSentChatIDsRead")){
                        chatIDsRead = data.getJSONArray("toBeSentChatIDsRead");
                    }

                    if(data.has("chatsWithStatusUpdate")){
                        chatsWithStatusUpdate = data.getJSONArray("chatsWithStatusUpdate");
                    }

                    if(data.has("toBeSentPendingChats")){
                        pendingChats = data.getJSONArray("toBeSentPendingChats");
                    }

                    if(data.has("toBeSentPendingGroupChats")){
                        pendingGroupChats = data.getJSONArray("toBeSentPendingGroupChats");
                    }

                    if (data.has("firstLogin")){
                        isFirstLogin = data.getBoolean("firstLogin");
                    }



                    // For the two unseen lists, empty arrays are skipped as well as missing ones.
                    // The status and pending lists below are applied even when they are empty.
                    if(toGetUnseenChats!= null && toGetUnseenChats.length()!=0){
                        storeUnseenChats(toGetUnseenChats, isFirstLogin);
                    }

                    if(toGetUnseenGroupChats!= null && toGetUnseenGroupChats.length()!=0){
                        storeUnseenGroupChats(toGetUnseenGroupChats,isFirstLogin);
                    }

                    if(chatsWithStatusUpdate != null ){
                        List<Chat> chatsList = GsonUtils.getInstance().fromJson(chatsWithStatusUpdate.toString(),chatListType);
                        updateRequestedChatsStatus(chatsList);
                    }

                    if(pendingChats != null){
                        //if are sent in send failed status because user was in offline mode.
                        updatePendingChatsData(pendingChats,false);
                    }

                    if(pendingGroupChats != null){
                        //if here are sent in send failed status because user was in offline mode.
                        updatePendingChatsData(pendingGroupChats,true);
                    }

                    // The server echoes the acknowledgement ids it accepted, and they are removed
                    // here. clearAllBufferData later also removes the ids the request carried.
                    if(chatIDsReceived != null){
                        List<Long> chatINDs = GsonUtils.getInstance().fromJson(chatIDsReceived.toString(),longListType);
                        CommonUtils.removeChatIdsFromPendingDeliveredAcknowledgedBuffer(userPreferences,chatINDs);
                    }

                    if(chatIDsRead != null){
                        ArrayList<Long> chatRead = GsonUtils.getInstance().fromJson(chatIDsRead.toString(),longListType);
                        CommonUtils.removeChatIdFromPendingReadAcknowledgeBuffer(context,chatRead);
                    }

                    // Runs after every chat of the response has been handed to the database, so
                    // the reply ids gathered while parsing are resolved against the stored chats.
                    setupReplyMsgs();

                    SharedPreferences.Editor editor = userPreferences.edit();
                    // Records whether this answer was a first-login sync. It is written only when
                    // parsing reaches this point.
                    editor.putBoolean("is_sync_first_time",isFirstLogin);
                    editor.apply();


                }catch (Exception e){
                    // An exception ends the parse where it happened. Steps already done stay
                    // applied, and the flag stops onPostExecute from clearing the buffers.
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                    syncFailed = true;

                }
                return null;

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // This runs on the main thread after doInBackground. If parsing stopped early on
                // an exception, "invalidSync" is sent and the buffers are kept. Otherwise the ids
                // sent in the request are removed from the buffers and "syncCompleted" is sent.
                if(syncFailed){
                    sendBroadcastMessage("invalidSync");
                    return;
                }
                try{
                    //clear all queue data
                    clearAllBufferData();
                    sendBroadcastMessage("syncCompleted");
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }


            }
        }.execute();

    }

    /**
     * Looks up the stored chats for the reply ids gathered while parsing, writes the replied-to
     * data into them, then clears the map so the next sync starts empty. If the lookup or update
     * throws, the exception reaches doInBackground's catch and the map is not cleared.
     */
    private void setupReplyMsgs() {
        List<ChatListItems> getListOfMissingReplyIds = databaseHandler.getRepliedChats(mapOfReplyIds);
        databaseHandler.updateRepliedObjInOriginalChatObj(getListOfMissingReplyIds,mapOfReplyIds);
        mapOfReplyIds.clear();
    }

    /**
     * Every outcome in this class goes through CommonUtils.sendBroadcast with one of two keys,
     * "invalidSync" or "syncCompleted".
     */
    private void sendBroadcastMessage(String key) {
        CommonUtils.sendBroadcast(context,key);
    }


    /**
     * For each group that has at least one stored chat, copies that chat's create time into the
     * list item (in place) and into the group's row. Groups without chats keep their values. The
     * catch sits outside the loop, so one failure stops the remaining groups.
     */
    private void updateGroupsLatestChatTime(List<GroupListItems> groupsArray) {
        try{
            for (int i =0; i<groupsArray.size(); i++){
                GroupListItems item = groupsArray.get(i);
                long groupId = item.getGroupId();
                ChatListItems latestChatItems = databaseHandler.getLatestChatForGroup(groupId);
                if(latestChatItems != null){
                    long latestmsgTime = latestChatItems.getChatCreateTime();
                    item.setLatestMessageTime(latestmsgTime);
                    groupsArray.set(i,item);
                    databaseHandler.updateGroupLatestMessageTime(groupId,latestmsgTime,latestChatItems);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Builds each group chat, counting the unread ones, then makes sure every group exists before
     * the batch insert. The inner catch skips a malformed entry without stopping the others. The
     * chat-list table is updated only outside a first login.
     */
    private void storeUnseenGroupChats(JSONArray unseenGroupChats, boolean isFirstLogin) {
        try{
            List<ChatListItems> chatItemgroupsList = new ArrayList<>();
            JSONObject object;

            for(int i=0;i<unseenGroupChats.length();i++){
                try{
                    object = unseenGroupChats.getJSONObject(i);
                    ChatListItems chatItem = buildChatObjectFromGroupChat(object,isFirstLogin);
                    if(chatItem != null){
                        chatItemgroupsList.add(chatItem);
                        getUnreadCount(chatItem,0,isFirstLogin);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // With no valid chat there is no group to check and nothing to insert.
            if(chatItemgroupsList.size() == 0 ) return;

            // A chat whose group has no row yet is refused here; the group's download stores it
            // once the row exists.
            createGroupsIfDoesntExists(chatItemgroupsList);

            // Outside a first login, getUnreadCount has already passed each unread chat to
            // addNewChat; this call inserts the whole batch.
            databaseHandler.addNewChats(chatItemgroupsList,true);

            if(!isFirstLogin)
                databaseHandler.updateChatsInTableGroup(chatItemgroupsList);

        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }



    /**
     * Looks up each distinct group id of the batch once, since the HashSet's add returns false for
     * a repeat. Each missing group starts its own download, which is given the whole batch.
     * Example: chats for groups 7, 7 and 9 with only 9 stored give one lookup per id and one
     * download, for 7.
     */
    private void createGroupsIfDoesntExists(List<ChatListItems> chatItemgroupList) {
        HashSet<Long> groupIDs = new HashSet<>();
        try{
            for (ChatListItems item : chatItemgroupList){
                long groupId = item.getChatMyGroupId();
                if (groupIDs.add(groupId)){
                    GroupListItems groupListItems = databaseHandler.getGroupFromGroupId(groupId);
                   if(groupListItems == null){
                       downloadGroupDetailsAndUpdate(groupId, chatItemgroupList);
                   }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void downloadGroupDetailsAndUpdate(long groupId, final List<ChatListItems> chats) {

        String api_name = Constants.GROUP_GET;

        List<HashMap<String,String>> requestParamList = new ArrayList<>();
        HashMap<String,String> mapDetails = new HashMap<>();
        mapDetails.put("groupID",String.valueOf(groupId));
        requestParamList.add(mapDetails);
        String jsonObject = CommonUtils.getJsonData(requestParamList);
        String encryptedData = null;
        try {
            encryptedData=Encryption.encrypt(jsonObject);
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, api_name,Encryption.getDataInKeyValuPair(encryptedData),false,new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try{
                    JSONObject object = jsonObject.getJSONObject("data");
                    Gson gson = GsonUtils.getInstance();

                    GroupListItems group = gson.fromJson(object.toString(),GroupListItems.class);

                    int groupRelation = Constants.USER_GROUP_RELATION.NONE.ordinal();

                    Type userObject = new TypeToken<HashSet<UserLocal>>(){}.getType();
                    // A missing list gives null, which is replaced by an empty set so the loop
                    // simply does nothing.
                    HashSet<UserLocal> admins =  object.has("admins")? gson.fromJson(object.getJSONArray("admins").toString(), userObject) : null;
                    if (admins == null) admins = new HashSet<>();


                    // Admins and editors get their role set on the user object; subscribers keep
                    // the role Gson read.
                    for(UserLocal item : admins ){
                        item.setUserRole(UserLocal.USER_ROLE.ADMIN.ordinal());
                        if (item.getUserID() == myUserId){
                            groupRelation = Constants.USER_GROUP_RELATION.ADMIN.ordinal();
                        }
                    }

                    HashSet<UserLocal> editors = object.has("editors")? gson.fromJson(object.getJSONArray("editors").toString(), userObject): null;
                    if (editors == null) editors = new HashSet<>();
                    for(UserLocal item : editors ){
                        item.setUserRole(UserLocal.USER_ROLE.EDITOR.ordinal());
                        if (item.getUserID() == myUserId){
                            if (groupRelation != Constants.USER_GROUP_RELATION.ADMIN.ordinal())
                                groupRelation = Constants.USER_GROUP_RELATION.EDITOR.ordinal();
                        }
                    }

                    HashSet<UserLocal> subscribers = object.has("subscribers")? gson.fromJson(object.getJSONArray("subscribers").toString(), userObject): null;
                    if (subscribers == null) subscribers = new HashSet<>();
                    for(UserLocal item : subscribers ){
                        if (item.getUserID() == myUserId){
                            if (groupRelation != Constants.USER_GROUP_RELATION.ADMIN.ordinal()
                                    && groupRelation != Constants.USER_GROUP_RELATION.EDITOR.ordinal())
                                groupRelation = Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal();
                        }
                    }

                    if (groupRelation == Constants.USER_GROUP_RELATION.NONE.ordinal()) return;

                    group.setMyGroupRelation(groupRelation);
                    databaseHandler.createGroup(group , myUserId);
                    // The batch's chats of this group were refused without its row: they are
                    // stored and its unread ones counted now (a first login's chats are read).
                    // The batch's other chats are stored already and are refused again.
                    for (ChatListItems chat : chats) {
                        getUnreadCount(chat, 0, false);
                    }
                    databaseHandler.addNewChats(chats, true);

                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.setErrorMessage(e.toString());
                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {

            }

            @Override
            public void onVolleyError(VolleyError volleyError) {

            }

            @Override
            public void onNetworkError(String error) {

            }
        });
    }

    /**
     * Turns one server group chat into a local item. The group id serves as both recipient and
     * conversation id, the status is always sent, and the chat is unread unless this is a first
     * login. A missing required key makes it return null, and callers skip null items.
     */
    private ChatListItems buildChatObjectFromGroupChat(JSONObject object, boolean isFirstLogin) {
        ChatListItems chatItem = new ChatListItems();
        try{
            long initiator    = object.getLong("userID");
            long groupId      = object.getLong("groupID");
            long chatID       = object.getLong("groupChatID");

            chatItem.setChatId(chatID);
            chatItem.setChatFromId(initiator);
            chatItem.setChatFromName(object.getString("name"));
            chatItem.setChatMyGroupId(groupId);
            chatItem.setChatToId(groupId);
            ChatData chatData;

            // Some chatText values arrive wrapped as a quoted, escaped string. When direct parsing
            // fails, the first and last characters are cut and every backslash is removed:
            // "{\"t\":1}" including its outer quotes becomes {"t":1}.
            try{
                chatData = ChatData.fromJson(object.getString("chatText"));
            }catch (Exception e){
                String data = object.getString("chatText");
                data = data.substring(1, data.length() - 1);
                data = data.replace("\\", "");
                chatData = ChatData.fromJson(data);
            }

            // Multimedia links are swapped for local paths where the file has already been
            // downloaded.
            if(!CommonUtils.isMultimediaChat(chatData)){
                chatItem.setChatData(chatData);
            }else{
                chatItem.setChatData(dataRestoringIfAvailableInLocal(chatData));
            }

            chatItem.setChatCreateTime(object.getLong("chatCreateTime"));
            chatItem.setChatToken(object.getLong("token"));
            chatItem.setChatUnread(!isFirstLogin);
            chatItem.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());

            // Without an inReplyOf key the reply fields stay unset. A positive id is recorded in
            // mapOfReplyIds; if the target is already stored in this group its item is kept as
            // JSON, otherwise the reply data is an empty string.
            if (object.has("inReplyOf")) {
                long idOfInReplyOf = object.getLong("inReplyOf");
                chatItem.setIdInReplyOf(idOfInReplyOf);
                if (idOfInReplyOf > 0) {
                    mapOfReplyIds.put(object.getLong("groupChatID"), idOfInReplyOf);
                    ChatListItems replyJsonDataFromDbOnChatId = databaseHandler.getChatFromChatId(idOfInReplyOf, object.getLong("groupID"));
                    chatItem.setDataInReplyOf(replyJsonDataFromDbOnChatId != null ? GsonUtils.getInstance().toJson(replyJsonDataFromDbOnChatId) : "");
                } else {
                    chatItem.setDataInReplyOf("");
                }
            }

        }catch (Exception e){
            chatItem = null;
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chatItem;
    }


    /**
     * Builds the request form of a pending one-to-one chat without a chat id. On an exception the
     * partly filled object is still returned and sent.
     */
    private Chat constructChatObject(ChatListItems item) {
        Chat chat = new Chat();
        try{
            chat.setToken(item.getChatToken());
            chat.setFromUserID(item.getChatFromId());
            chat.setToUserID(item.getChatToId());
            chat.setChatCreateTime(item.getChatCreateTime());
            chat.setChatText(ChatData.toJson(item.getChatData()));
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chat;
    }

    /**
     * Group form of the same request object; the group id is taken from the item's chatToId.
     */
    private GroupChat constructGroupChatObject(ChatListItems item) {
        GroupChat chat = new GroupChat();
        try{
            chat.setToken(item.getChatToken());
            chat.setUserID(item.getChatFromId());
            chat.setName(item.getChatFromName());
            chat.setGroupID(item.getChatToId());
            chat.setChatCreateTime(item.getChatCreateTime());
            chat.setChatText(ChatData.toJson(item.getChatData()));
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chat;
    }

    /**
     * Applies the pending chats the server answered with. Each one is rebuilt, marked sent and has
     * its media path pointed at local storage, then the batch is written with updateChatsData. A
     * bad field makes the builder return null and that chat is skipped. A bad array element throws
     * JSONException, which ends the loop before anything is written.
     */
    private void updatePendingChatsData(JSONArray pendingChats, boolean isGroup) throws JSONException {
        List<ChatListItems> tempList = new ArrayList<>();
            try{
            JSONObject object;
            ChatListItems chatItem;

            for (int i =0;i < pendingChats.length(); i++){
                //first -> CHAT
                //sec   -> GROUPCHAT
                object = pendingChats.getJSONObject(i);
                if(!isGroup){
                    chatItem = crateChatObjectFromChat(object);
                }else {
                    chatItem = crateChatObjectFromGroupChat(object);
                }
                if (chatItem != null){
                    chatItem.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
                    updateFilePath(chatItem.getChatData(),chatItem);
                    tempList.add(chatItem);
                }
            }

            if(tempList.size() > 0){
                databaseHandler.updateChatsData(tempList);
            }

        }catch (JSONException e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Points the first media kind present at its file in internal storage, named by the URL's last
     * path segment. For images only the part before the first underscore is kept, plus
     * "_normal.jpg", so .../abc_x.jpg becomes <dir>/abc_normal.jpg. A name without an underscore
     * makes substring throw, and the catch leaves the data unchanged.
     */
    private void updateFilePath(ChatData chatData, ChatListItems chatItem) {
        try{
            if(chatData.getChatImage() != null){
                ChatImage image = chatData.getChatImage();
                String url = image.getImageUrl();
                url = url.substring(url.lastIndexOf("/") + 1);
                String filename = url.substring(0, url.indexOf("_"));
                String newFileName = filename + "_normal.jpg";
                image.setImageUrl(CommonUtils.getInternalStorageDirectory()+"/"+newFileName);
                chatData.setChatImage(image);
            }else if(chatData.getChatGIF() != null){
                ChatGIF gif = chatData.getChatGIF();
                String url = gif.getGifUrl();
                url = url.substring(url.lastIndexOf("/")+1);
                gif.setGifUrl(CommonUtils.getInternalStorageDirectory()+"/"+url);
                chatData.setChatGIF(gif);
            }else if(chatData.getChatDocument()!= null){
                ChatDocument doc = chatData.getChatDocument();
                String url = doc.getDocUrl();
                url = url.substring(url.lastIndexOf("/")+1);
                doc.setDocUrl(CommonUtils.getInternalStorageDirectory()+"/"+url);
                chatData.setChatDocument(doc);
            }else if(chatData.getChatAudio() != null){
                ChatAudio audio = chatData.getChatAudio();
                String url = audio.getAudioUrl();
                url = url.substring(url.lastIndexOf("/")+1);
                audio.setAudioUrl(CommonUtils.getInternalStorageDirectory()+"/"+url);
                chatData.setChatAudio(audio);
            }else if(chatData.getChatVideo() != null){
                ChatVideo video = chatData.getChatVideo();
                String url = video.getVideoUrl();
                url = url.substring(url.lastIndexOf("/")+1);
                video.setVideoUrl(CommonUtils.getInternalStorageDirectory()+"/"+url);
                chatData.setChatVideo(video);
            }
            chatItem.setChatData(chatData);
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Errors are logged and swallowed so that a failing status update does not abort the rest of
     * the parse.
     */
    private void updateRequestedChatsStatus(List<Chat> chatsList) {
        try{
            databaseHandler.updateMyChatStatus(chatsList);
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void storeUnseenChats(JSONArray unseenChats, boolean isFirstLogin) throws JSONException {
        if (unseenChats != null) {
            List<ChatListItems> chatItemsList = new ArrayList<>();
            HashSet<Long> p2pGroupIds = new HashSet<>();
            HashSet<Long> broadCastGroupIds = new HashSet<>();

            HashSet<ChatListItems>p2pPrimaryGroupKey = new HashSet<>();
            HashSet<ChatListItems>broadCastPrimaryGroupKey = new HashSet<>();


            JSONObject object;
            for (int i = 0; i < unseenChats.length(); i++) {
                object = unseenChats.getJSONObject(i);
                ChatListItems chatItem = buildChatObjectFromChat(object);
                if (chatItem != null ) {

                    //chats from blocked users are not stored
                    boolean userBlockedOrNot = CommonUtils.checkIfUserBlocked(userPreferences, chatItem.getChatFromId());
                    if (!userBlockedOrNot) {
                        chatItemsList.add(chatItem);

                        // The id sets keep one representative chat per conversation; the sets of
                        // items are filled only through them.
                        if (!p2pGroupIds.contains(chatItem.getChatMyGroupId()) && !chatItem.isBroadcast()) {
                            p2pGroupIds.add(chatItem.getChatMyGroupId());
                            p2pPrimaryGroupKey.add(chatItem);
                        }

                        if(!broadCastGroupIds.contains(chatItem.getChatMyGroupId()) && chatItem.isBroadcast()){
                            broadCastGroupIds.add(chatItem.getChatMyGroupId());
                            broadCastPrimaryGroupKey.add(chatItem);
                        }
                    }
                }
            }

            if ((unseenChats != null || unseenChats.length() != 0) && isFirstLogin) {
                databaseHandler.addUnreadCounts(unreadChatCountMap);
            }

            if(!isFirstLogin){
                databaseHandler.updateChatsInTableGroup(chatItemsList);
            }

            List<GroupListItems> newGroups = new ArrayList<>();
            List<GroupListItems> newBroadcastGroups = new ArrayList<>();
                for (ChatListItems item : p2pPrimaryGroupKey) {
                    // The conversation id is the negated other user. With me as 10, a chat from me
                    // to 42 and a chat from 42 to me both give -42.
                    long groupId = 0;
                    if (item.getChatFromId() == myUserId) {
                        groupId = 0 - item.getChatToId();
                    } else {
                        groupId = 0 - item.getChatFromId();
                    }

                    if(databaseHandler.getGroupFromGroupId(groupId) == null) {
                        GroupListItems listItems = new GroupListItems();
                        listItems.setGroupId(groupId);
                        listItems.setIs_broadcast(0);
                        listItems.setGroupName(item.getChatFromName());
                        listItems.setGroupPic(item.getChatFromPic());
                        newGroups.add(listItems);
                    }else{
                        if(groupId != myUserId){
                                if(!databaseHandler.getGroupVisibility(groupId)){
                                    databaseHandler.setGroupVisible(groupId);
                                }
                        }
                    }
                }

            for (ChatListItems item : broadCastPrimaryGroupKey) {
                long groupId = 0;
                if (item.getChatFromId() == myUserId) {
                    groupId = 0 - item.getChatToId();
                } else {
                    groupId = 0 - item.getChatFromId();
                }

                if(databaseHandler.getGroupFromGroupId(groupId) == null) {
                    GroupListItems listItems = new GroupListItems();
                    listItems.setGroupId(groupId);
                    listItems.setIs_broadcast(1);
                    listItems.setGroupName(item.getChatFromName());
                    listItems.setGroupPic(item.getChatFromPic());
                    newBroadcastGroups.add(listItems);
                }else{
                    if(groupId != myUserId){
                            if(!databaseHandler.getGroupVisibility(groupId)){
                                databaseHandler.setGroupVisible(groupId);
                            }
                    }
                }
            }

            // New one-to-one and broadcast rows are created in two batches, after all the lookups
            // are done.
            if (newGroups.size() > 0){
                databaseHandler.createGroups(newGroups, myUserId);
            }

            if(newBroadcastGroups.size() > 0){
                databaseHandler.createGroups(newBroadcastGroups, myUserId);
            }
            // Counted once each conversation has its row: a chat (and its count) is refused before.
            for (ChatListItems chatItem : chatItemsList) {
                getUnreadCount(chatItem, 0, isFirstLogin);
            }
            // The counts gathered in the loop are written back in one call.
            databaseHandler.addUnreadCounts(unreadChatCountMap);


            databaseHandler.addNewChats(chatItemsList, true);
        }
    }

    /**
     * Rebuilds one of my pending one-to-one chats from the response. The conversation id is the
     * negated recipient, so toUserID 42 gives -42. No name, unread flag or status is set here, and
     * a missing key returns null.
     */
    private ChatListItems crateChatObjectFromChat(JSONObject object) {
        ChatListItems chatItem = new ChatListItems();
        try{
            long initiator    = object.getLong("fromUserID");
            long friendUserId = object.getLong("toUserID");
            long groupId      = friendUserId * (-1);
            long chatID       = object.getLong("chatID");
            chatItem.setChatId(chatID);
            chatItem.setChatFromId(initiator);
            chatItem.setChatToId(friendUserId);
            chatItem.setChatMyGroupId(groupId);
            chatItem.setChatData(ChatData.fromJson(object.getString("chatText")));
            chatItem.setChatCreateTime(object.getLong("chatCreateTime"));
            chatItem.setChatToken(object.getLong("token"));
        }catch (Exception e){
            chatItem = null;
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chatItem;
    }

    /**
     * Group form: the conversation id is the positive groupID, and no recipient id is set.
     */
    private ChatListItems crateChatObjectFromGroupChat(JSONObject object) {
        ChatListItems chatItem = new ChatListItems();
        try{
            long initiator    = object.getLong("userID");
            long groupId      = object.getLong("groupID");
            long chatID       = object.getLong("groupChatID");
            chatItem.setChatId(chatID);
            chatItem.setChatFromId(initiator);
            chatItem.setChatMyGroupId(groupId);
            chatItem.setChatData(ChatData.fromJson(object.getString("chatText")));
            chatItem.setChatCreateTime(object.getLong("chatCreateTime"));
            chatItem.setChatToken(object.getLong("token"));
        }catch (Exception e){
            chatItem = null;
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chatItem;
    }

    /**
     * Builds a received one-to-one chat together with its delivery state and unread flag; a
     * missing required key returns null.
     */
    private ChatListItems buildChatObjectFromChat(JSONObject object) {
        Log.i("Chat_Json",object.toString());
        ChatListItems chatItem = new ChatListItems();
        try{
            long initiator    = object.getLong("fromUserID");
            long friendUserId = object.getLong("toUserID");
            long groupId;
            int status;
            if (initiator == myUserId) {
                groupId = friendUserId * (-1);
            } else {
                groupId = initiator * (-1);
            }

            // The status rises from sent to delivered to read, and the last true flag wins.
            // Example: isDelivered true and isRead false give delivered.
            status = Constants.CHAT_STATUS.CHAT_SENT.ordinal();
            boolean isDelivered = object.getBoolean("isDelivered");
            if(isDelivered) {
                status = Constants.CHAT_STATUS.CHAT_DELIVERED.ordinal();
            }
            boolean isRead = object.getBoolean("isRead");
            if(isRead) status = Constants.CHAT_STATUS.CHAT_READ.ordinal();

            // A chat is unread only when it comes from someone else and is not yet read, so my own
            // messages are never unread.
            boolean unread = (initiator !=myUserId) && (status != Constants.CHAT_STATUS.CHAT_READ.ordinal()) ;

            chatItem.setChatId(object.getLong("chatID"));
            chatItem.setChatFromId(initiator);
            chatItem.setChatToId(object.getLong("toUserID"));
            chatItem.setChatFromName(object.getString("name"));

            // A JSON null pic gets a fixed default picture address instead.
            if(!object.isNull("pic")) {
                chatItem.setChatFromPic(object.getString("pic"));
            } else  {
                String default_url = "https://cdn.example/default/ic_default_profile_pic.png";
                chatItem.setChatFromPic(default_url);
            }

            // isBroadcast is optional; when it is absent or null the item keeps its default.
            if(!object.isNull("isBroadcast")){
                chatItem.setBroadcast(object.getBoolean("isBroadcast"));
            }

            ChatData chatData;
            // Same fallback as for group chats: the outer characters are dropped and backslashes
            // removed before a second parse.
            try{
                chatData = ChatData.fromJson(object.getString("chatText"));
            }catch (Exception e){
                String data = object.getString("chatText");
                data = data.substring(1, data.length() - 1);
                data = data.replace("\\", "");
                chatData = ChatData.fromJson(data);
            }

            if(!CommonUtils.isMultimediaChat(chatData)){
                chatItem.setChatData(chatData);
            }else{
                chatItem.setChatData(dataRestoringIfAvailableInLocal(chatData));
            }

            chatItem.setChatMyGroupId(groupId);
            chatItem.setChatCreateTime(object.getLong("chatCreateTime"));
            chatItem.setChatToken(object.getLong("token"));
            chatItem.setChatUnread(unread);
            chatItem.setChatStatus(status);


            if (object.has("inReplyOf")) {
                long idOfInReplyOf = object.getLong("inReplyOf");
                chatItem.setIdInReplyOf(idOfInReplyOf);
                if (idOfInReplyOf > 0) {
                    mapOfReplyIds.put(object.getLong("chatID"), idOfInReplyOf);
                    ChatListItems replyJsonDataFromDbOnChatId = databaseHandler.getChatFromChatId(idOfInReplyOf, (groupId));
                    chatItem.setDataInReplyOf(replyJsonDataFromDbOnChatId != null ? GsonUtils.getInstance().toJson(replyJsonDataFromDbOnChatId) : "");
                } else {
                    chatItem.setDataInReplyOf("");
                }
            }

        }catch (Exception e){
            chatItem = null;
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chatItem;
    }

    /**
     * Queues one broadcast chat to ChatSendJobService, flagged as a broadcast from the chat list
     * screen. Since it travels as an intent extra, BroadcastCreateGroup has to be Serializable or
     * Parcelable.
     */
    private void sendChatBroadcastService(BroadcastCreateGroup broadcastCreateGroup) {
        Intent intent = new Intent(context, ChatSendJobService.class);
        intent.putExtra("chat_object",broadcastCreateGroup);
        intent.putExtra("screen_name", "CHAT_LIST");
        intent.putExtra("isFromBroadcast",true);
        ChatSendJobService.enqueueWork(context, intent);
    }

    /**
     * Copies a pending broadcast chat's fields. The conversation id becomes the broadcast id, the
     * recipient id becomes a string, and the chat data becomes Gson JSON.
     */
    private BroadcastCreateGroup convertChatlistItemToBroadcastListItem(ChatListItems item) {
        BroadcastCreateGroup broadcastCreateGroup = new BroadcastCreateGroup();
        try{
            broadcastCreateGroup.setBroadcastChatID(item.getChatId());
            broadcastCreateGroup.setBroadcastChatStatus(item.getChatStatus());
            broadcastCreateGroup.setBroadcastID(item.getChatMyGroupId());
            broadcastCreateGroup.setChatCreateTime(item.getChatCreateTime());
            broadcastCreateGroup.setChatData(GsonUtils.getInstance().toJson(item.getChatData()));
            broadcastCreateGroup.setChatFromId(item.getChatFromId());
            broadcastCreateGroup.setChatFromName(item.getChatFromName());
            broadcastCreateGroup.setChatToId(String.valueOf(item.getChatToId()));
            broadcastCreateGroup.setToken(item.getChatToken());
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return broadcastCreateGroup;
    }
    /**
     * Only the first media kind present is checked. The URL's last segment is looked for in
     * internal storage and, if that file exists, its path replaces the URL; otherwise the remote
     * URL stays. For images "_pre_download" is first swapped for "_normal", so
     * abc_pre_download.jpg is looked for as abc_normal.jpg.
     */
    private ChatData dataRestoringIfAvailableInLocal(ChatData chatData) {
        try{
            if(chatData.getChatImage() != null ){
                String url = chatData.getChatImage().getImageUrl();
                String name = url.substring(url.lastIndexOf("/") + 1);
                name = name.replace("_pre_download","_normal");
                name = CommonUtils.getInternalStorageDirectory()+"/"+ name;
                File file = new File(name);
                if (file.exists()){
                    chatData.getChatImage().setImageUrl(name);
                }
            }else if(chatData.getChatGIF() != null){
                String url = chatData.getChatGIF().getGifUrl();
                String name = CommonUtils.getInternalStorageDirectory()+ "/" + url.substring(url.lastIndexOf("/") + 1);
                File file = new File(name);
                if (file.exists()){
                    chatData.getChatGIF().setGifUrl(name);
                }
            }
            else if(chatData.getChatAudio() != null){
                String url = chatData.getChatAudio().getAudioUrl();
                String name = CommonUtils.getInternalStorageDirectory()+ "/" + url.substring(url.lastIndexOf("/") + 1);
                File file = new File(name);
                if (file.exists()){
                    chatData.getChatAudio().setAudioUrl(name);
                }
            }else if(chatData.getChatVideo() != null){
                String url = chatData.getChatVideo().getVideoUrl();
                String name = CommonUtils.getInternalStorageDirectory()+ "/" + url.substring(url.lastIndexOf("/") + 1);
                File file = new File(name);
                if (file.exists()){
                    chatData.getChatVideo().setVideoUrl(name);
                }
            }else if(chatData.getChatDocument() !=null){
                String url = chatData.getChatDocument().getDocUrl();
                String name = CommonUtils.getInternalStorageDirectory()+ "/" + url.substring(url.lastIndexOf("/") + 1);
                File file = new File(name);
                if (file.exists()){
                    chatData.getChatDocument().setDocUrl(name);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chatData;
    }

    /**
     * Counts one unread chat for its conversation and ignores chats not marked unread. On a first
     * login it only raises the in-memory count, starting at unreadCountOnGroupID + 1. Otherwise it
     * inserts the chat itself and, only if that insert succeeds, sets the count to the stored one
     * plus one and saves the map. Example: a stored count of 3 for -42 gives 4.
     */
    private void getUnreadCount(ChatListItems chatItem, long unreadCountOnGroupID, boolean isFirstLogin){

        if(chatItem.isChatUnread()){
           if(isFirstLogin){
               if(unreadChatCountMap.containsKey(chatItem.getChatMyGroupId())){
                   long totalCount = unreadChatCountMap.get(chatItem.getChatMyGroupId());
                   long newCount = totalCount + 1;
                   unreadChatCountMap.put(chatItem.getChatMyGroupId(),newCount);
               }else{
                   unreadChatCountMap.put(chatItem.getChatMyGroupId(),unreadCountOnGroupID + 1);
               }
           }else{
               if (databaseHandler.addNewChat(chatItem, true) > 0){
                   long unreadCount = databaseHandler.getUnreadCountByGroupId(chatItem.getChatMyGroupId());
                   if (unreadCount > 0) {
                       unreadChatCountMap.put(chatItem.getChatMyGroupId(), unreadCount + 1);
                   } else {
                       unreadChatCountMap.put(chatItem.getChatMyGroupId(), unreadCountOnGroupID + 1);
                   }
                   databaseHandler.addUnreadCounts(unreadChatCountMap);
               }
           }
        }
    }

}
