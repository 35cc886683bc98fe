/*
 * Turns error code strings into localized messages, looked up by resource name through MResource.
 * getError compares the code against the constants in order and returns the message for the first
 * match. Codes with no branch, such as the accounts nid/lid/sid codes, give null.
 */
package com.fenletro.cloud;

import android.content.Context;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/**
 * 
 * @function 错误回调信息，将其转化为明文描述
 * 
 * **/

public class ErrorUtils {
	
	/**
	 * Matched with equals, so a code must agree exactly, including case and dots.
	 */
	public static final String err_network = "err.network";
	public static final String err_qid_invalid = "err.mmq.qid.invalid";
	public static final String err_wifi_invalid = "err.wifi.invalid";
	
	public static final String err_nid_invalid = "accounts.nid.invalid";
	public static final String err_lid_invalid = "accounts.lid.invalid";
	public static final String err_sid_invalid = "accounts.sid.invalid";
	public static final String err_sess_invalid = "ccms.session.invalid";
	public static final String err_permission_denied = "permission.denied";
	public static final String err_exceed_device = "subdev.exceed.device";
	public static final String err_exceed_user = "subdev.exceed.user";	
	public static final String err_user_existed = "accounts.user.existed";
	public static final String err_user_unknown = "accounts.user.unknown";
	public static final String err_pass_invalid = "accounts.pass.invalid";
	public static final String err_user_inactive = "accounts.user.inactive";
	public static final String err_system = "accounts.system";
	public static final String err_user_offline = "accounts.user.offline";
	public static final String err_device_invalid = "accounts.user.invalid";
	public static final String err_system_1 = "err.system";
	public static final String err_timeout = "err.timeout";
	
	/**
	 * Unlike the dotted codes, this one is a single word; getError maps it to
	 * mcs_sdcard_not_ready.
	 */
	public static final String err_sdcard_notready = "SdIsNotReady";
	
	/**
	 * error must not be null, because every branch calls error.equals on it. Several codes can
	 * share one message, e.g. "err.system" and "accounts.system" both give mcs_system_err. Callers
	 * must handle a null result for codes that are not matched.
	 */
	public static String getError(Context ctx, String error) {
		String errorMsg = null;
			
		if (error.equals(err_timeout)) {
			//错误描述：连接服务器超时
			errorMsg = MResource.getStringValueByName(ctx, "mcs_connect_timeout");			
		} else if (error.equals(err_system) || error.equals(err_system_1)) {
			//错误描述：系统出错
			errorMsg = MResource.getStringValueByName(ctx, "mcs_system_err");			
		}
		else if (error.equals(err_network)) {
			
			// 显示无网络对话框
			((McldActivity)ctx).showDialog(McldActivity.DIALOG_ID_NETWORK);
			// Before returning the text, this branch shows the network dialog. That cast means ctx
			// must be a McldActivity whenever the code is "err.network".
			errorMsg = MResource.getStringValueByName(ctx, "mcs_available_network");
		}
		 else if (error.equals(err_user_existed)) {
			errorMsg = MResource.getStringValueByName(ctx, "mcs_exist_user");
		} else if (error.equals(err_user_offline)) {
			errorMsg = MResource.getStringValueByName(ctx, "mcs_offline");
		} else if (error.equals(err_user_unknown)) {
			//用户不存在
			errorMsg = MResource.getStringValueByName(ctx, "mcs_invalid_user");
		} else if (error.equals(err_pass_invalid)) {
			errorMsg = MResource.getStringValueByName(ctx, "mcs_invalid_password");
		}
        else if ( error.equals(err_sdcard_notready)){
			//SDcard not ready, cant open sdcard & savefile.
			errorMsg = MResource.getStringValueByName(ctx, "mcs_sdcard_not_ready");
		}
        else if ( error.equals(err_device_invalid)){
			//表示设备sn不在云端
			errorMsg = MResource.getStringValueByName(ctx, "mcs_device_not_exist");
		}
        else if ( error.equals(err_sess_invalid)){
        	errorMsg = MResource.getStringValueByName(ctx, "mcs_connection_is_interrupted");
		}
        else if ( error.equals(err_permission_denied)){
			errorMsg = MResource.getStringValueByName(ctx, "mcs_permission_denied");
		}
        else if ( error.equals(err_user_existed)){
			//用户已经存在
			errorMsg = MResource.getStringValueByName(ctx, "mcs_exist_user");
		}
        else if ( error.equals(err_wifi_invalid)){
			errorMsg = MResource.getStringValueByName(ctx, "mcs_wifi_invalid");
		}
		
		// Still null here when no branch matched the code.
		return errorMsg;
	}
}
