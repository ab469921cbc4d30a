/*
 * Stores one direct message in the chat table as a JPA entity, holding sender and receiver user
 * IDs, text, delivery, read and delete flags, a delete flag for each side, and links to the chats
 * it continues or replies to. Transient fields carry sender details, a token, name, picture and
 * chat types with the object but are never stored. The static getChats expands one scheduled chat
 * into a Chat for each user recipient and a GroupChat for each group recipient across its to, cc
 * and bcc lists, and appends them to lists the caller supplies. Equality and hashing depend only
 * on chatID.
 */
package selmeren.models;

import selmeren.utils.Print;

import com.app.selmeren.model.IdType;
import com.app.selmeren.model.ScheduleChat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="chat")
public class Chat implements Serializable {
	private static final long serialVersionUID = 1L;
	
	@Column(name="chatID")
	@Id
	@GeneratedValue
	Long chatID;
	
	@Column(name="fromUserID")
	@JoinColumn
	Long fromUserID;
	
	@Column(name="toUserID")
	@JoinColumn
	Long toUserID;
	
	@Column(name="chatText")
	String chatText;
	
	/**
	 * The status flags start as false instead of null, so a new chat is stored as undelivered,
	 * unread and not deleted unless a caller sets them.
	 */
	@Column(name="isDelivered")
	Boolean isDelivered = false;
	
	@Column(name="isRead")
	Boolean isRead = false;
	
	@Column(name="isDeleted")
	Boolean isDeleted = false;
	
	@Column(name="inContinuationOf")
	@JoinColumn
	Long inContinuationOf;
	
	@Column(name="inReplyOf")
	@JoinColumn
	Long inReplyOf;
	
	@Column(name="chatCreateTime")
	Long chatCreateTime;
	
	@Column(name="mID")
	Long mID;
	
	/**
	 * Each participant can delete the chat independently through these flags, separately from
	 * isDeleted. The int format fields below default to 0.
	 */
	@Column(name="deletedFromUserID")
	Boolean deletedFromUserID=false;
	
	@Column(name="deletedToUserID")
	Boolean deletedToUserID=false;
	
	@Column(name="deleteFormatFromUserID")
	int deleteFormatFromUserID = 0;
	
	@Column(name="deleteFormatToUserID")
	int deleteFormatToUserID = 0;
	
	@Column(name="isBroadcast")
	Boolean isBroadcast=false;
	
	@Column(name="is_added_in_indiashoppe_table")
	boolean isAddedInIndiashoppe;
	
	/**
	 * The fields from here on are not columns. They travel with the object in memory and through
	 * Java serialization, but they are empty when the row is reloaded.
	 */
	@Transient
	User fromUser;
	
	@Transient
	long token;
	
	@Transient
	String name;
	
	@Transient
	String pic;
	
	@Transient
	ArrayList<String> chatType;
	
	public boolean isAddedInIndiashoppe() {
		return isAddedInIndiashoppe;
	}
	public void setAddedInIndiashoppe(boolean isAddedInIndiashoppe) {
		this.isAddedInIndiashoppe = isAddedInIndiashoppe;
	}
	public Boolean getIsBroadcast() {
		return isBroadcast;
	}
	public void setIsBroadcast(Boolean isBroadcast) {
		this.isBroadcast = isBroadcast;
	}
	public int getDeleteFormatFromUserID() {
		return deleteFormatFromUserID;
	}
	public void setDeleteFormatFromUserID(int deleteFormatFromUserID) {
		this.deleteFormatFromUserID = deleteFormatFromUserID;
	}
	public int getDeleteFormatToUserID() {
		return deleteFormatToUserID;
	}
	public void setDeleteFormatToUserID(int deleteFormatToUserID) {
		this.deleteFormatToUserID = deleteFormatToUserID;
	}
	public Boolean getDeletedFromUserID() {
		return deletedFromUserID;
	}
	public void setDeletedFromUserID(Boolean deletedFromUserID) {
		this.deletedFromUserID = deletedFromUserID;
	}
	public Boolean getDeletedToUserID() {
		return deletedToUserID;
	}
	public void setDeletedToUserID(Boolean deletedToUserID) {
		this.deletedToUserID = deletedToUserID;
	}
	public ArrayList<String> getChatType() {
		return chatType;
	}
	public void setChatType(ArrayList<String> chatType) {
		this.chatType = chatType;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public long getToken() {
		return token;
	}
	public void setToken(long token) {
		this.token = token;
	}
	/***************** Getters And Setters ************************/
	public Long getChatID() {
		return chatID;
	}
	public void setChatID(Long chatID) {
		this.chatID = chatID;
	}
	public Long getFromUserID() {
		return fromUserID;
	}
	public void setFromUserID(Long fromUserID) {
		this.fromUserID = fromUserID;
	}
	public Long getToUserID() {
		return toUserID;
	}
	public void setToUserID(Long toUserID) {
		this.toUserID = toUserID;
	}
	public String getChatText() {
		return chatText;
	}
	public void setChatText(String chatText) {
		this.chatText = chatText;
	}
	public Boolean getIsDelivered() {
		return isDelivered;
	}
	public void setIsDelivered(Boolean isDelivered) {
		this.isDelivered = isDelivered;
	}
	public Boolean getIsRead() {
		return isRead;
	}
	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}
	public Boolean getIsDeleted() {
		return isDeleted;
	}
	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
	public Long getInContinuationOf() {
		return inContinuationOf;
	}
	public void setInContinuationOf(Long inContinuationOf) {
		this.inContinuationOf = inContinuationOf;
	}
	public Long getInReplyOf() {
		return inReplyOf;
	}
	public void setInReplyOf(Long inReplyOf) {
		this.inReplyOf = inReplyOf;
	}
	public Long getChatCreateTime() {
		return chatCreateTime;
	}
	public void setChatCreateTime(Long chatCreateTime) {
		this.chatCreateTime = chatCreateTime;
	}
	
	
	public User getFromUser() {
		return fromUser;
	}
	public void setFromUser(User fromUser) {
		this.fromUser = fromUser;
	}
	
	public Long getmID() {
		return mID;
	}
	public void setmID(Long mID) {
		this.mID = mID;
	}
	
	@Override
	public int hashCode() {
		// Uses only chatID, to match equals. Every unsaved chat with a null ID hashes to 31 and
		// equals every other one, so a HashSet holds at most one unsaved chat.
		return 31 + ((chatID == null) ? 0 : chatID.hashCode());
	}
	@Override
	public boolean equals(Object obj) {
		// Compares chatID alone, so two rows with the same ID are equal even if their text or
		// flags differ.
		if(obj instanceof Chat)
			return Objects.equals(((Chat)obj).chatID, this.chatID);
		else
			return false;
	}
	
	/**
	 * Fills the caller's chats and groupChats lists from one schedule and returns "success". If
	 * anything throws, it returns an error string instead, and entries added before the failure
	 * stay in the lists. For example, a to list with a user entry of id 5 and a cc list with a
	 * group entry of id 9 add one Chat to user 5 and one GroupChat to group 9, both stamped with
	 * the schedule time.
	 */
	public static String getChats(ScheduleChat scheduleChat, ArrayList<Chat> chats, ArrayList<GroupChat> groupChats){
		try {
			String to = scheduleChat.getToUserIDs();
			
			// The same TypeToken serves all three lists, so Gson builds an ArrayList of IdType
			// objects rather than generic maps.
			Type IdTypes = new TypeToken<ArrayList<IdType>>(){}.getType();
			// A null to string makes fromJson return null, and the later addAll or size call then
			// throws and lands in the catch.
			ArrayList<IdType> idTypes = new Gson().fromJson(to, IdTypes);

			String cc = scheduleChat.getccUserIDs();
			// cc and bcc are optional, and null or empty strings are skipped. Their entries are
			// appended after the to entries, so recipients are handled in to, cc, bcc order, and a
			// recipient listed twice yields two chats.
			if(cc != null && !cc.isEmpty()){
				ArrayList<IdType> ccIds = new Gson().fromJson(cc, IdTypes);
				idTypes.addAll(ccIds);
			}
			
			String bcc = scheduleChat.getbccUserIDs();
			if(bcc != null && !bcc.isEmpty()){
				ArrayList<IdType> bccIds = new Gson().fromJson(bcc, IdTypes);
				idTypes.addAll(bccIds);
			}
			
			
			for (int i=0; i<idTypes.size(); i++ ) {
				// Type matching ignores case, so "USER" also matches. An entry of any other type
				// is skipped, and an entry with a null type throws.
				if(idTypes.get(i).getType().equalsIgnoreCase("user")) {
					Chat chat = new Chat();
					// The scheduled time becomes the creation time. chatID stays null until the
					// chat is persisted.
					chat.setChatCreateTime(scheduleChat.getChatScheduleTime());
					chat.setFromUserID(scheduleChat.getFromUserID());
					chat.setFromUser(scheduleChat.getFromUser());
					chat.setChatText(scheduleChat.getChatText());
					chat.setToUserID(idTypes.get(i).getId());
					chat.setIsDelivered(scheduleChat.getIsDelivered());
					chat.setIsRead(scheduleChat.getIsRead());
					chat.setInContinuationOf(scheduleChat.getInContinuationOf());
					chat.setIsDeleted(scheduleChat.getIsDeleted());
					chat.setInReplyOf(scheduleChat.getInReplyOf());
					chat.setToken(scheduleChat.getToken());
					chat.setName(scheduleChat.getName());
					chat.setPic(scheduleChat.getPic());
					chat.setToken(scheduleChat.getToken());
					chats.add(chat);
				} else if(idTypes.get(i).getType().equalsIgnoreCase("group")){
					// Group chats copy fewer fields than user chats: they take no delivery or read
					// flags, and the sender goes into userID.
					GroupChat groupChat = new GroupChat();
					groupChat.setUserID(scheduleChat.getFromUserID());
					groupChat.setGroupID(idTypes.get(i).getId());
					groupChat.setChatText(scheduleChat.getChatText());
					groupChat.setInContinuationOf(scheduleChat.getInContinuationOf());
					groupChat.setInReplyOf(scheduleChat.getInReplyOf());
					groupChat.setIsDeleted(scheduleChat.getIsDeleted());
					groupChat.setChatCreateTime(scheduleChat.getChatScheduleTime());
					groupChat.setFromUser(scheduleChat.getFromUser());
					groupChat.setToken(scheduleChat.getToken());
					groupChat.setName(scheduleChat.getName());
					groupChat.setPic(scheduleChat.getPic());
					groupChats.add(groupChat);
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
			return "Illegal arguments for to, cc, bcc";
		}
		
		// Logged only on success, after both lists are filled.
		Print.debug("ScheduleChat: "+scheduleChat+" chats: "+chats+" GroupChat: "+groupChats);
		return "success";
	}
	@Override
	public String toString() {
		return "Chat [chatID=" + chatID + ", fromUserID=" + fromUserID + ", toUserID=" + toUserID + ", chatText="
				+ chatText + ", isDelivered=" + isDelivered + ", isRead=" + isRead + ", isDeleted=" + isDeleted
				+ ", inContinuationOf=" + inContinuationOf + ", inReplyOf=" + inReplyOf + ", chatCreateTime="
				+ chatCreateTime + ", mID=" + mID + ", deletedFromUserID=" + deletedFromUserID + ", deletedToUserID="
				+ deletedToUserID + ", deleteFormatFromUserID=" + deleteFormatFromUserID + ", deleteFormatToUserID="
				+ deleteFormatToUserID + ", isBroadcast=" + isBroadcast + ", isAddedInIndiashoppe="
				+ isAddedInIndiashoppe + ", fromUser=" + fromUser + ", token=" + token + ", name=" + name + ", pic="
				+ pic + ", chatType=" + chatType + "]";
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
