package com.drademex.entity;

import org.litepal.crud.DataSupport;

/**
 * A reminder kept on the phone: the id the robot knows it by (sendid), when it rings in
 * milliseconds (time), the same as "HH:mm" (viewtime), its title, content and repetition (week).
 */
public class AlarmClock extends DataSupport {
	/**
	 * LitePal stores each field as a column. sendid, not the row id, is what the robot knows the
	 * reminder by.
	 */
	private int sendid;
	/**
	 * time is milliseconds kept as text; viewtime is only for display.
	 */
	private String time;
	private String viewtime;
	private String title;
	private String content;
	private String week;

	public void setSendid(int sendid) {
		this.sendid = sendid;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setViewtime(String viewtime) {
		this.viewtime = viewtime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
