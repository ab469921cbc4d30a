/*
 * Sends an outgoing chat message to the server as background work, then records the confirmed
 * message locally and tells the UI through local broadcasts. onHandleWork reads the message from
 * the intent extras and picks one of three paths: a broadcast message, a group message (positive
 * group id), or a one-to-one message. Each path turns the item into JSON, encrypts it and posts
 * it; on success it rebuilds a ChatListItems from the response, points media paths at internal
 * storage, updates the database and broadcasts CHAT_SENT plus a list-update event. Failures
 * broadcast CHAT_SENT_FAILED, with the token and reason when the response carries them. The fields
 * context, databaseHandler, userPreferences and screenName are set at the start of each job and
 * read later by the asynchronous response callbacks.
 */
package com.app.selmeren.background;

import selmeren.models.Chat;
import selmeren.models.GroupChat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.core.app.JobIntentService;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.BroadcastCreateGroup;
import com.app.selmeren.model.BroadcastResponse;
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
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatSendJobService extends JobIntentService {

    /**
     * Holds the item from the most recent non-broadcast job; each job overwrites it.
     */
    private ChatListItems chatListItems;
    /**
     * Holds the item from the most recent broadcast job, read from the same "chat_object" extra as
     * the non-broadcast item.
     */
    private BroadcastCreateGroup broadcastChatListItems;

    /**
     * JobIntentService needs the same job id for every enqueueWork call made for this service
     * class, so this value must not vary between callers.
     */
    static final int JOB_ID = 1005;
    /**
     * Set to the application context at the start of each job, so callbacks that run after the job
     * returns still have a context for posting, the points API and the database.
     */
    private Context context;

    private DatabaseHandler databaseHandler;
    private SharedPreferences userPreferences;
    private static Map<String, ChatListItems[]> mMessages =
            new HashMap<String, ChatListItems[]>();



    /**
     * Entry point for queuing a send. The intent carries "chat_object" and may carry
     * "isFromBroadcast", "screen_name" and "contact_unique_name", which onHandleWork reads.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ChatSendJobService.class, JOB_ID, work);
    }

    /**
     * Set from the extras of each job; each send copies it for its own response callbacks.
     */
    String screenName;
    /**
     * Read from the "contact_unique_name" extra on non-broadcast jobs; in this class it is only
     * logged.
     */
    String strUniqueName;
    /**
     * Builds an intent with only the "chat_object" extra, so onHandleWork would treat it as a
     * non-broadcast message with a null screen name.
     */
    public static void startService(Context context,
                                    ChatListItems chatObject) {
        Intent i = new Intent(context, ChatSendJobService.class);
        i.putExtra("chat_object", chatObject);
        context.startService(i);
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        // Assigned before the try block so it is already set when later code and the response
        // callbacks use it.
        context = getApplicationContext();
        try {
            userPreferences = context.getSharedPreferences("user_details", MODE_PRIVATE);
            databaseHandler = DatabaseHandler.getInstance(context);
            Log.i("getBooleanExtra", String.valueOf(intent.getBooleanExtra("isFromBroadcast",false)));
            if (intent != null) {

                // The flag decides how "chat_object" is cast: true expects a BroadcastCreateGroup,
                // false expects a ChatListItems. A mismatched type throws ClassCastException,
                // which the catch below absorbs, and nothing is sent.
                if(intent.getBooleanExtra("isFromBroadcast",false)){
                    broadcastChatListItems = (BroadcastCreateGroup) intent.getSerializableExtra("chat_object");
                    // Stored in the field; the send method copies it into a final local so its
                    // callbacks keep this job's screen name even if a later job overwrites the
                    // field.
                    screenName = intent.getExtras().getString("screen_name");
                    sendChatBroadcastService(broadcastChatListItems);

                }else {
                    chatListItems = (ChatListItems) intent.getSerializableExtra("chat_object");
                    screenName = intent.getExtras().getString("screen_name");
                    strUniqueName = intent.getExtras().getString("contact_unique_name");
                    Log.d("shsh",""+strUniqueName);

                    sendChatService(chatListItems);

                }


            }
        } catch (Exception e) {
            // Any exception while reading extras or starting the send ends here: it is logged and
            // passed to setErrorMessage, and no failure broadcast reaches the UI.
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Posts a broadcast message to SEND_BROADCAST_CHAT. A successful response carries a "data"
     * object (broadcastChatID, broadcastID, chatText, token) and a "chatDetails" array with one
     * entry per recipient chat.
     */
    private void sendChatBroadcastService(BroadcastCreateGroup broadcastChatListItems) {
        if (broadcastChatListItems == null) {
            return;
        }

        // Captures the job's screen name for the asynchronous callback below.
        final String screenName = this.screenName;
        String chatObject = constructGroupChatObjectBroadcast(broadcastChatListItems);
        String postData = null;
        try {
            postData = Encryption.encrypt(chatObject);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.i("chatObject__", chatObject);

        // The listener methods run later, after the request completes, and each reports success or
        // failure only through local broadcasts.
        WebServices.callPostAPI(context, Constants.SEND_BROADCAST_CHAT, Encryption.getDataInKeyValuPair(postData), false, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject responseJson) {
                try {
                    // Points are requested with the group flag false for broadcast and one-to-one
                    // sends, and true for group sends.
                    if(CommonUtils.arePointsNeedToBeGiven(userPreferences,false))
                        CommonUtils.apiForPointsOnChat(context,false,false);

                    // getJSONObject and getJSONArray throw when a key is missing. The catch at the
                    // end of this method absorbs that, so neither the database nor the UI is
                    // updated.
                    JSONObject jsonObject = responseJson.getJSONObject("data");
                    JSONArray jsonArray = responseJson.getJSONArray("chatDetails");
                    long broadcastChatID = jsonObject.getLong("broadcastChatID");
                    long broadcastID = jsonObject.getLong("broadcastID");
                    Gson gson = new GsonBuilder()
                            .create();

                    // getJSONArray never returns null. With an empty array, only the summary
                    // broadcast record below is updated.
                    if (jsonArray != null &&jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            BroadcastResponse broadcastResponses = gson.fromJson(jsonArray.get(i).toString(), BroadcastResponse.class);

                            Log.i("broadcastResponses",gson.toJson(broadcastResponses));

                            // Returns null if this entry cannot be converted, and that recipient
                            // is then skipped.
                            ChatListItems chatListItems = crateBroadcastChatObjectFromGroupChat(broadcastResponses);

                            if (chatListItems != null) {
                                // Every branch marks the chat CHAT_SENT. Chat text that contains
                                // the media host prefix and lacks the contactPic marker also gets
                                // its multimedia status reset to IDLE.
                                if(broadcastResponses.getData().getChatText().contains("https://media.example/appdata/") &&  !broadcastResponses.getData().getChatText().contains("contactPic\":\"+")) {
                                    chatListItems.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
                                    chatListItems = updateChatMultimediaDownloadStatus(chatListItems, Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_IDLE.ordinal());
                                }
                                else
                                    chatListItems.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
                                ChatData chatData = chatListItems.getChatData();
                                // Rewrites the media URL to the local storage path before the chat
                                // is stored.
                                updateFilePath(chatData, chatListItems);

                                // Runs before addNewChat so the recipient's group row exists when
                                // the chat and latest-message time are written.
                                createGroupsIfDoesntExists(chatListItems);

                                // add chat into local database
                                databaseHandler.addNewChat(chatListItems, true);

                                // update group's latest message date/time
                                databaseHandler.updateGroupLatestMessageTime(broadcastResponses.getData().getToUserID() * -1, broadcastResponses.getData().getChatCreateTime(), chatListItems);

                                // Sent once per recipient, carrying the whole item so receivers
                                // can refresh that conversation in their lists.
                                sendBroadcastMessage("UPDATE_LIST_FROM_BROADCAST_ON_CHAT_SENT", chatListItems, chatListItems.getChatMyGroupId(), chatListItems.getChatFromId());
                            }
                        }

                    }



                    // Builds the broadcast's own summary record from "data", which is stored
                    // through updateBroadcastChatData rather than as a recipient chat.
                    ChatListItems chatListItem = crateBroadcastChatDataObjectFromGroupChat(jsonObject);

                    chatListItem.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
                    ChatData chatData = chatListItem.getChatData();
                    updateFilePath(chatData, chatListItem);


                    databaseHandler.updateBroadcastChatData(chatListItem);
                    // CHAT_SENT carries broadcastChatID as the chat id and broadcastID in the
                    // chatMyGroupId extra, with token 0, so no TOKEN extra is added.
                    sendBroadcastMessage(Constants.CHAT_SENT, 0, null, broadcastChatID, broadcastID, screenName);

                    // Sets a shared static flag that other code reads to learn that group lists
                    // changed.
                    Constants.GROUP_FRAGMENT_STATUS = true;
                    clearAllBufferData(chatListItem);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponseError(JSONObject responseJson) {
                try {
                    // If "token" or "reason" is missing, the exception is logged and no failure
                    // broadcast is sent.
                    long token = responseJson.getLong("token");
                    sendBroadcastMessage(Constants.CHAT_SENT_FAILED, token, responseJson.getString("reason"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
                // A Volley error has no token, so the failure broadcast carries only the error
                // text.
                sendBroadcastMessage(Constants.CHAT_SENT_FAILED, 0, error.toString());
            }

            @Override
            public void onNetworkError(String networkError) {
                sendBroadcastMessage(Constants.CHAT_SENT_FAILED, 0, networkError);
            }
        });
    }

    /**
     * A positive chatMyGroupId selects the group endpoint. Other values go to the one-to-one
     * endpoint, whose items carry a negated recipient id as their group id, for example -42 for
     * user 42.
     */
    private void sendChatService(ChatListItems chatListItems) {
        if (chatListItems == null) {
            return;
        }

        final String screenName = this.screenName;
        if (chatListItems.getChatMyGroupId() > 0) {
            // For groups, chatToId is sent as the groupID, together with the sender's name.
            String chatObject = constructGroupChatObject(chatListItems);
            String postData = null;
            try {
                postData = Encryption.encrypt(chatObject);
            } catch (IOException e) {
                e.printStackTrace();
            }

            WebServices.callPostAPI(context, Constants.GROUP_CHAT_CREATE, Encryption.getDataInKeyValuPair(postData), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject responseJson) {
                    try {
                        if(CommonUtils.arePointsNeedToBeGiven(userPreferences,true))
                            CommonUtils.apiForPointsOnChat(context,false,true);

                        JSONObject jsonObject = responseJson.getJSONObject("data");
                        // Returns null if any required response key is missing, and the whole
                        // success block is then skipped.
                        ChatListItems chatListItem = crateChatObjectFromGroupChat(jsonObject);
                        if (chatListItem != null) {
                            chatListItem.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
                            ChatData chatData = chatListItem.getChatData();
                            updateFilePath(chatData, chatListItem);


                            // The confirmed message is written with updateChatData here, whereas
                            // the broadcast path adds recipient chats with addNewChat.
                            databaseHandler.updateChatData(chatListItem);

                            // update group's latest message date/time
                            databaseHandler.updateGroupLatestMessageTime(chatListItem.getChatMyGroupId(), System.currentTimeMillis(), chatListItem);

                            Log.i("GroupFinal>>>>", chatListItem.getChatData().getText()+ chatListItem.getChatId());
                            // refresh chat messages
                            sendBroadcastMessage(Constants.CHAT_SENT, 0, null, chatListItem.getChatId(), chatListItem.getChatMyGroupId(), screenName);

                            clearAllBufferData(chatListItem);

                            Constants.GROUP_FRAGMENT_STATUS = true;
                            // A second event carries the whole item so conversation lists can
                            // refresh their preview.
                            sendBroadcastMessage("UPDATE_GROUP_LIST_ON_CHAT_SENT", chatListItem, chatListItem.getChatMyGroupId(), chatListItem.getChatFromId());


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailResponseError(JSONObject responseJson) {
                    try {
                        long token = responseJson.getLong("token");
                        sendBroadcastMessage(Constants.CHAT_SENT_FAILED, token, responseJson.getString("reason"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    error.printStackTrace();
                    sendBroadcastMessage(Constants.CHAT_SENT_FAILED, 0, error.toString());
                }

                @Override
                public void onNetworkError(String networkError) {
                    sendBroadcastMessage(Constants.CHAT_SENT_FAILED, 0, networkError);
                }
            });
        } else {
            String chatObject = null;
            try {
                // If building the JSON fails, the exception is logged and chatObject stays null.
                chatObject = constructChatObject(chatListItems);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
            String postData = null;

            try {
                postData = Encryption.encrypt(chatObject);
            } catch (IOException e) {
                e.printStackTrace();
            }

            WebServices.callPostAPI(context, "https://chat-server.example:8443/snais/chat/create", Encryption.getDataInKeyValuPair(postData), false, new WebServiceResponseListener() {
                @Override
                public void onSuccessResponse(JSONObject responseJson) {
                    try {
                        if(CommonUtils.arePointsNeedToBeGiven(userPreferences,false))
                            CommonUtils.apiForPointsOnChat(context,false,false);

                        JSONObject jsonObject = responseJson.getJSONObject("data");
                        // Builds the one-to-one item, deriving its group id from the negated
                        // recipient id.
                        ChatListItems chatListItem = crateChatObjectFromChat(jsonObject);
                        if (chatListItem != null) {
                            chatListItem.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
                            ChatData chatData = chatListItem.getChatData();
                            updateFilePath(chatData, chatListItem);


                            databaseHandler.updateChatData(chatListItem);

                            // update group's latest message date/time
                            databaseHandler.updateGroupLatestMessageTime(chatListItem.getChatMyGroupId(), System.currentTimeMillis(), chatListItem);
                            // Same CHAT_SENT refresh event as the group path, carrying this chat's
                            // server id and negated group id.
                            sendBroadcastMessage(Constants.CHAT_SENT, 0, null, chatListItem.getChatId(), chatListItem.getChatMyGroupId(), screenName);

                            Constants.GROUP_FRAGMENT_STATUS = true;
                            sendBroadcastMessage("UPDATE_GROUP_LIST_ON_CHAT_SENT", chatListItem, chatListItem.getChatMyGroupId(), chatListItem.getChatFromId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }

                @Override
                public void onFailResponseError(JSONObject responseJson) {
                    try {
                        long token = responseJson.getLong("token");
                        sendBroadcastMessage(Constants.CHAT_SENT_FAILED, token, responseJson.getString("reason"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.setErrorMessage(e.toString());
                    }
                }

                @Override
                public void onVolleyError(VolleyError error) {
                    error.printStackTrace();
                    sendBroadcastMessage(Constants.CHAT_SENT_FAILED, 0, error.toString());
                }

                @Override
                public void onNetworkError(String networkError) {
                    sendBroadcastMessage(Constants.CHAT_SENT_FAILED, 0, networkError);
                }
            });
        }
    }

    /**
     * Token 0 and a null message are left out as extras, so a receiver may get CHAT_SENT_FAILED
     * with only a message, or with nothing but the action.
     */
    private void sendBroadcastMessage(String type, long token, String message) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ChatSendJobService.this);
        Intent intent = new Intent(type);
        if (token != 0) {
            intent.putExtra(Constants.TOKEN, token);
        }
        if (message != null) {
            intent.putExtra(Constants.CHAT_FAILED_MESSAGE, message);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Unlike the three-argument form, this always adds CHAT_ID, chatMyGroupId and screen_name,
     * even when the screen name is null.
     */
    private void sendBroadcastMessage(String type, long token, String message, long chatId, long chatMyGroupId, String Screen) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ChatSendJobService.this);
        Intent intent = new Intent(type);
        if (token != 0) {
            intent.putExtra(Constants.TOKEN, token);
        }
        if (message != null) {
            intent.putExtra(Constants.CHAT_FAILED_MESSAGE, message);
        }
        intent.putExtra(Constants.CHAT_ID, chatId);
        intent.putExtra("chatMyGroupId", chatMyGroupId);
        intent.putExtra("screen_name",Screen);
        localBroadcastManager.sendBroadcast(intent);

    }

    /**
     * Sends a system-wide broadcast with a fixed custom action through Context.sendBroadcast,
     * unlike the other senders here, which use LocalBroadcastManager.
     */
    public void broadcastIntent(View view) {
        Intent intent = new Intent();
        intent.setAction("com.tutorialspoint.CUSTOM_INTENT");
        sendBroadcast(intent);
    }


    /**
     * Rewrites only the first media part found, checked in the order image, GIF, document, audio,
     * video, so that it points into internal storage. Any exception, including null chat data, is
     * logged and the path is left as it was.
     */
    private void updateFilePath(ChatData chatData, ChatListItems chatListItem) {
        try {
            if (chatData.getChatImage() != null) {
                ChatImage image = chatData.getChatImage();
                String oldPath = image.getImageUrl();
                // Holds the last path segment with its extension, for example "abc_123.jpg" from
                // ".../abc_123.jpg".
                String withoutExtension = oldPath.substring(oldPath.lastIndexOf("/") + 1);
                // Keeps the text before the first underscore, so "abc_123.jpg" becomes "abc" and
                // the new path is "<dir>/abc_normal.jpg". A name with no underscore makes
                // substring throw, which the catch absorbs.
                String fName = withoutExtension.substring(0, withoutExtension.indexOf("_"));
                String newPath = CommonUtils.getInternalStorageDirectory() + "/" + fName + "_normal.jpg";
                image.setImageUrl(newPath);
                chatData.setChatImage(image);
            } else if (chatData.getChatGIF() != null) {
                ChatGIF chatGIF = chatData.getChatGIF();
                String oldPath = chatGIF.getGifUrl();
                String withoutExtension = oldPath.substring(oldPath.lastIndexOf("/") + 1);
                // Other media types keep their full file name under the internal storage
                // directory.
                String newPath = CommonUtils.getInternalStorageDirectory() + "/" + withoutExtension;
                chatGIF.setGifUrl(newPath);
                chatData.setChatGIF(chatGIF);
            } else if (chatData.getChatDocument() != null) {
                ChatDocument document = chatData.getChatDocument();
                String oldPath = document.getDocUrl();
                String withoutExtension = oldPath.substring(oldPath.lastIndexOf("/") + 1);
                String newPath = CommonUtils.getInternalStorageDirectory() + "/" + withoutExtension;
                document.setDocUrl(newPath);
                chatData.setChatDocument(document);
            } else if (chatData.getChatAudio() != null) {
                ChatAudio chatAudio = chatData.getChatAudio();
                String oldPath = chatAudio.getAudioUrl();
                String withoutExtension = oldPath.substring(oldPath.lastIndexOf("/") + 1);
                String newPath = CommonUtils.getInternalStorageDirectory() + "/" + withoutExtension;
                chatAudio.setAudioUrl(newPath);
                chatData.setChatAudio(chatAudio);
            } else if (chatData.getChatVideo() != null) {
                ChatVideo chatVideo = chatData.getChatVideo();
                String oldPath = chatVideo.getVideoUrl();
                String withoutExtension = oldPath.substring(oldPath.lastIndexOf("/") + 1);
                String newPath = CommonUtils.getInternalStorageDirectory() + "/" + withoutExtension;
                chatVideo.setVideoUrl(newPath);
                chatData.setChatVideo(chatVideo);
            }

            // Reached only when no step above throws; a text-only chat passes through unchanged.
            chatListItem.setChatData(chatData);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * The chat data is turned into a JSON string and nested as chatText inside the outer Chat
     * JSON, which is built with the shared Gson instance.
     */
    private String constructChatObject(ChatListItems chatListItems) {
        Chat chat = new Chat();
        chat.setToken(chatListItems.getChatToken());
        chat.setFromUserID(chatListItems.getChatFromId());
        chat.setToUserID(chatListItems.getChatToId());
        chat.setChatCreateTime(chatListItems.getChatCreateTime());
        chat.setChatText(ChatData.toJson(chatListItems.getChatData()));
        chat.setInReplyOf(chatListItems.getIdInReplyOf());

        return GsonUtils.getInstance().toJson(chat);
    }

    /**
     * Same nesting as constructChatObject, but sender id, sender name and group id fill
     * GroupChat's fields.
     */
    private String constructGroupChatObject(ChatListItems chatListItems) {
        GroupChat chat = new GroupChat();
        chat.setToken(chatListItems.getChatToken());
        chat.setUserID(chatListItems.getChatFromId());
        chat.setName(chatListItems.getChatFromName());
        chat.setGroupID(chatListItems.getChatToId());
        chat.setChatCreateTime(chatListItems.getChatCreateTime());
        chat.setChatText(ChatData.toJson(chatListItems.getChatData()));
        chat.setInReplyOf(chatListItems.getIdInReplyOf());

        return GsonUtils.getInstance().toJson(chat);
    }

    /**
     * Copies only the broadcast id, token and chat data into a fresh object, so its other fields
     * keep their defaults in the posted JSON.
     */
    private String constructGroupChatObjectBroadcast(BroadcastCreateGroup chatListItems) {
        BroadcastCreateGroup chat = new BroadcastCreateGroup();
        chat.setBroadcastID(chatListItems.getBroadcastID());
        chat.setToken(chatListItems.getToken());
        chat.setChatData(chatListItems.getChatData());

        return GsonUtils.getInstance().toJson(chat);
    }

    /**
     * Builds a recipient's local chat from one "chatDetails" entry. On any exception it returns
     * null, which the caller skips.
     */
    private ChatListItems crateBroadcastChatObjectFromGroupChat(BroadcastResponse chatDetails) {
        ChatListItems chatListItem = new ChatListItems();
        try {
            String contactName = null;
            String contactPic = null;
            long fromUserId = chatDetails.getData().getFromUserID();
            long toUserID = chatDetails.getData().getToUserID();
            long groupId = toUserID * -1;

            // Looks up the recipient by user id. A local contact supplies name and picture;
            // otherwise the server's name and a default profile picture are used.
            UserLocal userDetails = databaseHandler.getParticularContact(toUserID); // contact details from local database
            if (userDetails != null) {
                // use name and pic from local database since it is present
                contactName = userDetails.getName();
                contactPic = userDetails.getPic();
            } else {
                contactName = chatDetails.getData().getName();
                contactPic = "https://media.example/appdata/default/ic_default_profile_pic.png";
            }


            chatListItem.setChatFromPic(contactPic); // image can be null or with url
            chatListItem.setChatFromName(contactName);
            chatListItem.setChatId(chatDetails.getData().getChatID());
            chatListItem.setChatFromId(fromUserId);
            chatListItem.setChatToId(chatDetails.getData().getToUserID());
            chatListItem.setChatMyGroupId(groupId);
            chatListItem.setChatData(ChatData.fromJson(chatDetails.getData().getChatText()));
            chatListItem.setChatCreateTime(chatDetails.getData().getChatCreateTime());
            chatListItem.setChatToken(chatDetails.getData().getToken());
            chatListItem.setChatSelectedStatus(false);

        } catch (Exception e) {
            chatListItem = null;
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        return chatListItem;
    }

    /**
     * The summary record uses broadcastChatID as its chat id and broadcastID as its group id, and
     * leaves sender, recipient and time unset. A missing key makes it return null.
     */
    private ChatListItems crateBroadcastChatDataObjectFromGroupChat(JSONObject chatDetails) {
        ChatListItems chatListItem = new ChatListItems();
        try {

            chatListItem.setChatId(chatDetails.getLong("broadcastChatID"));
            chatListItem.setChatMyGroupId(chatDetails.getLong("broadcastID"));
            chatListItem.setChatData(ChatData.fromJson(chatDetails.getString("chatText")));
            chatListItem.setChatToken(chatDetails.getLong("token"));
            chatListItem.setChatSelectedStatus(false);

        } catch (Exception e) {
            chatListItem = null;
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        return chatListItem;
    }

    /**
     * Reads a group send response. "inReplyOf" is optional; every other key is required, and a
     * missing one yields null.
     */
    private ChatListItems crateChatObjectFromGroupChat(JSONObject chatDetails) {
        ChatListItems chatListItem = new ChatListItems();
        try {

            chatListItem.setChatId(chatDetails.getLong("groupChatID"));
            chatListItem.setChatFromId(chatDetails.getLong("userID"));
            chatListItem.setChatMyGroupId(chatDetails.getLong("groupID"));
            chatListItem.setChatData(ChatData.fromJson(chatDetails.getString("chatText")));
            chatListItem.setChatCreateTime(chatDetails.getLong("chatCreateTime"));
            chatListItem.setChatToken(chatDetails.getLong("token"));
            chatListItem.setChatSelectedStatus(false);

            if (chatDetails.has("inReplyOf")) {
                chatListItem.setIdInReplyOf(chatDetails.getLong("inReplyOf"));
            }
        } catch (Exception e) {
            chatListItem = null;
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        return chatListItem;
    }

    private ChatListItems crateChatObjectFromChat(JSONObject chatDetails) {
        ChatListItems chatListItem = new ChatListItems();
        try {

            long fromUserId = chatDetails.getLong("fromUserID");
            // Negating the recipient id keeps one-to-one conversations on negative group ids,
            // apart from the positive ids that select the group path in sendChatService.
            long groupId = chatDetails.getLong("toUserID") * -1;

            chatListItem.setChatId(chatDetails.getLong("chatID"));
            chatListItem.setChatFromId(fromUserId);
            chatListItem.setChatToId(chatDetails.getLong("toUserID"));
            chatListItem.setChatMyGroupId(groupId);
            chatListItem.setChatData(ChatData.fromJson(chatDetails.getString("chatText")));
            chatListItem.setChatCreateTime(chatDetails.getLong("chatCreateTime"));
            chatListItem.setChatToken(chatDetails.getLong("token"));
            chatListItem.setChatSelectedStatus(false);

            if (chatDetails.has("inReplyOf")) {
                chatListItem.setIdInReplyOf(chatDetails.getLong("inReplyOf"));
            }
        } catch (Exception e) {
            chatListItem = null;
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }

        return chatListItem;
    }

    /**
     * Changes the status in place on the item's chat data and returns the same item. If the chat
     * data or its multimedia status is null, the exception is logged and the item is returned as
     * it was.
     */
    private ChatListItems updateChatMultimediaDownloadStatus(ChatListItems item, int status) {
        ChatData chatData;
        try {
            chatData = item.getChatData();
            chatData.getMultimediaStatus().setMultimediaStatus(status);
            item.setChatData(chatData);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
        return item;
    }

    /**
     * A group is created only when none exists locally. It takes the sender's name and picture.
     * An existing group is left as it is.
     */
    private void createGroupsIfDoesntExists(ChatListItems chatListItems) {
        // Group id is the negated recipient id, the same rule used for broadcast recipient chats.
        long groupId = chatListItems.getChatToId() * -1;
        GroupListItems groupListItems;
        try {

            groupListItems = databaseHandler.getGroupFromGroupId(groupId); // check if group is present in local database
            if (groupListItems == null) {
                groupListItems = new GroupListItems();
                groupListItems.setGroupId(groupId);
                groupListItems.setGroupName(chatListItems.getChatFromName());
                groupListItems.setGroupPic(chatListItems.getChatFromPic());
                // The sender's id is passed along with the new group.
                databaseHandler.createGroup(groupListItems, chatListItems.getChatFromId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }



    /**
     * True when any of the eleven non-text parts is present; false only when all of them are null.
     */
    private boolean isNotTextChat(ChatData chatData) {
        return (chatData.getChatImage() != null ||
                chatData.getChatGIF() != null ||
                chatData.getChatAudio() != null ||
                chatData.getChatVideo() != null ||
                chatData.getChatDocument() != null ||
                chatData.getChatEvent() != null ||
                chatData.getChatLocation() != null ||
                chatData.getChatContact() != null ||
                chatData.getChatPoll() != null ||
                chatData.getChatNews() != null ||
                chatData.getChatForm() != null);
    }

    private void clearAllBufferData(ChatListItems chatListItem) {
    }

    /**
     * Used for list-refresh events. It passes the whole item as the serializable "chat_object"
     * extra, together with the group id and the sender id.
     */
    private void sendBroadcastMessage(String type, ChatListItems chatListItem, long chatMyGroupId, long fromUserId) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ChatSendJobService.this);
        Intent intent = new Intent(type);
        intent.putExtra("chat_object", chatListItem);
        intent.putExtra("chatMyGroupId", chatMyGroupId);
        intent.putExtra("fromUserId", fromUserId);
        localBroadcastManager.sendBroadcast(intent);
    }
}
