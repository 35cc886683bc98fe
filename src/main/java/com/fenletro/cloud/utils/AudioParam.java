package com.fenletro.cloud.utils;

/** Compile-only form (owned by the play area, which writes the real class). */
public class AudioParam {
	public int mFrequency;
	public int mChannel;
	public int mSampBit;
}
