/*
 * Shows a full-screen panel with play and cancel buttons for the song id passed in the "singid"
 * extra. Play opens MusicPlayActivity with that id as "songid". Every button click, any touch that
 * reaches the activity, and the back key close the panel.
 */
package com.drademex.activity.action;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.drademex.R;
import com.drademex.activity.BaseActivity;
import com.drademex.fragment.music.MusicPlayActivity;
import com.drademex.util.ActivityCollector;

/**
 * 弹出选择播放音乐的类
 *
 */
public class SelectPicPopupWindow extends BaseActivity implements
		View.OnClickListener {

	private Button btn_take_play;
	private Button btn_cancel;
	String songId;

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The content view is sized to the display's full pixel width and height so the panel
		// covers the whole screen.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int WIDTH = dm.widthPixels;
		int HEIGHT = dm.heightPixels;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				WIDTH, HEIGHT);
		View v = View.inflate(this, R.layout.music_pop, null);
		setContentView(v, params);
		// Outside touches do not finish the activity by the window setting, but onTouchEvent below
		// finishes on any touch the views do not consume.
		setFinishOnTouchOutside(false);
		intiView();
	}

	/**
	 * 初始化 view
	 */
	private void intiView() {
		btn_take_play = (Button) findViewById(R.id.btn_take_play);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_take_play.setOnClickListener(this);
		// Read under "singid" here and passed on under "songid" in onClick; null when the extra is
		// absent.
		songId =getIntent().getStringExtra("singid");
	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_play:
			Intent inten=new Intent();
			inten.setClass(this, MusicPlayActivity.class);
			inten.putExtra("songid", songId);
			startActivity(inten);
			break;
		case R.id.btn_cancel:
			finish();
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
			break;
		}
		// Runs after every click, so the play button also closes this panel once MusicPlayActivity
		// is started.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes with the push_bottom animations and returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		}
		return false;
	}
	
	/**
	 * 销毁函数，删除已添加的activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}

}
