/*
 * Scans a QR code through the camera and uses its text to bind the signed-in account to a device,
 * by one of two paths. A code starting with "drademex:" binds this account as admin over HTTP,
 * then sends "onbindadmin:" plus the user name to the device as an IM text message. A
 * "drademex_user:" code sends a JSON bind request to the owner named in it, and mBroadcastReceiver
 * handles the accept or reject broadcasts; on accept, "onbinduser:" is sent to the device and a
 * login check follows. Either success opens QueryActivity and finishes. The camera and the decode
 * handler exist between onResume and onPause.
 */
package com.drademex.activity.action;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;
import com.selradex.QavsdkControl;
import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.SDKHelper;
import com.drademex.activity.BaseActivity;
import com.drademex.http.HttpProcessor;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MD5;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.io.IOException;
import java.util.Vector;

public class MipcaActivity extends BaseActivity implements SurfaceHolder.Callback {
	private static final String TAG = MipcaActivity.class.getSimpleName();

	/**
	 * Drives the decode loop. initCamera creates it only when null, and onPause stops and nulls
	 * it, so each resume builds a fresh one; it is null between onPause and the next camera start.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True from surfaceCreated until surfaceDestroyed; onResume uses it to decide between opening
	 * the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null in onResume and handed, with characterSet, to each new CaptureActivityHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared in onResume when the ringer mode is not normal, so silent or vibrate mode gives
	 * vibration only.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	private TextView text, tv_restart;
	/** av登录返回码 **/
	private int mLoginErrorCode = 0;
	/** sdk 操作助手类 **/
	private SDKHelper helper;
	/** 视频helper **/
	private QavsdkControl mQavsdkControl;

	/**
	 * Device id parsed from a "drademex_user:" code; requestAdmin refuses to send without it and
	 * puts it in the JSON.
	 */
	String bind_deviceId;
	/**
	 * Role sent with the admin bind request and stored in the application object before the HTTP
	 * call.
	 */
	public final String userrole = "family";
	/**
	 * Filled from intent extras in onCreate and sent in both bind paths; a missing extra stays
	 * null.
	 */
	String nickname,child_name,child_sex,child_age;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		 Intent info_intent = getIntent();
		 nickname = info_intent.getStringExtra("nickName");
		 child_name = info_intent.getStringExtra("childName");
		 child_sex = info_intent.getStringExtra("childSex");
		 child_age = info_intent.getStringExtra("childAge");
		 MyLog.i("bind","====打印的的nickname = "+nickname);
		initView();
	}


	private void initView() {

		// Initialised before any openDriver call in initCamera or closeDriver in onPause.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		text = (TextView) findViewById(R.id.result);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		// One receiver handles the AV login result and the accept or reject answers of the user
		// bind path; onDestroy unregisters it.
		registerBroadCast(mBroadcastReceiver,
				"com.drademex.ACTION_START_CONTEXT_COMPLETE");
		registerBroadCast(mBroadcastReceiver,
				"com.jc.ok_bind");
		registerBroadCast(mBroadcastReceiver,
				"com.jc.no_bind");
		
		tv_restart = (TextView)findViewById(R.id.tv_restart);
		tv_restart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pattern is a 200 ms wait then 200 ms of vibration, and repeat index -1 means
				// it plays once; then the result text is cleared and the decode handler is asked
				// to restart preview.
				Vibrator mVibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
				mVibrator.vibrate(new long[]{200,200}, -1);
				
				text.setText("");
				handler.sendEmptyMessage(R.id.restart_preview);

			}
		});

	}


	public void goBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause the camera opens now; otherwise surfaceCreated opens
		// it once the surface exists.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push-buffer type is needed for camera preview on older Android versions and ignored
			// on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and dropped before the camera driver closes, and initCamera
		// builds a new one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}

		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();

		unregisterReceiver(mBroadcastReceiver);
		ActivityCollector.removeActivity(this);
	}

	/**
	 * Handler scan result
	 * 
	 * @param result
	 * @param barcode
	 */

	public void handleDecode(Result result, Bitmap barcode) {

		// Every decode beeps and vibrates before the text is checked. Blank text only shows a
		// toast; non-empty text also needs a signed-in user name before either bind path starts.
		MyLog.i("bind","==二维码的信息 = "+result.getText().trim());
		inactivityTimer.onActivity();

		playBeepSoundAndVibrate();
		String resultString = result.getText();
		if (resultString.equals("")) {
			Toast.makeText(MipcaActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
		} else {
			// 绑定请求
			if (!TextUtils.isEmpty(resultString) && !TextUtils.isEmpty(app.getUserName())) {
				resultString = resultString.trim();
				MyLog.i("bind","==绑定获取的信息 = "+resultString);
				// substring(9) drops the first nine characters, the length of "drademex:" when the
				// code starts with it, so "drademex:D1" yields "D1". A "drademex_user:" code does
				// not contain "drademex:" because of the underscore, so it falls to the next
				// branch.
				if (resultString.contains("drademex:")) //老界面绑定
				{
					String did = resultString.substring(9);
					doBackRequest(did, "admin");	
				}else if (resultString.contains("drademex_user:")) //主人的身份 绑定
				{
					//解析 主人的username 以及对应的 deviceid
					String send_user = resultString.substring(resultString.indexOf(":")+1,resultString.indexOf("/"));
					// The owner's user name lies between the first ':' and the first '/', and the
					// device id follows the '/': "drademex_user:u1/D1" gives "u1" and "D1". The
					// text must have a '/' after the colon for these substrings.
					bind_deviceId = resultString.substring(resultString.indexOf("/")+1);
					
					MyLog.i("bind","==绑定获取的信息 = "+send_user+"//"+bind_deviceId);
					
					//向主人发送绑定请求
					requestAdmin(send_user,nickname);	
				}else {
					//不是我们的码 
					MyToastView.getInstance().Toast(this, "这个二维码不是我们的哦");
				}

			}else {
				showToastMessage("二维码没有包含所需要信息哦");
			}

		}

	}

	/**
	 * 同一个机器人下多女主人 消息的请求发送
	 */
	public void requestAdmin(String peerid, String nickname) {
		// Sends the owner a C2C text whose body is a JSON object of type "binduser" with the
		// nickname, child details and scanned device id. Nothing here waits for the owner; the
		// reply is handled by mBroadcastReceiver through the com.jc.ok_bind and com.jc.no_bind
		// actions.
		if (bind_deviceId == null) {	
		    MyToastView.getInstance().Toast(this, "二维码信息不全,请对方重启软件");
		} else {
			if (peerid.length() == 0) return;
			if (TextUtils.isEmpty(peerid)) {
				showToastMessage("现在还没办法绑定设备哦！");
			} else {
				// 获得一个会话
				final TIMConversation conversation = TIMManager.getInstance().getConversation(
						TIMConversationType.C2C, // 会话类型:单聊
						peerid);
				
				
				// 新建一个消息
				final TIMMessage msg = new TIMMessage();
				
				// 新建消息内容
				TIMTextElem elem = new TIMTextElem();
				// Built by string concatenation, so a null extra appears as the text null inside
				// its quoted value.
				String jsonDate = "{ \"type\": \"binduser\",\"nickname\": \"" + nickname + "\",\"childName\": \"" + child_name +
						"\",\"childSex\": \"" + child_sex +"\",\"childAge\": \"" + child_age +"\",\"deviceId\": \"" + bind_deviceId + "\"}";
				elem.setText(jsonDate);

				// A non-zero return from addElement stops the send after logging the code.
				int iRet = msg.addElement(elem);
				if (iRet != 0) {
					Log.d(TAG, "add element error:" + iRet);
					return;
				}

				conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
					@Override
					public void onError(int code, String desc) {// 发送消息失败
						// 错误码code和错误描述desc，可用于定位请求失败原因
						MyLog.i("bind","绑定消息发送fail");
						
						// Codes 85 and 6011 only swap in a readable description; 6013 (dropped
						// login) reinitialises the SDK and retries AV login through errorLogin,
						// 6012 (network down) is silent, and any other code is shown in a toast.
						if (code == 85) {
							desc = "消息太长";
						} else if (code == 6011) {
							// 用户没登陆过或者其他原因导致帐号不存在
							desc = "对方账号不存在或未登陆过！";
						}
						
						Log.e(TAG, "send message failed. code: " + code + " errmsg: " + desc);

						if (code == 6013) { // 掉线
							errorLogin();
						} else if (code == 6012) { // 网络断开
							
						} else {
							showToastMessage("发送消息失败. code: " + code + " errmsg: " + desc);
						}
					}

					@Override
					public void onSuccess(TIMMessage timMessage) {// 发送消息成功
						MyLog.i("bind","绑定消息发送success");
					}
				});
			}

		}

	}

	/**
	 * 掉线后，重新走流程
	 */
	private void errorLogin() {
		// A new SDKHelper is created, shut down and initialised again with this activity before AV
		// login is retried.
		helper = new SDKHelper();
		helper.unInit();
		helper.init(this);

		mQavsdkControl = new QavsdkControl(getApplicationContext());
		loginToAV();
	}

	/**
	 * 绑定在老的页面或者新界面的管理员进行绑定请求
	 * 
	 * @param did
	 *            扫描的二维码中的设备id
	 * @param admin
	 *            管理员标识
	 */
	
		public void doBackRequest(final String did, final String admin) {
			// The HTTP bind runs on a worker thread. A return of 0 counts as success, and back on
			// the UI thread the device is sent "onbindadmin:" plus the user name through sendCode;
			// any other value shows a failure toast. The role is stored in the application object
			// before the request, whatever its result.
			MyLog.i("bind","主人绑定获得的did = "+did);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					String username = app.getUserName();
					System.out.println("绑定的时候信息 username = "+username);
					app.setUserrole(userrole);
					final int iRet = HttpProcessor.bindAdmin(username, did, admin, userrole,nickname,child_name,child_sex,child_age);
					MyLog.i("bind","主界面绑定=========返回值 = "+iRet);
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (iRet == 0) {
								sendCode("onbindadmin:" + username, did);
							} else {
								Toast.makeText(MipcaActivity.this, "机器绑定失败了呢！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}

	/**
	 * 登录视频
	 */
	public void loginToAV() {
		// Starting the AV context needs both the user name and the signature; if either is empty
		// the call ends with no message.
		if (TextUtils.isEmpty(RmApplication.getInstance().getUserName())
				|| TextUtils.isEmpty(RmApplication.getInstance().getUserSig())) {
			return;
		}
		mQavsdkControl = new QavsdkControl(getApplicationContext());
		mQavsdkControl.startContext(this, app.getUserName(), app.getUserSig());
	}


	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// av_error_result defaults to 0, so a broadcast without it counts as a successful AV
			// login; a non-zero code shows the login error dialog and closes the scanner.
			if (action.equals("com.drademex.ACTION_START_CONTEXT_COMPLETE")) {
				mLoginErrorCode = intent.getIntExtra("av_error_result", 0);
				if (mLoginErrorCode != 0) {
					showDialog(DIALOG_LOGIN_ERROR);
					finish();
				}
			} else if (action.equals("com.drademex.ACTION_CLOSE_CONTEXT_COMPLETE")) {
				// close completed
			}else if (action.equals("com.jc.ok_bind")) {
				// On approval the device id is read from the extra keyed by the action name
				// itself, and "onbinduser:" plus this user's name is sent to that device.
				showToastMessage("主人已经同意您绑定啦！");
				Bundle bundle = intent.getExtras();
				String did = bundle.getString("com.jc.ok_bind");
				sendNewCode("onbinduser:"+RmApplication.getInstance().getUserName(),did);
			}else if (action.equals("com.jc.no_bind")) {
				// A rejection only closes the scanner.
				finish();
			}
		}
	};


	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// Any failure to open the camera is treated as a missing permission and shows the
			// settings dialog; the decode handler is still created afterwards.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (Exception e) {
			MyLog.i("main", "打开摄像头异常====");
			showErrorDialog();
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(MipcaActivity.this, decodeFormats, characterSet);
		}
	}

	/** 启动相机失败 **/
	private void showErrorDialog() {
		// The dialog spans the screen width and a quarter of its height, so 1080 x 1920 pixels
		// gives 1080 x 480. Touch outside and back do not dismiss it, so one of its two buttons
		// must be used, and both finish the activity.
		int width = RmApplication.getInstance().getWidthPixels();
		int height = RmApplication.getInstance().getHeiPixels();
		final Dialog alert = new Dialog(this, R.style.MyDialog);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height / 4);
		final View v = View.inflate(this, R.layout.reward_del_dialog, null);

		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setContentView(v, params);
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
		alert.show();

		Button btn_rec_dialog_yes = (Button) v.findViewById(R.id.btn_diglog_ok);
		btn_rec_dialog_yes.setText("前往");
		Button btn_rec_dialog_no = (Button) v.findViewById(R.id.btn_diglog_cancel);
		TextView tv_title = (TextView) v.findViewById(R.id.text_error_dialog_title);
		tv_title.setText("权限警告");
		TextView text = (TextView) v.findViewById(R.id.text_error_dialog_message);
		text.setText("相机权限未打开,请检查相机权限是否打开");
		btn_rec_dialog_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens this app's details page in system settings so camera permission can be
				// granted there.
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);

				alert.dismiss();
				finish();

			}
		});

		btn_rec_dialog_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				finish();
			}
		});

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated surfaceCreated from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for a new surface instead of using the destroyed one.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// The player is built at most once and reused on later resumes. If the raw resource fails
		// to load it stays null, and scans then only vibrate.
		if (playBeep && mediaPlayer == null) {
			// 提示音在音乐流上播放
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				// BEEP_VOLUME sets both channels to a tenth of the stream volume.
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		// vibrate is set true in each onResume and never cleared, so every scan vibrates for
		// VIBRATE_DURATION, 200 ms.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}


	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * 被绑定设备发码给机器人
	 * 
	 * @param message
	 * @param did
	 *            机器人的id
	 */
	public void sendCode(String message, String did) {
		// Sends the bind confirmation as a C2C text whose peer is the device id itself; an empty
		// message or id returns silently.
		MyLog.i("bind","数据提交成功，发消息给机器人");
		if (message.length() == 0)
			return;
		if (did.length() == 0)
			return;


				System.out.println(": " + did);
				if (TextUtils.isEmpty(did)) {
					showToastMessage("您还没有绑定设备呢，先绑定设备吧！");
				} else {
					// 获得一个会话
					final TIMConversation conversation = TIMManager.getInstance().getConversation(
							TIMConversationType.C2C, // 会话类型:单聊
							did);

					// 控制消息的长度
					final int MAX_TEXT_MSG_LENGTH = 1024;

					byte[] byte_num = null;
					try {

						byte_num = message.getBytes("utf8");

						// The limit counts UTF-8 bytes: "onbindadmin:" takes 12 of the 1024,
						// leaving 1012 for the user name. Over the limit a toast shows and nothing
						// is sent.
						if (byte_num.length > MAX_TEXT_MSG_LENGTH) {
							Toast.makeText(getBaseContext(), "消息太长，最多" + MAX_TEXT_MSG_LENGTH + "个字符", Toast.LENGTH_SHORT)
									.show();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					// 新建一个消息
					final TIMMessage msg = new TIMMessage();
					// 新建消息内容
					TIMTextElem elem = new TIMTextElem();
					elem.setText(message);

					int iRet = msg.addElement(elem);
					if (iRet != 0) {
						return;
					}

					// Final copy so the callback can store it as the bound device.
					final String peerIdentifier = did;
					
					// 发送消息
					Log.d(TAG, "ready send text msg");
					conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {// 发送消息回调
								@Override
								public void onError(int code, String desc) {// 发送消息失败
									// 错误码code和错误描述desc，可用于定位请求失败原因
									if (code == 85) {
										desc = "消息太长";
									} else if (code == 6011) {
										// 用户没登陆过或者其他原因导致帐号不存在
										desc = "对方账号不存在或未登陆过！";
									}

									if (code == 6013) { // 掉线
										errorLogin();
									} else if (code == 6012) { // 网络断开
										System.out.println("网络不可用，请重连！");
									} else {
										showToastMessage("send message failed. code: " + code + " errmsg: " + desc);
									}

								}

								@Override
								public void onSuccess(TIMMessage timMessage) {// 发送消息成功
									Log.e("bind", "发消息给机器人成功啦======================");
									
									// The device id and admin role are saved in the application
									// object only after the device accepted the message;
									// QueryActivity then opens on the UI thread and the scanner
									// finishes.
									RmApplication.getInstance().setDeviceId(peerIdentifier);
									RmApplication.getInstance().setAdmin("admin");
									
									System.out.println(": " + peerIdentifier);
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {

											text.setText("绑定成功啦，快来体验一下吧！");

											// 绑定成功之后跳入到查询界面
											Intent intent = new Intent();
											intent.setClass(MipcaActivity.this, QueryActivity.class);
											MyLog.i("login", "====MipcaActivity进入查询界面");
											startActivity(intent);

											finish();
											
										}
									});	
								}
							});

				}
			}






	/**
	 * 同一个机器人下多女主人 消息的发送
	 * 
	 * @param message
	 * @param did
	 *            发消息人的标示(即机器人的deviceid)
	 */

	public void sendNewCode(String message, String did) {
		// Same checks and 1024-byte limit as sendCode, but an oversize message is dropped without
		// a toast, and success goes on to doUserBackRequest instead of saving the device id.
		if (message.length() == 0)
			return;
		if (did.length() == 0)
			return;

		if (TextUtils.isEmpty(did)) {
			showToastMessage("您还没有绑定设备呢，先绑定设备吧！");
		} else {
			// 获得一个会话
			final TIMConversation conversation = TIMManager.getInstance().getConversation(
					TIMConversationType.C2C, // 会话类型:单聊
					did);

			// 控制消息的长度
			final int MAX_TEXT_MSG_LENGTH = 1024;

			byte[] byte_num = null;
			try {

				byte_num = message.getBytes("utf8");

				if (byte_num.length > MAX_TEXT_MSG_LENGTH) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// 新建一个消息
			final TIMMessage msg = new TIMMessage();
			// 新建消息内容
			TIMTextElem elem = new TIMTextElem();
			elem.setText(message);

			int iRet = msg.addElement(elem);
			if (iRet != 0) {
				return;
			}

			final String peerIdentifier = did;

			// 发送消息

			conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {// 发送消息回调
						@Override
						public void onError(int code, String desc) {// 发送消息失败
							// 错误码code和错误描述desc，可用于定位请求失败原因
							if (code == 85) {
								desc = "消息太长";
							} else if (code == 6011) {
								// 用户没登陆过或者其他原因导致帐号不存在
								desc = "对方账号不存在或未登陆过！";
							}

							if (code == 6013) { // 掉线
								errorLogin();
							} else if (code == 6012) { // 网络断开
								System.out.println("网络不可用，请重连！");
							} else {
								showToastMessage("send message failed. code: " + code + " errmsg: " + desc);
							}

						}

						@Override
						public void onSuccess(TIMMessage timMessage) {// 发送消息成功
							// 查询机器人的状态
							doUserBackRequest(peerIdentifier);

						}
					});

		}
	}

	/**
	 * 同一个机器人下多女主人 对机器人的请求
	 */
	
		public void doUserBackRequest(final  String deviceId) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					// Success is judged by logging in again over HTTP with the stored user name
					// and the MD5 of the stored password. A return of 0 shows the success text and
					// opens QueryActivity; any other value shows a failure toast.
					String username = app.getUserName();
					String password = app.getPassword();
					// 这里md5加密
					password = MD5.MD5(password);
					
					final int iRet = HttpProcessor.doLoginTest(username, password);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (iRet == 0) {
								text.setText("绑定成功啦，快来体验一下吧！");

								// 绑定成功之后跳入到查询界面
								Intent intent = new Intent();
								intent.setClass(MipcaActivity.this, QueryActivity.class);
								MyLog.i("login", "====MipcaActivity进入查询界面");
								startActivity(intent);

								finish();
							} else {
								Toast.makeText(MipcaActivity.this, "机器绑定失败了呢！", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}

}
