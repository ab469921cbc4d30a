/*
 * Renders one chat conversation in a RecyclerView, one row per ChatListItems, with its own layout
 * and view holder for each message kind. getItemViewType asks ChatData for a type ordinal,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the item to a
 * per-kind show method. Most show methods then call handleCommonData for time, status, date
 * header, unread divider, sender name, star and reply preview. Holders wire taps to selection
 * mode, media viewers, upload retry, download and cancel. State is shared with the host
 * ChatListActivity1 and through the static selectionCount and the field position.
 */
package com.app.selmeren.adapter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.CustomVideoActivity;
import com.app.selmeren.activities.FileDisplayActivity;
import com.app.selmeren.activities.FilesDisplayActivity;
import com.app.selmeren.activities.FormWebView;
import com.app.selmeren.activities.UserProfileActivity;
import com.app.selmeren.activities.ViewPollActivity;
import com.app.selmeren.activities.YoutubePlayerActivity;
import com.app.selmeren.awsmanager.AWSUtils;
import com.app.selmeren.awsmanager.DownloadFileFromAWS;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.AudioStatus;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.AWSFileMapper;
import com.app.selmeren.model.ChatAudio;
import com.app.selmeren.model.ChatContact;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatDocument;
import com.app.selmeren.model.ChatEvent;
import com.app.selmeren.model.ChatForm;
import com.app.selmeren.model.ChatGIF;
import com.app.selmeren.model.ChatImage;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.ChatLocation;
import com.app.selmeren.model.ChatPoll;
import com.app.selmeren.model.ChatVideo;
import com.app.selmeren.model.News;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.FileUtils;
import com.app.selmeren.utils.GsonUtils;
import com.app.selmeren.utils.Logger;
import com.app.selmeren.utils.MediaPlayerUtils;
import com.app.selmeren.utils.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.vanniktech.emoji.EmojiTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * <h1>ChatListAdapter</h1>
 * <p>
 * Class used by Chat List to handle all types of chat messages.
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Number of rows currently selected in selection mode. It is static, so every adapter instance
     * in the process shares one count; in this class only handleContextModeClickEvents changes it,
     * by one per tap, and passes the new value to prepareSelection on the activity.
     */
    public static int selectionCount = 0;

    /**
     * Index of the row that last had the unread divider bound, written only by handleCommonData.
     * Being public and static it can be read without an adapter reference; it keeps its last value
     * after the divider disappears.
     */
    public static int tempPos = 0;
    /**
     * Backing list of rows. The constructor replaces this empty list with the caller's list
     * object, so adapter and caller share one list; removeChats and the set calls in click
     * handlers change it in place. The audio code indexes the activity's audioStatusList with the
     * same positions, so the two lists have to stay aligned.
     */
    private List<ChatListItems> chatArrayList = new ArrayList<>();
    /**
     * Same object as chatListActivity, kept as a Context for inflating layouts, reading strings
     * and starting activities.
     */
    private Context context;
    /**
     * The host activity, obtained by casting the constructor's context. Binders and click handlers
     * read and write its public fields directly, such as isContextMode, audioStatusList,
     * unreadMessagesCount, starredMessageChatIds, groupId and groupName.
     */
    private ChatListActivity1 chatListActivity;
    /**
     * Private preferences file user_details; besides the user id it is handed to the CommonUtils
     * helpers that look up and remove AWSFileMapper entries when a transfer is cancelled.
     */
    private SharedPreferences userPreferences;
    /**
     * Id of the signed-in user, or -1 when the preference is missing. Binders and handleCommonData
     * compare it with getChatFromId to choose the own-message or other-message look, and the reply
     * preview uses it to title quotes as You.
     */
    private long myUserId;
    /**
     * Singleton from DatabaseHandler.getInstance; used to persist multimedia status changes made
     * by upload retries and transfer cancels.
     */
    private DatabaseHandler databaseHandler;
    /**
     * Padding appended to the text body in showTextChatType; the constructor grows it from one
     * space to 21 characters.
     */
    private String blankSpaces = " ";
    /**
     * Padding placed inside the bold news title and after the news source; the constructor grows
     * it to 11 characters.
     */
    private String blankSpacesNew = " ";

    /**
     * Listener told the id of the quoted message when a reply preview card is tapped; see
     * scrollToReplyedChatIfExsists.
     */
    private ReplyClicked rClicked;
    /**
     * The adapter position last set by a click handler. startFileDownloadService reads it.
     */
    int position;

    /**
     * Instantiates a new adapter.
     *
     * @param context the context
     * @param chatArrayList the chat array list
     * @param replyClicked listener for clicks on a reply preview
     */
    public ChatListAdapter(Context context, List<ChatListItems> chatArrayList, ReplyClicked replyClicked) {
        this.context = context;
        // The cast throws ClassCastException for any context that is not a ChatListActivity1, so
        // the adapter can only be created from that activity; binders and click handlers depend on
        // its fields.
        chatListActivity = ((ChatListActivity1) context);
        // Keeps the caller's list reference itself; changes made by either side are seen by both,
        // and a notify call is still needed for the RecyclerView to redraw.
        this.chatArrayList = chatArrayList;
        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        databaseHandler = DatabaseHandler.getInstance(context);
        // A missing id yields -1; then only items whose sender id is also -1 are drawn as own
        // messages.
        myUserId = userPreferences.getLong("pref_user_id", -1);

        this.rClicked = replyClicked;

        // Appends 20 copies of char 160, giving 21 characters with the initial space. Char 160
        // lies above U+0020, so String.trim does not strip it as it would an ordinary trailing
        // space.
        for (int i = 0; i < 20; i++) {
            this.blankSpaces += (char) 160;
        }

        // Same as above with 10 copies, giving 11 characters for the news padding.
        for (int i = 0; i < 10; i++) {
            this.blankSpacesNew += (char) 160;
        }

    }

    /**
     * Maps the view type from getItemViewType to a layout and holder by comparing it with
     * CHAT_TYPE ordinals. Any value with no branch of its own gets the text layout and a
     * TextViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Check Type of chat and set Layout elements accordingly.
        if (viewType == Constants.CHAT_TYPE.TEXT.ordinal()) {

            // Each branch inflates with attachToRoot false, since RecyclerView attaches the row
            // itself.
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_text_list, parent, false);
            return new TextViewHolder(view);

        } else if (viewType == Constants.CHAT_TYPE.IMAGE.ordinal()) {

            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_image_list, parent, false);
            return new ImageViewHolder(view);

        } else if (viewType == Constants.CHAT_TYPE.GIF.ordinal()) {

            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_gif_list, parent, false);
            return new GIFViewHolder(view);

        } else if (viewType == Constants.CHAT_TYPE.VIDEO.ordinal()) {

            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_video_list, parent, false);
            return new VideoViewHolder(view);

        } else if (viewType == Constants.CHAT_TYPE.AUDIO.ordinal()) {

            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_audio_list, parent, false);
            return new AudioViewHolder(view);

        } else if (viewType == Constants.CHAT_TYPE.DOCUMENT.ordinal()) {

            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_document_list, parent, false);
            return new DocumentViewHolder(view);

        } else if (viewType == Constants.CHAT_TYPE.VIDEO_SDCARD.ordinal()) {

            // Reuses the video layout, but VideoSdCardViewHolder wires download, upload retry and
            // cancel controls that the YouTube VideoViewHolder does not.
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_video_list, parent, false);
            return new VideoSdCardViewHolder(view);

        } else if (viewType == Constants.CHAT_TYPE.NOTIFICATION.ordinal()) {

            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_notification_list, parent, false);
            return new NotificationViewHolder(view);

        } else if (viewType == Constants.CHAT_TYPE.EVENT.ordinal()) {

            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_event_list, parent, false);
            return new EventViewHolder(view);

        } else if (viewType == Constants.CHAT_TYPE.LOCATION.ordinal()) {

            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_location_list, parent, false);
            return new LocationViewHolder(view);

        } else if (viewType == Constants.CHAT_TYPE.FORM.ordinal()) {

            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_form_list, parent, false);
            return new FormViewHolder(view);

        } else if (viewType == Constants.CHAT_TYPE.CONTACT.ordinal()) {

            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_contact_list, parent, false);
            return new ContactViewHolder(view);

        } else if (viewType == Constants.CHAT_TYPE.POLL.ordinal()) {

            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_poll_list, parent, false);
            return new PollViewHolder(view);

        } else {

            // An item of an unmatched type bound here shows only what showTextChatType finds:
            // news, text when non-null, and the common fields.
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_text_list, parent, false);
            return new TextViewHolder(view);
        }
    }

    /**
     * Dispatches by holder class rather than by view type. None of the holder classes extends
     * another, so the order of the instanceof tests does not change which branch runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Anything a binder lets escape is printed and reported through
        // CommonUtils.setErrorMessage, so one malformed item does not stop the rest of the list
        // from rendering.
        if (holder != null) {
            try {

                // Check Type of chat and bind they data accordingly.
                if (holder instanceof TextViewHolder) {

                    TextViewHolder textViewHolder = (TextViewHolder) holder;
                    showTextChatType(chatArrayList.get(position), textViewHolder, position);

                } else if (holder instanceof ImageViewHolder) {

                    ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                    showImageChatType(chatArrayList.get(position), imageViewHolder, position);

                } else if (holder instanceof VideoViewHolder) {

                    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                    showVideoChatType(chatArrayList.get(position), videoViewHolder, position);

                } else if (holder instanceof DocumentViewHolder) {

                    DocumentViewHolder documentViewHolder = (DocumentViewHolder) holder;
                    showDocumentChatType(chatArrayList.get(position), documentViewHolder, position);

                } else if (holder instanceof AudioViewHolder) {

                    AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                    showAudioChatType(chatArrayList.get(position), audioViewHolder, position);

                } else if (holder instanceof GIFViewHolder) {

                    GIFViewHolder gifViewHolder = (GIFViewHolder) holder;
                    showGIFChatType(chatArrayList.get(position), gifViewHolder, position);

                } else if (holder instanceof NotificationViewHolder) {

                    NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
                    // Notification rows get no position and no common data; their holder has no
                    // time, status, selection or reply views.
                    showNotificationChatType(chatArrayList.get(position), notificationViewHolder);

                } else if (holder instanceof VideoSdCardViewHolder) {

                    VideoSdCardViewHolder videoSdCardViewHolder = (VideoSdCardViewHolder) holder;
                    showVideoSdCardChatType(chatArrayList.get(position), videoSdCardViewHolder, position);

                } else if (holder instanceof EventViewHolder) {

                    EventViewHolder eventViewHolder = (EventViewHolder) holder;
                    showEventChatType(chatArrayList.get(position), eventViewHolder, position);

                } else if (holder instanceof LocationViewHolder) {

                    LocationViewHolder locationViewHolder = (LocationViewHolder) holder;
                    showLocationChatType(chatArrayList.get(position), locationViewHolder, position);

                } else if (holder instanceof FormViewHolder) {

                    FormViewHolder formViewHolder = (FormViewHolder) holder;
                    showFormChatType(chatArrayList.get(position), formViewHolder, position);

                } else if (holder instanceof ContactViewHolder) {

                    ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
                    showContactChatType(chatArrayList.get(position), contactViewHolder, position);

                } else if (holder instanceof PollViewHolder) {

                    PollViewHolder pollViewHolder = (PollViewHolder) holder;
                    showPollChatType(chatArrayList.get(position), pollViewHolder, position);
                }
            } catch (Exception e) {

                e.printStackTrace();
                CommonUtils.setErrorMessage(e.toString());
            }
        }
    }

    /**
     * Binds a location row: optional caption, map image with a placeholder, the corner overlay for
     * the sender's side, then the shared fields. Exceptions are printed and the views keep
     * whatever the recycled row held.
     */
    private void showLocationChatType(ChatListItems chatListItems, final LocationViewHolder holder, int position) {

        try {

            // Holders are recycled, so both branches must set the background; a row reused from a
            // selected item would otherwise keep its highlight. The same pattern opens most
            // binders below.
            boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

            if (chatSelectedStatus) {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
            } else {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
            }

            ChatData chatData = chatListItems.getChatData();
            ChatLocation chatLocation = chatData.getChatLocation();
            String text = chatLocation.getLocationText();
            String url = chatLocation.getLocationImageUrl();

            // A null location text throws here, and the catch at the end then skips the image,
            // overlay and common data for this bind.
            if (!text.isEmpty()) {

                holder.chatMessage.setVisibility(View.VISIBLE);
                holder.chatMessage.setText(text);
            } else {
                holder.chatMessage.setVisibility(View.GONE);
            }

            // The location placeholder shows while the map image loads.
            Glide.with(context)
                    .load(url)
                    .centerCrop()
                    .placeholder(R.drawable.location_thumb)
                    .into(holder.imgChatPic);

            // imgRounder overlays the picture with a corner shape for the bubble side; it is set
            // in both branches for the same recycling reason as the background.
            if (chatListItems.getChatFromId() == myUserId) {
                holder.imgRounder.setImageResource(R.drawable.chat_mine_rounder);
            } else {
                holder.imgRounder.setImageResource(R.drawable.chat_other_rounder);
            }

            // Passes null for the progress layout, since location rows have no transfer;
            // handleCommonData checks for null before touching it.
            handleCommonData(chatListItems, position, holder.chatCreateTime, holder.rootLayout, holder.chatSentStatus, holder.bubbleBackgroundLayout, holder.dateHeaderView, holder.txtUnreadMessageView, holder.txtChatByName, null, holder.chatStarred, holder.chatReplyView, holder.chatReplyImage, holder.replyImage, holder.titleName, holder.chatBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a form row: title and URL as text, the form image, the bubble overlay and the common
     * fields. It may also rewrite the stored form URL so that it carries the user id.
     */
    private void showFormChatType(ChatListItems chatListItems, final FormViewHolder holder, int position) {
        try {

            boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

            if (chatSelectedStatus) {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
            } else {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
            }

            ChatData chatData = chatListItems.getChatData();
            ChatForm chatForm = chatData.getChatForm();
            final String formTitle = chatForm.getFormTitle();
            String formImgUrl = chatForm.getFormImgUrl();
            final String formUrl = chatForm.getFormUrl();

            // Add User ID On Form URL
            JSONObject jsonObject = new JSONObject();
            // The JSON object holds only the user id, for example {"userID":42} for user 42, and
            // is encoded by Utility.base64Encode below.
            jsonObject.put("userID", myUserId);

            // Runs once per form item: setFormUrl stores the extended URL on the model, so later
            // binds find userID and take the else branch, and the FormViewHolder tap opens the
            // extended URL. The test is a plain substring match anywhere in the URL.
            if (!formUrl.contains("userID")) {

                // Utility is created with the host activity for this encoding.
                Utility utility = new Utility(chatListActivity);
                String encodedUserId = utility.base64Encode(jsonObject);
                // The suffix starts with an ampersand, so it joins an existing query string; a URL
                // ending in ?id=5 becomes one ending ?id=5&userID= followed by the encoded JSON.
                String replacedUrl = formUrl + "&userID=" + encodedUserId;
                chatForm.setFormUrl(replacedUrl);
                // Title and URL go on two lines. The holder autolinks the URL but turns link
                // clicks off, leaving taps to the FormViewHolder listener.
                holder.chatMessage.setText(formTitle + "\n" + replacedUrl);

            } else {
                holder.chatMessage.setText(formTitle + "\n" + chatForm.getFormUrl());
            }

            Glide.with(context)
                    .load(formImgUrl)
                    .centerCrop()
                    .into(holder.imgChatPic);

            if (chatListItems.getChatFromId() == myUserId) {
                holder.imgRounder.setImageResource(R.drawable.chat_mine_rounder);
            } else {
                holder.imgRounder.setImageResource(R.drawable.chat_other_rounder);
            }

            // Forms have no progress layout, so null.
            handleCommonData(chatListItems, position, holder.chatCreateTime, holder.rootLayout, holder.chatSentStatus, holder.bubbleBackgroundLayout, holder.dateHeaderView, holder.txtUnreadMessageView, holder.txtChatByName, null, holder.chatStarred, holder.chatReplyView, holder.chatReplyImage, holder.replyImage, holder.titleName, holder.chatBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a poll row: the heading, the question, one radio button per option and the common
     * fields. The buttons are display only; voting happens in ViewPollActivity, opened from
     * PollViewHolder.
     */
    private void showPollChatType(ChatListItems chatListItems, final PollViewHolder holder, int position) {

        try {
            boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

            if (chatSelectedStatus)
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
            else
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));


            ChatData chatData = chatListItems.getChatData();
            final ChatPoll chatPoll = chatData.getChatPoll();

            // Show Poll Word on screen
            holder.txtPollWord.setText(context.getString(R.string.pollInCaps));

            // Show Poll Question on screen
            holder.txtPollQuestion.setText(chatPoll.getPollQuestion());

            // Show Poll Options on screen
            List<String> pollOptions = chatPoll.getPollOptions();

            // Reuses the buttons a recycled holder already has when the option count matches, and
            // rebuilds them otherwise. Example: a holder last used for a 3-option poll relabels
            // its 3 buttons for another 3-option poll, but for a 4-option poll all views are
            // removed and 4 new buttons are added. With zero options and zero children nothing is
            // done.
            int childCount = holder.radioGroupPollOptions.getChildCount();

            if(childCount != pollOptions.size()) {

                // Rebuild path: the old buttons are dropped and new ones are created in option
                // order.
                holder.radioGroupPollOptions.removeAllViews();

                for (int i = 0; i < pollOptions.size(); i++) {

                    AppCompatRadioButton radioButton = new AppCompatRadioButton(context);
                    radioButton.setText(pollOptions.get(i));
                    // The size is given in sp, so it follows the user's font scale setting.
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    // Not clickable, so tapping an option does not check it; nothing in this class
                    // sets a checked state.
                    radioButton.setClickable(false);
                    radioButton.setTextColor(CommonUtils.getColor(context, R.color.black));

                    holder.radioGroupPollOptions.addView(radioButton);
                }
            } else {
                // On reuse only the label changes; size, colour and clickability were set when
                // each button was created.
                for (int i = 0; i < childCount; i++) {
                    ((AppCompatRadioButton) holder.radioGroupPollOptions.getChildAt(i)).setText(pollOptions.get(i));
                }
            }

            // Polls have no progress layout, so null.
            handleCommonData(chatListItems, position, holder.chatCreateTime, holder.rootLayout, holder.chatSentStatus, holder.bubbleBackgroundLayout, holder.dateHeaderView, holder.txtUnreadMessageView, holder.txtChatByName, null, holder.chatStarred, holder.chatReplyView, holder.chatReplyImage, holder.replyImage, holder.titleName, holder.chatBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a shared contact row: name, number and picture, then the common fields; the actions
     * live in ContactViewHolder.
     */
    private void showContactChatType(ChatListItems chatListItems, final ContactViewHolder holder, int position) {
        try {
            boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

            if (chatSelectedStatus) {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
            } else {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
            }

            ChatData chatData = chatListItems.getChatData();
            ChatContact chatContact = chatData.getChatContact();

            holder.txtContactName.setText(chatContact.getName());
            holder.txtContactNumber.setText(chatContact.getNumber());

            // The default profile picture shows while the contact picture loads.
            Glide.with(context)
                    .load(chatContact.getPic())
                    .placeholder(R.drawable.ic_default_profile_pic)
                    .centerCrop()
                    .into(holder.imgUserPic);

            handleCommonData(chatListItems, position, holder.chatCreateTime, holder.rootLayout, holder.chatSentStatus, holder.bubbleBackgroundLayout, holder.dateHeaderView, holder.txtUnreadMessageView, holder.txtChatByName, null, holder.chatStarred, holder.chatReplyView, holder.chatReplyImage, holder.replyImage, holder.titleName, holder.chatBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds an event row: underlined heading, name, formatted date, description and common fields;
     * the add-to-calendar button is wired in EventViewHolder.
     */
    private void showEventChatType(final ChatListItems chatListItems, final EventViewHolder holder, int position) {

        try {
            ChatData chatData = chatListItems.getChatData();
            ChatEvent chatEvent = chatData.getChatEvent();

            boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

            if (chatSelectedStatus) {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
            } else {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
            }

            // Make Event Word Underlined
            SpannableString idString = new SpannableString(context.getString(R.string.eventInCaps));
            // The underline covers the whole heading, from index 0 to its length, with no span
            // flags.
            idString.setSpan(new UnderlineSpan(), 0, idString.length(), 0);
            holder.txtEventWord.setText(idString);

            // Show Event Name on screen
            holder.txtEventName.setText(chatEvent.getName());

            // Show Event Date on screen
            holder.txtEventDate.setText(CommonUtils.getFormattedDate(chatEvent.getTime(), true, context));

            // Show Event Description on screen
            holder.txtEventDesc.setText(chatEvent.getDescription());

            // Call Common method for Setting Chat Time, Date, Start, Pointed, Name etc...
            handleCommonData(chatListItems, position, holder.chatCreateTime, holder.rootLayout, holder.chatSentStatus, holder.bubbleBackgroundLayout, holder.dateHeaderView, holder.txtUnreadMessageView, holder.txtChatByName, null, holder.chatStarred, holder.chatReplyView, holder.chatReplyImage, holder.replyImage, holder.titleName, holder.chatBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a notification row with just its text; there is no selection, time or reply handling.
     */
    private void showNotificationChatType(ChatListItems chatListItems, NotificationViewHolder notificationViewHolder) {
        try {
            ChatData chatData = chatListItems.getChatData();

            // A null notification leaves the text a recycled view last showed.
            if (chatData.getNotification() != null) {
                notificationViewHolder.txtNotificationText.setText(chatData.getNotification());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a text row, which may also carry news: title, description and source link come first,
     * then the text body with line breaks restored and an optional scheduled-message marker, then
     * the common fields.
     */
    private void showTextChatType(final ChatListItems chatListItems, final TextViewHolder holder, final int position) {

        try {
            ChatData chatData = chatListItems.getChatData();

            boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

            if (chatSelectedStatus) {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
            } else {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
            }


            // Set News related data.
            if (chatData.getChatNews() != null) {

                // News handling has its own catch, so a broken news payload still lets the text
                // body and common fields bind.
                try {
                    News news = chatData.getChatNews();
                    String newsTitle = news.getNewsTitle();

                    // The news title is wrapped in bold tags for Html.fromHtml, with the padding
                    // inside the bold part; the title is inserted without escaping, so markup in
                    // it is interpreted.
                    String chatTitleNews = "<b>" + newsTitle + blankSpacesNew + "</b> ";
                    // The description is treated as HTML and gets a trailing line break tag.
                    String chatDescNews = news.getNewsDesc() + "<br>";
                    // Source name plus padding, shown as plain text in the link view.
                    String chatLinkNews = news.getNewsSource() + blankSpacesNew;
                    // The link opened on tap is the separate news link field, not the source text
                    // shown.
                    final String finalLinknewsUrl = news.getNewsLink();

                    if (chatDescNews != null) {

                        holder.txtChatMessageTitleNews.setVisibility(View.VISIBLE);
                        holder.txtChatMessageNewsLink.setVisibility(View.VISIBLE);

                        // Title parsed as HTML, so it renders bold.
                        holder.txtChatMessageTitleNews.setText(Html.fromHtml(chatTitleNews));

                        try {
                            if (chatDescNews.contains("<img")) {
                                // Descriptions containing an img tag go through
                                // CommonUtils.getSpannableHtmlWithImageGetter; String.valueOf
                                // turns its result back into a String before Html.fromHtml.
                                Spannable htmlWithImage = CommonUtils.getSpannableHtmlWithImageGetter(holder.chatMessage, chatDescNews, context);
                                holder.chatMessage.setText(Html.fromHtml(String.valueOf(htmlWithImage)));
                            } else {
                                holder.chatMessage.setText(Html.fromHtml(chatDescNews));
                            }
                        } catch (Exception e) {
                            // If the image handling throws, the description is shown through plain
                            // Html.fromHtml.
                            holder.chatMessage.setText(Html.fromHtml(chatDescNews));
                        }

                        // The source line is set as plain text; tapping it opens the news link via
                        // the listener below.
                        holder.txtChatMessageNewsLink.setText(chatLinkNews);

                        // Open the url in the browser when user taps on the URL
                        holder.txtChatMessageNewsLink.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the news link with ACTION_VIEW in whichever app handles
                                // that URI.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalLinknewsUrl));
                                browserIntent.setData(Uri.parse(finalLinknewsUrl));
                                context.startActivity(browserIntent);
                            }
                        });
                    } else {
                        holder.txtChatMessageTitleNews.setVisibility(View.GONE);
                        holder.txtChatMessageNewsLink.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Set Text related stuff.
            if (chatData.getText() != null) {

                String chatText = "";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26 and up, every control, private-use or unassigned character
                    // becomes the two characters backslash and n, then the padding is appended. Cc
                    // includes the real line feed. The replacement "\\\\n" in source is the regex
                    // replacement for a literal backslash followed by n. Example: "hi" LF "yo"
                    // becomes the six characters h, i, backslash, n, y, o plus padding. Below API
                    // 26 the text is only padded.
                    chatText = chatData.getText().replaceAll("[\\p{Cc}\\p{Co}\\p{Cn}]", "\\\\n") + blankSpaces;
                } else {
                    // Below API 26 nothing is replaced, so the text only gets its padding before
                    // the branches below.
                    chatText = chatData.getText() + blankSpaces;
                }

                Log.d("GITESH", "Chatdata model object after OS" + chatData.getText());
                Log.d("GITESH", "Before trim" + chatText + "g");
                Log.d("GITESH", "chatText after trim" + chatText + "g");

                // Taken when the padded text contains a backslash followed by n: on API 26 and up
                // that covers every text that had a control character, and on older versions only
                // texts that already carried those two characters.
                if (chatText.trim().contains("\\n")) {

                    // Turns each backslash-n pair back into a real line feed. Example: h, i,
                    // backslash, n, y, o plus padding becomes hi, a line feed, yo plus padding.
                    String replaceEachSlash = chatText.replaceAll("\\\\n", "\n");
                    Log.d("GITESH", "Before Replace all nbsp" + replaceEachSlash);

                    // replacedText is only used for the scheduled-marker test below; the displayed
                    // text is built from replaceEachSlash.
                    String replacedText = replaceEachSlash.replaceAll("\n", "<br>");
                    Log.d("GITESH", "after Replace all nbsp" + replacedText + "p");

                    // Scheduled messages carry a marker string from resources. It is stripped
                    // before display, and the schedule icon shows only on the sender's own copy.
                    if (replacedText.contains(context.getString(R.string.scheduled_chat_unique_text))) {

                        if (chatListItems.getChatFromId() != myUserId) {
                            holder.imgSchedule.setVisibility(View.GONE);
                        } else {
                            holder.imgSchedule.setVisibility(View.VISIBLE);
                        }

                        // This path sets plain text without HTML parsing, so the line feeds
                        // display as they are and no escaping is needed.
                        String removedScheduledChatText = replaceEachSlash.replace(context.getString(R.string.scheduled_chat_unique_text), "");
                        holder.chatMessage.setText(removedScheduledChatText);
                    } else {
                        holder.imgSchedule.setVisibility(View.GONE);
                        // The body is HTML-escaped before line feeds become br tags, so user text
                        // is shown literally. Example: x<y, line feed, z becomes x&lt;y<br>z and
                        // renders as x<y and z on two lines.
                        String encodedText = TextUtils.htmlEncode(replaceEachSlash).replaceAll("\n", "<br>");
                        holder.chatMessage.setText(Html.fromHtml(encodedText));
                    }

                } else {
                    // No backslash-n in the text: same marker handling as above, without line
                    // break conversion.
                    if (chatText.contains(context.getString(R.string.scheduled_chat_unique_text))) {

                        if (chatListItems.getChatFromId() != myUserId) {
                            holder.imgSchedule.setVisibility(View.GONE);
                        } else {
                            holder.imgSchedule.setVisibility(View.VISIBLE);
                        }

                        String removedScheduledChatText = chatText.replace(context.getString(R.string.scheduled_chat_unique_text), "");
                        // Plain text again, so characters such as < show as typed.
                        holder.chatMessage.setText(removedScheduledChatText);

                    } else {

                        holder.imgSchedule.setVisibility(View.GONE);

                        Log.d("CHAT_MESSAGE","Chat Message is " + chatText);
                        // Escaped so that markup in the message is displayed literally;
                        // Html.fromHtml then only undoes the escaping.
                        holder.chatMessage.setText(Html.fromHtml(TextUtils.htmlEncode(chatText)));
                    }
                }
            }

            // Call Common method for Setting Chat Time, Date, Start, Pointed, Name etc...
            handleCommonData(chatListItems, position, holder.chatCreateTime, holder.rootLayout, holder.chatSentStatus, holder.bubbleBackgroundLayout, holder.dateHeaderView, holder.txtUnreadMessageView, holder.txtChatByName, null, holder.chatStarred, holder.chatReplyView, holder.chatReplyImage, holder.replyImage, holder.titleName, holder.chatBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a GIF row: size, a still frame with a play overlay, the bubble overlay, the download
     * icon for remote files, then the common fields with the progress layout.
     */
    private void showGIFChatType(final ChatListItems chatListItems, final GIFViewHolder holder, final int position) {

        try {
            ChatData chatData = chatListItems.getChatData();
            ChatGIF chatGIF = chatData.getChatGIF();
            String gifUrl = chatGIF.getGifUrl();

            boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

            if (chatSelectedStatus) {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
            } else {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
            }

            File file = new File(gifUrl);

            // Size prefers the GIF-specific field, then the general file size, and last measures
            // the file at the stored path.
            if (chatData.getGifsize() != null) {

                String filesize = chatData.getGifsize();
                holder.txtFileSize.setText(filesize);

            } else if (chatData.getFilesize() != null) {

                String filesize = chatData.getFilesize();

                holder.txtFileSize.setText(filesize);
            } else {
                try {
                    String fileSize = CommonUtils.getFileSize(file);
                    holder.txtFileSize.setText(fileSize);
                } catch (Exception e) {
                    // A failed measurement shows an empty size rather than stale text.
                    holder.txtFileSize.setText("");
                }
            }

            // The play overlay is made visible on every bind, which also returns a row that a tap
            // switched to in-place animation to its still-frame state.
            holder.imgPlayMedia.setVisibility(View.VISIBLE);
            holder.imgPlayMedia.setImageResource(R.drawable.ic_chat_play_gif);

            // asBitmap decodes only a still frame for the list; the animated GIF is loaded into
            // this view only when the play button is tapped in GIFViewHolder. The launcher icon
            // replaces an image that fails to load.
            Glide.with(context).load(gifUrl).asBitmap()
                    .error(R.mipmap.ic_launcher)
                    .centerCrop()
                    .into(holder.imgChatPic);

            if (chatListItems.getChatFromId() == myUserId) {
                holder.imgRounder.setImageResource(R.drawable.chat_mine_rounder);
            } else {
                holder.imgRounder.setImageResource(R.drawable.chat_other_rounder);
            }

            // The download icon shows for GIFs still on Amazon S3 and is hidden for local files;
            // the holder uses its visibility to block selection.
            if (gifUrl.contains("https://s3.ap-south-1.amazonaws.com/")) {
                holder.imgDownloadGif.setVisibility(View.VISIBLE);
            } else {
                holder.imgDownloadGif.setVisibility(View.GONE);
            }

            // May swap the icon to upload or download after a cancelled transfer; see
            // handleDownloadImageRotation.
            handleDownloadImageRotation(holder.imgDownloadGif, chatData);

            // Passes the progress layout so a running upload or download shows its progress.
            handleCommonData(chatListItems, position, holder.chatCreateTime, holder.rootLayout, holder.chatSentStatus, holder.bubbleBackgroundLayout, holder.dateHeaderView, holder.txtUnreadMessageView, holder.txtChatByName, holder.layoutProgress, holder.chatStarred, holder.chatReplyView, holder.chatReplyImage, holder.replyImage, holder.titleName, holder.chatBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds an audio row: size, seek bar, time and play/pause icon from the activity's playback
     * state, the download icon for remote files, then the common fields. Failures are logged with
     * Logger instead of printed.
     */
    private void showAudioChatType(final ChatListItems chatListItems, final AudioViewHolder holder, final int position) {
        try {
            ChatData chatData = chatListItems.getChatData();
            ChatAudio chatAudio = chatData.getChatAudio();
            String url = chatAudio.getAudioUrl();

            boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

            if (chatSelectedStatus) {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
            } else {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
            }

            // A File for the stored URL, used only to measure the size when neither size field is
            // set.
            File file = new File(url);

            // Size prefers the audio-specific field, then the general file size, and last measures
            // the file; a failed measurement shows an empty size.
            if (chatData.getAudiosize() != null) {

                String filesize = chatData.getAudiosize();
                holder.txtAudioFileSize.setText(filesize);

            } else if (chatData.getFilesize() != null) {

                String filesize = chatData.getFilesize();

                holder.txtAudioFileSize.setText(filesize);
            } else {
                try {
                    String fileSize = CommonUtils.getFileSize(file);
                    holder.txtAudioFileSize.setText(fileSize);
                } catch (Exception e) {
                    holder.txtAudioFileSize.setText("");
                }
            }

            // Check if audio is already in play state or not
            try {

                // Check if currently Playing audio or not
                if (chatListActivity.audioStatusList.get(position).getAudioState() != AudioStatus.AUDIO_STATE.IDLE.ordinal()) {

                    // The activity keeps one AudioStatus per row at the same index as
                    // chatArrayList. A row that is playing or paused takes its seek bar total and
                    // current value from there and can be dragged.
                    holder.seekBarAudio.setMax(chatListActivity.audioStatusList.get(position).getTotalDuration());
                    holder.seekBarAudio.setProgress(chatListActivity.audioStatusList.get(position).getCurrentValue());
                    holder.seekBarAudio.setEnabled(true);

                    // Shows the stored playback position through updateTime, for example 75,500 ms
                    // as 1 minute 15 seconds.
                    holder.txtAudioTime.setText(updateTime(chatListActivity.audioStatusList.get(position).getCurrentValue()));
                } else {

                    // Idle rows start at zero with a disabled seek bar, so only a row that has
                    // been started can be dragged.
                    holder.seekBarAudio.setProgress(0);
                    holder.seekBarAudio.setEnabled(false);

                    // The idle row shows the total length read from the file's metadata instead of
                    // a position.
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        // setDataSource on the stored URL reads the metadata; any failure here is
                        // printed and leaves the time text as it was.
                        mediaMetadataRetriever.setDataSource(url);
                        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        // A missing duration makes parseInt throw, which the catch below handles
                        // like any other metadata failure.
                        int audioDuration = Integer.parseInt(durationStr);
                        // Example: 125,000 ms gives seconds 125 % 60 = 5 and minutes 2 % 60 = 2.
                        // Both parts wrap at 60, so 3,725,000 ms, just over an hour, also shows 2
                        // minutes 5 seconds.
                        int seconds = (int) (audioDuration / 1000) % 60 ;
                        int minutes = (int) ((audioDuration / (1000*60)) % 60);
                        holder.txtAudioTime.setText(String.format(context.getString(R.string.audio_time_current), minutes, seconds));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Released in finally so the retriever's native resources are freed
                            // whether or not the read succeeded; a failing release is only
                            // printed.
                            mediaMetadataRetriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Play icon for IDLE and PAUSED, pause icon for any other state, matching what the
                // next tap on the button does.
                if (chatListActivity.audioStatusList.get(position).getAudioState() == AudioStatus.AUDIO_STATE.IDLE.ordinal()
                        || chatListActivity.audioStatusList.get(position).getAudioState() == AudioStatus.AUDIO_STATE.PAUSED.ordinal()) {
                    holder.imgPlayPauseAudio.setImageResource(R.drawable.ic_play_audio);
                } else {
                    holder.imgPlayPauseAudio.setImageResource(R.drawable.ic_pause_audio);
                }
            } catch (Exception e) {

                // Reached when audioStatusList has no usable entry for this position, for example
                // an index past its end; the row is then drawn as idle with the duration read from
                // the file, as in the idle branch above.
                Logger.showLog("Audio_Issue_Audio_State_List", e.getLocalizedMessage());

                holder.seekBarAudio.setProgress(0);
                holder.seekBarAudio.setEnabled(false);

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(url);
                    String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    int audioDuration = Integer.parseInt(durationStr);
                    int seconds = (int) (audioDuration / 1000) % 60 ;
                    int minutes = (int) ((audioDuration / (1000*60)) % 60);

                    holder.txtAudioTime.setText(String.format(context.getString(R.string.audio_time_current), minutes, seconds));
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Without a playback state the button offers play.
                holder.imgPlayPauseAudio.setImageResource(R.drawable.ic_play_audio);
            }

            // The download icon shows for audio still on Amazon S3 and is hidden for local files.
            if (url.contains("https://s3.ap-south-1.amazonaws.com/")) {
                holder.imgDownloadAudio.setVisibility(View.VISIBLE);
            } else {
                holder.imgDownloadAudio.setVisibility(View.GONE);
            }

            handleDownloadImageRotation(holder.imgDownloadAudio, chatData);

            handleCommonData(chatListItems, position, holder.chatCreateTime, holder.rootLayout, holder.chatSentStatus, holder.bubbleBackgroundLayout, holder.dateHeaderView, holder.txtUnreadMessageView, holder.txtChatByName, holder.layoutProgress, holder.chatStarred, holder.chatReplyView, holder.chatReplyImage, holder.replyImage, holder.titleName, holder.chatBody);
        } catch (Exception e) {
            // Failures of the whole bind are logged under this tag rather than printed.
            Logger.showLog("Audio_Issue_complete", e.getLocalizedMessage());
        }
    }

    /**
     * Binds a document row: size, file name, extension badge, download icon for remote files, then
     * the common fields with the progress layout.
     */
    private void showDocumentChatType(final ChatListItems chatListItems, final DocumentViewHolder holder, int position) {

        try {
            ChatData chatData = chatListItems.getChatData();

            boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

            if (chatSelectedStatus){
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
            }

            else{
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
            }
            // A document row with no ChatDocument throws here; the catch at the end then skips the
            // rest of the bind.
            String url = chatData.getChatDocument().getDocUrl();
            Log.d("Test",""+url);
            File file = new File(url);

            // Size comes from the general file size field, else from the file at the stored path,
            // else empty.
            if (chatData.getFilesize() != null) {

                String filesize = chatData.getFilesize();

                holder.txtPdfFileSize.setText(filesize);
            } else {
                try {
                    String fileSize = CommonUtils.getFileSize(file);
                    holder.txtPdfFileSize.setText(fileSize);
                } catch (Exception e) {
                    holder.txtPdfFileSize.setText("");
                }
            }

            // The download icon shows for documents still on Amazon S3.
            if (url.contains("https://s3.ap-south-1.amazonaws.com/")) {
                holder.imgDownloadPDF.setVisibility(View.VISIBLE);
            } else {
                holder.imgDownloadPDF.setVisibility(View.GONE);
            }

            // The extension is the text after the last dot, such as pdf for a URL ending
            // /report.pdf; with no dot the index is -1 + 1 = 0 and the whole URL is shown.
            String extension = url.substring(url.lastIndexOf(".") + 1);

            // txtFileType shows the stored file name and txtFileTypeImage the extension.
            holder.txtFileType.setText(chatData.getFileName());
            holder.txtFileTypeImage.setText(extension);

            // May swap the icon to upload or download after a cancelled transfer.
            handleDownloadImageRotation(holder.imgDownloadPDF, chatData);

            handleCommonData(chatListItems, position, holder.chatCreateTime, holder.rootLayout, holder.chatSentStatus, holder.bubbleBackgroundLayout, holder.dateHeaderView, holder.txtUnreadMessageView, holder.txtChatByName, holder.layoutProgress, holder.chatStarred, holder.chatReplyView, holder.chatReplyImage, holder.replyImage, holder.titleName, holder.chatBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a YouTube video row: thumbnail from the video id, caption, play icon, bubble overlay
     * and common fields.
     */
    private void showVideoChatType(final ChatListItems chatListItems, final VideoViewHolder holder, int position) {
        try {
            ChatData chatData = chatListItems.getChatData();

            boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

            if (chatSelectedStatus) {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
            } else {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
            }

            // CommonUtils.getYoutubeVideoId extracts the id from the stored video URL.
            String videoId = CommonUtils.getYoutubeVideoId(chatData.getChatYTVideo().getYtVideoUrl());
            // The thumbnail URL is built from the video id on YouTube's image host, using its
            // default-size image.
            String thumbnailUrl = "http://img.youtube.com/vi/" + videoId + "/default.jpg";

            Glide.with(context)
                    .load(thumbnailUrl)
                    .centerCrop()
                    .into(holder.imgChatPic);

            // Together with the next check, the caption is visible when either getText or the
            // YouTube text is non-null, and the text shown is the YouTube text in both cases.
            if (chatData.getText() != null) {
                holder.chatMessage.setVisibility(View.VISIBLE);
                holder.chatMessage.setText(chatData.getChatYTVideo().getYtVideoText());
            } else {
                holder.chatMessage.setVisibility(View.GONE);
            }

            if (chatData.getChatYTVideo().getYtVideoText() != null) {
                holder.chatMessage.setVisibility(View.VISIBLE);
                holder.chatMessage.setText(chatData.getChatYTVideo().getYtVideoText());
            }

            // The play icon is set on every bind because the layout is shared with
            // VideoSdCardViewHolder rows.
            holder.imgPlayMedia.setImageResource(R.drawable.ic_chat_play_video);

            if (chatListItems.getChatFromId() == myUserId) {
                holder.imgRounder.setImageResource(R.drawable.chat_mine_rounder);
            } else {
                holder.imgRounder.setImageResource(R.drawable.chat_other_rounder);
            }

            handleCommonData(chatListItems, position, holder.chatCreateTime, holder.rootLayout, holder.chatSentStatus, holder.bubbleBackgroundLayout, holder.dateHeaderView, holder.txtUnreadMessageView, holder.txtChatByName, holder.layoutProgress, holder.chatStarred, holder.chatReplyView, holder.chatReplyImage, holder.replyImage, holder.titleName, holder.chatBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a video file row: size, thumbnail from the local file, optional caption, play icon,
     * download icon for remote files, then the common fields.
     */
    private void showVideoSdCardChatType(final ChatListItems chatListItems, final VideoSdCardViewHolder holder, int position) {

        try {
            ChatData chatData = chatListItems.getChatData();
            ChatVideo chatVideo = chatData.getChatVideo();
            String url = chatVideo.getVideoUrl();

            boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

            if (chatSelectedStatus) {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
            } else {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
            }

            File file = new File(url);

            // Size prefers the video-specific field, then the general file size, and last measures
            // the file; a failed measurement shows an empty size.
            if (chatData.getVediosize() != null) {

                String size = chatData.getVediosize();
                holder.txtFileSize.setText(size);

            } else if (chatData.getFilesize() != null) {

                String filesize = chatData.getFilesize();

                holder.txtFileSize.setText(filesize);
            } else {
                try {
                    String fileSize = CommonUtils.getFileSize(file);
                    holder.txtFileSize.setText(fileSize);
                } catch (Exception e) {
                    holder.txtFileSize.setText("");
                }
            }

            String filename;

            try {
                filename = url.substring(url.lastIndexOf("/") + 1);
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // The file type label of the shared video layout is hidden for these rows.
            holder.txtFileType.setVisibility(View.GONE);

            // Glide loads from a file URI built from the stored URL, so a thumbnail appears only
            // when that path exists on the device.
            Glide.with(context).load(Uri.fromFile(file))
                    .centerCrop()
                    .into(holder.imgChatPic);


            // The caption comes from the item's general text field.
            if (chatData.getText() != null) {
                holder.chatMessage.setVisibility(View.VISIBLE);
                holder.chatMessage.setText(chatData.getText());
            } else {
                holder.chatMessage.setVisibility(View.GONE);
            }

            holder.imgPlayMedia.setImageResource(R.drawable.ic_chat_play_video);

            if (chatListItems.getChatFromId() == myUserId) {
                holder.imgRounder.setImageResource(R.drawable.chat_mine_rounder);
            } else {
                holder.imgRounder.setImageResource(R.drawable.chat_other_rounder);
            }

            // The download icon shows for videos still on Amazon S3; the holder uses its
            // visibility to block selection.
            if (url.contains("https://s3.ap-south-1.amazonaws.com/")) {
                holder.imgDownloadVideo.setVisibility(View.VISIBLE);
            } else {
                holder.imgDownloadVideo.setVisibility(View.GONE);
            }

            // May swap the icon to upload or download after a cancelled transfer.
            handleDownloadImageRotation(holder.imgDownloadVideo, chatData);

            handleCommonData(chatListItems, position, holder.chatCreateTime, holder.rootLayout, holder.chatSentStatus, holder.bubbleBackgroundLayout, holder.dateHeaderView, holder.txtUnreadMessageView, holder.txtChatByName, holder.layoutProgress, holder.chatStarred, holder.chatReplyView, holder.chatReplyImage, holder.replyImage, holder.titleName, holder.chatBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the icon of a download button from the multimedia status: upload icon after a
     * cancelled upload, download icon after a cancelled download. Any other status leaves the
     * current drawable as it is.
     */
    private void handleDownloadImageRotation(ImageView imgDownload, ChatData chatData) {
        if (chatData.getMultimediaStatus().getMultimediaStatus() == Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING_CANCELLED.ordinal()) {
            imgDownload.setImageResource(R.drawable.ic_chat_upload);
        } else if (chatData.getMultimediaStatus().getMultimediaStatus() == Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_DOWNLOADING_CANCELLED.ordinal()) {
            imgDownload.setImageResource(R.drawable.ic_chat_download);
        }
    }

    /**
     * Binds an image row: picture, download icon for remote URLs, optional caption, bubble overlay
     * and the common fields with the progress layout.
     */
    private void showImageChatType(final ChatListItems chatListItems, final ImageViewHolder holder, int position) {

        try {
            ChatData chatData = chatListItems.getChatData();
            String url = chatData.getChatImage().getImageUrl();

            boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

            if (chatSelectedStatus) {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
            } else {
                holder.rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
            }

            // Glide loads either the remote or the local URL; the download icon below tells the
            // two apart.
            Glide.with(context).load(url)
                    .centerCrop()
                    .into(holder.imgChatPic);

            // An Amazon S3 URL means the image is not local yet, so the download icon is shown;
            // the holder uses its visibility to block selection and to route taps.
            if (url.contains("https://s3.ap-south-1.amazonaws.com/")) {
                holder.imgDownloadPic.setVisibility(View.VISIBLE);
            } else {
                holder.imgDownloadPic.setVisibility(View.GONE);
            }

            // TextUtils.isEmpty treats null and empty alike, hiding the caption for both.
            if (!TextUtils.isEmpty(chatData.getChatImage().getImageText())) {

                holder.chatMessage.setVisibility(View.VISIBLE);

                // Replace control, format, private-use and unassigned characters with line breaks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Example: a, carriage return, line feed, b becomes a, two line feeds, b,
                    // because both characters are in Cc and each is replaced by its own line feed.
                    holder.chatMessage.setText(chatData.getChatImage().getImageText().replaceAll("[\\p{Cc}\\p{Cf}\\p{Co}\\p{Cn}]", "\n"));
                } else {
                    holder.chatMessage.setText(chatData.getChatImage().getImageText());
                }

            } else {
                holder.chatMessage.setVisibility(View.GONE);
            }

            // Runs after the visibility decision and may only swap the icon between upload and
            // download.
            handleDownloadImageRotation(holder.imgDownloadPic, chatData);

            if (chatListItems.getChatFromId() == myUserId) {
                holder.imgRounder.setImageResource(R.drawable.chat_mine_rounder);
            } else {
                holder.imgRounder.setImageResource(R.drawable.chat_other_rounder);
            }

            handleCommonData(chatListItems, position, holder.chatCreateTime, holder.rootLayout, holder.chatSentStatus, holder.bubbleBackgroundLayout, holder.dateHeaderView, holder.txtUnreadMessageView, holder.txtChatByName, holder.layoutProgress, holder.chatStarred, holder.chatReplyView, holder.chatReplyImage, holder.replyImage, holder.titleName, holder.chatBody);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Use to handle Common data of all types of Chat Message
    private void handleCommonData(ChatListItems chatListItems, int position, TextView createTimeTextView, RelativeLayout rootLayout, ImageView chatSentStatus, View chatBubbleLayout, TextView dateHeaderView, TextView txtUnreadMessageView, TextView txtChatByName, RelativeLayout layoutProgress, ImageView chatStarred, CardView chatReplyView, CardView chatReplyImage, ImageView replyImage, TextView titleName, TextView chatBody) {

        // Fills the parts every message row shares, in order: time, sender side and status icon,
        // progress layout, date header, unread divider, sender name, star and reply preview.
        // layoutProgress is null for kinds without transfers. Each step sets its views in both
        // branches because holders are recycled.
        try {

            // Set Time of Chat Message on screen
            createTimeTextView.setText(CommonUtils.getTimeOnly(chatListItems.getChatCreateTime(), context));

            // Get Chat Status
            int chatStatus = chatListItems.getChatStatus();

            // Message is sent by the user
            if (chatListItems.getChatFromId() == myUserId) {

                // Own messages align to the end with the self bubble and a 30 dp left inset;
                // messages from others mirror this at the start with a right inset.
                rootLayout.setGravity(Gravity.END);
                chatSentStatus.setVisibility(View.VISIBLE);
                chatBubbleLayout.setBackgroundResource(R.drawable.chat_bubble_self_144px);
                // Set Status of Chat on Screen after getting it from Above Chat Status
                chatSentStatus.setImageResource(getChatStatusImage(chatStatus));

                // Sets the whole padding, replacing any padding from the layout on each bind.
                rootLayout.setPadding(CommonUtils.dpToPx(context, 30), 0, 0, 0);

            } else {

                // Hide the progress layout
                if (layoutProgress != null) {
                    // Hidden for other senders here, but the check below can show it again.
                    layoutProgress.setVisibility(View.GONE);
                }

                rootLayout.setGravity(Gravity.START);
                // Other senders' messages have no delivery status icon.
                chatSentStatus.setVisibility(View.GONE);
                chatBubbleLayout.setBackgroundResource(R.drawable.chat_bubble_other_144px_148px);

                rootLayout.setPadding(0, 0, CommonUtils.dpToPx(context, 30), 0);
            }

            // Show the progress layout while the file is being uploaded or downloaded
            if (layoutProgress != null) {
                // Decides the final visibility for both sides: a running upload or download shows
                // the progress layout even on another sender's message.
                if (isChatFileProcessing(chatListItems)) {

                    layoutProgress.setVisibility(View.VISIBLE);
                } else {
                    layoutProgress.setVisibility(View.GONE);
                }
            }

            // First check if messages above this message are sent on the Same Date/From Same Date...
            // so that we don't need to show new date instead same date.
            if (isAboveChatFromSameDate(chatArrayList, chatListItems, position)) {
                // The header is hidden when the previous row is from the same calendar day; the
                // first row has no previous row and shows it.
                dateHeaderView.setVisibility(View.GONE);
            } else {
                // A new day starts here, so the header shows this message's date.
                dateHeaderView.setVisibility(View.VISIBLE);
                // Set Date of Chat Message on screen
                dateHeaderView.setText(CommonUtils.getDateOnly(chatListItems.getChatCreateTime()));
            }

            // handle unread chat message view
            if (position == chatArrayList.size() - chatListActivity.unreadMessagesCount) {

                // Reached for the row at index size minus unreadMessagesCount, the first unread
                // one. Example: 50 rows and 3 unread put the divider at index 47; with 0 unread
                // the index equals the size, which no row has, so the divider stays hidden.
                txtUnreadMessageView.setVisibility(View.VISIBLE);

                if (chatListActivity.unreadMessagesCount > 1) {
                    String unreadMessage = String.format(context.getString(R.string.num_messages_unread), chatListActivity.unreadMessagesCount);
                    // The count is formatted into the resource text and s is appended for the
                    // plural, so 3 gives the formatted text plus s while 1 uses it unchanged.
                    txtUnreadMessageView.setText(unreadMessage + "s");// s is for plural purpose
                } else {
                    String unreadMessage = String.format(context.getString(R.string.num_messages_unread), chatListActivity.unreadMessagesCount);
                    txtUnreadMessageView.setText(unreadMessage);
                }

                // Records where the divider was last bound.
                tempPos = position;

            } else {
                txtUnreadMessageView.setVisibility(View.GONE);
            }

            // handle chat by name
            if (chatListItems.getChatMyGroupId() > 0) {

                // In a group, own messages need no name on the bubble.
                if (chatListItems.getChatFromId() == myUserId) {
                    txtChatByName.setVisibility(View.GONE);
                } else {
                    // Messages from others in a group show the sender's name, coloured by
                    // CommonUtils.getColorForUserId from the sender id.
                    txtChatByName.setVisibility(View.VISIBLE);
                    txtChatByName.setText(chatListItems.getChatFromName());
                    txtChatByName.setTextColor(CommonUtils.getColorForUserId(chatListItems.getChatFromId()));
                }
            } else {
                // Rows with no positive group id show no sender name.
                txtChatByName.setVisibility(View.GONE);
            }

            // handle chat star message view
            if (chatListActivity != null) {

                // Linear scan of the activity's starred ids for this chat id, stopping at the
                // first match; it runs for every bound row.
                boolean isStar = false;

                for (Long chatId : chatListActivity.starredMessageChatIds) {
                    if (chatId == chatListItems.getChatId()) {
                        isStar = true;
                        break;
                    }
                }

                if (isStar) {
                    chatStarred.setVisibility(View.VISIBLE);
                } else {
                    chatStarred.setVisibility(View.GONE);
                }
            }


            try {

                // A positive idInReplyOf marks this message as a reply.
                if (chatListItems.getIdInReplyOf() > 0 ) {


                    // The quoted message is rebuilt from JSON stored on this item, not looked up
                    // in chatArrayList, so the preview does not depend on the original being
                    // loaded.
                    ChatListItems chatListItemsReplyOf = ChatListItems.fromJson(chatListItems.getDataInReplyOf());

                    if(chatListItemsReplyOf != null) {

                        // Made visible before the kind checks; the notification branch hides it
                        // again.
                        chatReplyView.setVisibility(View.VISIBLE);

                        // Quotes of notification messages show no preview at all.
                        if (chatListItemsReplyOf.getChatData().getNotification() != null) {
                            chatReplyView.setVisibility(View.GONE);

                        } else if (CommonUtils.isMultimediaChat(chatListItemsReplyOf.getChatData())) {

                            // Multimedia quote: the thumbnail card is shown first and hidden again
                            // below when no image URL is found.
                            replyImage.setVisibility(View.VISIBLE);
                            chatReplyImage.setVisibility(View.VISIBLE);

                            // Defaults: no thumbnail and an empty body for any multimedia kind not
                            // listed below.
                            String imageUrl = "";
                            String bodyMessage = "";

                            ChatData chatData = chatListItemsReplyOf.getChatData();
                            if (chatData.getChatImage() != null) {

                                imageUrl = chatData.getChatImage().getImageUrl();
                                // Falls back to the fixed label Image when the caption is null or
                                // empty; the other kinds below also use fixed English labels
                                // rather than string resources.
                                bodyMessage = TextUtils.isEmpty(chatData.getChatImage().getImageText()) ? "Image" : chatData.getChatImage().getImageText();

                            } else if (chatData.getChatVideo() != null) {

                                // The video URL is handed to Glide as the thumbnail source.
                                imageUrl = chatData.getChatVideo().getVideoUrl();

                                String videoSize = "";
                                if (chatData.getVediosize() != null)
                                    videoSize = chatData.getVediosize();
                                else if (chatData.getFilesize() != null)
                                    videoSize = chatData.getFilesize();

                                // Example: a video size of 3 MB gives Video (3 MB); with neither
                                // size field set the body reads Video ().
                                bodyMessage = "Video (" + videoSize + ")";

                            } else if (chatData.getChatGIF() != null) {

                                imageUrl = chatData.getChatGIF().getGifUrl();
                                // GIF quotes use the GIF URL as thumbnail and the fixed label Gif.
                                bodyMessage = "Gif";

                            } else if (chatData.getChatAudio() != null) {

                                // Audio quotes have no thumbnail; the body uses the audio size,
                                // else the general file size, else nothing, inside Audio ( ).
                                String size = "";

                                if (chatData.getAudiosize() != null) {

                                    size = chatData.getAudiosize();
                                } else if (chatData.getFilesize() != null) {

                                    size = chatData.getFilesize();
                                }

                                bodyMessage = "Audio (" + size + ")";

                            } else if (chatData.getChatDocument() != null) {

                                String size = "";
                                if (chatData.getFilesize() != null)
                                    size = chatData.getFilesize();

                                // Documents use only the general file size, for example Document
                                // (120 KB); imageUrl stays empty.
                                bodyMessage = "Document (" + size + ")";
                            }

                            // Audio and document quotes leave imageUrl empty, so the thumbnail
                            // card made visible above is hidden again.
                            if (!TextUtils.isEmpty(imageUrl)) {
                                Glide.with(context)
                                        .load(imageUrl)
                                        .centerCrop()
                                        .into(replyImage);
                            } else {
                                chatReplyImage.setVisibility(View.GONE);
                                replyImage.setVisibility(View.GONE);
                            }

                            chatBody.setText(bodyMessage);


                        } else if (chatListItemsReplyOf.getChatData().getChatYTVideo() != null) {

                            // YouTube quotes use the video's default thumbnail and its text as the
                            // body.
                            ChatData chatData = chatListItemsReplyOf.getChatData();
                            String videoId = CommonUtils.getYoutubeVideoId(chatData.getChatYTVideo().getYtVideoUrl());
                            String thumbnailUrl = "http://img.youtube.com/vi/" + videoId + "/default.jpg";
                            String videoText = chatData.getChatYTVideo().getYtVideoText();

                            Glide.with(context)
                                    .load(thumbnailUrl)
                                    .centerCrop()
                                    .into(replyImage);

                            chatBody.setText(videoText);

                        } else if (chatListItemsReplyOf.getChatData().getChatContact() != null) {

                            ChatData chatData = chatListItemsReplyOf.getChatData();
                            String url = chatData.getChatContact().getPic();
                            // Contact quotes show Contact : plus the name, with the contact
                            // picture or the default profile picture.
                            String contactName = "Contact : " + chatData.getChatContact().getName();

                            Glide.with(context)
                                    .load(url)
                                    .placeholder(R.drawable.ic_default_profile_pic)
                                    .centerCrop()
                                    .into(replyImage);

                            chatBody.setText(contactName);


                        } else if (chatListItemsReplyOf.getChatData().getChatLocation() != null) {

                            ChatData chatData = chatListItemsReplyOf.getChatData();
                            String url = chatData.getChatLocation().getLocationImageUrl();
                            Glide.with(context)
                                    .load(url)
                                    .placeholder(R.drawable.location_thumb)
                                    .centerCrop()
                                    .into(replyImage);

                            // Location quotes show the map image and the label Location.
                            chatBody.setText("Location");


                        } else if (chatListItemsReplyOf.getChatData().getChatPoll() != null) {

                            // Polls, events and news have no thumbnail and a fixed label; events
                            // add the event name.
                            String data = "Poll";
                            chatReplyImage.setVisibility(View.GONE);
                            replyImage.setVisibility(View.GONE);
                            chatBody.setText(data);

                        } else if (chatListItemsReplyOf.getChatData().getChatEvent() != null) {

                            String data = "Event : " + chatListItemsReplyOf.getChatData().getChatEvent().getName();
                            chatReplyImage.setVisibility(View.GONE);
                            replyImage.setVisibility(View.GONE);
                            chatBody.setText(data);

                        } else if (chatListItemsReplyOf.getChatData().getChatNews() != null) {

                            String data = "News";
                            chatReplyImage.setVisibility(View.GONE);
                            replyImage.setVisibility(View.GONE);
                            chatBody.setText(data);
                        } else {

                            // Plain text quotes have no thumbnail and show the quoted text as
                            // body.
                            chatReplyImage.setVisibility(View.GONE);
                            replyImage.setVisibility(View.GONE);

                            String text = chatListItemsReplyOf.getChatData().getText();
                            chatBody.setText(text);
                        }


                        // Display proper name in ReplyView

                        // If me, set "You"
                        if (chatListItemsReplyOf.getChatFromId() == myUserId) {
                            // The quote title is You for the signed-in user's own message, the
                            // sender name in a group conversation, and in one-to-one chats the
                            // sender name or, when that is null or empty, the activity's
                            // groupName.
                            titleName.setText("You");

                        } else if (chatListActivity.groupId > 0) { // Group Message

                            // A positive groupId on the activity marks a group conversation.
                            String name = chatListItemsReplyOf.getChatFromName();
                            titleName.setText(name);

                        } else { // Individual Message

                            String chatName = chatListItemsReplyOf.getChatFromName();
                            if (TextUtils.isEmpty(chatName)) {
                                chatName = chatListActivity.groupName;
                            }

                            titleName.setText(chatName);
                        }
                    }else{
                        // JSON that fromJson cannot turn into an item hides the card.
                        chatReplyView.setVisibility(View.GONE);
                    }

                } else {
                    // Not a reply: hide the card a recycled view may still show.
                    chatReplyView.setVisibility(View.GONE);
                }

            } catch (Exception e){
                // Reply preview errors are printed here; since this is the last step, everything
                // else in the row is already bound.
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a CHAT_STATUS ordinal to an icon. Pending, sent and delivered each have their own;
     * every other value, including unknown ones, shows the read icon.
     */
    private int getChatStatusImage(int chatStatus) {

        int chatStatusImage = 0;

        if (chatStatus == Constants.CHAT_STATUS.CHAT_PENDING.ordinal()) {

            // CHAT IS PENDING
            chatStatusImage = R.drawable.ic_status_pending;

        } else if (chatStatus == Constants.CHAT_STATUS.CHAT_SENT.ordinal()) {

            // CHAT IS SENT
            chatStatusImage = R.drawable.ic_status_sent;

        } else if (chatStatus == Constants.CHAT_STATUS.CHAT_DELIVERED.ordinal()) {

            // CHAT IS DELIVERED
            chatStatusImage = R.drawable.ic_status_delivered;

        } else {

            // CHAT IS READ
            chatStatusImage = R.drawable.ic_status_read;
        }

        return chatStatusImage;
    }

    /**
     * The count comes straight from the shared list, so changes to it by the caller need a notify
     * call before the RecyclerView sees them.
     */
    @Override
    public int getItemCount() {
        return chatArrayList.size();
    }

    /**
     * The type is the ordinal ChatData.getChatDataType computes for the item's data, compared with
     * CHAT_TYPE ordinals in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            return ChatData.getChatDataType(chatArrayList.get(position).getChatData());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any exception the superclass value 0 is returned and treated like any other ordinal.
        return super.getItemViewType(position);
    }

    /**
     * A TextView reports -1 at both ends when nothing is selected. With autolinked text, pressing
     * a link selects its span, so either end other than -1 is taken to mean the press was on a
     * link.
     */
    private boolean isLinkClicked(TextView textView) {

        return textView.getSelectionStart() != -1
                || textView.getSelectionEnd() != -1;
    }

    private String getLinkUrl(TextView textView) {

        // Returns the selected characters. Example: text see docs here with selection 4 to 8 gives
        // docs.
        String url = textView.getText().toString().
                substring(textView.getSelectionStart(),
                        textView.getSelectionEnd());
        return url;
    }

    /**
     * Offers chat, profile and add-to-contacts actions for a shared contact that is a registered
     * user. Returns silently when the item has no data, no contact, or a contact id of -1 or 0.
     */
    private void showContactClickDialog(ChatListItems chatListItems) {

        ChatData chatData = chatListItems.getChatData();

        if (chatData == null) return;

        ChatContact chatContact = chatData.getChatContact();

        if (chatContact == null) return;

        // Starts with one slot.
        String[] operations = new String[1];
        // copyOf grows the array to three slots, padding with null; all three are filled below.
        operations = Arrays.copyOf(operations, operations.length + 2);

        // Options are only offered for contacts that are registered users
        if (chatContact.getId() == -1 || chatContact.getId() == 0) {
            // Ids -1 and 0 get no dialog, so tapping such a contact row outside selection mode
            // does nothing.
            return;
        }

        // 1. Chat
        // 2. Profile
        // 3. Add to contacts
        operations[0] = context.getString(R.string.chat);
        // Profile and add-to-contacts follow chat in the list.
        operations[1] = context.getString(R.string.profile);
        operations[2] = context.getString(R.string.add_to_contacts);

        // A final copy for the listener; options are matched by their localized text, so their
        // order here does not decide which action runs.
        final String finalOperations[] = operations;

        AlertDialogUtils.showAlertDialogWithListOptions(context, finalOperations, new AlertDialogUtils.OptionsListener() {
            @Override
            public void onOptionClick(DialogInterface dialog, int position) {

                if (finalOperations[position].equals(context.getString(R.string.chat))) {

                    // Opens a one-to-one chat with the contact id negated, so 42 becomes -42,
                    // together with name, picture and -1L.
                    long contact_id = chatContact.getId();
                    String name = chatContact.getName();
                    String pic = chatContact.getPic();

                    // Open one 2 one chat activity
                    ChatListActivity1.startActivity(context, contact_id * -1, name, pic, -1L);

                } else if (finalOperations[position].equals(context.getString(R.string.profile))) {
                    // Opens UserProfileActivity with the contact id under Constants.USER_ID.
                    long contact_id = chatContact.getId();

                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra(Constants.USER_ID, contact_id);
                    context.startActivity(intent);

                } else if (finalOperations[position].equals(context.getString(R.string.add_to_contacts))) {

                    // The positive button creates a new contact from name and number; the negative
                    // one passes the number to CommonUtils.editContact for an existing contact.
                    AlertDialogUtils.showAlertDialogWithTwoButtons(context, context.getString(R.string.create_new_contact_or_add_existing), context.getString(R.string.new_str), context.getString(R.string.existing), new AlertDialogUtils.Listener() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog) {

                            CommonUtils.addToContacts(context, chatContact.getName(), chatContact.getNumber());
                        }

                        @Override
                        public void onNegativeButtonClick(DialogInterface dialog) {

                            CommonUtils.editContact(context, chatContact.getNumber());
                        }
                    });
                }
            }
        });
    }

    /**
     * Collects, in list order, the image items whose URL lacks the Amazon S3 prefix. The result
     * feeds the gallery opened from an image tap.
     */
    private List<ChatListItems> getImagePathFromList(List<ChatListItems> chatArrayList) {

        List<ChatListItems> imageUrlList = new ArrayList<>();

        for (ChatListItems chatListItems : chatArrayList) {

            // Items of other kinds return a null ChatImage and are skipped.
            ChatImage chatImage = chatListItems.getChatData().getChatImage();

            if (chatImage != null) {

                String imageUrl = chatImage.getImageUrl();

                if (!imageUrl.contains("https://s3.ap-south-1.amazonaws.com/")) {
                    imageUrlList.add(chatListItems);
                }
            }
        }

        return imageUrlList;
    }

    /**
     * Cancels a running upload or download for the media row at position: finds the transfer id,
     * cancels it with the AWS transfer utility, drops the mapping, marks the item cancelled,
     * stores it and redraws the row.
     */
    private void processCancelUploadingDownloading(int position) {

        ChatListItems chatListItems = chatArrayList.get(position);
        ChatData chatData = chatListItems.getChatData();
        // ChatData.getChatType returns the payload object, whose class picks the URL getter below;
        // kinds without a file leave url null.
        Object messageDataObj = ChatData.getChatType(chatData);

        if (messageDataObj == null) return;

        String url = null;

        if (messageDataObj instanceof ChatImage) {
            url = chatData.getChatImage().getImageUrl();
        } else if (messageDataObj instanceof ChatGIF) {
            url = chatData.getChatGIF().getGifUrl();
        } else if (messageDataObj instanceof ChatAudio) {
            url = chatData.getChatAudio().getAudioUrl();
        } else if (messageDataObj instanceof ChatVideo) {
            url = chatData.getChatVideo().getVideoUrl();
        } else if (messageDataObj instanceof ChatDocument) {
            url = chatData.getChatDocument().getDocUrl();
        }

        int multimediaStatus = chatData.getMultimediaStatus().getMultimediaStatus();

        // Nothing to cancel without a URL or when the status is 0.
        if (url == null || multimediaStatus == 0) {
            // Nothing to cancel
            return;
        }

        // Upload path: the transfer is found by file name.
        if (multimediaStatus == Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING.ordinal()) {

            // The file name is the text after the last slash, such as abc.mp4 for a URL ending
            // /chat/abc.mp4.
            String filename = url.substring(url.lastIndexOf("/") + 1);

            // Check if internet connection is available or not
            if (CommonUtils.isConnectionAvailable(context)) {

                // Reads the transfer record stored in user preferences under that file name; this
                // path runs only with a connection, otherwise a dialog is shown.
                AWSFileMapper awsFileMapper = CommonUtils.getAWSFileMapperByFileName(userPreferences, filename);

                if (awsFileMapper != null) {

                    int fileID = awsFileMapper.getFileId();
                    // The cancel goes to the transfer utility by the id held in the mapper.
                    AWSUtils.getTransferUtilities(context).cancel(fileID);
                    // The upload's transfer record is deleted as well as cancelled; the download
                    // path below only cancels.
                    AWSUtils.getTransferUtilities(context).deleteTransferRecord(fileID);
                    // Removing the mapper entry keeps a later lookup by this file name from
                    // finding the cancelled transfer.
                    CommonUtils.removeFromAWSFileMapper(userPreferences, fileID);

                    int updatedMultimediaStatus = Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING_CANCELLED.ordinal();
                    chatListItems.getChatData().getMultimediaStatus().setMultimediaStatus(updatedMultimediaStatus);

                    chatArrayList.set(position, chatListItems);
                    // The cancelled state is stored so it survives reloading the conversation.
                    databaseHandler.updateChatData(chatListItems);

                    notifyItemChanged(position);

                } else {
                    // Without a mapper there is no transfer id to cancel; only the in-memory
                    // status changes and the row is redrawn.
                    int updatedMultimediaStatus = Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING_CANCELLED.ordinal();
                    chatListItems.getChatData().getMultimediaStatus().setMultimediaStatus(updatedMultimediaStatus);
                    notifyItemChanged(position);
                }

            } else {
                // Without a connection the upload is left running and the user only sees this
                // dialog.
                AlertDialogUtils.showAlertDialogWithSingleButton(context, context.getString(R.string.no_internet_connection), new AlertDialogUtils.SingleListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }

        } else if (multimediaStatus == Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_DOWNLOADING.ordinal()) {

            // Downloads are keyed by chat id and group id joined by a comma, so chat 120 in group
            // 7 gives 120,7. No connection check is made on this path.
            String chatGroupIdCombo = chatListItems.getChatId()
                    + ","
                    + chatListItems.getChatMyGroupId();
            // When no mapper matches, nothing changes and the row keeps its progress layout.
            AWSFileMapper awsFileMapper = CommonUtils.getAWSFileMapperByChatGroupCombo(userPreferences, chatGroupIdCombo);

            if (awsFileMapper != null) {

                int fileID = awsFileMapper.getFileId();
                AWSUtils.getTransferUtilities(context).cancel(fileID);
                // The mapper entry is removed after the cancel so the key no longer finds this
                // transfer.
                CommonUtils.removeFromAWSFileMapper(userPreferences, fileID);

                int updatedMultimediaStatus = Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_DOWNLOADING_CANCELLED.ordinal();
                chatListItems.getChatData().getMultimediaStatus().setMultimediaStatus(updatedMultimediaStatus);

                chatArrayList.set(position, chatListItems);
                // Saved through updateChatDataByChatIdGroupId, while the upload path uses
                // updateChatData.
                databaseHandler.updateChatDataByChatIdGroupId(chatListItems);
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Routes presses on a message TextView: plain presses go to the row so selection works over
     * the text, while presses on a link are left to the link or copy it.
     */
    private void handleChatMessageClick(TextView textView, RelativeLayout rootLayout) {

        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (!isLinkClicked(textView)) {

                    // Not on a link: acts like a long press on the row, which may start selection
                    // mode.
                    rootLayout.performLongClick();

                } else {

                    // On a link: sets the activity's isLongPressed flag, copies the link text to
                    // the clipboard and shows a toast.
                    chatListActivity.isLongPressed = true;
                    String weblink = getLinkUrl(textView);
                    CommonUtils.copyTextToClipBoard(context, weblink);
                    CommonUtils.showToast(context, context.getString(R.string.copied));
                }

                // Returning true consumes the long press so no click follows.
                return true;
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Taps on a link are not forwarded, leaving the link's own handling alone.
                if (!isLinkClicked(textView)) {
                    rootLayout.performClick();
                }
            }
        });
    }

    /**
     * Sets the status on the item's existing ChatData and returns the same item object, so the
     * list entry already carries the change before callers call set.
     */
    private ChatListItems updateChatMultimediaDownloadStatus(ChatListItems chatListItems, int updatedMultimediaStatus) {

        ChatData chatData = chatListItems.getChatData();
        chatData.getMultimediaStatus().setMultimediaStatus(updatedMultimediaStatus);
        chatListItems.setChatData(chatData);

        return chatListItems;
    }

    /**
     * Formats milliseconds as minutes and seconds with the audio_time_current resource. Example:
     * 75,500 ms gives 75 total seconds, so 15 seconds and 1 minute; minutes wrap at 60.
     */
    public String updateTime(int currentPosition) {
        int totalSecs = currentPosition / 1000;
        int secs = totalSecs % 60;
        int mins = (totalSecs / 60) % 60;

        return String.format(context.getString(R.string.audio_time_current), mins, secs);
    }

    /**
     * Flips a play button icon while selection mode is on: idle or paused shows pause, any other
     * state shows play. Exceptions, such as a missing audio entry, are ignored.
     */
    public void handleContextImageModeClickEvents(ImageView imgPlayPause, int adapterPosition) {

        if (chatListActivity.isContextMode) {
            try {

                AudioStatus audioStatus = chatListActivity.audioStatusList.get(adapterPosition);

                if (audioStatus.getAudioState() == AudioStatus.AUDIO_STATE.IDLE.ordinal()
                        || audioStatus.getAudioState() == AudioStatus.AUDIO_STATE.PAUSED.ordinal()) {

                    imgPlayPause.setImageResource(R.drawable.ic_pause_audio);
                } else {
                    imgPlayPause.setImageResource(R.drawable.ic_play_audio);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Toggles a row's selection while selection mode is on and does nothing otherwise. Example:
     * with 2 selected, tapping an unselected row raises selectionCount to 3 and passes 3 to
     * prepareSelection.
     */
    public void handleContextModeClickEvents(RelativeLayout rootLayout, int adapterPosition) {

        if (chatListActivity.isContextMode) {
            try {
                ChatListItems chatListItems = chatArrayList.get(adapterPosition);
                boolean chatSelectedStatus = chatListItems.isChatSelectedStatus();

                if (chatSelectedStatus) { // Remove Selection

                    selectionCount--;
                    chatListItems.setChatSelectedStatus(false);
                    // The background changes directly on the view, without a rebind; the flag on
                    // the item keeps the next bind consistent.
                    rootLayout.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
                } else { // Show Selection

                    selectionCount++;
                    chatListItems.setChatSelectedStatus(true);
                    rootLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.colorPrimaryAlpha20));
                }
                // The activity is told the item and the new count after every toggle.
                chatListActivity.prepareSelection(chatListItems, selectionCount);
            } catch (Exception e) {
            }
        }
    }

    /**
     * True when the previous row was created on the same calendar day, compared by day, month and
     * year in the default time zone. Example: 23:50 followed by 00:10 the next day gives false, so
     * a header is drawn. The first row gets false.
     */
    private boolean isAboveChatFromSameDate(List<ChatListItems> chatArrayList, ChatListItems chatListItems, int position) {

        boolean isChatAboveFromSameDate = false;

        Calendar aboveCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();

        // Both calendars keep the current time when there is no previous row; the position test
        // below then decides.
        if (position > 0) {

            ChatListItems aboveChatListItem = chatArrayList.get(position - 1);
            long aboveCreateTime = aboveChatListItem.getChatCreateTime();
            aboveCalendar.setTimeInMillis(aboveCreateTime);

            long currentCreateTime = chatListItems.getChatCreateTime();
            currentCalendar.setTimeInMillis(currentCreateTime);
        }

        if (position > 0
                && aboveCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH)
                && aboveCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
                && aboveCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {

            isChatAboveFromSameDate = true;
        }

        return isChatAboveFromSameDate;
    }

    /**
     * Mirror of isAboveChatFromSameDate for the next row; the last row gets false.
     */
    private boolean isBelowChatFromSameDate(List<ChatListItems> chatArrayList, ChatListItems chatListItems, int position) {

        boolean isChatBelowFromSameDate = false;

        Calendar belowCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();

        if (position < chatArrayList.size() - 1) {

            ChatListItems belowChatListItem = chatArrayList.get(position + 1);
            long belowCreateTime = belowChatListItem.getChatCreateTime();
            belowCalendar.setTimeInMillis(belowCreateTime);

            long currentCreateTime = chatListItems.getChatCreateTime();
            currentCalendar.setTimeInMillis(currentCreateTime);
        }

        if (position < chatArrayList.size() - 1
                && belowCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH)
                && belowCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
                && belowCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {

            isChatBelowFromSameDate = true;
        }

        return isChatBelowFromSameDate;
    }

    /**
     * Removes each given item with List.remove, which deletes the first element equal to it by
     * ChatListItems.equals, then redraws the whole list.
     */
    public void removeChats(List<ChatListItems> chatArrayListSelected) {

        for (ChatListItems chatListItems : chatArrayListSelected) {
            chatArrayList.remove(chatListItems);
        }

        notifyDataSetChanged();
    }

    public void highlightSelectedChat(int position) {

        // Replaces the activity's selectedChatsArray with a fresh array sized to the list; a
        // position outside the list throws ArrayIndexOutOfBoundsException on the next line.
        chatListActivity.selectedChatsArray = new boolean[chatArrayList.size()];
        Arrays.fill(chatListActivity.selectedChatsArray, false);
        // Only this index is marked.
        chatListActivity.selectedChatsArray[position] = true;
        // Only this row is redrawn.
        notifyItemChanged(position);
    }

    /**
     * Holds a text or news row. The row handles long press and taps for selection, the message
     * text forwards presses through handleChatMessageClick, and the reply card jumps to the quoted
     * message.
     */
    private class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        FrameLayout dynamicFrameLayout;
        EmojiTextView chatMessage;
        EmojiTextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        TextView txtUnreadMessageView;
        ImageView chatSentStatus;
        ImageView chatStarred;
        EmojiTextView txtChatMessageTitleNews;
        EmojiTextView txtChatMessageNewsLink;
        ImageView imgSchedule;

        CardView chatReplyView;
        CardView chatReplyImage;
        ImageView replyImage;
        TextView titleName;
        TextView chatBody;

        TextViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) itemView.findViewById(R.id.bubbleBackgroundLayout);
            dynamicFrameLayout = (FrameLayout) itemView.findViewById(R.id.dynamicFrameLayout);
            chatMessage = (EmojiTextView) itemView.findViewById(R.id.txtChatMessage);
            // The autolink mask for web addresses, e-mail addresses and phone numbers is set
            // before any text, so it applies to each setText made while binding.
            chatMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            txtChatByName = (EmojiTextView) itemView.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) itemView.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) itemView.findViewById(R.id.dateHeaderView);
            txtUnreadMessageView = (TextView) itemView.findViewById(R.id.txtUnreadMessageView);
            chatSentStatus = (ImageView) itemView.findViewById(R.id.chatSentStatus);
            chatStarred = (ImageView) itemView.findViewById(R.id.chatStarred);
            txtChatMessageTitleNews = (EmojiTextView) itemView.findViewById(R.id.txtChatMessageTitleNews);
            txtChatMessageNewsLink = (EmojiTextView) itemView.findViewById(R.id.txtChatMessageNewsLink);
            imgSchedule = (ImageView) itemView.findViewById(R.id.imgSchedule);

            chatReplyView = itemView.findViewById(R.id.chatReplyView);
            chatReplyImage = itemView.findViewById(R.id.chatReplyImage);
            replyImage = itemView.findViewById(R.id.replyImage);
            titleName = itemView.findViewById(R.id.titleName);
            chatBody = itemView.findViewById(R.id.chatBody);

            // Attaches the reply-card listener; each holder with a reply card does this once in
            // its constructor.
            scrollToReplyedChatIfExsists(chatReplyView, this);

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press starts selection mode and selects this row; when selection mode
                    // is already on it only consumes the press.
                    if (!chatListActivity.isContextMode) {

                        try {

                            int adapterPosition = getAdapterPosition();
                            chatListActivity.enableContextMode();
                            handleContextModeClickEvents(rootLayout, adapterPosition);

                        } catch (Exception e) {
                        }
                    }
                    // Returning true keeps a click from following the long press.
                    return true;
                }
            });

            // Presses on the message text reach the row unless they land on a link.
            handleChatMessageClick(chatMessage, rootLayout);

            // Row taps go to onClick, which toggles selection only while selection mode is on.
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.rootLayout) {
                handleContextModeClickEvents(rootLayout, getAdapterPosition());
            }
        }
    }

    /**
     * Holds an image row. Taps open the gallery for local images, download remote ones or retry a
     * cancelled upload; long press selects only when no transfer runs and the download icon is
     * hidden.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        EmojiTextView chatMessage;
        EmojiTextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        TextView txtUnreadMessageView;
        ImageView chatSentStatus;
        ImageView imgRounder;
        ImageView imgChatPic;
        ImageView imgDownloadPic;
        ImageView chatStarred;
        public RelativeLayout layoutProgress;
        ImageView imgCancelProcessing;
        public ProgressBar progressBar;

        CardView chatReplyView;
        CardView chatReplyImage;
        ImageView replyImage;
        TextView titleName;
        TextView chatBody;

        ImageViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) itemView.findViewById(R.id.bubbleBackgroundLayout);
            chatMessage = (EmojiTextView) itemView.findViewById(R.id.txtChatMessage);
            chatMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            txtChatByName = (EmojiTextView) itemView.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) itemView.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) itemView.findViewById(R.id.dateHeaderView);
            txtUnreadMessageView = (TextView) itemView.findViewById(R.id.txtUnreadMessageView);
            chatSentStatus = (ImageView) itemView.findViewById(R.id.chatSentStatus);
            imgRounder = (ImageView) itemView.findViewById(R.id.imgRounder);
            imgChatPic = (ImageView) itemView.findViewById(R.id.imgChatPic);
            imgDownloadPic = (ImageView) itemView.findViewById(R.id.imgDownloadPic);
            chatStarred = (ImageView) itemView.findViewById(R.id.chatStarred);
            layoutProgress = (RelativeLayout) itemView.findViewById(R.id.layoutProgress);
            imgCancelProcessing = (ImageView) itemView.findViewById(R.id.imgCancelProcessing);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            // Progress runs on a 0 to 100 scale.
            progressBar.setMax(100);

            chatReplyView = itemView.findViewById(R.id.chatReplyView);
            chatReplyImage = itemView.findViewById(R.id.chatReplyImage);
            replyImage = itemView.findViewById(R.id.replyImage);
            titleName = itemView.findViewById(R.id.titleName);
            chatBody = itemView.findViewById(R.id.chatBody);

            scrollToReplyedChatIfExsists(chatReplyView, this);

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    // Selection is refused while a transfer runs or while the download icon shows;
                    // the press is still consumed.
                    if (!isChatFileProcessing(chatListItems)
                            && imgDownloadPic.getVisibility() != View.VISIBLE) {

                        if (!chatListActivity.isContextMode) {
                            chatListActivity.enableContextMode();
                            handleContextModeClickEvents(rootLayout, adapterPosition);
                        }
                    }

                    return true;
                }
            });

            handleChatMessageClick(chatMessage, rootLayout);

            // Long presses on the picture and the download icon are forwarded to the row so the
            // same selection rule applies.
            imgChatPic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    rootLayout.performLongClick();
                    return true;
                }
            });

            imgDownloadPic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    rootLayout.performLongClick();
                    return true;
                }
            });

            // Row taps go to onClick below.
            rootLayout.setOnClickListener(this);

            // Image tap: needs storage write permission, ignores taps during a transfer, and in
            // selection mode toggles selection instead of opening anything.
            imgChatPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Check Permission
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Without permission a dialog explains the denial and nothing else
                        // happens.
                        CommonUtils.showPermissionsDeniedDialog(context);
                        return;
                    }

                    // Assigns the adapter-wide position field. startFileDownloadService reads this
                    // field.
                    position = getAdapterPosition();
                    // position is the shared field assigned just above; startFileDownloadService
                    // reads it below.
                    ChatListItems chatListItems = chatArrayList.get(position);

                    // Taps during an upload or download are ignored.
                    if (!isChatFileProcessing(chatListItems)) {

                        if (!chatListActivity.isContextMode) {

                            try {
                                ChatData chatData = chatListItems.getChatData();
                                ChatImage chatImage = chatData.getChatImage();

                                if (chatImage != null) {

                                    String url = chatImage.getImageUrl();
                                    Log.i("imageURI", url);

                                    // An Amazon S3 URL means the image is not local yet: either
                                    // its cancelled upload is retried or it is downloaded.
                                    if (url.contains("https://s3.ap-south-1.amazonaws.com/")) {

                                        // Retry the upload if it was cancelled
                                        if (chatData.getMultimediaStatus().getMultimediaStatus() == Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING_CANCELLED.ordinal()) {

                                            // Example: a URL ending /abc_pre_download.jpg gives
                                            // fileName abc_pre_download.jpg, looked up in the
                                            // internal storage directory.
                                            String fileName = url.substring(url.lastIndexOf("/") + 1);
                                            String filePath = CommonUtils.getInternalStorageDirectory() + "/" + fileName;

                                            // The same name with _pre_download replaced by
                                            // _normal, here abc_normal.jpg; both files are
                                            // uploaded again. A name without _pre_download gives
                                            // the same file twice.
                                            String normalImage = fileName.replace("_pre_download", "_normal");
                                            String normalImagePath = CommonUtils.getInternalStorageDirectory() + "/" + normalImage;

                                            List<File> filesToUpload = new ArrayList<>();
                                            filesToUpload.add(new File(filePath));
                                            filesToUpload.add(new File(normalImagePath));

                                            String foldername = Constants.FILE_TYPE.image.name();
                                            // The upload is handed to the host activity with the
                                            // image folder name and key prefix chat/image/.
                                            chatListActivity.uploadFilesOnAWS(filesToUpload, foldername, "chat/image/");

                                            int updatedMultimediaStatus = Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING.ordinal();
                                            // Status becomes UPLOADING, so the row shows its
                                            // progress layout and ignores taps while that status
                                            // stays.
                                            ChatListItems updatedChatListItems = updateChatMultimediaDownloadStatus(chatListItems, updatedMultimediaStatus);

                                            // Stored before the list entry is set and the row
                                            // redrawn.
                                            databaseHandler.updateChatData(updatedChatListItems);
                                            chatArrayList.set(position, updatedChatListItems);
                                            notifyItemChanged(position);
                                        } else {
                                            String preDownloadImagePath = url;
                                            // A remote image that is not a cancelled upload is
                                            // downloaded; the request asks for the _normal variant
                                            // of the stored URL.
                                            String normalImagePath = preDownloadImagePath.replace("_pre_download", "_normal");
                                            startFileDownloadService(chatListItems.getChatId(), chatListItems.getChatMyGroupId(), normalImagePath);
                                        }

                                    } else {
                                        // A local image opens FilesDisplayActivity with every
                                        // local image in the conversation as JSON under
                                        // CHAT_IMAGES and the tapped URL under CHAT_IMAGE.
                                        Intent intent = new Intent(context, FilesDisplayActivity.class);
                                        List<ChatListItems> imageList = getImagePathFromList(chatArrayList);
                                        String jsonList = GsonUtils.getInstance().toJson(imageList);
                                        intent.putExtra(Constants.CHAT_IMAGES, jsonList);
                                        intent.putExtra(Constants.CHAT_IMAGE, url);
                                        context.startActivity(intent);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // In selection mode the tap toggles selection, except on rows still
                            // showing the download icon.
                            if (imgDownloadPic.getVisibility() != View.VISIBLE) {
                                rootLayout.performClick();
                            }
                        }
                    }
                }
            });

            // The download icon reuses the image tap handler, including its permission and
            // transfer checks.
            imgDownloadPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgChatPic.performClick();
                }
            });

            // Cancels the running transfer for this row; see processCancelUploadingDownloading.
            imgCancelProcessing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    processCancelUploadingDownloading(adapterPosition);
                }
            });
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.rootLayout) {

                int adapterPosition = getAdapterPosition();
                ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                // Selection toggles only for rows with no transfer running and no download icon,
                // matching the long press rule.
                if (!isChatFileProcessing(chatListItems)
                        && imgDownloadPic.getVisibility() != View.VISIBLE) {

                    handleContextModeClickEvents(rootLayout, getAdapterPosition());
                }
            }
        }
    }

    /**
     * Holds a YouTube video row. Thumbnail and play button open YoutubePlayerActivity; there is no
     * download or cancel control.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        EmojiTextView chatMessage;
        EmojiTextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        TextView txtUnreadMessageView;
        ImageView chatSentStatus;
        ImageView imgChatPic;
        ImageView imgRounder;
        ImageView imgPlayMedia;
        TextView txtFileTitle;
        TextView txtFileSize;
        TextView txtFileType;
        public ProgressBar progressBar;
        ImageView chatStarred;
        RelativeLayout layoutProgress;

        CardView chatReplyView;
        CardView chatReplyImage;
        ImageView replyImage;
        TextView titleName;
        TextView chatBody;

        VideoViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) itemView.findViewById(R.id.bubbleBackgroundLayout);
            chatMessage = (EmojiTextView) itemView.findViewById(R.id.txtChatMessage);
            chatMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            txtChatByName = (EmojiTextView) itemView.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) itemView.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) itemView.findViewById(R.id.dateHeaderView);
            txtUnreadMessageView = (TextView) itemView.findViewById(R.id.txtUnreadMessageView);
            chatSentStatus = (ImageView) itemView.findViewById(R.id.chatSentStatus);
            imgChatPic = (ImageView) itemView.findViewById(R.id.imgChatPic);
            imgRounder = (ImageView) itemView.findViewById(R.id.imgRounder);
            imgPlayMedia = (ImageView) itemView.findViewById(R.id.imgPlayMedia);
            txtFileTitle = (TextView) itemView.findViewById(R.id.txtFileTitle);
            txtFileSize = (TextView) itemView.findViewById(R.id.txtFileSize);
            txtFileType = (TextView) itemView.findViewById(R.id.txtFileType);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            progressBar.setMax(100);
            chatStarred = (ImageView) itemView.findViewById(R.id.chatStarred);
            layoutProgress = (RelativeLayout) itemView.findViewById(R.id.layoutProgress);

            chatReplyView = itemView.findViewById(R.id.chatReplyView);
            chatReplyImage = itemView.findViewById(R.id.chatReplyImage);
            replyImage = itemView.findViewById(R.id.replyImage);
            titleName = itemView.findViewById(R.id.titleName);
            chatBody = itemView.findViewById(R.id.chatBody);

            scrollToReplyedChatIfExsists(chatReplyView, this);

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    // Long press selects when no transfer is marked running; these rows have no
                    // download icon to check.
                    if (!isChatFileProcessing(chatListItems)) {

                        if (!chatListActivity.isContextMode) {
                            chatListActivity.enableContextMode();
                            handleContextModeClickEvents(rootLayout, adapterPosition);
                        }
                    }

                    return true;
                }
            });

            handleChatMessageClick(chatMessage, rootLayout);

            rootLayout.setOnClickListener(this);

            // Thumbnail taps are routed to the play button.
            imgChatPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgPlayMedia.performClick();
                }
            });

            imgChatPic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rootLayout.performLongClick();
                    return true;
                }
            });

            imgPlayMedia.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rootLayout.performLongClick();
                    return true;
                }
            });

            // Play button opens the YouTube player for the stored URL outside selection mode.
            imgPlayMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    // Taps during a transfer are ignored.
                    if (!isChatFileProcessing(chatListItems)) {

                        if (!chatListActivity.isContextMode) {
                            try {
                                ChatData chatData = chatListItems.getChatData();

                                // Only items with a YouTube payload open the player; others do
                                // nothing on tap.
                                if (chatData.getChatYTVideo() != null) {
                                    Intent intent = new Intent(context, YoutubePlayerActivity.class);
                                    intent.putExtra(Constants.YOUTUBE_URL, chatData.getChatYTVideo().getYtVideoUrl());
                                    context.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // In selection mode the tap toggles selection through the row.
                            rootLayout.performClick();
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.rootLayout) {

                int adapterPosition = getAdapterPosition();
                ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                // Same rule as the long press: no toggling while a transfer runs.
                if (!isChatFileProcessing(chatListItems)) {
                    handleContextModeClickEvents(rootLayout, getAdapterPosition());
                }
            }
        }
    }

    /**
     * Holds a video file row. The thumbnail forwards to the download icon, which retries a
     * cancelled upload, downloads a remote file, or plays a local one through the play button.
     */
    public class VideoSdCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        EmojiTextView chatMessage;
        EmojiTextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        TextView txtUnreadMessageView;
        ImageView chatSentStatus;
        ImageView imgChatPic;
        ImageView imgRounder;
        ImageView imgPlayMedia;
        ImageView imgDownloadVideo;
        ImageView chatStarred;
        TextView txtFileSize;
        TextView txtFileType;
        ImageView imgCancelProcessing;
        public ProgressBar progressBar;
        RelativeLayout layoutProgress;

        CardView chatReplyView;
        CardView chatReplyImage;
        ImageView replyImage;
        TextView titleName;
        TextView chatBody;


        VideoSdCardViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) itemView.findViewById(R.id.bubbleBackgroundLayout);
            chatMessage = (EmojiTextView) itemView.findViewById(R.id.txtChatMessage);
            chatMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            txtChatByName = (EmojiTextView) itemView.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) itemView.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) itemView.findViewById(R.id.dateHeaderView);
            txtUnreadMessageView = (TextView) itemView.findViewById(R.id.txtUnreadMessageView);
            chatSentStatus = (ImageView) itemView.findViewById(R.id.chatSentStatus);
            imgChatPic = (ImageView) itemView.findViewById(R.id.imgChatPic);
            imgRounder = itemView.findViewById(R.id.imgRounder);
            imgPlayMedia = (ImageView) itemView.findViewById(R.id.imgPlayMedia);
            // The download icon uses the id imgDownloadPic, shared with the image, GIF, audio and
            // document layouts.
            imgDownloadVideo = (ImageView) itemView.findViewById(R.id.imgDownloadPic);
            chatStarred = (ImageView) itemView.findViewById(R.id.chatStarred);
            txtFileSize = (TextView) itemView.findViewById(R.id.txtFileSize);
            txtFileType = (TextView) itemView.findViewById(R.id.txtFileType);
            imgCancelProcessing = (ImageView) itemView.findViewById(R.id.imgCancelProcessing);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            progressBar.setMax(100);
            layoutProgress = (RelativeLayout) itemView.findViewById(R.id.layoutProgress);

            chatReplyView = itemView.findViewById(R.id.chatReplyView);
            chatReplyImage = itemView.findViewById(R.id.chatReplyImage);
            replyImage = itemView.findViewById(R.id.replyImage);
            titleName = itemView.findViewById(R.id.titleName);
            chatBody = itemView.findViewById(R.id.chatBody);

            scrollToReplyedChatIfExsists(chatReplyView, this);

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    // Selection is refused while a transfer runs or while the download icon shows.
                    if (!isChatFileProcessing(chatListItems)
                            && imgDownloadVideo.getVisibility() != View.VISIBLE) {

                        if (!chatListActivity.isContextMode) {
                            chatListActivity.enableContextMode();
                            handleContextModeClickEvents(rootLayout, adapterPosition);
                        }
                    }
                    return true;
                }
            });

            rootLayout.setOnClickListener(this);

            // performClick runs the download icon's listener even while the icon is hidden, so
            // thumbnail taps on local videos still reach playback.
            imgChatPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgDownloadVideo.performClick();
                }
            });

            imgPlayMedia.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rootLayout.performLongClick();
                    return true;
                }
            });

            imgChatPic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rootLayout.performLongClick();
                    return true;
                }
            });

            imgDownloadVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Check Permission
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Storage write permission is checked before anything else; without it a
                        // dialog is shown and the tap ends.
                        CommonUtils.showPermissionsDeniedDialog(context);
                        return;
                    }

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    try {
                        ChatData chatData = chatListItems.getChatData();
                        String url = chatData.getChatVideo().getVideoUrl();

                        // An Amazon S3 URL means the video is not local yet.
                        if (url.contains("https://s3.ap-south-1.amazonaws.com/")) {

                            // Retry the upload if it was cancelled
                            if (chatData.getMultimediaStatus().getMultimediaStatus() == Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING_CANCELLED.ordinal()) {

                                // The retry uploads the single internal-storage file named by the
                                // URL's last segment.
                                String fileName = url.substring(url.lastIndexOf("/") + 1);
                                String filePath = CommonUtils.getInternalStorageDirectory() + "/" + fileName;

                                List<File> filesToUpload = new ArrayList<>();
                                filesToUpload.add(new File(filePath));

                                // The upload uses the video_sdcard folder name and the key prefix
                                // chat/video/.
                                String foldername = Constants.FILE_TYPE.video_sdcard.name();
                                chatListActivity.uploadFilesOnAWS(filesToUpload, foldername, "chat/video/");

                                int updatedMultimediaStatus = Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING.ordinal();
                                ChatListItems updatedChatListItems = updateChatMultimediaDownloadStatus(chatListItems, updatedMultimediaStatus);
                                databaseHandler.updateChatData(updatedChatListItems);

                                chatArrayList.set(adapterPosition, updatedChatListItems);
                                notifyItemChanged(adapterPosition);
                            } else {
                                // A remote video that is not a cancelled upload is downloaded from
                                // its stored URL unchanged.
                                String preDownloadImagePath = url;
                                // Assigns the shared position field before the download starts, as
                                // startFileDownloadService needs.
                                position = adapterPosition;
                                startFileDownloadService(chatListItems.getChatId(), chatListItems.getChatMyGroupId(), preDownloadImagePath);
                            }
                        } else {
                            // A local video goes on to the play button handler.
                            imgPlayMedia.performClick();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            imgPlayMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    // Playback and selection toggling are both skipped while a transfer runs.
                    if (!isChatFileProcessing(chatListItems)) {

                        if (!chatListActivity.isContextMode) {

                            try {
                                ChatData chatData = chatListItems.getChatData();
                                ChatVideo chatVideo = chatData.getChatVideo();

                                if (chatVideo != null) {

                                    String videoUrl = chatVideo.getVideoUrl();
                                    new File(videoUrl);

                                    // Opens CustomVideoActivity with the video path under the
                                    // extra key videourl.
                                    Intent intent = new Intent(context, CustomVideoActivity.class);
                                    intent.putExtra("videourl", videoUrl);
                                    context.startActivity(intent);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // In selection mode the tap toggles selection unless the download icon
                            // shows.
                            if (imgDownloadVideo.getVisibility() != View.VISIBLE) {
                                rootLayout.performClick();
                            }
                        }
                    }
                }
            });

            // Cancels the running transfer for this row.
            imgCancelProcessing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    processCancelUploadingDownloading(adapterPosition);
                }
            });
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.rootLayout) {

                int adapterPosition = getAdapterPosition();
                ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                if (!isChatFileProcessing(chatListItems)
                        && imgDownloadVideo.getVisibility() != View.VISIBLE) {

                    handleContextModeClickEvents(rootLayout, getAdapterPosition());
                }
            }
        }
    }

    /**
     * Holds a GIF row. The first tap on play animates the GIF in place and a second opens it full
     * screen; remote GIFs are downloaded, or their cancelled upload retried, first.
     */
    public class GIFViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        EmojiTextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        TextView txtUnreadMessageView;
        ImageView chatSentStatus;
        ImageView imgChatPic;
        ImageView imgPlayMedia;
        ImageView imgRounder;
        ImageView imgDownloadGif;
        ImageView chatStarred;
        TextView txtFileSize;
        ImageView imgCancelProcessing;
        public ProgressBar progressBar;
        RelativeLayout layoutProgress;

        CardView chatReplyView;
        CardView chatReplyImage;
        ImageView replyImage;
        TextView titleName;
        TextView chatBody;

        GIFViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) itemView.findViewById(R.id.bubbleBackgroundLayout);
            txtChatByName = (EmojiTextView) itemView.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) itemView.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) itemView.findViewById(R.id.dateHeaderView);
            txtUnreadMessageView = (TextView) itemView.findViewById(R.id.txtUnreadMessageView);
            chatSentStatus = (ImageView) itemView.findViewById(R.id.chatSentStatus);
            imgChatPic = (ImageView) itemView.findViewById(R.id.imgChatPic);
            imgPlayMedia = (ImageView) itemView.findViewById(R.id.imgPlayMedia);
            imgRounder = (ImageView) itemView.findViewById(R.id.imgRounder);
            // Same shared imgDownloadPic id as the other media layouts.
            imgDownloadGif = (ImageView) itemView.findViewById(R.id.imgDownloadPic);
            chatStarred = (ImageView) itemView.findViewById(R.id.chatStarred);
            txtFileSize = (TextView) itemView.findViewById(R.id.txtFileSize);
            imgCancelProcessing = (ImageView) itemView.findViewById(R.id.imgCancelProcessing);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            progressBar.setMax(100);
            layoutProgress = (RelativeLayout) itemView.findViewById(R.id.layoutProgress);

            chatReplyView = itemView.findViewById(R.id.chatReplyView);
            chatReplyImage = itemView.findViewById(R.id.chatReplyImage);
            replyImage = itemView.findViewById(R.id.replyImage);
            titleName = itemView.findViewById(R.id.titleName);
            chatBody = itemView.findViewById(R.id.chatBody);

            scrollToReplyedChatIfExsists(chatReplyView, this);

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    // Selection is refused while a transfer runs or while the download icon shows.
                    if (!isChatFileProcessing(chatListItems)
                            && imgDownloadGif.getVisibility() != View.VISIBLE) {

                        if (!chatListActivity.isContextMode) {
                            chatListActivity.enableContextMode();
                            handleContextModeClickEvents(rootLayout, adapterPosition);
                        }
                    }
                    return true;
                }
            });

            rootLayout.setOnClickListener(this);

            // Thumbnail taps go to the download icon, which for local GIFs continues to the play
            // button.
            imgChatPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgDownloadGif.performClick();
                }
            });

            imgChatPic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rootLayout.performLongClick();
                    return true;
                }
            });

            // Entry point for upload retry, download and, for local files, playback.
            imgDownloadGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Check Permission
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        CommonUtils.showPermissionsDeniedDialog(context);
                        return;
                    }

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    try {

                        ChatData chatData = chatListItems.getChatData();
                        // A row without a GIF payload throws here and the tap is only printed.
                        String url = chatData.getChatGIF().getGifUrl();

                        if (url.contains("https://s3.ap-south-1.amazonaws.com/")) {

                            // Retry the upload if it was cancelled
                            if (chatData.getMultimediaStatus().getMultimediaStatus() == Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING_CANCELLED.ordinal()) {

                                // The retry uploads the internal-storage file named after the
                                // URL's last segment.
                                String fileName = url.substring(url.lastIndexOf("/") + 1);
                                String filePath = CommonUtils.getInternalStorageDirectory() + "/" + fileName;

                                List<File> filesToUpload = new ArrayList<>();
                                filesToUpload.add(new File(filePath));

                                String foldername = Constants.FILE_TYPE.gif.name();
                                // The upload uses the gif folder name and key prefix chat/gif/.
                                chatListActivity.uploadFilesOnAWS(filesToUpload, foldername, "chat/gif/");

                                int updatedMultimediaStatus = Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING.ordinal();
                                ChatListItems updatedChatListItems = updateChatMultimediaDownloadStatus(chatListItems, updatedMultimediaStatus);
                                databaseHandler.updateChatData(updatedChatListItems);

                                chatArrayList.set(adapterPosition, updatedChatListItems);
                                notifyItemChanged(adapterPosition);

                            } else {
                                // Sets the shared position field before the download starts.
                                position = adapterPosition;
                                startFileDownloadService(chatListItems.getChatId(), chatListItems.getChatMyGroupId(), url);
                            }
                        } else {
                            // A local GIF goes on to the play button handler.
                            imgPlayMedia.performClick();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Play handler: ignores taps during a transfer; in selection mode toggles selection
            // unless the download icon shows.
            imgPlayMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    if (!isChatFileProcessing(chatListItems)) {

                        if (!chatListActivity.isContextMode) {

                            try {
                                ChatData chatData = chatListItems.getChatData();
                                ChatGIF chatGIF = chatData.getChatGIF();

                                if (chatGIF != null) {

                                    String gifUrl = chatGIF.getGifUrl();

                                    // A hidden play overlay means the GIF is already animating in
                                    // place, so this tap opens it in FileDisplayActivity.
                                    if (imgPlayMedia.getVisibility() == View.GONE
                                            && imgPlayMedia.getVisibility() == View.GONE) {

                                        Intent intent = new Intent(context, FileDisplayActivity.class);
                                        intent.putExtra(Constants.CHAT_GIF, gifUrl);
                                        context.startActivity(intent);

                                    } else {

                                        // First tap: hide the overlay and load the animated GIF
                                        // into the thumbnail without disk caching. The next bind
                                        // shows the overlay and a still frame again.
                                        imgPlayMedia.setVisibility(View.GONE);

                                        Glide.with(context)
                                                .load(gifUrl)
                                                .asGif()
                                                .error(R.mipmap.ic_launcher)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .into(imgChatPic);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // In selection mode the tap toggles selection unless the download icon
                            // shows.
                            if (imgDownloadGif.getVisibility() != View.VISIBLE) {
                                rootLayout.performClick();
                            }
                        }
                    }
                }
            });

            imgCancelProcessing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    processCancelUploadingDownloading(adapterPosition);
                }
            });
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.rootLayout) {

                int adapterPosition = getAdapterPosition();
                ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                if (!isChatFileProcessing(chatListItems)
                        && imgDownloadGif.getVisibility() != View.VISIBLE) {

                    handleContextModeClickEvents(rootLayout, getAdapterPosition());
                }
            }
        }
    }

    /**
     * Holds an audio row: play/pause button, seek bar, time and size, plus download, upload retry
     * and cancel controls. Playback state lives in the activity's audioStatusList at the row's
     * index.
     */
    public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        EmojiTextView txtChatByName;
        TextView chatCreateTime;
        public TextView txtAudioTime;
        TextView dateHeaderView;
        TextView txtUnreadMessageView;
        ImageView chatSentStatus;
        ImageView imgPlayPauseAudio;
        ImageView imgDownloadAudio;
        public SeekBar seekBarAudio;
        ImageView chatStarred;
        TextView txtAudioFileSize;
        LinearLayout audioChatPic;
        ImageView imgCancelProcessing;
        public ProgressBar progressBar;
        RelativeLayout layoutProgress;

        CardView chatReplyView;
        CardView chatReplyImage;
        ImageView replyImage;
        TextView titleName;
        TextView chatBody;

        AudioViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) itemView.findViewById(R.id.bubbleBackgroundLayout);
            txtChatByName = (EmojiTextView) itemView.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) itemView.findViewById(R.id.chatCreateTime);
            txtAudioTime = (TextView) itemView.findViewById(R.id.txtAudioTime);
            dateHeaderView = (TextView) itemView.findViewById(R.id.dateHeaderView);
            txtUnreadMessageView = (TextView) itemView.findViewById(R.id.txtUnreadMessageView);
            chatSentStatus = (ImageView) itemView.findViewById(R.id.chatSentStatus);
            imgPlayPauseAudio = (ImageView) itemView.findViewById(R.id.imgPlayPauseAudio);
            // Same shared imgDownloadPic id as the other media layouts.
            imgDownloadAudio = (ImageView) itemView.findViewById(R.id.imgDownloadPic);
            seekBarAudio = (SeekBar) itemView.findViewById(R.id.seekBarAudio);
            chatStarred = (ImageView) itemView.findViewById(R.id.chatStarred);
            txtAudioFileSize = (TextView) itemView.findViewById(R.id.txtAudioFileSize);
            audioChatPic = (LinearLayout) itemView.findViewById(R.id.audioChatPic);
            imgCancelProcessing = (ImageView) itemView.findViewById(R.id.imgCancelProcessing);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            progressBar.setMax(100);
            layoutProgress = (RelativeLayout) itemView.findViewById(R.id.layoutProgress);

            chatReplyView = itemView.findViewById(R.id.chatReplyView);
            chatReplyImage = itemView.findViewById(R.id.chatReplyImage);
            replyImage = itemView.findViewById(R.id.replyImage);
            titleName = itemView.findViewById(R.id.titleName);
            chatBody = itemView.findViewById(R.id.chatBody);

            scrollToReplyedChatIfExsists(chatReplyView, this);

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    // Selection needs no running transfer and a hidden download icon, as in the
                    // other media holders.
                    if (!isChatFileProcessing(chatListItems)
                            && imgDownloadAudio.getVisibility() != View.VISIBLE) {
                        if (!chatListActivity.isContextMode) {
                            chatListActivity.enableContextMode();
                            handleContextModeClickEvents(rootLayout, adapterPosition);
                        }
                    }
                    return true;
                }
            });

            // Row taps go to onClick below, which toggles selection.
            rootLayout.setOnClickListener(this);
            audioChatPic.setOnClickListener(this);

            imgPlayPauseAudio.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rootLayout.performLongClick();
                    return true;
                }
            });

            audioChatPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imgDownloadAudio.performClick();
                }
            });

            // Entry point for upload retry, download and, for local files, playback. performClick
            // runs this listener even while the icon is hidden, which is how taps on audioChatPic
            // reach it.
            imgDownloadAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Check Permission
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        CommonUtils.showPermissionsDeniedDialog(context);
                        return;
                    }

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    try {
                        ChatData chatData = chatListItems.getChatData();
                        ChatAudio chatAudio = chatData.getChatAudio();

                        if (chatAudio != null) {

                            String url = chatAudio.getAudioUrl();

                            // Remote audio is either a cancelled upload to retry or a file to
                            // download.
                            if (url.contains("https://s3.ap-south-1.amazonaws.com/")) {

                                // Retry the upload if it was cancelled
                                if (chatData.getMultimediaStatus().getMultimediaStatus() == Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING_CANCELLED.ordinal()) {

                                    // The retry uploads the internal-storage file named after the
                                    // URL's last segment.
                                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                                    String filePath = CommonUtils.getInternalStorageDirectory() + "/" + fileName;

                                    List<File> filesToUpload = new ArrayList<>();
                                    filesToUpload.add(new File(filePath));

                                    String foldername = Constants.FILE_TYPE.audio.name();
                                    // The upload uses the audio folder name and key prefix
                                    // chat/audio/.
                                    chatListActivity.uploadFilesOnAWS(filesToUpload, foldername, "chat/audio/");

                                    int updatedMultimediaStatus = Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING.ordinal();
                                    ChatListItems updatedChatListItems = updateChatMultimediaDownloadStatus(chatListItems, updatedMultimediaStatus);
                                    databaseHandler.updateChatData(updatedChatListItems);

                                    chatArrayList.set(adapterPosition, updatedChatListItems);
                                    notifyItemChanged(adapterPosition);

                                } else {
                                    // Sets the shared position field before the download starts.
                                    position = adapterPosition;
                                    startFileDownloadService(chatListItems.getChatId(), chatListItems.getChatMyGroupId(), url);
                                }
                            } else {
                                // Local audio goes on to the play button handler.
                                imgPlayPauseAudio.performClick();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Play and pause for this row; see the state handling below.
            imgPlayPauseAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    // Taps during a transfer do nothing; in selection mode they toggle selection
                    // unless the download icon shows.
                    if (!isChatFileProcessing(chatListItems)) {

                        if (!chatListActivity.isContextMode) {

                            try {
                                ChatData chatData = chatListItems.getChatData();
                                ChatAudio chatAudio = chatData.getChatAudio();

                                handleContextImageModeClickEvents(imgPlayPauseAudio, adapterPosition);

                                // If audio clicked.
                                if (chatAudio != null) {

                                    // We need to download the audio first if not already downloaded.
                                    if (chatAudio.getAudioUrl().contains("https://s3.ap-south-1.amazonaws.com/")) {
                                        // A remote URL means the file is not local yet, so the tap
                                        // starts the download path instead of playing.
                                        imgDownloadAudio.performClick();
                                    } else {

                                        // If Audio State is idle and was not playing the audio earlier.
                                        AudioStatus audioStatus = chatListActivity.audioStatusList.get(adapterPosition);
                                        // For a row never started, the host activity is called
                                        // through MediaPlayerUtils.Listener.onAudioComplete before
                                        // playback; the context must implement that interface or
                                        // the cast throws, and the outer catch prints it.
                                        if (audioStatus.getAudioState() == AudioStatus.AUDIO_STATE.IDLE.ordinal()) {

                                            // The context is the same object as the host activity.
                                            MediaPlayerUtils.Listener listener = (MediaPlayerUtils.Listener) context;
                                            listener.onAudioComplete();
                                        }

                                        // Get Audio Url from ChatData Object
                                        String url = chatData.getChatAudio().getAudioUrl();
                                        // Read again after the listener call, so any entry the
                                        // activity replaced at this index is the one updated
                                        // below.
                                        audioStatus = chatListActivity.audioStatusList.get(adapterPosition);

                                        // Three-way handling: PLAYING pauses and stores the
                                        // position, PAUSED resumes, anything else starts a new
                                        // playback of this URL in the single shared player.
                                        if (audioStatus.getAudioState() == AudioStatus.AUDIO_STATE.PLAYING.ordinal()) {

                                            // pause player
                                            imgPlayPauseAudio.setImageResource(R.drawable.ic_play_audio);
                                            MediaPlayerUtils.pauseMediaPlayer();

                                            // The state change is written back into the activity's
                                            // list so a rebind draws the right icon.
                                            audioStatus.setAudioState(AudioStatus.AUDIO_STATE.PAUSED.ordinal());
                                            // Saving the current position lets a later rebind show
                                            // the paused time and seek bar value.
                                            audioStatus.setCurrentValue(MediaPlayerUtils.getCurrentDuration());
                                            chatListActivity.audioStatusList.set(adapterPosition, audioStatus);

                                        } else if (audioStatus.getAudioState() == AudioStatus.AUDIO_STATE.PAUSED.ordinal()) {

                                            // play player
                                            imgPlayPauseAudio.setImageResource(R.drawable.ic_pause_audio);
                                            // Resumes the shared player from where it was paused.
                                            MediaPlayerUtils.playMediaPlayer();

                                            audioStatus.setAudioState(AudioStatus.AUDIO_STATE.PLAYING.ordinal());
                                            chatListActivity.audioStatusList.set(adapterPosition, audioStatus);

                                        } else {

                                            // stop player and start another
                                            imgPlayPauseAudio.setImageResource(R.drawable.ic_pause_audio);

                                            // State becomes PLAYING before the player starts.
                                            audioStatus.setAudioState(AudioStatus.AUDIO_STATE.PLAYING.ordinal());
                                            chatListActivity.audioStatusList.set(adapterPosition, audioStatus);

                                            try {
                                                // The context is passed as the listener for the new
                                                // playback.
                                                MediaPlayerUtils.startAndPlayMediaPlayer(url, (MediaPlayerUtils.Listener) context);

                                                // The total duration is read from MediaPlayerUtils
                                                // after the start and kept so the seek bar maximum
                                                // survives rebinds.
                                                audioStatus.setTotalDuration(MediaPlayerUtils.getTotalDuration());
                                                chatListActivity.audioStatusList.set(adapterPosition, audioStatus);

                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            // In selection mode the tap toggles selection unless the download icon
                            // shows.
                            if (imgDownloadAudio.getVisibility() != View.VISIBLE) {
                                rootLayout.performClick();
                            }
                        }
                    }
                }
            });

            // Seek bar changes from the user move the shared player.
            seekBarAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                    // Only drags by the user seek; setProgress calls made while binding report
                    // fromUser false. No row is passed, so the seek goes to the one player
                    // MediaPlayerUtils holds.
                    if (fromUser) {
                        // user progress
                        MediaPlayerUtils.applySeekBarValue(progressValue);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            imgCancelProcessing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancels the running transfer for this row.
                    int adapterPosition = getAdapterPosition();
                    processCancelUploadingDownloading(adapterPosition);
                }
            });
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.rootLayout) {

                int adapterPosition = getAdapterPosition();
                ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                if (!isChatFileProcessing(chatListItems)
                        && imgDownloadAudio.getVisibility() != View.VISIBLE) {

                    handleContextModeClickEvents(rootLayout, getAdapterPosition());
                }
            }
        }
    }

    /**
     * Holds a document row: tapping the document opens it in another app, the download icon
     * retries a cancelled upload or downloads, and the cancel icon stops a transfer.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        EmojiTextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        TextView txtPdfFileSize;
        TextView txtFileTypeImage;
        TextView txtFileType;
        TextView txtUnreadMessageView;
        LinearLayout layoutPDFView;
        ImageView chatSentStatus;
        ImageView imgDownloadPDF;
        ImageView chatStarred;
        ImageView imgCancelProcessing;
        public ProgressBar progressBar;
        RelativeLayout layoutProgress;

        CardView chatReplyView;
        CardView chatReplyImage;
        ImageView replyImage;
        TextView titleName;
        TextView chatBody;

        DocumentViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) itemView.findViewById(R.id.bubbleBackgroundLayout);
            txtChatByName = (EmojiTextView) itemView.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) itemView.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) itemView.findViewById(R.id.dateHeaderView);
            txtPdfFileSize = (TextView) itemView.findViewById(R.id.txtPdfFileSize);
            txtFileTypeImage = (TextView) itemView.findViewById(R.id.txtFileTypeImage);
            txtFileType = (TextView) itemView.findViewById(R.id.txtFileType);
            txtUnreadMessageView = (TextView) itemView.findViewById(R.id.txtUnreadMessageView);
            layoutPDFView = (LinearLayout) itemView.findViewById(R.id.layoutPDFView);
            chatSentStatus = (ImageView) itemView.findViewById(R.id.chatSentStatus);
            // Same shared imgDownloadPic id as the other media layouts.
            imgDownloadPDF = (ImageView) itemView.findViewById(R.id.imgDownloadPic);
            chatStarred = (ImageView) itemView.findViewById(R.id.chatStarred);
            imgCancelProcessing = (ImageView) itemView.findViewById(R.id.imgCancelProcessing);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            progressBar.setMax(100);
            layoutProgress = (RelativeLayout) itemView.findViewById(R.id.layoutProgress);

            chatReplyView = itemView.findViewById(R.id.chatReplyView);
            chatReplyImage = itemView.findViewById(R.id.chatReplyImage);
            replyImage = itemView.findViewById(R.id.replyImage);
            titleName = itemView.findViewById(R.id.titleName);
            chatBody = itemView.findViewById(R.id.chatBody);

            scrollToReplyedChatIfExsists(chatReplyView, this);

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    // Selection is refused while a transfer runs or while the download icon shows.
                    if (!isChatFileProcessing(chatListItems)
                            && imgDownloadPDF.getVisibility() != View.VISIBLE) {

                        if (!chatListActivity.isContextMode) {
                            chatListActivity.enableContextMode();
                            handleContextModeClickEvents(rootLayout, adapterPosition);
                        }
                    }
                    return true;
                }
            });

            // There is no remote-URL test here: a cancelled upload is retried, and any other
            // status starts a download of the stored URL.
            imgDownloadPDF.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Check Permission
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        CommonUtils.showPermissionsDeniedDialog(context);
                        return;
                    }

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    try {
                        ChatData chatData = chatListItems.getChatData();
                        ChatDocument chatDocument = chatData.getChatDocument();

                        if (chatDocument != null) {

                            // The URL's last segment names the internal-storage file for a retry.
                            String url = chatData.getChatDocument().getDocUrl();

                            // Retry the upload if it was cancelled
                            if (chatData.getMultimediaStatus().getMultimediaStatus() == Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING_CANCELLED.ordinal()) {

                                // Example: a URL ending /report.pdf retries the file report.pdf in
                                // internal storage.
                                String fileName = url.substring(url.lastIndexOf("/") + 1);
                                String filePath = CommonUtils.getInternalStorageDirectory() + "/" + fileName;

                                List<File> filesToUpload = new ArrayList<>();
                                filesToUpload.add(new File(filePath));

                                String foldername = Constants.FILE_TYPE.pdf.name();
                                // The upload uses the pdf folder name and key prefix chat/doc/.
                                chatListActivity.uploadFilesOnAWS(filesToUpload, foldername, "chat/doc/");

                                int updatedMultimediaStatus = Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING.ordinal();
                                ChatListItems updatedChatListItems = updateChatMultimediaDownloadStatus(chatListItems, updatedMultimediaStatus);
                                databaseHandler.updateChatData(updatedChatListItems);

                                chatArrayList.set(adapterPosition, updatedChatListItems);
                                notifyItemChanged(adapterPosition);

                            } else {
                                // Sets the shared position field before the download starts.
                                position = adapterPosition;
                                startFileDownloadService(chatListItems.getChatId(), chatListItems.getChatMyGroupId(), url);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            rootLayout.setOnClickListener(this);

            layoutPDFView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rootLayout.performLongClick();
                    return true;
                }
            });

            // Document tap: opens the file outside selection mode; taps during a transfer are
            // ignored.
            layoutPDFView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    if (!isChatFileProcessing(chatListItems)) {

                        if (!chatListActivity.isContextMode) {

                            try {
                                ChatData chatData = chatListItems.getChatData();
                                ChatDocument chatDocument = chatData.getChatDocument();

                                if (chatDocument != null) {
                                    String url = chatData.getChatDocument().getDocUrl();

                                    // The stored URL is used as a local path here.
                                    File fileToOpen = new File(url);
                                    // FileUtils.handleDocumentIntent builds the viewing intent for
                                    // that file.
                                    Intent intent = FileUtils.handleDocumentIntent(context, fileToOpen);

                                    // resolveActivity returns null when no installed app handles
                                    // the intent; the user then gets a toast instead of an
                                    // ActivityNotFoundException.
                                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                                        context.startActivity(intent);
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.no_application), Toast.LENGTH_LONG).show();
                                    }
                                }

                            } catch (IllegalArgumentException e) {

                                // An IllegalArgumentException while building the intent leads to
                                // the download icon's handler instead.
                                imgDownloadPDF.performClick();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // In selection mode the tap toggles selection unless the download icon
                            // shows.
                            if (imgDownloadPDF.getVisibility() != View.VISIBLE) {
                                rootLayout.performClick();
                            }
                        }
                    }
                }
            });

            imgCancelProcessing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    processCancelUploadingDownloading(adapterPosition);
                }
            });
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.rootLayout) {

                int adapterPosition = getAdapterPosition();
                ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                if (!isChatFileProcessing(chatListItems)
                        && imgDownloadPDF.getVisibility() != View.VISIBLE) {

                    handleContextModeClickEvents(rootLayout, getAdapterPosition());
                }
            }
        }
    }

    /**
     * Holds a notification row; it has no listeners, so these rows cannot be selected.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        TextView txtNotificationText;

        NotificationViewHolder(View itemView) {
            super(itemView);

            txtNotificationText = (TextView) itemView.findViewById(R.id.txtNotificationText);
        }
    }

    /**
     * Holds an event row: long press starts selection, a row tap toggles selection, and the button
     * adds the event to the calendar through the activity.
     */
    private class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        EmojiTextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        TextView txtEventName;
        TextView txtEventDate;
        TextView txtEventDesc;
        TextView txtEventWord;
        TextView txtUnreadMessageView;
        ImageView chatSentStatus;
        Button btnAddToCalender;
        ImageView chatStarred;

        CardView chatReplyView;
        CardView chatReplyImage;
        ImageView replyImage;
        TextView titleName;
        TextView chatBody;

        EventViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) itemView.findViewById(R.id.bubbleBackgroundLayout);
            txtChatByName = (EmojiTextView) itemView.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) itemView.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) itemView.findViewById(R.id.dateHeaderView);
            txtEventName = (TextView) itemView.findViewById(R.id.txtEventName);
            txtEventDate = (TextView) itemView.findViewById(R.id.txtEventDate);
            txtEventDesc = (TextView) itemView.findViewById(R.id.txtEventDesc);
            txtEventWord = (TextView) itemView.findViewById(R.id.txtEventWord);
            txtUnreadMessageView = (TextView) itemView.findViewById(R.id.txtUnreadMessageView);
            chatSentStatus = (ImageView) itemView.findViewById(R.id.chatSentStatus);
            btnAddToCalender = (Button) itemView.findViewById(R.id.btnAddToCalender);
            chatStarred = (ImageView) itemView.findViewById(R.id.chatStarred);

            chatReplyView = itemView.findViewById(R.id.chatReplyView);
            chatReplyImage = itemView.findViewById(R.id.chatReplyImage);
            replyImage = itemView.findViewById(R.id.replyImage);
            titleName = itemView.findViewById(R.id.titleName);
            chatBody = itemView.findViewById(R.id.chatBody);

            scrollToReplyedChatIfExsists(chatReplyView, this);

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press only starts selection mode; once it is on, the press is consumed
                    // and does nothing.
                    if (!chatListActivity.isContextMode) {
                        int adapterPosition = getAdapterPosition();
                        chatListActivity.enableContextMode();
                        handleContextModeClickEvents(rootLayout, adapterPosition);
                    }
                    return true;
                }
            });

            // Both taps go to onClick below, which tells them apart by view id.
            rootLayout.setOnClickListener(this);
            btnAddToCalender.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int viewId = v.getId();
            // The item is fetched before branching, so both branches use the row at its current
            // adapter position.
            int adapterPosition = getAdapterPosition();
            ChatListItems chatListItems = chatArrayList.get(adapterPosition);

            if (viewId == R.id.btnAddToCalender) {

                try {
                    ChatData chatData = chatListItems.getChatData();
                    ChatEvent chatEvent = chatData.getChatEvent();

                    // The calendar entry is created by the host activity from the ChatEvent.
                    chatListActivity.addEventToCalender(chatEvent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (viewId == R.id.rootLayout) {
                handleContextModeClickEvents(rootLayout, getAdapterPosition());
            }
        }
    }

    /**
     * Holds a location row. Tapping the map image opens an ACTION_VIEW intent built from
     * coordinates in the image URL; long press and row taps handle selection.
     */
    private class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        EmojiTextView chatMessage;
        EmojiTextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        TextView txtUnreadMessageView;
        ImageView chatSentStatus;
        ImageView imgRounder;
        ImageView imgChatPic;
        ImageView chatStarred;

        CardView chatReplyView;
        CardView chatReplyImage;
        ImageView replyImage;
        TextView titleName;
        TextView chatBody;

        LocationViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) itemView.findViewById(R.id.bubbleBackgroundLayout);
            chatMessage = (EmojiTextView) itemView.findViewById(R.id.txtChatMessage);
            chatMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            txtChatByName = (EmojiTextView) itemView.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) itemView.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) itemView.findViewById(R.id.dateHeaderView);
            txtUnreadMessageView = (TextView) itemView.findViewById(R.id.txtUnreadMessageView);
            chatSentStatus = (ImageView) itemView.findViewById(R.id.chatSentStatus);
            imgRounder = (ImageView) itemView.findViewById(R.id.imgRounder);
            imgChatPic = (ImageView) itemView.findViewById(R.id.imgChatPic);
            chatStarred = (ImageView) itemView.findViewById(R.id.chatStarred);

            chatReplyView = itemView.findViewById(R.id.chatReplyView);
            chatReplyImage = itemView.findViewById(R.id.chatReplyImage);
            replyImage = itemView.findViewById(R.id.replyImage);
            titleName = itemView.findViewById(R.id.titleName);
            chatBody = itemView.findViewById(R.id.chatBody);

            scrollToReplyedChatIfExsists(chatReplyView, this);

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press only starts selection mode; once it is on, the press is consumed.
                    if (!chatListActivity.isContextMode) {
                        int adapterPosition = getAdapterPosition();
                        chatListActivity.enableContextMode();
                        handleContextModeClickEvents(rootLayout, adapterPosition);
                    }
                    return true;
                }
            });

            imgChatPic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rootLayout.performLongClick();
                    return true;
                }
            });

            rootLayout.setOnClickListener(this);

            imgChatPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);

                    // Outside selection mode the tap opens the location; inside it the tap toggles
                    // selection.
                    if (!chatListActivity.isContextMode) {

                        try {
                            ChatData chatData = chatListItems.getChatData();
                            String url = chatData.getChatLocation().getLocationImageUrl();
                            String text = chatData.getChatLocation().getLocationText();
                            // The coordinates are the text after the last vertical bar in the
                            // image URL, so a URL ending |12.9,77.6 gives 12.9,77.6. Without a bar
                            // lastIndexOf returns -1 and the whole URL is used.
                            String latLng = url.substring(url.lastIndexOf("|") + 1);
                            // The resource format receives latLng twice and the location text,
                            // with Locale.ENGLISH as the formatting locale.
                            String addr = String.format(Locale.ENGLISH, context.getString(R.string.google_map_intent_data), latLng, latLng, text);
                            // The formatted text is parsed as the URI of an ACTION_VIEW intent.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(addr));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        rootLayout.performClick();
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rootLayout) {
                int adapterPosition = getAdapterPosition();
                handleContextModeClickEvents(rootLayout, adapterPosition);
            }
        }
    }

    /**
     * Holds a form row. Only the message text has a listener; there is no long press or row tap,
     * so form rows cannot be selected.
     */
    private class FormViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        EmojiTextView chatMessage;
        EmojiTextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        TextView txtUnreadMessageView;
        ImageView chatSentStatus;
        ImageView imgRounder;
        ImageView imgChatPic;
        ImageView chatStarred;

        CardView chatReplyView;
        CardView chatReplyImage;
        ImageView replyImage;
        TextView titleName;
        TextView chatBody;

        FormViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) itemView.findViewById(R.id.bubbleBackgroundLayout);
            chatMessage = (EmojiTextView) itemView.findViewById(R.id.txtChatMessage);
            chatMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            // Links are detected and styled but not clickable, so a tap reaches the listener below
            // instead of opening the link.
            chatMessage.setLinksClickable(false);
            txtChatByName = (EmojiTextView) itemView.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) itemView.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) itemView.findViewById(R.id.dateHeaderView);
            txtUnreadMessageView = (TextView) itemView.findViewById(R.id.txtUnreadMessageView);
            chatSentStatus = (ImageView) itemView.findViewById(R.id.chatSentStatus);
            imgRounder = (ImageView) itemView.findViewById(R.id.imgRounder);
            imgChatPic = (ImageView) itemView.findViewById(R.id.imgChatPic);
            chatStarred = (ImageView) itemView.findViewById(R.id.chatStarred);

            chatReplyView = itemView.findViewById(R.id.chatReplyView);
            chatReplyImage = itemView.findViewById(R.id.chatReplyImage);
            replyImage = itemView.findViewById(R.id.replyImage);
            titleName = itemView.findViewById(R.id.titleName);
            chatBody = itemView.findViewById(R.id.chatBody);

            scrollToReplyedChatIfExsists(chatReplyView, this);

            // Opens the form in FormWebView.
            chatMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);
                    ChatData chatData = chatListItems.getChatData();
                    Intent intent = new Intent(context, FormWebView.class);
                    // Reads the URL from the model at tap time, so it includes the userID
                    // parameter that showFormChatType appended on bind.
                    intent.putExtra(Constants.FORM_URL, chatData.getChatForm().getFormUrl());
                    context.startActivity(intent);
                }
            });

        }
    }

    /**
     * Holds a shared contact row: a button to save the number, and a row tap that opens the
     * contact dialog or toggles selection.
     */
    private class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        EmojiTextView txtChatByName;
        TextView chatCreateTime;
        TextView txtContactName;
        TextView txtContactNumber;
        TextView dateHeaderView;
        TextView txtUnreadMessageView;
        ImageView chatSentStatus;
        ImageView imgUserPic;
        Button btnAddToContacts;
        ImageView chatStarred;

        CardView chatReplyView;
        CardView chatReplyImage;
        ImageView replyImage;
        TextView titleName;
        TextView chatBody;

        ContactViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) itemView.findViewById(R.id.bubbleBackgroundLayout);
            txtChatByName = (EmojiTextView) itemView.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) itemView.findViewById(R.id.chatCreateTime);
            txtContactName = (TextView) itemView.findViewById(R.id.txtContactName);
            txtContactNumber = (TextView) itemView.findViewById(R.id.txtContactNumber);
            dateHeaderView = (TextView) itemView.findViewById(R.id.dateHeaderView);
            txtUnreadMessageView = (TextView) itemView.findViewById(R.id.txtUnreadMessageView);
            chatSentStatus = (ImageView) itemView.findViewById(R.id.chatSentStatus);
            imgUserPic = (ImageView) itemView.findViewById(R.id.imgUserPic);
            btnAddToContacts = (Button) itemView.findViewById(R.id.btnAddToContacts);
            chatStarred = (ImageView) itemView.findViewById(R.id.chatStarred);

            chatReplyView = itemView.findViewById(R.id.chatReplyView);
            chatReplyImage = itemView.findViewById(R.id.chatReplyImage);
            replyImage = itemView.findViewById(R.id.replyImage);
            titleName = itemView.findViewById(R.id.titleName);
            chatBody = itemView.findViewById(R.id.chatBody);

            scrollToReplyedChatIfExsists(chatReplyView, this);

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!chatListActivity.isContextMode) {
                        int adapterPosition = getAdapterPosition();
                        chatListActivity.enableContextMode();
                        handleContextModeClickEvents(rootLayout, adapterPosition);
                    }
                    return true;
                }
            });

            // Both taps go to onClick below, which tells them apart by view id.
            btnAddToContacts.setOnClickListener(this);
            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int viewId = v.getId();
            int adapterPosition = getAdapterPosition();

            // Save button: asks whether to create a new contact or add the number to an existing
            // one.
            if (viewId == R.id.btnAddToContacts) {
                ChatListItems chatListItems = chatArrayList.get(adapterPosition);
                ChatData chatData = chatListItems.getChatData();
                final ChatContact chatContact = chatData.getChatContact();

                if (chatContact != null) {

                    AlertDialogUtils.showAlertDialogWithTwoButtons(context, context.getString(R.string.create_new_contact_or_add_existing), context.getString(R.string.new_str), context.getString(R.string.existing), new AlertDialogUtils.Listener() {
                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog) {

                            CommonUtils.addToContacts(context, chatContact.getName(), chatContact.getNumber());
                        }

                        @Override
                        public void onNegativeButtonClick(DialogInterface dialog) {

                            CommonUtils.editContact(context, chatContact.getNumber());
                        }
                    });
                }
            } else if (viewId == R.id.rootLayout) {

                // Outside selection mode a row tap opens the chat, profile and add-to-contacts
                // dialog; inside it the tap toggles selection.
                if (!chatListActivity.isContextMode) {
                    showContactClickDialog(chatArrayList.get(adapterPosition));
                } else {
                    handleContextModeClickEvents(rootLayout, adapterPosition);
                }
            }
        }
    }

    /**
     * Holds a poll row; a row tap opens the poll, or toggles selection in selection mode.
     */
    private class PollViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        EmojiTextView txtChatByName;
        TextView chatCreateTime;
        TextView txtPollQuestion;
        TextView dateHeaderView;
        TextView txtPollWord;
        TextView txtUnreadMessageView;
        ImageView chatSentStatus;
        RadioGroup radioGroupPollOptions;
        ImageView chatStarred;

        CardView chatReplyView;
        CardView chatReplyImage;
        ImageView replyImage;
        TextView titleName;
        TextView chatBody;

        PollViewHolder(View itemView) {
            super(itemView);

            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) itemView.findViewById(R.id.bubbleBackgroundLayout);
            txtChatByName = (EmojiTextView) itemView.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) itemView.findViewById(R.id.chatCreateTime);
            txtPollQuestion = (TextView) itemView.findViewById(R.id.txtPollQuestion);
            dateHeaderView = (TextView) itemView.findViewById(R.id.dateHeaderView);
            txtPollWord = (TextView) itemView.findViewById(R.id.txtPollWord);
            txtUnreadMessageView = (TextView) itemView.findViewById(R.id.txtUnreadMessageView);
            chatSentStatus = (ImageView) itemView.findViewById(R.id.chatSentStatus);
            radioGroupPollOptions = (RadioGroup) itemView.findViewById(R.id.radioGroupPollOptions);
            chatStarred = (ImageView) itemView.findViewById(R.id.chatStarred);

            chatReplyView = itemView.findViewById(R.id.chatReplyView);
            chatReplyImage = itemView.findViewById(R.id.chatReplyImage);
            replyImage = itemView.findViewById(R.id.replyImage);
            titleName = itemView.findViewById(R.id.titleName);
            chatBody = itemView.findViewById(R.id.chatBody);

            scrollToReplyedChatIfExsists(chatReplyView, this);

            // Long press only starts selection mode; once it is on, the press is consumed.
            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!chatListActivity.isContextMode) {
                        int adapterPosition = getAdapterPosition();
                        chatListActivity.enableContextMode();
                        handleContextModeClickEvents(rootLayout, adapterPosition);
                    }
                    return true;
                }
            });

            rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int viewId = v.getId();
            int adapterPosition = getAdapterPosition();

            if (viewId == R.id.rootLayout) {

                if (!chatListActivity.isContextMode) {

                    ChatListItems chatListItems = chatArrayList.get(adapterPosition);
                    ChatData chatData = chatListItems.getChatData();
                    // Missing data or poll payload makes the tap do nothing.
                    if (chatData == null) return;
                    final ChatPoll chatPoll = chatData.getChatPoll();
                    if (chatPoll == null) return;

                    // ViewPollActivity receives the poll id under poll_id and the whole item under
                    // chat_object.
                    Intent intent = new Intent(context, ViewPollActivity.class);
                    intent.putExtra("poll_id", chatPoll.getPollId());
                    // Passing the item itself requires ChatListItems to be Serializable or
                    // Parcelable for this putExtra overload.
                    intent.putExtra("chat_object", chatListItems);
                    context.startActivity(intent);

                } else {
                    handleContextModeClickEvents(rootLayout, adapterPosition);
                }
            }
        }
    }

    /**
     * True only for UPLOADING and DOWNLOADING; the cancelled states count as idle, so their rows
     * accept taps for retry or download. Most click handlers use it to ignore taps while a
     * transfer runs.
     */
    private boolean isChatFileProcessing(ChatListItems chatListItems){
        ChatData chatData = chatListItems.getChatData();

        // If (multimedia status == uploading OR multimedia status == downloading)

        return chatData.getMultimediaStatus().getMultimediaStatus() == Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_UPLOADING.ordinal()
                || chatData.getMultimediaStatus().getMultimediaStatus() == Constants.CHAT_MULTIMEDIA_STATUS.CHAT_MULTIMEDIA_DOWNLOADING.ordinal();
    }

    /**
     * Starts the download through DownloadFileFromAWS with context, URL, chat id and group id. The
     * image tap passes the _normal variant of the URL; the GIF, audio, video and document handlers
     * pass the stored URL.
     */
    private void startFileDownloadService(long chatId, long myGroupId, String downloadUrl) {
        // Passes the adapter field position, which the calling click handler assigns, not a
        // parameter of this method.
        new DownloadFileFromAWS().downloadFileFromAWS(context, downloadUrl, chatId, myGroupId, position);
    }

    /**
     * Installs the reply-card listener once per holder. The position is read at tap time through
     * getAdapterPosition, so it stays correct after the holder is recycled for another row.
     */
    private void scrollToReplyedChatIfExsists(CardView chatReplyView, final RecyclerView.ViewHolder holder) {
        chatReplyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts at 0, so any failure below ends with no callback.
                long idInReplyOf = 0;
                try {
                    // An index of -1, which getAdapterPosition returns while the row has no
                    // position, throws here and is swallowed.
                    ChatListItems chatListItems = chatArrayList.get(holder.getAdapterPosition());
                    idInReplyOf = chatListItems.getIdInReplyOf();

                }catch(Exception ex) {}

                if(idInReplyOf > 0) {
                    // The listener receives the quoted message id, not an adapter position.
                    rClicked.sendPositionOfReplyMsg(idInReplyOf);
                }

            }
        });
    }

    /**
     * Callback for reply-preview taps, supplied through the constructor.
     */
    public interface ReplyClicked {
        /**
         * Called only with a positive id, since the caller checks idInReplyOf > 0.
         */
        void sendPositionOfReplyMsg(long replyMessageId);
    }
}
