/* Stand-in for the Tencent IM SDK (not published in any registry); see TIMManager. */
package com.tencent;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
