/*
 * Plays one audio file at a time through a single static MediaPlayer shared by all callers.
 * setPath, and optionally setOnPlayListener, must come before start. start releases the previous
 * player, creates a new one and prepares it on the calling thread before playing. The listener is
 * cleared after its onFinishPlay, so each listener serves one playback.
 */
package com.drademex.util;

import android.media.MediaPlayer;

public class RecordPlayer {

    /**
     * This first player is never used for playback; the first start releases it.
     */
    private static MediaPlayer mPlayer = new MediaPlayer(); // 播放器
    private static String path;

    private static OnPlayListener mListener; // 播放监听器

    /**
     * 监听器接口
     */
    public interface OnPlayListener {
        void onStartPlay(); // 开始播放

        void onFinishPlay(); // 播放完毕
    }

    /**
     * 设置文件路径
     *
     * @param p
     */
    public static void setPath(String p) {
        path = p;
    }

    /**
     * 准备并启动播放器
     */
    public static void start() {
        // Without a path, start does nothing and no listener is called.
        if (path == null)
            return;
        // The last clip's player, playing or finished, is released before a new one starts.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayer = new MediaPlayer();
        // 给播放器设置监听器，以监听播放结束事件
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onFinishPlay();
                    // Clearing the listener means a later start notifies no one unless a listener
                    // is set again.
                    mListener = null;
                }
            }
        });
        try {
            // onStartPlay fires before the source is set, so it fires even if preparing the file
            // then fails.
            if (mListener != null)
                mListener.onStartPlay();
            mPlayer.setDataSource(path);
            // prepare blocks the calling thread until the file is ready, and a failure only prints
            // the stack trace.
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public static void stop() {
        if (path == null)
            return;
        // Only a player that is playing is stopped and released. A paused or finished one is left
        // for the next start to release.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 设置接口
     *
     * @param l
     */
    public static void setOnPlayListener(OnPlayListener l) {
        RecordPlayer.mListener = l;
    }
}
