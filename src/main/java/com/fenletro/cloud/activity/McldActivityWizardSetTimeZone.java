/*
 * On creation, a time_zone_get request for the intent's "sn" fills a single-choice list with the
 * camera's zone names. It keeps the city ids at the same positions in mCityArray and preselects
 * the phone's zone. OK sends the checked city id with time_set and goes on to the finish page only
 * when the reply has no error; cancel goes on at once. Both requests are registered with
 * setCurrentRequest, so leaving the screen cancels the pending one.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldActivityWizardFinish;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_zone_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_zone_get;
import com.fenletro.util.MResource;

import java.util.TimeZone;

/**
 * Step of the add-device wizard opened when the camera's time zone differs from the phone's ({sn}): lists the
 * camera's time zones with the phone's one chosen, sets the chosen zone on the camera and goes on to the finish
 * page. Cancel goes on without setting it.
 */
public class McldActivityWizardSetTimeZone extends McldActivity {
	private String mSn;
	private ListView mListView;
	private String[] mCityArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_set_timezone"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_time_zone"));
		mSn = getIntent().getStringExtra("sn");
		mListView = (ListView) findViewById(MResource.getViewIdByName(this, "listview_timezone"));
		findViewById(MResource.getViewIdByName(this, "button_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTimeZone();
			}
		});
		findViewById(MResource.getViewIdByName(this, "button_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
			}
		});

		mcld_ctx_time_zone_get ctx = new mcld_ctx_time_zone_get();
		ctx.sn = mSn;
		ctx.handler = mTimeZoneGetHandler;
		mApp.mAgent.time_zone_get(ctx);
		displayProgressDialog();
		setCurrentRequest(ctx);
	}

	Handler mTimeZoneGetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_time_zone_get ret = (mcld_ret_time_zone_get) msg.obj;
			// A reply missing either array counts as a failure as well. The list then stays empty
			// and mCityArray stays null, so OK does nothing.
			if (ret.result != null || ret.zoneArray == null || ret.cityArray == null) {
				showToast(ErrorCode.getErrorInfo(McldActivityWizardSetTimeZone.this, ret.result));
				return;
			}
			// setTimeZone reads mCityArray at the checked list position, so the names in zoneArray
			// and the ids in cityArray are taken to line up position by position.
			mCityArray = ret.cityArray;
			mListView.setAdapter(new ArrayAdapter<String>(McldActivityWizardSetTimeZone.this,
					android.R.layout.simple_list_item_single_choice, ret.zoneArray));
			// the phone's own zone, else the first with the phone's offset
			TimeZone phone = TimeZone.getDefault();
			// An exact id match breaks out at once. An offset match is kept only if it is the
			// first one, and a later exact match still replaces it. For example, with the phone on
			// Europe/Paris and cities [Europe/Berlin, Europe/Paris], i=0 sets index 0 by the
			// shared +1h offset, then i=1 matches the id and breaks with index 1. An id Java does
			// not know reads as GMT, with offset zero.
			int index = -1;
			for (int i = 0; i < mCityArray.length; i++) {
				if (mCityArray[i].equals(phone.getID())) {
					index = i;
					break;
				}
				if (index < 0 && TimeZone.getTimeZone(mCityArray[i]).getRawOffset() == phone.getRawOffset()) {
					index = i;
				}
			}
			// With no match, no row is checked, and OK does nothing until the user picks one.
			if (index >= 0) {
				mListView.setItemChecked(index, true);
				mListView.setSelection(index);
			}
		}
	};

	private void setTimeZone() {
		// getCheckedItemPosition gives -1 when no row is checked.
		int index = mListView.getCheckedItemPosition();
		if (mCityArray == null || index < 0) {
			return;
		}
		mcld_ctx_time_set ctx = new mcld_ctx_time_set();
		ctx.sn = mSn;
		ctx.timezone = mCityArray[index];
		ctx.auto_sync = 1;
		ctx.type = "NTP";
		ctx.handler = mTimeSetHandler;
		mApp.mAgent.time_set(ctx);
		displayProgressDialog();
		setCurrentRequest(ctx);
	}

	Handler mTimeSetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_time_set ret = (mcld_ret_time_set) msg.obj;
			// A null result means success. On error the screen stays, so the user can retry or
			// cancel.
			if (ret.result == null) {
				onFinish();
			} else {
				showErrFromSdk(ret.result);
			}
		}
	};

	private void onFinish() {
		// createIntent also carries this screen's "SerialNumber" extra when it has one; the serial
		// number goes on separately as "sn".
		startActivity(createIntent(McldActivityWizardFinish.class).putExtra("sn", mSn));
		finish();
	}
}
