/*
 * A plain holder with a getter and a setter per field and no checks; any field may be null.
 */
package com.drademex.entity;

/**
 * A member of a robot's family and the member's role.
 */
public class FriendBean {
	private String username;
	private String nickname;
	private String userrole;
	private String headurl;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserrole() {
		return userrole;
	}

	public void setUserrole(String userrole) {
		this.userrole = userrole;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	@Override
	public String toString() {
		// Lists all four fields; null fields print as "null".
		return "FriendBean [username=" + username + ", nickname=" + nickname
				+ ", userrole=" + userrole + ", headurl=" + headurl + "]";
	}
}
