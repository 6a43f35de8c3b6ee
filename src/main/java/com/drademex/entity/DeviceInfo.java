/*
 * A plain holder with a getter and a setter for each field and no checks. Every value, the flags
 * included, is kept as a String, so any code that compares them compares text.
 */
package com.drademex.entity;

/**
 * One robot the user is bound to, with the user's standing on it and the robot's child.
 */
public class DeviceInfo {
	/**
	 * Text, not a boolean; callers must compare the string they expect.
	 */
	private String isAdmin;
	private String nickName;
	private String deviceId;
	private String childName;
	private String childAge;
	private String childSex;
	private String usericon;
	private String userrole;

	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getChildAge() {
		return childAge;
	}

	public void setChildAge(String childAge) {
		this.childAge = childAge;
	}

	public String getChildSex() {
		return childSex;
	}

	public void setChildSex(String childSex) {
		this.childSex = childSex;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public String getUserrole() {
		return userrole;
	}

	public void setUserrole(String userrole) {
		this.userrole = userrole;
	}
}
