/* Stand-in for the Tencent IM SDK (not published in any registry); see TIMManager. */
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
