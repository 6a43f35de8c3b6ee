package com.drademex.util;

import com.tencent.mm.sdk.platformtools.Log;

/**
 * Sends log lines through the logger from the imported SDK.
 */
public class MyLog {
    public static void i(String tan,String info){
        Log.i(tan, info);
    }

    public static void e(String tan,String info){
        Log.e(tan, info);
    }
    public static void d(String tan,String info){
        Log.d(tan, info);
    }

}
