/*
 * Carries the content of one chat message as a plain object rather than a JPA entity: a text
 * string, optional attachment objects (image, video, document, GIF, audio, location, event, poll,
 * contact, form) and a file size string. Nothing here limits which of these are set, so any number
 * of them may be non-null at once and readers must check each one. Every field is private with its
 * own getter and setter, and none holds a default value.
 */
package selmeren.models;

import com.app.selmeren.model.ChatAudio;
import com.app.selmeren.model.ChatContact;
import com.app.selmeren.model.ChatDocument;
import com.app.selmeren.model.ChatEvent;
import com.app.selmeren.model.ChatForm;
import com.app.selmeren.model.ChatGIF;
import com.app.selmeren.model.ChatImage;
import com.app.selmeren.model.ChatLocation;
import com.app.selmeren.model.ChatPoll;
import com.app.selmeren.model.ChatVideo;

public class ChatText {
	
	private multimediaStatus multimediaStatus;
	
	private String text;
	
	private ChatImage image;
	
	private ChatVideo video_sdcard;
	
	private ChatDocument doc;
	
	private ChatGIF gif;	
	
	private ChatAudio audio;
	
	private ChatLocation location;
	
	private ChatEvent event;
	
	private ChatPoll poll;
	
	private ChatContact contact;
	
	/**
	 * The file size is kept as text, so it is never parsed or range-checked here.
	 */
	private String filesize;
	
	private ChatForm form;
	
	

	public ChatForm getForm() {
		return form;
	}

	public void setForm(ChatForm form) {
		this.form = form;
	}

	public multimediaStatus getMultimediaStatus() {
		return multimediaStatus;
	}

	public void setMultimediaStatus(multimediaStatus multimediaStatus) {
		this.multimediaStatus = multimediaStatus;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public ChatImage getImage() {
		return image;
	}

	public void setImage(ChatImage image) {
		this.image = image;
	}

	public ChatVideo getVideo_sdcard() {
		return video_sdcard;
	}

	public void setVideo_sdcard(ChatVideo video_sdcard) {
		this.video_sdcard = video_sdcard;
	}

	public ChatDocument getDoc() {
		return doc;
	}

	public void setDoc(ChatDocument doc) {
		this.doc = doc;
	}

	public ChatGIF getGif() {
		return gif;
	}

	public void setGif(ChatGIF gif) {
		this.gif = gif;
	}

	public ChatAudio getAudio() {
		return audio;
	}

	public void setAudio(ChatAudio audio) {
		this.audio = audio;
	}

	public ChatLocation getLocation() {
		return location;
	}

	public void setLocation(ChatLocation location) {
		this.location = location;
	}

	public ChatEvent getEvent() {
		return event;
	}

	public void setEvent(ChatEvent event) {
		this.event = event;
	}

	public ChatPoll getPoll() {
		return poll;
	}

	public void setPoll(ChatPoll poll) {
		this.poll = poll;
	}

	public ChatContact getContact() {
		return contact;
	}

	public void setContact(ChatContact contact) {
		this.contact = contact;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	/**
	 * Lists every field except form.
	 */
	@Override
	public String toString() {
		return "ChatText [multimediaStatus=" + multimediaStatus + ", text=" + text + ", image=" + image
				+ ", video_sdcard=" + video_sdcard + ", doc=" + doc + ", gif=" + gif + ", audio=" + audio + ", location="
				+ location + ", event=" + event + ", poll=" + poll + ", contact=" + contact + ", filesize=" + filesize
				+ "]";
	}

}
