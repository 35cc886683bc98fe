/*
 * Handles an incoming link whose data URI carries query parameters: it copies feature-disabling
 * flags and shop values into the shared mApp.settings, then opens a screen chosen by the "m"
 * parameter and finishes itself. Flags absent from the link default to "0", so screens reading
 * them get a string rather than null. "pr" leads to password change, "am" to mail activation, "pv"
 * to sign-in with a serial number, and any other value, including no "m", to plain sign-in.
 */
package com.fenletro.cloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.fenletro.cloud.base.McldActivity;

public class McldActivityBlankToChoose extends McldActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		Intent getIntent = getIntent();
		// Every value below comes from this URI's query string and is null when the parameter is
		// absent.
		Uri uri = getIntent.getData();
		String choose = uri.getQueryParameter("m");//get the siginin type pr:get the password; pv:play
		String user = uri.getQueryParameter("u");
		String token = uri.getQueryParameter("t");
		String sn = uri.getQueryParameter("sn");
		
		// Used only on the "pv" route; the other routes pass the "t" token under the "pass" extra
		// instead.
		String passMD5 = uri.getQueryParameter("pass");
		String save = uri.getQueryParameter("save");
		
		mApp.settings.disableAll = uri.getQueryParameter("settings.disableAll");
		mApp.settings.disableSettingsNick = uri.getQueryParameter("settings.nick");
		mApp.settings.disableSettingsPassword = uri.getQueryParameter("settings.pwd");
		mApp.settings.disableSettingsNetwork = uri.getQueryParameter("settings.network");
		mApp.settings.disableSettingsUpgrate = uri.getQueryParameter("settings.update");
		mApp.settings.disableSettingsReboot = uri.getQueryParameter("settings.reboot");
		mApp.settings.disableSettingsReset = uri.getQueryParameter("settings.reset");
		mApp.settings.disableVoice = uri.getQueryParameter("settings.disableVoice");
		mApp.settings.disableMicrophone = uri.getQueryParameter("settings.disableMicrophone");
		mApp.settings.disableSnapshot = uri.getQueryParameter("settings.disableSnapshot");
		mApp.settings.disableVideoRecord = uri.getQueryParameter("settings.disableVideoRecord");
		mApp.settings.disableOtherSetting = uri.getQueryParameter("settings.disableOtherSetting");
		mApp.settings.disableOtherSettingCam = uri.getQueryParameter("settings.disableOtherSettingCam");
		mApp.settings.disableVideo = uri.getQueryParameter("settings.disableVideo");
		mApp.settings.disableHistory = uri.getQueryParameter("settings.disableHistory");
		mApp.settings.disableSettings = uri.getQueryParameter("settings.disableSettings");
		
		// The shop values and the method get no default below and stay null when absent.
		mApp.settings.shopitel = uri.getQueryParameter("settings.shopitel");
		mApp.settings.shopDownloadAddress = uri.getQueryParameter("settings.shopDownloadAddress");
		mApp.settings.shopPackageName = uri.getQueryParameter("settings.shopPackageName");
		mApp.settings.shopStartActivity = uri.getQueryParameter("settings.shopStartActivity");
		
		mApp.settings.disablePTZTurn = uri.getQueryParameter("settings.disablePTZTurn");
		mApp.settings.method = choose;
		
		//这里是给settings赋初始值
		if(mApp.settings.disableAll == null){
			mApp.settings.disableAll = "0";
		}
		if(mApp.settings.disableSettingsNick == null){
			mApp.settings.disableSettingsNick = "0";
		}
		if(mApp.settings.disableSettingsPassword == null){
			mApp.settings.disableSettingsPassword = "0";
		}
		if(mApp.settings.disableSettingsNetwork == null){
			mApp.settings.disableSettingsNetwork = "0";
		}
		if(mApp.settings.disableSettingsUpgrate == null){
			mApp.settings.disableSettingsUpgrate = "0";
		}
		if(mApp.settings.disableSettingsReboot == null){
			mApp.settings.disableSettingsReboot = "0";
		}
		if(mApp.settings.disableSettingsReset == null){
			mApp.settings.disableSettingsReset = "0";
		}
		if(mApp.settings.disableVoice == null){
			mApp.settings.disableVoice = "0";
		}
		if(mApp.settings.disableMicrophone == null){
			mApp.settings.disableMicrophone = "0";
		}
		if(mApp.settings.disableSnapshot == null){
			mApp.settings.disableSnapshot = "0";
		}
		if(mApp.settings.disableVideoRecord == null){
			mApp.settings.disableVideoRecord = "0";
		}
		if(mApp.settings.disableOtherSetting == null){
			mApp.settings.disableOtherSetting = "0";
		}
		if(mApp.settings.disableOtherSettingCam == null){
			mApp.settings.disableOtherSettingCam = "0";
		}
		if(mApp.settings.disableVideo == null){
			mApp.settings.disableVideo = "0";
		}
		if(mApp.settings.disableHistory == null){
			mApp.settings.disableHistory = "0";
		}
		if(mApp.settings.disableSettings == null){
			mApp.settings.disableSettings = "0";
		}
		if(mApp.settings.disablePTZTurn == null){
			mApp.settings.disablePTZTurn = "0";
		}
		
		if(choose != null &&choose.equals("pr")){
			startActivity(new Intent(McldActivityBlankToChoose.this, McldActivityModiyUserPwd.class)
			.putExtra("user", user).putExtra("pass", token));
		}else if(choose != null &&choose.equals("am")){
			startActivity(new Intent(McldActivityBlankToChoose.this, McldActivityMailActivtate.class)
			.putExtra("user", user).putExtra("pass", token));
		}else if( choose != null &&choose.equals("pv")){
			// With no serial number the "pv" route starts no screen, yet the activity still
			// finishes below.
			if (sn != null && !sn.equals("")){
				Intent intent = new Intent(McldActivityBlankToChoose.this, McldActivitySignIn.class);
				intent.putExtra("user", user).putExtra("pass", passMD5).putExtra("SerialNumber", sn)
						.putExtra("save", save).putExtra("method",choose);
				startActivity(intent);
			}
		}else{
			startActivity(new Intent(McldActivityBlankToChoose.this, McldActivitySignIn.class).putExtra("user", user).putExtra("pass", token));
		}
		// This activity has no screen of its own, so it closes after handing off on every route.
		finish();
	}
}
