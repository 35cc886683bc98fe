/*
 * Shows and edits one attached sub-device of the device identified by the "SerialNumber" intent
 * extra, covering its name, recording duration, list flags and day/night alarm sensitivity, and
 * lets the user delete it. Every request goes through the local agent when "isLocalDevOperation"
 * is true and through the app-wide agent otherwise, and each reply comes back on one of the
 * Handler fields. Loading is chained: onCreate calls exdevGet, whose reply fills the form and
 * calls getAlarminfo. Applying is chained too: exdevSet, then on success trigger_set, whose reply
 * shows the final toast. Deleting goes from the button to a confirm dialog, then exdevDelete, and
 * a successful reply closes the screen.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.adapter.NewSceneAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_action_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_exdev;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_trigger_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_del;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdevs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_scene_set;
import com.fenletro.cloud.bean.mcld.mcld_scene;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.List;

/**
 * Also acts as the listener for both sensitivity seek bars, so the shared callbacks below tell the
 * day bar from the night bar by reference.
 */
public class McldActivityParameterSet extends McldActivity implements
		SeekBar.OnSeekBarChangeListener {
	private static final int DIALOG_ID_DELETE = 1;
	public McldApp mApp = null;
	/**
	 * Set only when "isLocalDevOperation" is true; in the other case every request uses
	 * mApp.mAgent instead.
	 */
	private mcld_agent mAgent_Local;
	private mcld_ctx_alarm_action_set ctx_alarm_action_set;
	private Button button_delete, button_apply;
	private Context mContext;
	private TextView textview5, textview2, devicename, devicetype;
	private ImageView img;
	private View view1, view2;
	private RelativeLayout relativelayout2, relativelayout3, relativelayout32,
			relativeLayoutBtns;
	private ListView mListView;
	private NewSceneAdapter mAdapter;
	private SeekBar mSeekBarDaytime, mSeekBarNight;
	private TextView mTextViewDaytimeProgress, mTextViewNightProgress;
	/**
	 * Built once in onCreate and kept for the whole screen. The alarm-get reply seeds it and the
	 * seek bars update it, so trigger_set sends whatever it holds at that moment.
	 */
	private mcld_ctx_alarm_trigger_set ctx_alarm_trigger_set; // 放置诱发需要设置的信息
	private EditText editText, editText1;
	private ScrollView sv;
	/**
	 * exdevid and name come from intent extras. nick is set only when the exdevs_get reply
	 * arrives, so it stays null until then.
	 */
	private String mSerialNumber, exdevid, name, nick;
	/**
	 * recordtime is in milliseconds, as read from the device. The edit box shows it in seconds.
	 */
	private int type, index, recordtime;
	private mcld_ctx_exdevs_get ctx_exdevs_get;
	private mcld_ctx_scene_set ctx_scene_set;
	/**
	 * Boxed Boolean, filled from getBooleanExtra with a default of false, so it is non-null by the
	 * time any request is sent.
	 */
	private Boolean isLocalDevOperation;
	/**
	 * Reply to exdevSet. On success it goes on to trigger_set, so alarm settings are sent only
	 * after the device save succeeds. On success the progress dialog from exdevSet stays up until
	 * the alarm-set reply.
	 */
	Handler mAgentExdevSetHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 在这里处理消息
			super.handleMessage(msg);
			mcld_ret_exdev_set ret_exdev_set = (mcld_ret_exdev_set) msg.obj;
			MLog.e("set", "ret_scene_set.result is " + ret_exdev_set.result);
			if (ret_exdev_set.result != null) {
				dismissProgressDialog();
				String s1 = ErrorCode.getErrorInfo(mContext,
						ret_exdev_set.result);
				showToast(s1);
			} else {
				trigger_set();
			}
		}
	};
	/**
	 * The device record taken from the exdevs_get reply. exdevSet edits this same object in place
	 * and sends it back.
	 */
	mcld_exdev exdev;
	/**
	 * Reply to exdevDelete. The progress dialog is dismissed in both cases; a null result means
	 * success and closes the activity, while any other result is shown as a localized error toast.
	 */
	Handler mAgentExdevDeleteHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mcld_ret_exdev_del ret_exdev_del = (mcld_ret_exdev_del) msg.obj;
			MLog.e("exdev_del",
					"ret_exdev_del.result is " + ret_exdev_del.result);
			dismissProgressDialog();
			if (ret_exdev_del.result != null) {
				MLog.e("!null");
				String s = ErrorCode.getErrorInfo(mContext,
						ret_exdev_del.result);
				showToast(s);
			} else {
				finish();
			}
		}
	};
	/**
	 * Passed unchanged to NewSceneAdapter; nothing in this class sets it to true.
	 */
	boolean sup_IO = false;
	/**
	 * Reply to exdevGet. On error it toasts and returns before exdev is assigned. On success it
	 * takes the entry at index 0 from the chosen agent's device list, fills the name and seconds
	 * fields, builds the list adapter, and then starts the alarm-trigger read.
	 */
	Handler mAgentExdevGetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			mcld_ret_exdevs_get ret_exdevs_get = (mcld_ret_exdevs_get) msg.obj;
			dismissProgressDialog();
			if (ret_exdevs_get.result != null) {
				String s = ErrorCode.getErrorInfo(mContext,
						ret_exdevs_get.result);
				showToast(s);
				MLog.e("exdev", "ret_exdevs_get.result" + ret_exdevs_get.result);
				return;
			}
			if (isLocalDevOperation) {
				exdev = mAgent_Local.mExDevs.get_dev_by_index(0);
			} else {
				exdev = mApp.mAgent.mExDevs.get_dev_by_index(0);
			}
			
			nick = exdev.name;
			recordtime = exdev.recordtime;
			
			editText.setText(nick);
			MLog.e("exdev", "record is" + recordtime);
			// Converts milliseconds to whole seconds for display, e.g. 30000 ms shows as "30";
			// integer division drops any remainder, so 1500 ms shows as "1".
			editText1.setText(String.valueOf(recordtime / 1000));
			mAdapter = new NewSceneAdapter(exdev, mContext, sup_IO);
			mListView.setAdapter(mAdapter);
			relativeLayoutBtns.setVisibility(View.VISIBLE);
			sv.smoothScrollTo(0, 0);
			getAlarminfo();
		}
	};
	/**
	 * Reply to getAlarminfo, delivered through AgentHandler's handleMsg rather than handleMessage.
	 * On success it moves both sensitivities onto the seek bars. It also copies the IO and
	 * sensitivity values into ctx_alarm_trigger_set, so a later save that never touches the bars
	 * resends what the device reported. On failure it only logs.
	 */
	Handler mAgentAlarmGetHandler = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();

			mcld_ret_alarm_trigger_get ret_alarm_trigger_get = (mcld_ret_alarm_trigger_get) msg.obj;

			if (ret_alarm_trigger_get.result == null) {
				// setProgress fires onProgressChanged, which refreshes the number labels, but not
				// onStopTrackingTouch. That is why the values are also copied into the context
				// directly below.
				mSeekBarDaytime.setProgress(ret_alarm_trigger_get.sensitivity);
				mSeekBarNight
						.setProgress(ret_alarm_trigger_get.night_sensitivity);

				// 完成列表项的设置
				ctx_alarm_trigger_set.io_input = ret_alarm_trigger_get.io_input;
				ctx_alarm_trigger_set.io_output = ret_alarm_trigger_get.io_output;
				ctx_alarm_trigger_set.sensitivity = ret_alarm_trigger_get.sensitivity;
				ctx_alarm_trigger_set.night_sensitivity = ret_alarm_trigger_get.night_sensitivity;
				relativeLayoutBtns.setVisibility(View.VISIBLE);
				sv.smoothScrollTo(0, 0);
			} else {
				MLog.e("ret_alarm_trigger_get return "
						+ ret_alarm_trigger_get.result);
			}
		}
	};
	/**
	 * Reply to a scene-set request: on error it dismisses the dialog and toasts, and on success it
	 * goes on to exdevSet, which opens a new progress dialog.
	 */
	Handler mAgentScenesetHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mcld_ret_scene_set ret_scene_set = (mcld_ret_scene_set) msg.obj;
			MLog.e("set", "ret_scene_set.result is " + ret_scene_set.result);
			if (ret_scene_set.result != null) {
				dismissProgressDialog();
				String s = ErrorCode.getErrorInfo(mContext,
						ret_scene_set.result);

				showToast(s);
			} else {
				exdevSet();
			}
		}
	};
	/**
	 * Last step of the save chain. A null result shows the "set successfully" message; any other
	 * result is logged and shown as a localized error.
	 */
	Handler mAgentAlarmSetHandler = new AgentHandler() {
		public void handleMsg(Message msg) {
			dismissProgressDialog();

			mcld_ret_alarm_trigger_set ret_alarm_trigger_set = (mcld_ret_alarm_trigger_set) msg.obj;
			if (ret_alarm_trigger_set.result == null)
				showToast(true, MResource.getStringValueByName(mContext,
						"mcs_set_successfully"));
			else {
				MLog.e("ret_alarm_trigger_set return "
						+ ret_alarm_trigger_set.result);
				showToast(ErrorCode.getErrorInfo(mContext,ret_alarm_trigger_set.result));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, views, strings and drawables are all looked up by resource name through
		// MResource rather than through generated R ids.
		setContentView(MResource.getLayoutIdByName(this, "parameterset"));

		mContext = this;
		mApp = (McldApp) mContext.getApplicationContext();
		// 获取资源值
		img = (ImageView) findViewById(MResource.getViewIdByName(this,
				"device"));
		relativelayout2 = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "relativelayout2"));
		relativelayout3 = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "relativelayout3"));
		relativelayout32 = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "relativelayout32"));
		relativeLayoutBtns = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "btn_apply"));
		button_delete = (Button) findViewById(MResource.getViewIdByName(this,
				"button_delete"));
		devicename = (TextView) findViewById(MResource.getViewIdByName(this,
				"devicename"));
		devicetype = (TextView) findViewById(MResource.getViewIdByName(this,
				"devicetype"));

		textview5 = (TextView) findViewById(MResource.getViewIdByName(this,
				"textView5"));
		textview2 = (TextView) findViewById(MResource.getViewIdByName(this,
				"textView2"));
		view1 = findViewById(MResource.getViewIdByName(this, "textView2Above"));
		view2 = findViewById(MResource.getViewIdByName(this, "name"));
		sv = (ScrollView) findViewById(MResource.getViewIdByName(this, "scroll"));

		button_apply = (Button) findViewById(MResource.getViewIdByName(this,
				"button_apply"));

		// onCreateDialog is called directly here and returns null for this id; createConfirmDialog
		// is what actually puts the confirmation on screen.
		button_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCreateDialog(DIALOG_ID_DELETE);
			}
		});
		// Apply starts at exdevSet, so the device record is saved first and the alarm trigger is
		// saved only once that succeeds.
		button_apply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				exdevSet();
			}
		});
		editText = (EditText) findViewById(MResource.getViewIdByName(this,
				"edit_nick"));
		editText1 = (EditText) findViewById(MResource.getViewIdByName(this,
				"edit_video_time"));
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);// 设置键盘上表为完成
		Intent intent = getIntent();
		mSerialNumber = intent.getStringExtra("SerialNumber");
		exdevid = getIntent().getStringExtra("id");
		type = intent.getIntExtra("type", 0);
		index = intent.getIntExtra("index", 0);
		name = intent.getStringExtra("nick");

		isLocalDevOperation = getIntent().getBooleanExtra(
				"isLocalDevOperation", false);
		if (isLocalDevOperation) {
			mAgent_Local = mApp.getLocalAgent(mSerialNumber);
		}

		mListView = (ListView) findViewById(MResource.getViewIdByName(
				mContext, "attachmentlist"));
		devicename.setText("ID : " + exdevid);
		editText.setText(name);
		MLog.e("yangha", "id is " + exdevid);
		MLog.e("yangha", "type is " + type);
		MLog.e("yangha", "record is " + recordtime);
		// Types 5, 6 and 1 each set their own icon, title and visible sections. Any other type
		// keeps the layout's default visibility and has no title set here.
		if (type == 5) {
			editText.setVisibility(View.VISIBLE);
			view1.setVisibility(View.GONE);
			relativelayout2.setVisibility(View.GONE);
			this.setActivityTitle(this
					.getString(MResource.getStringIdByName(mContext,
							"mcs_sos")));
			img.setBackgroundResource(MResource.getDrawableIdByName(mContext,
					"emergency_push"));
			devicetype.setText(MResource.getStringIdByName(mContext,
					"mcs_sos"));
		}

		if (type == 6) {
			editText.setVisibility(View.VISIBLE);
			view1.setVisibility(View.GONE);
			img.setBackgroundResource(MResource.getDrawableIdByName(mContext,
					"door"));
			this.setActivityTitle(this
					.getString(MResource.getStringIdByName(mContext,
							"mcs_magnetic")));
			devicetype.setText(MResource.getStringIdByName(mContext,
					"mcs_magnetic"));
		}
		// Type 1 hides the delete button, so this kind of entry cannot be removed from this
		// screen.
		if (type == 1) {
			button_delete.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			relativelayout3.setVisibility(View.GONE);
			relativelayout2.setVisibility(View.VISIBLE);
			textview5.setVisibility(View.GONE);
			textview2.setVisibility(View.VISIBLE);
			img.setBackgroundResource(MResource.getDrawableIdByName(mContext,
					"scene_move"));
			this.setActivityTitle(this
					.getString(MResource.getStringIdByName(mContext,
							"mcs_motion_detection")));
			devicetype.setText(MResource.getStringIdByName(mContext,
					"mcs_motion_detection"));
		}

		// 列表项设置

		mTextViewDaytimeProgress = (TextView) findViewById(MResource
				.getViewIdByName(this, "daytime_progress"));
		mTextViewNightProgress = (TextView) findViewById(MResource
				.getViewIdByName(this, "night_progress"));

		mSeekBarDaytime = (SeekBar) findViewById(MResource.getViewIdByName(this,
				"seekbar_daytime"));
		mSeekBarNight = (SeekBar) findViewById(MResource.getViewIdByName(this,
				"seekbar_night"));

		mSeekBarDaytime.setOnSeekBarChangeListener(this);
		mSeekBarNight.setOnSeekBarChangeListener(this);

		// Must exist before exdevGet runs, because the alarm-get reply writes into it and the seek
		// bar callbacks may write into it at any time.
		ctx_alarm_trigger_set = new mcld_ctx_alarm_trigger_set();
		setActivityBackEvent();
		// Runs last, after every view and ctx_alarm_trigger_set are ready, because the reply
		// handlers touch both.
		exdevGet();
	}

	// 删除设备
	private void exdevDelete() {
		// Shown before sending; mAgentExdevDeleteHandler dismisses it whatever the result.
		displayProgressDialog();
		mcld_ctx_exdev_del ctx_exdev_del = new mcld_ctx_exdev_del();
		ctx_exdev_del.sn = mSerialNumber;
		ctx_exdev_del.handler = mAgentExdevDeleteHandler;
		ctx_exdev_del.id = exdevid;

		if(isLocalDevOperation){
			mAgent_Local.exdev_del(ctx_exdev_del);
		}
		else{
			mApp.mAgent.exdev_del(ctx_exdev_del);
		}
		
		// Records the request and its id on the base activity, as exdevGet and exdevSet also do.
		// trigger_set and getAlarminfo's reply path do not record anything further.
		setCurrentRequest(ctx_exdev_del);
		setRequestId(ctx_exdev_del.getId());
	}

	// 列表设置

	private void getAlarminfo() {
		// No progress dialog is opened here; the reply handler still calls dismissProgressDialog,
		// closing the one from exdevGet if it is showing.
		mcld_ctx_alarm_trigger_get ctx_alarm_trigger_get = new mcld_ctx_alarm_trigger_get();
		ctx_alarm_trigger_get.sn = mSerialNumber;
		ctx_alarm_trigger_get.handler = mAgentAlarmGetHandler;
		if(isLocalDevOperation){
			mAgent_Local.alarm_trigger_get(ctx_alarm_trigger_get);
		}
		else{
			mApp.mAgent.alarm_trigger_get(ctx_alarm_trigger_get);
		}
		
		setCurrentRequest(ctx_alarm_trigger_get);
		setRequestId(ctx_alarm_trigger_get.getId());
	}

	// 诱发设置信息
	private void trigger_set() {
		ctx_alarm_trigger_set.sn = mSerialNumber;
		ctx_alarm_trigger_set.handler = mAgentAlarmSetHandler;
		if(isLocalDevOperation){
			mAgent_Local.alarm_trigger_set(ctx_alarm_trigger_set);
		}
		else{
			mApp.mAgent.alarm_trigger_set(ctx_alarm_trigger_set);
		}
	}

	// 获取设备信息
	private void exdevGet() {
		displayProgressDialog();
		ctx_exdevs_get = new mcld_ctx_exdevs_get();
		ctx_exdevs_get.sn = mSerialNumber;
		ctx_exdevs_get.handler = mAgentExdevGetHandler;
		// Asks for up to 10 entries starting at 0 for this id; the reply handler reads only the
		// first entry in the agent's list.
		ctx_exdevs_get.flag = 3;
		ctx_exdevs_get.id = exdevid;
		ctx_exdevs_get.counts = 10;
		ctx_exdevs_get.start = 0;
		if(isLocalDevOperation){
			mAgent_Local.exdevs_get(ctx_exdevs_get);	
		}
		else{
			mApp.mAgent.exdevs_get(ctx_exdevs_get);
		}
		

		setCurrentRequest(ctx_exdevs_get);
		setRequestId(ctx_exdevs_get.getId());
	}

	// 设置动作
	private void exdevSet() {
		// Builds a fresh request each time; type 6 also sets isrecord.
		mcld_ctx_exdev_set ctx_exdev_set = new mcld_ctx_exdev_set();
		ctx_exdev_set.sn = mSerialNumber;
		ctx_exdev_set.handler = mAgentExdevSetHandler;
		if (type == 6) {
			ctx_exdev_set.isrecord = true;
		}

		// Writes the edited name and the adapter's flag straight into the shared exdev object
		// before the duration is checked. These edits stay on exdev even if parsing fails and the
		// method returns.
		exdev.name = editText.getText().toString();
		exdev.flag = mAdapter.getFlag();
		
		int c_time = 0;
		try {
			// Converts seconds back to milliseconds, e.g. "30" gives 30000. Empty or non-numeric
			// text throws NumberFormatException, which shows an error toast built from three
			// strings and sends nothing.
			c_time = Integer.parseInt(editText1.getText().toString()) * 1000;
		} catch (NumberFormatException e) {
			showToast(MResource.getStringValueByName(activity, "mcs_input")
					+ MResource.getStringValueByName(activity,
							"mcs_video_duration")
					+ MResource
							.getStringValueByName(activity, "mcs_format_error"));
			return;
		}

		// The typed duration is used only while the duration row is visible; otherwise the value
		// loaded from the device is sent back unchanged.
		if(relativelayout32.getVisibility() == View.VISIBLE)
			exdev.recordtime = c_time;
		else
			exdev.recordtime = recordtime;
		ctx_exdev_set.exdev = exdev;
		// The progress dialog opens only after validation passes, so a parse error never leaves
		// one on screen.
		displayProgressDialog();
		if(isLocalDevOperation){
			mAgent_Local.exdev_set(ctx_exdev_set);
		}
		else{
			mApp.mAgent.exdev_set(ctx_exdev_set);
		}
		

		setCurrentRequest(ctx_exdev_set);
		setRequestId(ctx_exdev_set.getId());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Updates only the label, and does so for user drags and for programmatic setProgress
		// alike; the request context is changed in onStopTrackingTouch.
		if (seekBar == mSeekBarDaytime)
			mTextViewDaytimeProgress.setText(Integer.toString(progress));
		else if (seekBar == mSeekBarNight)
			mTextViewNightProgress.setText(Integer.toString(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// Copies the value only when a drag ends, so one drag writes one value into
		// ctx_alarm_trigger_set rather than one per step.
		if (seekBar == mSeekBarDaytime)
			ctx_alarm_trigger_set.sensitivity = seekBar.getProgress();
		else if (seekBar == mSeekBarNight)
			ctx_alarm_trigger_set.night_sensitivity = seekBar.getProgress();
	}

	/**
	 * Linear search that returns the first scene whose name equals the given one, and null when no
	 * name matches or the list is empty.
	 */
	private mcld_scene getScenebyName(List<mcld_scene> scenes, String name) {

		for (int j = 0; j < scenes.size(); j++) {
			if (scenes.get(j).name.equals(name)) {
				return scenes.get(j);
			}
		}
		return null;

	}

	// 创建dialog的方法,用于提示用户确认是否删除该设备
	@Override
	public Dialog onCreateDialog(int id) {
		// Stays null for DIALOG_ID_DELETE, because createConfirmDialog handles that dialog itself.
		Dialog dialog = null;
		switch (id) {

		case DIALOG_ID_DELETE:
			MLog.e("exdev_del", "exdevid is " + nick);

			// Falls back to exdevid when nick is null or empty, for example before the load reply
			// arrives. The prompt is the localized delete text plus the nick or the id, followed
			// by "?".
			String iPromptInfo = this.getString(MResource.getStringIdByName(
					this, "mcs_delete_device"))
					+ (nick != null && !nick.equals("") ? nick : exdevid)
					+ "?";

			createConfirmDialog(iPromptInfo, new OnConfirmDialogListener() {

				@Override
				public void positive(int id) {
					exdevDelete();
				}

				@Override
				public void negative(int id) {
					// Cancelling only removes the dialog, so nothing is sent to the device.
					removeDialog(DIALOG_ID_DELETE);
				}
			});
			break;

		default:
			// Any other id is left to the base activity.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

}
