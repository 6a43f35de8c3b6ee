/*
 * A LitePal DataSupport subclass, so each saved object is a table row with a column for every
 * field.
 */
package com.drademex.entity;

import org.litepal.crud.DataSupport;

/**
 * A song sent to the robot (the music history): its id, name, singer, small picture and when it
 * was sent.
 */
public class MusicDatabase extends DataSupport {
	private String songid;
	private String songname;
	private String author;
	private String songpicsmall;
	/**
	 * The only numeric field, so rows can be ordered by it.
	 */
	private long time;

	public String getSongid() {
		return songid;
	}

	public void setSongid(String songid) {
		this.songid = songid;
	}

	public String getSongname() {
		return songname;
	}

	public void setSongname(String songname) {
		this.songname = songname;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSongpicsmall() {
		return songpicsmall;
	}

	public void setSongpicsmall(String songpicsmall) {
		this.songpicsmall = songpicsmall;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// Prints every field, with nulls shown as "null".
		return "MusicDatabase [songid=" + songid + ", songname=" + songname + ", author=" + author
				+ ", songpicsmall=" + songpicsmall + ", time=" + time + "]";
	}
}
