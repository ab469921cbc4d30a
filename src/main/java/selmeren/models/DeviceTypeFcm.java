/*
 * Groups device ID strings by platform into lists for iOS, web and Android. The lists start empty,
 * so the getters return a non-null list unless a setter was given null, and callers can add
 * entries directly through the list a getter returns.
 */
package selmeren.models;

import java.util.ArrayList;

public class DeviceTypeFcm {

	ArrayList<String> iosIDs = new ArrayList<>();
	ArrayList<String> webIDs = new ArrayList<>();
	ArrayList<String> androidIDs = new ArrayList<>();
	
	public ArrayList<String> getIosIDs() {
		return iosIDs;
	}
	public void setIosIDs(ArrayList<String> iosIDs) {
		this.iosIDs = iosIDs;
	}
	public ArrayList<String> getWebIDs() {
		return webIDs;
	}
	public void setWebIDs(ArrayList<String> webIDs) {
		this.webIDs = webIDs;
	}
	public ArrayList<String> getAndroidIDs() {
		return androidIDs;
	}
	public void setAndroidIDs(ArrayList<String> androidIDs) {
		this.androidIDs = androidIDs;
	}
	
	@Override
	public String toString() {
		return "DeviceTypeFcm [iosIDs=" + iosIDs + ", webIDs=" + webIDs
				+ ", androidIDs=" + androidIDs + "]";
	}
	
}
