/*
 * Request for the audio levels, with no fields beyond mcld_ctx.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_audio_get extends mcld_ctx {
}
