/*
 * Shows a device's system settings screen and runs its upgrade, factory-restore and reboot
 * commands. Every request goes out as a context object that carries the serial number and a reply
 * Handler. Most go to the local agent or the cloud agent, depending on the isLocalDevOperation
 * extra. When the first status reply arrives, the screen builds a list of three rows. Button taps
 * lead to confirm dialogs, and confirming sends the matching request. During an upgrade, a Handler
 * and Runnable pair polls the status every five seconds until it reaches finish, free or fail.
 * ret_upgrade_get is the shared record of the latest status and is read later by upgrade().
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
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

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ctx_restore;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_tip_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_reboot;
import com.fenletro.cloud.bean.mcld.mcld_ret_restore;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_tip_get;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;

public class McldActivitySystem extends McldActivity implements OnConfirmDialogListener {
	
	Timer timer = new Timer();

	/**
	 * Holds the latest upgrade-status reply. Both status handlers replace it, and upgrade() reads
	 * its status to decide what to do. Until the first reply arrives, it is a default object.
	 */
	mcld_ret_upgrade_get ret_upgrade_get = new mcld_ret_upgrade_get();
	
	/**
	 * Replaced by each upgrade-tip reply; its desc supplies the text of the upgrade confirm
	 * dialog.
	 */
	mcld_ret_upgrade_tip_get ret_upgrade_tip_get = new mcld_ret_upgrade_tip_get();
	
	/**
	 * Runs the delayed status polls of upgradeQueryRunnable; onDestroy removes any pending poll
	 * from it.
	 */
	Handler handler = new Handler();
	
	// 能提供选择升级的数据, 确认升级任务下发.
	Handler mAgentUpgradeTipGetHandler = new Handler() {
		// A null result means success, the same as in the other handlers. On success, either the
		// stock prompt or text built from desc goes into the DIALOG_ID_UPGRADE confirm dialog.
		// Confirming that dialog leads to upgrade().
		public void handleMessage(Message msg) {
			ret_upgrade_tip_get = (mcld_ret_upgrade_tip_get)msg.obj;
			
			if(null == ret_upgrade_tip_get.result) {
				if(null==ret_upgrade_tip_get.desc || "".equals(ret_upgrade_tip_get.desc)) {
					if (!isFinishing()) {
						createConfirmDialog(DIALOG_ID_UPGRADE, MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrade_prompt"), McldActivitySystem.this);
					}
					
				} else {
					String desc = "";
					// Splitting on double quotes puts the quoted pieces at odd indexes. For
					// example, a"x"b"y" gives [a, x, b, y], and the loop builds "\tx\n\ty", so the
					// text outside quotes is dropped.
					String[] array = ret_upgrade_tip_get.desc.split("\"");
					
					for(int i=0; i<array.length; i++) {
						// keep only the quoted parts, one per line
						if(i == 1) {
							desc += "\t" + array[i];
						} else if(i%2 != 0) {
							desc += "\n\t" + array[i];
						}
					}
					
					if (!isFinishing()) {
						createConfirmDialog(DIALOG_ID_UPGRADE, desc, McldActivitySystem.this);
					}
				}
				
			} else {
				dismissProgressDialog();
				MLog.e("get upgrade tip server failed--", ret_upgrade_tip_get.result);
				showToast(ErrorCode.getErrorInfo(McldActivitySystem.this,ret_upgrade_tip_get.result));
			}
		}
	};
	
	/**
	 * Handles the reboot reply for all three paths that reboot. On success it returns to
	 * FragmentManageActivity, and FLAG_ACTIVITY_CLEAR_TOP clears the activities above it if it is
	 * already in the task.
	 */
	Handler mAgentRebootHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			dismissProgressDialog();
			
			mcld_ret_reboot ret_reboot = (mcld_ret_reboot)msg.obj;
			if (null==ret_reboot.result) { // 成功，打开列表
				Intent mIntent = new Intent();
				mIntent.setClass(McldActivitySystem.this, FragmentManageActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
				
			} else {
				dismissProgressDialog();
				MLog.e("ret_reboot return " + ret_reboot.result);
				showToast(ErrorCode.getErrorInfo(McldActivitySystem.this,ret_reboot.result));
			}
		}
	};
	
	private SystemAdapter mAdapter;
	/**
	 * Dialog ids are passed to createConfirmDialog and come back in positive().
	 * DIALOG_ID_UPGRADE_RESET is the reboot prompt shown after an upgrade finishes.
	 */
	private static final int DIALOG_ID_UPGRADE = 1;
	private static final int DIALOG_ID_RESET = 2;
	private static final int DIALOG_ID_RESTORE = 3;
	private static final int DIALOG_ID_UPGRADE_RESET = 4;

	/**
	 * Action ids are stored in each button row's SystemData and switched on in that row's click
	 * listener.
	 */
	private static final int ACTION_UPGRADE = 1;
	private static final int ACTION_RESTORE = 2;
	private static final int ACTION_RESET = 3;

	private String mSerialNumber = null;
	private McldListView mListView;
	private List<SystemData> mSystemList = new ArrayList<SystemData>();
	/**
	 * Checkbox state in the restore dialog. Because it is a field, it carries over between
	 * showings. It is sent as keep_extends_cofig, with 1 for checked and 0 for unchecked.
	 */
	private boolean mIsNetwork = true;
	private Boolean mStyleLux = false;
	private Boolean mStyleSereneViewer = false;
	private Boolean mStyleVimtag = false;
	private boolean isActivityAlived = true;
	private String currentVersion = null;
	private String validVersion = null;
	private String mHwExtVersion = null;
	private String mPrjExtVersion = null;
	private String os = null;
	/**
	 * Gate checked by upgradeQueryRunnable. It is set true in init and false in onDestroy, so a
	 * poll that runs after destroy sends nothing.
	 */
	private boolean isUpgrade;
	private JSONArray desc = null;

	/**
	 * Chooses between mApp.getLocalAgent(mSerialNumber) and mApp.mAgent for each request that
	 * branches on it. The intent extra defaults to false.
	 */
	private Boolean isLocalDevOperation;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getLayoutIdByName(this, "activity_system"));
		
		// init must run before getSysteminfo, because the reply handler uses mAdapter, mListView
		// and mSerialNumber.
		this.init();

		this.getSysteminfo();
	}

	/**
	 * 初始化相关资源.
	 */
	private void init() {
		setActivityTitle(MResource.getStringValueByName(this, "mcs_system"));
		setActivityBackEvent();
		
		// The style flag comes from a string resource and falls back to "false" when the resource
		// is absent.
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true"))
			mStyleVimtag = true;
		isUpgrade = true;

		// The serial number addresses every request this screen sends.
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);

		mListView = (McldListView) McldActivitySystem.this.findViewById(MResource.getViewIdByName(McldActivitySystem.this,"system_settings"));
		mAdapter = new SystemAdapter();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 获取系统信息
	 */
	private void getSysteminfo() {
		// This progress dialog is dismissed by mAgentSystemGetHandler, on success or failure.
		displayProgressDialog();
		mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
		ctx_upgrade_get.sn = mSerialNumber;
		ctx_upgrade_get.handler = this.mAgentSystemGetHandler;

		if (isLocalDevOperation) {
			mApp.getLocalAgent(mSerialNumber).upgrade_get(ctx_upgrade_get);
		} else {
			mApp.mAgent.upgrade_get(ctx_upgrade_get);
		}
	}

	
	/**
	 * 升级的数据查询, 提供选择确认窗口之前的数据.
	 */
	private void getUpdateTip() {
		displayProgressDialog();
		mcld_ctx_upgrade_tip_get ctx_upgrade_tip_get = new mcld_ctx_upgrade_tip_get();
        
        Locale locale  = this.getResources().getConfiguration().locale;
        
        String language = locale.getLanguage();
        
        // Takes the last two characters of the language code; for "en" this gives "en".
        ctx_upgrade_tip_get.lang = language.substring(language.length()-2);
        
        // These versions are set by mAgentSystemGetHandler. The upgrade row that leads here is
        // only added after that handler succeeds, so the versions are filled by the time this
        // runs.
        ctx_upgrade_tip_get.ver_from = currentVersion;
        
        ctx_upgrade_tip_get.ver_to = validVersion;
        
        ctx_upgrade_tip_get.ver_type = os;
        
        ctx_upgrade_tip_get.sn = mSerialNumber;
        
        ctx_upgrade_tip_get.handler = this.mAgentUpgradeTipGetHandler;
        
		if (isLocalDevOperation) {
			mApp.getLocalAgent(mSerialNumber).upgrade_tip_get(ctx_upgrade_tip_get);
		} else {
			mApp.mAgent.upgrade_tip_get(ctx_upgrade_tip_get);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Stops the pending status poll and blocks any later one from sending, so no request goes
		// out after the screen is gone.
		timer.cancel();
		handler.removeCallbacks(upgradeQueryRunnable);
		
		isUpgrade = false;
		isActivityAlived = false;

		dismissProgressDialog();
	}
	

	@Override
	public void positive(int id) {
		switch (id) {
			case DIALOG_ID_RESET:
				displayProgressDialog();
				reboot();
				break;
			case DIALOG_ID_UPGRADE:
				upgrade();
				break;
			case DIALOG_ID_UPGRADE_RESET:
				displayProgressDialog();
				reboot();
				break;
			default:
				break;
		}
	}


	@Override
	public void negative(int id) {

	}
	
	/**
	* 进行云升级.
	*/
	private void upgrade() {
		// The status comes from the last reply. An empty string, free or fail starts a new upgrade
		// task. finish asks to reboot. Any other status means a task is already running, so the
		// code goes straight to polling.
		String mUpgradeStatus = ret_upgrade_get.status;

		if (!isFinishing()) {
			// 开始升级
			if("".equalsIgnoreCase(mUpgradeStatus) || "free".equalsIgnoreCase(mUpgradeStatus)
					|| "fail".equalsIgnoreCase(mUpgradeStatus)) {
				// The progress dialog stays up through the upgrade set and the polling that
				// follows. It is only replaced when polling ends or fails.
				displayProgressDialog(MResource.getStringValueByName(this, "mcs_upgrading"), false);
				
				mcld_ctx_upgrade_set ctx_upgrade_set = new mcld_ctx_upgrade_set();
				ctx_upgrade_set.sn = mSerialNumber;
				ctx_upgrade_set.handler =  mAgentSystemSetHandler;
				this.mApp.mAgent.upgrade_set(ctx_upgrade_set);

			// 升级完成, 等待重启
			} else if (("finish").equalsIgnoreCase(mUpgradeStatus)) {
				createConfirmDialog(DIALOG_ID_UPGRADE_RESET, MResource.getStringValueByName(this, "mcs_prompt"),
						MResource.getStringValueByName(this, "mcs_upgrade_successful_restart_to_take_effect"),
						MResource.getStringValueByName(this, "mcs_reset_now"), 
						MResource.getStringValueByName(this, "mcs_reset_later"), this);
			// 任务下发之后处于升级状态, 但又不想等,直接进行查询.
			} else {
				displayProgressDialog(MResource.getStringValueByName(this, "mcs_upgrading"), false);
				mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
	        	ctx_upgrade_get.sn = mSerialNumber;
	        	// The reply goes to mAgentSystemGetLongHandler, which starts the five-second
	        	// polling loop.
	        	ctx_upgrade_get.handler = this.mAgentSystemGetLongHandler;
			
				if (isLocalDevOperation) {
					mApp.getLocalAgent(mSerialNumber).upgrade_get(ctx_upgrade_get);
				} else {
					mApp.mAgent.upgrade_get(ctx_upgrade_get);
				}
			}
        }
	}
	
	/**
	 * 手动连续查询升级状态.
	 */
	Runnable upgradeQueryRunnable = new Runnable() {
		@Override
		public void run() {
			if (isUpgrade) {
				mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
				ctx_upgrade_get.sn = mSerialNumber;
				ctx_upgrade_get.handler = mAgentSystemGetLongHandler;
				
				if (isLocalDevOperation) {
					mApp.getLocalAgent(mSerialNumber).upgrade_get(ctx_upgrade_get);
				} else {
					mApp.mAgent.upgrade_get(ctx_upgrade_get);
				}
			}
		}
	};
	
	/**
	 * Turns each polled status into progress text or an ending. For example, status write with
	 * progress 42 shows the mcs_writing text followed by "42%".
	 */
	Handler mAgentSystemGetLongHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ret_upgrade_get = (mcld_ret_upgrade_get) msg.obj;

			if(ret_upgrade_get.result == null) {
				if (!isFinishing()) {
					String status = ret_upgrade_get.status;

					int progress = ret_upgrade_get.progress;

					if (("download").equalsIgnoreCase(status)) {
						if(dialogUtil != null) {
							dialogUtil.displayProgressDialog(MResource.getStringValueByName(McldActivitySystem.this, "mcs_downloading"));
						}
					} else if ("erase".equalsIgnoreCase(status)) {
						if(dialogUtil != null) {
							dialogUtil.displayProgressDialog(MResource.getStringValueByName(McldActivitySystem.this, "mcs_erasing"));
						}
					} else if ("write".equalsIgnoreCase(status)) {
						if(dialogUtil != null) {
							dialogUtil.displayProgressDialog(MResource.getStringValueByName(McldActivitySystem.this, "mcs_writing") + progress + "%");
						}
					} else if ("fail".equalsIgnoreCase(status)) {
						if(dialogUtil != null) {
							createAlert(MResource.getStringValueByName(McldActivitySystem.this, "mcs_fail"), null);
							 
							return;
						}
					} else if ("finish".equalsIgnoreCase(status) || "free".equalsIgnoreCase(status)) {
						createConfirmDialog(McldActivitySystem.this, DIALOG_ID_UPGRADE_RESET, MResource.getStringValueByName(McldActivitySystem.this, "mcs_prompt"),
								MResource.getStringValueByName(McldActivitySystem.this,"mcs_upgrade_successful_restart_to_take_effect"),
								MResource.getStringValueByName(McldActivitySystem.this, "mcs_reset_now"), 
								MResource.getStringValueByName(McldActivitySystem.this, "mcs_reset_later"), McldActivitySystem.this);
						
						return;
					}

					// Reached for download, erase, write and any status not listed above, so
					// polling continues for all of them.
					handler.postDelayed(upgradeQueryRunnable, 5000);
				}

			} else {
				// An error reply stops polling, because nothing is reposted.
				dismissProgressDialog();
				MLog.e("ret_upgrade_get return " + ret_upgrade_get.result);
				showToast(ErrorCode.getErrorInfo(McldActivitySystem.this,ret_upgrade_get.result));
			}
		}
	};

	/**
	 * Handles the first status reply: it stores the versions, builds the three rows, then resumes
	 * any upgrade still in progress.
	 */
	Handler mAgentSystemGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			ret_upgrade_get = (mcld_ret_upgrade_get) msg.obj;
			if(ret_upgrade_get.result == null) {
				currentVersion = ret_upgrade_get.ver_current;
				os = ret_upgrade_get.ver_os;
				validVersion = ret_upgrade_get.ver_valid;
				mHwExtVersion = ret_upgrade_get.hw_ext;
				mPrjExtVersion = ret_upgrade_get.prj_ext;
				desc = ret_upgrade_get.desc;
				
				String mUpgradeStatus = ret_upgrade_get.status;

				// The upgrade row appears when the current and valid versions are both non-empty
				// and differ, ignoring case. It also appears when hw_ext is non-empty and differs
				// from prj_ext. For example, current 1.0 and valid 1.1 give an upgrade row.
				// Current and valid both 1.1, with an empty hw_ext, give the up-to-date row.
				if ((currentVersion.length() != 0 && validVersion.length() != 0 && !currentVersion.equalsIgnoreCase(validVersion)) || (mHwExtVersion.length() != 0 && !mHwExtVersion.equalsIgnoreCase(mPrjExtVersion))) {
					SystemData ms = new SystemData();
					ms.setType(6);
					ms.setKey(MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrade") + " " + validVersion);
					ms.setAction(ACTION_UPGRADE);
					ms.setBtn_text(MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrade"));
					mSystemList.add(ms);
				} else {
					SystemData ms = new SystemData();
					ms.setType(1);
					ms.setKey(MResource.getStringValueByName(McldActivitySystem.this, "mcs_online_upgrade"));
					ms.setValue(MResource.getStringValueByName(McldActivitySystem.this, "mcs_already_latest_version"));
					mSystemList.add(ms);
				}

				// The restore and reboot rows are always added after the upgrade row, so the list
				// has these three rows in this order.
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

				mAdapter.notifyDataSetChanged();
				mListView.setBackgroundResource(MResource.getDrawableIdByName(McldActivitySystem.this, "listview_round"));
				// The height is set after the data changes, so the list is sized to fit the rows
				// just added.
				setListViewHeightBasedOnChildren(mListView);
				// When the screen opens mid-upgrade, this picks up where the device is. finish
				// prompts for a reboot, and an in-progress status resumes polling.
				if (("finish").equalsIgnoreCase(mUpgradeStatus)) {
					if (!isFinishing()) {
						createConfirmDialog(DIALOG_ID_UPGRADE_RESET, MResource.getStringValueByName(McldActivitySystem.this, "mcs_prompt"),
								MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrade_successful_restart_to_take_effect"),
								MResource.getStringValueByName(McldActivitySystem.this, "mcs_reset_now"), 
								MResource.getStringValueByName(McldActivitySystem.this, "mcs_reset_later"), McldActivitySystem.this);
					}
				} else if (!("".equalsIgnoreCase(mUpgradeStatus) || "free".equalsIgnoreCase(mUpgradeStatus) || "fail".equalsIgnoreCase(mUpgradeStatus))) {
					if (!isFinishing()) {
						displayProgressDialog(MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrading"), false);
					
						mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
						ctx_upgrade_get.sn = mSerialNumber;
						ctx_upgrade_get.handler = mAgentSystemGetLongHandler;
						
						if (isLocalDevOperation) {
							mApp.getLocalAgent(mSerialNumber).upgrade_get(ctx_upgrade_get);
						} else {
							mApp.mAgent.upgrade_get(ctx_upgrade_get);
						}
					}
				}
			} else {
				dismissProgressDialog();
				MLog.e("ret_upgrade_get return " + ret_upgrade_get.result);
				showToast(ErrorCode.getErrorInfo(McldActivitySystem.this,ret_upgrade_get.result));
			}
		}
	};

	/**
	 * On success, polling starts and the progress dialog from upgrade() stays up. On failure, that
	 * dialog is dismissed and the error is shown.
	 */
	Handler mAgentSystemSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			mcld_ret_upgrade_set ret_upgrade_set = (mcld_ret_upgrade_set) msg.obj;
			if (ret_upgrade_set.result == null) {
				mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
				ctx_upgrade_get.sn = mSerialNumber;
				ctx_upgrade_get.handler = mAgentSystemGetLongHandler;

				if (isLocalDevOperation) {
					mApp.getLocalAgent(mSerialNumber).upgrade_get(ctx_upgrade_get);
				} else {
					mApp.mAgent.upgrade_get(ctx_upgrade_get);
				}
			} else {
				dismissProgressDialog();
				MLog.e("ret_upgrade_set return " + ret_upgrade_set.result);
				showToast(ErrorCode.getErrorInfo(McldActivitySystem.this, ret_upgrade_set.result));
			}
		}
	};

	/**
	 * 系统信息数据类.
	 */
	public class SystemData {
		private int Type;
		private String key;
		private String value;
		private String btn_text;
		private int action;

		public int getType() {
			return Type;
		}

		public void setType(int type) {
			Type = type;
		}
		
		public String getBtn_text() {
			return btn_text;
		}

		public void setBtn_text(String btn_text) {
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
	 * listView adaptor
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
			layoutInflater = LayoutInflater.from(getApplication());

			final SystemData mSystem = mSystemList.get(position);

			if (mSystem.getType() == 6) {
				convertView = layoutInflater.inflate(MResource.getLayoutIdByName(McldActivitySystem.this, "listview_item_button"), null);
				TextView mTextViewKey = (TextView) convertView.findViewById(MResource.getViewIdByName(McldActivitySystem.this, "textview_name"));
				Button mButton = (Button) convertView.findViewById(MResource.getViewIdByName(McldActivitySystem.this, "button1"));

				mTextViewKey.setText(mSystem.getKey());
				mButton.setText(mSystem.getBtn_text());
				mButton.setTextColor(MResource.getColorIdByNamecolor(mApp, "black"));

				mButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the upgrade row fetches the upgrade tip first. The confirm
						// dialog opens from that reply.
						switch (mSystem.getAction()) {
							case ACTION_UPGRADE:
								getUpdateTip();
								break;
							case ACTION_RESTORE:
								if (!isFinishing()) {
									// showDialog calls onCreateDialog. The restore dialog removes
									// itself on either button, so it is rebuilt with the current
									// mIsNetwork the next time it opens.
									showDialog(DIALOG_ID_RESTORE);
								}
								break;
							case ACTION_RESET:
								if (!isFinishing()) {
									createConfirmDialog(DIALOG_ID_RESET,
											MResource.getStringValueByName(McldActivitySystem.this, "mcs_restart_prompt"), McldActivitySystem.this);
								}
								break;
							default:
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
				value.setTextSize(15.0f);
				value.setTypeface(null, Typeface.NORMAL);
			}
			return convertView;
		}
	}

	/**
	 * 创建需要的不同种类的Dialog
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ID_RESTORE:
				LayoutInflater factory = LayoutInflater.from(this);
				View viewDialog = factory.inflate(MResource.getLayoutIdByName(this, "dialog_system"), null);
				CheckBox mCheckBoxNetwork = (CheckBox) viewDialog.findViewById(MResource.getViewIdByName(this, "network"));
				mCheckBoxNetwork.setChecked(mIsNetwork);
				mCheckBoxNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						mIsNetwork = isChecked;
					}
				});
				dialog = createCustomViewDialog(id, MResource.getStringValueByName(this, "mcs_prompt"), 
						null, viewDialog, MResource.getStringValueByName(this, "mcs_ok"), true, 
						MResource.getStringValueByName(this, "mcs_cancel"), 
						new OnConfirmDialogListener() {
					@Override
					public void positive(int id) {
						// Converts the checkbox into the request flag: checked sends 1, unchecked
						// sends 0.
						int mBackup;
						if (mIsNetwork)
							mBackup = 1;
						else
							mBackup = 0;
						
						displayProgressDialog();
						mcld_ctx_restore ctx_restore = new mcld_ctx_restore();
						ctx_restore.sn = mSerialNumber;
						ctx_restore.keep_extends_cofig = mBackup;
						ctx_restore.handler = mAgentRestoreHandler;
						
						if (isLocalDevOperation) {
							mApp.getLocalAgent(mSerialNumber).restore(ctx_restore);
						} else {
							mApp.mAgent.restore(ctx_restore);
						}
						
						// Removing the dialog, rather than dismissing it, makes showDialog build a
						// new one next time.
						removeDialog(DIALOG_ID_RESTORE);
					}
	
					@Override
					public void negative(int id) {
						removeDialog(DIALOG_ID_RESTORE);
					}
				});
				break;
			default:
				return alert;
		}

		return dialog;
	}
	
	/**
	 * A successful restore is followed by a reboot. The progress dialog shown in the restore
	 * dialog stays up until the reboot reply dismisses it.
	 */
	Handler mAgentRestoreHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			mcld_ret_restore ret_restore = (mcld_ret_restore)msg.obj;
			if (null==ret_restore.result) {	
				reboot();
			} else {
				dismissProgressDialog();
				MLog.e("ret_restore return " + ret_restore.result);
				showToast(ErrorCode.getErrorInfo(McldActivitySystem.this,ret_restore.result));
			}
		}
	};
	
	/**
	 * Shared by the reset dialog, the post-upgrade reboot prompt and a successful restore. The
	 * reply goes to mAgentRebootHandler.
	 */
	private void reboot() {
		mcld_ctx_reboot ctx_reboot = new mcld_ctx_reboot();
		ctx_reboot.sn = mSerialNumber;
		ctx_reboot.handler = mAgentRebootHandler;
		if (isLocalDevOperation) {
			mApp.getLocalAgent(mSerialNumber).reboot(ctx_reboot);
		} else {
			mApp.mAgent.reboot(ctx_reboot);
		}
	}

	private String spvVersion = "";
}
