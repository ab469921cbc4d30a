/*
 * Shows a list of group chats and one-to-one chats in a RecyclerView, and while the fragment's
 * search bar is active it also shows a "search more" footer row. The sign of each item's id
 * selects the row kind: positive ids are groups, negative ids are direct chats with the user whose
 * id is the negated value, and zero marks a blank entry. Binding builds each row's name, picture,
 * badges and a preview of the latest message from its ChatData type. Taps open the chat or a
 * password screen, and the picture opens a preview dialog. A long press offers lock, clear, mute
 * and delete actions. Clear and delete post encrypted JSON to the server and, on success, update
 * the local database, refresh the list and send a local "clearChats" broadcast, while footer
 * visibility and mute state come from static fields of GroupsListFragment and the "user_details"
 * preferences.
 */
package com.app.selmeren.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.selmeren.R;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.FileDisplayActivity;
import com.app.selmeren.activities.GroupDetailsActivity;
import com.app.selmeren.activities.GroupPasswordActivity;
import com.app.selmeren.activities.UserProfileActivity;
import com.app.selmeren.background.AsyncTaskCallChatReadService;
import com.app.selmeren.background.WebServices;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.customviews.CircularImageView;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.encryption.Encryption;
import com.app.selmeren.fragments.GroupsListFragment;
import com.app.selmeren.interfaces.WebServiceResponseListener;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.model.News;
import com.app.selmeren.model.UserLocal;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor stores the caller's list by reference, so the adapter and its owner share one
 * list; rows removed after a delete disappear from the caller's list too.
 */
public class GroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the two view types returned by getItemViewType: LOADING is the search-more footer
     * and NORMAL is a chat row. onCreateViewHolder uses them to choose the layout to inflate.
     */
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    /**
     * The constructor replaces this empty list with the caller's list, so the initial value only
     * matters before construction finishes.
     */
    private List<GroupListItems> groupListItemsList = new ArrayList<>();
    private Context context;
    private ClickListner clickListner;
    private boolean isLoaderVisible = false;
    private SharedPreferences userPreferences;
    /**
     * Read once from the "pref_user_id" preference, with -1 when it is missing. Binding compares
     * it with a message's sender to decide between a delivery-status icon and a sender-name
     * prefix.
     */
    private long myUserId;
    private int positions;
    private DatabaseHandler databaseHandler;
    /**
     * Set from the tapped row's password flag just before the picture dialog opens, and read by
     * that dialog's profile button. One field serves all rows, so it always holds the value from
     * the most recently tapped picture.
     */
    private boolean loclChat;


    /**
     * Preferences, the user id and the database handler are fetched once here and reused by every
     * bind and click. A change of stored user id is therefore not seen until a new adapter is
     * built.
     */
    public GroupListAdapter(Context context, List<GroupListItems> groupListItemsList, ClickListner listner) {
        this.context = context;
        this.clickListner = listner;
        this.groupListItemsList = groupListItemsList;
        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        myUserId = userPreferences.getLong("pref_user_id", -1);
        databaseHandler = DatabaseHandler.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // viewType comes from getItemViewType. Each known type inflates its own layout without
        // attaching it to the parent, and any other value returns null.
        switch (viewType) {
            case VIEW_TYPE_LOADING:

                try {
                    return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_loader_or_result, parent, false));

                } catch (Exception e) {
                    return null;
                }

            case VIEW_TYPE_NORMAL:

                try {
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_groups_list, parent, false));

                } catch (Exception e) {
                    return null;
                }

            default:
                return null;
        }

    }

    /**
     * Each bind is timed with System.currentTimeMillis and logged at the end. Failures anywhere in
     * the bind are caught, printed and passed to CommonUtils.setErrorMessage, so a bad item never
     * stops the list from drawing.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        long before = System.currentTimeMillis();

        try {
            // Holders may be reused for any position, so every branch below sets visibility and
            // text explicitly rather than relying on XML defaults.
            holder.setIsRecyclable(true);
            if (holder instanceof ItemViewHolder) {
                try {
                    ItemViewHolder viewHolder = (ItemViewHolder) holder;
                    // The item is looked up by the holder's current adapter position rather than
                    // by the position argument.
                    int viewHolderPosition = viewHolder.getAdapterPosition();
                    final GroupListItems groupListItems = groupListItemsList.get(viewHolderPosition);
                    long groupId = groupListItems.getGroupId();
                    // A zero id marks a blank entry, which is handled by the final else branch
                    // that hides every child view so the row shows nothing.
                    if (groupId != 0) {

                        // A value of 0 hides the section header and 1 shows the "messages" header.
                        // Any other value leaves the header as a previous bind set it on this
                        // recycled holder.
                        if (groupListItems.getShowTypeTitle() == 0) {
                            viewHolder.dataTypeTitle.setVisibility(View.GONE);
                        } else if (groupListItems.getShowTypeTitle() == 1) {


                            viewHolder.dataTypeTitle.setText(context.getString(R.string.messages));
                            viewHolder.dataTypeTitle.setVisibility(View.VISIBLE);

                        }


                        //check for muting
                        boolean status = CommonUtils.checkIfGroupMute(userPreferences, groupListItems.getGroupId());
                        // For message search results (data type 1) this icon is hidden again
                        // further down, so only normal rows keep it.
                        if (status) {
                            viewHolder.imgMuteGroup.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.imgMuteGroup.setVisibility(View.GONE);
                        }
                        //check the data type and update UI accordingly

                        if (groupListItems.getResultDataType() == 0) {


                            viewHolder.txtGroupName.setText(groupListItems.getGroupName());
                            viewHolder.txtGroupName.setVisibility(View.VISIBLE);
                            viewHolder.imgUserPic.setVisibility(View.VISIBLE);
                            viewHolder.groupListItemUnderLineView.setVisibility(View.VISIBLE);
                            // Private groups get a 2dp primary-dark border and a private badge.
                            // Other rows reset the border to width 0 and hide the badge, so a
                            // recycled holder does not keep a previous row's styling.
                            if (groupListItems.isGroupIsPrivate()) {
                                viewHolder.imgUserPic.setBorderColor(CommonUtils.getColor(context, R.color.colorPrimaryDark));
                                viewHolder.imgUserPic.setBorderWidth(CommonUtils.dpToPx(context, 2));
                                viewHolder.imgPrivatepic.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.imgUserPic.setBorderColor(CommonUtils.getColor(context, R.color.gray));
                                viewHolder.imgUserPic.setBorderWidth(0);
                                viewHolder.imgPrivatepic.setVisibility(View.GONE);
                            }

                            // The image URL is chosen as follows. A stored picture that names one
                            // of the two default images is swapped for the matching hosted default
                            // URL, and any other stored picture is used as is. With no stored
                            // picture, the sign of the id decides. For example, id -42 with an
                            // empty picture gets the profile default, and id 7 gets the group
                            // default.
                            String groupImage = "";
                            if (!CommonUtils.isEmptyString(groupListItems.getGroupPic())) {
                                try {

                                    if (groupListItems.getGroupPic().contains("ic_default_group_pic") ||
                                            groupListItems.getGroupPic().contains("ic_default_profile_pic")) {

                                        if (groupListItems.getGroupPic().contains("ic_default_group_pic")) {

                                            groupImage = "https://media.example/default/ic_default_group_pic.png";
                                        } else {
                                            groupImage = "https://media.example/default/ic_default_profile_pic.png";
                                        }

                                    } else {
                                        groupImage = groupListItems.getGroupPic();
                                    }
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }

                            } else {

                                if (groupListItems.getGroupId() < 0) {
                                    groupImage = "https://media.example/default/ic_default_profile_pic.png";
                                } else {
                                    groupImage = "https://media.example/default/ic_default_group_pic.png";

                                }

                            }
                            if (groupImage != null) {
                                // Picasso loads the image resized to a 55dp square and centered
                                // inside. The placeholder drawable follows the same sign rule:
                                // profile for negative ids and group otherwise.
                                Picasso.get()
                                        .load(groupImage)
                                        .centerInside()
                                        .resize(CommonUtils.dpToPx(context, 55), CommonUtils.dpToPx(context, 55))
                                        .placeholder(groupListItems.getGroupId() < 0 ? R.drawable.ic_default_profile_pic : R.drawable.ic_default_group_pic)
                                        .into(viewHolder.imgUserPic);
                            }




                            //Group details
                            long unReadCount = groupListItems.getUnreadMessagesCountForGroup();
                            // The unread badge is shown only for a positive count. A zero or
                            // negative count hides it.
                            if (unReadCount > 0) {
                                viewHolder.txtUnreadMessagesCount.setVisibility(View.VISIBLE);
                                viewHolder.txtUnreadMessagesCount.setText(String.valueOf(unReadCount));
                            } else {
                                viewHolder.txtUnreadMessagesCount.setVisibility(View.GONE);
                            }

                            // The approval warning applies only to groups (positive ids) that are
                            // not approved. Direct chats always hide it.
                            if (groupId > 0) {

                                if (groupListItems.isGroupIsApproved()) {
                                    viewHolder.imgGroupApprovalWarning.setVisibility(View.GONE);

                                } else {
                                    viewHolder.imgGroupApprovalWarning.setVisibility(View.VISIBLE);
                                }
                            } else {
                                viewHolder.imgGroupApprovalWarning.setVisibility(View.GONE);
                            }

                            //set group latest message
                            ChatListItems latestMessage = groupListItems.getLatestChatForGroup();


                            // The preview text is built in two parts: an optional prefix that
                            // depends on the sender, then a body chosen by the message type.
                            if (latestMessage != null) {
                                viewHolder.txtLatestMessage.setVisibility(View.VISIBLE);
                                viewHolder.txtLatestMessageTime.setVisibility(View.VISIBLE);
                                ChatData chatData = latestMessage.getChatData();
                                String latestChatText = "";

                                //check whether message is sent by user or not.
                                if (latestMessage.getChatFromId() == myUserId) {
                                    latestChatText = "";
                                    viewHolder.txtLatestMessage.setCompoundDrawablesWithIntrinsicBounds(getChatStatusImage(latestMessage.getChatStatus()), 0, 0, 0);
                                } else {
                                    // For messages from others, a sender-name prefix is added only
                                    // when getChatMyGroupId is positive. The name comes from the
                                    // local user table, and falls back to the name carried by the
                                    // message when no user is found or any exception occurs. The
                                    // format string receives the name and an empty second
                                    // argument.
                                    if (latestMessage.getChatMyGroupId() > 0) {

                                        try {

                                            UserLocal chatContactUser = databaseHandler.getUserById(latestMessage.getChatFromId());
                                            String notificationContent = context.getString(R.string.notification_name_text);

                                            if (chatContactUser != null) {
                                                String user_name = chatContactUser.getName();
                                                String userNameToDisplay = String.format(notificationContent, user_name, "");
                                                latestChatText = latestChatText + userNameToDisplay;

                                            } else {
                                                String user_name = latestMessage.getChatFromName();
                                                String userNameToDisplay = String.format(notificationContent, user_name, "");
                                                latestChatText = latestChatText + userNameToDisplay;


                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            String user_name = latestMessage.getChatFromName();
                                            String notificationContent = context.getString(R.string.notification_name_text);
                                            String userNameToDisplay = String.format(notificationContent, user_name, "");
                                            latestChatText = latestChatText + userNameToDisplay;


                                        }


                                    }


                                    // This clears any left drawable so a recycled holder that
                                    // showed a status icon does not keep it on someone else's
                                    // message.
                                    viewHolder.txtLatestMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                }


                                //check chat data types
                                int messageType = ChatData.getChatDataType(chatData);

                                if (messageType == Constants.CHAT_TYPE.IMAGE.ordinal()) {
                                    latestChatText += context.getString(R.string.image);
                                } else if (messageType == Constants.CHAT_TYPE.GIF.ordinal()) {
                                    latestChatText += context.getString(R.string.gif);
                                } else if (messageType == Constants.CHAT_TYPE.VIDEO.ordinal()) {
                                    latestChatText += context.getString(R.string.video);
                                } else if (messageType == Constants.CHAT_TYPE.DOCUMENT.ordinal()) {
                                    latestChatText += context.getString(R.string.doc);
                                } else if (messageType == Constants.CHAT_TYPE.AUDIO.ordinal()) {
                                    latestChatText += context.getString(R.string.audio);

                                } else if (messageType == Constants.CHAT_TYPE.NOTIFICATION.ordinal()) {
                                    // This is an assignment, not an append, so a notification
                                    // preview never carries a sender name.
                                    latestChatText = chatData.getNotification();
                                }else if (messageType == Constants.CHAT_TYPE.VIDEO_SDCARD.ordinal()) {
                                    latestChatText += context.getString(R.string.video);
                                } else if (messageType == Constants.CHAT_TYPE.EVENT.ordinal()) {
                                    latestChatText += context.getString(R.string.event);
                                }else if (messageType == Constants.CHAT_TYPE.LOCATION.ordinal()) {
                                    latestChatText += context.getString(R.string.location);
                                }else if (messageType == Constants.CHAT_TYPE.CONTACT.ordinal()) {
                                    latestChatText += context.getString(R.string.contact);
                                }else if (messageType == Constants.CHAT_TYPE.POLL.ordinal()) {
                                    latestChatText += context.getString(R.string.poll);
                                }else if (messageType == Constants.CHAT_TYPE.FORM.ordinal()) {
                                    latestChatText += context.getString(R.string.form);
                                }
                                else if (messageType == Constants.CHAT_TYPE.TEXT.ordinal()) {
                                    latestChatText += chatData.getText();
                                } else {
                                    // Unrecognized types are treated as shared news: the title is
                                    // run through Html.fromHtml and appended as plain text. When
                                    // no news object is present, only the prefix is shown.
                                    News news = chatData.getChatNews();

                                    if (news != null) {
                                        String newsTitle = news.getNewsTitle() + " ";
                                        String newsDesc = news.getNewsDesc() + " ";
                                        String newsSource = news.getNewsSource() + " ";
                                        String newsLink = news.getNewsLink() + " ";

                                        if (newsDesc != null) {
                                            latestChatText += Html.fromHtml(newsTitle);
                                        } else {
                                            viewHolder.txtLatestMessage.setVisibility(View.GONE);
                                        }
                                    }
                                }


                                // Two newline forms are handled. If the text holds a literal
                                // backslash followed by "n", each such pair becomes a real newline
                                // and the text is set as plain text. Otherwise real newlines
                                // become <br> and the text is rendered as HTML. In both paths the
                                // scheduled-chat marker string is stripped, and a marked text is
                                // set without HTML. For example, the characters H, i, backslash,
                                // n, y, o display as "Hi" and "yo" on two lines.
                                if (latestChatText.trim().contains("\\n")) {
                                    latestChatText = latestChatText.replaceAll("\\\\n", "\n");

                                    if (latestChatText.contains(context.getString(R.string.scheduled_chat_unique_text))) {
                                        viewHolder.txtLatestMessage.setText(latestChatText.replace(context.getString(R.string.scheduled_chat_unique_text), ""));
                                    } else {
                                        viewHolder.txtLatestMessage.setText(latestChatText);
                                    }


                                } else {

                                    if (latestChatText.contains(context.getString(R.string.scheduled_chat_unique_text))) {
                                        viewHolder.txtLatestMessage.setText(latestChatText.replace(context.getString(R.string.scheduled_chat_unique_text), ""));
                                    } else {

                                        String newlineString = latestChatText.replaceAll("\n", "<br>");
                                        viewHolder.txtLatestMessage.setText(Html.fromHtml(newlineString));
                                    }

                                }


                                // The time label is formatted from the message's create time by
                                // CommonUtils.getFormattedDate with its flag false.
                                viewHolder.txtLatestMessageTime.setText(CommonUtils.getFormattedDate(latestMessage.getChatCreateTime(), false, context));
                            } else {

                                // With no latest message the preview, time and unread texts are
                                // blanked and the status icon cleared. Visibility is left as
                                // already set above.
                                viewHolder.txtLatestMessage.setText("");
                                viewHolder.txtLatestMessageTime.setText("");
                                viewHolder.txtUnreadMessagesCount.setText("");
                                viewHolder.txtLatestMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                            }
                            // This check must run after the preview is filled: for
                            // password-protected chats it shows the lock and then blanks the
                            // preview and time, so a locked chat never shows message content in
                            // the list.
                            if (groupListItems.isGroupPasswordProtected()) {
                                viewHolder.imgLockedGroup.setVisibility(View.VISIBLE);
                                viewHolder.txtLatestMessage.setText("");
                                viewHolder.txtLatestMessageTime.setText("");
                            } else {
                                viewHolder.imgLockedGroup.setVisibility(View.GONE);
                            }

                            // The mute icon is set again from preferences after the preview work,
                            // so a normal row's final mute state always reflects the stored
                            // muted-groups list.
                            boolean isMuteStatus = CommonUtils.checkIfGroupMute(userPreferences, groupListItems.getGroupId());
                            if (isMuteStatus) {
                                viewHolder.imgMuteGroup.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.imgMuteGroup.setVisibility(View.GONE);
                            }

                        } else if (groupListItems.getResultDataType() == 1) {
                            //people ,groups, messages will be shown in search result.
                            viewHolder.txtGroupName.setText(groupListItems.getGroupName());
                            //message details will only be there. so just show message title and time.
                            //make all labels gone here.
                            viewHolder.groupListItemUnderLineView.setVisibility(View.GONE);
                            viewHolder.imgUserPic.setVisibility(View.GONE);
                            viewHolder.imgPrivatepic.setVisibility(View.GONE);

                            viewHolder.imgGroupApprovalWarning.setVisibility(View.GONE);

                            viewHolder.imgMuteGroup.setVisibility(View.GONE);

                            viewHolder.txtUnreadMessagesCount.setVisibility(View.GONE);
                            viewHolder.imgLockedGroup.setVisibility(View.GONE);


                            //set group latest message
                            ChatListItems latestMessage = groupListItems.getLatestChatForGroup();


                            if (latestMessage != null) {
                                viewHolder.txtLatestMessage.setVisibility(View.VISIBLE);
                                viewHolder.txtLatestMessageTime.setVisibility(View.VISIBLE);
                                ChatData chatData = latestMessage.getChatData();
                                String latestChatText = "";

                                //check whether message is sent by user or not.
                                if (latestMessage.getChatFromId() == myUserId) {
                                    latestChatText = "";
                                    viewHolder.txtLatestMessage.setCompoundDrawablesWithIntrinsicBounds(getChatStatusImage(latestMessage.getChatStatus()), 0, 0, 0);
                                } else {
                                    if (latestMessage.getChatMyGroupId() > 0) {

                                        try {

                                            UserLocal chatContactUser = databaseHandler.getUserById(latestMessage.getChatFromId());
                                            String notificationContent = context.getString(R.string.notification_name_text);

                                            if (chatContactUser != null) {
                                                String user_name = chatContactUser.getName();
                                                String userNameToDisplay = String.format(notificationContent, user_name, "");
                                                latestChatText = latestChatText + userNameToDisplay;

                                            } else {
                                                String user_name = latestMessage.getChatFromName();
                                                String userNameToDisplay = String.format(notificationContent, user_name, "");
                                                latestChatText = latestChatText + userNameToDisplay;


                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            String user_name = latestMessage.getChatFromName();
                                            String notificationContent = context.getString(R.string.notification_name_text);
                                            String userNameToDisplay = String.format(notificationContent, user_name, "");
                                            latestChatText = latestChatText + userNameToDisplay;


                                        }


                                    }

                                    viewHolder.txtLatestMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                }


                                //check chat data types
                                int messageType = ChatData.getChatDataType(chatData);

                                if (messageType == Constants.CHAT_TYPE.IMAGE.ordinal()) {
                                    latestChatText += context.getString(R.string.image);
                                } else if (messageType == Constants.CHAT_TYPE.GIF.ordinal()) {
                                    latestChatText += context.getString(R.string.gif);
                                } else if (messageType == Constants.CHAT_TYPE.VIDEO.ordinal()) {
                                    latestChatText += context.getString(R.string.video);
                                } else if (messageType == Constants.CHAT_TYPE.DOCUMENT.ordinal()) {
                                    latestChatText += context.getString(R.string.doc);
                                } else if (messageType == Constants.CHAT_TYPE.AUDIO.ordinal()) {
                                    latestChatText += context.getString(R.string.audio);
                                } else if (messageType == Constants.CHAT_TYPE.NOTIFICATION.ordinal()) {
                                    latestChatText = chatData.getNotification();
                                }else if (messageType == Constants.CHAT_TYPE.VIDEO_SDCARD.ordinal()) {
                                    latestChatText += context.getString(R.string.video);
                                } else if (messageType == Constants.CHAT_TYPE.EVENT.ordinal()) {
                                    latestChatText += context.getString(R.string.event);
                                }else if (messageType == Constants.CHAT_TYPE.LOCATION.ordinal()) {
                                    latestChatText += context.getString(R.string.location);
                                }else if (messageType == Constants.CHAT_TYPE.CONTACT.ordinal()) {
                                    latestChatText += context.getString(R.string.contact);
                                } else if (messageType == Constants.CHAT_TYPE.POLL.ordinal()) {
                                    latestChatText += context.getString(R.string.poll);
                                } else if (messageType == Constants.CHAT_TYPE.FORM.ordinal()) {
                                    latestChatText += context.getString(R.string.form);
                                }
                                else if (messageType == Constants.CHAT_TYPE.TEXT.ordinal()) {
                                    latestChatText += chatData.getText();
                                } else {
                                    News news = chatData.getChatNews();

                                    if (news != null) {
                                        String newsTitle = news.getNewsTitle() + " ";
                                        String newsDesc = news.getNewsDesc() + " ";
                                        String newsSource = news.getNewsSource() + " ";
                                        String newsLink = news.getNewsLink() + " ";

                                        if (newsDesc != null) {
                                            latestChatText += Html.fromHtml(newsTitle);
                                        } else {
                                            viewHolder.txtLatestMessage.setVisibility(View.GONE);
                                        }
                                    }
                                }


                                // Escaped newlines become real ones. Unlike normal rows, text
                                // without them is shown as plain text below rather than converted
                                // to HTML.
                                if (latestChatText.trim().contains("\\n")) {
                                    latestChatText = latestChatText.replaceAll("\\\\n", "\n");

                                    if (latestChatText.contains(context.getString(R.string.scheduled_chat_unique_text))) {
                                        viewHolder.txtLatestMessage.setText(latestChatText.replace(context.getString(R.string.scheduled_chat_unique_text), ""));
                                    } else {
                                        viewHolder.txtLatestMessage.setText(latestChatText);
                                    }


                                } else {

                                    if (latestChatText.contains(context.getString(R.string.scheduled_chat_unique_text))) {
                                        viewHolder.txtLatestMessage.setText(latestChatText.replace(context.getString(R.string.scheduled_chat_unique_text), ""));
                                    } else {
                                        viewHolder.txtLatestMessage.setText(latestChatText);
                                    }

                                }


                                // The time label uses the same formatting as normal rows, so
                                // search hits and chat rows show timestamps alike.
                                viewHolder.txtLatestMessageTime.setText(CommonUtils.getFormattedDate(latestMessage.getChatCreateTime(), false, context));
                            } else {

                                // The status icon is cleared here as well, so a recycled holder
                                // that showed one on a previous row is reset.
                                viewHolder.txtLatestMessage.setText("");
                                viewHolder.txtLatestMessageTime.setText("");
                                viewHolder.txtLatestMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                            }


                        }
                    } else {
                        // A blank entry (id 0) that is still bound as an item row, which happens
                        // when search is off, hides every child so the row is effectively empty.
                        viewHolder.dataTypeTitle.setVisibility(View.GONE);
                        viewHolder.imgUserPic.setVisibility(View.GONE);
                        viewHolder.imgPrivatepic.setVisibility(View.GONE);

                        viewHolder.imgGroupApprovalWarning.setVisibility(View.GONE);

                        viewHolder.imgLockedGroup.setVisibility(View.GONE);

                        viewHolder.imgMuteGroup.setVisibility(View.GONE);
                        viewHolder.txtGroupName.setVisibility(View.GONE);

                        viewHolder.txtLatestMessage.setVisibility(View.GONE);
                        viewHolder.txtLatestMessageTime.setVisibility(View.GONE);
                        viewHolder.txtUnreadMessagesCount.setVisibility(View.GONE);
                        viewHolder.groupListItemUnderLineView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            //Used for search layout item.
            else if (holder instanceof FooterHolder) {
                // The footer is visible only when all of these hold: search is active, not all
                // groups have been fetched, a keyword is entered, and no further results were
                // flagged. It also requires that no load is in progress; while one is running, the
                // footer keeps whatever visibility it already had.
                FooterHolder viewHolder = (FooterHolder) holder;
                if (GroupsListFragment.isSearchBarActive) {
                    if (!userPreferences.getBoolean("is_all_groups_fetched", false)) {
                        if (GroupsListFragment.searchedKeyword.equals("") || GroupsListFragment.searchMoreResultFound) {
                            viewHolder.layoutSearchMore.setVisibility(View.GONE);
                        } else {
                            if (!GroupsListFragment.isLoaderIsInProgress) {

                                viewHolder.layoutSearchMore.setVisibility(View.VISIBLE);
                                viewHolder.layoutShowMoreButton.setVisibility(View.VISIBLE);
                            }

                        }
                    } else {
                        viewHolder.layoutSearchMore.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.layoutSearchMore.setVisibility(View.GONE);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }


        // The elapsed bind time in milliseconds is logged under the "GroupAdapter" tag for each
        // bind, including failed ones.
        long after = System.currentTimeMillis();
        long time = after - before;
        Log.i("GroupAdapter", "bindView time: " + time);
    }

    /**
     * Maps a chat status ordinal to its icon. Pending, sent and delivered have their own icons,
     * and every other value, including unknown ones, gets the read icon.
     */
    private int getChatStatusImage(int chatStatus) {

        if (chatStatus == Constants.CHAT_STATUS.CHAT_PENDING.ordinal()) {
            return R.drawable.ic_status_pending_resize;
        } else if (chatStatus == Constants.CHAT_STATUS.CHAT_SENT.ordinal()) {
            return R.drawable.ic_status_sent_resize;

        } else if (chatStatus == Constants.CHAT_STATUS.CHAT_DELIVERED.ordinal()) {
            return R.drawable.ic_status_delivered_resize;
        } else {
            return R.drawable.ic_status_read_resize;

        }
    }

    @Override
    public int getItemCount() {
        // The count includes the blank footer entry when the owner appends one, since that entry
        // is part of the same list.
        return groupListItemsList.size();
    }

    /**
     * Asks for confirmation before clearing. Confirming builds the request with the current user
     * id, and the cancel handler does nothing itself.
     */
    private void performClearChat(final GroupListItems groupListItems) {

        AlertDialogUtils.showAlertDialogWithTwoButtons(context, context.getString(R.string.do_you_want_to_clear_messages),
                context.getString(R.string.clear), context.getString(R.string.cancel),
                new AlertDialogUtils.Listener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog) {
                        createJsonclearChatP2P(myUserId, groupListItems);
                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog) {

                    }
                }
        );


    }

    /**
     * The lock or unlock action is handed to the owner, together with the full choices array and
     * the selected index.
     */
    private void performAddRemovePassword(String[] choices, int which, GroupListItems groupListItems) {
        clickListner.groupLockOrUnlock(choices, which, groupListItems);

    }

    /**
     * Asks for confirmation and, if confirmed, deletes a direct chat. The menu only offers delete
     * for negative ids, so negating gives the other user's id: for example, -42 becomes 42. The
     * current user id becomes fromUserID and 42 the only entry in toUserIDs. The position is
     * passed along, but the success handler finds the row again by id.
     */
    private void performDeleteChat(final int position, final GroupListItems groupListItems) {

        AlertDialogUtils.showAlertDialogWithTwoButtons(context, context.getString(R.string.do_you_want_to_delete_chat),
                context.getString(R.string.delete), context.getString(R.string.cancel),
                new AlertDialogUtils.Listener() {
                    @Override
                    public void onPositiveButtonClick(DialogInterface dialog) {
                        long chatWithUserId = groupListItems.getGroupId() * -1;
                        deleteConversationFromServer(myUserId, chatWithUserId, position, groupListItems);
                    }

                    @Override
                    public void onNegativeButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }
        );

    }

    /**
     * Posts fromUserID and toUserID to the mark-all-read endpoint. On a "success" status it
     * collects every returned chatID, sets the item's unread count to zero, saves it to the
     * database and redraws the list, and only then forwards the ids for acknowledgement. The inner
     * catch swallows any parse error silently.
     */
    private void getReadAllMessages(final long chatFromUserID, final GroupListItems groupListItems) {

        final List<Long> unreadChatIds = new ArrayList<>();

        String url = Constants.MARK_ALL_READ;

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("fromUserID", chatFromUserID);
            jsonObject.put("toUserID", myUserId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encryptedStringData = null;

        try {
            encryptedStringData = Encryption.encrypt(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, url, Encryption.getDataInKeyValuPair(encryptedStringData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    // The status is compared with equals on the raw JSON value, so only a String
                    // "success" matches.
                    if (jsonObject.has("status") && jsonObject.get("status").equals("success")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("chatIDs");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            Long chatId = object.getLong("chatID");
                            unreadChatIds.add(chatId);
                        }


                        //updating unread message count to zero from server
                        groupListItems.setUnreadMessagesCountForGroup(0);
                        // The unread count is zeroed in memory and in the database before the
                        // redraw, so the rebind shows no badge.
                        databaseHandler.updateUnreadCounts(groupListItems);
                        notifyDataSetChanged();

                        sendChatIdsAsReadToServer(unreadChatIds);

                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {

                try {
                    // A failed response shows its "reason" in an error dialog. A missing reason
                    // falls back to a toast with the exception message.
                    String message = jsonObject.getString("reason");
                    CommonUtils.showErrorAlertDialog(context, message);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage() + "", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onVolleyError(VolleyError error) {

                error.printStackTrace();
                Toast.makeText(context, error.getMessage() + "", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onNetworkError(String message) {

                CommonUtils.showErrorAlertDialog(context, message);

            }
        });
    }

    /**
     * Does nothing for an empty list. Otherwise the ids are added to the pending read-acknowledge
     * buffer first, and then the async read-service task is started with the same list.
     */
    private void sendChatIdsAsReadToServer(List<Long> chatIds) {
        if (chatIds.size() > 0) {

            CommonUtils.addChatIdToPendingReadAcknowledgeBuffer(context, chatIds);
            new AsyncTaskCallChatReadService(context, chatIds).execute();


        }
    }

    /**
     * Builds a request of the form {"fromUserID": first argument, "toUserIDs": [second argument]}.
     * Any exception while building is printed, and no request is sent.
     */
    private void deleteConversationFromServer(long chatWithId, long privateUserId, final int position, GroupListItems groupListItems) {


        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fromUserID", chatWithId);


            JSONArray userArray = new JSONArray();
            userArray.put(privateUserId);

            jsonObject.put("toUserIDs", userArray);

            String jsonMyStr = jsonObject.toString();


            deleteConversatonAPI(jsonObject, position, groupListItems);


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Password-protected chats go to the password screen with the stored "pref_group_password"
     * value. Otherwise, data type 0 opens the chat with message id -1 and the unread count from
     * the database, and data type 1 opens it at the matching search hit's chat id with 0 unread.
     * Other data types do nothing.
     */
    private void goToChatScreen(GroupListItems groupListItems) {


        boolean isGoupPasswordProtected = groupListItems.isGroupPasswordProtected();
        String existingGroupPassword = userPreferences.getString("pref_group_password", "");

        // The unread count is read from the database, not from the list item, so it reflects
        // stored state at tap time.
        long unreadCount = databaseHandler.getUnreadCountByGroupId(groupListItems.getGroupId());


        if (isGoupPasswordProtected) {


            Intent intent = new Intent(context, GroupPasswordActivity.class);
            intent.putExtra(Constants.GROUP_ID, groupListItems.getGroupId());
            intent.putExtra(Constants.GROUP_NAME, groupListItems.getGroupName());
            intent.putExtra(Constants.GROUP_PIC, groupListItems.getGroupPic());
            intent.putExtra(Constants.GROUP_PASSWORD_EXISTS, true);
            intent.putExtra(Constants.EXISTING_GROUP_PASSWORD, existingGroupPassword);
            context.startActivity(intent);

        } else {

            if (groupListItems.getResultDataType() == 0) {
                ChatListActivity1.startActivity(context, groupListItems.getGroupId(), groupListItems.getGroupName(), groupListItems.getGroupPic(), -1L, unreadCount);


            } else if (groupListItems.getResultDataType() == 1) {
                ChatListActivity1.startActivity(context, groupListItems.getGroupId(), groupListItems.getGroupName(), groupListItems.getGroupPic(), groupListItems.getLatestChatForGroup().getChatId(), 0L);
            }
        }


    }

    /**
     * Shows a dialog with the picture and name and three actions. Tapping the picture opens the
     * full image, the chat button opens the chat through goToChatScreen, and the profile button
     * opens group details or a user profile. Each action dismisses the dialog first.
     */
    private void openUserPicDialog(final GroupListItems groupListItems) {
        final Dialog imageDialog = new Dialog(context);
        // requestFeature must be called before setContentView, otherwise Android rejects it once
        // content has been added.
        imageDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setContentView(R.layout.custom_fullimage_dialog);
        if (imageDialog.getWindow() != null)
            imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView image = (ImageView) imageDialog.findViewById(R.id.fullimage);
        TextView name = (TextView) imageDialog.findViewById(R.id.txtGroupName);
        ImageView chatIcon = (ImageView) imageDialog.findViewById(R.id.btnChat);
        ImageView profileIcon = (ImageView) imageDialog.findViewById(R.id.btnProfile);

        try {
            // An IllegalArgumentException from Picasso's load is caught so the dialog still
            // appears without an image.
            Picasso.get().load(groupListItems.getGroupPic()).into(image);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        name.setText(groupListItems.getGroupName());
        imageDialog.show();

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
                String originalimage = "";
                // Starts from a default URL chosen by the id's sign, then tries to swap "_thumb"
                // for "_normal" in the stored picture: for example, "a_thumb.jpg" becomes
                // "a_normal.jpg". If the picture is null, replace throws and the default URL is
                // kept.
                if (groupListItems.getGroupId() > 0) {
                    originalimage = "https://media.example/default/ic_default_group_pic.png";
                    try {
                        originalimage = groupListItems.getGroupPic().replace("_thumb", "_normal");
                    } catch (Exception e) {
                    }
                } else {
                    originalimage = "https://media.example/default/ic_default_profile_pic.png";
                    try {
                        originalimage = groupListItems.getGroupPic().replace("_thumb", "_normal");
                    } catch (Exception e) {
                    }
                }
                Intent intent = new Intent(context, FileDisplayActivity.class);

                intent.putExtra(Constants.CHAT_IMAGE, originalimage);
                context.startActivity(intent);
            }
        });
        chatIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
                goToChatScreen(groupListItems);

            }
        });
        profileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
                long toUserId = groupListItems.getGroupId();
                // Positive ids open group details. Negative ids open the profile of the negated
                // user id: for example, -42 opens user 42. Both paths are blocked with a toast
                // while loclChat is set.
                if (toUserId > 0) {
                    if (loclChat) {
                        CommonUtils.showToast(context, "Unlock " + groupListItems.getGroupName() + " Group Chat First.");
                    } else {
                        Intent intent1 = new Intent(context, GroupDetailsActivity.class);
                        intent1.putExtra(Constants.GROUP_ID, toUserId);
                        context.startActivity(intent1);
                    }
                } else {
                    if (loclChat) {
                        CommonUtils.showToast(context, "Unlock " + groupListItems.getGroupName() + " Chat First.");
                    } else {
                        long otherUserId = toUserId * -1;
                        Intent intent1111 = new Intent(context, UserProfileActivity.class);
                        intent1111.putExtra(Constants.USER_ID, otherUserId);
                        context.startActivity(intent1111);
                    }
                }


            }
        });
    }


    /*APIs*/
    private void deleteConversatonAPI(JSONObject object, final int position, final GroupListItems groupListItems) {

        String encryptedStringData = null;
        try {
            encryptedStringData = Encryption.encrypt(object.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, Constants.P2P_DELETE_CHAT_HOVER, Encryption.getDataInKeyValuPair(encryptedStringData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {

                try {

                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {

                        // The row's current position is looked up now, since the list may have
                        // been reordered after the long press. The row is removed from the list
                        // before the notify calls so the adapter count matches what RecyclerView
                        // expects.
                        int currentPosition = -1;
                        // The loop has no break, so with duplicate ids the last match is removed.
                        for (int k = 0; k < groupListItemsList.size(); k++) {
                            if (groupListItemsList.get(k).getGroupId() == groupListItems.getGroupId()) {
                                currentPosition = k;
                            }
                        }
                        if (currentPosition >= 0) {
                            groupListItemsList.remove(currentPosition);

                            // notifyItemRangeChanged after the removal rebinds the rows that
                            // shifted up, so their positions are correct for later clicks.
                            notifyItemRemoved(currentPosition);
                            notifyItemRangeChanged(currentPosition, getItemCount());
                        }
                        // The database delete, contact pruning and broadcast run even when no row
                        // with this id was found in the list.
                        databaseHandler.deleteGroup(groupListItems.getGroupId());

                        updateOfflineContactsList(groupListItems.getGroupId());

                        sendBroadcastMessage("clearChats", groupListItems.getGroupId());

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {

                try {
                    String message = jsonObject.getString("reason");
                    CommonUtils.showErrorAlertDialog(context, message);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onVolleyError(VolleyError error) {

                error.printStackTrace();

            }

            @Override
            public void onNetworkError(String message) {

                CommonUtils.showErrorAlertDialog(context, message);
            }
        });
    }

    /**
     * Runs in a background AsyncTask because it scans every saved contact from the database. If
     * the chat partner (the negated id, so -42 checks contact 42) is not a saved contact, that
     * user is removed from the offline-contact map in preferences. The map is written back as JSON
     * with apply.
     */
    private void updateOfflineContactsList(long userId) {
        new AsyncTask<Long, Void, Void>() {

            @Override
            protected Void doInBackground(Long... params) {
                long chatWithId = params[0];
                boolean contactIsThere = false;
                List<UserLocal> localSavedContacts = databaseHandler.getAllContacts(true);
                for (int i = 0; i < localSavedContacts.size(); i++) {
                    if (localSavedContacts.get(i).getUserID() == chatWithId * -1) {
                        contactIsThere = true;
                        break;
                    }
                }

                if (!contactIsThere) {
                    try {
                        Map<Long, String> offlineContactsName = CommonUtils.getofflinecontact(userPreferences);
                        offlineContactsName.remove((chatWithId * -1));
                        userPreferences.edit().putString("pref_offline_contact", GsonUtils.getInstance().toJson(offlineContactsName, new TypeToken<HashMap<Long, String>>() {
                        }.getType())).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return null;
            }
        }.execute(userId);
    }

    /**
     * Chooses the endpoint and payload by the id's sign. A negative id sends {"fromUserID": me,
     * "toUserIDs": [-id]} to the P2P clear endpoint. A zero or positive id sends {"userID": me,
     * "groupIDs": [id]} to the group clear endpoint. For example, id 7 sends groupIDs [7].
     */
    private void createJsonclearChatP2P(long userId, GroupListItems groupListItems) {

        try {

            JSONObject jsonObject = new JSONObject();
            String apiName;
            if (groupListItems.getGroupId() < 0) {
                long senderUserID = groupListItems.getGroupId() * -1;
                jsonObject.put("fromUserID", userId);

                JSONArray userArray = new JSONArray();
                userArray.put(senderUserID);

                jsonObject.put("toUserIDs", userArray);
                apiName = Constants.P2P_CLEAR_CHAT_HOVER;
            } else {
                long receiverUserID = groupListItems.getGroupId();
                jsonObject.put("userID", userId);

                JSONArray array = new JSONArray();
                array.put(receiverUserID);

                jsonObject.put("groupIDs", array);
                apiName = Constants.GROUP_CLEAR_CHAT_HOVER;
            }


            clearChatFromServerP2P(jsonObject, groupListItems, apiName);

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Posts the clear request to the chosen endpoint. On "success" it clears the stored latest
     * message and all chats for the id, redraws the list, broadcasts "clearChats", and sets the
     * shared GROUP_FRAGMENT_STATUS flag to true. Errors only show the server's reason or a network
     * message.
     */
    private void clearChatFromServerP2P(JSONObject jsonObject, final GroupListItems groupListItems, String apiName) {

        String encryptedStringData = null;
        try {
            encryptedStringData = Encryption.encrypt(jsonObject.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServices.callPostAPI(context, apiName, Encryption.getDataInKeyValuPair(encryptedStringData), true, new WebServiceResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        // The latest message is nulled before the chats are deleted, so the stored
                        // row no longer points at a removed message.
                        databaseHandler.updateGroupLatestMessage(groupListItems.getGroupId(), null);
                        databaseHandler.clearChatsForGroup(groupListItems.getGroupId());
                        notifyDataSetChanged();
                        sendBroadcastMessage("clearChats", groupListItems.getGroupId());
                        Constants.GROUP_FRAGMENT_STATUS = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailResponseError(JSONObject jsonObject) {
                String message = "";
                try {
                    message = jsonObject.getString("reason");
                    CommonUtils.showErrorAlertDialog(context, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onVolleyError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onNetworkError(String message) {
                CommonUtils.showErrorAlertDialog(context, message);
            }
        });
    }

    /**
     * The first argument is used as the intent action, with the id attached under GROUP_ID.
     * LocalBroadcastManager delivers it only to receivers registered in this app process.
     */
    private void sendBroadcastMessage(String clearChats, long GroupId) {

        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(clearChats);
        intent.putExtra(Constants.GROUP_ID, GroupId);
        mLocalBroadcastManager.sendBroadcast(intent);
    }


    @Override
    public int getItemViewType(int position) {
        // While searching, the blank last entry of the results is bound as the "search more"
        // footer instead of as data. The list therefore counts the footer as one of its items.
        if (GroupsListFragment.isSearchBarActive) {
            // Only the last entry can become the footer, and only when its id is 0. A blank entry
            // anywhere else, or while search is off, is bound as an item row and hidden by the
            // blank-entry branch.
            return (position == groupListItemsList.size() - 1 && groupListItemsList.get(position).getGroupId() == 0) ?
                    VIEW_TYPE_LOADING :
                    VIEW_TYPE_NORMAL;
        }
        return VIEW_TYPE_NORMAL;
    }

    /**
     * These are callbacks to the adapter's owner. viewClickListner fires on every row tap before
     * navigation, searchMOreButtonClicked fires from the footer button, and groupLockOrUnlock
     * receives the menu choices and the selected index.
     */
    public interface ClickListner {

        void viewClickListner(int position);

        void searchMOreButtonClicked();


        void groupLockOrUnlock(String[] choices, int i, GroupListItems groupListItems);
    }

    /**
     * Listeners are attached once per holder. Each one looks up its item through
     * getAdapterPosition when clicked, so the actions follow the holder to whatever row it is
     * currently bound to.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView dataTypeTitle;

        TextView txtGroupName;
        TextView txtLatestMessage;
        TextView txtLatestMessageTime;
        TextView txtUnreadMessagesCount;
        LinearLayout rootLayout;
        CircularImageView imgUserPic;
        ImageView imgLockedGroup;
        ImageView imgGroupApprovalWarning;
        ImageView imgMuteGroup;
        ImageView imgPrivatepic;
        View groupListItemUnderLineView;

        /**
         * Stores the adapter position captured on long press. The menu's mute and delete callbacks
         * use it after the dialog closes.
         */
        int position;


        ItemViewHolder(final View itemView) {
            super(itemView);
            txtGroupName = (TextView) itemView.findViewById(R.id.txtUserName);
            txtLatestMessage = (TextView) itemView.findViewById(R.id.txtLatestMessage);
            dataTypeTitle = (TextView) itemView.findViewById(R.id.dataTypeTitle);
            txtLatestMessageTime = (TextView) itemView.findViewById(R.id.txtLatestMessageTime);
            txtUnreadMessagesCount = (TextView) itemView.findViewById(R.id.txtUnreadMessagesCount);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);
            imgUserPic = (CircularImageView) itemView.findViewById(R.id.imgUserPic);
            imgLockedGroup = (ImageView) itemView.findViewById(R.id.imgLockedGroup);
            imgGroupApprovalWarning = (ImageView) itemView.findViewById(R.id.imgGroupApprovalWarning);
            imgMuteGroup = (ImageView) itemView.findViewById(R.id.imgMuteGroup);
            imgPrivatepic = (ImageView) itemView.findViewById(R.id.imgPrivatepic);
            groupListItemUnderLineView = itemView.findViewById(R.id.groupListItemUnderLineView);
            imgUserPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // If the holder has no position (NO_POSITION is -1), the list lookup
                        // throws and the catch swallows it, so the tap does nothing.
                        GroupListItems groupListItems = groupListItemsList.get(getAdapterPosition());
                        loclChat = groupListItems.isGroupPasswordProtected();
                        openUserPicDialog(groupListItems);
                    } catch (Exception e) {

                    }
                }
            });
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The owner is notified before the item lookup and the zero-id check, so
                        // taps on blank entries still reach the listener.
                        clickListner.viewClickListner(getAdapterPosition());
                        GroupListItems groupListItems = groupListItemsList.get(getAdapterPosition());
                        if (groupListItems.getGroupId() != 0) {
                            goToChatScreen(groupListItems);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {


                    try {
                        position = getAdapterPosition();
                        final GroupListItems groupListItems = groupListItemsList.get(position);
                        // Menus exist only for non-blank, normal rows. Search hits (data type 1)
                        // and blank entries get no menu, but the long press is still consumed.
                        if (groupListItems.getGroupId() != 0) {
                            if (groupListItems.getResultDataType() == 0) {
                                // The base menu order is lock, clear, mute, delete. The
                                // index-based set calls below depend on this order after the
                                // removals.
                                List<String> localStringList = new ArrayList<>();
                                localStringList.add(context.getString(R.string.lock_chat));
                                localStringList.add(context.getString(R.string.clear_messages));
                                localStringList.add(context.getString(R.string.mute_chat));
                                localStringList.add(context.getString(R.string.delete_chat));

                                // For a protected chat, lock becomes unlock and clear and delete
                                // are removed, leaving [unlock, mute]. That is why the mute entry
                                // is at index 1 here.
                                if (groupListItems.isGroupPasswordProtected()) {
                                    localStringList.set(0, context.getString(R.string.unlock_chat));
                                    localStringList.remove(context.getString(R.string.clear_messages));
                                    localStringList.remove(context.getString(R.string.delete_chat));

                                    if (CommonUtils.checkIfGroupMute(userPreferences, groupListItems.getGroupId())) {
                                        localStringList.set(1, context.getString(R.string.unmute_chat));
                                    } else {
                                        localStringList.set(1, context.getString(R.string.mute_chat));

                                    }

                                } else {
                                    // For an unprotected chat the mute entry is still at index 2.
                                    // Groups (positive ids) then lose delete, and clear is dropped
                                    // when the row shows no preview text. For example, a group
                                    // with no messages gets [lock, mute], while a direct chat with
                                    // messages gets [lock, clear, mute, delete].
                                    if (CommonUtils.checkIfGroupMute(userPreferences, groupListItems.getGroupId())) {
                                        localStringList.set(2, context.getString(R.string.unmute_chat));
                                    } else {
                                        localStringList.set(2, context.getString(R.string.mute_chat));
                                    }
                                    if (groupListItems.getGroupId() > 0) {
                                        localStringList.remove(context.getString(R.string.delete_chat));
                                    }
                                    long unReadCount = groupListItems.getUnreadMessagesCountForGroup();
                                    Long groupIdInLong = groupListItems.getGroupId();

                                    int toBeDone = (groupIdInLong < 0) ? -1 : (groupIdInLong == 0) ? 0 : 1;


                                    if (!Long.valueOf(groupListItems.getGroupId()).equals("")) {
                                        // The check reads this holder's bound TextView, so it
                                        // reflects what the last bind displayed rather than the
                                        // stored chat data.
                                        String latestMessageText = txtLatestMessage.getText().toString();
                                        if (latestMessageText.isEmpty()) {
                                            localStringList.remove(context.getString(R.string.clear_messages));
                                        }

                                    }
                                }

                                final String[] newChoices = localStringList.toArray(new String[localStringList.size()]);
                                AlertDialogUtils.showAlertDialogWithListOptions(context, newChoices, new AlertDialogUtils.OptionsListener() {
                                    @Override
                                    public void onOptionClick(DialogInterface dialog, int which) {

                                        // Options are matched by their text rather than their
                                        // index, because removals shift positions: index 1 is mute
                                        // in one menu and clear in another.
                                        if (newChoices[which].equals(context.getString(R.string.lock_chat)) || newChoices[which].equals(context.getString(R.string.unlock_chat))) {
                                            performAddRemovePassword(newChoices, which, groupListItems);
                                        } else if (newChoices[which].equals(context.getString(R.string.clear_messages))) {
                                            performClearChat(groupListItems);
                                        } else if (newChoices[which].equals(context.getString(R.string.mute_chat)) || newChoices[which].equals(context.getString(R.string.unmute_chat))) {
                                            // Mute state is written to preferences and the icon
                                            // updated right away. notifyItemChanged then rebinds
                                            // the row, which reads the same preference.
                                            if (newChoices[which].equals(context.getString(R.string.mute_chat))) {
                                                CommonUtils.addToMutedGroups(userPreferences, groupListItems.getGroupId());
                                                imgMuteGroup.setVisibility(View.VISIBLE);
                                                rootLayout.refreshDrawableState();
                                            } else if (newChoices[which].equals(context.getString(R.string.unmute_chat))) {
                                                CommonUtils.removeFromMutedGroups(userPreferences, groupListItems.getGroupId());
                                                imgMuteGroup.setVisibility(View.GONE);
                                                rootLayout.refreshDrawableState();
                                            }
                                            notifyItemChanged(position);
                                        } else if (newChoices[which].equals(context.getString(R.string.delete_chat))) {
                                            performDeleteChat(position, groupListItems);
                                        }


                                    }
                                });

                            }
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;

                }
            });
            rootLayout.refreshDrawableState();
        }

    }

    //Search purpose.
    private class FooterHolder extends RecyclerView.ViewHolder {
        /**
         * The footer's outer container, which onBindViewHolder shows or hides from the fragment's
         * search state.
         */
        LinearLayout layoutSearchMore;
        LinearLayout layoutShowMoreButton;
        Button btnSearchMore;

        FooterHolder(View itemView) {
            super(itemView);
            layoutSearchMore = (LinearLayout) itemView.findViewById(R.id.layoutSearchMore);
            layoutShowMoreButton = (LinearLayout) itemView.findViewById(R.id.layoutShowMoreButton);
            btnSearchMore = (Button) itemView.findViewById(R.id.btnSearchMore);
            btnSearchMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Searching more needs a connection and a keyword of at least 3 characters. If
                    // all groups are already fetched, a "no results" toast names the keyword
                    // instead of calling the owner. In both of those cases the footer is then
                    // hidden.
                    if (CommonUtils.isConnectionAvailable(context)) {
                        if (GroupsListFragment.searchedKeyword.length() >= 3) {
                            if (!userPreferences.getBoolean("is_all_groups_fetched", false)) {
                                clickListner.searchMOreButtonClicked();


                            } else {
                                CommonUtils.showToast(context, String.format(context.getString(R.string.no_search_result_found), GroupsListFragment.searchedKeyword));
                            }
                            layoutSearchMore.setVisibility(View.GONE);
                        } else {
                            CommonUtils.showToast(context, context.getString(R.string.enterMinThreeChar));
                        }
                    } else {
                        CommonUtils.showToast(context, context.getString(R.string.no_internet_connection));
                    }
                }
            });
        }
    }
}
