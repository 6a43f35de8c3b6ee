/*
 * Static accessors over boolean settings held by RmApplication. Each getter passes false as the
 * default, so a key that was never stored reads as false. Each setter writes under the same
 * literal key its getter reads, so renaming one key without the other would silently reset that
 * setting.
 */
package com.drademex.util;

import com.drademex.RmApplication;

public class SharedPer {
    public static boolean isGps() {
        return RmApplication.getInstance().getSettingBoolean("gpsopen", false);
    }


    public static void setGps(boolean gpsopen) {
        RmApplication.getInstance().setSettingBoolean("gpsopen", gpsopen);
    }


    public static boolean isTonggleenglish() {
        return RmApplication.getInstance().getSettingBoolean("tonggleenglish", false);
    }


    public static void setTonggleenglish(boolean tonggleenglish) {
        RmApplication.getInstance().setSettingBoolean("tonggleenglish", tonggleenglish);
    }






    /**
     * The key is literal text. setNoMortTip and isNoMoreTip must both use this constant to stay in
     * step.
     */
    private static final String UPDATE_NO_TIP_KEY = "不再提示";

    public static void setNoMortTip(boolean isNoMoreTip) {
        RmApplication.getInstance().setSettingBoolean(UPDATE_NO_TIP_KEY, isNoMoreTip);
    }

    public static boolean isNoMoreTip() {
        return RmApplication.getInstance().getSettingBoolean(
                UPDATE_NO_TIP_KEY, false);

    }
}
