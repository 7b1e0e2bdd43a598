/*
 * Wraps one MediaRecorder for voice messages. start opens a recorder and begins writing to the
 * given path, stop ends the recording and frees the recorder, and getAmplitude reads the level in
 * between. A null recorder means idle.
 */
package com.jalrarix.im.client.util;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the microphone as AMR (narrow band) into a file.
 */
public class SoundUtil {
	private static final String LOGTAG = LogUtil.makeLogTag(SoundUtil.class);
	// getMaxAmplitude() tops at 32767; this scales it to about 0..13 for the volume images
	private static final double AMPLITUDE_UNIT = 2500.0;
	private MediaRecorder recorder;

	public void start(String path) {
		// A second start while recording is ignored, so the first file keeps recording.
		if (recorder != null)
			return;
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Log.e(LOGTAG, "start recording failed", e);
			// Releasing and clearing the recorder on failure returns to idle, so a later start can
			// try again.
			recorder.release();
			recorder = null;
		}
	}

	public void stop() {
		if (recorder == null)
			return;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			Log.w(LOGTAG, "nothing recorded", e);
		}
		recorder.release();
		recorder = null;
	}

	public double getAmplitude() {
		// For example, a peak of 5000 gives 2.0, and idle gives 0.
		return recorder == null ? 0 : recorder.getMaxAmplitude() / AMPLITUDE_UNIT;
	}
}
