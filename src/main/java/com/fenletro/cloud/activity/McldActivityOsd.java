/*
 * Shows and edits a device's on-screen display settings: a name text, enable flags for name, date,
 * time and week, and the date and time formats. onCreate wires the views and loads the format
 * lists, then requests the current settings through the local or cloud agent, and the get handler
 * fills the views and copies the enable flags into the shared ctx_osd_set. Checkbox changes update
 * ctx_osd_set directly, the two format rows open single-choice dialogs that only move the selected
 * indexes, and Apply checks the name and submits ctx_osd_set with the text and formats read at
 * that moment. The module1 view is hidden when the matching device's onset field is "1".
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.Utils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_osd_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_osd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_osd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_osd_set;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityOsd extends McldActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private String[] mDateArray;
	/**
	 * Index into mDateArray; stays 0 until the get reply or the date dialog sets it.
	 */
	private int mDateIndex;
	private String[] mTimeArray;
	/**
	 * The get handler sets this to 0 for a 12-hour reply and 1 otherwise, while submit derives
	 * time_12h by comparing the chosen entry with the 12-hour string, so the two agree only when
	 * entry 0 of the time_format array is that string.
	 */
	private int mTimeIndex;
	private EditText mEditTextName;
	private CheckBox mCheckBoxName;
	private CheckBox mCheckBoxDate;
	private CheckBox mCheckBoxTime;
	private CheckBox mCheckBoxWeek;
	private TextView mTextViewDateFormat;
	private TextView mTextViewTimeFormat;
	private RelativeLayout mRelativeLayoutDate;
	private RelativeLayout mRelativeLayoutTime;
	private Button mButtonApply;
	/**
	 * Single set context reused by every submit: its enable flags come from the get reply and from
	 * checkbox changes, the other fields are filled in submit.
	 */
	mcld_ctx_osd_set ctx_osd_set;
	private String mSerialNumber,mFirmwareVersion;
	/**
	 * Copies of the reply's enable flags, read only to set the checkboxes.
	 */
	private int date_enable,time_enable,text_enable,week_enable;
	private Boolean isLocalDevOperation;
	View nikeSet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_osd"));
		init();
		displayProgressDialog();
		getOsdinfo();
	}

	private void init() {
		ctx_osd_set = new mcld_ctx_osd_set();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation",
						false);
		mFirmwareVersion = getIntent().getStringExtra("mFirmwareVersion");

		setActivityTitle(MResource.getStringValueByName(this, "mcs_osd"));
		setActivityBackEvent();
		nikeSet = findViewById(MResource.getViewIdByName(this, "module1"));
		// Finds the device by serial number in the local or the cloud list; the first match
		// decides, and with no match module1 stays visible.
		if (isLocalDevOperation) {
			for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
				if (mApp.mLocalDevList.get(i).sn.equals(mSerialNumber)) {
					if ("1".equals(mApp.mLocalDevList.get(i).onset)) {
						nikeSet.setVisibility(View.GONE);
					}
					break;
				}
			}
		} else {
			for (int i = 0; i < mApp.mdevslist.size(); i++) {
				if (mApp.mdevslist.get(i).sn.equals(mSerialNumber)) {
					if ("1".equals(mApp.mdevslist.get(i).onset)) {
						nikeSet.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
		mEditTextName = (EditText) findViewById(MResource.getViewIdByName(this, "edit_name"));
		mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);
		mRelativeLayoutDate = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_date"));
		mRelativeLayoutTime = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_time"));
		mRelativeLayoutDate.setOnClickListener(this);
		mRelativeLayoutTime.setOnClickListener(this);
		mCheckBoxName = (CheckBox) findViewById(MResource.getViewIdByName(this, "name_enable"));
		mCheckBoxDate = (CheckBox) findViewById(MResource.getViewIdByName(this, "date_enable"));
		mCheckBoxTime = (CheckBox) findViewById(MResource.getViewIdByName(this, "time_enable"));
		mCheckBoxWeek = (CheckBox) findViewById(MResource.getViewIdByName(this, "week_enable"));
		mCheckBoxName.setOnCheckedChangeListener(this);
		mCheckBoxDate.setOnCheckedChangeListener(this);
		mCheckBoxTime.setOnCheckedChangeListener(this);
		mCheckBoxWeek.setOnCheckedChangeListener(this);
		mTextViewDateFormat = (TextView) findViewById(MResource.getViewIdByName(this, "date_format"));
		mTextViewTimeFormat = (TextView) findViewById(MResource.getViewIdByName(this, "time_format"));
		// Versions at or after "v3.3.1", compared part by part as numbers, get the newer date
		// format list.
		if (mFirmwareVersion != null && mFirmwareVersion.startsWith("v")
				&& Utils.compareVersion(mFirmwareVersion, "v3.3.1") >= 0) {
			// Example: "v3.4.0" gets the newer list, while "3.4.0" (no leading "v") or a null
			// version gets the older one.
			mDateArray = this.getResources().getStringArray(
					MResource.getArrayIdByName(this, "date_format_new"));
		} else {
			mDateArray = this.getResources().getStringArray(
					MResource.getArrayIdByName(this, "date_format"));
		}
		mTimeArray = this.getResources().getStringArray(
				MResource.getArrayIdByName(this, "time_format"));

	}

	private void getOsdinfo() {
		mcld_ctx_osd_get ctx_osd_get = new mcld_ctx_osd_get();
		ctx_osd_get.sn = mSerialNumber;
		ctx_osd_get.handler = mAgentOsdHandler;
		if(isLocalDevOperation){
			mApp.getLocalAgent(mSerialNumber).osd_get(ctx_osd_get);
		}else{
			mApp.mAgent.osd_get(ctx_osd_get);
		}
		setCurrentRequest(ctx_osd_get);
		setRequestId(ctx_osd_get.getId());
	}

	/**
	 * 0 unchecks, 1 checks, and any other value leaves the box as it was.
	 */
	private void setCheckBox(CheckBox checkBox, int enable) {
		if (enable == 0) {
			checkBox.setChecked(false);
		} else if (enable == 1) {
			checkBox.setChecked(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When setCheckBox in the get handler changes a box's state, this listener runs too and
	 * rewrites the same flag from the box state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mCheckBoxName) {
			ctx_osd_set.text_enable = this.booleanToInteger(isChecked);
		} else if (buttonView == mCheckBoxDate) {
			ctx_osd_set.date_enable = this.booleanToInteger(isChecked);
		} else if (buttonView == mCheckBoxTime) {
			ctx_osd_set.time_enable = this.booleanToInteger(isChecked);
		} else if (buttonView == mCheckBoxWeek) {
			ctx_osd_set.week_enable = this.booleanToInteger(isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonApply) {
			// Only ASCII letters and digits pass; the pattern uses "*", so an empty name is
			// accepted, while "Cam 1" is rejected because of the space.
			if (mEditTextName.getText().toString().matches("[0-9a-zA-Z]*")) {
				submit();
			} else {
				showToast(MResource.getStringValueByName(this, "mcs_nick_range_hint"));
			}

		} else if (v == mRelativeLayoutDate) {
			// The dialog preselects mDateIndex; picking an item updates the label and index and
			// closes it, and nothing is sent until Apply.
			new AlertDialog.Builder(this).setTitle(MResource.getStringValueByName(this, "mcs_date_format"))
				.setSingleChoiceItems(mDateArray, mDateIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTextViewDateFormat.setText(mDateArray[which]);
						mDateIndex = which;
						dialog.dismiss();
					}
				}).show();
		} else if (v == mRelativeLayoutTime) {
			new AlertDialog.Builder(this).setTitle(MResource.getStringValueByName(this, "mcs_time_format"))
				.setSingleChoiceItems(mTimeArray, mTimeIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTextViewTimeFormat.setText(mTimeArray[which]);
						mTimeIndex = which;
						dialog.dismiss();
					}
				}).show();
		}
	}

	/**
	 * Fills text, time_12h (1 when the chosen time entry equals the 12-hour string, else 0), the
	 * chosen date string, sn and handler, then dispatches through the agent selected by
	 * isLocalDevOperation; the progress dialog shown afterwards is closed by mAgentOsdsetHandler.
	 */
	public void submit() {
		ctx_osd_set.text = mEditTextName.getText().toString();
		ctx_osd_set.time_12h = MResource.getStringValueByName(this, "mcs_12_hour").equals(mTimeArray[mTimeIndex]) ? 1 : 0;
		ctx_osd_set.date_format = mDateArray[mDateIndex];
		ctx_osd_set.sn = mSerialNumber;
		ctx_osd_set.handler = mAgentOsdsetHandler;
		if(isLocalDevOperation){
			mApp.getLocalAgent(mSerialNumber).osd_set(ctx_osd_set);
		}else{
			mApp.mAgent.osd_set(ctx_osd_set);
		}
		mApp.mDevListForceRefresh = true;
		displayProgressDialog();
		setCurrentRequest(ctx_osd_set);
	}

	/**
	 * Handles the set reply: a null result means success, otherwise the result is logged and shown
	 * as a mapped error.
	 */
	Handler mAgentOsdsetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_osd_set ret_osd_set = (mcld_ret_osd_set) msg.obj;
			if (ret_osd_set.result == null) {
				showToast(true, MResource.getStringValueByName(McldActivityOsd.this, "mcs_set_successfully"));
			} else {
				MLog.e("ret_osd_set return " + ret_osd_set.result);
				showToast(ErrorCode.getErrorInfo(McldActivityOsd.this, ret_osd_set.result));
			}
		}
	};

	/**
	 * Handles the get reply: on success it copies the enable flags into both the int fields and
	 * ctx_osd_set before updating the checkboxes, so ctx_osd_set holds the device's values even
	 * for boxes the user never touches.
	 */
	Handler mAgentOsdHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_osd_get ret_osd_get = (mcld_ret_osd_get) msg.obj;
			if (ret_osd_get.result == null) {
				date_enable = ret_osd_get.date_enable;
				time_enable = ret_osd_get.time_enable;
				text_enable = ret_osd_get.text_enable;
				week_enable = ret_osd_get.week_enable;
				ctx_osd_set.date_enable = ret_osd_get.date_enable;
				ctx_osd_set.time_enable = ret_osd_get.time_enable;
				ctx_osd_set.text_enable = ret_osd_get.text_enable;
				ctx_osd_set.week_enable = ret_osd_get.week_enable;
				String mTimeFormat;
				if (ret_osd_get.time_12h == 0) {
					mTimeFormat = MResource.getStringValueByName(McldActivityOsd.this, "mcs_24_hour");
				} else {
					mTimeFormat = MResource.getStringValueByName(McldActivityOsd.this, "mcs_12_hour");
				}
				mTimeIndex = ret_osd_get.time_12h == 0 ? 1 : 0;
				mTextViewTimeFormat.setText(mTimeFormat);
				String mDateFormat = ret_osd_get.date_format;
				mTextViewDateFormat.setText(mDateFormat);
				// Takes the last matching entry; when the reply's format is not in mDateArray the
				// label still shows the reply's string but mDateIndex keeps its previous value.
				for (int i = 0; i < mDateArray.length; i++) {
					if (mDateFormat.equals(mDateArray[i])) {
						mDateIndex = i;
					}
				}

				setCheckBox(mCheckBoxName, text_enable);
				setCheckBox(mCheckBoxDate, date_enable);
				setCheckBox(mCheckBoxTime, time_enable);
				setCheckBox(mCheckBoxWeek, week_enable);
				String mText = ret_osd_get.text;
				mEditTextName.setText(mText);
				// Places the cursor after the loaded name.
				if (mText.length() != 0) {
					mEditTextName.setSelection(mText.length());
				}
			} else {
				MLog.e("ret_osd_get return " + ret_osd_get.result);
				showToast(ErrorCode.getErrorInfo(McldActivityOsd.this, ret_osd_get.result));
			}
		}
	};
}
