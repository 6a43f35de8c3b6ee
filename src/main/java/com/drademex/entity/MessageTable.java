package com.drademex.entity;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * A picture from the robot: when it came (data), its file (uuid), whether it has been seen and
 * whether it is ticked for deletion.
 */
public class MessageTable extends DataSupport implements Serializable {
	/**
	 * Serializable so a list of pictures can travel in an intent to ImagePagerActivity. id has no
	 * setter; LitePal fills it.
	 */
	private int id;
	private String data;
	private String uuid;
	/**
	 * isread and ischeck are int flags, not booleans.
	 */
	private int isread;
	private int ischeck;

	public int getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getIscheck() {
		return ischeck;
	}

	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}
}
