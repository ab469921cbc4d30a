/*
 * Maps one group chat row in the groupChat table through JPA. The row holds the sender and group
 * IDs, the text, reply and continuation links, the creation time, a spam count and deletion flags.
 * Fields marked @Transient are not stored, such as the group name and picture, the sender User,
 * the Groups object and the token. They only carry extra data beside the row, so they hold null,
 * or 0 for the token, after each load.
 */
package selmeren.models;

import com.app.selmeren.model.Groups;

import java.io.Serializable;
import java.util.ArrayList;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="groupChat")
public class GroupChat implements Serializable {
	
	private static final long serialVersionUID = 1L;

	@Transient
	String groupName;
	
	@Transient
	String groupPic;
	
	@Transient
	ArrayList<String> chatType;
	
	@Transient
	User fromUser;
	
	/**
	 * Stored as a String column. It is a separate field from the transient Boolean deleteAll, and
	 * neither one's setter touches the other.
	 */
	@Column(name="deleteForAll")
	String deleteForAll;
	
	public Boolean getDeleteAll() {
		return deleteAll;
	}
	
	/**
	 * Not persisted, so it is null after every load until a caller sets it.
	 */
	@Transient
	Boolean deleteAll;
	
	public void setDeleteAll(Boolean deleteAll) {
		this.deleteAll = deleteAll;
	}
	
	public Boolean getDeleteFromSelf() {
		return deleteFromSelf;
	}

	public void setDeleteFromSelf(Boolean deleteFromSelf) {
		this.deleteFromSelf = deleteFromSelf;
	}

	/**
	 * Starts false, so a new row stores false rather than null unless set otherwise.
	 */
	@Column(name="deleteFromSelf")
	Boolean deleteFromSelf=false;

	public String getDeleteForAll() {
		return deleteForAll;
	}

	public void setDeleteForAll(String deleteForAll) {
		this.deleteForAll = deleteForAll;
	}

	/**
	 * A boxed Long with no default, so it stays null until set.
	 */
	@Column(name="chatCreateTime")
	Long chatCreateTime;
	
	/**
	 * Accessed through getmID and setmID, which follow the field name as written.
	 */
	@Column(name="mID")
	Long mID;
	
	@Transient
	String name;
	
	@Transient
	String pic;
	
	/**
	 * Primitive and transient, so it reads 0 rather than null until set, and it is never written
	 * to the table.
	 */
	@Transient
	long token;
	
	@Transient
	Groups group;
	
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupPic() {
		return groupPic;
	}

	public void setGroupPic(String groupPic) {
		this.groupPic = groupPic;
	}

	public ArrayList<String> getChatType() {
		return chatType;
	}

	public void setChatType(ArrayList<String> chatType) {
		this.chatType = chatType;
	}

	public Long getmID() {
		return mID;
	}

	public void setmID(Long mID) {
		this.mID = mID;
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

	public Groups getGroup() {
		return group;
	}

	public void setGroup(Groups group) {
		this.group = group;
	}

	/**
	 * Null on new objects; the JPA provider fills it in when the row is persisted.
	 */
	@Column(name="groupChatID")
	@Id
	@GeneratedValue
	Long groupChatID;
	
	@Column(name="userID")
	@JoinColumn
	Long userID;
	
	@Column(name="groupID")
	@JoinColumn
	Long groupID;
	
	@Column(name="chatText")
	String chatText;
	
	/**
	 * A plain Long, so reading it yields only the other row's ID and never the row itself;
	 * inReplyOf works the same way.
	 */
	@Column(name="inContinuationOf")
	@JoinColumn
	Long inContinuationOf;
	
	public Long getGroupChatID() {
		return groupChatID;
	}

	public void setGroupChatID(Long groupChatID) {
		this.groupChatID = groupChatID;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public Long getGroupID() {
		return groupID;
	}

	public void setGroupID(Long groupID) {
		this.groupID = groupID;
	}

	public String getChatText() {
		return chatText;
	}

	public void setChatText(String chatText) {
		this.chatText = chatText;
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

	public int getSmallReport() {
		return smallReport;
	}

	public void setSmallReport(int smallReport) {
		this.smallReport = smallReport;
	}

	@Column(name="inReplyOf")
	@JoinColumn
	Long inReplyOf;

	/**
	 * The field smallReport maps to the column spamReport, and its accessors use the field name.
	 * It starts at 0.
	 */
	@Column(name="spamReport")
	int smallReport=0;
	
	/**
	 * Starts false, so new rows store false unless set.
	 */
	@Column(name="isDeleted")
	Boolean isDeleted=false;
	
	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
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

	/**
	 * Prints only the ID, for example "GroupChat [groupChatID=null]" before persisting. Sync's
	 * toString shows this form for each group chat in its lists.
	 */
	@Override
	public String toString() {
		return "GroupChat [groupChatID=" + groupChatID + "]";
	}
}
