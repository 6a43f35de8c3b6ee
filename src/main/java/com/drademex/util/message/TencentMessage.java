/*
 * Sends one-to-one messages through the Tencent IM SDK. sendMessage reads a MyMessage's type code
 * and description and picks a sender: text goes to sendRobotCode, video to sendVideo and picture
 * to sendPicture, while any other code sends nothing. Each sender gets a C2C conversation for the
 * peer and stores it in the shared conversation field. It then builds a TIMMessage with one
 * element and sends it asynchronously. In the error callbacks, code 6013 calls the listener's
 * loginError and code 6012 shows a network toast. The picture, video and voice senders always take
 * the peer from the application's bound device id.
 */
package com.drademex.util.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.drademex.RmApplication;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMFileElem;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TencentMessage {
    String TAG = "AVProgress";
    /**
     * Used to show toasts and, in sendRobotCode, to send the failure broadcast.
     */
    Context context;
    /**
     * The limit counts UTF-8 bytes, not characters. For example, 400 Chinese characters take 3
     * bytes each, 1200 bytes in all, and are rejected.
     */
    public final static int MAX_TEXT_MSG_LENGTH = 1024;

    public TencentMessage(Context context){
        this.context = context;
    }

    /**
     * The peer is the bound device id. If that id is empty, sendRobotCode shows the bind-device
     * toast and sends nothing.
     */
    public void sendMessage(MyMessage message,MessageErrorListener listener){
        String peerIdentifier = RmApplication.getInstance().getDeviceId_2();
        sendMessage(message,peerIdentifier,listener);
    }

    /**
     * peerid is passed on only for text. The video and picture senders read the device id
     * themselves and never receive it.
     */
    public void sendMessage(MyMessage message,String peerid,MessageErrorListener listener) {
        MyLog.i(TAG, "发送者 ==" + peerid);
        int type = message.getMessagetype();
        String desc = message.getMessagedesc();
        // A TextMessage reports MESSAGE_STYLE, which is 0, so it takes the text branch. Sound (2)
        // and file (3) fall to default, where nothing is sent and the listener is not called.
        switch (type) {
            case MyMessage.MESSAGE_TEXT:
                sendRobotCode(desc, peerid,listener);
                break;
            case MyMessage.MESSAGE_VIDEO:
                sendVideo(desc,listener);
                break;
            case MyMessage.MESSAGE_PICTURE:
                sendPicture(desc,listener);
                break;
            default:
                break;
        }
    }
    /**
     * Each send call overwrites this field, so it holds the conversation of the most recent send.
     */
    public  TIMConversation conversation;
    /**
     * Works like sendRobotCode but never checks peerid and sends no failure broadcast. msg must
     * not be null, because length() is called on it before any check.
     */
    public void sendCodeMore(String msg, String peerid,MessageErrorListener listener) {
        Log.i("main", "====发送成功" + msg + "//" + peerid);
        if (msg.length() == 0) {
            return;
        }
        // 获取会话对象
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peerid);

        byte[] bytes;
        try {
            // If the "utf8" charset lookup throws, the catch below prints the error and the
            // message is dropped without any user notice.
            bytes = msg.getBytes("utf8");
            // A 1025-byte message shows the toast and stops here; a message of exactly 1024 bytes
            // is sent.
            if (bytes.length > MAX_TEXT_MSG_LENGTH) {
                MyToastView.getInstance().Toast(context, "消息太长，最多1024个字符");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        TIMMessage Tmsg = new TIMMessage(); // 消息对象
        // 添加文本内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(msg);

        // 将elem添加到消息(Message)
        int iRet = Tmsg.addElement(elem);
        if (iRet != 0) {
            Log.d(TAG, "add element error:" + iRet);
            return;
        }
        Log.d(TAG, "ready send text msg");
        // 发送消息
        conversation.sendMessage(Tmsg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                // Codes 85 and 6011 only replace the text that is logged; only 6013 and 6012 lead
                // to any visible action.
                if (code == 85) {
                    desc = "消息太长";
                } else if (code == 6011) {
                    desc = "对方账号不存在或未登陆过！";
                }
                Log.e(TAG, "send message failed. code: " + code + " errmsg: " + desc);
                if (code == 6013) {
                    listener.loginError();
                } else if (code == 6012) {
                    MyToastView.getInstance().Toast(context, "网络不可用，请重连！");
                }
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                MyLog.i(TAG, "发送消息成功Send text Msg ok");
            }
        });
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a null msg or null peerid returns here
     * without an exception.
     */
    public void sendRobotCode(String msg, String peerid,MessageErrorListener listener) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (TextUtils.isEmpty(peerid)) {
            MyToastView.getInstance().Toast(context, "您还没有绑定设备呢，先绑定设备吧！");
            return;
        }

        // 获取会话对象
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peerid);

        byte[] bytes;
        try {
            bytes = msg.getBytes("utf8");
            if (bytes.length > MAX_TEXT_MSG_LENGTH) {
                MyToastView.getInstance().Toast(context, "消息太长，最多1024个字符");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        TIMMessage Tmsg = new TIMMessage(); // 消息对象
        // 添加文本内容
        TIMTextElem elem = new TIMTextElem();
        elem.setText(msg);

        // 将elem添加到消息(Message)
        int iRet = Tmsg.addElement(elem);
        if (iRet != 0) {
            Log.d(TAG, "add element error:" + iRet);
            return;
        }
        Log.d(TAG, "ready send text msg");
        // 发送消息
        conversation.sendMessage(Tmsg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                // The broadcast is sent for every error code, before the code-specific handling
                // below.
                context.sendBroadcast(new Intent("com.drademex.ACTION_ANSWER_FAIL"));
                if (code == 85) {
                    desc = "消息太长";
                } else if (code == 6011) {
                    desc = "对方账号不存在或未登陆过！";
                }
                Log.e(TAG, "send message failed. code: " + code + " errmsg: " + desc);
                if (code == 6013) {
                    listener.loginError();
                } else if (code == 6012) {
                    MyToastView.getInstance().Toast(context, "网络不可用，请重连！");
                }
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                MyLog.i(TAG, "消息发送成功=====");
            }
        });

    }

    /**
     * 发送图片
     *
     * @param picPath
     */
    public void sendPicture(String picPath,MessageErrorListener listener) {
        // picPath must not be null; an empty path returns without any toast.
        if (picPath.length() == 0) {
            return;
        }
        String peerIdentifier = RmApplication.getInstance().getDeviceId_2();
        if (TextUtils.isEmpty(peerIdentifier)) {
            MyToastView.getInstance().Toast(context, "您还没有绑定设备呢，先绑定设备吧！");
            return;
        }
        // 获取会话对象
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peerIdentifier);
        TIMMessage msg = new TIMMessage(); // 消息对象
        // 添加图片
        TIMImageElem elem;
        // If building or adding the element throws, the exception is printed and the code still
        // goes on to sendMessage below.
        try {
            elem = new TIMImageElem();
            elem.setLevel(0);
            elem.setPath(picPath);
            // 将elem添加到消息
            if (msg.addElement(elem) != 0) {
                Log.e(TAG, "add image element error");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 发送消息
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                Log.i("main", "发消息失败" + desc);
                if (code == 6013) {
                    listener.loginError();
                } else if (code == 6012) {
                    MyToastView.getInstance().Toast(context, "网络不可用，请重连！");
                }
                // Shown for every error code, after the 6012 toast when that code occurs, so a
                // network failure shows two toasts.
                MyToastView.getInstance().Toast(context, "分享图片失败");
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                MyToastView.getInstance().Toast(context, "分享图片成功");
            }
        });
    }

    /**
     * 发送视频
     *
     * @param filename
     */
    public void sendVideo(String filename,MessageErrorListener listener) {
        // Sends the file's raw bytes as a generic file element rather than as a video element, so
        // the whole file is loaded into memory first.
        if (filename.length() == 0) {
            return;
        }
        String peerIdentifier = RmApplication.getInstance().getDeviceId_2();
        if (TextUtils.isEmpty(peerIdentifier)) {
            MyToastView.getInstance().Toast(context, "您还没有绑定设备呢，先绑定设备吧！");
            return;
        }
        // 获取会话对象
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peerIdentifier);

        byte[] bytes;
        File file = new File(filename);
        // The array size comes from a long cast to int. File.length() also returns 0 for a missing
        // file, so in that case the check below returns before any read.
        bytes = new byte[(int) file.length()];
        if (file.length() == 0) {
            return;
        }
        // 获取输入流
        try (DataInputStream dis = new DataInputStream(new FileInputStream(file))) {
            dis.readFully(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        TIMMessage msg = new TIMMessage(); // 消息对象
        // 添加文件
        TIMFileElem elem;
        try {
            elem = new TIMFileElem();
            elem.setData(bytes);
            // The name is "family_" followed by the current epoch milliseconds, so two sends in
            // the same millisecond get the same name.
            elem.setFileName("family_" + System.currentTimeMillis());
            Log.d("TAG", "file size:" + bytes.length);

            // 将elem添加到消息
            if (msg.addElement(elem) != 0) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                // Error codes other than 6013 and 6012 are neither logged nor shown to the user.
                if (code == 6013) {
                    listener.loginError();
                } else if (code == 6012) {
                    MyToastView.getInstance().Toast(context, "网络不可用，请重连！");
                }
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                MyLog.i(TAG, "SendMsg ok " + msg.getSender());
            }
        });
    }

    /**
     * 发送语音消息
     *
     * @param mPttPath
     * @param mPttRecordTime
     */
    public void sendVoice(String mPttPath, long mPttRecordTime,MessageErrorListener listener) {
        if (mPttPath.length() == 0) {
            return;
        }

        String peerIdentifier = RmApplication.getInstance().getDeviceId_2();
        if (TextUtils.isEmpty(peerIdentifier)) {
            MyToastView.getInstance().Toast(context, "您还没有绑定设备呢，先绑定设备吧！");
            return;
        }
        // 获取会话对象
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peerIdentifier);

        byte[] bytes;
        File file = new File(mPttPath);
        bytes = new byte[(int) file.length()];
        if (file.length() == 0) {
            return;
        }
        // 获取输入流
        DataInputStream dis;
        // close() runs only after readFully has succeeded; either catch block returns without
        // reaching it.
        try {
            dis = new DataInputStream(new FileInputStream(file));
            dis.readFully(bytes);
            dis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        TIMMessage msg = new TIMMessage(); // 消息对象
        // 添加语音
        TIMSoundElem elem;
        try {
            elem = new TIMSoundElem();
            elem.setData(bytes);
            elem.setDuration(mPttRecordTime);
            Log.d("TAG", "sound  size:" + bytes.length);

            // 将elem添加到消息
            if (msg.addElement(elem) != 0) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback handles only codes 6013 and 6012; other failures are dropped without
        // notice.
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                if (code == 6013) {
                    listener.loginError();
                } else if (code == 6012) {
                    MyToastView.getInstance().Toast(context, "网络不可用，请重连！");
                    System.out.println("网络不可用，请重连！");
                }
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                Log.e("service", "SendMsg ok");
            }
        });
    }

    /**
     * Called from the send error callbacks only when the SDK reports code 6013.
     */
    public interface MessageErrorListener {
        public void loginError();
    }
}
