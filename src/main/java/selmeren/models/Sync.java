/*
 * Carries one user's sync state as a plain serializable value, not a JPA entity. It holds a
 * first-login flag, lists of chat IDs and Chat objects for direct chats, lists of GroupChat
 * objects for group chats, and the last ID in each stream. Every field starts null and is filled
 * only through its setter. The getters return the stored list itself, so changes made through a
 * returned list show in this object.
 */
package selmeren.models;

import java.io.Serializable;
import java.util.ArrayList;

public class Sync implements Serializable{

	private static final long serialVersionUID=1L;
	
	
	Long userID;
	
	Boolean firstLogin;
	
	/**
	 * The Long lists hold only IDs, while the Chat and GroupChat lists hold whole objects, so keep
	 * the element types apart when filling them.
	 */
	ArrayList<Long> toCheckChatIDsUpdatedStatus;
	
	ArrayList<Chat> chatsWithStatusUpdate;
	
	ArrayList<Long> toBeSentChatIDsReceived;
	
	ArrayList<Long> toBeSentChatIDsRead;
	
	ArrayList<Chat> toBeSentPendingChats;
	
	/**
	 * Direct chats and group chats each have their own last ID field, and setting one leaves the
	 * other unchanged.
	 */
	Long lastChatID;
	
	ArrayList<Chat> toGetUnseenChats;
	
	ArrayList<GroupChat> toBeSentPendingGroupChats;
	
	Long lastGroupChatID;
	
	ArrayList<GroupChat> toGetUnseenGroupChats;	

	
	public Long getUserID() {
		return userID;
	}

	
	public void setUserID(Long userID) {
		this.userID = userID;
	}

	
	public Boolean getFirstLogin() {
		return firstLogin;
	}

	
	public void setFirstLogin(Boolean firstLogin) {
		this.firstLogin = firstLogin;
	}

	public ArrayList<GroupChat> getToGetUnseenGroupChats() {
		return toGetUnseenGroupChats;
	}

	/**
	 * Stores the given list reference as is, without copying, as every list setter here does.
	 */
	public void setToGetUnseenGroupChats(ArrayList<GroupChat> toGetUnseenGroupChat) {
		this.toGetUnseenGroupChats = toGetUnseenGroupChat;
	}

	public ArrayList<Long> getToCheckChatIDsUpdatedStatus() {
		return toCheckChatIDsUpdatedStatus;
	}

	public void setToCheckChatIDsUpdatedStatus(ArrayList<Long> toCheckChatIDsUpdatedStatus) {
		this.toCheckChatIDsUpdatedStatus = toCheckChatIDsUpdatedStatus;
	}

	public ArrayList<Chat> getChatsWithStatusUpdate() {
		return chatsWithStatusUpdate;
	}

	public void setChatsWithStatusUpdate(ArrayList<Chat> chatsWithStatusUpdate) {
		this.chatsWithStatusUpdate = chatsWithStatusUpdate;
	}

	public ArrayList<Long> getToBeSentChatIDsReceived() {
		return toBeSentChatIDsReceived;
	}

	public void setToBeSentChatIDsReceived(ArrayList<Long> toBeSentChatIDsReceived) {
		this.toBeSentChatIDsReceived = toBeSentChatIDsReceived;
	}

	public ArrayList<Long> getToBeSentChatIDsRead() {
		return toBeSentChatIDsRead;
	}

	public void setToBeSentChatIDsRead(ArrayList<Long> toBeSentChatIDsRead) {
		this.toBeSentChatIDsRead = toBeSentChatIDsRead;
	}

	public ArrayList<Chat> getToBeSentPendingChats() {
		return toBeSentPendingChats;
	}

	public void setToBeSentPendingChats(ArrayList<Chat> toBeSentPendingChats) {
		this.toBeSentPendingChats = toBeSentPendingChats;
	}

	
	public ArrayList<Chat> getToGetUnseenChats() {
		return toGetUnseenChats;
	}

	
	public void setToGetUnseenChats(ArrayList<Chat> toGetUnseenChats) {
		this.toGetUnseenChats = toGetUnseenChats;
	}

	
	public ArrayList<GroupChat> getToBeSentPendingGroupChats() {
		return toBeSentPendingGroupChats;
	}

	
	public void setToBeSentPendingGroupChats(ArrayList<GroupChat> toBeSentPendingGroupChats) {
		this.toBeSentPendingGroupChats = toBeSentPendingGroupChats;
	}

	
	
	public Long getLastChatID() {
		return lastChatID;
	}

	
	public void setLastChatID(Long lastChatID) {
		this.lastChatID = lastChatID;
	}
	

	public Long getLastGroupChatID() {
		return lastGroupChatID;
	}

	
	public void setLastGroupChatID(Long lastGroupChatID) {
		this.lastGroupChatID = lastGroupChatID;
	}

	/**
	 * Prints every field, and null lists print as "null". Each GroupChat element shows only its ID
	 * through GroupChat.toString, for example "[GroupChat [groupChatID=7]]".
	 */
	@Override
	public String toString() {
		return "Sync [userID=" + userID + ", firstLogin=" + firstLogin + ", toCheckChatIDsUpdatedStatus="
				+ toCheckChatIDsUpdatedStatus + ", chatsWithStatusUpdate=" + chatsWithStatusUpdate
				+ ", toBeSentChatIDsReceived=" + toBeSentChatIDsReceived + ", toBeSentChatIDsRead=" + toBeSentChatIDsRead + ", toBeSentPendingChats="
				+ toBeSentPendingChats + ", lastChatID=" + lastChatID + ", toGetUnseenChats=" + toGetUnseenChats
				+ ", toBeSentPendingGroupChats=" + toBeSentPendingGroupChats + ", lastGroupChatID=" + lastGroupChatID
				+ ", toGetUnseenGroupChats=" + toGetUnseenGroupChats + "]";
	}
	
	

}
