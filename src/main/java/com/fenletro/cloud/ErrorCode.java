package com.fenletro.cloud;

import android.content.Context;

import com.fenletro.util.MResource;

/**
 * Text for an agent result code, as ErrorUtils gives it but usable from any Context (it shows
 * no dialog). A code with no text of its own is shown as it is.
 */
public class ErrorCode {

	public static String getErrorInfo(Context ctx, String key) {
		if (key == null) {
			return null;
		}
		String name;
		if (key.equals(ErrorUtils.err_timeout)) {
			name = "mcs_connect_timeout";
		} else if (key.equals(ErrorUtils.err_system) || key.equals(ErrorUtils.err_system_1)) {
			name = "mcs_system_err";
		} else if (key.equals(ErrorUtils.err_network)) {
			name = "mcs_available_network";
		} else if (key.equals(ErrorUtils.err_user_existed)) {
			name = "mcs_exist_user";
		} else if (key.equals(ErrorUtils.err_user_offline)) {
			name = "mcs_offline";
		} else if (key.equals(ErrorUtils.err_user_unknown)) {
			name = "mcs_invalid_user";
		} else if (key.equals(ErrorUtils.err_pass_invalid)) {
			name = "mcs_invalid_password";
		} else if (key.equals(ErrorUtils.err_sdcard_notready)) {
			name = "mcs_sdcard_not_ready";
		} else if (key.equals(ErrorUtils.err_device_invalid)) {
			name = "mcs_device_not_exist";
		} else if (key.equals(ErrorUtils.err_sess_invalid)) {
			name = "mcs_connection_is_interrupted";
		} else if (key.equals(ErrorUtils.err_permission_denied)) {
			name = "mcs_permission_denied";
		} else if (key.equals(ErrorUtils.err_wifi_invalid)) {
			name = "mcs_wifi_invalid";
		} else {
			return key;
		}
		return MResource.getStringValueByName(ctx, name, key);
	}
}
