package com.drademex.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.activity.ui.SettingActivity;
import com.drademex.entity.EnglishRobot;
import com.drademex.fragment.reward.RewardActivity;
import com.drademex.http.HttpProcessor;
import com.drademex.util.AppDialog;
import com.drademex.util.MyLog;
import com.drademex.util.SharedPer;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The app's link to the robot: sends commands, pictures and videos to the bound robot over IM
 * and acts on what the robot sends back.
 */
public class IMService extends Service implements TencentMessage.MessageErrorListener {
	private static final String TAG = "IMService";
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance is null whenever the service is not
	 * running.
	 */
	private static IMService instance;
	private TencentMessage tencentMessage;
	private LocationListener locationListener;

	public static IMService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		tencentMessage = new TencentMessage(this);
		SetMessageListener();
		if (SharedPer.isGps()) {
			onInitLBS(SettingActivity.MAP_ON);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Sticky: the system recreates the service after killing it, possibly with a null intent,
		// which nothing here reads.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; other code reaches the service through getInstance.
		return null;
	}

	@Override
	public void onDestroy() {
		// Stop listening before instance is cleared, so no message is handled by a service that is
		// going away.
		TIMManager.getInstance().removeMessageListener(messageListener);
		onInitLBS(SettingActivity.MAP_OFF);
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
		// Any type other than MESSAGE_VIDEO is sent as a picture.
		MyMessage message = type == MyMessage.MESSAGE_VIDEO ? new VideooMessage() : new PicMessage();
		message.setMessagedesc(path);
		tencentMessage.sendMessage(message, this);
	}

	private static MyMessage text(String msg) {
		MyMessage message = new TextMessage();
		message.setMessagedesc(msg);
		return message;
	}

	/**
	 * The settings' GPS switch: 0 (SettingActivity.MAP_ON) starts following the phone's position
	 * by GPS, 1 (MAP_OFF) stops it.
	 */
	public void onInitLBS(int state) {
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Any earlier listener is removed first, so repeated MAP_ON calls leave exactly one and
		// MAP_OFF leaves none.
		if (locationListener != null) {
			manager.removeUpdates(locationListener);
			locationListener = null;
		}
		// Any state other than MAP_ON only stops updates.
		if (state != SettingActivity.MAP_ON) {
			return;
		}
		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// The position is only logged.
				MyLog.i(TAG, "位置 " + location.getLatitude() + "," + location.getLongitude());
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// At most about once a minute (60000 ms) and after 10 m of movement; this throws
		// SecurityException without location permission.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
	}

	/** IM says the login lapsed: log in again with the saved account. */
	@Override
	public void loginError() {
		RmApplication app = RmApplication.getInstance();
		// Logs in again with the name and signature RmApplication holds.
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
						// Each picture the robot sends is saved.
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
		// Branches are tried in order and only the first match acts, so a JSON text holding both
		// "notifition_reward" and "binduser" is taken as a reward.
		if (text.startsWith("ELE_INFOMATION:")) {
			// The robot's battery level in percent, answering ELE_INFOMATION (LogActivity).
			Intent ele = new Intent("com.drademex.ACTION_STATE_ROBOT_ELE");
			ele.putExtra("eleinfomation", text.substring("ELE_INFOMATION:".length()));
			sendBroadcast(ele);
		} else if (text.startsWith("{") && text.contains("\"notifition_reward\"")) {
			showReward(text);
		} else if (text.startsWith("{") && text.contains("\"englishrobot\"")
				&& sender.equals(RmApplication.getInstance().getDeviceId_2())) {
			saveEnglish(text);
		} else if (text.startsWith("{") && text.contains("\"binduser\"")) {
			askAdmin(sender, text);
		} else if (text.startsWith("ok_bind:") || text.startsWith("no_bind:")) {
			// the admin's answer to a join request (MipcaActivity): "ok_bind:<deviceId>" or "no_bind:<deviceId>"
			String action = "com.jc." + text.substring(0, 7);
			sendBroadcast(new Intent(action).putExtra(action, text.substring(8)));
		} else if (text.equals("robot_online_message") && sender.equals(RmApplication.getInstance().getDeviceId_2())) {
			// the robot answers the call screen's probe in kind: it is online
			sendBroadcast(new Intent("com.drademex.activity.ui.MainActivity.ROBOT_ONLINE"));
		} else if (text.equals("forceexit")) {
			// the admin unbound the robot (QueryActivity): this account is off it, log in again or leave
			startActivity(new Intent(this, ServiceDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * A record of the robot's English practice, {"type":"englishrobot","time","desc","tittle"}:
	 * kept in the local EnglishRobot table that ShareRecordActivity counts and EnglishInfoActivity lists.
	 */
	private void saveEnglish(String text) {
		try {
			JSONObject json = new JSONObject(text);
			// All three keys are required ("tittle" spelled so); a missing one throws and nothing
			// is saved.
			new EnglishRobot(json.getString("time"), json.getString("desc"), json.getString("tittle")).save();
		} catch (JSONException e) {
			MyLog.i(TAG, "英语记录有误 " + text);
		}
	}

	/**
	 * A member's join request (MipcaActivity), {"type":"binduser","nickname","childName",
	 * "childSex","childAge","deviceId"}: the admin agrees or refuses on the screen in front; on
	 * agreement the member is bound on the backend and told ok_bind:<deviceId>, else no_bind:<deviceId>.
	 */
	private void askAdmin(final String sender, String text) {
		try {
			final JSONObject json = new JSONObject(text);
			final String deviceId = json.getString("deviceId");
			// The dialog shows on the current screen, and the reply is sent from that same
			// screen's UI thread.
			final BaseActivity screen = RmApplication.getInstance().getCurrActivity();
			AppDialog dialog = new AppDialog(screen, "绑定请求", json.getString("nickname") + "请求绑定"
					+ json.getString("childName") + "的机器人，是否同意？");
			dialog.setOnDialogClickListener(new AppDialog.DialogClick() {
				@Override
				public void sure() {
					// The backend call runs off the main thread; only a result of 0 sends ok_bind,
					// and any other result sends nothing.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (HttpProcessor.bindAdmin(sender, deviceId, "", "family", json.optString("nickname"),
									json.optString("childName"), json.optString("childSex"), json.optString("childAge")) == 0) {
								screen.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										sendMessage("ok_bind:" + deviceId, sender);
									}
								});
							}
						}
					}).start();
				}

				@Override
				public void noSure() {
					// A refusal needs no backend call.
					sendMessage("no_bind:" + deviceId, sender);
				}
			});
			dialog.show();
		} catch (JSONException e) {
			MyLog.i(TAG, "绑定请求有误 " + text);
		}
	}

	/**
	 * The robot's reward notice, {"type":"notifition_reward","content":task,"type_num":tasks
	 * left}: shows RewardDialogActivity and has an open task list read again.
	 */
	private void showReward(String text) {
		try {
			JSONObject json = new JSONObject(text);
			Intent intent = new Intent(this, RewardDialogActivity.class);
			intent.putExtra("content", json.getString("content"));
			// type_num is optional (empty when absent); content is required.
			intent.putExtra("type_num", json.optString("type_num"));
			// NEW_TASK is needed because a Service, not an Activity, starts the screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Has an open RewardActivity reload its tasks.
			sendBroadcast(new Intent(RewardActivity.UPDATE_DB));
		} catch (JSONException e) {
			MyLog.i(TAG, "奖励消息有误 " + text);
		}
	}
}
