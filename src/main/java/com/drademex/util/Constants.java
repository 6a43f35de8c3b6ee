/*
 * Holds app-wide strings for intent extras and broadcast actions, the listen and speak mode
 * values, a handler message code and a developer-mode switch. The private constructor keeps the
 * class from being instantiated.
 */
package com.drademex.util;

public class Constants {

    /**
     * 私有方法，防止外部实例化
     */
    private Constants() {
    }

    /**
     * This is the only non-final field, so it holds whatever was last assigned to it, starting
     * from an empty string.
     */
    public static String VALUES_TYPE = "";//听和说切换模式
    public static final String VALUES_LISTEN = "distinguish";//语音辨识
    public static final String VALUES_SPEAK = "voice";//read读模式
    public static final String INTENT_ALBUM="album";
    public static final String INTENT_ALBUM_DETAIL="album_detail";
    public static final String INTENT_ALBUM_SONG="album_song";
    public static final String INTNET_ALBUM_ID="album_id";

    public static final String MESSAGE_COME_FROM_ROBOT="com.drademex.ui.mainactivity.MESSAGE_COME_FROM_ROBOT";
    public static final String NOTIFITION_REWARD="com.drademex.fragment.RewardActivity.NOTIFITION_REWARD";
    public final static int FRAG_HANDLER = 2001;
    public final static String FINISH_MAINACTIVITY = "com.drademex.finish.mainactivity";
    public static final String NOTIFITION_CLOSE_IMSERVICE ="com.drademex.closeservice";
    public static final String NOTIFITION_OPEN_IMSERVICE ="com.drademex.openservice";

    /**
     * DEVELOPER_MODE is a compile-time constant, so anything it guards is fixed when the app is
     * built.
     */
    public static class Config {

        // 是否为开发者模式
        public static final boolean DEVELOPER_MODE = false;

    }

    /*
     * 专辑分类
     */
    public enum ALBUM {
        STORY, // 故事
        CHLIDREN;// 儿歌
    }
}
