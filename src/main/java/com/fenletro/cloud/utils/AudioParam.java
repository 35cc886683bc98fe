package com.fenletro.cloud.utils;

/**
 * PCM parameters for AudioPlayer: sample rate in Hz, channel configuration (AudioFormat.CHANNEL_OUT_*) and
 * sample encoding (AudioFormat.ENCODING_PCM_*: 2 = 16 bit).
 */
public class AudioParam {
	public int mFrequency;
	public int mChannel;
	public int mSampBit;
}
