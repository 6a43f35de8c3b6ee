/*
 * Builds string keys for music playback and search events by appending each name directly to the
 * package string, with no separator. For example, MUSIC_START becomes
 * "com.drademex.fragment.musicMUSIC_START".
 */
package com.drademex.fragment.music;

public class MusicConst {

	private static String pack = "com.drademex.fragment.music";

	// 当前播放的缓冲比例
	public static final String BUFFED_MUSIC = pack + "BUFFED_MUSIC";
	// 当前播放的比例
	public static final String MUSIC_SEEK_PROGRESS = pack + "MUSIC_SEEK_PROGRESS";
	// 开始播放
	public static final String MUSIC_START = pack + "MUSIC_START";
	// 播放完毕
	public static final String MUSIC_PLAY_OVER = pack + "MUSIC_PLAY_OVER";
	// 播放暂停
	public static final String MUSIC_PLAY_PAUSE = pack + "MUSIC_PLAY_PAUSE";
	//搜索歌曲成功
	public static final String MUSIC_SEARCH_OK = pack + "MUSIC_SEARCH_OK";
	//搜索歌曲不成功
	public static final String MUSIC_SEARCH_FAIL = pack + "MUSIC_SEARCH_FAIL";

}
