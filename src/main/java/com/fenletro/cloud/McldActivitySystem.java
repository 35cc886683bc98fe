/*
 * Shows a device's system settings and runs its online upgrade, factory restore and reboot through
 * requests to mApp.mAgent, keyed by the serial number from the launching intent. Each request
 * carries a Handler that receives the agent's reply in msg.obj, where a null result means success.
 * The first upgrade_get reply builds three list rows: a version row, a restore row and a reboot
 * row. Button rows open confirm dialogs whose ids come back in positive() or onCreateDialog. While
 * an upgrade is running, mAgentSystemGetLongHandler and the Runnable r poll upgrade_get every 5000
 * ms, sharing ret_upgrade_get, isUpgrade and isActivityAlived, until a final status, an error or
 * onDestroy ends the loop.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import com.fenletro.cloud.bean.mcld.*;

/**
 * 功能描述：系统界面  <br>
 */

public class McldActivitySystem extends McldActivity implements McldActivity.OnConfirmDialogListener{
	
	/**
	 * Dialog ids for createConfirmDialog and showDialog, matched again in positive().
	 * DIALOG_ID_RESTORE is built by onCreateDialog instead.
	 */
	private static final int DIALOG_ID_UPGRADE = 1;
	private static final int DIALOG_ID_RESET = 2;
	private static final int DIALOG_ID_RESTORE = 3;
	private static final int DIALOG_ID_UPGRADE_RESET = 4;
	
	/**
	 * Action codes stored on button rows; the click listener in getView maps each code to the
	 * dialog it opens.
	 */
	private static final int ACTION_UPGRADE = 1;
	private static final int ACTION_RESTORE = 2;
	private static final int ACTION_RESET = 3;
	
	private String mSerialNumber = null;
	/**
	 * Rows shown by SystemAdapter, appended only by mAgentSystemGetHandler.
	 */
	private List<SystemData> mSystemList = new ArrayList<SystemData>();
	private McldListView mListView;
	private SystemAdapter mAdapter;
	
	/**
	 * Checkbox state in the restore dialog; it is sent as keep_extends_cofig, 1 when true and 0
	 * when false.
	 */
	private boolean mIsNetwork = true;
	
	Timer timer = new Timer();
	
	/**
	 * Latest upgrade_get reply, replaced by both get handlers; upgrade() decides its branch from
	 * this object's status.
	 */
	mcld_ret_upgrade_get ret_upgrade_get = new mcld_ret_upgrade_get();
	/**
	 * Only schedules the polling Runnable r, so onDestroy can drop a pending poll with
	 * removeCallbacks.
	 */
	Handler handler = new Handler();
	
	/**
	 * Checked by r before each poll; onDestroy sets it false so a poll that is already due sends
	 * no request.
	 */
	private boolean isUpgrade;  // UI跳转，当UI跳转到后台时，取消升级
	/**
	 * Cleared in onDestroy so that a reply arriving later neither updates the dialog nor schedules
	 * another poll.
	 */
	private boolean isActivityAlived = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getLayoutIdByName(McldActivitySystem.this, "activity_system"));
		// init() must run first, because the reply to getSysteminfo() fills mAdapter and resizes
		// mListView.
		init();
		getSysteminfo();
	}

	private void init() {
		setActivityTitle(MResource.getStringValueByName(McldActivitySystem.this, "mcs_system"));
		setActivityBackEvent();
		
		isUpgrade = true;
		// Sent as sn in every agent request. getStringExtra gives null when the extra is absent.
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		
		mListView = (McldListView) findViewById(MResource.getViewIdByName(McldActivitySystem.this, "system_settings"));
		mAdapter = new SystemAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	
	/**
	 * Opens the progress dialog that mAgentSystemGetHandler dismisses when the reply arrives.
	 */
	private void getSysteminfo() {
		
		displayProgressDialog();	
		mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
		ctx_upgrade_get.sn = mSerialNumber;
		ctx_upgrade_get.handler = mAgentSystemGetHandler;
		mApp.mAgent.upgrade_get(ctx_upgrade_get);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops the pending poll and blocks later ones, so the agent is not queried after the
		// screen is gone.
		timer.cancel();
		handler.removeCallbacks(r);
		isUpgrade = false;
		isActivityAlived = false;
		dismissProgressDialog();
	}

	@Override
	public void positive(int id) {
		// The upgrade case shows no progress dialog here, because upgrade() opens its own dialog
		// with the upgrading message.
		switch (id) {
		case DIALOG_ID_UPGRADE:
			upgrade();
			break;
		case DIALOG_ID_RESET:
			displayProgressDialog();
			reboot();
			break;
		// "Reset now" on the upgrade-finished prompt reboots the device, the same as the plain
		// reset confirmation.
		case DIALOG_ID_UPGRADE_RESET:
			displayProgressDialog();
			reboot();
		default:
			break;
	    }	
	}

	@Override
	public void negative(int id) {
		// nothing to do
	}
	
	/**
	 * Chooses by the last known status. Empty, free or fail starts a new upgrade with upgrade_set.
	 * Finish asks for a restart. Any other status, such as "write", counts as already in progress
	 * and resumes polling through mAgentSystemGetLongHandler.
	 */
	private void upgrade() {

		String mUpgradeStatus = ret_upgrade_get.status;
		if ("".equalsIgnoreCase(mUpgradeStatus) || "free".equalsIgnoreCase(mUpgradeStatus) || "fail".equalsIgnoreCase(mUpgradeStatus)) {
			displayProgressDialog(MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrading"));
			mcld_ctx_upgrade_set ctx_upgrade_set = new mcld_ctx_upgrade_set();
			ctx_upgrade_set.sn = mSerialNumber;
			ctx_upgrade_set.handler = mAgentSystemSetHandler;
			mApp.mAgent.upgrade_set(ctx_upgrade_set);
		} else if ("finish".equalsIgnoreCase(mUpgradeStatus)) {
			createConfirmDialog(DIALOG_ID_UPGRADE_RESET,
					MResource.getStringValueByName(this, "mcs_prompt"), MResource.getStringValueByName(this, "mcs_upgrade_successful_restart_to_take_effect"),
					MResource.getStringValueByName(this, "mcs_reset_now"), MResource.getStringValueByName(this, "mcs_reset_later"), this).show();
		}else {
			displayProgressDialog(MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrading"));
			mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
			ctx_upgrade_get.sn = mSerialNumber;
			ctx_upgrade_get.handler = mAgentSystemGetLongHandler;
			mApp.mAgent.upgrade_get(ctx_upgrade_get);
		}
		
	}
	
	/**
	 * Renders mSystemList: type 6 rows become a label with a button, type 1 rows become a
	 * key/value text pair.
	 */
	class SystemAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		
		@Override
		public int getCount() {
			return mSystemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSystemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Each call inflates a new row view instead of reusing the one passed in.
			layoutInflater = LayoutInflater.from(McldActivitySystem.this.getApplication());
			final SystemData mSystem = mSystemList.get(position);
			if (mSystem.getType() == 6) {
				convertView = layoutInflater.inflate(MResource.getLayoutIdByName(McldActivitySystem.this, "listview_item_button"), null);
				TextView mTextViewKey = (TextView) convertView.findViewById(MResource.getViewIdByName(McldActivitySystem.this, "textview_name"));
				Button mButton = (Button) convertView.findViewById(MResource.getViewIdByName(McldActivitySystem.this, "button1"));
				mTextViewKey.setText(mSystem.getKey());
				mButton.setText(mSystem.getBtn_text());
				mButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The captured row's action decides which confirmation appears. Restore
						// goes through the managed dialog so that onCreateDialog can add the
						// checkbox.
						switch(mSystem.getAction()) {
							case ACTION_UPGRADE:
								createConfirmDialog(DIALOG_ID_UPGRADE, MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrade_prompt"), McldActivitySystem.this).show();
								break;
							case ACTION_RESTORE:
								showDialog(DIALOG_ID_RESTORE);
								break;
							case ACTION_RESET:
								createConfirmDialog(DIALOG_ID_RESET, MResource.getStringValueByName(McldActivitySystem.this, "mcs_restart_prompt"), McldActivitySystem.this).show();
								break;
						}
					}
				});
			}
			
			if (mSystem.getType() == 1) {
				convertView = layoutInflater.inflate(MResource.getLayoutIdByName(McldActivitySystem.this, "listview_item_textview"), null);
				TextView key = (TextView) convertView.findViewById(MResource.getViewIdByName(McldActivitySystem.this, "textview_name"));
				TextView value = (TextView) convertView.findViewById(MResource.getViewIdByName(McldActivitySystem.this, "textview_value"));
				key.setText(mSystem.getKey());
				value.setText(mSystem.getValue());
				// setTextSize with no unit is in sp.
				value.setTextSize(15);
				value.setTypeface(null, Typeface.NORMAL);
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Handles the first upgrade_get reply: it builds the rows and resumes any upgrade already
	 * under way.
	 */
	Handler mAgentSystemGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				
			dismissProgressDialog();
			ret_upgrade_get = (mcld_ret_upgrade_get) msg.obj;
			if (ret_upgrade_get.result == null) {
							
				String currentVersion = ret_upgrade_get.ver_current;
				String validVersion = ret_upgrade_get.ver_valid;
				String mUpgradeStatus = ret_upgrade_get.status;

				// Equal versions give a plain "already latest" text row. Otherwise a button row
				// shows the upgrade label followed by ver_valid, so an offered version of 2.1 is
				// appended to the label text.
				if (currentVersion.equalsIgnoreCase(validVersion)) {
					SystemData ms = new SystemData();
					ms.setType(1);
					ms.setKey(MResource.getStringValueByName(McldActivitySystem.this, "mcs_online_upgrade"));
					ms.setValue(MResource.getStringValueByName(McldActivitySystem.this, "mcs_already_latest_version"));
					mSystemList.add(ms);
				} else {
					SystemData ms = new SystemData();
					ms.setType(6);
					ms.setKey(MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrade") + validVersion);
					ms.setAction(ACTION_UPGRADE);
					ms.setBtn_text(MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrade"));
					mSystemList.add(ms);
				}
				
				// Restore and reboot rows are always added after the version row, giving the order
				// version, restore, reboot.
				SystemData ms = new SystemData();
				ms.setKey(MResource.getStringValueByName(McldActivitySystem.this, "mcs_restore_the_factory_settings"));
				ms.setType(6);
				ms.setAction(ACTION_RESTORE);
				ms.setBtn_text(MResource.getStringValueByName(McldActivitySystem.this, "mcs_restore"));
				mSystemList.add(ms);
			
				SystemData ms1 = new SystemData();
				ms1.setKey(MResource.getStringValueByName(McldActivitySystem.this, "mcs_restore_camera"));
				ms1.setAction(ACTION_RESET);
				ms1.setType(6);
				ms1.setBtn_text(MResource.getStringValueByName(McldActivitySystem.this, "mcs_reboot"));
				mSystemList.add(ms1);
				// Refresh the adapter first so the height calculation measures the new rows.
				mAdapter.notifyDataSetChanged();
				mListView.setBackgroundResource(MResource.getDrawableIdByName(McldActivitySystem.this, "listview_round"));
				setListViewHeightBasedOnChildren(mListView);
				
				// Finish at load time prompts for a restart at once. Any status other than empty,
				// free or fail means an upgrade is running, so polling starts with the upgrading
				// dialog shown.
				if ("finish".equalsIgnoreCase(mUpgradeStatus)) {
					createConfirmDialog(DIALOG_ID_UPGRADE_RESET,
							MResource.getStringValueByName(McldActivitySystem.this, "mcs_prompt"), MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrade_successful_restart_to_take_effect"),
							MResource.getStringValueByName(McldActivitySystem.this, "mcs_reset_now"), MResource.getStringValueByName(McldActivitySystem.this, "mcs_reset_later"), McldActivitySystem.this).show();
				} else if (!"".equalsIgnoreCase(mUpgradeStatus) && !"free".equalsIgnoreCase(mUpgradeStatus) && !"fail".equalsIgnoreCase(mUpgradeStatus)) { // 升级中...
					// 间隔多长循环一次，应该有次数限制
					displayProgressDialog(MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrading"));
					mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
					ctx_upgrade_get.sn = mSerialNumber;
					ctx_upgrade_get.handler = mAgentSystemGetLongHandler;
					mApp.mAgent.upgrade_get(ctx_upgrade_get);
				}
				
			}  else {
				MLog.e("ret_upgrade_get return " + ret_upgrade_get.result);
				Toast.makeText(McldActivitySystem.this, ErrorUtils.getError(McldActivitySystem.this, ret_upgrade_get.result), Toast.LENGTH_LONG).show();
			}
		}
	};	
	
	
	/**
	 * One polling step: it updates the progress text for each status and either ends the loop or
	 * schedules r again.
	 */
	Handler mAgentSystemGetLongHandler = new Handler() {
		public void handleMessage(Message msg) {
		
			ret_upgrade_get = (mcld_ret_upgrade_get) msg.obj;
							
			if (ret_upgrade_get.result == null) {
				
				// When the activity is gone, nothing is posted, and the polling chain stops here.
				if(isActivityAlived){
					String mUpgradeStatus = ret_upgrade_get.status;
					int mProgress = ret_upgrade_get.progress;			
					if ("download".equalsIgnoreCase(mUpgradeStatus) && mProgressDialog != null) {
						mProgressDialog.setMessage(MResource.getStringValueByName(McldActivitySystem.this, "mcs_downloading"));			
					} else if ("erase".equalsIgnoreCase(mUpgradeStatus) && mProgressDialog != null) {
						mProgressDialog.setMessage(MResource.getStringValueByName(McldActivitySystem.this, "mcs_erasing"));
						
					} else if ("write".equalsIgnoreCase(mUpgradeStatus) && mProgressDialog != null) {
						// The write phase shows the percentage, so progress 42 appends "42%" to
						// the writing message.
						mProgressDialog.setMessage(MResource.getStringValueByName(McldActivitySystem.this, "mcs_writing") + mProgress+"%");
					} else if ("fail".equalsIgnoreCase(mUpgradeStatus) && mProgressDialog != null) {
						// Fail ends polling and shows an alert.
						dismissProgressDialog();
						createAlert(MResource.getStringValueByName(McldActivitySystem.this, "mcs_fail") , null);
						return;
					} else if ("finish".equalsIgnoreCase(mUpgradeStatus) || "free".equalsIgnoreCase(mUpgradeStatus)) {
						dismissProgressDialog();
						createConfirmDialog(McldActivitySystem.this, DIALOG_ID_UPGRADE_RESET,
								MResource.getStringValueByName(McldActivitySystem.this, "mcs_prompt"), MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrade_successful_restart_to_take_effect"),
								MResource.getStringValueByName(McldActivitySystem.this, "mcs_reset_now"), MResource.getStringValueByName(McldActivitySystem.this, "mcs_reset_later"), McldActivitySystem.this).show();
						return;
					}
						
					// Statuses not handled above reach this line and schedule the next check in
					// 5000 ms through r.
					handler.postDelayed(r, 5000);  // time:间隔多长时间
				}
			} else {
				// An agent error ends polling, because nothing is rescheduled.
				dismissProgressDialog();
				MLog.e("ret_upgrade_get return " + ret_upgrade_get.result);
				Toast.makeText(McldActivitySystem.this, ErrorUtils.getError(McldActivitySystem.this, ret_upgrade_get.result), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	/**
	 * Sends one upgrade_get whose reply goes back to mAgentSystemGetLongHandler, which closes the
	 * loop.
	 */
	Runnable r = new Runnable() {

		@Override
		public void run() {
			if (isUpgrade) {
				mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
				ctx_upgrade_get.sn = mSerialNumber;
				ctx_upgrade_get.handler = mAgentSystemGetLongHandler;
				mApp.mAgent.upgrade_get(ctx_upgrade_get);
			}		
		}};

		
	/**
	 * After a successful reboot request it starts McldActivityDevList with
	 * FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing instance of it in the
	 * task.
	 */
	Handler mAgentRebootHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			dismissProgressDialog();
			mcld_ret_reboot ret_reboot = (mcld_ret_reboot) msg.obj;
				if (ret_reboot.result == null) {
					Intent mIntent = new Intent();
					mIntent.setClass(McldActivitySystem.this, McldActivityDevList.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
				} else {
					MLog.e("ret_reboot return " + ret_reboot.result);
					Toast.makeText(McldActivitySystem.this, ErrorUtils.getError(McldActivitySystem.this, ret_reboot.result), Toast.LENGTH_LONG).show();
				}
				
		}
	};
	
	
	/**
	 * When upgrade_set succeeds, polling starts at once without the 5000 ms delay. The progress
	 * dialog from upgrade() stays open until polling ends.
	 */
	Handler mAgentSystemSetHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			mcld_ret_upgrade_set ret_upgrade_set = (mcld_ret_upgrade_set) msg.obj;
											
			if (ret_upgrade_set.result == null) {  

				mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
				ctx_upgrade_get.sn = mSerialNumber;
				ctx_upgrade_get.handler = mAgentSystemGetLongHandler;
				mApp.mAgent.upgrade_get(ctx_upgrade_get);
			} else {
				dismissProgressDialog();
				MLog.e("ret_upgrade_set return " + ret_upgrade_set.result);
				Toast.makeText(McldActivitySystem.this, ErrorUtils.getError(McldActivitySystem.this, ret_upgrade_set.result), Toast.LENGTH_LONG).show();
			}
		}
	};	
		
	
	/**
	 * When restore succeeds it chains straight into reboot(). The progress dialog stays open until
	 * mAgentRebootHandler dismisses it.
	 */
	Handler mAgentRestoreHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			mcld_ret_restore ret_restore = (mcld_ret_restore) msg.obj;
										
			if (ret_restore.result == null) {		
				reboot();
			} else {
				dismissProgressDialog();
				MLog.e("ret_restore return " + ret_restore.result);
				Toast.makeText(McldActivitySystem.this, ErrorUtils.getError(McldActivitySystem.this, ret_restore.result), Toast.LENGTH_LONG).show();
			}
		}
	};
		
	
	/**
	 * One list row: Type selects the layout (1 for text, 6 for button), key is the label, value is
	 * used by text rows, and action and btn_text are used by button rows.
	 */
	public class SystemData {
		private int Type;
		private int action;
		private String key;
		private String value;
		private String btn_text;
		
		public int getType() {
			return Type;
		}
		
		public void setType(int type){
			Type = type;
		}
		
		public String getBtn_text() {
			return btn_text;
		}
		
		public void setBtn_text(String btn_text){
			this.btn_text = btn_text;
		}
			
		public int getAction() {
			return action;
		}
		
		public void setAction(int action) {
			this.action = action;
		}
	
		public String getKey() {
			return key;
		}
		
		public void setKey(String key) {
			this.key = key;
		}
		
		public String getValue() {
			return value;
		}
		
		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Builds only the restore dialog; every other id returns null.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		switch(id){
		default:
			break;
		case DIALOG_ID_RESTORE:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			LayoutInflater factory = LayoutInflater.from(this);
			View viewDialog = factory.inflate(MResource.getLayoutIdByName(this, "dialog_system"),null);
			CheckBox mCheckBoxNetwork = (CheckBox) viewDialog.findViewById(MResource.getViewIdByName(this, "network"));
			// Starts from mIsNetwork, so the choice is kept between openings while this activity
			// lives.
			mCheckBoxNetwork.setChecked(mIsNetwork);
			mCheckBoxNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					mIsNetwork = isChecked;
				}
			});
			builder.setTitle(MResource.getStringValueByName(this, "mcs_prompt"))
					.setCancelable(true)
					.setView(viewDialog)
					.setPositiveButton(MResource.getStringValueByName(this, "mcs_ok"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								// Converts the checkbox choice into the integer flag the restore
								// context expects.
								int mBackup;
								if(mIsNetwork){
									mBackup = 1;
								}else{
									mBackup = 0;
								}
									displayProgressDialog();
									mcld_ctx_restore ctx_restore = new mcld_ctx_restore();
									ctx_restore.sn = mSerialNumber;
									ctx_restore.keep_extends_cofig = mBackup;
									ctx_restore.handler = mAgentRestoreHandler;
									mApp.mAgent.restore(ctx_restore);
									// removeDialog discards the managed dialog, so the next
									// showDialog calls onCreateDialog again and rebuilds it.
									removeDialog(DIALOG_ID_RESTORE);
							}
					}).setNegativeButton(MResource.getStringValueByName(this, "mcs_cancel"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,	int id) {
								removeDialog(DIALOG_ID_RESTORE);
							}
					});
			alert = builder.create();
		}	
		return alert;
	}
		
	
	/**
	 * Sends the reboot request. Callers show the progress dialog beforehand, and
	 * mAgentRebootHandler dismisses it.
	 */
	private void reboot() {
		mcld_ctx_reboot ctx_reboot = new mcld_ctx_reboot();
	    ctx_reboot.sn = mSerialNumber;
	    ctx_reboot.handler = mAgentRebootHandler;
	    mApp.mAgent.reboot(ctx_reboot);
	} 

}
