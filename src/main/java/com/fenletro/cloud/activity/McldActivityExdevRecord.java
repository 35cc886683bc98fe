/*
 * Shows and edits the home and away scenes of the device given by the SerialNumber extra, sending
 * requests to a local agent or the cloud agent depending on isLocalDevOperation. On each onResume
 * it asks for the scenes; the reply replaces the scenes list, sets the switches and writes the
 * selected or automatic mode into the label. Switch changes only edit the flag of matching entries
 * in that list, and Apply sends the whole list with the last select value. The request context and
 * id are kept in static fields, so every instance of this screen shares them.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.AccessoryAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class McldActivityExdevRecord extends McldActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Static, so this holds the last request made by any instance; onDestroy clears it, while
	 * mRequestId keeps its last value.
	 */
	public static mcld_ctx mCurrentRequestCtx;
	public static long mRequestId;
	public static AppMsg appMsg;
	/**
	 * Set in onCreate from the application context and used to reach the local or cloud agent.
	 */
	public McldApp mApp = null;

	private Handler mAgentScenesetHandler;
	private Handler mAgentScenesGetHandler;
	private SwitchCompat mSwitcherButtonActive;// 在家开关
	private SwitchCompat mSwitcherButtonOut;// 离家开关
	private SwitchCompat mSwitcherButtonWeek;// 周
	private GridView mGridViewDev;// 设备列表
	private Context mContext;
	private String mSerialNumber;// 设备标识
	private AccessoryAdapter mAdapter;
	private RelativeLayout button_set;
	private Button helpButton;
	private Button okButton;
	private mcld_ctx_scene_set ctx_scene_set;
	private TextView textView;
	private String select;
	private List<mcld_scene> scenes = new ArrayList<mcld_scene>();
	private LinearLayout layout;
	private Boolean isLocalDevOperation;
	public void initFunction() {
		// Handles the scenes_set reply: a null result shows a success toast, and any other result
		// shows the error text from ErrorCode.
		mAgentScenesetHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_scene_set ret_scene_set = (mcld_ret_scene_set) msg.obj;
				dismissProgressDialog();
				if (ret_scene_set.result == null) {
					showToast(true,
							MResource.getStringValueByName(mContext, "mcs_set_successfully"));

				} else {
					showToast(ErrorCode.getErrorInfo(mContext, ret_scene_set.result));
				}

			}
		};

		mAgentScenesGetHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_scene_get ret_scene_get = (mcld_ret_scene_get) msg.obj;
				dismissProgressDialog();

				if (ret_scene_get.result != null) {
					showToast(ErrorCode.getErrorInfo(mContext, ret_scene_get.result));

				} else {

					if (ret_scene_get.scenes != null) {
						// The reply's list replaces the one the switches edit, so toggles that
						// were not applied are lost on each resume.
						scenes = ret_scene_get.scenes;
						// update runs before the two mode switches are set. setChecked calls
						// onCheckedChanged only when the state changes, so checking the week
						// switch here can also set both flags to 1 and hide the layout, which
						// matches the flags it was read from.
						update();
						// A scene counts as on when its flag is 1; if this changes the switch
						// state, onCheckedChanged writes 1 or 0 back into the same entry.
						mSwitcherButtonActive.setChecked(getScenebyName(scenes, "in").flag == 1);
						mSwitcherButtonOut.setChecked(getScenebyName(scenes, "out").flag == 1);
						select = ret_scene_get.select;
						// A select of "in" or "out" names a fixed mode. Any other value shows the
						// mode in now followed by the auto text, for example now "out" gives ": "
						// + away text + "(" + auto text + ")". If now is neither value, the mode
						// part is empty.
						if (select.equals("in")) {
							textView.setText(":  "
									+ mContext.getString(MResource.getStringIdByName(mContext,
											"mcs_home_mode")));
						} else if (select.equals("out")) {
							textView.setText(":  "
									+ mContext.getString(MResource.getStringIdByName(mContext,
											"mcs_away_home_mode")));
						} else {
							String now_scene = "";
							if (ret_scene_get.now.equals("in")) {
								now_scene = mContext.getString(MResource.getStringIdByName(mContext,
										"mcs_home_mode"));
							} else if (ret_scene_get.now.equals("out")) {
								now_scene = mContext.getString(MResource.getStringIdByName(mContext,
										"mcs_away_home_mode"));
							}
							textView.setText(": "
									+ now_scene
									+ "("
									+ mContext.getString(MResource.getStringIdByName(mContext,
											"mcs_auto")) + ")");
						}

					}
				}

			}
		};

	}

	public void initView() {

		mSwitcherButtonActive = (SwitchCompat) findViewById(MResource.getViewIdByName(mContext,
				"active"));
		mSwitcherButtonOut = (SwitchCompat) findViewById(MResource.getViewIdByName(mContext, "out"));
		mSwitcherButtonWeek = (SwitchCompat) findViewById(MResource.getViewIdByName(mContext, "week"));
		layout = (LinearLayout) findViewById(MResource.getViewIdByName(mContext, "sceneLayout"));

		mSwitcherButtonActive.setOnCheckedChangeListener(McldActivityExdevRecord.this);
		mSwitcherButtonOut.setOnCheckedChangeListener(McldActivityExdevRecord.this);
		mSwitcherButtonWeek.setOnCheckedChangeListener(McldActivityExdevRecord.this);
		textView = (TextView) findViewById(MResource.getViewIdByName(mContext, "select_scene"));
		helpButton = (Button) findViewById(MResource.getViewIdByName(this, "button_help"));
		okButton = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));

		button_set = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "button_set"));
		MLog.e("exdev", "help is: " + SharedPrefsUtils.getParam(mContext, "scene_help"));
		// The help dialog opens by itself only while the scene_help preference is true, and the
		// preference is cleared first so that it opens once.
		if ((Boolean) SharedPrefsUtils.getParam(mContext, "scene_help")) {
			SharedPrefsUtils.setParam(mContext, "scene_help", false);
			showDialog(1);
		}
		// Opens the scene list screen for the same device and passes the local flag, so that
		// screen uses the same agent.
		button_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(McldActivityExdevRecord.this,
						McldActivityExdevScenes.class);
				intent.putExtra("SerialNumber", mSerialNumber);
				intent.putExtra("isLocalDevOperation", isLocalDevOperation);
				startActivity(intent);

			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showDialog(1);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				sceneSet();
			}
		});
		View mButtonBack = findViewById(MResource.getViewIdByName(this, "button_back"));
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "record"));
		DisplayMetrics dm = new DisplayMetrics();
		mApp = (McldApp) getApplicationContext();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mContext = this;
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation",false);
		initFunction();
		initView();

	}

	/**
	 * The week switch and the scene layout follow the flags: when both in and out are 1 the switch
	 * is checked and the layout hidden, and any other mix unchecks the switch and shows the
	 * layout.
	 */
	private void update() {
		if (getScenebyName(scenes, "in").flag == 1 && getScenebyName(scenes, "out").flag == 1) {
			layout.setVisibility(View.GONE);
			mSwitcherButtonWeek.setChecked(true);

		} else {
			mSwitcherButtonWeek.setChecked(false);
			layout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton switcherButton, boolean isChecked) {
		// Each mode switch maps to one scene entry, setting its flag to 1 when checked and 0 when
		// not. The list is sent only when Apply is pressed.
		if (switcherButton == mSwitcherButtonActive) {
			if (isChecked) {
				getScenebyName(scenes, "in").flag = 1;
			} else {
				getScenebyName(scenes, "in").flag = 0;
			}
		}
		if (switcherButton == mSwitcherButtonOut) {
			if (isChecked) {
				getScenebyName(scenes, "out").flag = 1;
			} else {
				getScenebyName(scenes, "out").flag = 0;
			}
		}
		// Checking the week switch turns both scenes on, but unchecking it only shows the layout
		// and leaves the flags unchanged.
		if (switcherButton == mSwitcherButtonWeek) {
			if (isChecked) {
				layout.setVisibility(View.GONE);
				getScenebyName(scenes, "in").flag = 1;
				getScenebyName(scenes, "out").flag = 1;
			} else {
				layout.setVisibility(View.VISIBLE);
			}
		}

	}


	@Override
	public void onResume() {
		super.onResume();
		// Fetching on every resume also refreshes this screen after the user returns from the
		// scene list screen.
		getScenesinfo();

	}

	private void getScenesinfo() {
		displayProgressDialog(false);
		mcld_ctx_scene_get ctx_getData = new mcld_ctx_scene_get();
		ctx_getData.sn = mSerialNumber;
		ctx_getData.handler = mAgentScenesGetHandler;
		if (isLocalDevOperation){
			mApp.getLocalAgent(mSerialNumber).scene_get(ctx_getData);
		}else {
			mApp.mAgent.scene_get(ctx_getData);
		}

		setCurrentRequest(ctx_getData);
		setRequestId(ctx_getData.getId());

	}

	private void sceneSet() {
		displayProgressDialog(false);
		ctx_scene_set = new mcld_ctx_scene_set();
		ctx_scene_set.sn = mSerialNumber;
		ctx_scene_set.handler = mAgentScenesetHandler;
		ctx_scene_set.all = 1;
		// The same list object the switches edit is sent, so every toggle since the last fetch
		// goes with it.
		ctx_scene_set.scenes = scenes;
		ctx_scene_set.select = select;
		if (isLocalDevOperation){
			mApp.getLocalAgent(mSerialNumber).scenes_set(ctx_scene_set);
		}else {
			mApp.mAgent.scenes_set(ctx_scene_set);
		}

		setCurrentRequest(ctx_scene_set);
		setRequestId(ctx_scene_set.getId());

	}

	/**
	 * Linear search that returns the first scene whose name equals the given one, or null when
	 * none matches.
	 */
	private mcld_scene getScenebyName(List<mcld_scene> scenes, String name) {
		for (int j = 0; j < scenes.size(); j++) {
			if (scenes.get(j).name.equals(name)) {
				return scenes.get(j);
			}
		}
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mCurrentRequestCtx = null;
	}

	/**
	 * Overridden to keep the request context in this class's static field.
	 */
	@Override
	public void setCurrentRequest(mcld_ctx ctx) {
		mCurrentRequestCtx = ctx;
	}

	@Override
	public void setRequestId(long id) {

		mRequestId = id;
	}

}
