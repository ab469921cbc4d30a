/*
 * Sends one scheduled chat message in the background and records the server's copy of it locally.
 * onHandleWork takes the ChatListItems from the intent's "chat_object" extra. sendChatService
 * picks the group or one-to-one form from the chat's group id, builds a ScheduleChat JSON with the
 * stored schedule time, encrypts it and posts it to the schedule endpoint. On success the reply is
 * rebuilt into a ChatListItems, marked sent, given an internal-storage media path, saved through
 * DatabaseHandler and announced with a local CHAT_SENT broadcast. Every failure outcome is
 * announced as CHAT_SENT_FAILED instead.
 */
package com.app.selmeren.background;

import android.content.Context;
import android.content.Intent;
import androidx.core.app.JobIntentService;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.ChatAudio;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatDocument;
import com.app.selmeren.model.ChatGIF;
import com.app.selmeren.model.ChatImage;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.ChatVideo;
import com.app.selmeren.model.IdType;
import com.app.selmeren.model.ScheduleChat;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ScheduleChatSendJobService extends JobIntentService {

    /**
     * Fixed id under which JobIntentService schedules all work for this class.
     */
    static final int JOB_ID = 1004;
    private DatabaseHandler databaseHandler;
    private Context context;
    /**
     * Holds the last chat read from the intent; the success callbacks build and use their own
     * objects, not this field.
     */
    private ChatListItems chatListItems;
    /**
     * Sent as the screen_name extra of every CHAT_SENT broadcast from this service.
     */
    private String screenName="Schedule";
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ScheduleChatSendJobService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        try {
            context = getApplicationContext();
            databaseHandler = DatabaseHandler.getInstance(context);
            if (intent != null) {
                // A missing extra gives null, which sendChatService returns on. An extra of
                // another type throws ClassCastException, which is caught below.
                chatListItems = (ChatListItems) intent.getSerializableExtra("chat_object");
                sendChatService(chatListItems);

            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void sendChatService(final ChatListItems chatListItems) {
        if (chatListItems == null) {
            return;
        }
        try {

            String dataJson;
            // Only a positive group id takes the group path; zero and negative values are sent in
            // the one-to-one form.
            if (chatListItems.getChatMyGroupId() > 0) {
                dataJson = constructGroupChatObject(chatListItems);
                // On IOException dataJson is set to null before the post is built.
                try {
                    String encrypted = com.app.selmeren.encryption.Encryption.encrypt(dataJson);
                    dataJson = encrypted;
                } catch (IOException e) {
                    e.printStackTrace();
                    dataJson = null;
                }
                // Both paths post to the same endpoint; they differ in the recipient type inside
                // the payload and in how the reply is parsed.
                WebServices.callPostAPI(context, Constants.SCHEDULE_CHAT, Encryption.getDataInKeyValuPair(dataJson), false, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject successResponse) {
                        try {

                            JSONObject data = successResponse.getJSONObject("data");
                            // The reply's data is parsed instead of reusing the queued chat, so
                            // the saved row carries the server's chat id and token. A null result
                            // means a key was missing, and then nothing is saved or broadcast.
                            ChatListItems chatListItems = crateChatObjectFromGroupChat(data);
                            if (chatListItems != null) {
                                // Status is stored as the enum ordinal, so saved rows depend on
                                // the declaration order of CHAT_STATUS.
                                chatListItems.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
                                ChatData chatData = chatListItems.getChatData();
                                updateFilePath(chatData, chatListItems);
                                databaseHandler.updateChatData(chatListItems);
                                // Passing token 0 and a null message leaves out the TOKEN and
                                // failure-message extras; chat id, group id and screen name are
                                // always added.
                                sendBroadcastMessage(Constants.CHAT_SENT, 0, null, chatListItems.getChatId(), chatListItems.getChatMyGroupId(),screenName);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject response) {
                        try {
                            // Carries the request token from the reply so listeners can match the
                            // queued message. If token or reason is missing, the exception is
                            // printed and no broadcast is sent.
                            long token = response.getLong("token");
                            sendBroadcastMessage(Constants.CHAT_SENT_FAILED, token, response.getString("reason"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        error.printStackTrace();
                        // Transport errors have no token, so 0 is passed and the TOKEN extra is
                        // left out.
                        sendBroadcastMessage(Constants.CHAT_SENT_FAILED, 0, error.toString());
                    }

                    @Override
                    public void onNetworkError(String errorMessage) {
                        sendBroadcastMessage(Constants.CHAT_SENT_FAILED, 0, errorMessage);
                    }
                });
            } else {
                dataJson = constructChatObject(chatListItems);
                try {
                    String encrypted = com.app.selmeren.encryption.Encryption.encrypt(dataJson);
                    dataJson = encrypted;
                } catch (IOException e) {
                    e.printStackTrace();
                    dataJson = null;
                }
                WebServices.callPostAPI(context, Constants.SCHEDULE_CHAT, Encryption.getDataInKeyValuPair(dataJson), false, new WebServiceResponseListener() {
                    @Override
                    public void onSuccessResponse(JSONObject successResponse) {
                        try {
                            final JSONObject data = successResponse.getJSONObject("data");
                            ChatListItems chatListItems = null;
                            try {
                                chatListItems = crateChatObjectFromChat(data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            chatListItems.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
                            ChatData chatData = chatListItems.getChatData();
                            updateFilePath(chatData, chatListItems);
                            databaseHandler.updateChatData(chatListItems);
                            sendBroadcastMessage(Constants.CHAT_SENT, 0, null, chatListItems.getChatId(), chatListItems.getChatMyGroupId(),screenName);
                            // Only the one-to-one success path calls androidSchedulechat, with 0,
                            // after saving and broadcasting.
                            CommonUtils.androidSchedulechat(ScheduleChatSendJobService.this.context, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailResponseError(JSONObject response) {
                        try {
                            long token = response.getLong("token");
                            sendBroadcastMessage(Constants.CHAT_SENT_FAILED, token, response.getString("reason"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        error.printStackTrace();
                        sendBroadcastMessage(Constants.CHAT_SENT_FAILED, 0, error.toString());
                    }

                    @Override
                    public void onNetworkError(String errorMessage) {
                        sendBroadcastMessage(Constants.CHAT_SENT_FAILED, 0, errorMessage);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Token 0 and a null message each count as absent and are added only when present, so
     * receivers must treat both extras as optional.
     */
    private void sendBroadcastMessage(String action, long token, String message) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(action);
        if (token != 0) {
            intent.putExtra(Constants.TOKEN, token);
        }
        if (message != null) {
            intent.putExtra(Constants.CHAT_FAILED_MESSAGE, message);
        }
        broadcaster.sendBroadcast(intent);
    }


    /**
     * Takes the same optional token and message as the three-argument form. It also always sets
     * the chat id, the chat's group id under "chatMyGroupId" and the screen name.
     */
    private void sendBroadcastMessage(String action, long token, String message,long chatId, long chatMyGroupId,String screenName) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent(action);
        if (token != 0) {
            intent.putExtra(Constants.TOKEN, token);
        }
        if (message != null) {
            intent.putExtra(Constants.CHAT_FAILED_MESSAGE, message);
        }
        intent.putExtra(Constants.CHAT_ID,chatId);
        intent.putExtra("chatMyGroupId",chatMyGroupId);
        intent.putExtra("screen_name",screenName);
        broadcaster.sendBroadcast(intent);
    }

    // Points the sent media at its copy in internal storage
    private void updateFilePath(ChatData chatData, ChatListItems chatListItems) {
        try {
            // Only the first non-null attachment, checked in the order image, GIF, document,
            // audio, video, is rewritten.
            if (chatData.getChatImage() != null) {
                ChatImage chatImage = chatData.getChatImage();
                String filePath = chatImage.getImageUrl();
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                // Image names are cut at the first underscore: ".../abc_123.jpg" gives prefix
                // "abc" and the path <internal dir>/abc_normal.jpg. A name without an underscore
                // makes indexOf return -1, so substring throws and the catch leaves nothing
                // rewritten.
                String prefix = fileName.substring(0, fileName.indexOf("_"));
                chatImage.setImageUrl(CommonUtils.getInternalStorageDirectory() + "/" + prefix + "_normal.jpg");
                chatData.setChatImage(chatImage);
            } else if (chatData.getChatGIF() != null) {
                ChatGIF chatGIF = chatData.getChatGIF();
                String gifPath = chatGIF.getGifUrl();
                String gifName = gifPath.substring(gifPath.lastIndexOf("/") + 1);
                // Other kinds keep their file name: ".../media/clip.gif" becomes <internal
                // dir>/clip.gif.
                chatGIF.setGifUrl(CommonUtils.getInternalStorageDirectory() + "/" + gifName);
                chatData.setChatGIF(chatGIF);
            } else if (chatData.getChatDocument() != null) {
                ChatDocument chatDocument = chatData.getChatDocument();
                String docPath = chatDocument.getDocUrl();
                String docFile = docPath.substring(docPath.lastIndexOf("/") + 1);
                chatDocument.setDocUrl(CommonUtils.getInternalStorageDirectory() + "/" + docFile);
                chatData.setChatDocument(chatDocument);
            } else if (chatData.getChatAudio() != null) {
                ChatAudio chatAudio = chatData.getChatAudio();
                String audioPath = chatAudio.getAudioUrl();
                String audioFile = audioPath.substring(audioPath.lastIndexOf("/") + 1);
                chatAudio.setAudioUrl(CommonUtils.getInternalStorageDirectory() + "/" + audioFile);
                chatData.setChatAudio(chatAudio);
            } else if (chatData.getChatVideo() != null) {
                ChatVideo chatVideo = chatData.getChatVideo();
                String filePath = chatVideo.getVideoUrl();
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                chatVideo.setVideoUrl(CommonUtils.getInternalStorageDirectory() + "/" + fileName);
                chatData.setChatVideo(chatVideo);
            }
            // Writes the data back to the chat. A null chatData throws on the first getter and is
            // caught before reaching this line.
            chatListItems.setChatData(chatData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the one-to-one request from the chat's token and sender, a single recipient of type
     * "user", the stored schedule time, and the chat data as JSON text. Errors are recorded, and
     * the object is still serialized with whatever fields were set before the failure.
     */
    private String constructChatObject(ChatListItems chat) {
        ScheduleChat scheduleChat = new ScheduleChat();
        try {

            scheduleChat.setToken(chat.getChatToken());
            scheduleChat.setFromUserID(chat.getChatFromId());
            IdType toUserID = new IdType();
            toUserID.setId(chat.getChatToId());
            toUserID.setType("user");
            List<IdType> idTypes = new ArrayList<>();
            idTypes.add(toUserID);
            Type type = new TypeToken<List<IdType>>() {}.getType();
            // toUserIDs is sent as a string holding a one-element JSON array of IdType, not as a
            // nested array.
            scheduleChat.setToUserIDs(GsonUtils.getInstance().toJson(idTypes, type));
            String scheduleTime= CommonUtils.androidSchedulechatGetValue(context);
            // The schedule time is kept as text and parsed here. A null or non-numeric value
            // throws NumberFormatException, so chatText is then left unset.
            scheduleChat.setChatScheduleTime(Long.valueOf(scheduleTime));
            scheduleChat.setChatText(ChatData.toJson(chat.getChatData()));

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return GsonUtils.getInstance().toJson(scheduleChat);
    }

    /**
     * Same as constructChatObject but with recipient type "group". Token and sender are set before
     * the try, so they are present even when a later step fails.
     */
    private String constructGroupChatObject(ChatListItems chat) {
        ScheduleChat scheduleChat = new ScheduleChat();
        scheduleChat.setToken(chat.getChatToken());
        scheduleChat.setFromUserID(chat.getChatFromId());
        try {

            IdType toUserID = new IdType();
            toUserID.setId(chat.getChatToId());
            toUserID.setType("group");
            List<IdType> idTypes = new ArrayList<>();
            idTypes.add(toUserID);
            Type type = new TypeToken<List<IdType>>() {}.getType();
            scheduleChat.setToUserIDs(GsonUtils.getInstance().toJson(idTypes, type));
            String scheduleTime= CommonUtils.androidSchedulechatGetValue(context);
            scheduleChat.setChatScheduleTime(Long.valueOf(scheduleTime));
            scheduleChat.setChatText(ChatData.toJson(chat.getChatData()));

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return GsonUtils.getInstance().toJson(scheduleChat);
    }

    /**
     * Maps a group reply: userID becomes the sender, groupID becomes both the recipient and the
     * chat's group id, and groupChatID becomes the chat id. The create time is the device clock at
     * parsing. A missing key or unparsable chatText makes it return null.
     */
    private ChatListItems crateChatObjectFromGroupChat(JSONObject data) {
        ChatListItems chatListItems = new ChatListItems();
        try {

            long fromId = data.getLong("userID");
            long toId = data.getLong("groupID");

            chatListItems.setChatId(data.getLong("groupChatID"));
            chatListItems.setChatFromId(fromId);
            chatListItems.setChatToId(toId);

            // Group chats keep the positive group id as their key.
            chatListItems.setChatMyGroupId(toId);

            chatListItems.setChatData(ChatData.fromJson(data.getString("chatText")));
            chatListItems.setChatCreateTime(System.currentTimeMillis());
            chatListItems.setChatToken(data.getLong("token"));
        } catch (Exception e) {
            chatListItems = null;
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chatListItems;
    }

    /**
     * Maps a one-to-one reply. toUserID arrives as a JSON string of IdType entries; the recipient
     * id comes from the first entry, and an empty list leaves it 0. Example: an entry with id 42
     * gives to-id 42 and group id -42. Returns null when a key is missing or parsing fails.
     */
    private ChatListItems crateChatObjectFromChat(JSONObject data) {
        ChatListItems chatListItems = new ChatListItems();
        try {

            long fromId = data.getLong("fromUserID");
            String toId = data.getString("toUserID");
            long toUserId = 0;
            Type type = new TypeToken<ArrayList<IdType>>() {}.getType();
            List<IdType> idTypes = GsonUtils.getInstance().fromJson(toId, type);
            for (int i = 0; i < idTypes.size(); i++) {
                IdType idType = idTypes.get(0);
                toUserId = idType.getId();
            }
            chatListItems.setChatId(data.getLong("chatID"));
            chatListItems.setChatFromId(fromId);
            chatListItems.setChatToId(toUserId);

            // One-to-one chats are keyed by the negated user id
            chatListItems.setChatMyGroupId(-1 * toUserId);

            chatListItems.setChatData(ChatData.fromJson(data.getString("chatText")));
            chatListItems.setChatCreateTime(System.currentTimeMillis());
            chatListItems.setChatToken(data.getLong("token"));
        } catch (Exception e) {
            chatListItems = null;
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return chatListItems;
    }
}
