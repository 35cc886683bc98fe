/*
 * Shows a device's storage card state (titled as a hard disk when the "DeviceInfo" extra is "box")
 * and lets the user enable it, repair it or format it through the app's agent. A self-rescheduling
 * runnable asks the agent for the card state every five seconds, and its reply handler rebuilds
 * the action rows from the reported status and refreshes the status and size labels. Row buttons
 * open confirm dialogs, and the positive callback sends sd_set with a control type. A successful
 * repair or format leads to a prompt offering a device reboot, and a successful reboot returns to
 * the device list. The apply button sends sd_set with no control type, so only the enable flag is
 * saved.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.bean.mcld.*;

public class McldActivitySdcard extends McldActivity implements
		View.OnClickListener, OnConfirmDialogListener {
	/**
	 * Action and dialog ids share one number space: a row stores DIALOG_ID_REPAIR or
	 * DIALOG_ID_FORMAT, the same value is passed to createConfirmDialog, and positive() switches
	 * on it; RESET_FORMAT and RESET_REPAIR identify the reboot prompt.
	 */
	private static final int DIALOG_ID_START = 1;
	private static final int DIALOG_ID_REPAIR = 2;
	private static final int DIALOG_ID_FORMAT = 3;
	private static final int RESET_FORMAT = 5;
	private static final int RESET_REPAIR = 6;
	private static final int SET_SDCARD_WAHT = 7;
	private static final int DIALOG_ID_UNINSTALL = 4;
	private com.fenletro.cloud.custom.view.SwitcherButton mSwitcherButtonEnable;
	private Button mButtonApply;
	private TextView mTextViewStatus, mTextViewTotalSize, mTextViewUsedSize;
	private RelativeLayout mRelativeLayout;
	private Adapter mAdapter;
	private McldListView mListView;
	private String mSerialNumber = null, mDeviceInfo = null;
	private List<SdCardMode> mList = new ArrayList<SdCardMode>();
	/**
	 * Stays null until the user moves the switch; null means no user choice yet, so setSdcardinfo
	 * falls back to the device-reported enable value and list visibility follows the device.
	 */
	private Boolean isApply;
	/**
	 * Latest poll reply. It is null before the first reply and after a failed one, and the switch
	 * and apply button refuse to act while it is null.
	 */
	private mcld_ret_sd_get ret_sd_get;
	private Handler mHandler = new Handler();
	/**
	 * Counts poll replies that carried data. Only the first such reply (count 0) sets the switch
	 * from the device, so later polls do not overwrite what the user toggled.
	 */
	private Integer mGetInfoCounts = 0;
	/**
	 * One request context is reused by every poll; sn and handler are reassigned on each run.
	 */
	private mcld_ctx_sd_get ctx_sd_get = new mcld_ctx_sd_get();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_sdcard"));
		init();

	}

	/**
	 * Sends one sd_get and then reposts itself, so polling continues every 5 seconds until
	 * removeCallbacks is called when the switch is turned off or in onDestroy.
	 */
	final Runnable mDelayRunnable = new Runnable() {
		public void run() {
			ctx_sd_get.sn = mSerialNumber;
			ctx_sd_get.handler = mAgentSDcardGetHandler;
			mApp.mAgent.sd_get(ctx_sd_get);
			mHandler.postDelayed(mDelayRunnable, 5 * 1000);
		}
	};

	private void init() {
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mDeviceInfo = intent.getStringExtra("DeviceInfo");
		if (null != mDeviceInfo && mDeviceInfo.equals("box")) {
			this.setActivityTitle(getString(MResource.getStringIdByName(this,
					"mcs_hard_disk")));
		} else {
			this.setActivityTitle(getString(MResource.getStringIdByName(this,
					"mcs_sdcord")));
		}
		this.setActivityBackEvent();
		mSwitcherButtonEnable = (com.fenletro.cloud.custom.view.SwitcherButton) this
				.findViewById(MResource.getViewIdByName(this, "enable"));
		mSwitcherButtonEnable
				.setOnCheckChangeListener(new com.fenletro.cloud.custom.view.SwitcherButton.onCheckChangeListener() {

					@Override
					public void OnChanged(com.fenletro.cloud.custom.view.SwitcherButton switcherButton,
							boolean isChecked) {
						// The choice is recorded before the null check, so a later apply sends it
						// even when no state has arrived yet.
						isApply = isChecked;
						if (ret_sd_get == null) {
							showToast(getString(MResource.getStringIdByName(
									McldActivitySdcard.this,
									"mcs_connection_is_interrupted")));
						} else {
							if (isChecked) {
								ret_sd_get.enable = 1;
							} else {
								ret_sd_get.enable = 0;
							}
							if (isChecked) {
								// Turning the switch on restarts polling, and the action list is
								// shown only when the last reply produced at least one row.
								mHandler.post(mDelayRunnable);
								if (mList.size() > 0) {
									mListView.setVisibility(View.VISIBLE);
								} else {
									mListView.setVisibility(View.GONE);
								}
								mRelativeLayout.setVisibility(View.VISIBLE);
							} else {
								mListView.setVisibility(View.GONE);
								mRelativeLayout.setVisibility(View.GONE);
								// Turning the switch off hides both panels and stops polling, so
								// no new state arrives until the switch is turned on again or a
								// set reply reposts the runnable.
								mHandler.removeCallbacks(mDelayRunnable);
							}
						}
					}
				});
		mButtonApply = (Button) this.findViewById(MResource.getViewIdByName(
				this, "button_apply"));
		mButtonApply.setOnClickListener(this);
		mTextViewStatus = (TextView) this.findViewById(MResource.getViewIdByName(
				this, "status"));
		mTextViewTotalSize = (TextView) this.findViewById(MResource
				.getViewIdByName(this, "content"));
		mTextViewUsedSize = (TextView) this.findViewById(MResource
				.getViewIdByName(this, "size"));
		mRelativeLayout = (RelativeLayout) this.findViewById(MResource
				.getViewIdByName(this, "relative"));
		mListView = (McldListView) this.findViewById(MResource.getViewIdByName(
				this, "button_group"));
		mAdapter = new Adapter(this, mList);
		mListView.setAdapter(mAdapter);
		// The progress dialog opened here is dismissed by the first poll reply, whether it
		// succeeds or fails.
		this.displayProgressDialog();
		mHandler.post(mDelayRunnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacks(mDelayRunnable);
	}

	Handler mAgentSDcardGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			// The list is cleared on every reply, so the rows always reflect the latest status; a
			// null reply leaves it empty and hidden.
			mList.clear();
			ret_sd_get = (mcld_ret_sd_get) msg.obj;
			if (ret_sd_get == null) {
				MLog.e("get sd failed");
				mAdapter.notifyDataSetChanged();
				mListView.setVisibility(View.GONE);
			} else {
				String status = ret_sd_get.status;
				// The raw status is shown first, so a value that none of the branches below
				// recognises still appears as sent by the device.
				mTextViewStatus.setText(status);
				mTextViewTotalSize.setText(ret_sd_get.capacity + "MB");
				mTextViewUsedSize.setText(ret_sd_get.usage + "MB");
				// "mount" and "empty" are compared ignoring case, the others exactly. For example,
				// status "ro" adds a repair row and a format row, "mount" adds only a format row,
				// and "repairing", "formating" or "empty" only change the label and leave no rows.
				if ("mount".equalsIgnoreCase(status)) {
					mTextViewStatus.setText(getString(MResource
							.getStringIdByName(McldActivitySdcard.this,
									"mcs_mounted")));
					SdCardMode sd = new SdCardMode();
					sd.setKey(getString(MResource.getStringIdByName(
							McldActivitySdcard.this, "mcs_format")));
					sd.setValue(getString(MResource.getStringIdByName(
							McldActivitySdcard.this, "mcs_format")));
					sd.setAction(DIALOG_ID_FORMAT);
					mList.add(sd);
				} else if ("readonly".equals(status) || "ro".equals(status)) {
					mTextViewStatus.setText(getString(MResource
							.getStringIdByName(McldActivitySdcard.this,
									"mcs_readonly")));
					SdCardMode sd = new SdCardMode();
					sd.setKey(getString(MResource.getStringIdByName(
							McldActivitySdcard.this, "mcs_repair")));
					sd.setValue(getString(MResource.getStringIdByName(
							McldActivitySdcard.this, "mcs_repair")));
					sd.setAction(DIALOG_ID_REPAIR);
					mList.add(sd);
					SdCardMode sd1 = new SdCardMode();
					sd1.setKey(getString(MResource.getStringIdByName(
							McldActivitySdcard.this, "mcs_format")));
					sd1.setValue(getString(MResource.getStringIdByName(
							McldActivitySdcard.this, "mcs_format")));
					sd1.setAction(DIALOG_ID_FORMAT);
					mList.add(sd1);
				} else if ("repairing".equals(status)) {
					mTextViewStatus.setText(getString(MResource
							.getStringIdByName(McldActivitySdcard.this,
									"mcs_sdcard_repairing")));
				} else if ("formating".equals(status)) {
					mTextViewStatus.setText(getString(MResource
							.getStringIdByName(McldActivitySdcard.this,
									"mcs_sdcard_formating")));
				} else if ("empty".equalsIgnoreCase(status)) {
					mTextViewStatus.setText(getString(MResource
							.getStringIdByName(McldActivitySdcard.this,
									"mcs_no_sdcard")));
				}
				if (mGetInfoCounts == 0) {
					// On the first reply, enable 1 checks the switch unless the user has already
					// turned it off; any other value unchecks it and hides both panels.
					if (ret_sd_get.enable == 1) {
						if (isApply == null || isApply == true) {
							mSwitcherButtonEnable.setChecked(true);
							mListView.setVisibility(View.VISIBLE);
							mRelativeLayout.setVisibility(View.VISIBLE);
						}
					} else {
						mSwitcherButtonEnable.setChecked(false);
						mListView.setVisibility(View.GONE);
						mRelativeLayout.setVisibility(View.GONE);
					}
				}
				mGetInfoCounts++;
				// A non-empty list is shown unless the user has switched the card off, and an
				// empty one is always hidden.
				if (mList.size() > 0) {
					if (isApply == null || isApply == true) {
						mListView.setVisibility(View.VISIBLE);
					}
				} else {
					mListView.setVisibility(View.GONE);
				}
				mAdapter.notifyDataSetChanged();
				// Called after notifyDataSetChanged so that the list is measured with the new
				// rows.
				setListViewHeightBasedOnChildren(mListView);
				mListView.setBackgroundResource(MResource.getDrawableIdByName(
						McldActivitySdcard.this, "listview_round"));
			}
		};
	};
	Handler mAgentRebootHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			mcld_ret_reboot ret_reboot = (mcld_ret_reboot) msg.obj;
			// A null reply means the request did not complete; a non-null reply with a null result
			// means the reboot was accepted, and any other result is turned into a message by
			// ErrorUtils.
			if (ret_reboot == null) {
				MLog.e("reboot failed");
				showToast(getString(MResource.getStringIdByName(
						McldActivitySdcard.this, "mcs_connection_is_interrupted")));
			} else if (ret_reboot.result == null) {
				Intent mIntent = new Intent();
				mIntent.setClass(McldActivitySdcard.this,
						McldActivityDevList.class);
				// CLEAR_TOP returns to an existing device list and removes this screen from the
				// stack, since the device is restarting.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
			} else {
				MLog.e("ret_reboot return " + ret_reboot.result);
				Toast.makeText(
						McldActivitySdcard.this,
						ErrorUtils.getError(McldActivitySdcard.this,
								ret_reboot.result), Toast.LENGTH_LONG).show();
			}
		}
	};
	Handler mAgentSdcardSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_sd_set ret_set = (mcld_ret_sd_set) msg.obj;
			if (ret_set == null) {
				MLog.e("set sd failed");
				showToast(getString(MResource.getStringIdByName(
						McldActivitySdcard.this, "mcs_connection_is_interrupted")));
			} else if (ret_set.result != null) {
				MLog.e("ret_sd_set return " + ret_set.result);
				Toast.makeText(
						McldActivitySdcard.this,
						ErrorUtils.getError(McldActivitySdcard.this,
								ret_set.result), Toast.LENGTH_LONG).show();
			} else {
				showToast(MResource.getStringValueByName(McldActivitySdcard.this,
						"mcs_set_successfully"));
			}
			// Polling is restarted whatever the outcome, so the screen shows the device's state
			// after the change.
			mHandler.post(mDelayRunnable);
		};
	};

	Handler mAgentRestoreHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_sd_set ret_sd_set = (mcld_ret_sd_set) msg.obj;
			if (ret_sd_set == null) {
				MLog.e("set sd failed");
				showToast(getString(MResource.getStringIdByName(
						McldActivitySdcard.this, "mcs_connection_is_interrupted")));
			} else if (ret_sd_set.result == null) {
				// A successful repair or format both show the reboot prompt under RESET_FORMAT;
				// its positive answer calls reset(). This handler does not restart polling.
				createConfirmDialog(
						RESET_FORMAT,
						getString(MResource.getStringIdByName(
								McldActivitySdcard.this, "mcs_prompt")),
						getString(MResource.getStringIdByName(
								McldActivitySdcard.this, "mcs_sdcard_reset")),
						getString(MResource.getStringIdByName(
								McldActivitySdcard.this, "mcs_reset_now")),
						getString(MResource.getStringIdByName(
								McldActivitySdcard.this, "mcs_reset_later")),
						McldActivitySdcard.this).show();
			} else {
				MLog.e("ret_sd_set return " + ret_sd_set.result);
				Toast.makeText(
						McldActivitySdcard.this,
						ErrorUtils.getError(McldActivitySdcard.this,
								ret_sd_set.result), Toast.LENGTH_LONG).show();
			}
		};
	};

	@Override
	public void positive(int id) {
		// Format and repair send sd_set with the matching control type; both reset ids trigger a
		// reboot.
		switch (id) {
		case DIALOG_ID_FORMAT:
			displayProgressDialog();
			setSdcardinfo("format");
			break;
		case RESET_FORMAT:
			reset();
			break;
		case RESET_REPAIR:
			reset();
			break;
		case DIALOG_ID_REPAIR:
			displayProgressDialog();
			setSdcardinfo("repair");
			break;
		}
	}

	/**
	 * Declining a dialog does nothing, so the card and the screen stay as they were.
	 */
	@Override
	public void negative(int id) {

	}

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			// Apply needs a prior poll reply, because setSdcardinfo reads the device's enable
			// value when the user has not moved the switch.
			if (ret_sd_get == null) {
				showToast(getString(MResource.getStringIdByName(this,
						"mcs_connection_is_interrupted")));
			} else {
				displayProgressDialog();
				setSdcardinfo(null);
			}
		}
	}

	private void reset() {
		this.displayProgressDialog();
		// The reboot request carries only the serial number; the reply goes to
		// mAgentRebootHandler.
		mcld_ctx_reboot ctx_reboot = new mcld_ctx_reboot();
		ctx_reboot.sn = mSerialNumber;
		ctx_reboot.handler = this.mAgentRebootHandler;
		this.mApp.mAgent.reboot(ctx_reboot);
	}

	/**
	 * Wraps the same mList instance that the poll handler clears and refills, so
	 * notifyDataSetChanged alone shows the new rows.
	 */
	class Adapter extends BaseAdapter {

		private Context context;
		private List<SdCardMode> list;
		private LayoutInflater layoutInflater;

		public Adapter(Context context, List<SdCardMode> list) {
			this.context = context;
			layoutInflater = LayoutInflater.from(getApplication());
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SdCardMode mSdcard = this.list.get(position);
			// A new row is inflated on every call, and convertView is never reused.
			View view = layoutInflater.inflate(
					MResource.getLayoutIdByName(context, "listview_item_button"),
					null);
			TextView key = (TextView) view.findViewById(MResource
					.getViewIdByName(context, "textview_name"));
			Button btn = (Button) view.findViewById(MResource.getViewIdByName(
					context, "button1"));
			key.setText(mSdcard.getKey());
			btn.setText(mSdcard.getValue());
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row's action selects both the prompt text and the dialog id, and that id
					// is what positive() later receives.
					switch (mSdcard.getAction()) {
					case DIALOG_ID_REPAIR:
						if ("box".equals(mDeviceInfo)) {
							createConfirmDialog(
									DIALOG_ID_REPAIR,
									getString(MResource.getStringIdByName(
											context, "mcs_repair_disk_prompt")),
									McldActivitySdcard.this).show();
						} else {
							createConfirmDialog(
									DIALOG_ID_REPAIR,
									getString(MResource.getStringIdByName(
											context, "mcs_repair_prompt")),
									McldActivitySdcard.this).show();
						}
						break;
					case DIALOG_ID_FORMAT:
						if ("box".equals(mDeviceInfo)) {
							createConfirmDialog(
									DIALOG_ID_FORMAT,
									getString(MResource.getStringIdByName(
											context, "mcs_format_disk_prompt")),
									McldActivitySdcard.this).show();
						} else {
							createConfirmDialog(
									DIALOG_ID_FORMAT,
									getString(MResource.getStringIdByName(
											context, "mcs_format_prompt")),
									McldActivitySdcard.this).show();
						}
						break;
					}
				}
			});
			return view;
		}
	}

	/**
	 * Row model: key is the label text, value is the button text, and action is the dialog id
	 * opened by the button.
	 */
	private class SdCardMode {
		private String key;
		private String value;
		private int action;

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

		public int getAction() {
			return action;
		}

		public void setAction(int action) {
			this.action = action;
		}
	}

	/**
	 * SD卡set
	 */
	private void setSdcardinfo(String type) {
		// A null type saves only the enable flag and replies to mAgentSdcardSetHandler; a control
		// type such as "format" or "repair" replies to mAgentRestoreHandler, which offers the
		// reboot.
		mcld_ctx_sd_set ctx_sd_set = new mcld_ctx_sd_set();
		ctx_sd_set.sn = mSerialNumber;
		if (type == null) {
			ctx_sd_set.handler = mAgentSdcardSetHandler;
		} else {
			ctx_sd_set.handler = mAgentRestoreHandler;
		}
		ctx_sd_set.ctrl_type = type;
		// The user's choice takes precedence. For example, if the switch was never touched and the
		// device last reported enable 1, 1 is sent; this fallback requires ret_sd_get to be
		// non-null.
		if (isApply != null) {
			ctx_sd_set.enable = isApply ? 1 : 0;
		} else {
			ctx_sd_set.enable = ret_sd_get.enable;
		}
		mApp.mAgent.sd_set(ctx_sd_set);
		this.displayProgressDialog();
	}
}
