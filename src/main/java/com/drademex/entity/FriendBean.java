package com.drademex.entity;

/**
 * A member of a robot's family: friendList holds the member's role.
 */
public class FriendBean {
	private String username;
	private String nickname;
	private String friendList;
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

	public String getFriendList() {
		return friendList;
	}

	public void setFriendList(String friendList) {
		this.friendList = friendList;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	@Override
	public String toString() {
		return "FriendBean [username=" + username + ", nickname=" + nickname
				+ ", friendList=" + friendList + ", headurl=" + headurl + "]";
	}
}
