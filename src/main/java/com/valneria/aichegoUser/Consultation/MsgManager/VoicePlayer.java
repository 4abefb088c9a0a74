package com.valneria.aichegoUser.Consultation.MsgManager;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Plays one voice file or URL at a time with a MediaPlayer. Playback starts once the player is
 * prepared; completion, an error or stop() releases it. Subclasses override the listener methods
 * to follow the state.
 */
public class VoicePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	/**
	 * At most one player is held; null means nothing is prepared or playing.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * The Handler binds to the Looper of the thread that creates the player, so create it on a
	 * thread that has one, such as the main thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Drops any clip in progress and prepares the new one asynchronously. A source that cannot be
	 * opened is reported through onError after this call returns.
	 */
	public void playUrl(String url) {
		// Stops and frees any clip in progress before the new one starts.
		release();
		// A final local, so the deferred error below refers to this player.
		final MediaPlayer mp = new MediaPlayer();
		mediaPlayer = mp;
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setOnPreparedListener(this);
		mp.setOnCompletionListener(this);
		mp.setOnErrorListener(this);
		try {
			mp.setDataSource(url);
			mp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// Posted rather than called, so a bad source reports its error after playUrl returns,
			// the same as an error during async preparation.
			handler.post(new Runnable() {
				@Override
				public void run() {
					onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			});
		}
	}

	public void stop() {
		release();
	}

	public boolean isPlaying() {
		// False while the clip is still preparing.
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		release();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
