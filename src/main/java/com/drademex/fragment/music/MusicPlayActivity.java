/*
 * Plays one song, identified by the "songid" extra, in a full-screen dialog-style activity and
 * lets the user share it. After asking the service for the play URL, the activity reacts only to
 * broadcasts: buffering, start, progress, end, and search success or failure. One receiver,
 * registered for all six actions, dispatches on the action string. The send button posts a link
 * through IMService and saves a history row keyed by song id, and closing or pressing back pauses
 * the service before finishing.
 */
package com.drademex.fragment.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drademex.R;
import com.drademex.activity.BaseActivity;
import com.drademex.entity.MusicDatabase;
import com.drademex.service.IMService;
import com.drademex.service.MusicService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;
import com.drademex.util.RoundAngleImageView;

import java.util.ArrayList;

public class MusicPlayActivity extends BaseActivity implements View.OnClickListener {
	private RoundAngleImageView iv_album_pic;
	private TextView tv_music_title, tv_music_author;
	private Button btn_close, btn_music_send;
	private SeekBar musicProgress;
	MusicService service;
	private ProgressBar waitdialog;
	String songId;
	String pic_url;
	String songName;
	String author;
	String songPicSmall;
	/**
	 * The same list object as MusicListActivity.musicHis, not a copy.
	 */
	public static ArrayList<MusicDatabase> musicadd = MusicListActivity.musicHis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The window fills the display's full pixel size.
		int WIDTH = dm.widthPixels;
		int HEIGHT = dm.heightPixels;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WIDTH, HEIGHT);
		View v = View.inflate(this, R.layout.activity_music_play, null);
		setContentView(v, params);
		setFinishOnTouchOutside(false); // 设置窗口外触摸无效
		// The service singleton is read once, and every later call to get the URL, seek or pause
		// goes through this field.
		service = MusicService.getInstance();
		initView();
		intiReceiver();

	}

	private void initView() {
		btn_music_send = (Button) findViewById(R.id.btn_music_send);
		btn_music_send.setOnClickListener(this);
		songId = getIntent().getStringExtra("songid");
		iv_album_pic = (RoundAngleImageView) findViewById(R.id.iv_album_pic);
		waitdialog = (ProgressBar) findViewById(R.id.waitdialog);
		// The spinner stays until MUSIC_START or MUSIC_SEARCH_FAIL hides it.
		waitdialog.setVisibility(View.VISIBLE);
		tv_music_title = (TextView) findViewById(R.id.tv_music_title);
		tv_music_author = (TextView) findViewById(R.id.tv_music_author);
		btn_close = (Button) findViewById(R.id.btn_close_music_dialog);
		btn_close.setOnClickListener(this);
		musicProgress = (SeekBar) findViewById(R.id.music_progress);
		musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		service.getPlayUrl(songId);
	}

	private void intiReceiver() {
		// onDestroy unregisters this one receiver, which covers all six actions.
		registerBroadCast(receiver, MusicConst.BUFFED_MUSIC);
		registerBroadCast(receiver, MusicConst.MUSIC_START);
		registerBroadCast(receiver, MusicConst.MUSIC_PLAY_OVER);
		registerBroadCast(receiver, MusicConst.MUSIC_SEEK_PROGRESS);
		registerBroadCast(receiver, MusicConst.MUSIC_SEARCH_OK);
		registerBroadCast(receiver, MusicConst.MUSIC_SEARCH_FAIL);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MusicConst.BUFFED_MUSIC)) {
				// Buffering shows as secondary progress; a missing extra counts as 0.
				int percent = intent.getIntExtra("percent", 0);
				musicProgress.setSecondaryProgress(percent);
			} else if (action.equals(MusicConst.MUSIC_START)) {
				btn_music_send.setVisibility(View.VISIBLE);
				waitdialog.setVisibility(View.GONE);
			} else if (action.equals(MusicConst.MUSIC_PLAY_OVER)) {
				finish();
			} else if (action.equals(MusicConst.MUSIC_SEEK_PROGRESS)) {
				int progress = intent.getIntExtra("progress", 0);
				musicProgress.setProgress(progress);
			} else if (action.equals(MusicConst.MUSIC_SEARCH_OK)) {
				songName = intent.getStringExtra("songName");
				author = intent.getStringExtra("author");
				pic_url = intent.getStringExtra("picurl");
				Log.i("music", "===需要展示的图片url =="+pic_url);
				songPicSmall = intent.getStringExtra("songPicSmall");
				// Names over ten characters are cut: a 12-character title shows its first 10
				// characters followed by "......"; the saved history row stores this shortened
				// text.
				if (songName.length()>10) {
					songName = songName.substring(0, 10)+"......";
				}
				tv_music_title.setText(songName);
				if (author.length()>10) {
					author = author.substring(0, 10)+"......";
				}
				tv_music_author.setText(author);
				ImageLoader.getInstance().displayImage(pic_url, iv_album_pic, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The default picture is set only when loading finishes without a bitmap;
						// a failed load leaves the view unchanged.
						if (loadedImage==null) {
							iv_album_pic.setBackgroundResource(R.drawable.person_moren);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			} else if (action.equals(MusicConst.MUSIC_SEARCH_FAIL)) {
				waitdialog.setVisibility(View.GONE);
				MyToastView.getInstance().Toast(MusicPlayActivity.this, "请求失败，请重新试听");
			}
		}
	};

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int position;

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress is treated as a percentage of the duration: 50 on a 240000 ms track gives
			// 120000 ms; the seek happens only when the user lets go.
			position = progress * (service.mediaPlayer.getDuration()) / 100;
			Log.i("music", "++" + progress);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.i("music", "===拖动音乐停止的位置=" + position);
			service.mediaPlayer.seekTo(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_music_send:
			// The link is sent before the history row is saved, so the song is shared whether or
			// not a new row is written.
			IMService.getInstance().sendMessage("show_time:http://music.baidu.com/data/music/links?songIds="+songId);
			Log.i("main", "====发送的代码===show_time:http://music.baidu.com/data/music/links?songIds="+songId);
			// This timestamp orders the history newest first and, with the name, is the key used
			// for deletion.
			long time = System.currentTimeMillis();
			MusicDatabase music = new MusicDatabase();
			music.setAuthor(author);
			music.setTime(time);
			music.setSongname(songName);
			music.setSongpicsmall(songPicSmall);
			music.setSongid(songId);

			// A row is inserted only when no row has this songid, so sending the same song again
			// keeps its first timestamp.
			boolean isSave = music.saveIfNotExist("songid=?", songId);
			Log.i("main", "music保存===" + isSave +" //"+music.toString());
			break;
		case R.id.btn_close_music_dialog:
			service.pause();
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event pauses and finishes; super still handles the key
		// afterward.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			service.pause();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		ActivityCollector.removeActivity(this);
	}
}
