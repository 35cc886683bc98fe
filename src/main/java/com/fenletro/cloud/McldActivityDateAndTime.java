/*
 * Shows and edits a device's date, time, time zone and NTP sync settings. onCreate wires the
 * views, sends a time query through the app agent and starts a runnable that refreshes the time
 * label each second. The query reply fills the labels and seeds the shared ctx_time_set request,
 * which the date picker, time picker and time zone list then edit in place. The apply button sends
 * that same object with the sync mode taken from the switcher. ret_time_get and flag link the
 * reply and the pickers to the ticking clock, and onDestroy stops the ticking.
 */
package com.fenletro.cloud;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fenletro.util.MLog;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.util.MResource;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import com.fenletro.cloud.bean.mcld.*;

/**
 * 时间配置界面，可手动配置，服务器自动同步，时区配置
 *
 */
public class McldActivityDateAndTime extends McldActivity implements View.OnClickListener,
		com.fenletro.cloud.custom.view.SwitcherButton.onCheckChangeListener 
{
	
	 /**
	  * Dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog.
	  */
	 private static final int DATEPICKERDIALOG = 0;
	 private static final int TIMEPICKERDIALOG = 1;

	private RelativeLayout mRelativeLayoutDate;//点击显示日期更新对话框
	private RelativeLayout mRelativeLayoutTime;//点击显示时间更新对话框
	private RelativeLayout mRelativeLayoutTimezone;//点击显示时区更新对话框
	private Button mButtonApply;//应用时间配置
	private EditText mEditTextServer;//服务器地址
	private TextView mTextViewDate;//日期配置
	private TextView mTextViewTime;//时间配置
	private TextView mTextViewTimezone;//时区配置
	private Calendar mCalendar;
	private boolean isAutosyn;//自动同步按钮是否置位
	private com.fenletro.cloud.custom.view.SwitcherButton mSwitcherButton;//自动同步滑动按钮
	private String[] mTimeZoneArray;//时区选项列表
	private int mTimeZoneIndex;//当前选中的时区索引
	private String mSerialNumber;
	/**
	 * Last time reply, null until the first answer arrives; the clock runnable and both picker
	 * dialogs read it, and onTimeSet overwrites its time fields.
	 */
	mcld_ret_time_get ret_time_get;
	//0：下次刷新时从ret_time_get载入时间；1：本地逐秒走时
	int flag = 0;
	/**
	 * One request object reused for the whole screen: seeded from the reply, edited by the pickers
	 * and the time zone list, then sent by settings().
	 */
	mcld_ctx_time_set ctx_time_set = new mcld_ctx_time_set();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(MResource.getLayoutIdByName(this, "activity_date_and_time"));
		init();
		getDateAndTimeinfo();//去获取服务器时间，更新初始值
		
		mHandle.post(updateTimeRunnable);//开始去更新时间
	}
	
	private void init()
	{
		setActivityTitle(MResource.getStringValueByName(this, "mcs_date_time"));
		setActivityBackEvent();
		
		mButtonApply = (Button)findViewById(MResource.getViewIdByName(this, "button_apply"));
		mButtonApply.setOnClickListener(this);
		
		mTimeZoneArray = getResources().getStringArray(MResource.getArrayIdByName(this, "time_zone"));
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		
		mEditTextServer = (EditText)findViewById(MResource.getViewIdByName(this,"time_server"));
		mRelativeLayoutDate = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_date"));
		mRelativeLayoutTime = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_time"));
		mRelativeLayoutTimezone = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_timezone"));
		mRelativeLayoutDate.setOnClickListener(this);
		mRelativeLayoutTime.setOnClickListener(this);
		mRelativeLayoutTimezone.setOnClickListener(this);
		
		mTextViewDate = (TextView)findViewById(MResource.getViewIdByName(this,"date_view"));
		mTextViewTime = (TextView)findViewById(MResource.getViewIdByName(this, "time_view"));
		mTextViewTimezone = (TextView)findViewById(MResource.getViewIdByName(this,"show_timezone"));
		mSwitcherButton = (com.fenletro.cloud.custom.view.SwitcherButton)findViewById(MResource.getViewIdByName(this,"switcher_sync"));
		mSwitcherButton.setOnCheckChangeListener(this);//设置自动同步按钮状态改变时的监听事件
		
		// Only read in onTimeSet, to supply the seconds that the time picker cannot set.
		mCalendar = Calendar.getInstance(Locale.CHINA);
		mCalendar.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));//选择时区
		
	}
	
	/***发送时间配置获取请求***/
	private void getDateAndTimeinfo() {
		displayProgressDialog();
		mcld_ctx_time_get ctx_time_get = new mcld_ctx_time_get();
		ctx_time_get.sn = mSerialNumber;
		ctx_time_get.handler = mAgentTimeGetHandler;
		mApp.mAgent.time_get(ctx_time_get);
		
		setCurrentRequest(ctx_time_get);
		setRequestId(ctx_time_get.getId());
	}
	
	/*时间配置获取请求的回调函数*/
	Handler mAgentTimeGetHandler = new AgentHandler()
	{

		@Override
		public void handleMsg(Message msg) 
		{
			dismissProgressDialog();
			ret_time_get = (mcld_ret_time_get)msg.obj;
			// A null result means success; any other value is turned into a message by ErrorUtils
			// and shown, and this handler then leaves the labels and ctx_time_set as they were.
			if(ret_time_get.result == null){
				// Resetting flag makes the next tick of updateTimeRunnable reload hour, minute and
				// second from this reply.
				flag = 0;
				updateDate(ret_time_get.year, ret_time_get.mon, ret_time_get.day);
				updateTime(ret_time_get.hour, ret_time_get.min, ret_time_get.sec);
				
				//将获取到的时间作为设置请求的初始值
				ctx_time_set.year = ret_time_get.year;
				ctx_time_set.mon = ret_time_get.mon;
				ctx_time_set.day = ret_time_get.day;
				ctx_time_set.hour = ret_time_get.hour;
				ctx_time_set.min = ret_time_get.min;
				ctx_time_set.sec = ret_time_get.sec;
				
				mTimeZoneIndex = getIndex(ret_time_get.timezone, mTimeZoneArray);//更新时区配置选项
				mTextViewTimezone.setText(ret_time_get.timezone);
				ctx_time_set.timezone = ret_time_get.timezone;
				mEditTextServer.setText(ret_time_get.ntp_addr);//更新地址
				
				// With auto sync on, the date and time rows are made unclickable so manual values
				// cannot be picked; OnChanged applies the same rule when the switch is toggled.
				if(ret_time_get.auto_sync == 1){
					isAutosyn = true;
					mSwitcherButton.setChecked(isAutosyn);
					mRelativeLayoutDate.setClickable(false);
					mRelativeLayoutTime.setClickable(false);
				}else{
					isAutosyn = false;
					mSwitcherButton.setChecked(isAutosyn);
					mRelativeLayoutDate.setClickable(true);
					mRelativeLayoutTime.setClickable(true);
				}
			}else{
				MLog.e("ret_time_get return " + ret_time_get.result);
				
				Toast.makeText(McldActivityDateAndTime.this, ErrorUtils.getError(McldActivityDateAndTime.this, ret_time_get.result), Toast.LENGTH_LONG).show();
			}
		}
		
	};
	
	private Handler mHandle = new Handler();  
    Runnable updateTimeRunnable = new Runnable ()
    { 
		int hour = 0;
		int minute = 0;
		int second = 0;
		
    	@Override
    	public void run()
    	{
    		// Before the first reply nothing is shown and the runnable just reposts itself; the
    		// first tick after a reply or a time pick loads the values and switches to local
    		// counting.
    		if(ret_time_get != null && flag == 0){
    			hour = ret_time_get.hour;
    			minute = ret_time_get.min;
    			second = ret_time_get.sec;
    			flag = 1; //自动更新开启
    		}
    		
    		// The label shows the current second before it is incremented, so a loaded 10:15:42 is
    		// displayed as is and 10:15:43 on the next tick.
    		if(flag == 1)//自动更新开启
    			updateTime(hour, minute, second++);
    		
    		//手动增加，实现60s变为0s，0s增1分钟
    		if(second == 60){
    			second = 0;
    			minute++;
    			if(minute == 60){
    				minute = 0;
    				hour++;
    				if(hour == 24)
    					hour = 0;
    			}
    		}
            // The runnable reposts itself on every run, which is why onDestroy removes the
            // callback.
            mHandle.postDelayed(updateTimeRunnable, 1000);//每秒钟更新一次
    	}
    	            
    };

	Handler mAgentTimeSetHandler = new AgentHandler()
	{
		@Override
		public void handleMsg(Message msg)
		{
			dismissProgressDialog();
			mcld_ret_time_set ret_time_set = (mcld_ret_time_set)msg.obj;
			if(ret_time_set.result == null)
				showToast(MResource.getStringValueByName(McldActivityDateAndTime.this, "mcs_set_successfully"));
			else{
				MLog.e("ret_time_set return " + ret_time_set.result);
				Toast.makeText(McldActivityDateAndTime.this, ErrorUtils.getError(McldActivityDateAndTime.this, ret_time_set.result), Toast.LENGTH_LONG).show();
			}
		}
	};

	/*时间对话框点击设置后的回调函数*/
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = 
			new  TimePickerDialog.OnTimeSetListener()
	{

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) 
		{
			//界面上秒数不能配置，这里取自mCalendar
			ctx_time_set.hour = hourOfDay;
			ctx_time_set.min = minute;
			ctx_time_set.sec = mCalendar.get(Calendar.SECOND);
			
			// Ticking restarts from the picked time on the next tick.
			ret_time_get.hour = hourOfDay;
			ret_time_get.min = minute;
			ret_time_get.sec = ctx_time_set.sec;
			flag = 0;//下次刷新时重新从ret_time_get载入时间
			updateTime(hourOfDay, minute, mCalendar.get(Calendar.SECOND));
			// Removing the cached dialog makes the next showDialog call onCreateDialog again, so
			// the picker reopens with the values now in ret_time_get.
			removeDialog(TIMEPICKERDIALOG);
		}
		
	};
	
	/**
	 * 返回value在items中的位置，找不到时返回0
	 */
	private int getIndex(String value, String[] items)
	{
		// With duplicates the last matching position wins; a null value throws
		// NullPointerException because equals is called on it.
		int index = 0;
		for(int i = 0; i < items.length; i++)
		{
			if(value.equals(items[i]))
				index = i;
		}
		
		return index;
	}
	
    /*日期对话框点击设置后的回调*/
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() 
	{
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) 
		{
			ctx_time_set.year = year;
			// DatePicker months run 0 to 11 while the device and the label use 1 to 12, so March
			// arrives as 2 and is stored and shown as 3; onCreateDialog subtracts 1 on the way in.
			ctx_time_set.mon = monthOfYear+1;
			ctx_time_set.day = dayOfMonth;
			updateDate(year,monthOfYear+1,dayOfMonth);
			removeDialog(DATEPICKERDIALOG);
		}
	};
	
	/**
	 * The first parameter is the year despite its name and shadows the field inside this method;
	 * month and day are zero-padded, so month 3 and day 7 give the suffix "-03-07".
	 */
	private void updateDate(int ctx_time_set,int month,int day)
    {
    	mTextViewDate.setText(new StringBuffer().
    			append(ctx_time_set).append("-").
    			append((month<10)?"0":"").append(month).append("-").
    			append((day<10)?"0":"").append(day));
   }
    
	/**
	 * Each part below 10 gets a leading zero, so 9, 5, 30 gives "09:05:30".
	 */
	private void updateTime(int hour,int minute,int second)
    {
    	mTextViewTime.setText(new StringBuffer().
    			append((hour<10)?"0":"").
    			append(hour).append(":").
    			append((minute<10)?"0":"").
    			append(minute).append(":").
    			append((second<10)?"0":"").
    			append(second));
	}

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public void OnChanged(com.fenletro.cloud.custom.view.SwitcherButton switcherButton, boolean isChecked) 
	{
		isAutosyn = isChecked;
		if (isChecked)
		{
			mRelativeLayoutDate.setClickable(false);
			mRelativeLayoutTime.setClickable(false);
		} 
	/*根据自动同步的转换器的值来设置日期和时间显示按钮的点击状态*/
		else
		{
			mRelativeLayoutDate.setClickable(true);
			mRelativeLayoutTime.setClickable(true);
		}
	}

	/**点击后会显示时间选择对话框和日期显示对话框**/
	@Override
	public void onClick(View v)
	{
		if (v == mRelativeLayoutDate) {
			showDialog(DATEPICKERDIALOG);
			
		} else if (v == mRelativeLayoutTime) {
			showDialog(TIMEPICKERDIALOG);
			
		} else if (v == mButtonApply) {
			mApp.mDevListForceRefresh = true;
			settings();
			
		} else if (v == mRelativeLayoutTimezone) {
			/**时区显示对话框**/
			new AlertDialog.Builder(this)
			.setTitle(MResource.getStringValueByName(this, "mcs_time_zone"))
			.setSingleChoiceItems(mTimeZoneArray, mTimeZoneIndex, 
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Choosing a zone updates only the label and ctx_time_set; nothing is sent
					// until the apply button is pressed.
					mTimeZoneIndex = which;
					mTextViewTimezone.setText(mTimeZoneArray[mTimeZoneIndex]);
					ctx_time_set.timezone = mTimeZoneArray[mTimeZoneIndex];
					dialog.dismiss();
				}
			}).create().show();
		}
	}

	private void settings()
	{
		displayProgressDialog();
		// The switch state at apply time decides the mode: on sends type "NTP" with auto_sync 1,
		// off sends "manually" with auto_sync 0, both together with the date and time held in
		// ctx_time_set.
		ctx_time_set.type = isAutosyn?"NTP":"manually";
		ctx_time_set.auto_sync = isAutosyn?1:0;
		((mcld_ctx_time_set)ctx_time_set).sn = mSerialNumber;
		ctx_time_set.handler = mAgentTimeSetHandler;
		mApp.mAgent.time_set(ctx_time_set);
		setCurrentRequest(ctx_time_set);
	}

	@Override
	public Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;

		switch(id) 
		{			//创建一个时间对话框
			case DATEPICKERDIALOG:
				// Without a reply yet, no dialog is built and null is returned for either picker.
				if(ret_time_get != null)
					dialog = new DatePickerDialog(this, 
							mDateSetListener, 
							ret_time_get.year, 
							ret_time_get.mon-1, 
							ret_time_get.day);
				break;
			case TIMEPICKERDIALOG:
				if(ret_time_get != null)
					dialog = new TimePickerDialog(this, 
							mTimeSetListener, 
							ret_time_get.hour, 
							ret_time_get.min, 
							true); //是否为24小时制
				break;
		}
		return dialog;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		dismissProgressDialog();
		// Stops the once-a-second repost loop started in onCreate so it does not keep updating
		// views after the screen is gone.
		mHandle.removeCallbacks(updateTimeRunnable);
	}
}
