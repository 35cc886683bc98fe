/*
 * Shows and changes the scene of one device, whose serial number comes from the launching intent:
 * home ("in"), automatic ("auto") or away ("out"). onCreate finds the views, then getScenesinfo
 * asks an agent for the current scene. The agent is the per-device local agent when
 * isLocalDevOperation is set, otherwise the app's shared mAgent. The reply handler maps the
 * reported scene to index 0, 1 or 2 and draws it with updateUI. Taps on the home or away layouts
 * and toggles of the auto switch go through sceneset; on success its handler redraws from
 * selectScene and refreshes the device list.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.Iterator;
import java.util.List;

/**
 * Implements OnCheckedChangeListener only to receive changes of auto_mode_switch, the one view
 * init registers it on.
 */
public class McldActivityExdevScenes extends McldActivity implements CompoundButton.OnCheckedChangeListener {

	private Context mContext;
	private String mSerialNumber;
	public McldApp mApp = null;
	private GridView mGridView;
	private PullToRefreshGridView mPullRefreshGridView;
	private List<mcld_exdev> exdevs;
	/**
	 * Read from the intent in onCreate; chooses between mApp.getLocalAgent(mSerialNumber) and
	 * mApp.mAgent for every scene get and set, and is passed on to the auto-set screen.
	 */
	boolean isLocalDevOperation;
	private Boolean isdisplay = true;
	private View button_help;
	private ImageButton button_close;
	private View autoSetLayout;
	private View home_btn;
	private View away_btn;
	private View auto_btn_set;
	private TextView home_text_tip;
	private TextView away_text_tip;
	private TextView home_text;
	private TextView away_text;
	private TextView auto_text;
	private AppCompatRadioButton home_mode_readio;
	private AppCompatRadioButton away_mode_readio;
	private SwitchCompat auto_mode_switch;
	private View home_Layout;
	private View away_Layout;
	private static int MotionType = 0;
	private static int Emergency_PushType = 5;
	private static int DoorType = 6;
	/**
	 * Index order matches the scene numbers held in selectScene and used by updateUI: 0 is "in", 1
	 * "auto", 2 "out"; updateUI has no branch for index 3, "quiet".
	 */
	private String[] scenes = { "in", "auto", "out", "quiet" };
	/**
	 * Replaced by a new request object on every sceneset call.
	 */
	private mcld_ctx_scene_set scene_set;
	/*
	 * 当前的场景
	 */
	private int selectScene;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource.getLayoutIdByName(this, "activity_scenes"));
		mContext = this;
		mApp = (McldApp) mContext.getApplicationContext();
		// Used as the sn of every get and set request and as the key for the local agent lookup.
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		MLog.e("exdev", "sn is " + mSerialNumber);
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		setActivityBackEvent();
		// init must run before getScenesinfo, because the reply handler calls updateUI, which uses
		// the views that init looks up.
		init();
		getScenesinfo();
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v == autoSetLayout) {

				// The auto-set screen gets the same serial number and local/remote flag, so it
				// talks to the device through the same kind of agent.
				Intent intent = new Intent(McldActivityExdevScenes.this, McldActivityExdevAutoSet.class);
				intent.putExtra("SerialNumber", McldActivityExdevScenes.this.mSerialNumber);
				intent.putExtra("isLocalDevOperation", isLocalDevOperation);
				startActivity(intent);

			} else if (v == home_Layout) {
				// selectScene is set before the request is sent, because the set handler redraws
				// from it on success; home is 0 and away is 2.
				selectScene = 0;
				sceneset("in");
			} else if (v == away_Layout) {
				selectScene = 2;
				sceneset("out");
			} else if (v == button_help) {
				startActivity(new Intent(mContext, McldActivitySceneHelp.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		}
	};

	/**
	 * Views are found by resource name through MResource. Only the help button and three layouts
	 * get the click listener, and only the switch gets the checked-change listener; the buttons,
	 * texts and tips only show state.
	 */
	private void init() {

		home_btn = findViewById(MResource.getViewIdByName(mContext, "home_btn"));
		auto_mode_switch = (SwitchCompat) findViewById(MResource.getViewIdByName(mContext, "auto_mode_switch"));
		away_btn = findViewById(MResource.getViewIdByName(mContext, "away_btn"));

		home_text = (TextView) findViewById(MResource.getViewIdByName(mContext, "home_text"));
		auto_text = (TextView) findViewById(MResource.getViewIdByName(mContext, "auto_text"));
		away_text = (TextView) findViewById(MResource.getViewIdByName(mContext, "away_text"));

		home_text_tip = (TextView) findViewById(MResource.getViewIdByName(mContext, "home_text_tip"));
		away_text_tip = (TextView) findViewById(MResource.getViewIdByName(mContext, "away_text_tip"));

		home_Layout = findViewById(MResource.getViewIdByName(this, "home_Layout"));
		away_Layout = findViewById(MResource.getViewIdByName(this, "away_Layout"));
		autoSetLayout = findViewById(MResource.getViewIdByName(this, "autoSetLayout"));

		home_mode_readio = (AppCompatRadioButton)findViewById(MResource.getViewIdByName(mContext, "home_mode_readio"));
		away_mode_readio = (AppCompatRadioButton)findViewById(MResource.getViewIdByName(mContext, "away_mode_readio"));


		auto_btn_set = findViewById(MResource.getViewIdByName(this, "auto_btn_set"));

		button_help = findViewById(MResource.getViewIdByName(mContext, "button_help"));

		button_help.setOnClickListener(mOnClickListener);
		autoSetLayout.setOnClickListener(mOnClickListener);
		home_Layout.setOnClickListener(mOnClickListener);
		away_Layout.setOnClickListener(mOnClickListener);

		auto_mode_switch.setOnCheckedChangeListener(this);



	}

	/**
	 * The reply arrives on mAgentScenesGetHandler, which dismisses the progress dialog shown here.
	 */
	private void getScenesinfo() {
		displayProgressDialog(false);
		mcld_ctx_scene_get ctx_scene_get = new mcld_ctx_scene_get();
		ctx_scene_get.sn = mSerialNumber;
		ctx_scene_get.handler = mAgentScenesGetHandler;
		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
			mAgent.scene_get(ctx_scene_get);
		} else {
			mApp.mAgent.scene_get(ctx_scene_get);
		}
		setCurrentRequest(ctx_scene_get);
		setRequestId(ctx_scene_get.getId());
	}

	/**
	 * Sets the radio, text, button and tip of the home option to the same checked/selected state;
	 * setAwayCheck does the same for the away option.
	 */
	public void setHomeCheck( boolean isCheck) {
		home_mode_readio.setChecked(isCheck);
		home_text.setSelected(isCheck);
		home_btn.setSelected(isCheck);
		home_text_tip.setSelected(isCheck);
	}

	public void setAwayCheck( boolean isCheck) {
		away_mode_readio.setChecked(isCheck);
		away_text.setSelected(isCheck);
		away_btn.setSelected(isCheck);
		away_text_tip.setSelected(isCheck);
	}

	/**
	 * Only touches auto_text; updateUI sets the switch itself.
	 */
	public void setAutoCheck( boolean isCheck) {
		auto_text.setSelected(isCheck);
	}

	/**
	 * In auto mode both manual choices are disabled and their radios hidden; INVISIBLE keeps their
	 * layout space. The set-failure handler reads home_Layout.isEnabled() to tell whether auto
	 * mode is currently drawn.
	 */
	public void setAway_HomeEnabled( boolean isEnabled) {
		home_mode_readio.setVisibility(isEnabled?View.VISIBLE:View.INVISIBLE);
		home_text.setEnabled(isEnabled);
		home_btn.setEnabled(isEnabled);
		home_text_tip.setEnabled(isEnabled);
		home_Layout.setEnabled(isEnabled);

		away_mode_readio.setVisibility(isEnabled?View.VISIBLE:View.INVISIBLE);
		away_text.setEnabled(isEnabled);
		away_btn.setEnabled(isEnabled);
		away_text_tip.setEnabled(isEnabled);
		away_Layout.setEnabled(isEnabled);

	}

	/**
	 * Set just before updateUI(1, ...), or before the switch is turned back after a failed set,
	 * so the onCheckedChanged fired by auto_mode_switch.setChecked does not send a scene back to
	 * the device. It is cleared
	 * only by the next callback, whichever button triggers it.
	 */
	boolean isFristAuto = false;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Swallows exactly one callback, the one caused by drawing a reported "auto" scene or by
		// turning the switch back after a failed set.
		if (isFristAuto) {
			isFristAuto = false;
			return;
		}
		if (buttonView == auto_mode_switch) {
			if (isChecked) {
				selectScene = 1;
				sceneset("auto");
			} else {
				selectScene = 2;
				sceneset("out");
			}
		}

	}

	@SuppressLint("SetTextI18n")
	private void updateUI( int select, @Nullable String auto_select) {

		away_btn.setSelected(select == 2);
		// CompoundButton calls the listener only when the state really changes. On the success
		// path the switch already holds the value the user gave it, so this call sends no second
		// request.
		auto_mode_switch.setChecked(select == 1);
		home_btn.setSelected(select == 0);
		away_text.setSelected(select == 2);
		auto_text.setSelected(select == 1);
		home_text.setSelected(select == 0);
		home_text_tip.setSelected(select == 0);
		away_text_tip.setSelected(select == 2);

		switch (select) {
			case 0:
				setHomeCheck(true);
				setAwayCheck(false);

				break;
			case 1: // 自动模式
			{

				setAway_HomeEnabled(false);
				setAutoCheck(true);

				selectScene = 1;

				String nowStr = "";
				if ("in".equals(auto_select)) {
					nowStr = MResource.getStringValueByName(mContext, "mcs_home_mode");
				} else if ("out".equals(auto_select)) {
					nowStr = MResource.getStringValueByName(mContext, "mcs_away_home_mode");
				}
				auto_text.setText(MResource.getStringValueByName(mContext, "mcs_auto_switch_mode") + (TextUtils.isEmpty(nowStr) ? "" : ("(" + nowStr + ")")));

				break;
			}
			case 2:
				// Clears any "(home)" or "(away)" suffix left from a previous auto display.
				auto_text.setText(MResource.getStringValueByName(mContext, "mcs_auto_switch_mode"));
				setAway_HomeEnabled(true);
				setAwayCheck(true);
				setHomeCheck(false);

				break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MLog.e("exdev", "onresume");
	}


	/**
	 * Searches the shared agent's device list with a case-insensitive serial number match and
	 * returns the first hit. It returns null when mApp or the list is null or when nothing
	 * matches.
	 */
	private mcld_dev getIpcObjById(String id) {
		mcld_dev dev = null;
		if (mApp == null || mApp.mAgent.mDevs.getDevs() == null) {
			MLog.e("mcld dev null");
			return null;
		}
		for (Iterator<mcld_dev> iterator = mApp.mAgent.mDevs.getDevs().iterator(); iterator.hasNext();) {
			dev = iterator.next();
			if (dev.sn.equalsIgnoreCase(id)) {
				return dev;
			}
		}

		MLog.e("mcld dev null");
		return null;
	}

	/**
	 * Every call builds a new request with all fixed at 0. The reply goes to
	 * mAgentSceneSetHandler, which reads selectScene, so callers must set selectScene first.
	 */
	private void sceneset(String select) {
		displayLoadingDialog();
		scene_set = new mcld_ctx_scene_set();
		scene_set.sn = mSerialNumber;
		scene_set.select = select;
		scene_set.all = 0;
		scene_set.handler = mAgentSceneSetHandler;

		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
			mAgent.scene_set(scene_set);
		} else {
			mApp.mAgent.scene_set(scene_set);
		}
	}

	/*
	 * 获取场景列表的Handler
	 */
	Handler mAgentScenesGetHandler = new AgentHandler() {

		@Override
		public void handleMsg(Message msg) {
			mcld_ret_scene_get ret_scene_get = (mcld_ret_scene_get) msg.obj;
			dismissProgressDialog();

			if (ret_scene_get.result != null) {
				showToast(ErrorCode.getErrorInfo(mContext, ret_scene_get.result));
			} else {

				MLog.e("exdev", "ret_dev_info_get.scene is" + ret_scene_get.scenes);
				if (ret_scene_get.scenes != null) {
					String select = ret_scene_get.select;
					if (select.equals("in")) {
						updateUI(0, ret_scene_get.now);
					}
					if (select.equals("out")) {
						updateUI(2, ret_scene_get.now);
					}
					if (select.equals("auto")) {
						isFristAuto = true;
						updateUI(1, ret_scene_get.now);
					}
				}

			}

		}
	};

	/*
	 * 设置场景的handler
	 */
	Handler mAgentSceneSetHandler = new Handler() {
		// On success the device list is refreshed and the screen is redrawn from selectScene with
		// a null now, so the auto label has no suffix.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_scene_set ret_scene_set = (mcld_ret_scene_set) msg.obj;
			dismissProgressDialog();
			// On failure a toast is shown and a toggled switch is turned back to match the
			// home/away controls. selectScene has already changed.
			if (ret_scene_set.result != null) {
				showToast(ErrorCode.getErrorInfo(mContext, ret_scene_set.result));
				// Example: the user turns auto on and the set fails. The switch is checked and
				// home_Layout is still enabled, both true, so the switch is flipped back off.
				// Turning auto off from auto gives false and false and flips it back on. A failed
				// home or away tap gives false and true, so the switch is left alone.
				if (auto_mode_switch.isChecked() == home_Layout.isEnabled()) {
					isFristAuto = true;
					auto_mode_switch.setChecked(!auto_mode_switch.isChecked());
				}
			} else {

				refreshAll();
				updateUI(selectScene,null);

			}

		}
	};

	/**
	 * Sent through mApp.mAgent with no filter. The reply goes to mAgentRefreshHandler, which only
	 * calls the base handleMessage, so nothing here reads the refreshed list.
	 */
	public void refreshAll() {

		mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
		ctx_devs_refresh.filter = null;
		ctx_devs_refresh.handler = mAgentRefreshHandler;
		mApp.mAgent.devs_refresh(ctx_devs_refresh);
	}

	// 刷新设备列表的Handler
	Handler mAgentRefreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
}
