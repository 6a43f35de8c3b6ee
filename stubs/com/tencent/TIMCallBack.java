/* Stand-in for the Tencent IM SDK (not published in any registry); see TIMManager. */
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
