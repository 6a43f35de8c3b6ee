/*
 * Plain holder for one song found by a search, filled through setters; each field is read back by
 * its getter except check.
 */
package com.drademex.entity;

/**
 * A song found by the music search: its id, title and singer.
 */
public class MusicEntity {
	private String song_id;
	private String title;
	private String auther;
	/**
	 * Written by setCheck and read only by toString below.
	 */
	private boolean check;

	public String getSong_id() {
		return song_id;
	}

	public void setSong_id(String song_id) {
		this.song_id = song_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuther() {
		return auther;
	}

	public void setAuther(String auther) {
		this.auther = auther;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	@Override
	public String toString() {
		return "MusicEntity [song_id=" + song_id + ", title=" + title + ", auther=" + auther
				+ ", check=" + check + "]";
	}
}
