/*
 * Hosts the device list and "mine" fragments as two tabs, switching by hiding one and showing the
 * other instead of recreating them. The device list opens IPC, delete and sub-device password
 * dialogs through showDialog with the IDs below. Each dialog works on the device at
 * DevlistFragment's current position in the agent's list. Delete and password entry send dev_del
 * or dev_add, and one handler either refreshes the list or shows the error text. EventBus tags
 * link this activity to the fragments: several tags only mark the list for a forced refresh, and
 * others handle sign-out, the add button and the web package.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.WebPackage;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_del;
import com.fenletro.cloud.fragment.CloudDevlistFragment;
import com.fenletro.cloud.fragment.DevlistFragment;
import com.fenletro.cloud.fragment.MineFragment;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Home of the newer screens: the device list and the "mine" page as two tabs. It builds the
 * dialogs the device list asks for with showDialog(id) and answers the list's EventBus tags.
 */
public class FragmentManageActivity extends BaseFragmentActivity implements MineFragment.OnHeadlineSelectedListener, View.OnClickListener {
	/**
	 * Dialog IDs for onCreateDialog. The IPC menu's second item opens DIALOG_ID_DELETE.
	 */
	private static final int DIALOG_ID_IPC = 1;
	private static final int DIALOG_ID_DELETE = 2;
	private static final int DIALOG_ID_MOD_SUB_DEVICE = 3;

	/** True while the screens work on a camera through the local (LAN) agent. */
	public static boolean isLocalDevOperation = false;
	/** Root folder of the app's log files. */
	public static String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

	private DevlistFragment mDevlistFragment;
	private MineFragment mMineFragment;
	private View mTabDevlist, mTabMine, mAddDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_fragment_manage"));
		initView();
		// The activity is registered before the pick-service event is posted. It stays registered
		// until onDestroy.
		EventBus.getDefault().register(this);
		if (mApp.isLogin) {
			EventBus.getDefault().post(new SubEvent(), "startPickService");
		}
	}

	@Override
	public void initFunction() {
	}

	@Override
	public void initView() {
		mTabDevlist = findViewById(MResource.getViewIdByName(this, "tab_devlist"));
		mTabMine = findViewById(MResource.getViewIdByName(this, "tab_mine"));
		mAddDevice = findViewById(MResource.getViewIdByName(this, "button_add_device"));
		mTabDevlist.setOnClickListener(this);
		mTabMine.setOnClickListener(this);
		mAddDevice.setOnClickListener(this);
		mDevlistFragment = (DevlistFragment) getSupportFragmentManager().findFragmentByTag("devlist");
		mMineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("mine");
		// After the activity is recreated, the manager gives back both fragments by tag. Only when
		// either is missing are fresh ones added, with the mine tab hidden. commitNow makes them
		// exist before onCreate goes on.
		if (mDevlistFragment == null || mMineFragment == null) {
			mDevlistFragment = new CloudDevlistFragment();
			mMineFragment = new MineFragment();
			int container = MResource.getViewIdByName(this, "fragment_container");
			getSupportFragmentManager().beginTransaction().add(container, mDevlistFragment, "devlist")
					.add(container, mMineFragment, "mine").hide(mMineFragment).commitNow();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen ends any local (LAN) camera operation, and the list is asked
		// to check the login state again.
		isLocalDevOperation = false;
		EventBus.getDefault().post(new SubEvent(), "checkLoginState");
	}

	@Override
	public void onClick(View v) {
		if (v == mTabDevlist) {
			onArticleSelected(0);
		} else if (v == mTabMine) {
			onArticleSelected(1);
		} else if (v == mAddDevice) {
			// Adding a device is left to the list fragment. The button is visible only on the list
			// tab.
			mDevlistFragment.addDevice();
		}
	}

	@Override
	public void onArticleSelected(int position) {
		Fragment show = position == 0 ? mDevlistFragment : mMineFragment;
		Fragment hide = position == 0 ? mMineFragment : mDevlistFragment;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Both fragments stay attached; only their visibility changes, so each keeps its state
		// across tab switches.
		ft.hide(hide).show(show).commitNow();
		if (position == 0) {
			mDevlistFragment.displayDevlist();
		}
		// null stands for "no event": the add button is re-checked after every tab change.
		isShowDeviceTitleAddButton(null);
	}

	private mcld_dev currentDev() {
		// The position is checked against the agent's list, since the list may have shrunk since
		// the tap. Past its end, no device is returned.
		int position = DevlistFragment.getPosition();
		if (position >= mApp.mAgent.Lists.size()) {
			return null;
		}
		return mApp.mAgent.Lists.get(position).dev;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final mcld_dev dev = currentDev();
		if (dev == null) {
			// With no current device, none of these dialogs is built.
			return super.onCreateDialog(id);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			// The item array differs by login kind. Item 0 opens management and item 1 opens the
			// delete prompt. A serial login's array leads only to management, as the existing
			// comment says.
			case DIALOG_ID_IPC: {
				// Serial-number login may manage the camera but not delete it.
				String arrayName = mApp.isLoginBySerial ? "old_version_by_device" : "old_version_by_username";
				builder.setTitle((dev.name != null && dev.name.length() > 0) ? dev.name : dev.sn)
						.setItems(getResources().getStringArray(MResource.getArrayIdByName(this, arrayName)),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {
										// Each dialog is removed instead of dismissed, so the next
										// showDialog builds it again for whichever device is
										// current then.
										removeDialog(DIALOG_ID_IPC);
										if (item == 0) {
											startActivity(new Intent(FragmentManageActivity.this, McldActivityManage.class)
													.putExtra("SerialNumber", dev.sn).putExtra("status", dev.status));
										} else if (item == 1) {
											showDialog(DIALOG_ID_DELETE);
										}
									}
								});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeDialog(DIALOG_ID_IPC);
					}
				});
				return builder.create();
			}
			case DIALOG_ID_DELETE: {
				String prompt = getString(MResource.getStringIdByName(this, "mcs_delete_camera"))
						+ ((dev.name != null && dev.name.length() > 0) ? dev.name : dev.sn) + "?";
				builder.setTitle(getString(MResource.getStringIdByName(this, "mcs_prompt"))).setMessage(prompt)
						.setPositiveButton(getString(MResource.getStringIdByName(this, "mcs_ok")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								removeDialog(DIALOG_ID_DELETE);
								// The progress dialog is closed by mAgentDevHandler when dev_del
								// replies.
								displayProgressDialog(false);
								mcld_ctx_dev_del ctx = new mcld_ctx_dev_del();
								ctx.sn = dev.sn;
								ctx.handler = mAgentDevHandler;
								mApp.mAgent.dev_del(ctx);
							}
						})
						.setNegativeButton(getString(MResource.getStringIdByName(this, "mcs_cancel")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								removeDialog(DIALOG_ID_DELETE);
							}
						});
				return builder.create();
			}
			// Asks for a new password for a sub-device and adds it again with dev_add. The text
			// shows the serial and, when set, the nickname.
			case DIALOG_ID_MOD_SUB_DEVICE: {
				final View view = LayoutInflater.from(this).inflate(MResource.getLayoutIdByName(this, "dialog_subdevice"), null);
				StringBuilder sb = new StringBuilder(getString(MResource.getStringIdByName(this, "mcs_device_id")))
						.append(" : ").append(dev.sn);
				if (dev.name != null && dev.name.length() != 0) {
					sb.append("\n\n").append(getString(MResource.getStringIdByName(this, "mcs_nick"))).append(" : ").append(dev.name);
				}
				((TextView) view.findViewById(MResource.getViewIdByName(this, "text_serial"))).setText(sb.toString());
				builder.setTitle(getString(MResource.getStringIdByName(this, "mcs_password_expired"))).setView(view)
						.setPositiveButton(getString(MResource.getStringIdByName(this, "mcs_ok")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String pass = ((EditText) view.findViewById(MResource.getViewIdByName(FragmentManageActivity.this, "edit_pass"))).getText().toString();
								removeDialog(DIALOG_ID_MOD_SUB_DEVICE);
								// An empty password closes the dialog without sending anything.
								if (pass.length() != 0) {
									displayProgressDialog(false);
									mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
									ctx.sn = dev.sn;
									ctx.passwd = pass;
									ctx.handler = mAgentDevHandler;
									mApp.mAgent.dev_add(ctx);
								}
							}
						})
						.setNegativeButton(getString(MResource.getStringIdByName(this, "mcs_cancel")), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								removeDialog(DIALOG_ID_MOD_SUB_DEVICE);
							}
						});
				return builder.create();
			}
			default:
				return super.onCreateDialog(id);
		}
	}

	/** The reply of dev_del or dev_add from the dialogs: reload the list, or tell the error. */
	Handler mAgentDevHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			// The reply type tells which request it answers. A null result means success for both
			// dev_del and dev_add.
			String result = msg.obj instanceof mcld_ret_dev_del ? ((mcld_ret_dev_del) msg.obj).result
					: ((mcld_ret_dev_add) msg.obj).result;
			if (result == null) {
				mDevlistFragment.refreshAll();
			} else {
				// ErrorCode gives the localized text for known codes and the raw code for any
				// other.
				showToast(ErrorCode.getErrorInfo(FragmentManageActivity.this, result));
			}
		}
	};

	@Subscriber(tag = "removeDevicetoList")
	public void removeDevicetoList(SubEvent event) {
		// This and the next three tags do only one thing: set the app-wide force-refresh flag for
		// the list's next load.
		mApp.mDevListForceRefresh = true;
	}

	@Subscriber(tag = "onRefreshView")
	public void onRefreshView(SubEvent event) {
		mApp.mDevListForceRefresh = true;
	}

	@Subscriber(tag = "onRefreshAllDevice")
	public void onRefreshAllDevice(SubEvent event) {
		mApp.mDevListForceRefresh = true;
	}

	@Subscriber(tag = "onRefreshDevList")
	public void onRefreshDevList(SubEvent event) {
		mApp.mDevListForceRefresh = true;
	}

	/** Sign-out from the mine tab: stop the list's receiver and the pick service, back to the list tab. */
	@Subscriber(tag = "exitLoginRecycle")
	public void exitLoginRecycle(SubEvent event) {
		// Clears the login state and sets "manual" so the next start does not sign in on its own.
		// The list's receiver stops before "exit_handle" is posted.
		mApp.isLogin = false;
		mApp.isEnterFirstTime = true;
		mApp.SetParam("manual", true);
		mDevlistFragment.mUnRegisterReceiver();
		EventBus.getDefault().post(new SubEvent(), "exit_handle");
	}

	/** The add button shows only on the list tab of a signed-in account (not a camera sign-in). */
	@Subscriber(tag = "isShowDeviceTitleAddButton")
	public void isShowDeviceTitleAddButton(SubEvent event) {
		// isHidden tells which tab is showing. The button needs a signed-in account that did not
		// sign in by serial, and the list tab in front.
		boolean show = mApp.isLogin && !mApp.isLoginBySerial && !mDevlistFragment.isHidden();
		mAddDevice.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** The web package was found broken and removed: read its version again (native settings pages until one is back). */
	@Subscriber(tag = "check_web")
	public void check_web(SubEvent event) {
		WebPackage.getInstance().initWebVersion();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops events from arriving while the fragments are torn down.
		EventBus.getDefault().unregister(this);
		mDevlistFragment.mUnRegisterReceiver();
		// The pick service is stopped only when the activity is really finishing, not when it is
		// recreated after a configuration change.
		if (isFinishing()) {
			EventBus.getDefault().post(new SubEvent(), "stopPickService");
		}
		super.onDestroy();
	}
}
