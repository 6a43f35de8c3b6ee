/*
 * Records a video through the native recorder into a folder named after the moment the screen
 * opened. A Handler tick every 100 ms moves the progress bar and ends the recording at the time
 * limit. Once encoding completes, the output file goes to the IM service. The tap handler, the
 * tick and the encoder callbacks all share mRecording, mStartTime and the record button's enabled
 * state. stopRecord disables the button so that encoding starts once, and onEncodeError is the
 * only callback that enables it again.
 */
package com.drademex.activity.action;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;

import com.drademex.R;
import com.drademex.activity.BaseActivity;
import com.drademex.service.IMService;
import com.drademex.util.ActivityCollector;
import com.drademex.util.MyToastView;
import com.drademex.util.message.MyMessage;
import com.yixia.camera.MediaRecorderNative;
import com.yixia.camera.VCamera;
import com.yixia.camera.model.MediaObject;

/**
 * Leaves a video message for the robot: a tap on the record button starts recording, a second tap
 * (or reaching RECORD_TIME_MAX) stops it, and the encoded video is sent to the bound robot.
 */
public class MediaRecorderActivity extends BaseActivity implements View.OnClickListener,
		MediaRecorderNative.OnEncodeListener {
	/** 最长录制时间(毫秒) */
	private static final int RECORD_TIME_MAX = 10 * 1000;
	private MediaRecorderNative mMediaRecorder;
	private MediaObject mMediaObject;
	private View mRecordController;
	private ProgressBar mProgressView;
	/**
	 * True between startRecord and stopRecord; it decides whether a tap on the controller starts
	 * or stops.
	 */
	private boolean mRecording;
	/**
	 * Uptime, not wall time, so changes to the clock do not move the progress bar.
	 */
	private long mStartTime;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_recorder);
		mProgressView = (ProgressBar) findViewById(R.id.secondbar);
		mProgressView.setMax(RECORD_TIME_MAX);
		mRecordController = findViewById(R.id.bottom_layout);
		mRecordController.setOnClickListener(this);
		findViewById(R.id.record_camera_switcher).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);

		mMediaRecorder = new MediaRecorderNative();
		mMediaRecorder.setOnEncodeListener(this);
		// The same millisecond key names the recording and its folder, so each opening of the
		// screen writes to a new folder.
		String key = String.valueOf(System.currentTimeMillis());
		// The returned object gives the path that onEncodeComplete sends.
		mMediaObject = mMediaRecorder.setOutputDirectory(key, VCamera.getVideoCachePath() + key);
		mMediaRecorder.setSurfaceHolder(((SurfaceView) findViewById(R.id.record_preview)).getHolder());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_layout:
			if (mRecording) {
				stopRecord();
			} else {
				startRecord();
			}
			break;
		case R.id.record_camera_switcher:
			mMediaRecorder.switchCamera();
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

	private void startRecord() {
		mMediaRecorder.startRecord();
		mRecording = true;
		mStartTime = SystemClock.uptimeMillis();
		mRecordController.setSelected(true);
		// post runs the first tick at once, so the bar starts from 0 instead of 100 ms late.
		mHandler.post(mProgressTick);
	}

	/** One message per screen: the record button stays off until encoding fails. */
	private void stopRecord() {
		mRecording = false;
		// Removes any pending tick so that a manual stop is not followed by a second, automatic
		// stop.
		mHandler.removeCallbacks(mProgressTick);
		mRecordController.setSelected(false);
		// A disabled view receives no clicks, so no new recording can start while encoding runs.
		mRecordController.setEnabled(false);
		mMediaRecorder.stopRecord();
		mMediaRecorder.startEncoding();
	}

	private Runnable mProgressTick = new Runnable() {
		@Override
		public void run() {
			long recorded = SystemClock.uptimeMillis() - mStartTime;
			// The bar's maximum is RECORD_TIME_MAX in milliseconds, so elapsed time maps onto it
			// directly: 2500 ms fills a quarter.
			mProgressView.setProgress((int) recorded);
			if (recorded >= RECORD_TIME_MAX) {
				stopRecord();
			} else {
				// The tick reschedules itself only while under the limit, so the last tick can
				// land up to about 100 ms past 10 s.
				mHandler.postDelayed(this, 100);
			}
		}
	};

	@Override
	public void onEncodeStart() {
		waitDialogUtil.show("视频处理中...");
	}

	@Override
	public void onEncodeComplete() {
		waitDialogUtil.dismiss();
		IMService.getInstance().sendMessage(MyMessage.MESSAGE_VIDEO, mMediaObject.getOutputVideoPath());
		MyToastView.getInstance().Toast(this, "留言发送中...");
		finish();
	}

	@Override
	public void onEncodeError() {
		waitDialogUtil.dismiss();
		MyToastView.getInstance().Toast(this, "视频处理失败，请重新录制");
		// Empties the bar and re-enables the button, so the user can record again on the same
		// screen.
		mProgressView.setProgress(0);
		mRecordController.setEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending tick before the recorder is released, so no tick can call into a
		// released recorder.
		mHandler.removeCallbacks(mProgressTick);
		mMediaRecorder.release();
		ActivityCollector.removeActivity(this);
	}
}
