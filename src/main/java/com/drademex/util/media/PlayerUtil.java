package com.drademex.util.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.drademex.util.MyLog;

import java.io.IOException;

/**
 * Plays the app's short sounds: the ring tones from assets and the key click.
 */
public class PlayerUtil implements MediaPlayer.OnCompletionListener {
	private static final String TAG = "PlayerUtil";
	private Context context;
	private MediaPlayer mediaPlayer;
	private PlayerListener playerListener;

	/** Told when a sound that does not loop has played to its end. */
	public interface PlayerListener {
		void playOver();
	}

	public PlayerUtil(Context context) {
		this.context = context;
	}

	public PlayerUtil(Context context, String name) {
		this(context);
	}

	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	/** Plays a sound file from assets, over and over when loop is set. */
	public synchronized void playAssetsFile(String fileName, boolean loop) {
		// Releases any sound still playing, so only one player is alive at a time.
		stop();
		try {
			AssetFileDescriptor fd = context.getAssets().openFd(fileName);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// The descriptor can be closed once setDataSource has returned.
			fd.close();
			mediaPlayer.setLooping(loop);
			// A looping sound never completes, so the listener only hears of sounds that do not
			// loop.
			mediaPlayer.setOnCompletionListener(this);
			// prepare blocks the calling thread until the file is ready.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			// An asset that cannot be opened or read is only logged, and no sound plays.
			MyLog.e(TAG, "cannot play " + fileName + ": " + e);
		}
	}

	public synchronized void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			// A released player cannot be used again, hence the null.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/** The short notification sound that marks a key press. */
	public void playNotification() {
		// getRingtone can return null, e.g. when there is no default notification sound.
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null) {
			ringtone.play();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player is released before the listener runs, so the listener may start a new sound.
		stop();
		if (playerListener != null) {
			playerListener.playOver();
		}
	}
}
