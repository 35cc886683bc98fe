/*
 * A settings screen that reads, shows and writes a device's date, time, time zone, NTP server and
 * auto-sync flag through an mcld_agent. A local agent is used when the intent marks the device as
 * local; otherwise the shared app agent is used. On create it asks for the zone list first, and
 * its reply then asks for the current time. The time reply fills the screen and seeds the shared
 * ctx_time_set request. The pickers and the zone dialog edit that request, and Apply sends it. A
 * runnable reposts itself every second to tick the shown clock while auto sync is on.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_time_zone_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_zone_get;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.cloud.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class McldActivityDateAndTime extends McldActivity implements
		View.OnClickListener, SwitcherButton.onCheckChangeListener {

	private String mSerialNumber;
	private Context mContext;
	
	private TextView mTextViewDate;
	private TextView mTextViewTime;
	
	private TextView mTextViewTimezone;
	private RelativeLayout mRelativeLayoutDate;
	private RelativeLayout mRelativeLayoutTime;
	private RelativeLayout mRelativeLayoutTimezone;
	private ClearEditText mEditTextServer;
	private Button mButtonApply;
	private SwitcherButton mSwitcherButton;

	/**
	 * Tick latch for the runnable: set to 1 when time data exists, then reset to 0 after each
	 * redraw; the picker and time replies also reset it.
	 */
	int flag = 0;
	/**
	 * One request object shared by the fetch reply, the pickers, the zone dialog and settings(),
	 * so fields the user leaves alone go back unchanged on Apply.
	 */
	mcld_ctx_time_set  ctx_time_set= new mcld_ctx_time_set();
	/**
	 * True while a post-apply re-fetch is pending; it pauses the ticking runnable until the time
	 * reply clears it.
	 */
	private Boolean isSet=false;
	private boolean isAutosyn;
	private Calendar mCalendar;
	
	/**
	 * Position in the parallel zone arrays; -1 means no match, which also leaves the choice dialog
	 * with nothing checked.
	 */
	private int mTimeZoneIndex=-1;
	
	private static final int DATEPICKERDIALOG = 0;
	private static final int TIMEPICKERDIALOG = 1;
	/**
	 * Display names, UTC strings and city ids are read as parallel arrays, so one index picks the
	 * matching entry in each.
	 */
	private String[] timeZonesArray;
	private String[] timeUtcArray;
	private String[] timeCityArray;
	private String[] mLocalTimeZoneArray;

	mcld_ret_time_get ret_time_get;
	mcld_ret_time_zone_get ret_time_zone_get;
	
	/**
	 * Local copy of the device clock that the runnable advances between fetches.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;
	private double timezone;

	private Boolean isLocalDevOperation;
	private mcld_ret_dev_info_get ret_dev_info_get;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_date_and_time"));
		mContext=this;
		// Views must be bound before the zone request, since its reply chain writes into them.
		init();
		getTimeZoneInfo();
		mHandle.post(updateTimeRunnable);
	}

	private void init() {
		isLocalDevOperation = getIntent().getBooleanExtra(
				"isLocalDevOperation", false);
		setActivityTitle(MResource.getStringValueByName(this, "mcs_date_time"));
		setActivityBackEvent();
		mButtonApply=(Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);
		
		mLocalTimeZoneArray=this.getResources().getStringArray(MResource.getArrayIdByName(this, "time_zone"));

		
		mSerialNumber = getIntent().getStringExtra(
				"SerialNumber");
		mEditTextServer = (ClearEditText) findViewById(MResource.getViewIdByName(this, "time_server"));
		mRelativeLayoutDate = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_date"));
		mRelativeLayoutTime = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_time"));
		mRelativeLayoutTimezone = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_timezone"));
		mRelativeLayoutDate.setOnClickListener(this);
		mRelativeLayoutTime.setOnClickListener(this);
		mRelativeLayoutTimezone.setOnClickListener(this);
		mTextViewDate = (TextView)findViewById(MResource.getViewIdByName(this, "date_view"));
		mTextViewTime = (TextView)findViewById(MResource.getViewIdByName(this, "time_view"));
		mTextViewTimezone = (TextView)findViewById(MResource.getViewIdByName(this, "show_timezone"));
		mSwitcherButton = (SwitcherButton) findViewById(MResource.getViewIdByName(this,"switcher_sync"));
		mSwitcherButton.setOnCheckChangeListener(this);

		// The calendar is fixed to the Shanghai zone and keeps the instant captured here, which
		// the time picker uses for seconds.
		mCalendar = Calendar.getInstance(Locale.CHINA);
		mCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

	}

	/**
	 * The reply goes to mAgentTimeGetHandler, and the request is registered as the current one
	 * with its id.
	 */
	private void getDateAndTimeinfo() {
		mcld_ctx_time_get ctx_time_get = new mcld_ctx_time_get();
		ctx_time_get.sn = mSerialNumber;
		ctx_time_get.handler = mAgentTimeGetHandler;
		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
			mAgent.time_get(ctx_time_get);
		} else {
			mApp.mAgent.time_get(ctx_time_get);
		}
		setCurrentRequest(ctx_time_get);
		setRequestId(ctx_time_get.getId());
	}

	/**
	 * The loading dialog shown here is dismissed by the time reply, which this request triggers in
	 * turn.
	 */
	private void getTimeZoneInfo() {
		displayLoadingDialog();
		mcld_ctx_time_zone_get ctx_time_zone_get = new mcld_ctx_time_zone_get();
		ctx_time_zone_get.sn = mSerialNumber;
		ctx_time_zone_get.handler = handlerTimeZoneGetAck ;
		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
			mAgent.time_zone_get(ctx_time_zone_get);
		} else {
			mApp.mAgent.time_zone_get(ctx_time_zone_get);
		}
		setCurrentRequest(ctx_time_zone_get);
		setRequestId(ctx_time_zone_get.getId());
	}
	
	
	private void updateDate(int year,int month,int day) {
		MLog.e("timezone", "update");
		// Pads month and day to two digits, so month 3 and day 9 render as 03 and 09.
		mTextViewDate.setText(new StringBuffer().append(year).append("-")
				.append((month < 10) ? "0" : "").append(month).append("-")
				.append((day < 10) ? "0" : "").append(day));
	}

	private void updateTime(int hour,int minute,int second) {
		// Pads each field to two digits, so 9, 5, 0 shows as 09:05:00.
		mTextViewTime.setText(new StringBuffer().append((hour < 10) ? "0" : "").append(hour)
				.append(":").append((minute < 10) ? "0" : "").append(minute).append(":").append((second<10)? "0":"").append(second));
	}
	

	// Ticks the displayed device clock once per second while auto sync is on
	Runnable updateTimeRunnable = new Runnable() {
		public void run() {
			if (isAutosyn&&!isSet) {

				// Once time data exists, the latch is set on every tick, so each tick redraws.
				if(ret_time_get != null&&flag==0){
					flag = 1;
				}
				
				if(flag==1){
					// Wraps hours past 24 or below zero into a day: 25 shows as 01, and -2 shows
					// as 22.
					if(hour>24){
						// The post-increment shows the current second and then advances it for the
						// next tick.
						updateTime(hour-24,minute,second++);
					}else if(hour<0){
						updateTime(24+hour,minute,second++);
					}else{
						updateTime(hour,minute,second++);
					}

					updateDate(year,month,day);
					
					flag=0;
				}
				
				// Carries overflow upward: 23:59:59 shows, second becomes 60, then rolls to 0,
				// minute 60 to 0 and hour 24 to 0, so the next tick shows 00:00:00.
				if(second==60){
					second=0;
					minute++;
					if(minute==60){
						minute=0;
						hour++;
						if(hour==24){
							hour=0;
						}
					}
				}
			}
			// Reschedules itself unconditionally; only onDestroy removes it.
			mHandle.postDelayed(updateTimeRunnable, 1000);
		}
	};

	Handler mAgentTimeGetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			
			ret_time_get = (mcld_ret_time_get) msg.obj;
	
		
			// A null result means success.
			if (ret_time_get != null && ret_time_get.result == null ) {
						flag = 0;
						updateDate(ret_time_get.year, ret_time_get.mon,
								ret_time_get.day);
						
						// Uses the same hour wrapping as the runnable, so the first draw matches
						// later ticks.
						if(ret_time_get.hour>24){
							updateTime(ret_time_get.hour-24,ret_time_get.min,ret_time_get.sec);
						}else if(ret_time_get.hour<0){
							updateTime(24+ret_time_get.hour,ret_time_get.min,ret_time_get.sec);
						}else{
							updateTime(ret_time_get.hour,ret_time_get.min,ret_time_get.sec);
						}
						
						year = ret_time_get.year;
						month = ret_time_get.mon;
						day = ret_time_get.day;
						hour = ret_time_get.hour;
						minute = ret_time_get.min;
						second = ret_time_get.sec;

						// Seeds the outgoing request with the device's current values, so a
						// partial edit keeps the rest.
						ctx_time_set.year=ret_time_get.year;
						ctx_time_set.mon=ret_time_get.mon;
						ctx_time_set.day=ret_time_get.day;
						ctx_time_set.hour=ret_time_get.hour;
						ctx_time_set.min=ret_time_get.min;
						ctx_time_set.sec=ret_time_get.sec;
						ctx_time_set.ntp_addr=ret_time_get.ntp_addr;
						ctx_time_set.timezone=ret_time_get.timezone;
						
						MLog.e("timezone", "hour is" + ctx_time_set.hour);
						MLog.e("timezone", "minute is" + ctx_time_set.min);
						MLog.e("timezone", "second is" + ctx_time_set.sec);
						MLog.e("timezone", "timezone is" + ret_time_get.timezone);
						
						// Looks up the device zone in city ids first, then UTC strings, then
						// display names, and keeps the first hit. The arrays are only set once the
						// zone reply has run.
						if(timeCityArray!=null){
							mTimeZoneIndex=getIndex(ret_time_get.timezone, timeCityArray);
						}
						if(mTimeZoneIndex<0&&timeUtcArray!=null){
							mTimeZoneIndex=getIndex(ret_time_get.timezone, timeUtcArray);
						}
						if(mTimeZoneIndex<0&&timeZonesArray!=null){
							mTimeZoneIndex=getIndex(ret_time_get.timezone, timeZonesArray);	
						}
						
						// A zone string containing UTC is shown as is; otherwise the matched
						// display name is shown, or the raw string if no index matched.
						if(ret_time_get.timezone.contains("UTC")){
							setTextViewTimezone(ret_time_get.timezone);
						}else if(timeZonesArray!=null&&timeZonesArray.length>mTimeZoneIndex&&mTimeZoneIndex>=0){
								setTextViewTimezone(timeZonesArray[mTimeZoneIndex]);
						}else{
							setTextViewTimezone(ret_time_get.timezone);
						}
						
						mEditTextServer.setText(ret_time_get.ntp_addr);
						// The device flag 1 means auto sync; the switch and the clickable state of
						// the date and time rows follow it.
						isAutosyn = (ret_time_get.auto_sync == 1);
						mSwitcherButton.setChecked(isAutosyn);
						mRelativeLayoutDate.setClickable(!isAutosyn);
						mRelativeLayoutTime.setClickable(!isAutosyn);
						// Clearing this resumes the runnable after a post-apply re-fetch.
						isSet=false;
						
						
			} else {
				MLog.e("ret_time_get return " + ret_time_get.result);
				showToast(ErrorCode.getErrorInfo(McldActivityDateAndTime.this,
						ret_time_get.result));
			}
		}
	};
	
	
	/**
	 * Linear search that returns the first position equal to value, or -1 when none match or items
	 * is empty; value must be non-null.
	 */
	private int getIndex(String value,String[] items){
		int index=-1;
		for(int i=0;i<items.length;i++){
			if(value.equals(items[i])){
				index=i;
				break;
			}
		}
		return index;
	}
	
	
	Handler handlerTimeZoneGetAck = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			ret_time_zone_get = (mcld_ret_time_zone_get) msg.obj;
		
			// Device lists are used only when there is no error and zoneArray is present.
			// Otherwise the bundled resource array serves as both names and UTC strings, and the
			// city array is left as it was.
			if (ret_time_zone_get.result == null&&ret_time_zone_get.zoneArray!=null) {
				timeZonesArray=ret_time_zone_get.zoneArray;
				timeUtcArray=ret_time_zone_get.utcArray;
				timeCityArray=ret_time_zone_get.cityArray;
			}else{
				timeZonesArray=mLocalTimeZoneArray;
				timeUtcArray=mLocalTimeZoneArray;
				
			}
			// Fetches the time only after the zone arrays are in place, so the index lookup in the
			// time reply can use them.
			getDateAndTimeinfo();
			MLog.e("ret_time_zone_get return " + ret_time_zone_get.result);		
		}
	};
	
	private Handler mHandle = new Handler();

	Handler mAgentTimeSetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_time_set ret_time_set = (mcld_ret_time_set) msg.obj;
			if (ret_time_set.result == null) {
				showToast(true,
						MResource.getStringValueByName(McldActivityDateAndTime.this, "mcs_set_successfully"));
				// With auto sync the device may set its own clock, so the time is fetched again,
				// and isSet pauses ticking until that reply arrives.
				if (McldActivityDateAndTime.this.isAutosyn) {
					isSet = true;
					getDateAndTimeinfo();
				}
				// The tick state takes the values just sent; the re-fetch reply, when it comes,
				// overwrites them.
				year = ctx_time_set.year;
				month = ctx_time_set.mon;
				day = ctx_time_set.day;
				hour = ctx_time_set.hour;
				minute = ctx_time_set.min;
				second = ctx_time_set.sec;

			} else {
				MLog.e("ret_time_set return " + ret_time_set.result);
				showToast(ErrorCode
						.getErrorInfo((McldActivityDateAndTime.this),
								ret_time_set.result));
			}
		}
	};

	private void dev_info_get() {
		if (!isSet) {
			displayLoadingDialog();
		}

		mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
		ctx_dev_info_get.sn = mSerialNumber;
		ctx_dev_info_get.handler = mAgentDevinfoHandler;
		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
			mAgent.dev_info_get(ctx_dev_info_get);
		} else {
			mApp.mAgent.dev_info_get(ctx_dev_info_get);
		}
	}

	Handler mAgentDevinfoHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
			if (ret_dev_info_get.result != null) {
				dismissProgressDialog();
				MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
				showToast(ErrorCode.getErrorInfo(mContext,
						ret_dev_info_get.result));
			} else {
				timezone = ret_dev_info_get.timeZone;
				MLog.e("devtimezone", "timezone is " + timezone);

				if (isSet) {
					dismissProgressDialog();
					showToast(
							true,
							MResource.getStringValueByName(
									McldActivityDateAndTime.this, "mcs_set_successfully"));
				}else{
					getTimeZoneInfo();
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}



	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
		// Also gates the ticking runnable, which only advances the clock while this is true.
		isAutosyn=isChecked;
		// Manual date and time rows are disabled while auto sync is on.
		if(isChecked){
			mRelativeLayoutDate.setClickable(false);
			mRelativeLayoutTime.setClickable(false);
		}else{
			mRelativeLayoutDate.setClickable(true);
			mRelativeLayoutTime.setClickable(true);
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v==mRelativeLayoutDate){
			// showDialog calls onCreateDialog, which gives null until a time reply has been
			// received.
			showDialog(DATEPICKERDIALOG);
		}else if(v==mRelativeLayoutTime){
			showDialog(TIMEPICKERDIALOG);
		}else if(v==mButtonApply){
			// Marks the device list to be refreshed after a change.
			mApp.mDevListForceRefresh=true;
			settings();
		}  else if (v == mRelativeLayoutTimezone) {
			AlertDialog alert = new AlertDialog.Builder(McldActivityDateAndTime.this)
					.setTitle(MResource.getStringValueByName(this,"mcs_time_zone")).setSingleChoiceItems(timeZonesArray,mTimeZoneIndex, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stores the picked position and writes the matching zone into the
							// request, preferring the city id, then the UTC string, then the
							// display name.
							mTimeZoneIndex = which;
							setTextViewTimezone(timeZonesArray[mTimeZoneIndex]);
							if (timeCityArray!=null&&timeCityArray.length > 0) {
								ctx_time_set.timezone = timeCityArray[mTimeZoneIndex];
							} else {
								if(timeUtcArray!=null&&timeUtcArray.length > 0){
									ctx_time_set.timezone = timeUtcArray[mTimeZoneIndex];
								}else{
									ctx_time_set.timezone = timeZonesArray[mTimeZoneIndex];
								}
							}
							dialog.dismiss();
						}
					}).create();
			alert.show();
		} 
	}

	public void setTextViewTimezone(String timeZone){
		// Keeps only the text from the last line break onward, the break included; text without a
		// break is shown whole.
		mTextViewTimezone.setText(timeZone.contains("\n")?timeZone.substring(timeZone.lastIndexOf("\n")):timeZone);
	}

	private void settings(){
		// Picks the sync type from the switch state at the moment Apply is pressed.
		ctx_time_set.type=isAutosyn?"NTP":"manually";
		ctx_time_set.auto_sync=isAutosyn?1:0;//1 自动 0 手动
		ctx_time_set.sn=mSerialNumber;
		ctx_time_set.handler = mAgentTimeSetHandler;
		String ip=(mEditTextServer.getText().toString());
		// May blank the time zone in the request before it is sent.
		isLocalIp();
		// The request goes out only when the server field passes AppUtils.isIP; otherwise the
		// field is focused and shaken and nothing is sent.
		if(AppUtils.isIP(ip)){
			ctx_time_set.ntp_addr=ip;
			displayProgressDialog();
			if (isLocalDevOperation) {
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
				mAgent.time_set(ctx_time_set);
			} else {
				mApp.mAgent.time_set(ctx_time_set);
			}
			setCurrentRequest(ctx_time_set);
		}else {
			showToast(MResource.getStringValueByName(this, "mcs_ip_format_incorrect"));
			mEditTextServer.requestFocus();
			mEditTextServer.setShakeAnimation();
		}
		
	}
	
	/**
	 * Checks the current network and clears the request's time zone to an empty string when every
	 * condition below holds.
	 */
	public void isLocalIp() {
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifi = (WifiManager) getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifi.getConnectionInfo();
				if (wifiInfo != null) {
					String SSID = wifiInfo.getSSID();
					String wifi_name;
					String wifi_ip;
					if (!TextUtils.isEmpty(SSID)) {
						// The platform returns the SSID in double quotes, so the first and last
						// characters are stripped.
						if (SSID.startsWith("\""))
							wifi_name = SSID.substring(1,wifiInfo.getSSID().length() - 1);
						else
							wifi_name = SSID;

						wifi_ip = Utils.intToIp(wifiInfo.getIpAddress());
						MLog.e(wifi_name);

						// The SSID must start with IPC1 or ipc1, the Wi-Fi IP must start with
						// 192.168.188, and the app user name must start with IPC1 or ipc1.
						if (wifi_name != null
								&& wifi_ip != null
								&& (wifi_name.startsWith("IPC1")
										&& wifi_ip.startsWith("192.168.188") || wifi_name
										.startsWith("ipc1")
										&& wifi_ip.startsWith("192.168.188"))
										&& (mApp.userName.startsWith("IPC1") || mApp.userName
												.startsWith("ipc1")))
							ctx_time_set.timezone = "";
					}
				}
			}
		}

	}

	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {
		case DATEPICKERDIALOG:
			if (ret_time_get != null) {
				// Android date pickers count months from 0, so device month 3 opens the picker at
				// index 2.
				return new DatePickerDialog(this, mDateSetListener,
						ret_time_get.year, ret_time_get.mon - 1,
						ret_time_get.day);
			}
			return null;
		case TIMEPICKERDIALOG:
			if (ret_time_get != null) {
				// The final true selects the 24-hour picker mode, matching the hour field.
				return new TimePickerDialog(this, mTimeSetListener,
						ret_time_get.hour, ret_time_get.min, true);
			}
			return null;
		default:
			return null;
		}
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int select_hour, int select_minute) {
			ctx_time_set.hour = select_hour;
			ctx_time_set.min = select_minute;
			// Seconds come from the calendar captured in init, because the picker sets only hours
			// and minutes.
			ctx_time_set.sec = mCalendar.get(Calendar.SECOND);
			flag = 0;
			updateTime(select_hour,select_minute,mCalendar.get(Calendar.SECOND));
			// Removing the dialog drops the cached instance, so the next open builds it again from
			// the fetched time.
			removeDialog(TIMEPICKERDIALOG);
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int pickyear, int monthOfYear,
				int dayOfMonth) {
			ctx_time_set.year = pickyear;
			// Converts the picker's zero-based month back to the 1-12 range the device uses.
			ctx_time_set.mon = monthOfYear + 1;
			ctx_time_set.day = dayOfMonth;
			updateDate(pickyear,monthOfYear+1,dayOfMonth);
			removeDialog(DATEPICKERDIALOG);
		}
	};

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		// Stops the self-reposting tick loop, which would otherwise keep running after the
		// activity is gone.
		mHandle.removeCallbacks(updateTimeRunnable);
	}
}
