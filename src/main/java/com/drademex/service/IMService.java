package com.drademex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drademex.RmApplication;
import com.drademex.util.MyLog;
import com.drademex.util.image.ImageUtil;
import com.drademex.util.message.MyMessage;
import com.drademex.util.message.PicMessage;
import com.drademex.util.message.TencentMessage;
import com.drademex.util.message.TextMessage;
import com.drademex.util.message.VideooMessage;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMImageElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;

import java.util.List;

/**
 * The app's link to the robot: sends commands, pictures and videos to the bound robot over IM
 * and acts on what the robot sends back.
 */
public class IMService extends Service implements TencentMessage.MessageErrorListener {
	private static final String TAG = "IMService";
	private static IMService instance;
	private TencentMessage tencentMessage;

	public static IMService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		tencentMessage = new TencentMessage(this);
		SetMessageListener();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		TIMManager.getInstance().removeMessageListener(messageListener);
		instance = null;
		super.onDestroy();
	}

	/** Listens for the robot's messages (again after IM reconnects). */
	public void SetMessageListener() {
		TIMManager.getInstance().addMessageListener(messageListener);
	}

	/** A command to the bound robot. */
	public void sendMessage(String msg) {
		tencentMessage.sendMessage(text(msg), this);
	}

	/** A text to another user, such as a member of the robot's family. */
	public void sendMessage(String msg, String peer) {
		tencentMessage.sendMessage(text(msg), peer, this);
	}

	/** A file to the bound robot: type is MyMessage.MESSAGE_PICTURE or MESSAGE_VIDEO. */
	public void sendMessage(int type, String path) {
		MyMessage message = type == MyMessage.MESSAGE_VIDEO ? new VideooMessage() : new PicMessage();
		message.setMessagedesc(path);
		tencentMessage.sendMessage(message, this);
	}

	private static MyMessage text(String msg) {
		MyMessage message = new TextMessage();
		message.setMessagedesc(msg);
		return message;
	}

	/** IM says the login lapsed: log in again with the saved account. */
	@Override
	public void loginError() {
		RmApplication app = RmApplication.getInstance();
		app.getMulQavsdkControl().startContext(this, app.getUserName(), app.getUserSig());
	}

	private final TIMMessageListener messageListener = new TIMMessageListener() {
		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			for (TIMMessage msg : msgs) {
				for (int i = 0; i < msg.getElementCount(); i++) {
					TIMElem elem = msg.getElement(i);
					if (elem.getType() == TIMElemType.Text) {
						onText(msg.getSender(), ((TIMTextElem) elem).getText());
					} else if (elem.getType() == TIMElemType.Image) {
						new ImageUtil(IMService.this).saveTIMImageList(((TIMImageElem) elem).getImageList());
					}
				}
			}
			return false;
		}
	};

	/** A text from the robot or from another user. */
	private void onText(String sender, String text) {
		MyLog.i(TAG, "收到消息 " + sender + " : " + text);
		if (text.equals("robot_online_message") && sender.equals(RmApplication.getInstance().getDeviceId_2())) {
			// the robot answers the call screen's probe in kind: it is online
			sendBroadcast(new Intent("com.drademex.activity.ui.MainActivity.ROBOT_ONLINE"));
		}
	}
}
