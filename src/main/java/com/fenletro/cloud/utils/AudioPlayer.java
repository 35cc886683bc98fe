package com.fenletro.cloud.utils;

import android.os.Handler;

/** Compile-only form (owned by the play area, which writes the real class). */
public class AudioPlayer {
	public boolean isStop = true;

	public AudioPlayer(Handler handler) {
	}

	public void setAudioParam(AudioParam param) {
	}

	public void setDataSource(byte[] data) {
	}

	public boolean prepare() {
		return false;
	}

	public void play() {
	}

	public void stopAudioTrack() {
	}
}
