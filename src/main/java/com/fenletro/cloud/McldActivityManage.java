/*
 * Builds the settings menu for one device, identified by the "SerialNumber" intent extra. onCreate
 * finds the device in mApp.mdevslist, takes its firmware version, and fills mArrayListInfo with
 * entries that pair an action code with a label; ManageAdapter displays that list. Which entries
 * appear depends on whether the device is online, on its type, on Utils.hasFunction checks of the
 * firmware version, and on the mApp.settings flags. A tap on an entry switches on its action code
 * and opens a detail activity through createIntent, so the serial number travels along. Deletion
 * goes through a confirmation dialog, an agent call and mAgentDelDevHandler; two bottom buttons
 * open playback or history.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenletro.cloud.bean.McldInfoCb;
import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivityManage extends McldActivity {

	/**
	 * Each code is stored in a McldInfoCb by addInfo and matched again in
	 * mItemClickListenerManage, so the values must stay distinct or one entry would open another's
	 * screen.
	 */
	static final int MANAGE_ACTION_DEVICE_INFO			= 1;
	static final int MANAGE_ACTION_DEVICE				= 2;
	static final int MANAGE_ACTION_NETWORK_INFO			= 3;
	static final int MANAGE_ACTION_RECORD				= 4;
	static final int MANAGE_ACTION_SYSTEM				= 5;
	static final int MANAGE_ACTION_ALARM				= 6;
	static final int MANAGE_ACTION_SDCARD				= 7;
	static final int MANAGE_ACTION_MEDIA				= 8;
	static final int MANAGE_ACTION_OSD	                = 9;
	static final int MANAGE_ACTION_ALARM_ACTION         = 10;
	static final int MANAGE_ACTION_DATE                 = 11;
	static final int MANAGE_ACTION_OTHER                = 12;
	static final int MANAGE_ACTION_NICK                 = 13;
	static final int MANAGE_ACTION_PLAN_VEDIO           = 14;
	static final int MANAGE_ACTION_GUEST_PASSWORD       = 15;
	static final int MANAGE_ACTION_ACTION_REVOKE        = 16;
	static final int MANAGE_ACTION_DEVICE_DELETE        = 17;
	static final int MANAGE_ACTION_NOTIFICATION         = 18;
	static final int MANAGE_ACTION_MEMORYDEVICE         = 19;
	static final int MANAGE_ACTION_PLAN_ALERT			= 20;
	static final int MANAGE_ACTION_MOTION_NOTIFICATION  = 21;
	
	/**
	 * Stays null when no device in mApp.mdevslist has the requested serial; onCreate then takes
	 * the firmware version from the intent extra instead.
	 */
	private mcld_dev mDev = null;
	private String	 mFirmwareVersion = null;
	private String mSerialNumber = null;
	
	private McldListView mListViewInfo;
	private LinearLayout mPlaysurface;
	private LinearLayout mMessage;
	private LinearLayout mSettings_main;
	private LinearLayout msettingAll;
	private RelativeLayout relativeAll;
	
	/**
	 * Passed to showDialog on a delete tap and matched in onCreateDialog to build the
	 * confirmation.
	 */
	private static final int DIALOG_ID_DELETE			= 2;
	
	private ManageAdapter adapter;
	/**
	 * Set on each tap and used directly as an index into mArrayListInfo.
	 */
	private int mCurrentPosition = 0;
	
	/**
	 * Backing list shared with the adapter; the order of addInfo calls is the display order, and
	 * tap positions index into it.
	 */
	ArrayList<McldInfoCb> mArrayListInfo = new ArrayList<McldInfoCb>();
	
	/**
	 * Read from string resources; either flag switches onCreate to the alternate list view and
	 * white background.
	 */
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(MResource.getLayoutIdByName(this, "activity_manage"));
        relativeAll = (RelativeLayout)this.findViewById(MResource.getViewIdByName(this, "relativeAll"));
        setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_settings")));
		setActivityBackEvent();
		
		// The resource value defaults to "false", and only the exact string "true" turns the style
		// on.
		String lux = MResource.getStringValueByName(this, "mcs_style_luxcam", "false");
		if(lux.equals("true"))
			mStyleLux = true;
		
		String vimtag = MResource.getStringValueByName(this, "mcs_style_vimtag", "false");
		if(vimtag.equals("true"))
			mStyleVimtag = true;
		
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		// Linear search; the first device whose sn equals the extra wins. A null sn in the list
		// would throw here.
		for(mcld_dev dev : mApp.mdevslist){
			if(dev.sn.equals(mSerialNumber)){
				mDev = dev;
				break;
			}
		}
		if (mDev == null) {
			mFirmwareVersion = intent.getStringExtra("FirmwareVersion");
		} else {
			mFirmwareVersion = mDev.ver;
		}
		
		mListViewInfo = (McldListView)findViewById(MResource.getViewIdByName(this, "listview_info"));
		msettingAll = (LinearLayout)findViewById(MResource.getViewIdByName(this, "sets"));
		
		// mListViewInfo is reassigned before the adapter is attached, so in these styles all
		// entries and taps go to the alternate list while the default one is hidden.
		if(mStyleLux || mStyleVimtag){
			mListViewInfo.setVisibility(View.GONE);
			mListViewInfo = (McldListView)findViewById(MResource.getViewIdByName(this, "listview_infolux"));
			mListViewInfo.setVisibility(View.VISIBLE);
			
			msettingAll.setVisibility(View.GONE);
			relativeAll.setBackgroundResource(MResource.getColorIdByNamecolor(this,"white"));
		}
		
		adapter = new ManageAdapter(this, mArrayListInfo);
		mListViewInfo.setAdapter(adapter);
		
		mListViewInfo.setOnItemClickListener(mItemClickListenerManage);
		
		mPlaysurface = (LinearLayout)findViewById(MResource.getViewIdByName(this, "playsurface"));
		mMessage = (LinearLayout)findViewById(MResource.getViewIdByName(this, "message"));
		// Box devices get no history button.
		if(mDev != null && "box".equalsIgnoreCase(mDev.type)) {
			mMessage.setVisibility(View.GONE);
		}
		mSettings_main = (LinearLayout)findViewById(MResource.getViewIdByName(this, "settings_main"));
		mPlaysurface.setOnClickListener(msurfaceOnClickListener);
		mMessage.setOnClickListener(mMessageOnClickListener);
		// Each of these flags hides its button only when it equals "1"; the calls assume the
		// fields are non-null.
		if(mApp.settings.disableVideo.equals("1"))
			mPlaysurface.setVisibility(View.GONE);
		if(mApp.settings.disableHistory.equals("1"))
			mMessage.setVisibility(View.GONE);
		if(mApp.settings.disableSettings.equals("1"))
			mSettings_main.setVisibility(View.GONE);
		
		
		// Three cases: an online device gets the full feature-gated menu, a known offline device
		// gets only About and Delete, and an unknown serial gets a menu driven by mApp.settings
		// flags.
		if (mDev != null) {
			if ("online".equalsIgnoreCase(mDev.status)) {
				addInfo(MANAGE_ACTION_DEVICE_INFO, getString(MResource.getStringIdByName(this, "mcs_about")));
				
				if(!"box".equalsIgnoreCase(mDev.type)) {
					addInfo(MANAGE_ACTION_NICK, getString(MResource.getStringIdByName(this, "mcs_nick")));
				}
				
				addInfo(MANAGE_ACTION_DEVICE, getString(MResource.getStringIdByName(this, "mcs_device_admin_password")));
				
				// Optional entries are added only when Utils.hasFunction reports the feature for
				// this firmware version, so older firmware sees a shorter menu.
				if(Utils.hasFunction(mFirmwareVersion, Utils.Function.GUEST_PASSWORD)) {
					addInfo(MANAGE_ACTION_GUEST_PASSWORD, getString(MResource.getStringIdByName(this, "mcs_device_guest_password")));
				}
				
				if(Utils.hasFunction(mFirmwareVersion, Utils.Function.NETWORK)) {
					addInfo(MANAGE_ACTION_NETWORK_INFO, getString(MResource.getStringIdByName(this, "mcs_network")));
				}
				
				if(Utils.hasFunction(mFirmwareVersion, Utils.Function.OSD) && !"box".equalsIgnoreCase(mDev.type)) {
					addInfo(MANAGE_ACTION_OSD, getString(MResource.getStringIdByName(this, "mcs_osd")));
				}
				
				// The same action code gets a "hard disk" label on box devices and an SD card
				// label on others, so one click case serves both.
				if(Utils.hasFunction(mFirmwareVersion, Utils.Function.SDCARD)) {
					if(!"box".equalsIgnoreCase(mDev.type)) {
						addInfo(MANAGE_ACTION_SDCARD, getString(MResource.getStringIdByName(this, "mcs_sdcord")));
					} else {
						addInfo(MANAGE_ACTION_SDCARD, getString(MResource.getStringIdByName(this, "mcs_hard_disk")));
					}					
				}
				
				// The storage device entry needs an ipc-type device, the MEMORY function, and
				// spv_version exactly "1".
				if("ipc".equalsIgnoreCase(mDev.type) && Utils.hasFunction(mFirmwareVersion, Utils.Function.MEMORY)) {
					if("1".equals(mDev.spv_version)){
						MLog.e("###","mDev.spv_version="+mDev.spv_version);
						addInfo(MANAGE_ACTION_MEMORYDEVICE, getString(MResource.getStringIdByName(this, "mcs_storage_device")));
					}
				}
				
				// Motion notification here is gated by the SDCARD function, not by a dedicated
				// one.
				if(Utils.hasFunction(mFirmwareVersion, Utils.Function.SDCARD) && !"box".equalsIgnoreCase(mDev.type)){
					addInfo(MANAGE_ACTION_MOTION_NOTIFICATION, getString(MResource.getStringIdByName(this, "mcs_motion_notification")));
				}
				
				if(Utils.hasFunction(mFirmwareVersion, Utils.Function.PLAN_ALERT) && !"box".equalsIgnoreCase(mDev.type)){
					addInfo(MANAGE_ACTION_PLAN_ALERT, getString(MResource.getStringIdByName(this, "mcs_scheduled_alerting")));
				}
				
				if(Utils.hasFunction(mFirmwareVersion, Utils.Function.PLAN_VIDEO) && !"box".equalsIgnoreCase(mDev.type)){
					addInfo(MANAGE_ACTION_PLAN_VEDIO, getString(MResource.getStringIdByName(this, "mcs_scheduled_recording")));
				}
				
				if(Utils.hasFunction(mFirmwareVersion, Utils.Function.DATE_TIME)) {
					addInfo(MANAGE_ACTION_DATE, getString(MResource.getStringIdByName(this, "mcs_date_time")));
				}
				
				addInfo(MANAGE_ACTION_SYSTEM, getString(MResource.getStringIdByName(this, "mcs_system")));
				
				if(Utils.hasFunction(mFirmwareVersion, Utils.Function.OTHER) && !"box".equalsIgnoreCase(mDev.type)) {
					addInfo(MANAGE_ACTION_OTHER, getString(MResource.getStringIdByName(this, "mcs_others")));
				}
				
				// Delete is offered only to account logins; a login by serial or IP never sees it,
				// even when the firmware supports it.
				if(mApp.isLoginBySerial == false && mApp.isLoginByIP == false) {
					if(Utils.hasFunction(mFirmwareVersion, Utils.Function.DELETE)) {
						addInfo(MANAGE_ACTION_DEVICE_DELETE, getString(MResource.getStringIdByName(this, "mcs_delete_camera")));
					}	
				}
			} else {
				addInfo(MANAGE_ACTION_DEVICE_INFO, getString(MResource.getStringIdByName(this, "mcs_about")));
				addInfo(MANAGE_ACTION_DEVICE_DELETE, getString(MResource.getStringIdByName(this, "mcs_delete_camera")));
			}
		} else if (mApp.settings != null) {
			addInfo(MANAGE_ACTION_DEVICE_INFO, getString(MResource.getStringIdByName(this, "mcs_about")));
			
			// A null flag hides the entry here, unlike the System check below where null counts as
			// not disabled.
			if(mApp.settings.disableSettingsNick != null && mApp.settings.disableSettingsNick.equals("1") == false) {
				addInfo(MANAGE_ACTION_NICK, getString(MResource.getStringIdByName(this, "mcs_nick")));
			}
			
			if(mApp.settings.disableSettingsPassword != null && mApp.settings.disableSettingsPassword.equals("1") == false) {
				// Admin and guest password entries share one flag, so they appear or disappear
				// together.
				addInfo(MANAGE_ACTION_DEVICE, getString(MResource.getStringIdByName(this, "mcs_device_admin_password")));
				addInfo(MANAGE_ACTION_GUEST_PASSWORD, getString(MResource.getStringIdByName(this, "mcs_device_guest_password")));
			}
			
			if(mApp.settings.disableSettingsNetwork != null && mApp.settings.disableSettingsNetwork.equals("1") == false) {
				addInfo(MANAGE_ACTION_NETWORK_INFO, getString(MResource.getStringIdByName(this, "mcs_network")));
			}
			
			if(Utils.hasFunction(mFirmwareVersion, Utils.Function.OSD)) {
				addInfo(MANAGE_ACTION_OSD, getString(MResource.getStringIdByName(this, "mcs_osd")));
			}
			
			if(Utils.hasFunction(mFirmwareVersion, Utils.Function.SDCARD)) {
				addInfo(MANAGE_ACTION_SDCARD, getString(MResource.getStringIdByName(this, "mcs_sdcord")));
			}
			
			if(Utils.hasFunction(mFirmwareVersion, Utils.Function.ALARM_ACTION)) {
				addInfo(MANAGE_ACTION_ALARM_ACTION, getString(MResource.getStringIdByName(this, "mcs_alarm_action")));
				
				// The revoke entry needs both ALARM_ACTION and the "mcs_separate_alerton" resource
				// set to "true".
				String separate_alerton = MResource.getStringValueByName(this, "mcs_separate_alerton", "false");
				if(separate_alerton.equals("true")){
					addInfo(MANAGE_ACTION_ACTION_REVOKE, getString(MResource.getStringIdByName(this, "mcs_alert_onoff")));
				}
			}
			
			if(Utils.hasFunction(mFirmwareVersion, Utils.Function.PLAN_VIDEO)) {
				addInfo(MANAGE_ACTION_PLAN_VEDIO, getString(MResource.getStringIdByName(this, "mcs_scheduled_recording")));
			}
			
			if(Utils.hasFunction(mFirmwareVersion, Utils.Function.DATE_TIME)) {
				addInfo(MANAGE_ACTION_DATE, getString(MResource.getStringIdByName(this, "mcs_date_time")));
			}
			
			// System appears if any of its three functions is not disabled. "1".equals tolerates
			// null, so for example upgrade "1", reboot null and reset "1" still shows it.
			if(!"1".equals(mApp.settings.disableSettingsUpgrate)
					|| !"1".equals(mApp.settings.disableSettingsReboot)
					|| !"1".equals(mApp.settings.disableSettingsReset)) {
				addInfo(MANAGE_ACTION_SYSTEM, getString(MResource.getStringIdByName(this, "mcs_system")));
			}
			
			if(Utils.hasFunction(mFirmwareVersion, Utils.Function.OTHER)) {
				addInfo(MANAGE_ACTION_OTHER, getString(MResource.getStringIdByName(this, "mcs_others")));
			}
			// In this no-device branch, motion notification is gated by the OTHER function, the
			// same check as the entry above.
			if(Utils.hasFunction(mFirmwareVersion, Utils.Function.OTHER)) {
				addInfo(MANAGE_ACTION_MOTION_NOTIFICATION, getString(MResource.getStringIdByName(this, "mcs_motion_notification")));
			}
		}
		
        // Called after every addInfo so the adapter and the height calculation both see the final
        // rows.
        adapter.notifyDataSetChanged();
        setListViewHeightBasedOnChildren(mListViewInfo);
    }
	
	@Override
	public Intent createIntent(Class<?> target) {
		// Every screen opened through createIntent gets the serial number this menu was built for.
		return super.createIntent(target).putExtra("SerialNumber", mSerialNumber);
	}
	
	/**
	 * Appends one menu entry; the action code later picks the click target.
	 */
	private void addInfo(int action, String name) {
		McldInfoCb ccb = new McldInfoCb();
		ccb.setmName(name);
		ccb.setmAction(action);
		mArrayListInfo.add(ccb);
	}
	
	public AdapterView.OnItemClickListener mItemClickListenerManage = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
    		mCurrentPosition = position;
			McldInfoCb Ccb = mArrayListInfo.get(mCurrentPosition);
			switch (Ccb.getmAction()) {
			case MANAGE_ACTION_DEVICE_INFO:
				startActivity(createIntent(McldActivityDevinfo.class));
				break;
			case MANAGE_ACTION_DEVICE:
				startActivity(createIntent(McldActivityModifyIpcPwd.class));
				break;
			case MANAGE_ACTION_NETWORK_INFO:
				startActivity(createIntent(McldActivityNetworkTab.class));
				break;
			// System is built by hand with FLAG_ACTIVITY_CLEAR_TOP instead of through
			// createIntent, though it carries the same serial extra.
			case MANAGE_ACTION_SYSTEM:
				Intent intent = new Intent(McldActivityManage.this, McldActivitySystem.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case MANAGE_ACTION_SDCARD:
				// Needs mDev to pass its lowercased type as "DeviceInfo"; in the no-device menu
				// this entry can appear, but a tap on it does nothing.
				if (mDev != null) {
					startActivity(createIntent(McldActivitySdcard.class).putExtra("DeviceInfo", mDev.type.toLowerCase()));
				}
				break;
			case MANAGE_ACTION_OSD:
				startActivity(createIntent(McldActivityOsd.class));
				break;
			case MANAGE_ACTION_ALARM_ACTION:
				startActivity(createIntent(McldActivityAlarmAction.class));
				break;
			case MANAGE_ACTION_DATE:
				startActivity(createIntent(McldActivityDateAndTime.class));
				break;
			case MANAGE_ACTION_OTHER:
				startActivity(createIntent(McldActivityOther.class));
				break;
			case MANAGE_ACTION_NICK:
				startActivity(createIntent(McldActivityNick.class));
				break;
			case MANAGE_ACTION_DEVICE_DELETE:
				// Delete entries are added only in branches where mDev is set, which
				// onCreateDialog relies on when it reads mDev.
				showDialog(DIALOG_ID_DELETE);
				break;
			case MANAGE_ACTION_GUEST_PASSWORD:
				// Opens the guest password screen with TYPE 1, while the admin password entry uses
				// a separate activity.
				startActivity(createIntent(McldActivityGuestPwd.class).putExtra("TYPE", 1));
				break;
			case MANAGE_ACTION_PLAN_VEDIO:
				startActivity(createIntent(McldActivityPlanVideo.class));
				break;
			case MANAGE_ACTION_ACTION_REVOKE:
				startActivity(createIntent(McldActivityActionRevoke.class));
				break;	
			case MANAGE_ACTION_NOTIFICATION:
				startActivity(createIntent(McldActivityNotification.class));
				break;	
			case MANAGE_ACTION_MEMORYDEVICE:
				startActivity(createIntent(McldActivityMemoryDevice.class));
				break;
			// Scheduled alerting reuses the scheduled-recording activity and sets the "plan_alert"
			// extra to 1 to tell the two apart.
			case MANAGE_ACTION_PLAN_ALERT:
				Intent intentv = new Intent(McldActivityManage.this, McldActivityPlanVideo.class);
				intentv.putExtra("SerialNumber", mSerialNumber);
				intentv.putExtra("plan_alert", 1);
				startActivity(intentv);
				break;
			case MANAGE_ACTION_MOTION_NOTIFICATION:
				startActivity(createIntent(McldActivityManageMotionNotification.class));
				break;
			}
			
		}
	};
	
	/**
	 * Receives the agent's reply to dev_del as a mcld_ret_dev_del in msg.obj. A null result means
	 * success: the device list is marked for a forced refresh, opened again, and this screen
	 * finishes. Any other result is shown as a toast through ErrorUtils. A null reply only closes
	 * the progress dialog.
	 */
	Handler mAgentDelDevHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Done first so the spinner from the confirm button closes on every outcome, including
			// a null reply.
			dismissProgressDialog();
			
			mcld_ret_dev_del ret = (mcld_ret_dev_del)msg.obj;
			if(ret != null) {
				if(ret.result == null) {
					mApp.mDevListForceRefresh = true;
					
					Intent intent = new Intent(McldActivityManage.this, McldActivityDevList.class);
					startActivity(intent);
					
					finish();
				} else {
					Toast.makeText(McldActivityManage.this, ErrorUtils.getError(McldActivityManage.this, ret.result), Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ID_DELETE:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
			// The message is the delete label followed by the device name, or the serial number
			// when the name is null or empty, for example a blank name and serial "A1" give the
			// label plus "A1?".
			String message = getString(MResource.getStringIdByName(this, "mcs_delete_camera"))
				+ ((mDev.name != null && mDev.name.length() > 0) ? mDev.name : mDev.sn) + "?";
			
			// Building Alert Dialog
			alertDialogBuilder.setTitle(getString(MResource.getStringIdByName(this, "mcs_prompt")))
			.setMessage(message)
			.setCancelable(true)
			.setPositiveButton(getString(MResource.getStringIdByName(this, "mcs_ok")),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
				   
					// Shows progress, then sends the serial and mAgentDelDevHandler to the agent;
					// the outcome arrives later in that handler, not here.
					displayProgressDialog();
					mcld_ctx_dev_del ctx = new mcld_ctx_dev_del();
					ctx.sn = mDev.sn;
					ctx.handler = mAgentDelDevHandler;
					mApp.mAgent.dev_del(ctx);
					// Removing rather than dismissing discards the dialog, so the next showDialog
					// rebuilds it with the current name.
					removeDialog(DIALOG_ID_DELETE);
				}
			  })
			.setNegativeButton(getString(MResource.getStringIdByName(this, "mcs_cancel")),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// just close the dialog box and do nothing
					removeDialog(DIALOG_ID_DELETE);
				}
			});		
	
			// Cancelable is true, so the back key also closes the dialog without sending a delete.
			AlertDialog alertDialog = alertDialogBuilder.create();
			dialog = alertDialog;
	
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * The play button does nothing without a known device. Box devices open the box info screen
	 * and others open playback with the firmware version; both clear the task above the target and
	 * finish this menu.
	 */
	View.OnClickListener msurfaceOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v == mPlaysurface && mDev != null){
				if("box".equalsIgnoreCase(mDev.type)) {
					Intent intents = new Intent(McldActivityManage.this, McldActivityBoxInfo.class);
					intents.putExtra("SerialNumber", mSerialNumber);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
					finish();
				}else{
					Intent intents = new Intent(McldActivityManage.this, McldActivityPlay.class);
					intents.putExtra("SerialNumber", mSerialNumber);
					intents.putExtra("FirmwareVersion", mFirmwareVersion);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
					finish();
				}
			}
		}
		
	};
	
	/**
	 * Chooses the history screen by device: box devices open box info, spv_version "1" opens
	 * McldActivityNewPlayBack1, and all others open McldActivityTabVideo. Serial and firmware go
	 * along, and this screen finishes.
	 */
	View.OnClickListener mMessageOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v){
			if(v == mMessage){
				if(mDev != null){
					Intent intents;
					if("box".equalsIgnoreCase(mDev.type)) {
						intents = new Intent(McldActivityManage.this, McldActivityBoxInfo.class);
					} else {
						if("1".equals(mDev.spv_version)){
							MLog.e("mag_mDev.spv_version:"+mDev.spv_version);
							intents = new Intent(McldActivityManage.this, McldActivityNewPlayBack1.class);
						}
						else
							intents = new Intent(McldActivityManage.this, McldActivityTabVideo.class);
					}
					intents.putExtra("SerialNumber", mSerialNumber);
					intents.putExtra("FirmwareVersion", mFirmwareVersion);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
					finish();
				}
			}
		}
		
	};
}
