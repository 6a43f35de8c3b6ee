package com.drademex.entity;

/**
 * One entry of the robot's activity log: what it was doing (the app's name) and when that began
 * and ended, in milliseconds; an end of 0 means it is still going on.
 */
public class SateteInfo {
	private String content_state;
	/**
	 * Milliseconds, like time_end.
	 */
	private long time_start;
	/**
	 * 0 while the activity is still going on, so check it before taking end minus start as a
	 * duration.
	 */
	private long time_end;

	public String getContent_state() {
		return content_state;
	}

	public void setContent_state(String content_state) {
		this.content_state = content_state;
	}

	public long getTime_start() {
		return time_start;
	}

	public void setTime_start(long time_start) {
		this.time_start = time_start;
	}

	public long getTime_end() {
		return time_end;
	}

	public void setTime_end(long time_end) {
		this.time_end = time_end;
	}

	@Override
	public String toString() {
		return "SateteInfo [content_state=" + content_state + ", time_start=" + time_start
				+ ", time_end=" + time_end + "]";
	}
}
