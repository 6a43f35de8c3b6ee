package com.drademex.entity;

import android.graphics.Bitmap;

/**
 * A message received from the robot as the media lists show it: its name, type (picture or
 * video), file, video thumbnail and whether it has been seen.
 */
public class RecMsgBean {
	private String fileName;
	private int fileType;
	/**
	 * An int flag for whether the message has been seen, not a boolean.
	 */
	private int isRead;
	private String filePath;
	/**
	 * The thumbnail of a video message.
	 */
	private Bitmap videp_image;

	public String getFileName() {
		return fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public int getIsRead() {
		return isRead;
	}

	public String getFilePath() {
		return filePath;
	}

	public Bitmap getVidep_image() {
		return videp_image;
	}
}
