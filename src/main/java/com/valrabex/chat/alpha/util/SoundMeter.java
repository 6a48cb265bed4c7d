package com.valrabex.chat.alpha.util;

import android.media.MediaRecorder;

/**
 * Microphone level meter: records to nowhere and reads the peak amplitude since the last call.
 */
public class SoundMeter {

	private MediaRecorder mRecorder;

	public void start() {
		if (mRecorder != null)
			return;
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile("/dev/null");
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Logr.e("SoundMeter", "" + e.getMessage());
			if (mRecorder != null)
				mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder == null)
			return;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop right after start throws; the recorder is released anyway
		}
		mRecorder.release();
		mRecorder = null;
	}

	/**
	 * Peak amplitude scaled to about 0..12; 0 while not recording.
	 */
	public double getAmplitude() {
		if (mRecorder == null)
			return 0;
		return mRecorder.getMaxAmplitude() / 2700.0;
	}
}
