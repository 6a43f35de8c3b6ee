/*
 * Forwards info, error and debug logs with the given tag to the Log class of the Tencent mm SDK.
 */
package com.drademex.util;

import com.tencent.mm.sdk.platformtools.Log;

public class MyLog {
    public static void i(String tag,String info){
        Log.i(tag, info);
    }

    public static void e(String tag,String info){
        Log.e(tag, info);
    }
    public static void d(String tag,String info){
        Log.d(tag, info);
    }

}
