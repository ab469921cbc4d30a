/*
 * Holds four display values fixed at construction, with no setters, plus one click flag that
 * starts false; each getter returns its constructor argument unchanged.
 */
package com.app.selmeren.model;

public class GroupModel {
	private String GroupName;
	private String GroupTitle;
	private String GroupSubscriber;
	private int GroupImage;
	/**
	 * The only field that can change after construction, through setClicked.
	 */
	private boolean isClicked = false;
	
	public GroupModel(String groupName,String groupTitle,String groupSubscriber,int groupImage) {
		this.GroupName = groupName;
		this.GroupTitle = groupTitle;
		this.GroupSubscriber = groupSubscriber;
		this.GroupImage = groupImage;
	}
	
	public boolean isClicked() {
		return isClicked;
	}
	
	public void setClicked(boolean isClicked) {
		this.isClicked = isClicked;
	}
	
	public String getGroupName() {
		return this.GroupName;
	}
	public String getGroupTitle() {
		return this.GroupTitle;
	}
	public String getGroupSubscriber() {
		return this.GroupSubscriber;
	}
	public int getGroupImage() {
		return this.GroupImage;
	}
	
	
	
	
}
