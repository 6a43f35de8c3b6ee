/*
 * Stand-in for the Tencent IM SDK (not published in any registry) and for the IM service behind
 * it: it checks the user signature that the backend minted at login, keeps one conversation per
 * peer with what the app sent there, and delivers the peer's messages that a test hands to
 * deliver() to the registered message listeners on the main thread.
 */
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.UserSig;

public class TIMManager {

    private static final TIMManager instance = new TIMManager();

    private final Map<String, TIMConversation> conversations = new HashMap<String, TIMConversation>();
    private final List<TIMMessageListener> messageListeners = new ArrayList<TIMMessageListener>();
    private TIMConnListener connListener;
    private Handler handler;
    private String loginUser;

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        handler = new Handler(Looper.getMainLooper());
    }

    void post(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }

    public void setConnectionListener(TIMConnListener listener) {
        connListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        synchronized (messageListeners) {
            if (!messageListeners.contains(listener)) {
                messageListeners.add(listener);
            }
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        synchronized (messageListeners) {
            messageListeners.remove(listener);
        }
    }

    /** Logs in with the signature the backend issued for this identifier (70001 when it is not). */
    public void login(final String identifier, final String userSig, final TIMCallBack callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!UserSig.verify(identifier, userSig)) {
                    callBack.onError(70001, "usersig invalid");
                    return;
                }
                loginUser = identifier;
                callBack.onSuccess();
                if (connListener != null) {
                    connListener.onConnected();
                }
            }
        });
    }

    public void logout(final TIMCallBack callBack) {
        loginUser = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess();
                }
            }
        });
    }

    public void logout() {
        logout(null);
    }

    public String getLoginUser() {
        return loginUser;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    /** The other side: a message from sender reaches the app's listeners (for tests). */
    public void deliver(String sender, final TIMMessage msg) {
        msg.sender = sender;
        post(new Runnable() {
            @Override
            public void run() {
                List<TIMMessageListener> listeners;
                synchronized (messageListeners) {
                    listeners = new ArrayList<TIMMessageListener>(messageListeners);
                }
                List<TIMMessage> msgs = new ArrayList<TIMMessage>();
                msgs.add(msg);
                for (TIMMessageListener l : listeners) {
                    if (l.onNewMessages(msgs)) {
                        break;
                    }
                }
            }
        });
    }
}
