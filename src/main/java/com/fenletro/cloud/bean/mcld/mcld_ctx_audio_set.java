/*
 * Writes mic and speaker levels; mcld_ret_audio_get returns the same pair.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_audio_set extends mcld_ctx {
	public int mic_level;
	public int speaker_level;
}
