/*
 * Shows the settings menu for one device, chosen by the "SerialNumber" extra. onCreate reads style
 * flags from string resources and looks the device up in the local or the account list, chosen by
 * the "isLocalDevOperation" extra. It takes the firmware version from the device or, failing that,
 * from the intent, and then initOldView fills mArrayListInfo with one row per action code that
 * addInfo appends. A row click is dispatched on that code, mostly to another activity started
 * through createIntent, which carries the serial, local flag, s_ratio and firmware. Deleting a
 * device and opening cloud storage are asynchronous agent calls whose replies come back through
 * Handlers. In the Vimtag style, a flip animation chain swaps two layouts and saves the choice in
 * shared preferences.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.ManageAdapter;
import com.fenletro.cloud.adapter.ManageNewLayoutAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItemData;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.McldInfoCb;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_try;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_info_get;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.FlipAnimation;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.Utils;
import com.fenletro.cloud.Utils.Function;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import com.fenletro.cloud.McldActivityAlarmAction;
import com.fenletro.cloud.McldActivityBoxInfo;
import com.fenletro.cloud.McldActivityGuestPwd;
import com.fenletro.cloud.McldActivityModifyIpcPwd;
import com.fenletro.cloud.McldActivityPlanVideo;
import com.fenletro.cloud.McldActivityPlay;
import com.fenletro.cloud.McldActivitySdcard;
import com.fenletro.cloud.McldActivityTabVideo;

/**
 * Settings screen for a single device. It holds the resolved device, the flags read in onCreate
 * and the menu rows, which the click listener and the agent reply handlers read.
 */
public class McldActivityManage extends McldActivity {
	/**
	 * Dialog id handled by onCreateDialog; it is passed to showDialog and removeDialog so the
	 * confirmation is rebuilt each time it is shown.
	 */
	private final static int DIALOG_ID_DELETE = 2;

	/**
	 * Action codes stored in each menu row by addInfo and matched in mItemClickListenerManage's
	 * switch, so every value must stay distinct.
	 */
	static final int MANAGE_ACTION_DEVICE_INFO = 1;
	static final int MANAGE_ACTION_DEVICE = 2;
	static final int MANAGE_ACTION_NETWORK_INFO = 3;
	static final int MANAGE_ACTION_RECORD = 4;
	static final int MANAGE_ACTION_SYSTEM = 5;
	static final int MANAGE_ACTION_ALARM = 6;
	static final int MANAGE_ACTION_SDCARD = 7;
	static final int MANAGE_ACTION_MEDIA = 8;
	static final int MANAGE_ACTION_OSD = 9;
	static final int MANAGE_ACTION_ALARM_ACTION = 10;
	static final int MANAGE_ACTION_DATE = 11;
	static final int MANAGE_ACTION_OTHER = 12;
	static final int MANAGE_ACTION_NICK = 13;
	static final int MANAGE_ACTION_PLAN_VEDIO = 14;
	static final int MANAGE_ACTION_GUEST_PASSWORD = 15;
	static final int MANAGE_ACTION_ACTION_REVOKE = 16;
	static final int MANAGE_ACTION_DEVICE_DELETE = 17;
	static final int MANAGE_ACTION_NOTIFICATION = 18;
	static final int MANAGE_ACTION_MEMORYDEVICE = 19;
	static final int MANAGE_ACTION_PLAN_ALERT = 20;
	static final int MANAGE_ACTION_MOTION_NOTIFICATION = 21;
	static final int MANAGE_ACTION_SCENE = 22;
	static final int MANAGE_ACTION_AUTO = 23;
	static final int MANAGE_ACTION_ATTACHMENT = 24;
	static final int MANAGE_ACTION_CLOUD_STORAGE = 25;
	static final int MANAGE_ACTION_TALK_MODEL = 26;//对讲模式

	/**
	 * Rows backing the ListView adapter, in the order addInfo was called; a clicked position
	 * indexes straight into this list.
	 */
	ArrayList<McldInfoCb> mArrayListInfo = new ArrayList<McldInfoCb>();
	/**
	 * Sections for the grid layout: each entry is a section whose child_data holds the clickable
	 * items, addressed by panel_pos and then by position.
	 */
	ArrayList<GridItemData> data = new ArrayList<GridItemData>();

	private ManageAdapter adapter;
	private ImageView mImageView;
	private ListView mListViewInfo;
	private LinearLayout mPlaysurface;
	private LinearLayout mMessage;
	private LinearLayout mSettings_main;
	private Button delete_btn;
	/**
	 * Serial of the device whose deletion is in flight; set just before dev_del is sent and posted
	 * with the removal event once the reply succeeds.
	 */
	private String ch_sn;
	RecyclerView recyclerView;
	ManageNewLayoutAdapter manageNewLayoutAdapter;

	/**
	 * Receives the dev_del reply. A null result field means success: other screens are told to
	 * drop the device, the app returns to FragmentManageActivity and this screen finishes. A
	 * non-null result is turned into a toast through ErrorCode; a null msg.obj only closes the
	 * progress dialog.
	 */
	Handler mAgentDelDevHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before anything else so the progress dialog closes on success, on failure
			// and on an empty reply alike.
			dismissProgressDialog();
			mcld_ret_dev_del result = (mcld_ret_dev_del) msg.obj;
			if (result != null) {
				if (result.result == null) {
					// 通知其他页面改变数值
					Intent intent = new Intent();
					intent.setClass(McldActivityManage.this, FragmentManageActivity.class);
					// Posted under the tag "removeDevicetoList" before the new activity starts, so
					// subscribers can remove the serial from their lists.
					EventBus.getDefault().post(new SubEvent(ch_sn), "removeDevicetoList");
					// With CLEAR_TOP, an existing FragmentManageActivity in the task is brought
					// forward and the activities above it, including this one, are cleared.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					showToast(ErrorCode.getErrorInfo(McldActivityManage.this, result.result));
				}
			}
		}
	};
	/**
	 * Device resolved in onCreate by serial; null when no list entry matches, which makes
	 * initOldView build the menu from mApp.settings instead of from device status and type.
	 */
	private mcld_dev mDev;
	private String mSerialNumber = null;
	private String mModel = null;
	private String mNick = null;
	private String mFirmwareVersion;
	/**
	 * Index of the last clicked row in mArrayListInfo.
	 */
	private int mCurrentPosition = 0;
	/**
	 * Both style flags come from string resources that equal "true"; either one switches
	 * initOldView to the alternate list view.
	 */
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;

	/**
	 * When true, suppresses the cloud storage row even for the styles that would otherwise offer
	 * it.
	 */
	private Boolean mUnsupportCloudstorage = false;

	private FrameLayout frame_layout;
	/**
	 * Chooses between mLocalDevList and mdevslist when the device is looked up, keeps the delete
	 * button hidden and inactive, and is forwarded to every screen this one opens.
	 */
	private Boolean isLocalDevOperation;
	private LinearLayout msettingAll;
	private RelativeLayout relativeAll;
	/**
	 * Play-surface click. A "box" device opens the box info screen; any other type opens the
	 * player with serial, firmware and local flag. This screen finishes in both cases, so back
	 * navigation does not return here.
	 */
	View.OnClickListener msurfaceOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intents;
			// Acts only when the clicked view is the play surface and a device was resolved;
			// otherwise the click does nothing.
			if (v == mPlaysurface) {
				if (mDev == null) {
					return;
				}
				if ("box".equalsIgnoreCase(mDev.type)) {
					intents = new Intent(McldActivityManage.this, McldActivityBoxInfo.class);
					intents.putExtra("SerialNumber", mSerialNumber);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
					finish();
				} else {
					intents = new Intent(McldActivityManage.this, McldActivityPlay.class);
					intents.putExtra("SerialNumber", mSerialNumber);
					intents.putExtra("FirmwareVersion", mFirmwareVersion);
					intents.putExtra("isLocalDevOperation", isLocalDevOperation);
					intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intents);
					finish();
				}
			}
		}
	};
	/**
	 * Message-area click. A "box" device opens box info and anything else opens the video history
	 * tabs, both with the same extras, and then this screen finishes.
	 */
	View.OnClickListener mMessageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intents;
			if (v == mMessage) {
				if (mDev == null) {
					return;
				}
				if ("box".equalsIgnoreCase(mDev.type)) {
					intents = new Intent(McldActivityManage.this, McldActivityBoxInfo.class);
				} else {
					intents = new Intent(McldActivityManage.this, McldActivityTabVideo.class);
				}
				intents.putExtra("SerialNumber", mSerialNumber);
				intents.putExtra("FirmwareVersion", mFirmwareVersion);
				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intents.putExtra("isLocalDevOperation", isLocalDevOperation);
				startActivity(intents);
				finish();
			}

		}
	};

	/**
	 * Receives the cloud_get reply sent from the cloud storage row. On success, an empty clid
	 * opens the cloud storage screen straight away; a non-empty clid is looked up with
	 * vbox_info_get, which continues in handlerVboxInfoGet. A non-null result is shown as a toast.
	 */
	Handler cloudGetHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_cloud ret_cloud = (mcld_ret_cloud) msg.obj;
			dismissProgressDialog();
			if (ret_cloud.result == null) {
				if (TextUtils.isEmpty(ret_cloud.clid)) {
					// clid为空说明没有云存储服务
					dismissProgressDialog();
					// 查找绑定到当前设备的vbox
					mcld_dev Vbox = new mcld_dev();
					// Linear search over the agent's lists[2]; the first entry bound to this
					// serial wins.
					for (int i = 0; i < mApp.mAgent.lists[2].size(); i++) {
						if (mSerialNumber.equals(mApp.mAgent.lists[2].get(i).bindDev)) {
							Vbox = mApp.mAgent.lists[2].get(i);
							break;
						}
					}
					Intent intent = new Intent(McldActivityManage.this, McldActivityCloudStorage.class);
					intent.putExtra("mSerialNumber", mSerialNumber).putExtra("mVboxSerialNumber", Vbox.sn).putExtra("mAuthority", Vbox.authority)
							.putExtra("Model", mModel).putExtra("Nick", mNick);
					intent.putExtra("isLocalDevOperation", isLocalDevOperation);
					startActivity(intent);
				} else {
					// 获取云存储盒信息
					mcld_ctx_vbox_info_get ctx = new mcld_ctx_vbox_info_get();
					// The clid from the cloud reply is used as the serial of the box to query.
					ctx.sn = ret_cloud.clid;
					ctx.handler = handlerVboxInfoGet;
					mApp.mAgent.vbox_info_get(ctx);
				}
			} else {
				dismissProgressDialog();
				showToast(ret_cloud.result);
			}
		}
	};

	/**
	 * Ratio value taken from the intent (default 0) and passed on by createIntent.
	 */
	private int s_ratio = 0;
	/**
	 * Receives the vbox_info_get reply. If the box belongs to the logged-in user
	 * (case-insensitive) or is bound to no device, the cloud storage screen opens. Otherwise the
	 * add screen opens with the box serial. An error result becomes a toast.
	 */
	Handler handlerVboxInfoGet = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_vbox_info_get ret_vbox_info_get = (mcld_ret_vbox_info_get) msg.obj;
			dismissProgressDialog();
			if (ret_vbox_info_get.result == null) {
				// equalsIgnoreCase returns false for a null user, so a reply without a user falls
				// through to the dev_bind test; an empty or null dev_bind still opens the storage
				// screen.
				if (mApp.userName.equalsIgnoreCase(ret_vbox_info_get.user) || TextUtils.isEmpty(ret_vbox_info_get.dev_bind)) {
					// 查找绑定到当前设备的vbox
					mcld_dev Vbox = new mcld_dev();
					for (int i = 0; i < mApp.mAgent.lists[2].size(); i++) {
						if (mSerialNumber.equals(mApp.mAgent.lists[2].get(i).bindDev)) {
							Vbox = mApp.mAgent.lists[2].get(i);
							break;
						}
					}
					Intent intent = new Intent(McldActivityManage.this, McldActivityCloudStorage.class);
					intent.putExtra("mSerialNumber", mSerialNumber).putExtra("mVboxSerialNumber", Vbox.sn).putExtra("mAuthority", Vbox.authority)
							.putExtra("Model", mModel).putExtra("Nick", mNick);
					intent.putExtra("isLocalDevOperation", isLocalDevOperation);
					startActivity(intent);
				} else {
					startActivity(createIntent(McldActivityCloudStorageAdd.class).putExtra("SerialNumber", mSerialNumber).putExtra(
							"vbox_sn", ret_vbox_info_get.vbox_sn));
				}
			} else {
				showToast(ret_vbox_info_get.result);
			}
		}
	};

	/**
	 * Reads style flags and intent extras, resolves the device and firmware version, and builds
	 * the list menu; the device and version must be known before initOldView runs, because every
	 * row decision reads them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_manage"));
		relativeAll = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "relativeAll"));
		setActivityTitle(getString(MResource.getStringIdByName(this, "mcs_settings")));
		setActivityBackEvent();
		// Any resource value other than the exact string "true", including the "false" default for
		// a missing entry, leaves the flag false.
		mStyleVimtag = "true".equals(MResource.getStringValueByName(this, "mcs_style_vimtag", "false"));
		mStyleLux = "true".equals(MResource.getStringValueByName(this, "mcs_style_luxcam", "false"));
		// These three style flags feed the cloud storage row condition in initOldView.
		mStyleEbit = "true".equals(MResource.getStringValueByName(this, "mcs_style_ebit", "false"));
		mStyleMIPC = "true".equals(MResource.getStringValueByName(this, "mcs_style_mipc", "false"));
		mStyleVsmaHome = "true".equals(MResource.getStringValueByName(this, "mcs_style_vsmahome", "false"));
		mUnsupportCloudstorage = "true".equals(MResource.getStringValueByName(this, "mcs_unspport_cloudstorage", "false"));
		// Vimtag only: it finds the two alternate layouts, restores the saved layout choice and
		// issues a vbox_try request.
		if (mStyleVimtag) {
			frame_layout = (FrameLayout) findViewById(MResource.getViewIdByName(this, "frame_layout"));
			manage_layout_old = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "manage_layout_old"));
			manage_layout_new = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "manage_layout_new"));
			//初始化默认显示样式
			int save_show_layout = (Integer) SharedPrefsUtils.getParam(McldActivityManage.this, "manage_show_layout");
			if (save_show_layout == 0) {
				manage_layout_old.setVisibility(View.VISIBLE);
				manage_layout_new.setVisibility(View.GONE);
			} else {
				manage_layout_old.setVisibility(View.GONE);
				manage_layout_new.setVisibility(View.VISIBLE);
			}
			// Flag 2 with the current user name; no handler is set on this context, so this screen
			// does not read the reply.
			mcld_ctx_vbox_try ctx = new mcld_ctx_vbox_try();
			ctx.flag = 2;
			ctx.user = mApp.userName;
			ctx.pass = "<cloud-storage-password>";
			mApp.mAgent.vbox_try(ctx);
		}
		
		if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false").equals("true")) {
			mStyleLux = true;
		}
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) {
			mStyleVimtag = true;
		}
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		// Scans the agent's Lists for this serial to get nick and model, skipping entries without
		// a dev; there is no break, so the last match wins.
		for (int i = 0; i < mApp.mAgent.Lists.size(); i++) {
			if (mApp.mAgent.Lists.get(i).dev != null) {
				if (mApp.mAgent.Lists.get(i).dev.sn.equals(mSerialNumber)) {
					mNick = mApp.mAgent.Lists.get(i).dev.name;
					mModel = mApp.mAgent.Lists.get(i).dev.model;
				}
			}
		}
		// Read here, used only to forward through createIntent.
		s_ratio = intent.getIntExtra("s_ratio", 0);
		isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation", false);
		String status = intent.getStringExtra("status");
		// An "Offline" status only adds a toast; the screen is still built, and the menu follows
		// mDev.status instead.
		if ("Offline".equalsIgnoreCase(status)) {
			showToast(getString(MResource.getStringIdByName(this, "mcs_device_offline")));
		}
		// The first device in the chosen list with an equal sn becomes mDev; with no match mDev
		// stays null.
		if (isLocalDevOperation) {
			for (mcld_dev mcld_dev : mApp.mLocalDevList) {
				if (mcld_dev.sn.equals(mSerialNumber)) {
					mDev = mcld_dev;
					break;
				}
			}
		} else {
			for (mcld_dev mcld_dev : mApp.mdevslist) {
				if (mcld_dev.sn.equals(mSerialNumber)) {
					mDev = mcld_dev;
					break;
				}
			}
		}

		// Without a device object, the version comes from the "FirmwareVersion" extra and may be
		// null, which is then what hasFunction receives.
		if (mDev == null) {
			mFirmwareVersion = intent.getStringExtra("FirmwareVersion");
		} else {
			mFirmwareVersion = mDev.ver;
		}


		initOldView();
	}

	RelativeLayout manage_layout_new;
	RelativeLayout manage_layout_old;
	ImageButton button_function;

	/**
	 * Fills data with one system section (type 0) whose child items (type 1) each name an activity
	 * class, then binds it to the RecyclerView adapter.
	 */
	private void initNewView() {
		recyclerView = (RecyclerView) findViewById(MResource.getViewIdByName(this, "recyclerView"));
		GridItemData itemData = new GridItemData();
		itemData.title = MResource.getStringValueByName(this, "mcs_system");
		itemData.type = 0;
		GridItemData itemData_Child = new GridItemData();
		itemData_Child.title = MResource.getStringValueByName(this, "mcs_about");
		itemData_Child.type = 1;
		itemData_Child.icon_res = "";
		itemData_Child.startActivity = McldActivityDevinfo.class;
		itemData.child_data.add(itemData_Child);
		itemData_Child.title = MResource.getStringValueByName(this, "mcs_date_time");
		itemData_Child.type = 1;
		itemData_Child.icon_res = "";
		itemData_Child.startActivity = McldActivityDateAndTime.class;
		itemData.child_data.add(itemData_Child);
		itemData_Child.title = MResource.getStringValueByName(this, "mcs_system_settings");
		itemData_Child.type = 1;
		itemData_Child.icon_res = "";
		itemData_Child.startActivity = McldActivitySystem.class;
		itemData.child_data.add(itemData_Child);
		itemData_Child.title = MResource.getStringValueByName(this, "mcs_system_settings");
		itemData_Child.type = 1;
		itemData_Child.icon_res = "";
		itemData_Child.startActivity = McldActivitySystem.class;
		itemData.child_data.add(itemData_Child);
		data.add(itemData);

		manageNewLayoutAdapter = new ManageNewLayoutAdapter(this, data);
		recyclerView.setAdapter(manageNewLayoutAdapter);
		manageNewLayoutAdapter.setOnItemClickListener(new ManageNewLayoutAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int panel_pos, int position) {
				// panel_pos picks the section and position picks the child; createIntent adds the
				// device extras to the child's target class.
				startActivity(createIntent(data.get(panel_pos).child_data.get(position).startActivity));
			}
		});

	}

	/**
	 * Wires the list, play and message areas and the delete button, then appends menu rows
	 * according to device status, type, firmware functions, style flags and app settings, and
	 * finally refreshes and sizes the list.
	 */
	private void initOldView() {
		mListViewInfo = (ListView) findViewById(MResource.getViewIdByName(this, "listview_info"));
		msettingAll = (LinearLayout) findViewById(MResource.getViewIdByName(this, "sets"));
		// For these styles the plain list is hidden and the McldListView replaces it in
		// mListViewInfo, so the adapter and listener set below go to the replacement.
		if (mStyleLux || mStyleVimtag) {
			mListViewInfo.setVisibility(View.GONE);
			mListViewInfo = (McldListView) findViewById(MResource.getViewIdByName(this, "listview_infolux"));
			mListViewInfo.setVisibility(View.VISIBLE);
			msettingAll.setVisibility(View.GONE);
			relativeAll.setBackgroundResource(MResource.getColorIdByNamecolor(this, "white"));
		}
		// Box devices hide the settings container.
		if (mDev != null) {
			if ("box".equalsIgnoreCase(mDev.type)) {
				msettingAll.setVisibility(View.GONE);
			}
		}
		// set up adapter
		adapter = new ManageAdapter(this, mArrayListInfo);
		mListViewInfo.setAdapter(adapter);
		mListViewInfo.setOnItemClickListener(mItemClickListenerManage);

		mPlaysurface = (LinearLayout) findViewById(MResource.getViewIdByName(this, "playsurface"));
		mMessage = (LinearLayout) findViewById(MResource.getViewIdByName(this, "message"));
		if (mDev != null) {
			if ("box".equalsIgnoreCase(mDev.type)) {
				mMessage.setVisibility(View.GONE);
			}
		}
		mSettings_main = (LinearLayout) findViewById(MResource.getViewIdByName(this, "settings_main"));
		mImageView = (ImageView) findViewById(MResource.getViewIdByName(this, "imageViewRed"));
		// mApp.isShow reveals the red marker; onPause clears the flag, so the marker stays hidden
		// on later builds unless something sets it again.
		if (mApp.isShow) {
			mImageView.setVisibility(View.VISIBLE);
		}

		mPlaysurface.setOnClickListener(msurfaceOnClickListener);
		mMessage.setOnClickListener(mMessageOnClickListener);

		// A settings value of "1" hides the play, history or settings area.
		if (mApp.settings.disableVideo.equals("1")) {
			mPlaysurface.setVisibility(View.GONE);
		}

		if (mApp.settings.disableHistory.equals("1")) {
			mMessage.setVisibility(View.GONE);
		}

		if (mApp.settings.disableSettings.equals("1")) {
			mSettings_main.setVisibility(View.GONE);
		}

		delete_btn = (Button) findViewById(MResource.getViewIdByName(this, "delete_btn"));
		// Only account devices get a delete listener; it calls onCreateDialog to build the
		// confirmation.
		if (!isLocalDevOperation) {
			delete_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCreateDialog(DIALOG_ID_DELETE);

				}
			});
		}

		// Three cases follow: an online device gets rows gated by firmware and type; an offline
		// device gets only About; with no device, rows come from mApp.settings.
		if (mDev != null) {

			// Status is compared ignoring case, so "Online" and "ONLINE" both count.
			if ("online".equalsIgnoreCase(mDev.status)) {
				addInfo(MANAGE_ACTION_DEVICE_INFO, getString(MResource.getStringIdByName(this, "mcs_about")));
				addInfo(MANAGE_ACTION_NICK, getString(MResource.getStringIdByName(this, "mcs_nickname")));
				addInfo(MANAGE_ACTION_DEVICE, getString(MResource.getStringIdByName(this, "mcs_device_admin_password")));
				// Utils.hasFunction decides from the firmware version whether the device supports
				// each feature.
				if (Utils.hasFunction(mFirmwareVersion, Function.GUEST_PASSWORD)) {
					addInfo(MANAGE_ACTION_GUEST_PASSWORD, getString(MResource.getStringIdByName(this, "mcs_device_guest_password")));
				}

				if (Utils.hasFunction(mFirmwareVersion, Function.NETWORK)) {
					addInfo(MANAGE_ACTION_NETWORK_INFO, getString(MResource.getStringIdByName(this, "mcs_network")));
				}
				if (Utils.hasFunction(mFirmwareVersion, Function.OSD)) {
					if (!"box".equalsIgnoreCase(mDev.type))
						addInfo(MANAGE_ACTION_OSD, getString(MResource.getStringIdByName(this, "mcs_osd")));
				}

				if (Utils.hasFunction(mFirmwareVersion, Function.SDCARD)) {
					if (!"box".equalsIgnoreCase(mDev.type)) {
						addInfo(MANAGE_ACTION_SDCARD, getString(MResource.getStringIdByName(this, "mcs_sdcord")));
					} else {
						addInfo(MANAGE_ACTION_SDCARD, getString(MResource.getStringIdByName(this, "mcs_hard_disk")));
					}
				}

				//如果spvVersion为1的话，显示存储设备。
				if ("ipc".equalsIgnoreCase(mDev.type) && Utils.hasFunction(mFirmwareVersion, Function.MEMORY) && "1".equals(mDev.spv_version)) {
					MLog.e("###", "mDev.spv_version=" + mDev.spv_version);
					addInfo(MANAGE_ACTION_MEMORYDEVICE, getString(MResource.getStringIdByName(this, "mcs_storage_device")));
				}

				//ipc才有云存储服务
				if ("ipc".equalsIgnoreCase(mDev.type) && "1".equals(AgentUtils.f_cld) && mDev.cloud_storage) {
					if (mStyleVimtag || mStyleVsmaHome || mStyleMIPC || mStyleEbit) {
						if (!mUnsupportCloudstorage)
							addInfo(MANAGE_ACTION_CLOUD_STORAGE, getString(MResource.getStringIdByName(this, "mcs_cloud_storage")));
					}
				}

				//动作联动有打开开关 并有局域服务的情况下显示一下选项
				if ("ipc".equalsIgnoreCase(mDev.type) && mDev.hasexdev == 1 && mStyleVimtag
						&& ("1".equals(AgentUtils.f_exdev) || SharedPrefsUtils.getParam(mApp, "develop_option_sceneswitch") == Mboolean.yes)) {
					if (Utils.hasFunction(mFirmwareVersion, Function.SDCARD)) {
						if (!"box".equalsIgnoreCase(mDev.type))
							addInfo(MANAGE_ACTION_MOTION_NOTIFICATION, getString(MResource.getStringIdByName(this, "mcs_motion_notification")));
					}
					if (Utils.hasFunction(mFirmwareVersion, Function.PLAN_ALERT)) {
						if (!"box".equalsIgnoreCase(mDev.type))
							addInfo(MANAGE_ACTION_PLAN_ALERT, getString(MResource.getStringIdByName(this, "mcs_scheduled_alerting")));
					}
					if (Utils.hasFunction(mFirmwareVersion, Function.PLAN_VIDEO)) {
						if (!"box".equalsIgnoreCase(mDev.type))
							addInfo(MANAGE_ACTION_PLAN_VEDIO, getString(MResource.getStringIdByName(this, "mcs_scheduled_recording")));
					}
					if (SharedPrefsUtils.getParam(mApp, "develop_option_sceneswitch") == Mboolean.yes) {
						addInfo(MANAGE_ACTION_SCENE, getString(MResource.getStringIdByName(this, "mcs_scenes")));
						addInfo(MANAGE_ACTION_ATTACHMENT, getString(MResource.getStringIdByName(this, "mcs_accessory")));
						addInfo(MANAGE_ACTION_AUTO, getString(MResource.getStringIdByName(this, "mcs_record")));
						// mApp.showexdev, set here, is read by the click listener: while it is
						// true, the notification, plan video and plan alert rows start nothing.
						mApp.showexdev = true;
					} else {
						if (mStyleVimtag && "1".equals(AgentUtils.f_exdev)) {
							addInfo(MANAGE_ACTION_SCENE, getString(MResource.getStringIdByName(this, "mcs_scenes")));
							addInfo(MANAGE_ACTION_ATTACHMENT, getString(MResource.getStringIdByName(this, "mcs_accessory")));
							addInfo(MANAGE_ACTION_AUTO, getString(MResource.getStringIdByName(this, "mcs_record")));
							mApp.showexdev = true;
						}
					}
				} else {
					// Outside the extended-device branch the flag is cleared, so the same rows
					// open their screens.
					mApp.showexdev = false;
					if (Utils.hasFunction(mFirmwareVersion, Function.SDCARD)) {
						if (!"box".equalsIgnoreCase(mDev.type))
							addInfo(MANAGE_ACTION_MOTION_NOTIFICATION, getString(MResource.getStringIdByName(this, "mcs_motion_notification")));
					}

					if (Utils.hasFunction(mFirmwareVersion, Function.PLAN_ALERT)) {
						if (!"box".equalsIgnoreCase(mDev.type))
							addInfo(MANAGE_ACTION_PLAN_ALERT, getString(MResource.getStringIdByName(this, "mcs_scheduled_alerting")));
					}

					if (Utils.hasFunction(mFirmwareVersion, Function.PLAN_VIDEO)) {
						if (!"box".equalsIgnoreCase(mDev.type))
							addInfo(MANAGE_ACTION_PLAN_VEDIO, getString(MResource.getStringIdByName(this, "mcs_scheduled_recording")));
					}
				}

				if (Utils.hasFunction(mFirmwareVersion, Function.DATE_TIME)) {
					addInfo(MANAGE_ACTION_DATE, getString(MResource.getStringIdByName(this, "mcs_date_time")));
				}
				addInfo(MANAGE_ACTION_SYSTEM, getString(MResource.getStringIdByName(this, "mcs_system")));
				if (Utils.hasFunction(mFirmwareVersion, Function.OTHER)) {
					if (!"box".equalsIgnoreCase(mDev.type))
						addInfo(MANAGE_ACTION_OTHER, getString(MResource.getStringIdByName(this, "mcs_others")));
				}
				// Delete visibility changes here only for account logins on firmware with the
				// DELETE function; otherwise it keeps its layout default.
				if (!mApp.isLoginBySerial && !mApp.isLoginByIP) {

					if (Utils.hasFunction(mFirmwareVersion, Function.DELETE)) {
						if (isLocalDevOperation) {
							delete_btn.setVisibility(View.GONE);
						} else {

							delete_btn.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				// Offline device: only About is offered, and delete is shown unless this is a
				// local device.
				addInfo(MANAGE_ACTION_DEVICE_INFO, getString(MResource.getStringIdByName(this, "mcs_about")));
				if (isLocalDevOperation) {
					delete_btn.setVisibility(View.GONE);
				} else {

					delete_btn.setVisibility(View.VISIBLE);
				}
			}

		} else if (mApp.settings != null) {
			addInfo(MANAGE_ACTION_DEVICE_INFO, getString(MResource.getStringIdByName(this, "mcs_about")));
			if (mApp.settings.disableSettingsNick != null && !mApp.settings.disableSettingsNick.equals("1")) {
				addInfo(MANAGE_ACTION_NICK, getString(MResource.getStringIdByName(this, "mcs_nick")));
			}

			if (mApp.settings.disableSettingsPassword != null && !mApp.settings.disableSettingsPassword.equals("1")) {
				addInfo(MANAGE_ACTION_DEVICE, getString(MResource.getStringIdByName(this, "mcs_device_admin_password")));
				addInfo(MANAGE_ACTION_GUEST_PASSWORD, getString(MResource.getStringIdByName(this, "mcs_device_guest_password")));
			}

			if (mApp.settings.disableSettingsNetwork != null && !mApp.settings.disableSettingsNetwork.equals("1")) {
				addInfo(MANAGE_ACTION_NETWORK_INFO, getString(MResource.getStringIdByName(this, "mcs_network")));
			}

			if (Utils.hasFunction(mFirmwareVersion, Function.OSD)) {
				addInfo(MANAGE_ACTION_OSD, getString(MResource.getStringIdByName(this, "mcs_osd")));
			}

			if (Utils.hasFunction(mFirmwareVersion, Function.SDCARD)) {
				addInfo(MANAGE_ACTION_SDCARD, getString(MResource.getStringIdByName(this, "mcs_sdcord")));
			}

			if (Utils.hasFunction(mFirmwareVersion, Function.ALARM_ACTION)) {
				addInfo(MANAGE_ACTION_ALARM_ACTION, getString(MResource.getStringIdByName(this, "mcs_alarm_action")));
				if (MResource.getStringValueByName(this, "mcs_separate_alerton", "false").equals("true")) {
					addInfo(MANAGE_ACTION_ACTION_REVOKE, getString(MResource.getStringIdByName(this, "mcs_alert_onoff")));
				}
			}

			if (Utils.hasFunction(mFirmwareVersion, Function.PLAN_VIDEO)) {
				addInfo(MANAGE_ACTION_PLAN_VEDIO, getString(MResource.getStringIdByName(this, "mcs_scheduled_recording")));
			}

			if (Utils.hasFunction(mFirmwareVersion, Function.DATE_TIME)) {
				addInfo(MANAGE_ACTION_DATE, getString(MResource.getStringIdByName(this, "mcs_date_time")));
			}
			// System appears unless upgrade, reboot and reset are all "1"; a null value counts as
			// enabled.
			if (!"1".equals(mApp.settings.disableSettingsUpgrate) || !"1".equals(mApp.settings.disableSettingsReboot)
					|| !"1".equals(mApp.settings.disableSettingsReset)) {
				addInfo(MANAGE_ACTION_SYSTEM, getString(MResource.getStringIdByName(this, "mcs_system")));
			}

			if (Utils.hasFunction(mFirmwareVersion, Function.OTHER)) {
				addInfo(MANAGE_ACTION_OTHER, getString(MResource.getStringIdByName(this, "mcs_others")));
			}

			// Motion notification here is gated by the OTHER function, the same test as the row
			// above.
			if (Utils.hasFunction(mFirmwareVersion, Function.OTHER)) {
				addInfo(MANAGE_ACTION_MOTION_NOTIFICATION, getString(MResource.getStringIdByName(this, "mcs_motion_notification")));
			}
		}

		// Serial-number login hides delete, overriding any visibility set earlier.
		if (mApp.isLoginBySerial) {
			delete_btn.setVisibility(View.GONE);
		}

		// Runs after every addInfo, so the adapter refresh and the height pass both see the
		// complete row list.
		adapter.notifyDataSetChanged();
		setListViewHeightBasedOnChildren(mListViewInfo);
	}

	/**
	 * Sets the toggle icon from the visible layout and saves 0 for the old list or 1 for the grid;
	 * if neither is visible it saves 0.
	 */
	public void refrashStatusBtn() {
		int show_layout = 0;
		if (manage_layout_old.getVisibility() == View.VISIBLE) {
			button_function.setImageResource(MResource.getDrawableIdByName(activity, "manage_grid"));
		} else if (manage_layout_new.getVisibility() == View.VISIBLE) {
			button_function.setImageResource(MResource.getDrawableIdByName(activity, "manage_list"));
			show_layout = 1;
		}
		SharedPrefsUtils.setParam(activity, "manage_show_layout", show_layout);
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Runnable posted after the first flip half: tag 0 shows the old layout turning from 90
	 * degrees back to 0, and tag 1 shows the new layout from -90.
	 */
	private final class SwapViews implements Runnable {

		private final int tag;

		public SwapViews(int postion) {
			this.tag = postion;
		}

		@Override
		public void run() {
			if (this.tag == 0) {
				showView(manage_layout_old, manage_layout_new, 90, 0);
			} else if (this.tag == 1) {
				showView(manage_layout_new, manage_layout_old, -90, 0);
			}
		}
	}


	/**
	 * First flip half: rotates frame_layout from 0 to 90, or to -90 when the grid is visible,
	 * about its centre at depth 500 over 300 ms, speeding up. Trace with old visible: tag 0,
	 * SwapViews keeps old shown, then adjustVisiable swaps to the grid and saves 1.
	 */
	private void applyRotation() {
		final float centerX;
		final float centerY;
		final float startDegree;
		final float endDegree;
		final float centerZ = 500.0f;
		final int tag;
		if (manage_layout_new.getVisibility() == View.VISIBLE) {
			startDegree = 0;
			endDegree = -90;
			tag = 1;
		} else {
			startDegree = 0;
			endDegree = 90;
			tag = 0;
		}
		centerX = frame_layout.getWidth() / 2.0f;
		centerY = frame_layout.getHeight() / 2.0f;
		FlipAnimation rotation = new FlipAnimation(startDegree, endDegree, centerX, centerY, centerZ, true);
		rotation.setDuration(300);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(tag));
		frame_layout.startAnimation(rotation);
	}

	/**
	 * Second-half listener: disables the toggle while running, then swaps visibility and saves the
	 * choice at the end.
	 */
	private final class DisplayNextTooView implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			button_function.setEnabled(false);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			adjustVisiable();
			button_function.setEnabled(true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that effectively swaps the views when the container
	 * is rotated 90 degrees and thus invisible.
	 *
	 */
	private final class DisplayNextView implements Animation.AnimationListener {

		/**
		 * Layout selector passed on to SwapViews: 0 when the old layout was visible at start, 1
		 * for the grid.
		 */
		private final int tag;

		/**
		 * Constructor
		 *
		 * @param tag Which layout should be shown next.
		 */
		private DisplayNextView(int tag) {
			this.tag = tag;
		}

		public void onAnimationStart(Animation animation) {
			button_function.setEnabled(false);
		}

		public void onAnimationEnd(Animation animation) {
			// The toggle is re-enabled between halves; DisplayNextTooView disables it again as
			// soon as the second half starts.
			button_function.setEnabled(true);
			frame_layout.post(new SwapViews(tag));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Second flip half: hides hiddenView, shows showView and turns frame_layout from startDegree
	 * to endDegree over 300 ms, slowing down; the pivot is showView's centre.
	 */
	private void showView(RelativeLayout showView, RelativeLayout hiddenView, int startDegree, int endDegree) {
		float centerX = showView.getWidth() / 2.0f;
		float centerY = showView.getHeight() / 2.0f;
		float centerZ = 500.0f;
		// A zero width or height means showView has not been laid out (for example while GONE), so
		// its centre is taken from a fresh measurement instead.
		if (centerX == 0 || centerY == 0) {
			// A MeasureSpec of 0 is UNSPECIFIED, so the view reports its preferred size without a
			// parent limit.
			showView.measure(0, 0);
			centerX = showView.getMeasuredWidth() / 2.0f;
			centerY = showView.getMeasuredHeight() / 2.0f;
		}
		hiddenView.setVisibility(View.GONE);
		showView.setVisibility(View.VISIBLE);
		FlipAnimation rotation = new FlipAnimation(startDegree, endDegree, centerX, centerY, centerZ, false);
		rotation.setDuration(300);
		rotation.setInterpolator(new DecelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextTooView());
		frame_layout.startAnimation(rotation);
	}

	/**
	 * Swaps which layout is visible and then saves the choice via refrashStatusBtn.
	 */
	private void adjustVisiable() {
		if (manage_layout_old.getVisibility() == View.VISIBLE) {
			manage_layout_old.setVisibility(View.GONE);
			manage_layout_new.setVisibility(View.VISIBLE);
		} else {
			manage_layout_new.setVisibility(View.GONE);
			manage_layout_old.setVisibility(View.VISIBLE);
		}
		refrashStatusBtn();
	}

	/**
	 * 创建新的intent
	 *
	 * @param cls 新页面的class
	 * @return 创建好的intent
	 */
	@Override
	public Intent createIntent(@NonNull Class<?> cls) {
		// The firmware version goes under "mFirmwareVersion", unlike the "FirmwareVersion" key
		// used for the play and history intents; callers that put the same keys again overwrite
		// them with the same values.
		return super.createIntent(cls).putExtra("SerialNumber", mSerialNumber)
				.putExtra("isLocalDevOperation", isLocalDevOperation).putExtra("s_ratio", s_ratio)
				.putExtra("mFirmwareVersion", mFirmwareVersion);
	}

	/**
	 * Dispatches a row click on its action code; most cases start a screen, some are gated by mDev
	 * or mApp.showexdev, and cloud storage starts an agent request.
	 */
	public AdapterView.OnItemClickListener mItemClickListenerManage = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The ListView position is a valid index here because the adapter was built on
			// mArrayListInfo.
			mCurrentPosition = position;
			McldInfoCb Cb = mArrayListInfo.get(mCurrentPosition);
			switch (Cb.getmAction()) {
				case MANAGE_ACTION_ATTACHMENT:
					startActivity(createIntent(McldActivityExdev.class).putExtra("SerialNumber", mSerialNumber)
							.putExtra("isLocalDevOperation", isLocalDevOperation));
					break;
				case MANAGE_ACTION_SCENE:
					startActivity(createIntent(McldActivityExdevScenes.class).putExtra("SerialNumber", mSerialNumber)
							.putExtra("isLocalDevOperation", isLocalDevOperation));
					break;
				case MANAGE_ACTION_AUTO:
					startActivity(createIntent(McldActivityExdevRecord.class).putExtra("SerialNumber", mSerialNumber)
							.putExtra("isLocalDevOperation", isLocalDevOperation));
					break;
				case MANAGE_ACTION_DEVICE:
					startActivity(createIntent(McldActivityModifyIpcPwd.class));
					break;
				case MANAGE_ACTION_NETWORK_INFO:
					startActivity(createIntent(McldActivityNetworkTab.class));

					break;
				case MANAGE_ACTION_SYSTEM:
					// Built without createIntent, so s_ratio and firmware are not sent; spvVersion
					// is added only when the device is known.
					Intent intent = new Intent(McldActivityManage.this, McldActivitySystem.class);
					intent.putExtra("SerialNumber", mSerialNumber);
					intent.putExtra("isLocalDevOperation", isLocalDevOperation);
					if (mDev != null) {
						intent.putExtra("spvVersion", mDev.spv_version);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case MANAGE_ACTION_SDCARD:
					// Needs mDev for its lower-cased type; with no device the click does nothing.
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
				case MANAGE_ACTION_DEVICE_INFO:
					startActivity(createIntent(McldActivityDevinfo.class));
					break;
				case MANAGE_ACTION_OTHER:
					startActivity(createIntent(McldActivityOther.class));
					break;
				case MANAGE_ACTION_NICK:
					startActivity(createIntent(McldActivityNick.class));
					break;
				case MANAGE_ACTION_DEVICE_DELETE:
					// showDialog routes to onCreateDialog with this id.
					showDialog(DIALOG_ID_DELETE);
					break;
				case MANAGE_ACTION_NOTIFICATION:
					if (!mApp.showexdev) {
						startActivity(createIntent(McldActivityNotification.class));
					}
					break;
				case MANAGE_ACTION_PLAN_VEDIO:
					if (!mApp.showexdev) {
						startActivity(createIntent(McldActivityPlanVideo.class));
					}
					break;
				case MANAGE_ACTION_GUEST_PASSWORD:
					// TYPE 1 is passed to the guest password screen.
					startActivity(createIntent(McldActivityGuestPwd.class).putExtra("TYPE", 1));
					break;
				case MANAGE_ACTION_ACTION_REVOKE:
					startActivity(createIntent(McldActivityActionRevoke.class));
					break;
				case MANAGE_ACTION_MEMORYDEVICE:
					startActivity(createIntent(McldActivityMemoryDevice.class));
					break;
				case MANAGE_ACTION_PLAN_ALERT:
					if (!mApp.showexdev) {
						// Reuses the plan video screen with plan_alert set to 1, built without
						// createIntent.
						Intent intent2 = new Intent(McldActivityManage.this, McldActivityPlanVideo.class);
						intent2.putExtra("SerialNumber", mSerialNumber);
						intent2.putExtra("plan_alert", 1);
						intent2.putExtra("isLocalDevOperation", isLocalDevOperation);
						startActivity(intent2);
					}
					break;
				case MANAGE_ACTION_CLOUD_STORAGE:
					// The reply is handled in cloudGetHandler, which dismisses the progress dialog
					// shown right after the request.
					mcld_ctx_cloud ctx = new mcld_ctx_cloud();
					ctx.sn = mSerialNumber;
					ctx.handler = cloudGetHandler;
					mApp.mAgent.cloud_get(ctx);
					displayProgressDialog();
					break;
				case MANAGE_ACTION_MOTION_NOTIFICATION:
					startActivity(createIntent(McldActivityManageMotionNotification.class).putExtra("SerialNumber", mSerialNumber)
							.putExtra("isLocalDevOperation", isLocalDevOperation));
					break;
				case MANAGE_ACTION_TALK_MODEL:
					startActivity(createIntent(McldActivityTalkModel.class));
					break;
				default:
					break;
			}
		}
	};


	/**
	 * Appends one row; the order of calls sets the row order, and the same action may be added
	 * more than once.
	 */
	private void addInfo(int action, String name) {
		McldInfoCb cb = new McldInfoCb();

		cb.setmName(name);

		cb.setmAction(action);
		mArrayListInfo.add(cb);
	}

	/**
	 * For the delete id, builds the confirmation through createConfirmDialog and returns null;
	 * other ids go to the superclass. Requires mDev: the prompt ends with the name, or with the sn
	 * if the name is null or empty, followed by "?".
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ID_DELETE:
				String iPromptInfo = getString(MResource.getStringIdByName(this, "mcs_delete_device"))
						+ ((mDev.name != null && mDev.name.length() > 0) ? mDev.name : mDev.sn) + "?";
				createConfirmDialog(iPromptInfo, new OnConfirmDialogListener() {
					@Override
					public void positive(int id) {
						// Stores the serial in ch_sn, sends dev_del with mAgentDelDevHandler, and
						// removes the dialog so the next request rebuilds it.
						displayProgressDialog();
						mcld_ctx_dev_del ctx_dev_del = new mcld_ctx_dev_del();
						ctx_dev_del.sn = mDev.sn;
						ch_sn = mDev.sn;
						ctx_dev_del.handler = mAgentDelDevHandler;
						mApp.mAgent.dev_del(ctx_dev_del);
						McldActivityManage.this.removeDialog(DIALOG_ID_DELETE);
					}

					@Override
					public void negative(int id) {
						// Cancelling only removes the dialog; nothing is sent.
						McldActivityManage.this.removeDialog(DIALOG_ID_DELETE);
					}
				});
				break;
			default:
				return super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Clears mApp.isShow, so the red marker is not shown on later builds unless the flag is set
	 * again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mApp.isShow = false;

	}

}
