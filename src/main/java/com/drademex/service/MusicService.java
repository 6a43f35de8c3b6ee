package com.drademex.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.drademex.fragment.music.MusicConst;
import com.drademex.http.XUtil;
import com.drademex.util.MyLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays one online song at a time, reporting start, buffering, progress, completion and search
 * results as broadcasts with the MusicConst actions.
 */
public class MusicService extends Service implements MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnPreparedListener{

	/**
	 * Set in onCreate so other code can reach the running service; stays null until the service
	 * has been created.
	 */
	private static MusicService instance;
	private final JBinder binder=new JBinder();
	public MediaPlayer mediaPlayer;//媒体播放器
	private Timer timer;
	private static final int MESSAGE_RET_NULL = 0;
	private static final int MESSAGE_RET = 1;
	String pic_url=null;
	String songName=null;
	String songLink=null;
	String author=null;
	String songPicSmall=null;
	MyTask task;
	// true from playUrl until the song has loaded, unless pause came in between
	boolean preparing;
	/**
	 * Handler callbacks run on the thread that created it, so playUrl and the search broadcasts
	 * run there rather than on the HTTP callback thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
        public void handleMessage(Message msg)
        {
			switch(msg.what){
				case MESSAGE_RET_NULL:
					sendBroadInfo(MusicConst.MUSIC_SEARCH_FAIL);
					break;
				case MESSAGE_RET:
					// songLink and the other fields were filled by parseMusicUrl just before
					// MESSAGE_RET was sent.
					playUrl(songLink);
					MyLog.i("reward", "=="+"songLink"+"=="+songLink);
					Intent in=new Intent();
					in.setAction(MusicConst.MUSIC_SEARCH_OK);
					in.putExtra("songName", songName);
					in.putExtra("author", author);
					in.putExtra("songPicSmall", songPicSmall);
					in.putExtra("picurl", pic_url);
					MyLog.i("reward", "==="+songName+"   \n   "+author+"  \n  "+songPicSmall+" \n  "+pic_url);
					sendBroadcast(in);
					break;
			}
		}
		};


	public static MusicService getInstance(){
	return instance;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		instance=this;

		MyLog.i("music", "==qidong  service");

		try {
			mediaPlayer=new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
		}  catch (Exception e) {
			e.printStackTrace();
		}


	}
 public class JBinder extends Binder{
	 public MusicService getService(){
		 return MusicService.this;
     }

 }

 public void resume(){
	 mediaPlayer.start();
	 // pause cancelled the progress timer, and a cancelled Timer cannot be scheduled again
	 timer=new Timer();
	 task=new MyTask();
	 timer.schedule(task,100, 1000);
 }
 /**
  * Prepares in the background, so onPrepared starts playback once the song has loaded; any
  * failure is only printed and nothing is broadcast.
  */
 public void playUrl(String data_url){
	 // the progress task must not query the player while it is reset and prepared
	 if(timer!=null){
		 timer.cancel();
	 }
	 if(task!=null){
		 task.cancel();
	 }
	 try {
		// reset is needed before a new data source can be set on a player that has already been
		// used.
		mediaPlayer.reset();
			mediaPlayer.setDataSource(data_url);
		preparing=true;
		mediaPlayer.prepareAsync();

	} catch (Exception e) {
		e.printStackTrace();
	}
 }

 /**
  * Cancels the progress timer as well, so no MUSIC_SEEK_PROGRESS broadcasts are sent while paused;
  * resume restarts the audio and the timer.
  */
 public void pause(){
	 MyLog.i("music", "===pause");
	 preparing=false;
	 if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
		 if(timer!=null){
			 timer.cancel();
		 }
		 if(task!=null){
			 task.cancel();
		 }
		 mediaPlayer.pause();

	 }

 }

 public void stop(){
	 // the progress task reads mediaPlayer, so it must stop before the player is released
	 if(timer!=null){
		 timer.cancel();
	 }
	 if(task!=null){
		 task.cancel();
	 }
	 // After this mediaPlayer is null, so resume and playUrl would throw until a new player is
	 // created.
	 if(mediaPlayer!=null){
		 mediaPlayer.stop();
		 mediaPlayer.release();
		 mediaPlayer=null;
	 }
 }

 @Override
 public void onDestroy() {
 	super.onDestroy();
 	MyLog.i("music", "==service stop");
 	// the progress task reads mediaPlayer, so it must stop before the player is released
    if(timer!=null){
    	timer.cancel();
    	timer=null;
    }
    if(task!=null){
    	task.cancel();
    	task=null;
    }
 	if(mediaPlayer!=null){
		mediaPlayer.stop();
		mediaPlayer.release();
		mediaPlayer=null;
	}
    stopSelf();
 }

 @Override
public void onPrepared(MediaPlayer mp) {
	 // a song paused while it loaded stays paused
	 if(!preparing){
		 return;
	 }
	 preparing=false;
	 mp.start();
	 sendBroadInfo(MusicConst.MUSIC_START);
	 // A cancelled Timer cannot be scheduled again, so each prepare builds a fresh Timer and task.
	 if(timer!=null){
		 timer.cancel();
	 }
	 if(task!=null){
		 task.cancel();
	 }
		 timer=new Timer();
		 task=new MyTask();
		 // First tick after 100 ms, then one tick per second.
		 timer.schedule(task,100, 1000);

}

 @Override
public void onCompletion(MediaPlayer mp) {
	 sendBroadInfo(MusicConst.MUSIC_PLAY_OVER);
}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Intent in=new Intent();
		in.setAction(MusicConst.BUFFED_MUSIC);
		in.putExtra("percent", percent);
		this.sendBroadcast(in);
	}

 private void sendBroadInfo(String action){
		Intent in=new Intent();
		in.setAction(action);
		this.sendBroadcast(in);
	}


 /**
  * Broadcasts playback progress as a whole percent, 0 to 100. It runs on the Timer thread.
  */
 class MyTask extends TimerTask
	{
		public void run()
		{
			   int duration=mediaPlayer.getDuration();
			   // getDuration can return 0 before the length is known; 1 avoids a division by zero.
			   if(duration==0){
				   duration=1;
			   }
			   // Integer percent, for example position 45000 ms out of 180000 ms gives 25.
			   int percent=mediaPlayer.getCurrentPosition()*100/duration;
			   MyLog.i("main", "mediaPlayer.getCurrentPosition() = "+mediaPlayer.getCurrentPosition());
			   MyLog.i("main", "musicDuration = "+duration);
			   Intent intent = new Intent(MusicConst.MUSIC_SEEK_PROGRESS);
			   intent.putExtra("progress", percent);
			   sendBroadcast(intent);
		}
	}


 public void getPlayUrl(String songId) {
		String musicUrl = "http://ting.baidu.com/data/music/links?songIds="+songId;
		XUtil.musicget(musicUrl, new XUtil.PostListener() {

			@Override
			public void code(int code, String data) {
				// Code 0 means the request succeeded; any other code reports MUSIC_SEARCH_FAIL.
				if(code==0){
					parseMusicUrl(data);
				} else {
					handler.sendEmptyMessage(MESSAGE_RET_NULL);
				}
			}
		});
	}

 private void parseMusicUrl(String str) {
		songLink="";
		pic_url="";
		songName="";
		// Replies shorter than 10 characters are treated as empty results.
		if (str == null || str.length() < 10) {
			handler.sendEmptyMessage(MESSAGE_RET_NULL);
        } else {
		try {
			JSONObject jsobj = new JSONObject(str);
			JSONArray arr = jsobj.getJSONObject("data")
					.getJSONArray("songList");
			// Only the first song is used. An empty list or a JSON error reports MUSIC_SEARCH_FAIL.
			if (arr.length() > 0) {
				JSONObject jObj = arr.getJSONObject(0);
				songLink = jObj.getString("songLink");
				pic_url = jObj.getString("songPicBig");
				songName = jObj.getString("songName");
				author=jObj.getString("artistName");
				songPicSmall=jObj.getString("songPicSmall");
				handler.sendEmptyMessage(MESSAGE_RET);
				MyLog.i("main", "播放地址===" + songLink);
			} else {
				handler.sendEmptyMessage(MESSAGE_RET_NULL);
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MESSAGE_RET_NULL);
		}
        }

	}
}
