/*
 * Records a short voice message while a button is held, lets the user replay it and uploads it. A
 * long press starts MediaRecorder into a time-named file under the sound folder; the touch
 * listener stops it on release, measures the press and either rejects it or shows a bubble sized
 * by its length. Tapping the bubble replays the file, and send stops playback and uploads the file
 * on a worker thread whose result returns to the UI through handler. Back or close stops both
 * media objects, deletes the files in the sound folder and finishes.
 */
package com.drademex.fragment;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drademex.R;
import com.drademex.RmApplication;
import com.drademex.activity.BaseActivity;
import com.drademex.util.ActivityCollector;
import com.drademex.util.Biantai;
import com.drademex.util.LogApp;
import com.drademex.util.MyLog;
import com.drademex.util.MyToastView;
import com.drademex.util.SimpleDateUtil;
import com.drademex.util.UpdateFile;
import com.drademex.view.waitdialog.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;

public class TucaoActivity extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Folder for recordings: initView creates it, StartRecording writes into it and close empties
	 * it.
	 */
	String path = Environment.getExternalStorageDirectory().getPath()
			+ "/drademex/sound";
	/**
	 * Path of the latest recording, or null when there is none usable; read by play and send.
	 */
	String paths;
	FrameLayout view_layout_tucao;
	TextView tv_itme_time;
	Button btn_speech;
	AVLoadingIndicatorView iv_recorder;
	Button btn_dialog_send;
	long start;
	long stop;
	/**
	 * Press length in whole seconds, used for the label and for the bubble width.
	 */
	int round;
	public static final int SEND_FAIL = 89;
	public static final int SEND_SUCCESS = 88;
	public static final int SEND_TIME_DUAN = 90;
	public static final int SEND_FILE_NULL = 91;
	UpdateFile postSend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tucao);
		setFinishOnTouchOutside(false);
		initView();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_layout_tucao:
			StartPlaying(paths);
			break;
		case R.id.btn_dialog_send:
			StopPlaying();
			// Playback is stopped before upload; paths is null before any recording and after a too
			// short one, which postFile reports as no recording.
			postFile(paths);
			break;
		default:
			break;
		}
	}
	private void initView() {
		File files = new File(path);
		if (!files.exists()) {
			files.mkdirs();
		}
		mPlayer = new MediaPlayer();
		tv_itme_time = (TextView) findViewById(R.id.tv_itme_time);
		btn_dialog_send = (Button) findViewById(R.id.btn_dialog_send);
		btn_dialog_send.setOnClickListener(this);
		iv_recorder = (AVLoadingIndicatorView) findViewById(R.id.iv_dialog_recorder);
		btn_speech = (Button) findViewById(R.id.btn_dialog_tu_speech);
		btn_speech.setOnTouchListener(myListener);
		btn_speech.setOnLongClickListener(this);
		view_layout_tucao = (FrameLayout) findViewById(R.id.view_layout_tucao);
		view_layout_tucao.setOnClickListener(this);
		postSend = new UpdateFile();
	}
	private View.OnTouchListener myListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (v.getId() == R.id.btn_dialog_tu_speech) {
					boolean isStart = Biantai.isFastDoubleClick();
					if (isStart) {
						MyToastView.getInstance().Toast(TucaoActivity.this,
								"亲，不要点这么快");
					} else {
						// start changes only when Biantai.isFastDoubleClick returns false;
						// otherwise the previous start stays and the next release measures from
						// it.
						start = System.currentTimeMillis();
						iv_recorder.setVisibility(View.VISIBLE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				stop = System.currentTimeMillis();
				iv_recorder.setVisibility(View.GONE);
				StopRecording();
				// Example: a 1200 ms press is under 1500, so paths is cleared; the views are shown
				// again below, but the posted SEND_TIME_DUAN message runs after this method
				// returns and hides them again.
				if (stop - start < 1500) {
					view_layout_tucao.setVisibility(View.GONE);
					tv_itme_time.setVisibility(View.GONE);
					handler.sendEmptyMessage(SEND_TIME_DUAN);
					paths = null;
				}
				// The division is on longs and truncates before Math.round, so 2900 ms gives 2,
				// not 3.
				round = Math.round((stop - start) / 1000);
				judgeOften();
				tv_itme_time.setVisibility(View.VISIBLE);
				tv_itme_time.setText(round + "''");
				view_layout_tucao.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			// Returning false leaves the event to the button's own handling, which is what fires
			// onLongClick and so starts recording.
			return false;
		}
	};
	private void judgeOften() {
		// A round of exactly 3 matches none of the checks and keeps the previous width; above 6
		// the last check replaces the 400 width with 500. Sizes are in pixels.
		if (round < 3) {
			view_layout_tucao.setLayoutParams(new RelativeLayout.LayoutParams(
					300, 120));
		}
		if (round > 3) {
			view_layout_tucao.setLayoutParams(new RelativeLayout.LayoutParams(
					400, 120));
		}
		if (round > 6) {
			view_layout_tucao.setLayoutParams(new RelativeLayout.LayoutParams(
					500, 120));
		}
	}
	/**
	 * Created on the main thread, so messages posted from the upload thread are handled there and
	 * may touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_SUCCESS:
				Log.i("tucao", "==吐槽成功");
				MyToastView.getInstance().Toast(TucaoActivity.this, "吐槽成功");	
				view_layout_tucao.setVisibility(View.GONE);
				tv_itme_time.setVisibility(View.GONE);
				break;
			case SEND_FAIL:
				Log.i("tucao", "==吐槽失败");
				MyToastView.getInstance().Toast(TucaoActivity.this,"吐槽失败");
				break;
			case SEND_TIME_DUAN:
				MyToastView.getInstance().Toast(TucaoActivity.this, "吐槽时间过短，请重新录制");
				view_layout_tucao.setVisibility(View.GONE);
				tv_itme_time.setVisibility(View.GONE);
				break;
			case SEND_FILE_NULL:
				MyToastView.getInstance().Toast(TucaoActivity.this, "亲，您没有录音哦");
				break;
			default:
				break;
			}
		}
	};
	// 上传声音文件
	public void postFile(String fileName) {
		MyLog.i("main", "==上传的的地址==" + fileName);
		// A null path, from no recording or a rejected short one, gets a toast; a missing or empty
		// file only prints a line, with no toast.
		if (fileName == null) {
			handler.sendEmptyMessage(SEND_FILE_NULL);
		} else {
			String userId = RmApplication.getInstance().getUserName();
			String time = SimpleDateUtil.formatLongCurrent(System.currentTimeMillis());
			// The upload address carries the user name and the current formatted time as query
			// values, plus fixed child fields.
			final String url = "http://voice.example:88/voiadv.php?action=inputRecord"
					+ "&userId="
					+ userId
					+ "&childName=master" 
					+ "&childSex=男"
					+ "&childAge=120"
					+ "&createTime=" 
					+ time;
			final File file = new File(fileName);
			if (file.exists() && file.length() > 0) {
				// The upload runs off the main thread; its callbacks post SEND_SUCCESS or
				// SEND_FAIL, and an exception thrown by UpdateFile.postFile is only printed.
				new Thread() {
					public void run() {
						try {
							UpdateFile.postFile(file, url,new UpdateFile.SendListener() {
								@Override
								public void success() {
									System.out.println("====================上传成功");
									handler.sendEmptyMessage(SEND_SUCCESS);
								}
								@Override
								public void faild() {
									System.out.println("====================上传失败");
									handler.sendEmptyMessage(SEND_FAIL);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				System.out.println("文件不存在");
			}
		}
	}
	private MediaRecorder mRecorder = null;
	private String text = "";
	// 开始录音
	public void StartRecording() {
		text = String.valueOf(System.currentTimeMillis());
		// Keeps the digits after the first seven of the millisecond count, so 13 digits leave 6
		// and names repeat every 1,000,000 ms.
		text = text.substring(7, text.length());
		paths = path + "/" + text + ".mp3";
		final File saveFilePath = new File(paths);
		mRecorder = new MediaRecorder();// 创建录音对象
		try {
			// MediaRecorder needs this order: source, then output format, then encoder and output
			// file, then prepare before start; 8000 Hz is the AMR-NB sampling rate.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 从麦克风采集
			mRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 保存文件格式
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(saveFilePath.getAbsolutePath());
			saveFilePath.createNewFile();
			mRecorder.setAudioSamplingRate(8000);
			mRecorder.prepare();// 准备录音
		} catch (Exception e1) {
			e1.printStackTrace();
			// Without a prepared recorder there is no recording to stop, play or send.
			mRecorder.release();
			mRecorder = null;
			paths = null;
			return;
		}
		mRecorder.start();// 开始录音
	}
	// 关闭播放
	private MediaPlayer mPlayer = null;
	public void StopPlaying() {
		// The null check lets send and close call this when nothing was played or after an earlier
		// stop.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		mPlayer = null;
	}
	// 判断是否正在播放
	public boolean IsStopPlaying() {
		return !mPlayer.isPlaying();
	}
	// 停止录音
	public void StopRecording() {
		// mRecorder is null when no long press started recording or prepare failed, so a plain
		// tap's release skips stop.
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
		}
		mRecorder = null;
	}
	// 长按录音
	@Override
	public boolean onLongClick(View v) {
		// Recording begins only once the press becomes a long click, while start was taken at
		// ACTION_DOWN, so the measured length includes the long-press delay.
		StartRecording();
		return false;
	}
	// 开始播放
	public void StartPlaying(String url) {
		MyLog.i("main", "==播放的地址==" + url);
		StopPlaying();
		try {
			// A fresh player for each tap; prepare blocks until the file is ready, and an
			// IOException leaves playback silent.
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(url);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
		}
	}
	// 删除录音的文件
	public void delFiles(final String Path) {
		// Deletion runs on a worker thread while finish() is called at once; listFiles returns
		// null if the folder is missing, and then there is nothing to delete.
		new Thread() {
			public void run() {
				File[] files = new File(Path).listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					File f = files[i];
					boolean iDel = f.delete();
					LogApp.logI("sql", "isDel = " + iDel);
				}
			}
		}.start();
		finish();
	}
	public void close(View v) {
		close();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled; returning true keeps the default back action from
		// finishing before close has stopped the media and started deleting.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			close();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private void close() {
		// Both media objects are released before the folder is emptied and the activity finishes.
		StopRecording();
		StopPlaying();
		String delPath = Environment.getExternalStorageDirectory()+ "/drademex/sound";
		delFiles(delPath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
