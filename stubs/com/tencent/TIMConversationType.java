/* Stand-in for the Tencent IM SDK (not published in any registry); see TIMManager. */
package com.tencent;

public enum TIMConversationType {
    C2C, Group, System
}
