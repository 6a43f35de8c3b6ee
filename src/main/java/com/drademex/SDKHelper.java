/*
 * Wraps Tencent IM SDK setup: init runs the SDK initialization and registers a connection listener
 * once per instance, and the listener keeps isClientStart in step with the cloud connection while
 * broadcasting NET_CHANGE_RECEIVER_CONNECTION or NET_CHANGE_RECEIVER_UNCONNECTION intents through
 * the stored context.
 */
package com.drademex;

import android.content.Context;
import android.content.Intent;

import com.drademex.service.IMService;
import com.drademex.util.MyLog;
import com.tencent.TIMConnListener;
import com.tencent.TIMManager;

public class SDKHelper {

    // 网络改变，连接
    public static final String NET_CHANGE_RECEIVER_CONNECTION = "NET_CHANGE_RECEIVER_CONNECTION";
    // 网络改变,未连接
    public static final String NET_CHANGE_RECEIVER_UNCONNECTION = "NET_CHANGE_RECEIVER_UNCONNECTION";

    private static final String TAG = SDKHelper.class.getSimpleName();
    Context context;
    // SDK是否初始化
    boolean bSDKInited = false;
    // 网络是否连接
    boolean isClientStart = true;

    public SDKHelper() {
    }

    /**
     * Synchronized guard makes repeat calls no-ops while bSDKInited is true; the return value is
     * always true.
     */
    public synchronized boolean init(Context context) {
        if (!bSDKInited) {
            this.context = context;
            InitTIMSDK();
            bSDKInited = true;
        }
        return true;
    }

    /**
     * Only clears the flag, so a later init repeats SDK initialization and installs a fresh
     * listener.
     */
    public void unInit() {
        bSDKInited = false;
    }

    public boolean getClientStarted() {
        return isClientStart;
    }

    private void InitTIMSDK() {
        TIMManager.getInstance().init(context); // Initialize Tencent IM SDK
        SetConnCallBack();
    }

    private void SetConnCallBack() {
        TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() { // 连接上云端
                MyLog.i("main", "=====网络连接");
                isClientStart = true;
                // Re-attaches the message listener after each reconnect when the service instance
                // exists; if it is null nothing is attached here.
                IMService service = IMService.getInstance();
                if (service != null) {
                    service.SetMessageListener();
                }
                Intent net = new Intent();
                net.setAction(NET_CHANGE_RECEIVER_CONNECTION);
                context.sendBroadcast(net);
            }

            @Override
            public void onDisconnected(int code, String desc) { // 与后台断开
                MyLog.i("main", "=====网络连接已经断开");
                // The flag turns false here and back to true only in onConnected.
                isClientStart = false;
                Intent unnet = new Intent();
                unnet.setAction(NET_CHANGE_RECEIVER_UNCONNECTION);
                context.sendBroadcast(unnet);
            }

            @Override
            public void onWifiNeedAuth(String s) { // 连接因为认证问题失败

            }
        });
    }
}
