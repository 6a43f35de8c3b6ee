package com.drademex.entity;

/**
 * One reminder as the reminder list shows it, read from a row of AlarmClock.
 */
public class DataTime {
	/**
	 * A plain holder, not stored itself. id carries AlarmClock's sendid, not a row id.
	 */
	private int id;
	/**
	 * time is the ring time as millisecond text; viewTime is its "HH:mm" form, the one the list
	 * shows.
	 */
	private String time;
	private String viewTime;
	private String title;
	private String content;
	private String repetition;

	/** The id the robot knows the reminder by (AlarmClock's sendid). */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getViewTime() {
		return viewTime;
	}

	public void setViewTime(String viewTime) {
		this.viewTime = viewTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRepetition() {
		return repetition;
	}

	public void setRepetition(String repetition) {
		this.repetition = repetition;
	}
}
