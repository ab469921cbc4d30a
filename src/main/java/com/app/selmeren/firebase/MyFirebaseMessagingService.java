/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for a logged-in user and turns each
 * data payload into local database writes, in-app local broadcasts and status-bar notifications.
 * onMessageReceived reloads the shared context, database handler, user preferences and user id on
 * every push, then updateNotificationData branches on the payload's notificationType value to one
 * handler per type. One-to-one conversations are stored as groups whose id is the other user's id
 * times -1, while real groups keep their positive server id. Several handlers call the server
 * (group details, user by id, recent group chats) and finish their work in response callbacks that
 * reuse the same storage steps. A visible screen, flagged by the static Constants status fields,
 * gets a broadcast, and otherwise a system notification is shown.
 */
package com.app.selmeren.firebase;

import selmeren.models.User;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.MainActivity;
import com.app.selmeren.activities.SplashActivity;
import com.app.selmeren.awsmanager.DownloadFileFromAWS;
import com.app.selmeren.background.ChatDeliveredJobService;
import com.app.selmeren.background.GroupDetailsDownloadJobService;
import com.app.selmeren.background.PerformLogoutJobService;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.NotificationItem;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.Logger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	/**
	 * Set from getApplicationContext at the start of onNewToken and onMessageReceived; every
	 * helper, callback and job enqueue reads it, so helpers depend on one of those entry points
	 * having run first.
	 */
	private Context context;
	/**
	 * Database singleton, fetched again on each entry point; all handlers read and write groups,
	 * chats, users and notification rows through it.
	 */
	private DatabaseHandler databaseHandler;
	/**
	 * The "user_details" preferences, assigned only in onMessageReceived. Mute flags, the pending
	 * delivered-acknowledgement buffer, stored status-bar lines and the latest group chat id are
	 * all kept here.
	 */
	private SharedPreferences userPreferences;
	/**
	 * Logged-in user id, or -1 when none is stored. Handlers compare sender, receiver and target
	 * ids against it to tell this user's own actions from other users'.
	 */
	private long myUserId;
	/**
	 * Number of chats fetched by a getChatsForSubscribedGroups call. Its onPostExecute sets this
	 * value just before updateGroupsLatestChatTime reads it.
	 */
	int chat_size=0;
	
	/**
	 * An instance field, emptied at the start of each delete message.
	 */
	private List<ChatListItems> selectedChatsArrayList = new ArrayList<>();

	/**
	 * Runs when Firebase issues a new registration token. The server is told about the token only
	 * when a user id is stored and the logged-in flag is true; after that the device re-subscribes
	 * to the topic of every locally stored group so group pushes reach the new token. The log line
	 * runs in every case, including logged-out users.
	 */
	@Override
	public void onNewToken(@NonNull String token)
	{
		super.onNewToken(token);

		context = getApplicationContext();

		databaseHandler = DatabaseHandler.getInstance(context);

		// Uses the same "user_details" file and keys that onMessageReceived reads, with -1 as the
		// marker for no stored user.
		SharedPreferences preferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);
		User user = new User();
		user.setGcm(token);
		// The User object carries only the token, the device id and the user id, which is what
		// updateUserGCM receives.
		user.setDeviceID(CommonUtils.getUniqueDeviceId(context));
		user.setUserID(preferences.getLong("pref_user_id", -1));

		if(user.getUserID() != -1 && preferences.getBoolean("pref_is_logged_in", false))
		{
			CommonUtils.updateUserGCM(user, context, true);

			// Runs only after the token update call has been issued, and only for a logged-in
			// user, since topic subscriptions are made per device token.
			subscribeGroupsToFirebaseTopic();
		}

		Logger.showLog("TEST_TEST_TEST", "onTokenRefresh(): " + token + " User: " + user.getUserID());
	}

	/**
	 * Loads every stored group through getAllGroups("", 0) and subscribes to one Firebase topic
	 * per group unique name. Groups whose unique name is null get no subscription; an empty list
	 * does nothing.
	 */
	private void subscribeGroupsToFirebaseTopic()
	{
		List<GroupListItems> groupsList = databaseHandler.getAllGroups("", 0);

		for(GroupListItems items : groupsList)
		{
			if(items.getGroupUniqueName() != null)
			{
				CommonUtils.subscribeTopicFirebase(items.getGroupUniqueName());
			}
		}
	}

	/**
	 * Every push first refreshes the shared fields so a login, logout or user change since the
	 * last message is picked up. When the logged-in flag is false the payload is dropped with no
	 * database change and no notification.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		context = getApplicationContext();

		databaseHandler = DatabaseHandler.getInstance(context);

		this.userPreferences = getSharedPreferences("user_details", Context.MODE_PRIVATE);

		myUserId = userPreferences.getLong("pref_user_id", -1);

		// Only the data part of the message is used; values are read from it as strings keyed by
		// the server's field names.
		Map data = remoteMessage.getData();
		
		Log.d("Test",remoteMessage.getFrom()+"");

		if(userPreferences.getBoolean("pref_is_logged_in", false)) //user is logged in
		{
			updateNotificationData(data);
		}
	}

	/**
	 * Central dispatcher keyed on the notificationType value. A payload without that key leaves
	 * the type empty, so no branch matches and the message is ignored. Comparisons are
	 * case-sensitive except for ScheduledDelivered, which uses equalsIgnoreCase. Each branch reads
	 * the payload keys it needs, such as data, message, chatID, chatIDs, userID, toUserID and
	 * fromUserID.
	 */
	public void updateNotificationData(Map map)
	{
		String notificationType = "";

		if(map.containsKey("notificationType"))
		{
			notificationType = map.get("notificationType").toString();
		}

		if(notificationType.equals("addAlbumRequest"))
		{
			albumAddRequest(map, notificationType);
		}
		else if(notificationType.equals("newChat"))
		{
			// For one-to-one chats the "data" value is the whole chat as a JSON string, parsed
			// here and again by the chat builders.
			String chatText = map.get("data").toString();

			// Decides whether the chat is the server's copy of a scheduled message this user sent:
			// both the inContinuationOf key and a fromUserID equal to myUserId are required. If
			// the JSON does not parse, the flag stays false and the text goes to
			// newChatNotification, which parses it again.
			boolean isOwnScheduleChat = false;
			try
			{
				JSONObject chatJson = new JSONObject(chatText);
				isOwnScheduleChat = chatJson.has("inContinuationOf") && chatJson.getLong("fromUserID") == myUserId;
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}

			// A payload with inContinuationOf sent by this user is the server's response to their
			// scheduled message. It only updates the locally stored copy and never notifies.
			if(isOwnScheduleChat)
			{
				newScheduleChat(chatText);
			}
			else
			{
				// Every other one-to-one chat, including ones this user sent from another device,
				// goes through the full store-and-notify path.
				newChatNotification(notificationType, chatText);

				Log.i(">>NotType", "1  "+notificationType + chatText);
			}
		}
		else if(notificationType.equalsIgnoreCase("ScheduledDelivered"))
		{
			// Scheduled-delivery notices carry their text under "message" and are only shown in
			// the status bar; nothing is written to the database.
			String chatText = map.get("message").toString();
			showScheduleMessageSentNotification(getString(R.string.app_name), chatText);

		}
		else if(notificationType.equals("newGroupChat"))
		{
			// Group chats carry the sender in "userID" and the group as an embedded "group" object
			// inside the data JSON.
			String chatText = map.get("data").toString();

			try 
			{
				JSONObject jsonObject = new JSONObject(chatText);

				long userId = jsonObject.getLong("userID");

				JSONObject groupObject = null;

				// Separate try so a missing "group" object leaves groupObject null instead of
				// skipping the whole chat.
				try
				{
					groupObject = jsonObject.getJSONObject("group");

				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}

				// Here the scheduled-message test is a plain substring search of the raw JSON
				// text, not a key lookup as in the one-to-one branch.
				if(chatText.contains("inContinuationOf"))
				{
					// Another member's message goes through the store-and-notify path whether
					// scheduled or not; this user's own scheduled message only updates its local
					// copy.
					if(userId != myUserId)
						newGroupChatNotification(notificationType, chatText, groupObject);
					
					else
						newScheduleChat(chatText);
				}
				else
				{
					// Without inContinuationOf, a group chat sent by this user is not processed at
					// all; only other members' chats are stored and notified.
					if(userId != myUserId)
						newGroupChatNotification(notificationType, chatText, groupObject);
				}

			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}

		}
		else if(notificationType.equals("chatReceived"))
		{
			// Wraps the single id in square brackets so single and multiple delivery receipts
			// reach the same method as a JSON array string, e.g. chatID 42 becomes "[42]".
			notifyDatabaseAboutChatDelivered(notificationType, "[" + map.get("chatID").toString() + "]", map);                //To handle single received acknowledged
		}
		else if(notificationType.equals("chatsReceived"))        //Acknowledgement of multiple chats at a time
		{
			// chatIDs already arrives as an array such as "[42,43]"; the type is passed as
			// "chatReceived" so listeners handle one broadcast action for both receipt forms.
			notifyDatabaseAboutChatDelivered("chatReceived", map.get("chatIDs").toString(), map);        //To handle multiple received acknowledged
		}
		else if(notificationType.equals("chatRead"))
		{
			// The chatID value is passed as received; notifyDatabaseAboutChatRead removes its
			// first and last characters and parses it as a JSON list, so it expects a bracketed
			// array.
			notifyDatabaseAboutChatRead(notificationType, map.get("chatID").toString(), map);
		}
		else if(notificationType.equals("editorAdded"))
		{
			// Role grants become a notification row in the group's chat. Because the last argument
			// is not "group", updateChatDatabase takes the affected user from the data's "userID"
			// key.
			updateChatDatabase(notificationType, map.get("data").toString(), map.get("message").toString(), "editorAdded");
		}
		else if(notificationType.equals("adminAdded"))
		{
			updateChatDatabase(notificationType, map.get("data").toString(), map.get("message").toString(), "adminAdded");
		}
		else if(notificationType.equals("groupSubscribed"))
		{
			// An absent or empty "data" value ends processing silently for this type.
			String subscribedGroupData = "";
			if(map.containsKey("data"))
			{
				subscribedGroupData = map.get("data").toString();
			}

			if(subscribedGroupData.isEmpty())
				return;

			// Shares its handler with the subscriberAdded case in newGeneralNotification.
			handleSubscriberAddedAction(notificationType, subscribedGroupData);
		}
		else if(notificationType.equals("groupUnSubscribed"))
		{
			String unSubscribedGroupData = "";
			if(map.containsKey("data"))
			{
				unSubscribedGroupData = map.get("data").toString();
			}

			if(unSubscribedGroupData.isEmpty())
				return;

			handleGroupUnSubscribeAction(notificationType, unSubscribedGroupData);
		}
		else if(notificationType.equals("groupCreated"))
		{
			// data holds the new group's JSON and message holds the notification text added to the
			// group's chat.
			handleGroupCreatedAction(notificationType, map.get("data").toString(), map.get("message").toString());
		}
		else if(notificationType.equals("userDeleted"))
		{
			// data holds the deleted user's JSON; only a match with this user has any effect.
			handleUserDeletedAction(map.get("data").toString());
		}
		else if(notificationType.equals("newGroupRequest")
			|| notificationType.equals("groupApproved")
			|| notificationType.equals("groupRejected")
			|| notificationType.equals("groupDeleted")
			|| notificationType.equals("generalPromotion")
			|| notificationType.equals("editorRequest")
			|| notificationType.equals("editorApproved")
			|| notificationType.equals("editorRejected")
			|| notificationType.equals("editorRemoved")
			|| notificationType.equals("adminApproved")
			|| notificationType.equals("groupChatSpam")
			|| notificationType.equals("subscriberRequest")
			|| notificationType.equals("subscriberRejected")
			|| notificationType.equals("subscriberAdded")
			|| notificationType.equals("profileUpdated")
			|| notificationType.equals("groupUpdated")
			|| notificationType.equals("otpForIndiaShoppe")
			|| notificationType.equals("birthdayRemainder")
			|| notificationType.equals("NewTask")
			|| notificationType.equals("taskStatusUpdate")
			|| notificationType.equals("profilePhotoVisibility")
			|| notificationType.equals("newContactJoinedThisApp"))
		{
			// All types in this list become a stored NotificationItem built the same way as in
			// albumAddRequest. Optional fields missing from the payload become empty strings, and
			// the time is the device's receive time, not a server time. Type-specific side effects
			// then follow inside newGeneralNotification.
			String title = "";
			if(map.containsKey("name"))
			{
				title= map.get("name").toString();
			}

			String description = "";
			if(map.containsKey("message"))
			{
				description = map.get("message").toString();
			}

			String imagePath = "";
			if(map.containsKey("pic"))
			{
				imagePath = map.get("pic").toString();
			}

			String data = "";
			if(map.containsKey("data"))
			{
				data = map.get("data").toString();
			}

			long notificationTime = System.currentTimeMillis();

			NotificationItem item = new NotificationItem();
			item.setNotificationPic(imagePath);
			item.setNotificationData(data);
			item.setNotificationMessage(description);
			item.setNotificationTitle(title);
			item.setNotificationTime(notificationTime);
			item.setNotificationType(notificationType);
			item.setRead(false);

			newGeneralNotification(item);
		}
		else if(notificationType.equals("deleteChat"))
		{
			// One-to-one message deletion: chatID is a bracketed list such as "[5, 7]" and is
			// reduced to "5, 7" before splitting.
			String chatsIds = map.get("chatID").toString();
			chatsIds = chatsIds.substring(1, chatsIds.length() - 1);  //To eliminate square braces.

			// The conversation is the sender's one-to-one group, so the sender id is negated, e.g.
			// userID 12 gives group -12.
			long group_id = Long.parseLong(map.get("userID").toString()) * -1;

			String[] chatIdsArray = chatsIds.split(",");

			selectedChatsArrayList.clear();

			for(String chatIdString : chatIdsArray)
			{
				// Each split piece is trimmed before parsing, so spaces after commas are accepted:
				// " 7" becomes 7.
				long chatId = Long.parseLong(chatIdString.trim());

				// Only the chat id is set on each item, as that is all removeSelectedChatsOfGroup
				// receives from this path.
				ChatListItems chatItem = new ChatListItems();
				chatItem.setChatId(chatId);

				selectedChatsArrayList.add(chatItem);
			}

			databaseHandler.removeSelectedChatsOfGroup(group_id, selectedChatsArrayList);
		}
		else if(notificationType.equals("groupChatDelete"))
		{
			String groupInfo = map.get("data").toString();

			long toUserId = Long.parseLong(map.get("userID").toString());

			// Group deletions made by this user are skipped; only deletions by other members
			// remove local rows.
			if(toUserId != myUserId)
			{
				// The group id is cut from the raw data text between the first ':' and the first
				// ','. For data {"groupID":88,"name":...} that yields "88", so the parse depends
				// on groupID being the first key in the JSON.
				long my_group_id = Long.parseLong(groupInfo.substring(groupInfo.indexOf(":") + 1, groupInfo.indexOf(",")));

				String chatsIds = map.get("chatID").toString();
				chatsIds = chatsIds.substring(1, chatsIds.length() - 1);  //To eliminate square braces.

				String[] chatIdsArray = chatsIds.split(",");

				// The shared list is emptied before reuse so earlier delete messages do not carry
				// over.
				selectedChatsArrayList.clear();

				for(String chatIdString : chatIdsArray)
				{
					long chatId = Long.parseLong(chatIdString.trim());

					ChatListItems chatItem = new ChatListItems();
					chatItem.setChatId(chatId);

					selectedChatsArrayList.add(chatItem);
				}

				databaseHandler.removeSelectedChatsOfGroup(my_group_id, selectedChatsArrayList);
			}
		}
		else if(notificationType.equals("logoutFromAll"))
		{
			try
			{
				// Any exception here, including a missing "message" key, is caught and printed, so
				// a malformed logout push leaves the user logged in.
				String message = map.get("message").toString();

				CommonUtils.logOutWithoutUserConcern(context, message);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts a group row from the group JSON embedded in a group chat push when no row with that
	 * id exists yet, so the following unread-count and latest-message updates have a row to
	 * change. The incoming chat becomes the group's latest chat and sets its latest message time.
	 * Every field is required: one missing key throws JSONException before createGroup, so no
	 * partial row is written. The row is skipped when the group id equals the user id.
	 */
	private void createGroupIfnotExist(JSONObject groupObject, ChatListItems chatObj)
	{
		try
		{
			long groupId = groupObject.getLong("groupID");

			if(groupId != myUserId)
			{
				GroupListItems groupListItems = databaseHandler.getGroupFromGroupId(groupObject.getLong("groupID"));

				if(groupListItems == null)
				{
					groupListItems = new GroupListItems();

					groupListItems.setGroupId(groupObject.getLong("groupID"));
					groupListItems.setGroupName(groupObject.getString("name"));
					groupListItems.setGroupPic(groupObject.getString("pic"));
					groupListItems.setGroupUniqueName(groupObject.getString("uniqueName"));
					groupListItems.setGroupDesc(groupObject.getString("description"));
					groupListItems.setGroupCreatorId(groupObject.getLong("creatorUserID"));
					groupListItems.setGroupTotalMembers(groupObject.getInt("totalMembers"));
					groupListItems.setGroupUpdateTime(groupObject.getInt("groupUpdateTime"));
					groupListItems.setGroupIsApproved(groupObject.getBoolean("approval"));  //true if group is approved else false.
					groupListItems.setGroupIsPrivate(groupObject.getBoolean("privateGroup"));
					groupListItems.setGroupActivityCount(groupObject.getInt("activity"));
					groupListItems.setLatestChatForGroup(chatObj);
					groupListItems.setLatestMessageTime(chatObj.getChatCreateTime());

					databaseHandler.createGroup(groupListItems, myUserId);
				}
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stores the album request as a notification row first, so the notification list is complete
	 * whether or not an alert is shown. With MainActivity flagged active it only broadcasts the
	 * type; otherwise it checks the user's preference, and ifAllowThisNotification has no case for
	 * addAlbumRequest, so it returns true and the alert is shown. Tapping the alert opens
	 * SplashActivity.
	 */
	private void albumAddRequest(Map map, String notificationType)
	{
		String title = "";
		if(map.containsKey("name"))
		{
			title= map.get("name").toString();
		}

		String description = "";
		if(map.containsKey("message"))
		{
			description = map.get("message").toString();
		}

		String imagePath = "";
		if(map.containsKey("pic"))
		{
			imagePath = map.get("pic").toString();
		}

		String data = "";
		if(map.containsKey("data"))
		{
			data = map.get("data").toString();
		}

		long notificationTime = System.currentTimeMillis();

		NotificationItem item = new NotificationItem();
		item.setNotificationPic(imagePath);
		item.setNotificationData(data);
		item.setNotificationMessage(description);
		item.setNotificationTitle(title);
		item.setNotificationTime(notificationTime);
		item.setNotificationType(notificationType);
		item.setRead(false);

		databaseHandler.addNotification(item); //Add notification data to database before checking if app is open to show and update user of notifications.

		if(Constants.MAIN_ACTIVITY_STATUS)     //for Updating ui
		{
			sendBroadcastMessage(item.getNotificationType());
		}
		else
		{
			boolean isNotificationAllowed = ifAllowThisNotification(notificationType);

			if(isNotificationAllowed)
			{
				Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);

				resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				showNotification(getString(R.string.app_name), item.getNotificationMessage(), resultIntent);
			}
		}
	}

	/**
	 * Gson returns null for empty input, which ends processing. Only a payload naming this user
	 * starts logout, and the logout work is handed to PerformLogoutJobService rather than done
	 * inside the push callback.
	 */
	private void handleUserDeletedAction(String userDataInJson)
	{
		User user = GsonUtils.getInstance().fromJson(userDataInJson, User.class);

		if(user == null)
			return;

		if(user.getUserID() != myUserId)
			return;

		Intent intent = new Intent(context, PerformLogoutJobService.class);

		PerformLogoutJobService.enqueueWork(context, intent);
	}

	/**
	 * Used when this user created a group: the local row is marked ADMIN and stamped with the
	 * current time so it sorts to the top. getGroupDetails runs on a background task and its
	 * response calls createGroup again with server data and fetches recent chats. The topic
	 * subscription is made before the row is written. updateChatDatabase with "group" reads
	 * creatorUserID from the same JSON, skips adding a chat row for groupCreated, and still
	 * updates the group's latest message time and queues the details job.
	 */
	private void handleGroupCreatedAction(String notificationType, String groupDataInJson, String notificationMsg)
	{
		GroupListItems groupListItem = GsonUtils.getInstance().fromJson(groupDataInJson, GroupListItems.class);

		if(groupListItem == null) 
			return;

		groupListItem.setMyGroupRelation(Constants.USER_GROUP_RELATION.ADMIN.ordinal());

		groupListItem.setLatestMessageTime(System.currentTimeMillis());

		getGroupDetails(groupListItem.getGroupId(), Constants.USER_GROUP_RELATION.ADMIN.ordinal());

		CommonUtils.subscribeTopicFirebase(groupListItem.getGroupUniqueName());

		databaseHandler.createGroup(groupListItem, myUserId);

		updateChatDatabase(notificationType, groupDataInJson, notificationMsg, "group");
	}

	/**
	 * Removes a group the user left: unsubscribes from its topic first so no more group pushes
	 * arrive, then deletes the local row. The UI is told only when MainActivity is flagged active.
	 */
	private void handleGroupUnSubscribeAction(String notificationType, String unSubscribedGroupData)
	{
		GroupListItems unSubscribedGroupObject = GsonUtils.getInstance().fromJson(unSubscribedGroupData, GroupListItems.class);

		if(unSubscribedGroupObject == null)
			return;

		CommonUtils.unsubscribeTopicFirebase(unSubscribedGroupObject.getGroupUniqueName());

		databaseHandler.deleteGroup(unSubscribedGroupObject.getGroupId());

		if(Constants.MAIN_ACTIVITY_STATUS)
			sendBroadcastMessage(notificationType, "", unSubscribedGroupObject.getGroupId(), 0);
	}

	/**
	 * Applies another user's profile change to local data. The stored user row gets the new
	 * picture; the one-to-one group row (id is the user id negated, e.g. user 30 gives -30) gets
	 * the new picture and a name that prefers the locally stored user name over the name in the
	 * payload. A missing row is skipped, and the profileUpdated broadcast is sent in every case.
	 */
	private void updateUserDetails(UserLocal user)
	{
		long groupId = user.getUserID() * -1;

		String newPicUrl = user.getPic();

		GroupListItems groupObject = databaseHandler.getGroupFromGroupId(groupId);

		UserLocal userdetails = databaseHandler.getUserById(user.getUserID());

		if(userdetails != null)
		{
			userdetails.setPic(newPicUrl);

			databaseHandler.updateSingleUserDetailsByUserId(userdetails);
		}

		if(groupObject != null)
		{
			if(userdetails != null)
				groupObject.setGroupName(userdetails.getName());
			else
				groupObject.setGroupName(user.getName());

			groupObject.setGroupPic(user.getPic());

			databaseHandler.updateGroupEditableDetails(groupObject);
		}

		sendBroadcastToUpdateProfile(groupId);
	}

	private void notifyDatabaseAboutChatRead(String notificationType, String chatIds, Map map)
	{
		// Strips the brackets so the database receives a comma-separated id list, e.g. "[3,4]"
		// becomes "3,4".
		chatIds = chatIds.substring(1, chatIds.length() - 1);                 //To eliminate square braces.

		databaseHandler.markChatAsRead(chatIds);

		String toUserId = map.get("toUserID").toString();

		// fromUserId is sent in the broadcast so listeners know who read the chats; trim() allows
		// surrounding spaces in the payload value.
		long fromUserId = Long.valueOf(map.get("fromUserID").toString().trim());

		sendBroadcastMessage(notificationType, chatIds, Long.valueOf(toUserId.trim()) * -1, fromUserId);      //ToUserId will be same to myGroupId with (-ve) sign.

		Type type = GsonUtils.getLongListType();

		// The unstripped chatID value is parsed again as a JSON list of longs to clear the
		// matching entries from the pending read buffer.
		List<Long> seenChatIdList = GsonUtils.getInstance().fromJson(map.get("chatID").toString(), type);

		CommonUtils.removeChatIdFromPendingReadAcknowledgeBuffer(context, seenChatIdList);                    //Read acknowledgement arrived, so removing it from the pending buffer.
	}

	/**
	 * Handles groupUpdated: the group JSON is parsed, stamped with the current time so the group
	 * moves up the list, and its editable fields are written. The same data is passed to
	 * updateOfflineData for that group id, and the notification text, which the caller takes from
	 * the payload's name field, is added as a chat through updateChatDatabase with "group", which
	 * reads creatorUserID from the data.
	 */
	private void updateGroupEditableDetails(String notificationType, String data, String notification)
	{
		GroupListItems groupObject = GsonUtils.getInstance().fromJson(data, GroupListItems.class);

		groupObject.setLatestMessageTime(System.currentTimeMillis());

		databaseHandler.updateGroupEditableDetails(groupObject);

		CommonUtils.updateOfflineData(databaseHandler, groupObject.getGroupId(), data);

		updateChatDatabase(notificationType, data, notification, "group");
	}

	private void notifyDatabaseAboutChatDelivered(String notificationType, String chatIds, Map map)
	{
		// Both forms are kept: the stripped text for the database and the broadcast, the bracketed
		// text for Gson. "[42,43]" gives "42,43" here and the list [42, 43] below.
		String chatIdsWithoutBraces = chatIds.substring(1, chatIds.length() - 1);              //To eliminate square braces.

		databaseHandler.markChatsAsDelivered(chatIdsWithoutBraces);

		String toUserId = map.get("toUserID").toString();

		long fromUserId = Long.valueOf(map.get("fromUserID").toString().trim());

		sendBroadcastMessage(notificationType, chatIdsWithoutBraces, Long.valueOf(toUserId.trim()) * -1, fromUserId);      //ToUserId will be same to myGroupId with (-ve) sign.

		Type type = GsonUtils.getLongListType();

		// These ids were added to the pending buffer by notifyServerAboutChatReceived on a device
		// that received them; this receipt clears them from this device's copy.
		List<Long> chatsReceivedIdList = GsonUtils.getInstance().fromJson(chatIds, type);

		CommonUtils.removeChatIdsFromPendingDeliveredAcknowledgedBuffer(userPreferences, chatsReceivedIdList); //Delivery acknowledgement arrived, so removing it from the pending buffer.
	}

	/**
	 * Writes a system-style notification chat into a group and refreshes the group. The chat
	 * carries only notification text, the current time and the unread flag. notiPlace "group"
	 * takes the affected user from creatorUserID, any other value from userID. Any exception,
	 * including a missing key, stops the whole method before the broadcast and the job, and is
	 * only printed. The GroupDetailsDownloadJobService job is queued on every successful pass.
	 */
	private void updateChatDatabase(String notificationType, String data, String notification, String notiPlace)
	{
		try
		{
			JSONObject dataObject = new JSONObject(data);

			long groupId = dataObject.getLong("groupID");

			long adminUserId = notiPlace.equalsIgnoreCase("group") ? dataObject.getLong("creatorUserID") : dataObject.getLong("userID");

			ChatData chatTypeData = new ChatData();
			chatTypeData.setNotification(notification);

			ChatListItems chatObject = new ChatListItems();
			chatObject.setChatMyGroupId(groupId);
			chatObject.setChatData(chatTypeData);
			chatObject.setChatCreateTime(System.currentTimeMillis());
			chatObject.setChatUnread(true);

			// groupCreated adds no chat row, but the group's latest message time is still updated
			// below.
			if(!notificationType.equalsIgnoreCase("groupCreated"))
			{
				databaseHandler.addNewChatNotification(chatObject);
			}

			databaseHandler.updateGroupLatestMessageTime(groupId, System.currentTimeMillis(), chatObject);

			// Role changes apply to the local relation only when the affected user is this user;
			// for others the chat row is the only record.
			if(adminUserId == myUserId)
			{
				if(notificationType.equals("editorAdded"))
					databaseHandler.updateMyGroupRelation(groupId, Constants.USER_GROUP_RELATION.EDITOR.ordinal());

				else if(notificationType.equals("adminAdded"))
					databaseHandler.updateMyGroupRelation(groupId, Constants.USER_GROUP_RELATION.ADMIN.ordinal());
			}

			// A broadcast goes out when any of the three screens is flagged active; no system
			// notification is shown by this method.
			if(Constants.MAIN_ACTIVITY_STATUS
				|| Constants.CHAT_ACTIVITY_STATUS
				|| Constants.GROUP_FRAGMENT_STATUS)
			{
				sendBroadcastMessage(notificationType, String.valueOf(chatObject.getChatId()), groupId, 0);
			}

			Intent intent = new Intent(context, GroupDetailsDownloadJobService.class);
			intent.putExtra(Constants.GROUP_ID, groupId);
			GroupDetailsDownloadJobService.enqueueWork(context, intent);                      //Calling Job service to perform heavy work.
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stores every general notification first, then either broadcasts its type (MainActivity
	 * flagged active) or shows an alert if the user's preference for that type allows. After that
	 * an if-else chain applies per-type database changes. Types with no branch, such as
	 * newGroupRequest or generalPromotion, end after the stored row and the alert. An exception
	 * anywhere is caught and printed, and the return inside profileUpdated ends only this method.
	 */
	private void newGeneralNotification(NotificationItem notificationObject)
	{
		try
		{
			databaseHandler.addNotification(notificationObject); //Add notification data to database before checking if app is open to show and update user of notifications.

			if(Constants.MAIN_ACTIVITY_STATUS)  //for Updating ui
			{
				sendBroadcastMessage(notificationObject.getNotificationType());
			}
			else
			{

				boolean isNotificationAllowed = ifAllowThisNotification(notificationObject.getNotificationType());
				if(isNotificationAllowed)
				{
					Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);

					resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					showNotification(getString(R.string.app_name), notificationObject.getNotificationMessage(), resultIntent);
				}
			}

			// The branches below run whether or not the UI was active, so database changes happen
			// in both cases.
			if(notificationObject.getNotificationType().equals("groupApproved"))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(notificationObject.getNotificationData());

					long groupId = jsonObject.getLong("groupID");

					databaseHandler.updateGroupApproved(groupId, true);  //update group's approved status to true.

					// Builds a JSON text fragment used to find the stored request row, e.g. group
					// 55 gives "groupID":55, removed together with the type newGroupRequest.
					String groupApprovedNewData = "\"groupID\":" + groupId;

					databaseHandler.removeNotificationByDataAdmin(groupApprovedNewData, "newGroupRequest"); //removes notification of this group request from database
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(notificationObject.getNotificationType().equals("birthdayRemainder"))
			{
				// These types broadcast here regardless of screen state, in addition to the
				// broadcast above when MainActivity is flagged.
				sendBroadcastMessage(notificationObject.getNotificationType());
			}
			else if(notificationObject.getNotificationType().equals("NewTask")
					|| notificationObject.getNotificationType().equals("taskStatusUpdate"))
			{
				sendBroadcastMessage(notificationObject.getNotificationType());
			}
			else if(notificationObject.getNotificationType().equals("profilePhotoVisibility"))
			{
				sendBroadcastMessage(notificationObject.getNotificationType());
			}
			else if(notificationObject.getNotificationType().equals("groupRejected"))
			{
				try
				{
					JSONObject JsonObject = new JSONObject(notificationObject.getNotificationData());

					long groupId = JsonObject.getLong("groupID");

					String groupRejectedNewData = "\"groupID\":" + groupId;

					// The pending creation request for the rejected group is removed from the
					// stored notifications before the group itself goes.
					databaseHandler.removeNotificationByDataAdmin(groupRejectedNewData, "newGroupRequest");

					GroupListItems groupItems = databaseHandler.getGroupFromGroupId(groupId);

					// The topic is left before the local row is deleted, because the unique name
					// is read from that row.
					CommonUtils.unsubscribeTopicFirebase(groupItems.getGroupUniqueName());

					databaseHandler.deleteGroup(groupId);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(notificationObject.getNotificationType().equals("editorRejected"))
			{
				//IF MY USER'S EDITOR REQUEST IS REJECTED THEN PUT HIS RELATION TO THE GROUP BACK TO SUBSCRIBER,
				//OTHERWISE REMOVE THE EDITOR REQUEST NOTIFICATION OF THAT USER.
				try
				{
					JSONObject jsonObject = new JSONObject(notificationObject.getNotificationData());

					long groupId = jsonObject.getLong("groupID");

					long userId = jsonObject.getLong("userID");

					if(myUserId == userId)
					{
						databaseHandler.updateMyGroupRelation(groupId, Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal());
					}
					else                                    //Editor request of another user rejected.
					{
						// Two fragments, "userID":<id> and "groupID":<id>, pick out the other
						// user's editorRequest row for this group.
						String requestAddRemoveNotificationData = "\"userID\":" + userId;

						String userIdWithGroupId = "\"groupID\":" + groupId;

						databaseHandler.removeNotificationByData(requestAddRemoveNotificationData, userIdWithGroupId, "editorRequest");

						if(Constants.MAIN_ACTIVITY_STATUS || Constants.CHAT_ACTIVITY_STATUS)
						{
							sendBroadcastMessage(notificationObject.getNotificationType());
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(notificationObject.getNotificationType().equals("editorRemoved"))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(notificationObject.getNotificationData());

					long groupId = jsonObject.getLong("groupID");

					long userId = jsonObject.getLong("userID");

					// Only this user's relation drops to SUBSCRIBER; the broadcast goes out for
					// any removed editor so open screens can refresh the group.
					if(myUserId == userId)
					{
						databaseHandler.updateMyGroupRelation(groupId, Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal());
					}

					if(Constants.MAIN_ACTIVITY_STATUS || Constants.CHAT_ACTIVITY_STATUS)
					{
						sendBroadcastMessage(notificationObject.getNotificationType(), "", groupId, 0);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(notificationObject.getNotificationType().equals("editorApproved"))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(notificationObject.getNotificationData());

					long groupId = jsonObject.getLong("groupID");

					long userId = jsonObject.getLong("userID");

					// Looked up before the branch: when this user was approved but has no local
					// row, the group is fetched from the server with the EDITOR relation instead
					// of updating an absent row.
					GroupListItems groupListItem = databaseHandler.getGroupFromGroupId(groupId);

					if(myUserId == userId)
					{
						if(groupListItem != null)
						{
							databaseHandler.updateMyGroupRelation(groupId, Constants.USER_GROUP_RELATION.EDITOR.ordinal());
						}
						else
						{
							getGroupDetails(groupId, Constants.USER_GROUP_RELATION.EDITOR.ordinal());
						}
					}
					else
					{
						String requestAddRemoveNotificationData = "\"userID\":" + userId;

						String userIdWithGroupId = "\"groupID\":" + groupId;

						databaseHandler.removeNotificationByData(requestAddRemoveNotificationData, userIdWithGroupId, "editorRequest");

						if(Constants.MAIN_ACTIVITY_STATUS || Constants.CHAT_ACTIVITY_STATUS)
						{
							sendBroadcastMessage(notificationObject.getNotificationType(), "", groupListItem.getGroupId(), 0);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(notificationObject.getNotificationType().equals("adminApproved"))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(notificationObject.getNotificationData());

					long groupId = jsonObject.getLong("groupID");

					long userId = jsonObject.getLong("userID");

					// An admin grant for this user always re-fetches the group with the ADMIN
					// relation, whether or not a local row exists; getGroupDetails rewrites the
					// row through createGroup.
					if(myUserId == userId)
						getGroupDetails(groupId, Constants.USER_GROUP_RELATION.ADMIN.ordinal());
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(notificationObject.getNotificationType().equals("newContactJoinedThisApp"))
			{
				// A newly joined contact is inserted only when no stored user has the same phone
				// number, so repeated pushes add one row.
				UserLocal userLocal = GsonUtils.getInstance().fromJson(notificationObject.getNotificationData(), UserLocal.class);

				UserLocal user = databaseHandler.getUserByPhone(userLocal.getPhone());

				if(user == null)
				{
					List<UserLocal> userLocalsList = new ArrayList<>();
					userLocalsList.add(userLocal);

					databaseHandler.insertUserDetails(userLocalsList);
				}
			}
			else if(notificationObject.getNotificationType().equals("subscriberAdded"))
			{
				handleSubscriberAddedAction(notificationObject.getNotificationType(), notificationObject.getNotificationData());
			}
			else if(notificationObject.getNotificationType().equals("subscriberRejected"))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(notificationObject.getNotificationData());

					long groupId = jsonObject.getLong("groupID");

					long userId = jsonObject.getLong("userID");

					// A rejected subscription of this user removes the local group row; for
					// another user's rejection only their pending request notification is removed.
					if(myUserId == userId)
					{
						databaseHandler.deleteGroup(groupId);
					}
					else
					{
						String requestAddRemoveNotificationData = "\"userID\":" + userId;       //remove subscribe request notification from the list

						String userIdWithGroupId = "\"groupID\":" + groupId;

						databaseHandler.removeNotificationByData(requestAddRemoveNotificationData, userIdWithGroupId, "subscriberRequest");

						sendBroadcastMessage(notificationObject.getNotificationType());   //for setting count and refreshing adapter.
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(notificationObject.getNotificationType().equals("groupDeleted"))
			{
				// Unsubscribes from the deleted group's topic before removing its row; the
				// broadcast is sent only when MainActivity is flagged active.
				GroupListItems groupObject = GsonUtils.getInstance().fromJson(notificationObject.getNotificationData(), GroupListItems.class);
				
				CommonUtils.unsubscribeTopicFirebase(groupObject.getGroupUniqueName());

				databaseHandler.deleteGroup(groupObject.getGroupId());

				if(Constants.MAIN_ACTIVITY_STATUS)
					sendBroadcastMessage(notificationObject.getNotificationType(), "", groupObject.getGroupId(), 0);
			}
			else if(notificationObject.getNotificationType().equals("profileUpdated"))
			{
				String data = notificationObject.getNotificationData();

				UserLocal userLocalObject = GsonUtils.getInstance().fromJson(data, UserLocal.class);

				if(userLocalObject == null)
					return;

				// This user's own name and picture go to preferences; another user's change goes
				// to their user and one-to-one group rows.
				if(userLocalObject.getUserID() == myUserId)
				{
					SharedPreferences.Editor editor = userPreferences.edit();

					editor.putString("pref_user_name", userLocalObject.getName());
					editor.putString("pref_user_pic", userLocalObject.getPic());

					editor.apply();
				}
				else
				{
					updateUserDetails(userLocalObject);
				}

				// Both cases update offline data keyed by the negated user id, e.g. user 30 gives
				// -30.
				long groupId = userLocalObject.getUserID() * -1;

				CommonUtils.updateOfflineData(databaseHandler, groupId, data);
			}
			else if(notificationObject.getNotificationType().equals("groupUpdated"))
			{
				String data = notificationObject.getNotificationData();

				// The notification title, taken from the payload's name field, becomes the text of
				// the chat row added to the group.
				updateGroupEditableDetails(notificationObject.getNotificationType(), data, notificationObject.getNotificationTitle());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Adds a group this user has just joined, shared by groupSubscribed and subscriberAdded.
	 * Nothing happens if the group is already stored, so repeated pushes do not reset it. A new
	 * group is marked SUBSCRIBER, stamped with now, subscribed to its topic, inserted, given an
	 * unread badge, then its recent chats are fetched and the details job is queued with both id
	 * and unique name.
	 */
	private void handleSubscriberAddedAction(String notificationType, String data)
	{
		GroupListItems groupObject = GsonUtils.getInstance().fromJson(data, GroupListItems.class);

		if(groupObject == null)
			return;

		if(databaseHandler.getGroupFromGroupId(groupObject.getGroupId()) == null) 
		{
			groupObject.setMyGroupRelation(Constants.USER_GROUP_RELATION.SUBSCRIBER.ordinal());
			groupObject.setLatestMessageTime(System.currentTimeMillis());

			CommonUtils.subscribeTopicFirebase(groupObject.getGroupUniqueName());

			databaseHandler.createGroup(groupObject, myUserId);

			// Unread count is the stored count plus one, e.g. 0 unread becomes 1, so a newly
			// joined group shows a badge.
			groupObject.setUnreadMessagesCountForGroup(databaseHandler.getUnreadCountByGroupId(groupObject.getGroupId()) + 1);

			databaseHandler.updateUnreadCounts(groupObject);

			// The fetch finishes asynchronously; its callback stores the chats and then updates
			// the group's latest chat time and count.
			getChatsForSubscribedGroups(groupObject.getGroupId(), myUserId);

			if(Constants.MAIN_ACTIVITY_STATUS)
				sendBroadcastMessage(notificationType, "", groupObject.getGroupId(), 0);

			Intent intent = new Intent(context, GroupDetailsDownloadJobService.class);
			intent.putExtra(Constants.GROUP_ID, groupObject.getGroupId());
			intent.putExtra(Constants.GROUP_UNIQUE_NAME, groupObject.getGroupUniqueName());
			GroupDetailsDownloadJobService.enqueueWork(context, intent);                      //Calling Job service to perform heavy work.
		}
	}

	/**
	 * Reads the per-category switches from the default shared preferences, not from
	 * "user_details". Each switch defaults to true when never set, and any type without a case
	 * here is always allowed, e.g. addAlbumRequest or groupApproved.
	 */
	private boolean ifAllowThisNotification(String notificationType)
	{

		boolean isNotificationAllowed = true;

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		if(notificationType.equals("subscriberAdded"))
		{
			isNotificationAllowed = preferences.getBoolean(context.getString(R.string.pref_subscriber_added), true);
		}
		else if(notificationType.equals("editorApproved") || notificationType.equals("adminApproved"))
		{
			isNotificationAllowed = preferences.getBoolean(context.getString(R.string.pref_role_assigned), true);
		}
		else if(notificationType.equals("newContactJoinedThisApp"))
		{
			isNotificationAllowed = preferences.getBoolean(context.getString(R.string.pref_friend_joined), true);
		}
		else if(notificationType.equals("generalPromotion"))
		{
			isNotificationAllowed = preferences.getBoolean(context.getString(R.string.pref_general_notifications), true);
		}
		else if(notificationType.equals("profileUpdated")
			|| notificationType.equals("groupUpdated"))
		{
			isNotificationAllowed = preferences.getBoolean(context.getString(R.string.pref_profile_updates), true);
		}
		return isNotificationAllowed;
	}

	/**
	 * Fetches a group's details from the server on an AsyncTask and stores it with the given
	 * relation (EDITOR or ADMIN). The request body is the JSON of groupID and userID, encrypted
	 * before posting. On success the row is written, its unread count is raised by one,
	 * MainActivity is told with the action "editorApproved" for every caller, and recent chats are
	 * fetched. Error callbacks only log or do nothing.
	 */
	@SuppressLint("StaticFieldLeak")
	private void getGroupDetails(long groupId, int onlyMYRelationStatus)
	{
		AsyncTask<Long, Void, Void> task = new AsyncTask<Long, Void, Void>()
		{
			@Override
			protected Void doInBackground(Long... longs)
			{
				String url = Constants.GROUP_GET_DETAILS_NEW;

				List<HashMap<String, String>> params = new ArrayList<>();

				HashMap<String, String> param1 = new HashMap<>();

				// groupId is the method parameter captured by the inner class; the value passed to
				// execute is not read.
				param1.put("groupID", String.valueOf(groupId));
				param1.put("userID", String.valueOf(myUserId));
				params.add(param1);

				String data = CommonUtils.getJsonData(params);

				String encryptedData = null;

				try
				{
					encryptedData = Encryption.encrypt(data);
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}

				// doInBackground returns as soon as callPostAPI returns; the group is stored later
				// inside the response listener.
				WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encryptedData), false, new WebServiceResponseListener()
				{
					@Override
					public void onSuccessResponse(JSONObject response)
					{
						try
						{
							JSONObject jsonObject = response.getJSONObject("data");

							GroupListItems groupListItem = GsonUtils.getInstance().fromJson(jsonObject.toString(), GroupListItems.class);

							groupListItem.setMyGroupRelation(onlyMYRelationStatus);

							groupListItem.setLatestMessageTime(System.currentTimeMillis());

							// The topic subscription comes before the row write so pushes for the
							// group are received from then on.
							CommonUtils.subscribeTopicFirebase(groupListItem.getGroupUniqueName());

							databaseHandler.createGroup(groupListItem, myUserId);

							groupListItem.setUnreadMessagesCountForGroup(databaseHandler.getUnreadCountByGroupId(groupId) + 1);

							databaseHandler.updateUnreadCounts(groupListItem);

							if(Constants.MAIN_ACTIVITY_STATUS)
							{
								sendBroadcastMessage("editorApproved", "", groupListItem.getGroupId(), 0);
							}

							getChatsForSubscribedGroups(groupListItem.getGroupId(), myUserId);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onNetworkError(String errorMessage)
					{
						Log.i("", "");
					}

					@Override
					public void onFailResponseError(JSONObject response)
					{

					}

					@Override
					public void onVolleyError(VolleyError error)
					{
						error.printStackTrace();
					}
				});
				// The task has no result; all work happens in the listener.
				return null;
			}
		};
		task.execute(groupId);
	}

	/**
	 * Updates the local copy of a scheduled message once the server sends it back. The builder is
	 * chosen by a substring search for "groupID" in the raw JSON. The inContinuationOf value
	 * identifies the local placeholder copy and the match is made on the chat token, so only a
	 * scheduled message created on this device is updated; otherwise the payload is ignored. Parse
	 * failures, including a missing inContinuationOf, are caught and printed.
	 */
	private void newScheduleChat(String chatText)
	{
		try 
		{
			ChatListItems chatObject;

			if(chatText.contains("groupID"))  //To check if this chat is from Group or one to one.
			{
				chatObject = buildChatObjectFromGroup(chatText);
			}
			else
			{
				chatObject = buildChatObjectFromChat(chatText);
			}

			JSONObject jsonObject = new JSONObject(chatText);

			// Read before the null check, so a missing key ends the method through the catch even
			// if a chat object was built.
			long replaceChatIdsPlaceholder = jsonObject.getLong("inContinuationOf");  

			if(chatObject == null)
				return;

			//Check if the schedule message sent from Android Device itself.
			ChatListItems chatObjectInDB = databaseHandler.getChatByToken(chatObject.getChatToken());

			if(chatObjectInDB != null)
				databaseHandler.updateScheduleChatId(chatObject, replaceChatIdsPlaceholder);     //This is response from server of the schedule message sent by android device, so update its ChatId.
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stores an incoming or self-sent one-to-one chat. The chat token stops a push delivered more
	 * than once from being stored twice. A missing conversation row is created, incoming chats
	 * unhide a hidden conversation, the chat is inserted and the unread count raised. Then either
	 * a notification is shown or open screens get a broadcast, media downloads start, a delivery
	 * acknowledgement is queued for incoming chats, and a details job runs for new conversations.
	 */
	private void newChatNotification(String notificationType, String chatText)
	{
		try
		{
			ChatListItems chatObject = buildChatObjectFromChat(chatText);

			if(chatObject == null)
				return;

			ChatListItems chatObjectInDB = databaseHandler.getChatByToken(chatObject.getChatToken());

			if(chatObjectInDB == null)  //To handle firebase cloud msg sent more than once. //New Message Received
			{
				String imageUrl = null;

				// With myUserId 10, a chat from 10 to 25 and a chat from 25 to 10 both map to
				// group -25, so both directions share one conversation.
				long groupId = (chatObject.getChatFromId() == myUserId) ? (chatObject.getChatToId() * -1) : (chatObject.getChatFromId() * -1); //If the loggedIn user is chat sender then myGroupId will be from ToId
				//Id will always be -ive

				long userId = groupId * -1;    //To positive

				UserLocal user = databaseHandler.getUserById(userId);

				GroupListItems groupObject = databaseHandler.getGroupFromGroupId(groupId);

				GroupListItems newGroupObject = null;

				if(groupObject == null)    //If 1 to 1 chat with a user not exists then create new.
				{
					newGroupObject = new GroupListItems();

					newGroupObject.setGroupId(groupId);
					// Payload name and picture are the fallback; a stored user row overrides them
					// just below.
					newGroupObject.setGroupName(chatObject.getChatFromName());
					newGroupObject.setGroupPic(chatObject.getChatFromPic());
					newGroupObject.setLatestChatForGroup(chatObject);
					newGroupObject.setLatestMessageTime(chatObject.getChatCreateTime());

					if(user != null)    
					{
						newGroupObject.setGroupName(user.getName());
						newGroupObject.setGroupPic(user.getPic());
					}
					else if(chatObject.getChatFromId() == myUserId)  //Chat sent by logged in user on another logged in device.
					{
						// Only for this user's own message sent from another device to someone not
						// stored locally. The server response creates the conversation row and
						// calls this method again with the same text; on that second pass
						// groupObject exists and this branch is skipped. The error callbacks there
						// are empty, so no retry follows a failed request.
						getUserByIdFromServer(userId, notificationType, chatText);   //User not found locally, so get it from the server.

						return;      //return because this method will be called again from getUserByIdFromServer method.
					}

					databaseHandler.createGroup(newGroupObject, myUserId);
				}
				else        //If 1 to 1 chat with a user exists then check group visibility.
				{
					// Only a message from the other person makes a hidden conversation visible
					// again; this user's own messages leave visibility as it is.
					if(chatObject.getChatFromId() != myUserId)   //If the loggedIn user is not chat sender then make it visible.
					{
						if(!databaseHandler.getGroupVisibility(groupId))     //If group is not visible, then update the visible flag.
						{
							databaseHandler.setGroupVisible(groupId);
						}
					}
				}

				chatObject.setChatMyGroupId(groupId);    //userId * -1

				chatObject.setChatUnread(true);

				// This user's own messages are stored as sent and read so they do not raise
				// notifications or look new.
				if(chatObject.getChatFromId() == myUserId)  //If the loggedIn user is chat sender, then mark it as read and the chatSatus is set to chat sent.
				{
					chatObject.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
					chatObject.setChatUnread(false);
				}

				long msg_count = 0;

				// A positive row id means the insert succeeded; a lower value leaves the unread
				// count unchanged.
				long lastId = databaseHandler.addNewChat(chatObject, false);

				if(lastId > 0)   //If new 1 to 1 chat is successfully inserted in database then update unread count in the group.
				{
					// Count recomputed from the database plus one, e.g. 3 stored unread gives 4,
					// and written to whichever group object matches the conversation.
					msg_count = databaseHandler.getUnreadCountByGroupId(groupId);

					msg_count++;

					if(groupObject == null)
					{
						newGroupObject.setUnreadMessagesCountForGroup(msg_count);
						databaseHandler.updateUnreadCounts(newGroupObject);
					}
					else
					{
						groupObject.setUnreadMessagesCountForGroup(msg_count);
						databaseHandler.updateUnreadCounts(groupObject);
					}
				}

				// Runs even when the insert failed, so the conversation's latest time and latest
				// chat still follow this chat.
				databaseHandler.updateGroupLatestMessageTime(groupId, chatObject.getChatCreateTime(), chatObject);

				// Alerts are shown only when neither the chat screen nor the main screen is
				// flagged active; otherwise the chat goes to them by broadcast instead.
				if(!Constants.CHAT_ACTIVITY_STATUS && !Constants.MAIN_ACTIVITY_STATUS)  //show notification only if chat and main activities are not active
				{
					if(chatObject.getChatFromId() != myUserId) //If user is not chat sender then show notification.
					{
						GroupListItems notifyGroupObject = (groupObject != null) ? groupObject : newGroupObject;

						if(notifyGroupObject != null)
						{
							String chatText1;

							// Password-protected conversations show a fixed string instead of the
							// message text in the notification.
							if(!notifyGroupObject.isGroupPasswordProtected())  //If group is not password protected then show chat data in notification.
							{
								chatText1 = buildChatNotificationText(chatObject, false);
							}
							else
							{
								chatText1 = getString(R.string.new_message_in_locked_group);
							}

							// A muted conversation still stores the chat but shows no alert.
							if(!CommonUtils.checkIfGroupMute(userPreferences, notifyGroupObject.getGroupId()))
							{
								Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
								resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								showChatNotificationP2p(getString(R.string.app_name), chatText1, resultIntent, chatObject);
							}
						}
					}
				}
				else
				{
					sendBroadcastMessage(notificationType, chatObject);
				}

				try 
				{
					ChatData chatTypeData = chatObject.getChatData();

					int chatType = ChatData.getChatDataType(chatTypeData);                         //check the type of chat data

					if(chatType == Constants.CHAT_TYPE.IMAGE.ordinal())
					{
						// Image URLs swap the "_pre_download" marker for "_normal" before
						// download; GIF, video, document and audio URLs are used as sent.
						imageUrl = chatTypeData.getChatImage().getImageUrl().replace("_pre_download", "_normal");
					} 
					else if(chatType == Constants.CHAT_TYPE.GIF.ordinal()) 
					{
						imageUrl = chatTypeData.getChatGIF().getGifUrl();
					} 
					else if(chatType == Constants.CHAT_TYPE.VIDEO_SDCARD.ordinal()) 
					{
						imageUrl = chatTypeData.getChatVideo().getVideoUrl();
					} 
					else if(chatType == Constants.CHAT_TYPE.DOCUMENT.ordinal()) 
					{
						imageUrl = chatTypeData.getChatDocument().getDocUrl();
					} 
					else if(chatType == Constants.CHAT_TYPE.AUDIO.ordinal()) 
					{
						imageUrl = chatTypeData.getChatAudio().getAudioUrl();
					} 

					// Only these media types set a URL; text and other types start no download.
					// Any exception in this block is printed without stopping the steps after it.
					if(imageUrl != null)
					{
						startFileDownloadService(chatObject.getChatId(), chatObject.getChatMyGroupId(), imageUrl);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				// Incoming chats are acknowledged to the server; this user's own messages are not.
				if(chatObject.getChatFromId() != myUserId)  //If user is not chat sender then notify server about chat received.
					notifyServerAboutChatReceived(chatObject);

				// A conversation created in this call gets its details downloaded by the job
				// service, outside the push callback.
				if(groupObject == null)     
				{
					Intent intent = new Intent(context, GroupDetailsDownloadJobService.class);
					intent.putExtra(Constants.GROUP_ID, groupId);
					GroupDetailsDownloadJobService.enqueueWork(context, intent);                      //Calling Job service to perform heavy work.
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fetches a user the device does not know so a one-to-one conversation can be created. The
	 * request body is the JSON of fromUserID, encrypted before posting. On success the
	 * conversation row is created as group (user id times -1) with the returned name and picture,
	 * then newChatNotification is called again with the original payload. Failures are ignored, so
	 * the chat is not stored by this path.
	 */
	private void getUserByIdFromServer(long userId, String notificationType, String chatText)
	{
		String url = Constants.USER_GET_BY_USER_ID;

		List<HashMap<String, String>> params = new ArrayList<>();

		HashMap<String, String> param1 = new HashMap<>();

		param1.put("fromUserID", String.valueOf(userId));

		params.add(param1);

		String data = CommonUtils.getJsonData(params);

		String encryptedData = null;

		try
		{
			encryptedData = Encryption.encrypt(data);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encryptedData), false, new WebServiceResponseListener()
		{
			@Override
			public void onSuccessResponse(JSONObject response)
			{
				try
				{
					JSONObject jsonObject = response.getJSONObject("data");

					User user = GsonUtils.getInstance().fromJson(jsonObject.toString(), User.class);

					long userId = user.getUserID();

					long groupId = userId * -1;

					CommonUtils.createGroupIfDoesntExists(context, databaseHandler, myUserId, groupId, user.getName(), user.getPic(), false);

					newChatNotification(notificationType, chatText);   //Recall the method to newChatNotification Method after successfully adding group to database for this user.
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFailResponseError(JSONObject response)
			{

			}

			@Override
			public void onNetworkError(String errorMessage)
			{

			}

			@Override
			public void onVolleyError(VolleyError error)
			{

			}
		});
	}

	/**
	 * Starts the file download through DownloadFileFromAWS with the ids of the chat and group the
	 * file belongs to.
	 */
	private void startFileDownloadService(long chatId, long groupId, String url)
	{
		new DownloadFileFromAWS().downloadFileFromAWS(context, url, chatId, groupId, -1);
	}

	private void notifyServerAboutChatReceived(ChatListItems chatObject)
	{
		// The id is buffered before the job is queued; it stays buffered until a chatReceived or
		// chatsReceived push clears it in notifyDatabaseAboutChatDelivered.
		CommonUtils.addChatIdToPendingDeliveredAcknowledgedBuffer(userPreferences, chatObject.getChatId());  //To check if server has received the delivered message.

		Intent intent = new Intent(context, ChatDeliveredJobService.class);
		intent.putExtra(Constants.CHAT_ID, chatObject.getChatId());
		ChatDeliveredJobService.enqueueWork(context, intent);
	}

	/**
	 * Group counterpart of newChatNotification. The group row is created from the embedded group
	 * JSON before anything else, so the unread count update finds a row. The token check drops
	 * duplicate pushes. The notification text names both sender and group, downloads start for
	 * media chats, and the chat id is saved as the latest group chat id. No delivery
	 * acknowledgement is sent for group chats.
	 */
	private void newGroupChatNotification(String notificationType, String chatText, JSONObject groupObject)
	{
		try
		{
			ChatListItems chatObject = buildChatObjectFromGroup(chatText);

			if(chatObject == null)
				return;

			createGroupIfnotExist(groupObject, chatObject);

			ChatListItems chatObjectInDB = databaseHandler.getChatByToken(chatObject.getChatToken());

			if(chatObjectInDB == null)
			{
				if(chatObject.getChatFromId() == myUserId)  //Update chat status to read for the group chat which may have been sent by loggedin user.
				{
					chatObject.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
					chatObject.setChatUnread(false);
				}

				long lastId = databaseHandler.addNewChat(chatObject, false);

				// Read right after insertion; the row comes from createGroupIfnotExist or an
				// earlier push.
				GroupListItems groupListItems = databaseHandler.getGroupFromGroupId(chatObject.getChatMyGroupId());

				if(lastId > 0)
				{
					// Same rule as one-to-one chats: stored unread count plus one, e.g. 0 becomes
					// 1.
					long count = databaseHandler.getUnreadCountByGroupId(chatObject.getChatMyGroupId());

					count++;

					groupListItems.setUnreadMessagesCountForGroup(count);

					databaseHandler.updateUnreadCounts(groupListItems);
				}

				databaseHandler.updateGroupLatestMessageTime(chatObject.getChatMyGroupId(), chatObject.getChatCreateTime(), chatObject);

				if(!Constants.CHAT_ACTIVITY_STATUS && !Constants.MAIN_ACTIVITY_STATUS)  //show notification only if chat and main activities are not active
				{
					if(chatObject.getChatFromId() != myUserId) //If user is not chat sender then show notification.
					{
						// Read again so the password flag and mute setting come from the stored
						// group, not from the push.
						GroupListItems groupListItemObject = databaseHandler.getGroupFromGroupId(chatObject.getChatMyGroupId());

						if(groupListItemObject != null)
						{
							String chatText1;

							if(!groupListItemObject.isGroupPasswordProtected())  //If group is not password protected then show chat data in notification.
							{
								chatText1 = buildChatNotificationText(chatObject, true);
							}
							else
							{
								chatText1 = getString(R.string.new_message_in_locked_group);
							}

							if(!CommonUtils.checkIfGroupMute(userPreferences, groupListItemObject.getGroupId()))
							{
								Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
								resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

								showChatNotification(getString(R.string.app_name), chatText1, resultIntent, groupListItemObject);
							}
						}
					}
				}
				else
				{
					sendBroadcastMessage(notificationType, chatObject);
				}

				String imageUrl = null;

				ChatData chatTypeData = chatObject.getChatData();

				int chatType = ChatData.getChatDataType(chatTypeData);                         //check the type of chat data

				if(chatType == Constants.CHAT_TYPE.IMAGE.ordinal()) 
				{
					imageUrl = chatTypeData.getChatImage().getImageUrl().replace("_pre_download", "_normal");
				} 
				else if(chatType == Constants.CHAT_TYPE.GIF.ordinal())
				{
					imageUrl = chatTypeData.getChatGIF().getGifUrl();
				} 
				else if(chatType == Constants.CHAT_TYPE.VIDEO_SDCARD.ordinal()) 
				{
					imageUrl = chatTypeData.getChatVideo().getVideoUrl();
				} 
				else if(chatType == Constants.CHAT_TYPE.DOCUMENT.ordinal())
				{
					imageUrl = chatTypeData.getChatDocument().getDocUrl();
				} 
				else if(chatType == Constants.CHAT_TYPE.AUDIO.ordinal())
				{
					imageUrl = chatTypeData.getChatAudio().getAudioUrl();
				}

				if(imageUrl != null)
				{
					startFileDownloadService(chatObject.getChatId(), chatObject.getChatMyGroupId(), imageUrl);
				}

				// Saved for every newly stored group chat, whether or not a notification was
				// shown.
				CommonUtils.updateLatestGroupChatId(userPreferences, chatObject.getChatId());          //Saves the latest group chat id in shared preferences.
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the notification line from a name part and a text part. For one-to-one chats the name
	 * is the sender; for groups the sender and the stored group name are combined through a string
	 * resource. Text and notification chats show their text, other types show a fixed word per
	 * type (both video types share one), and an unmatched type leaves the text empty. Both parts
	 * are then joined through notification_name_text.
	 */
	private String buildChatNotificationText(ChatListItems chatObject, boolean isFromGroup)
	{
		String str_name = "";
		String str_text = "";

		if(!isFromGroup)
			str_name = chatObject.getChatFromName();
		else
		{
			GroupListItems groupListItems = databaseHandler.getGroupFromGroupId(chatObject.getChatMyGroupId());
			str_name = String.format(getString(R.string.notification_user_name_group_name), chatObject.getChatFromName(), groupListItems.getGroupName());
		}

		try
		{
			ChatData chatTypeData = chatObject.getChatData();

			int chatType = ChatData.getChatDataType(chatTypeData);

			if(chatType == Constants.CHAT_TYPE.IMAGE.ordinal())
			{
				str_text = context.getString(R.string.image);
			}
			else if(chatType == Constants.CHAT_TYPE.GIF.ordinal())
			{
				str_text = context.getString(R.string.gif);
			}
			else if(chatType == Constants.CHAT_TYPE.VIDEO.ordinal())
			{
				str_text = context.getString(R.string.video);
			}
			else if(chatType == Constants.CHAT_TYPE.DOCUMENT.ordinal())
			{
				str_text = context.getString(R.string.doc);
			}
			else if(chatType == Constants.CHAT_TYPE.AUDIO.ordinal())
			{
				str_text = context.getString(R.string.audio);
			}
			else if(chatType == Constants.CHAT_TYPE.NOTIFICATION.ordinal())
			{
				str_text = chatTypeData.getNotification();
			}
			else if(chatType == Constants.CHAT_TYPE.VIDEO_SDCARD.ordinal())
			{
				str_text = context.getString(R.string.video);
			}
			else if(chatType == Constants.CHAT_TYPE.EVENT.ordinal())
			{
				str_text = context.getString(R.string.event);
			}
			else if(chatType == Constants.CHAT_TYPE.LOCATION.ordinal())
			{
				str_text = context.getString(R.string.location);
			}
			else if(chatType == Constants.CHAT_TYPE.CONTACT.ordinal())
			{
				str_text = context.getString(R.string.contact);
			}
			else if(chatType == Constants.CHAT_TYPE.POLL.ordinal())
			{
				str_text = context.getString(R.string.poll);
			}
			else if(chatType == Constants.CHAT_TYPE.TEXT.ordinal())
			{
				str_text = chatTypeData.getText();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		String chatText = String.format(getString(R.string.notification_name_text), str_name, str_text);

		return chatText;
	}

	/**
	 * Builds a chat from a group chat push. Group chats store the group id as both my-group id and
	 * to-id. Every key read with a getter is required: one missing key makes the method return
	 * null, which callers treat as drop. inReplyOf is optional; a positive value loads the
	 * replied-to chat from the database and stores it as JSON, and a chat not found, zero or a
	 * negative value stores an empty string.
	 */
	private ChatListItems buildChatObjectFromGroup(String chatText)
	{
		ChatListItems chatObject = new ChatListItems();
		try
		{
			JSONObject jsonObject = new JSONObject(chatText);

			chatObject.setChatId(jsonObject.getLong("groupChatID"));

			chatObject.setChatFromId(jsonObject.getLong("userID"));

			chatObject.setChatFromName(jsonObject.getString("name"));

			chatObject.setChatMyGroupId(jsonObject.getLong("groupID"));
			chatObject.setChatToId(jsonObject.getLong("groupID"));

			// chatText is itself a JSON string and is deserialised with Gson into ChatData.
			chatObject.setChatData(GsonUtils.getInstance().fromJson(jsonObject.getString("chatText"), ChatData.class));

			chatObject.setChatCreateTime(jsonObject.getLong("chatCreateTime"));

			chatObject.setChatToken(jsonObject.getLong("token"));

			// Marked unread here; newGroupChatNotification clears it for this user's own messages.
			chatObject.setChatUnread(true);
			
			chatObject.setChatSelectedStatus(false);

			if(jsonObject.has("inReplyOf"))
			{
				long idOfMsgInReplyOf = jsonObject.getLong("inReplyOf");
				
				chatObject.setIdInReplyOf(idOfMsgInReplyOf);
				
				if(idOfMsgInReplyOf > 0)
				{
					long groupId = jsonObject.getLong("groupID");
					
					ChatListItems chatItems = databaseHandler.getChatFromChatId(idOfMsgInReplyOf, groupId);

					String jsonStringOfMsgReplyOf = chatItems != null ? GsonUtils.getInstance().toJson(chatItems) : "";

					chatObject.setDataInReplyOf(jsonStringOfMsgReplyOf);                   //Empty if the chat is not found, because the msg can be deleted later on.
				}
				else
				{
					chatObject.setDataInReplyOf("");
				}
			}
		} 
		catch (Exception e)
		{
			chatObject = null;
			e.printStackTrace();
		}

		return chatObject;
	}

	/**
	 * Builds a chat from a one-to-one push. The my-group id is the other party's id negated, so
	 * the reply lookup searches the same conversation. Missing required keys return null.
	 * isBroadcast is optional; isNull is true both for an absent key and for JSON null, leaving
	 * the default. The unread flag is not set here; newChatNotification sets it.
	 */
	private ChatListItems buildChatObjectFromChat(String chatText)
	{
		ChatListItems chatObject = new ChatListItems();
		try
		{
			JSONObject jsonObject = new JSONObject(chatText);

			long fromUserId = jsonObject.getLong("fromUserID");
			long toUserId = jsonObject.getLong("toUserID");

			long newGroupId = (fromUserId == myUserId) ? (toUserId * -1) : (fromUserId * -1); //If loggedIn user is chat sender then myGroupId will be toId    //Id will always be -ive to differentiate group and oneToOne chat.

			chatObject.setChatMyGroupId(newGroupId);

			chatObject.setChatId(jsonObject.getLong("chatID"));

			chatObject.setChatFromId(fromUserId);
			chatObject.setChatToId(toUserId);

			chatObject.setChatFromName(jsonObject.getString("name"));

			chatObject.setChatFromPic(jsonObject.getString("pic"));  //to build the one to one group when this user sends a chat first.

			// Unlike the group builder, chat data here is parsed through ChatData.fromJson.
			chatObject.setChatData(ChatData.fromJson(jsonObject.getString("chatText")));

			if(!jsonObject.isNull("isBroadcast"))
				chatObject.setBroadcast(jsonObject.getBoolean("isBroadcast"));

			chatObject.setChatCreateTime(jsonObject.getLong("chatCreateTime"));

			chatObject.setChatToken(jsonObject.getLong("token"));
			
			chatObject.setChatSelectedStatus(false);

			if(jsonObject.has("inReplyOf"))
			{
				long idOfMsgInReplyOf = jsonObject.getLong("inReplyOf");
				
				chatObject.setIdInReplyOf(idOfMsgInReplyOf);
				
				if(idOfMsgInReplyOf > 0)
				{
					ChatListItems chatItems = databaseHandler.getChatFromChatId(idOfMsgInReplyOf, newGroupId);

					String jsonStringOfMsgReplyOf = chatItems != null ? GsonUtils.getInstance().toJson(chatItems) : "";

					chatObject.setDataInReplyOf(jsonStringOfMsgReplyOf);                   //Empty if the chat is not found, because the msg can be deleted later on.
				}
				else
				{
					chatObject.setDataInReplyOf("");
				}
			}
		} 
		catch (Exception e)
		{
			chatObject = null;
			e.printStackTrace();
		}

		return chatObject;
	}

	/**
	 * Broadcast carrying only the type, sent through CommonUtils.sendBroadcast.
	 */
	private void sendBroadcastMessage(String notificationType)
	{
		CommonUtils.sendBroadcast(context, notificationType);
	}

	/**
	 * Local broadcast whose action is the notification type, carrying the whole chat under
	 * "chat_object"; putExtra compiles here only because ChatListItems is Serializable or
	 * Parcelable.
	 */
	private void sendBroadcastMessage(String notificationType, ChatListItems chatObject) 
	{
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);  		
		Intent intent = new Intent(notificationType);
		intent.putExtra("chat_object", chatObject);  
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Local broadcast for receipts and group changes: CHAT_ID holds the id text (possibly a
	 * comma-separated list), chatMyGroupId the affected conversation and fromUserId the other
	 * party or 0.
	 */
	private void sendBroadcastMessage(String notificationType, String chatId, long groupId, long fromUserId) 
	{
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);  		
		Intent intent = new Intent(notificationType);
		intent.putExtra(Constants.CHAT_ID, chatId);  
		intent.putExtra("chatMyGroupId", groupId);
		intent.putExtra("fromUserId", fromUserId);

		broadcaster.sendBroadcast(intent);

		Log.i("groupCreate", notificationType);
	}

	/**
	 * Shows a single alert for general notifications and album requests.
	 */
	private void showNotification(String title, String message, Intent resultIntent)
	{
		// The stack builder object will contain an artificial back stack for the
		// started Activity.
		// This ensures that navigating backward from the Activity leads out of
		// your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		stackBuilder.addParentStack(SplashActivity.class);  // Adds the back stack
		stackBuilder.addNextIntent(resultIntent);          // Adds the Intent to the top of the stack
		// Request code 0 with FLAG_UPDATE_CURRENT means every alert from this method shares one
		// PendingIntent whose extras are replaced by the latest intent.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Uri sound = CommonUtils.getDefaultNotificationUri();

		try
		{
			NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(this);

			String CHANNEL_ID = this.getString(R.string.default_notification_channel_id);

			notificationCompatBuilder.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setSmallIcon(R.mipmap.ic_launcher_small)
				.setColor(Color.BLACK)
				.setLights(3, 2000, 4000)
				.setAutoCancel(true)
				.setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher))
				.setSound(sound).setDefaults(Notification.DEFAULT_ALL)
				.setChannelId(CHANNEL_ID);

			notificationCompatBuilder.setContentIntent(pendingIntent);

			// From Android O a channel is required; creating it again with the same id only
			// updates its name, here the title.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				CharSequence name = title;
				int importance = NotificationManager.IMPORTANCE_HIGH;
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
				mChannel.setShowBadge(true);
				mNotifyMgr.createNotificationChannel(mChannel);
			}
			// The id is the current time cut to int, so alerts stack instead of replacing each
			// other.
			mNotifyMgr.notify((int) System.currentTimeMillis(), notificationCompatBuilder.build());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the combined chat notification for a group. The message is stripped of HTML, added to
	 * the lines kept in preferences, and the list is reversed so its last entries come first. The
	 * summary counts every stored line while the inbox style shows at most seven: with 10 stored
	 * lines the summary reports 10 and the first 7 of the reversed list are shown. The fixed
	 * CHATS_NOTIFICATION_ID makes each new chat replace the previous alert.
	 */
	private void showChatNotification(String title, String message, Intent resultIntent, final GroupListItems groupListItemObject)
	{
		long groupId = groupListItemObject.getGroupId();

		Intent chatListActivityIntent = new Intent(context, ChatListActivity1.class);

		chatListActivityIntent.putExtra("group_id", groupId);
		chatListActivityIntent.putExtra("group_pic", groupListItemObject.getGroupPic());
		chatListActivityIntent.putExtra("group_name", groupListItemObject.getGroupName());
		chatListActivityIntent.putExtra("pref_user_id", myUserId);
		// -1 is passed as the group chat id for group alerts; the one-to-one version passes the
		// chat's my-group id instead.
		chatListActivityIntent.putExtra(Constants.GROUP_CHAT_ID, -1);
		chatListActivityIntent.putExtra(Constants.FROM_NOTIFICATION, "notification");
		chatListActivityIntent.putExtra("IS_GROUPLIST_FRAG_VISIBLE", false);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		stackBuilder.addParentStack(ChatListActivity1.class);  // Adds the back stack
		stackBuilder.addNextIntent(chatListActivityIntent);   // Adds the Intent to the top of the stack

		String chatTextMsg = String.valueOf(Html.fromHtml(message));

		List<String> strArrayAdapter = CommonUtils.addStatusbarNotification(userPreferences, chatTextMsg);

		Collections.reverse(strArrayAdapter);

		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Uri sound = CommonUtils.getDefaultNotificationUri();

		try
		{
			String shortMessage = String.format(getString(R.string.notification_new_messages), strArrayAdapter.size());

			String CHANNEL_ID = getString(R.string.default_notification_channel_id);

			NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(this);

			notificationCompatBuilder.setSmallIcon(R.mipmap.ic_launcher_small)
				.setContentTitle(title)
				.setAutoCancel(true)
				.setContentText(shortMessage)
				.setLargeIcon(BitmapFactory.decodeResource(getBaseContext()
					.getResources(), R.mipmap.ic_launcher))
				.setSound(sound)
				.setChannelId(CHANNEL_ID);

			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

			inboxStyle.setBigContentTitle(title);
			inboxStyle.setSummaryText(shortMessage);

			int maxLinesInNotification = (strArrayAdapter.size() > 7) ? 7 : strArrayAdapter.size();

			for(int i = 0; i < maxLinesInNotification; i++)
			{
				inboxStyle.addLine(strArrayAdapter.get(i));
			}

			notificationCompatBuilder.setStyle(inboxStyle);

			PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			notificationCompatBuilder.setContentIntent(pendingIntent);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				int importance = NotificationManager.IMPORTANCE_HIGH;

				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, title, importance);
				mChannel.setShowBadge(true);
				mNotifyMgr.createNotificationChannel(mChannel);
			}

			mNotifyMgr.notify(Constants.CHATS_NOTIFICATION_ID, notificationCompatBuilder.build());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * One-to-one version of showChatNotification: the conversation is the sender's id negated, and
	 * its name and picture come from the chat, not from the stored group. The pref_user_id extra
	 * carries the chat's to-id, which is this user for an incoming chat. It shares
	 * CHATS_NOTIFICATION_ID and the stored lines with group chats, so both kinds merge into one
	 * status-bar entry.
	 */
	private void showChatNotificationP2p(String title, String message, Intent resultIntent, final ChatListItems chatListItemObject)
	{
		long groupId = chatListItemObject.getChatFromId() * -1;

		Intent chatListActivityIntent = new Intent(context, ChatListActivity1.class);

		chatListActivityIntent.putExtra("group_id", groupId);
		chatListActivityIntent.putExtra("group_pic", chatListItemObject.getChatFromPic());
		chatListActivityIntent.putExtra("group_name", chatListItemObject.getChatFromName());
		chatListActivityIntent.putExtra("pref_user_id", chatListItemObject.getChatToId());
		chatListActivityIntent.putExtra(Constants.GROUP_CHAT_ID, chatListItemObject.getChatMyGroupId());
		chatListActivityIntent.putExtra(Constants.FROM_NOTIFICATION, "notification");
		chatListActivityIntent.putExtra("IS_GROUPLIST_FRAG_VISIBLE", false);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		stackBuilder.addParentStack(ChatListActivity1.class);  // Adds the back stack
		stackBuilder.addNextIntent(chatListActivityIntent);   // Adds the Intent to the top of the stack

		String chatTextMsg = String.valueOf(Html.fromHtml(message));

		List<String> strArrayAdapter = CommonUtils.addStatusbarNotification(userPreferences, chatTextMsg);

		Collections.reverse(strArrayAdapter);

		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Uri sound = CommonUtils.getDefaultNotificationUri();

		try
		{
			String shortMessage = String.format(getString(R.string.notification_new_messages), strArrayAdapter.size());

			String CHANNEL_ID = getString(R.string.default_notification_channel_id);

			NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher_small)
				.setContentTitle(title)
				.setAutoCancel(true)
				.setContentText(shortMessage)
				.setLargeIcon(BitmapFactory.decodeResource(getBaseContext()
					.getResources(), R.mipmap.ic_launcher))
				.setSound(sound)
				.setChannelId(CHANNEL_ID);

			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

			inboxStyle.setBigContentTitle(title);
			inboxStyle.setSummaryText(shortMessage);

			// Caps the expanded view at seven lines, e.g. 3 stored lines show 3 and 12 show 7.
			int maxLinesInNotification = (strArrayAdapter.size() > 7) ? 7 : strArrayAdapter.size();

			for(int i = 0; i < maxLinesInNotification; i++)
			{
				inboxStyle.addLine(strArrayAdapter.get(i));
			}

			notificationCompatBuilder.setStyle(inboxStyle);

			PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			notificationCompatBuilder.setContentIntent(pendingIntent);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				int importance = NotificationManager.IMPORTANCE_HIGH;

				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, title, importance);
				mChannel.setShowBadge(true);
				mNotifyMgr.createNotificationChannel(mChannel);
			}

			mNotifyMgr.notify(Constants.CHATS_NOTIFICATION_ID, notificationCompatBuilder.build());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Downloads a newly joined group's recent chats. The request body is the JSON of userID and
	 * groupID, encrypted before posting to GROUP_RECENT. On success an AsyncTask parses and stores
	 * the chats off the main thread and tells an active screen about the last chat in the list;
	 * then onPostExecute on the main thread stores the count in chat_size and updates the group's
	 * latest chat data. Network and fail responses are ignored.
	 */
	private void getChatsForSubscribedGroups(final long groupId, long fromId)
	{
		List<HashMap<String, String>> params = new ArrayList<>();

		HashMap<String, String> param2 = new HashMap<>();

		param2.put("userID", String.valueOf(fromId));
		param2.put("groupID", String.valueOf(groupId));

		params.add(param2);

		String jsonData = CommonUtils.getJsonData(params);

		String encryptedData = null;

		try
		{
			encryptedData = Encryption.encrypt(jsonData);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		WebServices.callPostAPI(context, Constants.GROUP_RECENT, Encryption.getDataInKeyValuPair(encryptedData), false, new WebServiceResponseListener()
		{
			@SuppressLint("StaticFieldLeak")
			@Override
			public void onSuccessResponse(final JSONObject response)
			{
				new AsyncTask<Void, Void, Void>()
				{
					// Carries the chat count from doInBackground to onPostExecute, which runs on
					// the main thread.
					private int fetchedChatSize;

					@Override
					protected Void doInBackground(Void ... params)
					{
						List<ChatListItems> chatListItems =  processFetchedChats(response);
						
						if(chatListItems.size() > 0)
						{
							// Inserted as a batch; an empty response writes nothing but still
							// reaches onPostExecute with a count of 0.
							databaseHandler.addNewChats(chatListItems, true);
						}
						fetchedChatSize=chatListItems.size();
						if(chatListItems.size() > 0)
						{
							if(Constants.MAIN_ACTIVITY_STATUS)
							{
								// Only the list's last element is broadcast, as one chat stands
								// for the batch.
								sendBroadcastMessage("newGroupChat", chatListItems.get(chatListItems.size()-1));
							}
							else if(Constants.CHAT_ACTIVITY_STATUS)   //if new group
							{
								// The chat screen gets the same action and chat, plus a CHAT_TEXT
								// extra that the MainActivity branch does not send.
								LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
								Intent intent = new Intent("newGroupChat");
								intent.putExtra("chat_object", chatListItems.get(chatListItems.size()-1));
								intent.putExtra(Constants.CHAT_TEXT,"NoNeed");
								broadcaster.sendBroadcast(intent);
							}
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) 
					{
						super.onPostExecute(aVoid);

						chat_size=fetchedChatSize;

						updateGroupsLatestChatTime(groupId);
					}
				}.execute();
			}

			@Override
			public void onNetworkError(String errorMessage)
			{

			}

			@Override
			public void onFailResponseError(JSONObject response)
			{

			}

			@Override
			public void onVolleyError(VolleyError error)
			{
				error.printStackTrace();
			}
		});
	}

	/**
	 * Reads the newest stored chat of the group and passes its time, the chat and chat_size to
	 * updateGroupMsg_Count_time, then updates the latest message time. A group with no stored
	 * chats is left unchanged.
	 */
	private void updateGroupsLatestChatTime(long groupId)
	{
		ChatListItems latestChat = databaseHandler.getLatestChatForGroup(groupId);

		if(latestChat != null)
		{
			long groupLatestChatTime = latestChat.getChatCreateTime();

			databaseHandler.updateGroupMsg_Count_time(groupId, groupLatestChatTime, latestChat,chat_size);

			databaseHandler.updateGroupLatestMessageTime(groupId, groupLatestChatTime, latestChat);
		}
	}

	/**
	 * Converts the "data" array of a GROUP_RECENT response into chats, in array order. A missing
	 * or malformed array is caught and returns the chats built so far, possibly none.
	 */
	private List<ChatListItems> processFetchedChats(JSONObject response)
	{
		List<ChatListItems> chatList = new ArrayList<>();
		try
		{
			JSONArray jsonArray = response.getJSONArray("data");

			for(int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				ChatListItems chatObject = buildChatObjectFromGroupChat(jsonObject);

				chatList.add(chatObject);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return chatList;
	}

	/**
	 * Builds a stored chat from one fetched group chat: my-group id and to-id are both the group
	 * id, the status is CHAT_SENT and the unread flag is set. Reply fields are not read. Any
	 * missing key returns null.
	 */
	private ChatListItems buildChatObjectFromGroupChat(JSONObject chatObject)
	{
		ChatListItems chatListItems = new ChatListItems();
		try
		{
			chatListItems.setChatId(chatObject.getLong("groupChatID"));

			chatListItems.setChatFromId(chatObject.getLong("userID"));

			chatListItems.setChatFromName(chatObject.getString("name"));

			chatListItems.setChatMyGroupId(chatObject.getLong("groupID"));
			chatListItems.setChatToId(chatObject.getLong("groupID"));

			chatListItems.setChatData(GsonUtils.getInstance().fromJson(chatObject.getString("chatText"), ChatData.class));
			chatListItems.setChatCreateTime(chatObject.getLong("chatCreateTime"));

			chatListItems.setChatToken(chatObject.getLong("token"));

			chatListItems.setChatUnread(true);

			chatListItems.setChatStatus(Constants.CHAT_STATUS.CHAT_SENT.ordinal());
		}
		catch(Exception e)
		{
			chatListItems = null;
			e.printStackTrace();
		}

		return chatListItems;
	}

	/**
	 * Shows the scheduled-delivery alert. The message is added to the same stored lines used by
	 * chat alerts and shown in an inbox style of at most seven lines. Tapping opens MainActivity
	 * directly with no back stack. It uses CHATS_NOTIFICATION_ID, so it replaces any current chat
	 * alert.
	 */
	private void showScheduleMessageSentNotification(String title, String message)
	{			
		List<String> strArrayAdapter;

		strArrayAdapter = CommonUtils.addStatusbarNotification(userPreferences, message);

		Collections.reverse(strArrayAdapter);

		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Uri sound = CommonUtils.getDefaultNotificationUri();

		try
		{
			String shortMessage = String.format(getString(R.string.notification_new_messages), strArrayAdapter.size());

			String CHANNEL_ID = getString(R.string.default_notification_channel_id);

			NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(this);

			notificationCompatBuilder.setSmallIcon(R.mipmap.ic_launcher_small)
				.setContentTitle(title)
				.setContentText(message)
				.setLargeIcon(BitmapFactory.decodeResource(getBaseContext().getResources(), R.mipmap.ic_launcher))
				.setAutoCancel(true)
				.setSound(sound)
				.setChannelId(CHANNEL_ID);


			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

			int maxLinesInNotification = (strArrayAdapter.size() > 7) ? 7 : strArrayAdapter.size();

			inboxStyle.setBigContentTitle(title);
			inboxStyle.setSummaryText(shortMessage);

			for(int i = 0; i < maxLinesInNotification; i++)
			{
				inboxStyle.addLine(strArrayAdapter.get(i));
			}

			notificationCompatBuilder.setStyle(inboxStyle);

			Intent resultIntent = new Intent(this, MainActivity.class);

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every alert
			// from this method.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			notificationCompatBuilder.setContentIntent(pendingIntent);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				int importance = NotificationManager.IMPORTANCE_HIGH;

				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, title, importance);
				mChannel.setShowBadge(true);
				mNotifyMgr.createNotificationChannel(mChannel);
			}

			int notificationId = Constants.CHATS_NOTIFICATION_ID;

			mNotifyMgr.notify(notificationId, notificationCompatBuilder.build());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * True when the chat data holds any attachment type (image, GIF, audio, video, document,
	 * event, location, contact, poll, news or form); false when all of them are null.
	 */
	private boolean isNotTextChat(ChatData chatTypeData)
	{
		return (chatTypeData.getChatImage() != null
			|| chatTypeData.getChatGIF() != null
			|| chatTypeData.getChatAudio() != null
			|| chatTypeData.getChatVideo() != null
			|| chatTypeData.getChatDocument() != null
			|| chatTypeData.getChatEvent() != null
			|| chatTypeData.getChatLocation() != null 
			|| chatTypeData.getChatContact() != null
			|| chatTypeData.getChatPoll() != null
			|| chatTypeData.getChatNews() != null
			|| chatTypeData.getChatForm() != null);
	}

	/**
	 * The argument is the negated user id from updateUserDetails, e.g. -30 for user 30, sent as
	 * updatedUserId with the action "profileUpdated".
	 */
	private void sendBroadcastToUpdateProfile(long toUserId) 
	{
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent("profileUpdated");
		intent.putExtra("updatedUserId", toUserId);

		broadcaster.sendBroadcast(intent);
	}
}
