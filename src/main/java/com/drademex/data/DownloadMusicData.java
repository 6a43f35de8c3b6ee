/*
 * Pairs a download's file name and URL with a success flag that starts false.
 */
package com.drademex.data;

public class DownloadMusicData {
	public String fileName;
	public String url;
	public boolean downloadSucceed = false;

	public DownloadMusicData(String name, String link) {
		super();
		this.fileName = name;
		this.url = link;

	}
}
