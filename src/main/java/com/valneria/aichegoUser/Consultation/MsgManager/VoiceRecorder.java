/*
 * Records microphone audio to a timestamped file on external storage and reports to one listener.
 * startRecord sets up the file and the MediaRecorder. mMicStatusUpdater then polls every 100 ms,
 * reports amplitude, decibels and elapsed time, and stops the recorder at 60 seconds. Once
 * stopRecord clears mRecorder, the next poll measures the file: under 1.5 seconds is an error,
 * otherwise the listener gets the path and whole seconds. Errors and completion reach the listener
 * through handler.
 */
package com.valneria.aichegoUser.Consultation.MsgManager;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valneria.aichegoUser.MyApplication;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
	public static final int ERROR_NO_SDCARD = 1;
	public static final int ERROR_PREPARE_FAILED = 2;
	public static final int ERROR_LENGTH_NOT_ENOUGH = 3;
	public static final int ERROR_STOP_FAIL = 4;


	/**
	 * 60000 milliseconds, compared with recordTimeMs which also counts
	 * milliseconds.
	 */
	private final int MAX_TIME_MS = 60 * 1000;
	private final int UPDATE_SPACE = 100;
	/**
	 * Starts at -100 because each poll adds 100 before it reports, so the first report shows 0.
	 */
	private int recordTimeMs = -100;

	private MediaRecorder mRecorder = null;
	private OnVoiceRecordListener mOnVoiceRecordListener = null;

	public void setOnVoiceRecordListener(OnVoiceRecordListener l) {
		mOnVoiceRecordListener = l;
	}

	private String fileName;

	/**
	 * Code ERROR_NO_SDCARD carries every error, with the specific code in arg1; code 2 means the
	 * recording is complete.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ERROR_NO_SDCARD) {
				if (mOnVoiceRecordListener != null) {
					mOnVoiceRecordListener.onError(msg.arg1);
				}
			} else if (msg.what == 2) {
				if (mOnVoiceRecordListener != null) {
					// Milliseconds divided by 1000 with truncation, so 2900 ms reports 2.
					mOnVoiceRecordListener.onRecordComplete(fileName, durationOf(fileName) / 1000);
				}
			}
			super.handleMessage(msg);
		};
	};

	public VoiceRecorder() {
	};

	public void startRecord() {
		if (!MyApplication.getInstance().isSdcardExist()) {
			// Without storage, no recorder is created and no polling starts.
			handler.sendMessage(handler.obtainMessage(ERROR_NO_SDCARD, ERROR_NO_SDCARD, -1));
		}else {
			fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
			fileName += "/AiCheGo/temp/v";
			File dir = new File(fileName);
			if (!dir.exists())
				dir.mkdirs();
			fileName += "/";
			fileName += (System.currentTimeMillis() + ".mp3");
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setOutputFile(fileName);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			try {
				mRecorder.prepare();
			} catch (IOException e) {
				// Returns early, with the recorder released and nothing started.
				mRecorder.release();
				mRecorder = null;
				handler.sendMessage(handler.obtainMessage(ERROR_NO_SDCARD, ERROR_PREPARE_FAILED, -1));
				Log.e("", "prepare() failed");
				return;
			}
			mRecorder.start();
			recordTimeMs = -100;
			// Polling runs on handler's thread until mRecorder is null.
			handler.post(mMicStatusUpdater);
		}
	}

	/**
	 * If mRecorder is null, stop throws inside the try, so ERROR_STOP_FAIL is reported.
	 */
	public void stopRecord() {
		try {
			// If stop fails the recorder is still released and ERROR_STOP_FAIL is reported.
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		} catch (Exception e) {
			if (mRecorder != null)
				mRecorder.release();
			mRecorder = null;
			handler.sendMessage(handler.obtainMessage(ERROR_NO_SDCARD, ERROR_STOP_FAIL, -1));
		}
	}

	private Runnable mMicStatusUpdater = new Runnable() {
		public void run() {
			recordTimeMs += UPDATE_SPACE;
			// At 600 steps of 100 ms the recorder is stopped here, and this same run goes on to
			// report the result.
			if (recordTimeMs >= MAX_TIME_MS && null != mRecorder) {
				stopRecord();
			}
			if (null != mRecorder) {
				Log.i("", "getMaxAmplitude");
				double ratio = mRecorder.getMaxAmplitude();
				Log.i("", "getMaxAmplitude2");
				double db = 0;// 分贝
				if (ratio > 1)
					db = 20 * Math.log10(ratio);
				if (mOnVoiceRecordListener != null) {
					mOnVoiceRecordListener.onRecording(ratio, db, recordTimeMs);
				}
				handler.postDelayed(mMicStatusUpdater, UPDATE_SPACE);
			} else if (durationOf(fileName) < 1500) {
				handler.sendMessage(handler.obtainMessage(ERROR_NO_SDCARD, ERROR_LENGTH_NOT_ENOUGH, -1));
			} else {
				handler.sendEmptyMessage(2);
			}
		};
	};

	/**
	 * Returns the length in milliseconds, or 0 when MediaPlayer cannot open the file.
	 */
	public static int durationOf(String videoPath) {
		MediaPlayer mp = MediaPlayer.create(MyApplication.getInstance(), Uri.parse(videoPath));
		if (mp == null) {
			return 0;
		}
		int duration = mp.getDuration();
		mp.release();
		return duration;
	}

	public interface OnVoiceRecordListener {
		void onError(int errorCode);

		void onRecording(double ratio, double db, int timeMs);

		void onRecordComplete(String filePath, int timeSec);
	}
}
