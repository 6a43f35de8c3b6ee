/*
 * Plays the video at the "video_url" extra in a VideoView with a MediaController. Playback starts
 * at the millisecond offset in "position", and the screen leaves through onBackPressed when the
 * video completes or the back image is tapped.
 */
package com.drademex.activity.action;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.drademex.R;
import com.drademex.activity.BaseActivity;
import com.drademex.util.ActivityCollector;

public class VideoPlayActivity extends BaseActivity{

	ImageView iv_video_back;
	String video_url;
	private VideoView videoView;
	/**
	 * Stays 0 when the "position" extra is absent, so playback starts at the beginning.
	 */
	int mCurPosition= 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meaasge_video_type);
		
		Intent it=getIntent();
		video_url=it.getStringExtra("video_url");
		// The "position" extra, where given, is where playback starts.
		mCurPosition=it.getIntExtra("position", mCurPosition);
		
		initView();
	}
	
	private void initView() {
		videoView = (VideoView) findViewById(R.id.videoview_message);
		videoView.setVideoURI(Uri.parse(video_url));
		MediaController mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		// The seek comes before start so playback begins at the requested offset instead of at 0.
		videoView.seekTo(mCurPosition);
		videoView.start();
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
	            // Completing the video leaves the screen the same way the back image does.
	            onBackPressed();    //控件视频播放完退出
			}
		});

		iv_video_back=(ImageView)findViewById(R.id.iv_video_back);
		iv_video_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	
	/**
	 * 销毁函数，删除已添加的activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from ActivityCollector's record once it is being destroyed.
		ActivityCollector.removeActivity(this);
	}
}
