/* Stand-in for the Tencent IM SDK (not published in any registry); see TIMManager. */
package com.tencent;

public enum TIMImageType {
    Original, Thumb, Large
}
