package com.fenletro.cloud.utils;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * Plays one PCM buffer through an AudioTrack (sound-wave Wi-Fi configuration). play() blocks until the whole
 * buffer is written or stopAudioTrack() is called; callers loop on it from their own thread while isStop is false.
 */
public class AudioPlayer {
	public volatile boolean isStop = true;
	private boolean mPlaying;
	private AudioParam mAudioParam;
	private byte[] mData;
	private AudioTrack mAudioTrack;
	private int mBufferSize;

	/** The callers' handlers take no messages, so none are sent. */
	public AudioPlayer(Handler handler) {
	}

	public void setAudioParam(AudioParam audioParam) {
		mAudioParam = audioParam;
	}

	public void setDataSource(byte[] data) {
		mData = data;
	}

	/** True when there is data and an AudioTrack can be made for the parameters. */
	public boolean prepare() {
		if (mData == null || mAudioParam == null) {
			return false;
		}
		mBufferSize = AudioTrack.getMinBufferSize(mAudioParam.mFrequency, mAudioParam.mChannel, mAudioParam.mSampBit);
		if (mBufferSize <= 0) {
			return false;
		}
		return createAudioTrack();
	}

	private boolean createAudioTrack() {
		try {
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioParam.mFrequency, mAudioParam.mChannel,
					mAudioParam.mSampBit, mBufferSize * 2, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			mAudioTrack = null;
			return false;
		}
		if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			mAudioTrack.release();
			mAudioTrack = null;
			return false;
		}
		return true;
	}

	/** Writes the whole buffer once; the track is released here when stopAudioTrack() ended the pass. */
	public void play() {
		synchronized (this) {
			if (mData == null || mBufferSize <= 0 || (mAudioTrack == null && !createAudioTrack())) {
				return;
			}
			isStop = false;
			mPlaying = true;
		}
		AudioTrack track = mAudioTrack;
		track.play();
		for (int offset = 0; !isStop && offset < mData.length;) {
			int n = track.write(mData, offset, Math.min(mBufferSize, mData.length - offset));
			if (n <= 0) {
				break;
			}
			offset += n;
		}
		synchronized (this) {
			mPlaying = false;
			if (isStop) {
				track.stop();
				track.release();
				mAudioTrack = null;
			}
		}
	}

	public synchronized void stopAudioTrack() {
		isStop = true;
		if (!mPlaying && mAudioTrack != null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
}
