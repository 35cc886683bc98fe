/*
 * Playback request with protocol and token; mcld_ret_playback holds the url.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_playback extends mcld_ctx {
	public String protocol;
	public String token;
}
