/*
 * Holds the payload of one chat message as a set of optional parts, one per content kind (text,
 * notification, image, GIF, video, audio, document, poll, form, contact, event, location, news),
 * each bound to a JSON key and converted with the Gson returned by GsonUtils.getInstance().
 * Callers usually fill one part and leave the rest null. getChatDataType turns the first non-null
 * part into a CHAT_TYPE ordinal, and getChatType returns that part itself; each walks its own
 * fixed order. The constructor supplies a MultimediaStatus, and size strings sit beside the parts.
 */
package com.app.selmeren.model;

import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.GsonUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatData implements Serializable {


    @SerializedName("notification")
    String notification;
    @SerializedName("text")
    String text;

    @SerializedName("image")
    ChatImage chatImage;

    @SerializedName("video")
    ChatYTVideo chatYTVideo;

    @SerializedName("audio")
    ChatAudio chatAudio;

    @SerializedName("gif")
    ChatGIF chatGIF;

    @SerializedName("video_sdcard")
    ChatVideo chatVideo;


    /**
     * Size values are kept as text exactly as they arrive in JSON; nothing in this class parses
     * them.
     */
    @SerializedName("filesize")
    String filesize;

    @SerializedName("audiosize")
    String audiosize;

    /**
     * The field and its JSON key are both spelled vediosize, so renaming either one changes how
     * stored or received JSON maps onto it.
     */
    @SerializedName("vediosize")
    String vediosize;
    @SerializedName("gifsize")
    String gifsize;

    @SerializedName("poll")
    ChatPoll chatPoll;


    @SerializedName("form")
    ChatForm chatForm;


    /**
     * Maps a ChatData to the ordinal of its CHAT_TYPE by testing parts in a fixed order and
     * stopping at the first non-null one, so precedence decides mixed content: text plus image
     * yields TEXT. The values come from ordinal(), so they change if the CHAT_TYPE constants are
     * reordered. A null argument throws inside the try, is printed and ends at -1, the same result
     * as an object with no tested part set.
     */
    public static int getChatDataType(ChatData chatData) {
        try {
            if (chatData.getText() != null) {
                return Constants.CHAT_TYPE.TEXT.ordinal();
            } else if (chatData.getChatImage() != null) {
                return Constants.CHAT_TYPE.IMAGE.ordinal();
            } else if (chatData.getChatGIF() != null) {
                return Constants.CHAT_TYPE.GIF.ordinal();
            } else if (chatData.getChatYTVideo() != null) {
                return Constants.CHAT_TYPE.VIDEO.ordinal();
            } else if (chatData.getNotification() != null) {
                return Constants.CHAT_TYPE.NOTIFICATION.ordinal();
            } else if (chatData.getChatVideo() != null) {
                return Constants.CHAT_TYPE.VIDEO_SDCARD.ordinal();
            } else if (chatData.getChatAudio() != null) {
                return Constants.CHAT_TYPE.AUDIO.ordinal();
            } else if (chatData.getChatDocument() != null) {
                return Constants.CHAT_TYPE.DOCUMENT.ordinal();
            } else if (chatData.getChatEvent() != null) {
                return Constants.CHAT_TYPE.EVENT.ordinal();
            } else if (chatData.getChatLocation() != null) {
                return Constants.CHAT_TYPE.LOCATION.ordinal();
            } else if (chatData.getChatContact() != null) {
                return Constants.CHAT_TYPE.CONTACT.ordinal();
            } else if (chatData.getChatPoll() != null) {
                return Constants.CHAT_TYPE.POLL.ordinal();
            } else if (chatData.getChatForm() != null) {
                return Constants.CHAT_TYPE.FORM.ordinal();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    @SerializedName("contact")
    ChatContact chatContact;

    @SerializedName("event")
    ChatEvent chatEvent;

    @SerializedName("location")
    ChatLocation chatLocation;

    @SerializedName("doc")
    ChatDocument chatDocument;

    /**
     * Counterpart of fromJson; both use the Gson from GsonUtils.getInstance(), so whatever is
     * configured there applies in both directions.
     */
    public static String toJson(ChatData chatData) {
        return GsonUtils.getInstance()
                .toJson(chatData);
    }

    /**
     * Builds a ChatData from JSON; content parts whose keys are absent stay null, so
     * getChatDataType and getChatType see only what was sent.
     */
    public static ChatData fromJson(String string) {
        return GsonUtils.getInstance()
                .fromJson(string, ChatData.class);
    }

    /**
     * Returns the first non-null content part itself rather than its type, or null when the
     * argument is null or no checked part is set. Its order differs from getChatDataType: with
     * both audio and document set, this returns the ChatDocument while getChatDataType reports
     * AUDIO. Notification, form and news are not checked, so a message with only a notification
     * gives null here. Callers must test the runtime type of the result.
     */
    public static Object getChatType(ChatData chatListItems) {
        if (chatListItems != null) {
            if (chatListItems.getText() != null) {
                return chatListItems.getText();
            } else if (chatListItems.getChatImage() != null) {
                return chatListItems.getChatImage();
            } else if (chatListItems.getChatGIF() != null) {
                return chatListItems.getChatGIF();
            } else if (chatListItems.getChatDocument() != null) {
                return chatListItems.getChatDocument();
            } else if (chatListItems.getChatAudio() != null) {
                return chatListItems.getChatAudio();
            } else if (chatListItems.getChatVideo() != null) {
                return chatListItems.getChatVideo();
            } else if (chatListItems.getChatYTVideo() != null) {
                return chatListItems.getChatYTVideo();
            } else if (chatListItems.getChatEvent() != null) {
                return chatListItems.getChatEvent();
            } else if (chatListItems.getChatLocation() != null) {
                return chatListItems.getChatLocation();
            } else if (chatListItems.getChatContact() != null) {
                return chatListItems.getChatContact();
            } else if (chatListItems.getChatPoll() != null) {
                return chatListItems.getChatPoll();

            }
        }
        return null;
    }

    @SerializedName("fileName")
    private String fileName;

    /**
     * Has no SerializedName, so Gson uses the field name multimediaStatus as its key.
     */
    MultimediaStatus multimediaStatus;

    @SerializedName("news")
    News chatNews;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public ChatForm getChatForm() {
        return chatForm;
    }

    public void setChatForm(ChatForm chatForm) {
        this.chatForm = chatForm;
    }

    public News getChatNews() {
        return chatNews;
    }

    public void setChatNews(News chatNews) {
        this.chatNews = chatNews;
    }

    public MultimediaStatus getMultimediaStatus() {
        return multimediaStatus;
    }

    public void setMultimediaStatus(MultimediaStatus multimediaStatus) {
        this.multimediaStatus = multimediaStatus;
    }

    /**
     * Gson calls a no-argument constructor when one exists, so both new and parsed instances start
     * with a MultimediaStatus; a multimediaStatus key in the JSON then overwrites it.
     */
    public ChatData(){
        multimediaStatus = new MultimediaStatus();
    }



    public ChatPoll getChatPoll() {
        return chatPoll;
    }

    public void setChatPoll(ChatPoll chatPoll) {
        this.chatPoll = chatPoll;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ChatImage getChatImage() {
        return chatImage;
    }

    public void setChatImage(ChatImage chatImage) {
        this.chatImage = chatImage;
    }

    public ChatYTVideo getChatYTVideo() {
        return chatYTVideo;
    }

    public void setChatYTVideo(ChatYTVideo chatYTVideo) {
        this.chatYTVideo = chatYTVideo;
    }

    public ChatAudio getChatAudio() {
        return chatAudio;
    }

    public void setChatAudio(ChatAudio chatAudio) {
        this.chatAudio = chatAudio;
    }

    public ChatGIF getChatGIF() {
        return chatGIF;
    }

    public void setChatGIF(ChatGIF chatGIF) {
        this.chatGIF = chatGIF;
    }

    public ChatVideo getChatVideo() {
        return chatVideo;
    }

    public void setChatVideo(ChatVideo chatVideo) {
        this.chatVideo = chatVideo;
    }

    public ChatDocument getChatDocument() {
        return chatDocument;
    }

    public void setChatDocument(ChatDocument chatDocument) {
        this.chatDocument = chatDocument;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public ChatLocation getChatLocation() {
        return chatLocation;
    }

    public void setChatLocation(ChatLocation chatLocation) {
        this.chatLocation = chatLocation;
    }

    public ChatEvent getChatEvent() {
        return chatEvent;
    }

    public void setChatEvent(ChatEvent chatEvent) {
        this.chatEvent = chatEvent;
    }

    public ChatContact getChatContact() {
        return chatContact;
    }

    public void setChatContact(ChatContact chatContact) {
        this.chatContact = chatContact;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getAudiosize() {
        return audiosize;
    }

    public void setAudiosize(String audiosize) {
        this.audiosize = audiosize;
    }

    public String getVediosize() {
        return vediosize;
    }

    public void setVediosize(String vediosize) {
        this.vediosize = vediosize;
    }

    public String getGifsize() {
        return gifsize;
    }

    public void setGifsize(String gifsize) {
        this.gifsize = gifsize;
    }
}
