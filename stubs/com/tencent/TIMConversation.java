/* Stand-in for the Tencent IM SDK (not published in any registry); see TIMManager. */
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A one-to-one conversation; it keeps every message the app sent in it. */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> sent = Collections.synchronizedList(new ArrayList<TIMMessage>());

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        final TIMManager manager = TIMManager.getInstance();
        manager.post(new Runnable() {
            @Override
            public void run() {
                if (manager.getLoginUser() == null) {
                    callBack.onError(6013, "not logged in");
                } else if (peer == null || peer.length() == 0) {
                    callBack.onError(6011, "no such account");
                } else {
                    msg.sender = manager.getLoginUser();
                    sent.add(msg);
                    callBack.onSuccess(msg);
                }
            }
        });
    }

    /** What the app has sent in this conversation, oldest first. */
    public List<TIMMessage> getSentMessages() {
        return new ArrayList<TIMMessage>(sent);
    }
}
