/*
 * Shows the user's starred chat messages in a RecyclerView, one row per ChatListItems entry, with
 * a separate layout and holder class for each chat type. getItemViewType asks ChatData for the
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder picks a
 * show...ChatType method by holder class. Each of those methods fills the type-specific views and
 * most then call handleCommonData for the time, bubble drawable and a "sender > recipient" header.
 * Tapping any row except a notification goes through showUnstarOption, whose dialog either opens
 * the message's chat or unstars it and removes it from the shared list. The adapter must be built
 * with a StarredMessagesActivity as its context, because the constructor casts it and
 * handleCommonData reads that activity's databaseHandler.
 */
package com.app.selmeren.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.text.Html;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.ChatListActivity1;
import com.app.selmeren.activities.StarredMessagesActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.ChatContact;
import com.app.selmeren.model.ChatData;
import com.app.selmeren.model.ChatEvent;
import com.app.selmeren.model.ChatListItems;
import com.app.selmeren.model.ChatLocation;
import com.app.selmeren.model.ChatPoll;
import com.app.selmeren.model.GroupListItems;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;
import com.app.selmeren.utils.MediaPlayerUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the caller's list by reference, so a removal done in showUnstarOption also changes that
 * list. Audio rows read their playback state from MediaPlayerUtils together with the position
 * fields below.
 */
public class StarredMessagesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list for every row. Its indexes are the adapter positions used by the holder clicks
     * and by removal in showUnstarOption, so each structural change must be followed by a notify
     * call.
     */
    private List<ChatListItems> chatArrayList;
    private Context context;
    /**
     * Opened in the constructor from the "user_details" file, then handed to CommonUtils to read
     * offline contact names and to remove starred message keys.
     */
    private SharedPreferences userPreferences;
    /**
     * Id of the signed-in user, or -1 when the preference is absent. Comparing a message's from or
     * to id with it chooses the bubble and rounder drawables and decides where "You" replaces a
     * name.
     */
    private long myUserId;
    /**
     * Same object as context, cast once in the constructor. handleCommonData uses its
     * databaseHandler to look up a group name when the recipient has no offline contact name.
     */
    private StarredMessagesActivity starredMessagesActivity;
    /**
     * One int per item, sized to the list length at construction. showAudioChatType reads the
     * entry at the playing position as the seek bar progress, in milliseconds, and passes it to
     * updateTime for the label.
     */
    private int[] currentAudioStateTimeArray;
    /**
     * Position of the audio row that is playing, or -1 for none. A row shows live progress only
     * when its position equals this value and MediaPlayerUtils also reports playing.
     */
    private int currentPlayingAudioPosition = -1;
    private int seekBarUpdateTime = 1000;
    /**
     * Set in showUnstarOption just before its dialog is shown, so it stays null until the first
     * row is tapped; the dialog's listener reads it through the field.
     */
    public DatabaseHandler databaseHandler;

    /**
     * Precondition: context must be a StarredMessagesActivity, or the cast below throws
     * ClassCastException and the adapter is never built. A null list fails at the size call for
     * the same reason.
     */
    public StarredMessagesListAdapter(Context context, List<ChatListItems> chatArrayList) {
        this.chatArrayList = new ArrayList<>();
        this.context = context;
        starredMessagesActivity = (StarredMessagesActivity) context;
        this.chatArrayList = chatArrayList;
        // Fixed at the list length here, so every position of the initial list has a progress
        // slot, all starting at 0.
        currentAudioStateTimeArray = new int[chatArrayList.size()];
        userPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // The -1 default means that when no id is stored no message counts as the user's own, so
        // every row gets the other-side drawables and no name becomes "You".
        myUserId = userPreferences.getLong("pref_user_id", -1);
    }

    /**
     * Maps each CHAT_TYPE ordinal to its row layout and holder class. Any value not listed here,
     * including the fallback returned by getItemViewType after a failure, gets the text layout and
     * a TextViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == Constants.CHAT_TYPE.TEXT.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_text_list, viewGroup, false);
            return new TextViewHolder(view);
        } else if (viewType == Constants.CHAT_TYPE.IMAGE.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_image_list, viewGroup, false);
            return new ImageViewHolder(view);
        } else if (viewType == Constants.CHAT_TYPE.GIF.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_gif_list, viewGroup, false);
            return new GIFViewHolder(view);
        } else if (viewType == Constants.CHAT_TYPE.VIDEO.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_video_list, viewGroup, false);
            return new VideoViewHolder(view);
        } else if (viewType == Constants.CHAT_TYPE.AUDIO.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_audio_list, viewGroup, false);
            return new AudioViewHolder(view);
        } else if (viewType == Constants.CHAT_TYPE.DOCUMENT.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_document_list, viewGroup, false);
            return new DocumentViewHolder(view);
        } else if (viewType == Constants.CHAT_TYPE.NOTIFICATION.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_notification_list, viewGroup, false);
            return new NotificationViewHolder(view);
        } else if (viewType == Constants.CHAT_TYPE.VIDEO_SDCARD.ordinal()) {
            // VIDEO_SDCARD reuses the video layout but gets its own holder class, because
            // onBindViewHolder chooses the bind method by holder class rather than by view type,
            // so the two video kinds still bind differently.
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_video_list, viewGroup, false);
            return new VideoSdCardViewHolder(view);
        } else if (viewType == Constants.CHAT_TYPE.EVENT.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_event_list, viewGroup, false);
            return new EventViewHolder(view);
        } else if (viewType == Constants.CHAT_TYPE.LOCATION.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_location_list, viewGroup, false);
            return new LocationViewHolder(view);
        } else if (viewType == Constants.CHAT_TYPE.CONTACT.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_contact_list, viewGroup, false);
            return new ContactViewHolder(view);
        } else if (viewType == Constants.CHAT_TYPE.POLL.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_poll_list, viewGroup, false);
            return new PollViewHolder(view);
        } else {
            // Fallback for unknown types; the row is then bound by showTextChatType, which shows
            // whatever text or news the item carries.
            View view = LayoutInflater.from(context).inflate(R.layout.single_row_chat_text_list, viewGroup, false);
            return new TextViewHolder(view);
        }
    }

    /**
     * Casts the holder to its concrete class and hands it, the item at i and the position to the
     * matching show method. The holder classes are unrelated siblings, so the order of the
     * instanceof checks does not change which branch runs.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        try {
            if (viewHolder instanceof TextViewHolder) {
                TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
                showTextChatType(chatArrayList.get(i), textViewHolder, i);
            } else if (viewHolder instanceof ImageViewHolder) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
                showImageChatType(chatArrayList.get(i), imageViewHolder, i);
            } else if (viewHolder instanceof VideoViewHolder) {
                VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
                showYTVideoChatType(chatArrayList.get(i), videoViewHolder, i);
            } else if (viewHolder instanceof DocumentViewHolder) {
                DocumentViewHolder documentViewHolder = (DocumentViewHolder) viewHolder;
                showDocumentChatType(chatArrayList.get(i), documentViewHolder, i);
            } else if (viewHolder instanceof AudioViewHolder) {
                AudioViewHolder audioViewHolder = (AudioViewHolder) viewHolder;
                showAudioChatType(chatArrayList.get(i), audioViewHolder, i);
            } else if (viewHolder instanceof GIFViewHolder) {
                GIFViewHolder gifViewHolder = (GIFViewHolder) viewHolder;
                showGIFChatType(chatArrayList.get(i), gifViewHolder, i);
            } else if (viewHolder instanceof NotificationViewHolder) {
                NotificationViewHolder notificationViewHolder = (NotificationViewHolder) viewHolder;
                // Notifications get no position and skip handleCommonData, so they show only their
                // text, with no time, bubble or header.
                showNotificationChatType(chatArrayList.get(i), notificationViewHolder);
            } else if (viewHolder instanceof VideoSdCardViewHolder) {
                VideoSdCardViewHolder videoViewHolder = (VideoSdCardViewHolder) viewHolder;
                showVideoSdCardChatType(chatArrayList.get(i), videoViewHolder, i);
            } else if (viewHolder instanceof EventViewHolder) {
                EventViewHolder eventViewHolder = (EventViewHolder) viewHolder;
                showEventChatType(chatArrayList.get(i), eventViewHolder, i);
            } else if (viewHolder instanceof LocationViewHolder) {
                LocationViewHolder locationViewHolder = (LocationViewHolder) viewHolder;
                showLocationChatType(chatArrayList.get(i), locationViewHolder, i);
            } else if (viewHolder instanceof ContactViewHolder) {
                ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
                showContactChatType(chatArrayList.get(i), contactViewHolder, i);
            } else if (viewHolder instanceof PollViewHolder){
                PollViewHolder pollViewHolder = (PollViewHolder) viewHolder;
                showPollChatType(chatArrayList.get(i),pollViewHolder,i);
            }
        } catch (Exception e) {
            // Reached only for exceptions thrown outside the per-type methods' own try blocks,
            // such as a failing list lookup or an error in showNotificationChatType, which has no
            // try of its own. The text is also passed to CommonUtils.setErrorMessage.
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * Displays the poll question and one radio button per option. The buttons are built
     * non-clickable, so the row is read-only here and nothing in this method records a vote.
     */
    private void showPollChatType(ChatListItems chatListItems , PollViewHolder pollViewHolder, int i) {
        try{
            // A missing poll makes the calls below throw; the catch prints it and handleCommonData
            // is skipped, so the recycled views keep their previous common fields.
            ChatPoll chatPoll = chatListItems.getChatData().getChatPoll();

            pollViewHolder.txtPollQuestion.setText(chatPoll.getPollQuestion());

            List<String> pollOptions = chatPoll.getPollOptions();

            // Radio buttons are rebuilt only when the option count differs from the number already
            // in the group. A recycled holder with the same count keeps its existing buttons, whose
            // texts are set again below.
            if (pollViewHolder.radioGroupPollOptions.getChildCount() != pollOptions.size()){
                pollViewHolder.radioGroupPollOptions.removeAllViews();
                for(int j=0;j<pollOptions.size();j++){
                    RadioButton radioButton = new RadioButton(context);
                    radioButton.setText(pollOptions.get(j));
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    radioButton.setClickable(false);
                    radioButton.setTextColor(CommonUtils.getColor(context, R.color.black));
                    pollViewHolder.radioGroupPollOptions.addView(radioButton);
                }
            }
            // Relies on the group holding exactly pollOptions.size() children, which the block
            // above ensures, and assumes every child is a RadioButton. For a two-option poll bound
            // into a holder that already had two buttons, only their texts change here.
            for (int j = 0; j < pollOptions.size(); j++) {
                ((RadioButton) pollViewHolder.radioGroupPollOptions.getChildAt(j)).setText(pollOptions.get(j));
            }

            // Runs last, so the poll-specific views are filled before the shared time, bubble and
            // header are set.
            handleCommonData(chatListItems,
                    i,
                    pollViewHolder.chatCreateTime,
                    pollViewHolder.rootLayout,
                    pollViewHolder.chatSentStatus,
                    pollViewHolder.bubbleBackgroundLayout,
                    pollViewHolder.dateHeaderView,
                    pollViewHolder.txtChatByName,
                    pollViewHolder.chatReplyView);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the shared contact's name, number and picture. Glide shows ic_default_profile_pic
     * until the picture loads, center-cropped into the round image view.
     */
    private void showContactChatType(ChatListItems chatListItems , ContactViewHolder contactViewHolder, int i) {
        try{
            ChatContact chatContact = chatListItems.getChatData().getChatContact();
            contactViewHolder.txtContactName.setText(chatContact.getName());
            contactViewHolder.txtContactNumber.setText(chatContact.getNumber());
            // Glide is tied to the adapter's context, so the load is stopped with that context's
            // lifecycle.
            Glide.with(context).load(chatContact.getPic()).placeholder(R.drawable.ic_default_profile_pic).centerCrop().into(contactViewHolder.imgUserPic);

            handleCommonData(chatListItems,
                    i,
                    contactViewHolder.chatCreateTime,
                    contactViewHolder.rootLayout,
                    contactViewHolder.chatSentStatus,
                    contactViewHolder.bubbleBackgroundLayout,
                    contactViewHolder.dateHeaderView,
                    contactViewHolder.txtChatByName,
                    contactViewHolder.chatReplyView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the location's text, its map image and a corner overlay chosen by sender. A null
     * location text throws at isEmpty, which the catch prints, leaving handleCommonData unrun for
     * that bind.
     */
    private void showLocationChatType(ChatListItems chatListItems , LocationViewHolder locationViewHolder, final int i) {
        try{
            ChatLocation chatLocation = chatListItems.getChatData().getChatLocation();
            String locationText = chatLocation.getLocationText();
            String locationImageURL = chatLocation.getLocationImageUrl();
            // Empty text hides the caption entirely instead of showing an empty line.
            if (!locationText.isEmpty()) {
                locationViewHolder.chatMessage.setVisibility(View.VISIBLE);
                locationViewHolder.chatMessage.setText(locationText);
            } else {
                locationViewHolder.chatMessage.setVisibility(View.GONE);
            }
            Glide.with(context).load(locationImageURL).centerCrop().into(locationViewHolder.imgChatPic);
            // The rounder overlay must match the bubble drawable chosen later in handleCommonData,
            // which uses the same comparison against myUserId.
            if (chatListItems.getChatFromId() == myUserId) {
                locationViewHolder.imgRounder.setImageResource(R.drawable.chat_mine_rounder);
            } else {
                locationViewHolder.imgRounder.setImageResource(R.drawable.chat_other_rounder);
            }

            handleCommonData(chatListItems,
                    i,
                    locationViewHolder.chatCreateTime,
                    locationViewHolder.rootLayout,
                    locationViewHolder.chatSentStatus,
                    locationViewHolder.bubbleBackgroundLayout,
                    locationViewHolder.dateHeaderView,
                    locationViewHolder.txtChatByName,
                    locationViewHolder.chatReplyView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the event name, its time formatted by CommonUtils.getFormattedDate and its
     * description; the calendar button held by the row is given no listener here.
     */
    private void showEventChatType(ChatListItems chatListItems , EventViewHolder eventViewHolder, final int i) {
        try{
            ChatEvent chatEvent = chatListItems.getChatData().getChatEvent();
            eventViewHolder.txtEventName.setText(chatEvent.getName());
            eventViewHolder.txtEventDate.setText(CommonUtils.getFormattedDate(chatEvent.getTime(), true, context));
            eventViewHolder.txtEventDesc.setText(chatEvent.getDescription());

            handleCommonData(chatListItems,
                    i,
                    eventViewHolder.chatCreateTime,
                    eventViewHolder.rootLayout,
                    eventViewHolder.chatSentStatus,
                    eventViewHolder.bubbleBackgroundLayout,
                    eventViewHolder.dateHeaderView,
                    eventViewHolder.txtChatByName,
                    eventViewHolder.chatReplyView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the text only when the notification is non-null; otherwise the recycled TextView keeps
     * whatever it showed before.
     */
    private void showNotificationChatType(ChatListItems chatListItems, NotificationViewHolder notificationViewHolder) {
        ChatData chatData = chatListItems.getChatData();
        if (chatData.getNotification() != null) {
            notificationViewHolder.txtNotificationText.setText(chatData.getNotification());
        }
    }

    /**
     * Shows a plain text message as HTML, or a news item as title plus description, each padded so
     * the time stamp fits inside the bubble.
     */
    private void showTextChatType(ChatListItems chatListItems, TextViewHolder textViewHolder, final int i) {
        try {
            ChatData chatData = chatListItems.getChatData();

            // trailing non-breaking spaces leave room for the time stamp inside the bubble
            String spaceForTime = " ";
            // Yields one ordinary space followed by 20 non-breaking ones, 21 characters in all.
            // Non-breaking spaces are not collapsed as whitespace when the string is parsed as
            // HTML, so the padding width survives Html.fromHtml.
            for (int z = 0; z < 20; z++) {
                spaceForTime += "\u00A0";
            }

            // Message text wins over news when both exist; when neither exists the row keeps its
            // previous message text.
            if (chatData.getText() != null) {
                textViewHolder.chatMessage.setText(Html.fromHtml(chatData.getText() + spaceForTime));
            } else if (chatData.getChatNews() != null) {
                // News description is HTML and parsed; the title is used as plain text, and two
                // newlines separate the two parts.
                String newsDesc = chatData.getChatNews().getNewsDesc();
                String newsTitle = chatData.getChatNews().getNewsTitle();
                textViewHolder.chatMessage.setText(newsTitle + "\n\n" + Html.fromHtml(newsDesc) + spaceForTime);
            }

            handleCommonData(chatListItems,
                    i,
                    textViewHolder.chatCreateTime,
                    textViewHolder.rootLayout,
                    textViewHolder.chatSentStatus,
                    textViewHolder.bubbleBackgroundLayout,
                    textViewHolder.dateHeaderView,
                    textViewHolder.txtChatByName,
                    textViewHolder.chatReplyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a GIF as a still thumbnail with the GIF play badge; asBitmap makes Glide decode it as
     * a single bitmap instead of an animation.
     */
    private void showGIFChatType(ChatListItems chatListItems, GIFViewHolder gifViewHolder, final int i) {
        try {
            ChatData chatData = chatListItems.getChatData();

            // Forced visible on every bind because a recycled holder may have had it hidden.
            gifViewHolder.imgPlayMedia.setVisibility(View.VISIBLE);
            gifViewHolder.imgPlayMedia.setImageResource(R.drawable.ic_chat_play_gif);
            // On a failed load the launcher icon is shown in place of the thumbnail.
            Glide.with(context).load(chatData.getChatGIF().getGifUrl()).asBitmap().error(R.mipmap.ic_launcher).centerCrop().into(gifViewHolder.imgChatPic);

            handleCommonData(chatListItems,
                    i,
                    gifViewHolder.chatCreateTime,
                    gifViewHolder.rootLayout,
                    gifViewHolder.chatSentStatus,
                    gifViewHolder.bubbleBackgroundLayout,
                    gifViewHolder.dateHeaderView,
                    gifViewHolder.txtChatByName,
                    gifViewHolder.chatReplyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows either the live playback position or the clip's full length. The live branch is chosen
     * only for the row at currentPlayingAudioPosition while the player reports playing; every
     * other row is reset to progress 0 and shows its duration read from the file's metadata.
     */
    private void showAudioChatType(ChatListItems chatListItems, AudioViewHolder audioViewHolder, final int i) {
        try {
            audioViewHolder.imgPlayPauseAudio.setVisibility(View.VISIBLE);

            // Both conditions are needed: a stale currentPlayingAudioPosition after playback stops
            // falls to the else branch, so the row shows its length instead of a frozen position.
            if (i == currentPlayingAudioPosition && MediaPlayerUtils.isPlaying()) {
                int currentProgress = currentAudioStateTimeArray[i];
                // The seek bar's max is the player's total duration, so progress and max share
                // milliseconds and the thumb sits proportionally.
                audioViewHolder.seekBarAudio.setMax(MediaPlayerUtils.getTotalDuration());
                audioViewHolder.seekBarAudio.setProgress(currentProgress);
                audioViewHolder.txtAudioTime.setText(updateTime(currentProgress));
            } else {
                audioViewHolder.seekBarAudio.setProgress(0);

                ChatData chatData = chatListItems.getChatData();
                // A retriever is opened per bind and released in finally, so its resources are
                // freed even when setDataSource throws; that exception then reaches the outer
                // catch.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                String durationStr;
                try {
                    mmr.setDataSource(chatData.getChatAudio().getAudioUrl());
                    durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } finally {
                    mmr.release();
                }
                // extractMetadata can return null, and parsing it then throws
                // NumberFormatException, caught below; the time label keeps its old text and
                // handleCommonData is skipped for that bind.
                int durationContact = Integer.parseInt(durationStr);
                // Example: a duration of 125000 ms gives 125 s, so second = 5 and minutes = 2.
                // Minutes wrap at 60, so 3725000 ms, 62 minutes, shows 2 minutes.
                int second = (int) (durationContact / 1000) % 60;
                int minutes = (int) ((durationContact / (1000 * 60)) % 60);
                audioViewHolder.txtAudioTime.setText(String.format(context.getString(R.string.audio_time_current), minutes, second));
            }

            handleCommonData(chatListItems,
                    i,
                    audioViewHolder.chatCreateTime,
                    audioViewHolder.rootLayout,
                    audioViewHolder.chatSentStatus,
                    audioViewHolder.bubbleBackgroundLayout,
                    audioViewHolder.dateHeaderView,
                    audioViewHolder.txtChatByName,
                    audioViewHolder.chatReplyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the document's file size, treating its URL as a local file path. Only the size text is
     * set; the PDF layout view held by the holder is left as inflated.
     */
    private void showDocumentChatType(ChatListItems chatListItems, DocumentViewHolder documentViewHolder, final int i) {
        try {
            String docUrl = chatListItems.getChatData().getChatDocument().getDocUrl();

            // Any failure reading the size, such as a null path, is swallowed and the label is
            // cleared, so a recycled row never keeps a previous file's size.
            try {
                File file = new File(docUrl);
                documentViewHolder.txtPdfFileSize.setText(CommonUtils.getFileSize(file));
            } catch (Exception ignored) {
                documentViewHolder.txtPdfFileSize.setText("");
            }

            handleCommonData(chatListItems,
                    i,
                    documentViewHolder.chatCreateTime,
                    documentViewHolder.rootLayout,
                    documentViewHolder.chatSentStatus,
                    documentViewHolder.bubbleBackgroundLayout,
                    documentViewHolder.dateHeaderView,
                    documentViewHolder.txtChatByName,
                    documentViewHolder.chatReplyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a video-link message: a thumbnail fetched for the video id, a caption and the video
     * play badge.
     */
    private void showYTVideoChatType(ChatListItems chatListItems, VideoViewHolder videoViewHolder, final int i) {
        try {
            ChatData chatData = chatListItems.getChatData();
            // The id comes from CommonUtils.getYoutubeVideoId on the stored link and is placed
            // into the image host's per-video path, ending in default.jpg, the small default
            // thumbnail.
            String thumbNailURL = "http://img.youtube.com/vi/" +
                    CommonUtils.getYoutubeVideoId(chatData.getChatYTVideo().getYtVideoUrl()) +
                    "/default.jpg";
            Glide.with(context).load(thumbNailURL).centerCrop().into(videoViewHolder.imgChatPic);
            if (chatData.getText() != null) {
                videoViewHolder.chatMessage.setVisibility(View.VISIBLE);
                videoViewHolder.chatMessage.setText(chatData.getChatYTVideo().getYtVideoText());
            } else {
                videoViewHolder.chatMessage.setVisibility(View.GONE);
            }
            // Set on every bind because the GIF and video rows use the same imgPlayMedia field
            // with different badges.
            videoViewHolder.imgPlayMedia.setImageResource(R.drawable.ic_chat_play_video);

            handleCommonData(chatListItems,
                    i,
                    videoViewHolder.chatCreateTime,
                    videoViewHolder.rootLayout,
                    videoViewHolder.chatSentStatus,
                    videoViewHolder.bubbleBackgroundLayout,
                    videoViewHolder.dateHeaderView,
                    videoViewHolder.txtChatByName,
                    videoViewHolder.chatReplyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a video stored on the device: Glide is handed the video location directly for the
     * thumbnail, then the caption and the play badge are set as for video links.
     */
    private void showVideoSdCardChatType(ChatListItems chatListItems, VideoSdCardViewHolder videoViewHolder, final int i) {
        try {
            ChatData chatData = chatListItems.getChatData();
            Glide.with(context).load(chatData.getChatVideo().getVideoUrl()).centerCrop().into(videoViewHolder.imgChatPic);

            if (chatData.getText() != null) {
                videoViewHolder.chatMessage.setVisibility(View.VISIBLE);
                videoViewHolder.chatMessage.setText(chatData.getChatVideo().getVideoText());
            } else {
                videoViewHolder.chatMessage.setVisibility(View.GONE);
            }
            videoViewHolder.imgPlayMedia.setImageResource(R.drawable.ic_chat_play_video);

            handleCommonData(chatListItems,
                    i,
                    videoViewHolder.chatCreateTime,
                    videoViewHolder.rootLayout,
                    videoViewHolder.chatSentStatus,
                    videoViewHolder.bubbleBackgroundLayout,
                    videoViewHolder.dateHeaderView,
                    videoViewHolder.txtChatByName,
                    videoViewHolder.chatReplyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows an image message with an optional caption and a download icon for images not yet
     * downloaded.
     */
    private void showImageChatType(ChatListItems chatListItems, ImageViewHolder imageViewHolder, final int i) {
        try {
            ChatData chatData = chatListItems.getChatData();
            String imageUrl = chatData.getChatImage().getImageUrl();

                Glide.with(context).load(imageUrl).centerCrop().into(imageViewHolder.imgChatPic);


            // A null caption hides the text view; an empty caption still shows it, with no text.
            if (chatData.getChatImage().getImageText() != null) {
                imageViewHolder.chatMessage.setVisibility(View.VISIBLE);
                imageViewHolder.chatMessage.setText(chatData.getChatImage().getImageText());
            } else {
                imageViewHolder.chatMessage.setVisibility(View.GONE);
            }

            // A URL containing "_pre_download" marks an image that is only available as a preview,
            // so the download icon is shown; any other URL hides it.
            if (imageUrl.contains("_pre_download")) {
                imageViewHolder.imgDownloadPic.setVisibility(View.VISIBLE);
            } else {
                imageViewHolder.imgDownloadPic.setVisibility(View.GONE);
            }


            handleCommonData(chatListItems,
                    i,
                    imageViewHolder.chatCreateTime,
                    imageViewHolder.rootLayout,
                    imageViewHolder.chatSentStatus,
                    imageViewHolder.bubbleBackgroundLayout,
                    imageViewHolder.dateHeaderView,
                    imageViewHolder.txtChatByName,
                    imageViewHolder.chatReplyView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the views every row type shares. Every starred row gets the same start-aligned layout
     * whoever sent it, and the date header is reused to show "sender > recipient", each side
     * resolved to "You", an offline contact name, or a fallback. Exceptions from the group lookup
     * in the recipient fallback are not caught here and reach the calling show method's catch.
     */
    private void handleCommonData(ChatListItems chatListItems, final int i, TextView chatCreateTime, RelativeLayout rootLayout, ImageView chatSentStatus, View bubbleBackgroundLayout, TextView dateHeaderView, TextView txtChatByName, CardView chatReplyView) {
        // Shows only the time of day; the date is not shown anywhere in the row.
        chatCreateTime.setText(CommonUtils.getTimeOnly(chatListItems.getChatCreateTime(), context));

        // Only the bubble drawable depends on who sent the message; the alignment and padding
        // below are the same for both sides.
        if (chatListItems.getChatFromId() == myUserId) {
            bubbleBackgroundLayout.setBackgroundResource(R.drawable.chat_bubble_self_144px);
        } else {
            bubbleBackgroundLayout.setBackgroundResource(R.drawable.chat_bubble_other_144px_148px);
        }

        // The sent status, sender line and reply card are hidden on every bind, since recycled
        // holders may carry other values and the header below replaces the sender line.
        chatSentStatus.setVisibility(View.GONE);
        rootLayout.setGravity(Gravity.START);
        // 30 dp of end padding on every row leaves the bubble short of the far edge while it stays
        // on the start side.
        rootLayout.setPadding(0, 0, CommonUtils.dpToPx(context, 30), 0);
        txtChatByName.setVisibility(View.GONE);

        String fromName, toName;

        // Sender name: the offline contact name saved for the sender id if there is one, else the
        // name stored on the message, or "You" for the user's own messages.
        if (chatListItems.getChatFromId() != myUserId) {
            Map<Long, String> offlineContact = null;
            // If loading the map fails, offlineContact stays null, the containsKey call below
            // throws, and that catch falls back to the stored sender name.
            try {
                offlineContact = CommonUtils.getofflinecontact(userPreferences);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (offlineContact.containsKey(chatListItems.getChatFromId())) {
                    fromName = offlineContact.get(chatListItems.getChatFromId());
                } else {
                    fromName = chatListItems.getChatFromName();
                }
            } catch (Exception e) {
                e.printStackTrace();
                fromName = chatListItems.getChatFromName();
            }
        } else {
            fromName = context.getString(R.string.you);
        }

        // Recipient name: an offline contact name for the recipient id, else the group name found
        // by getChatMyGroupId, or "You" when the message was sent to the user.
        if (chatListItems.getChatToId() != myUserId) {
            Map<Long, String> offlineContact = null;
            try {
                // The map is loaded again instead of reusing the sender's, so both sides read the
                // same preference state independently within this bind.
                offlineContact = CommonUtils.getofflinecontact(userPreferences);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (offlineContact.containsKey(chatListItems.getChatToId())) {
                    toName = offlineContact.get(chatListItems.getChatToId());
                } else {
                    toName = starredMessagesActivity.databaseHandler.getGroupFromGroupId(chatListItems.getChatMyGroupId()).getGroupName();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // This fallback repeats the lookup that may just have failed; if it throws again,
                // the exception leaves handleCommonData.
                toName = starredMessagesActivity.databaseHandler.getGroupFromGroupId(chatListItems.getChatMyGroupId()).getGroupName();
            }
        } else {
            toName = context.getString(R.string.you);
        }

        // header reads "sender > recipient"
        String groupName = fromName + " > " + toName;
        // Example: a message the user sent to a contact saved offline reads "You > " followed by
        // that contact's saved name. The sender line gets the text even though it stays hidden.
        txtChatByName.setText(groupName);
        // The date header is restyled as the name header: always visible, transparent background,
        // bold black text, since a recycled row may carry other styling.
        dateHeaderView.setVisibility(View.VISIBLE);
        dateHeaderView.setBackgroundColor(CommonUtils.getColor(context, android.R.color.transparent));
        dateHeaderView.setTextColor(CommonUtils.getColor(context, R.color.black));
        dateHeaderView.setTypeface(Typeface.DEFAULT_BOLD);
        dateHeaderView.setText(groupName);

        // New params are built on each bind, weight 1 with start gravity. These are LinearLayout
        // params, so the header's parent in every row layout must be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.START;
        dateHeaderView.setLayoutParams(layoutParams);

        chatReplyView.setVisibility(View.GONE);


    }

    private int getChatStatusImage(int chatStatus) {
        if (chatStatus == Constants.CHAT_STATUS.CHAT_PENDING.ordinal()) {
            return R.drawable.ic_status_pending;
        } else if (chatStatus == Constants.CHAT_STATUS.CHAT_SENT.ordinal()) {
            return R.drawable.ic_status_sent;
        } else if (chatStatus == Constants.CHAT_STATUS.CHAT_DELIVERED.ordinal()) {
            return R.drawable.ic_status_delivered;
        } else {
            return R.drawable.ic_status_read;
        }
    }

    @Override
    public int getItemCount() {
        return chatArrayList.size();
    }

    /**
     * Asks ChatData to classify the item; onCreateViewHolder compares the result with CHAT_TYPE
     * ordinals to choose the layout.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            return ChatData.getChatDataType(chatArrayList.get(position).getChatData());
        } catch (Exception e) {
            e.printStackTrace();
            // RecyclerView's default type is 0, which onCreateViewHolder treats like any other
            // value: the matching ordinal's layout if one exists, else the text layout.
            return super.getItemViewType(position);
        }
    }

    /**
     * Turns milliseconds into minutes and seconds for the audio_time_current format. Example:
     * 65000 ms gives second = 65 % 60 = 5 and minutes = 1; minutes wrap at 60, as in
     * showAudioChatType.
     */
    private String updateTime(int mediaTime) {
        int second = (mediaTime / 1000) % 60;
        int minutes = ((mediaTime / (1000 * 60)) % 60);
        return String.format(context.getString(R.string.audio_time_current), minutes, second);
    }

    /**
     * Shows a two-item list dialog for a tapped row: index 0 opens the message in its chat, index
     * 1 unstars it. position must be the row's current adapter position, since it is used to
     * remove from the list.
     */
    private void showUnstarOption(final ChatListItems chatListItems,final int position) {
        // Starred messages are keyed by group id and chat id joined with an underscore; group 12
        // and chat 345 give "12_345", which must match the key used when the message was starred.
        String starredMsgKey = chatListItems.getChatMyGroupId() + "_" + chatListItems.getChatId();
        // The array order fixes the meaning of which in the listener: 0 is the view option and 1
        // the unstar option.
        String option[] = {context.getString(R.string.unstar_message_view),context.getString(R.string.unstar_message)};
        databaseHandler = DatabaseHandler.getInstance(context);
        AlertDialogUtils.showAlertDialogWithListOptions(context, option, new AlertDialogUtils.OptionsListener() {
            @Override
            public void onOptionClick(DialogInterface dialog, int which) {
                // The group is looked up on every click, before the option is checked, so its
                // picture is ready for the view option.
                GroupListItems groupListItems = databaseHandler.getGroupFromGroupId(chatListItems.getChatMyGroupId());
                // Used when the group has no picture, so the chat screen always receives some
                // picture location.
                String profilePic = "https://storage.example/chat/image/default_normal.png";

                if (groupListItems.getGroupPic() != null) {
                    profilePic = groupListItems.getGroupPic();
                }

                if (which == 0) {
                    if (chatListItems != null) {
                        // Opens the chat for the message's group with the group picture, the
                        // sender name and the chat id of the starred message.
                        ChatListActivity1.startActivity(context, chatListItems.getChatMyGroupId(), profilePic, chatListItems.getChatFromName(), chatListItems.getChatId());
                    }
                } else if (which == 1) {
                    // The preference entry is removed before the list item, so the message stays
                    // unstarred even if the list update below fails.
                    CommonUtils.removeStarredMessage(userPreferences, starredMsgKey);
                    chatArrayList.remove(position);
                    notifyItemRemoved(position);
                    // notifyItemRemoved animates the gap; the range change then rebinds the
                    // following rows so their holders pick up their shifted positions.
                    notifyItemRangeChanged(position, getItemCount());
                }

            }

        });
    }

    /**
     * Holds the text row's views. Autolink turns web addresses, email addresses and phone numbers
     * in the message into tappable links, and a tap on rootLayout opens the unstar dialog.
     */
    private class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FrameLayout bubbleBackgroundLayout;
        RelativeLayout rootLayout;
        CardView chatReplyView;
        FrameLayout dynamicFrameLayout;
        TextView chatMessage;
        TextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        ImageView chatSentStatus;

        TextViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) view.findViewById(R.id.bubbleBackgroundLayout);
            chatReplyView = (CardView) view.findViewById(R.id.chatReplyView);
            dynamicFrameLayout = (FrameLayout) view.findViewById(R.id.dynamicFrameLayout);
            chatMessage = (TextView) view.findViewById(R.id.txtChatMessage);
            chatMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            txtChatByName = (TextView) view.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) view.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) view.findViewById(R.id.dateHeaderView);
            chatSentStatus = (ImageView) view.findViewById(R.id.chatSentStatus);
            // Only rootLayout gets this listener, so the id check in onClick always matches for
            // this holder.
            rootLayout.setOnClickListener(this);
        }

        /**
         * getAdapterPosition returns NO_POSITION while the holder is being removed or its position
         * is pending an update, so the tap is ignored rather than using a stale index.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            final int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) return;
            if (id == R.id.rootLayout) {
                ChatListItems chatListItems = chatArrayList.get(i);
                showUnstarOption(chatListItems, i);
            }
        }
    }

    /**
     * Holds the image row's views; the caption gets the same autolink mask as text rows, and a tap
     * on rootLayout opens the unstar dialog.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        CardView chatReplyView;
        TextView chatMessage;
        TextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        ImageView chatSentStatus;
        ImageView imgChatPic;
        ImageView imgDownloadPic;

        ImageViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) view.findViewById(R.id.bubbleBackgroundLayout);
            chatReplyView = (CardView) view.findViewById(R.id.chatReplyView);
            chatMessage = (TextView) view.findViewById(R.id.txtChatMessage);
            chatMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            txtChatByName = (TextView) view.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) view.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) view.findViewById(R.id.dateHeaderView);
            chatSentStatus = (ImageView) view.findViewById(R.id.chatSentStatus);
            imgChatPic = (ImageView) view.findViewById(R.id.imgChatPic);
            imgDownloadPic = (ImageView) view.findViewById(R.id.imgDownloadPic);
            rootLayout.setOnClickListener(this);
        }

        /**
         * Resolves the item from the current adapter position at tap time, so rows removed above
         * it do not shift the wrong message into the dialog.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            final int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) return;
            if (id == R.id.rootLayout) {
                ChatListItems chatListItems = chatArrayList.get(i);
                showUnstarOption(chatListItems, i);
            }
        }
    }

    /**
     * Holds the video-link row's views, including the thumbnail and play badge; a tap on
     * rootLayout opens the unstar dialog.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        CardView chatReplyView;
        TextView chatMessage;
        TextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        ImageView chatSentStatus;
        ImageView imgChatPic;
        ImageView imgPlayMedia;

        VideoViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) view.findViewById(R.id.bubbleBackgroundLayout);
            chatReplyView = (CardView) view.findViewById(R.id.chatReplyView);
            chatMessage = (TextView) view.findViewById(R.id.txtChatMessage);
            chatMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            txtChatByName = (TextView) view.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) view.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) view.findViewById(R.id.dateHeaderView);
            chatSentStatus = (ImageView) view.findViewById(R.id.chatSentStatus);
            imgChatPic = (ImageView) view.findViewById(R.id.imgChatPic);
            imgPlayMedia = (ImageView) view.findViewById(R.id.imgPlayMedia);
            rootLayout.setOnClickListener(this);
        }

        /**
         * Ignores taps while the holder has no adapter position, then passes the item and its
         * position to showUnstarOption.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            final int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) return;
            if (id == R.id.rootLayout) {
                ChatListItems chatListItems = chatArrayList.get(i);
                showUnstarOption(chatListItems, i);
            }
        }
    }

    /**
     * Holds the document row's views; only the size label is filled when bound, and a tap on
     * rootLayout opens the unstar dialog.
     */
    private class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        CardView chatReplyView;
        TextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        TextView txtPdfFileSize;
        LinearLayout layoutPDFView;
        ImageView chatSentStatus;

        DocumentViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) view.findViewById(R.id.bubbleBackgroundLayout);
            chatReplyView = (CardView) view.findViewById(R.id.chatReplyView);
            txtChatByName = (TextView) view.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) view.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) view.findViewById(R.id.dateHeaderView);
            txtPdfFileSize = (TextView) view.findViewById(R.id.txtPdfFileSize);
            layoutPDFView = (LinearLayout) view.findViewById(R.id.layoutPDFView);
            chatSentStatus = (ImageView) view.findViewById(R.id.chatSentStatus);
            rootLayout.setOnClickListener(this);
        }

        /**
         * Same tap handling as the other rows: position guard first, then the unstar dialog.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            final int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) return;
            if (id == R.id.rootLayout) {
                ChatListItems chatListItems = chatArrayList.get(i);
                showUnstarOption(chatListItems, i);
            }
        }
    }

    /**
     * Holds the audio row's views: the play/pause icon, seek bar and time label that
     * showAudioChatType fills, and rootLayout, whose tap opens the unstar dialog.
     */
    private class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        CardView chatReplyView;
        TextView txtChatByName;
        TextView chatCreateTime;
        TextView txtAudioTime;
        TextView dateHeaderView;
        ImageView chatSentStatus;
        ImageView imgPlayPauseAudio;
        SeekBar seekBarAudio;

        AudioViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) view.findViewById(R.id.bubbleBackgroundLayout);
            chatReplyView = (CardView) view.findViewById(R.id.chatReplyView);
            txtChatByName = (TextView) view.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) view.findViewById(R.id.chatCreateTime);
            txtAudioTime = (TextView) view.findViewById(R.id.txtAudioTime);
            dateHeaderView = (TextView) view.findViewById(R.id.dateHeaderView);
            chatSentStatus = (ImageView) view.findViewById(R.id.chatSentStatus);
            imgPlayPauseAudio = (ImageView) view.findViewById(R.id.imgPlayPauseAudio);
            seekBarAudio = (SeekBar) view.findViewById(R.id.seekBarAudio);
            rootLayout.setOnClickListener(this);
        }

        /**
         * A tap anywhere on rootLayout opens the unstar dialog; no listener here starts or pauses
         * playback.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            final int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) return;
            if (id == R.id.rootLayout) {
                ChatListItems chatListItems = chatArrayList.get(i);
                showUnstarOption(chatListItems, i);
            }
        }
    }

    /**
     * Holds the GIF row's views; the play badge is set when bound, and a tap on rootLayout opens
     * the unstar dialog.
     */
    private class GIFViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        CardView chatReplyView;
        TextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        ImageView chatSentStatus;
        ImageView imgChatPic;
        ImageView imgPlayMedia;

        GIFViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) view.findViewById(R.id.bubbleBackgroundLayout);
            chatReplyView = (CardView) view.findViewById(R.id.chatReplyView);
            txtChatByName = (TextView) view.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) view.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) view.findViewById(R.id.dateHeaderView);
            chatSentStatus = (ImageView) view.findViewById(R.id.chatSentStatus);
            imgChatPic = (ImageView) view.findViewById(R.id.imgChatPic);
            imgPlayMedia = (ImageView) view.findViewById(R.id.imgPlayMedia);
            rootLayout.setOnClickListener(this);
        }

        /**
         * Ignores taps while the holder has no adapter position, then opens the unstar dialog for
         * the current item.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            final int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) return;
            if (id == R.id.rootLayout) {
                ChatListItems chatListItems = chatArrayList.get(i);
                showUnstarOption(chatListItems, i);
            }
        }
    }

    /**
     * Holds only the notification text and registers no click listener, so notification rows
     * cannot be unstarred from this list.
     */
    private class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView txtNotificationText;

        NotificationViewHolder(View view) {
            super(view);
            txtNotificationText = (TextView) view.findViewById(R.id.txtNotificationText);
        }
    }

    /**
     * Holds the device-video row's views; it mirrors VideoViewHolder field for field so the shared
     * layout binds the same ids, while its own class routes it to showVideoSdCardChatType.
     */
    private class VideoSdCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        CardView chatReplyView;
        TextView chatMessage;
        TextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        ImageView chatSentStatus;
        ImageView imgChatPic;
        ImageView imgPlayMedia;

        VideoSdCardViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) view.findViewById(R.id.bubbleBackgroundLayout);
            chatReplyView = (CardView) view.findViewById(R.id.chatReplyView);
            chatMessage = (TextView) view.findViewById(R.id.txtChatMessage);
            chatMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            txtChatByName = (TextView) view.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) view.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) view.findViewById(R.id.dateHeaderView);
            chatSentStatus = (ImageView) view.findViewById(R.id.chatSentStatus);
            imgChatPic = (ImageView) view.findViewById(R.id.imgChatPic);
            imgPlayMedia = (ImageView) view.findViewById(R.id.imgPlayMedia);
            rootLayout.setOnClickListener(this);
        }

        /**
         * Same tap handling as the video-link row: position guard, then the unstar dialog.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            final int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) return;
            if (id == R.id.rootLayout) {
                ChatListItems chatListItems = chatArrayList.get(i);
                showUnstarOption(chatListItems, i);
            }
        }
    }

    /**
     * Holds the event row's views; the event name, date and description are filled when bound, and
     * a tap on rootLayout opens the unstar dialog.
     */
    private class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        CardView chatReplyView;
        TextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        TextView txtEventName;
        TextView txtEventDate;
        TextView txtEventDesc;
        ImageView chatSentStatus;
        Button btnAddToCalender;

        EventViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) view.findViewById(R.id.bubbleBackgroundLayout);
            chatReplyView = (CardView) view.findViewById(R.id.chatReplyView);
            txtChatByName = (TextView) view.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) view.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) view.findViewById(R.id.dateHeaderView);
            txtEventName = (TextView) view.findViewById(R.id.txtEventName);
            txtEventDate = (TextView) view.findViewById(R.id.txtEventDate);
            txtEventDesc = (TextView) view.findViewById(R.id.txtEventDesc);
            chatSentStatus = (ImageView) view.findViewById(R.id.chatSentStatus);
            btnAddToCalender = (Button) view.findViewById(R.id.btnAddToCalender);
            rootLayout.setOnClickListener(this);
        }

        /**
         * Ignores taps without an adapter position, then opens the unstar dialog for the item at
         * that position.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            final int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) return;
            if (id == R.id.rootLayout) {
                ChatListItems chatListItems = chatArrayList.get(i);
                showUnstarOption(chatListItems, i);
            }
        }
    }

    /**
     * Holds the location row's views, including the rounder overlay whose drawable depends on the
     * sender; a tap on rootLayout opens the unstar dialog.
     */
    private class LocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        CardView chatReplyView;
        TextView chatMessage;
        TextView txtChatByName;
        TextView chatCreateTime;
        TextView dateHeaderView;
        ImageView chatSentStatus;
        ImageView imgRounder;
        ImageView imgChatPic;

        LocationViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) view.findViewById(R.id.bubbleBackgroundLayout);
            chatReplyView = (CardView) view.findViewById(R.id.chatReplyView);
            chatMessage = (TextView) view.findViewById(R.id.txtChatMessage);
            chatMessage.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            txtChatByName = (TextView) view.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) view.findViewById(R.id.chatCreateTime);
            dateHeaderView = (TextView) view.findViewById(R.id.dateHeaderView);
            chatSentStatus = (ImageView) view.findViewById(R.id.chatSentStatus);
            imgRounder = (ImageView) view.findViewById(R.id.imgRounder);
            imgChatPic = (ImageView) view.findViewById(R.id.imgChatPic);
            rootLayout.setOnClickListener(this);
        }

        /**
         * Ignores taps while the position is unknown, then opens the unstar dialog.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            final int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) return;
            if (id == R.id.rootLayout) {
                ChatListItems chatListItems = chatArrayList.get(i);
                showUnstarOption(chatListItems, i);
            }
        }
    }

    /**
     * Holds the contact row's views; the name, number and picture are filled when bound, and a tap
     * on rootLayout opens the unstar dialog.
     */
    private class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        CardView chatReplyView;
        TextView txtChatByName;
        TextView chatCreateTime;
        TextView txtContactName;
        TextView txtContactNumber;
        TextView dateHeaderView;
        ImageView chatSentStatus;
        ImageView imgUserPic;
        Button btnAddToContacts;
        ImageView chatStarred;

        ContactViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) view.findViewById(R.id.bubbleBackgroundLayout);
            chatReplyView = (CardView) view.findViewById(R.id.chatReplyView);
            txtChatByName = (TextView) view.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) view.findViewById(R.id.chatCreateTime);
            txtContactName = (TextView) view.findViewById(R.id.txtContactName);
            txtContactNumber = (TextView) view.findViewById(R.id.txtContactNumber);
            dateHeaderView = (TextView) view.findViewById(R.id.dateHeaderView);
            chatSentStatus = (ImageView) view.findViewById(R.id.chatSentStatus);
            imgUserPic = (ImageView) view.findViewById(R.id.imgUserPic);
            btnAddToContacts = (Button) view.findViewById(R.id.btnAddToContacts);
            chatStarred = (ImageView) view.findViewById(R.id.chatStarred);
            rootLayout.setOnClickListener(this);
        }


        /**
         * The position is read only after the id check, which gives the same result as the other
         * holders since rootLayout is the only view with this listener.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rootLayout) {
                final int i = getAdapterPosition();
                if (i == RecyclerView.NO_POSITION) return;
                ChatListItems chatListItems = chatArrayList.get(i);
                showUnstarOption(chatListItems, i);
            }
        }
    }

    /**
     * Holds the poll row's views, including the radio group whose buttons showPollChatType builds;
     * a tap on rootLayout opens the unstar dialog.
     */
    private class PollViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rootLayout;
        FrameLayout bubbleBackgroundLayout;
        CardView chatReplyView;
        TextView txtChatByName;
        TextView chatCreateTime;
        TextView txtPollQuestion;
        TextView dateHeaderView;
        ImageView chatSentStatus;
        RadioGroup radioGroupPollOptions;
        ImageView chatStarred;

        PollViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
            bubbleBackgroundLayout = (FrameLayout) view.findViewById(R.id.bubbleBackgroundLayout);
            chatReplyView = (CardView) view.findViewById(R.id.chatReplyView);
            txtChatByName = (TextView) view.findViewById(R.id.txtChatByName);
            chatCreateTime = (TextView) view.findViewById(R.id.chatCreateTime);
            txtPollQuestion = (TextView) view.findViewById(R.id.txtPollQuestion);
            dateHeaderView = (TextView) view.findViewById(R.id.dateHeaderView);
            chatSentStatus = (ImageView) view.findViewById(R.id.chatSentStatus);
            radioGroupPollOptions = (RadioGroup)view.findViewById(R.id.radioGroupPollOptions);
            chatStarred = (ImageView) view.findViewById(R.id.chatStarred);
            rootLayout.setOnClickListener(this);
        }


        /**
         * The radio buttons are not clickable, so taps inside the poll reach rootLayout's listener
         * only through the row area; the usual position guard applies.
         */
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            final int i = getAdapterPosition();
            if (i == RecyclerView.NO_POSITION) return;
            if (id == R.id.rootLayout){
                ChatListItems chatListItems = chatArrayList.get(i);
                showUnstarOption(chatListItems,i);
            }
        }
    }
}
