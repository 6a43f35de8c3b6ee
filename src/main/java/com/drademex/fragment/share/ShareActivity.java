/*
 * Dialog-style screen that shares one recording link, given in the SHARE_URL extra, either to QQ
 * Zone or as a music message to the WeChat timeline. initView must run before any click, because
 * it creates both SDK clients and reads the URL and child name used in the share texts. The QQ
 * Zone share is posted to the main handler and reports its outcome as a toast through
 * qZoneShareListener. The WeChat request is sent with no callback in this class. A touch that
 * reaches the activity, or the back key, closes it with the slide-down animation.
 */
package com.drademex.fragment.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.util.ActivityCollector;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import net.sourceforge.simcpux.Util;

public class ShareActivity extends BaseActivity implements OnClickListener {
	private IWXAPI api;
	Tencent mTencent;
	private static final String QQ_APPID = "YOUR_QQ_APP_ID";
	public static final String SHARE_URL = "com.drademex.fragment.share.SHARE_URL";
	RelativeLayout rela_share_qqzone, rela_share_wechat;
	String share_url, childName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width and height are the display size in pixels, so the inflated layout is given the
		// full screen instead of a dialog-sized window.
		int WIDTH = dm.widthPixels;
		int HEIGHT = dm.heightPixels;

		LayoutParams params = new LayoutParams(WIDTH, HEIGHT);
		View v = View.inflate(this, R.layout.activity_share_dialog, null);
		setContentView(v, params);
		setFinishOnTouchOutside(true);// 点击之外处销毁
		initView();

	}

	private void initView() {

		childName = RmApplication.getInstance().getChildname();
		api = WXAPIFactory.createWXAPI(ShareActivity.this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		// 创建腾讯实例
		if (mTencent == null) {
			mTencent = Tencent.createInstance(QQ_APPID,
					getApplicationContext());
		}
		// Null when the starting intent has no SHARE_URL extra; the value is used as is for
		// targetUrl in the QQ Zone share and for musicUrl in the WeChat share.
		share_url = getIntent().getStringExtra(SHARE_URL);
		System.out.println("url ===" + share_url);
		rela_share_wechat = (RelativeLayout) findViewById(R.id.rela_share_wechat);
		rela_share_qqzone = (RelativeLayout) findViewById(R.id.rela_share_qqzone);
		rela_share_wechat.setOnClickListener(this);
		rela_share_qqzone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 分享q空间
		case R.id.rela_share_qqzone:
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", "<小曼英语>我最棒");
			// childName is read once in initView, so the summary names the child set in
			// RmApplication when this screen opened.
			params.putString("summary", "宝贝 : "
					+ childName);

			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls
					.add("http://images.example:88/englishteach/english_app.png");
			// The image list holds a single fixed remote image that is shared with every
			// recording.
			params.putStringArrayList("imageUrl",
					imageUrls);
			params.putString("targetUrl", share_url);
			// The Bundle is built on the click thread and then handed to doShareToQzone, which
			// posts the SDK call to the main handler.
			doShareToQzone(params);
			break;
		// 分享微信
		case R.id.rela_share_wechat:

			WXMusicObject music = new WXMusicObject();
			music.musicUrl = share_url;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = "<小曼英语>我最棒";
			msg.description = "宝贝 : " + childName;
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.english_app);
			msg.thumbData = Util.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction id is the type followed by the current time in milliseconds, for
			// example "music" and 12345 give "music12345".
			req.transaction = buildTransaction("music");
			req.message = msg;
			// The timeline scene posts to the user's shared feed rather than to a single chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			break;

		default:
			break;
		}
	}

	private void doShareToQzone(final Bundle params) {
		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				// Guards against the Tencent instance not having been created, in which case the
				// share is silently skipped.
				if (mTencent != null) {
					mTencent.shareToQzone(ShareActivity.this, params,
							qZoneShareListener);
				}
			}
		});

	}

	/**
	 * qq空间分享回调
	 */
	IUiListener qZoneShareListener = new IUiListener() {
		// All three callbacks only toast the result through the application context; none of them
		// closes this screen.
		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "取消分享", Toast.LENGTH_LONG)
					.show();

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onComplete(Object response) {
			Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG)
					.show();
		}
	};

	private String buildTransaction(final String type) {
		// With a null type only the millisecond count is returned, for example "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Activity.onTouchEvent receives only touches that no child view consumed, so taps outside
		// the share rows close the screen; returning true marks the event handled.
		finish();
		overridePendingTransition(R.anim.push_bottom_in,
				R.anim.push_bottom_out);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_bottom_in,
					R.anim.push_bottom_out);
		}
		// Returns false for every key, including the back key after finish has been called.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity from ActivityCollector once it is destroyed.
		ActivityCollector.removeActivity(this);
	}
}
