/*
 * Shows a popup for an air-purifier device identified by a serial number, letting the user pick a
 * purify mode (smart, plan or mute) and a fan speed (1 to 3). The constructor inflates the layout,
 * looks up the radio groups and buttons, then restores the last choices stored per serial number
 * in the application's mPurifymode and mWindSpeed maps. Each later selection writes the new value
 * back into those maps and hands a fresh mcld_ctx_ubx_set to the registered
 * OnUbxCamSettingsClickListener, which also receives cancel clicks. The maps live on the
 * application object, so a choice outlives this popup and is restored the next time one is built
 * for the same serial number.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.lang.reflect.Method;
import java.util.List;
import com.fenletro.cloud.bean.mcld.*;

public class UbixuanPopupWindow extends PopupWindow implements View.OnClickListener {
	private Context mContext;
	private mcld_ret_ubx_get mRet_ubx_get;
	private McldApp mApp;
	private RadioGroup mRadioGroupModeSet;
	private RadioGroup mRadioGroupFanSet;
	private RadioButton mRadioButtonSmart;
	private RadioButton mRadioButtonPlan;
	private RadioButton mRadioButtonMute;
	private RadioButton mRadioButtonOne;
	private RadioButton mRadioButtonTwo;
	private RadioButton mRadioButtonThree;
	private Button mButtonCancel;
	private SeekBar mSeekBarWindSpeed;
	private TextView mTextViewWindSpeedProgress;
	private int mPowerfreq;
	private int mFlip;
	private String mFirmwareVersion;
	/**
	 * Key into the application's mode and fan maps, so settings are kept per device.
	 */
	private String mSn = null;
	private Button mButtonOk;
	View popupView;

	public interface OnCurisePopupWindowClickListener {
		/*
		 * 选择POPUPWINDOW的列表
		 */
		public void onPopupWindowItemClick(int postion, String name);

		/*
		 * 获取巡航点列表
		 */
		public void onGetCuriseClick(List<Integer> list);
	}

	public interface OnUbxCamSettingsClickListener {
		/*
		 * 空气净化模式
		 */
		public void onPurifyModeClick(mcld_ctx_ubx_set ctx);

		/*
		 * 风扇设置
		 */
		public void onFanClick(mcld_ctx_ubx_set ctx);

		/*
		 * 取消按钮
		 */
		public void onCancelClick();
	}

	private OnCurisePopupWindowClickListener listenerCurese;
	/**
	 * Receives every mode, fan and cancel event; set it before the user can touch the popup, since
	 * the callbacks call it directly.
	 */
	private OnUbxCamSettingsClickListener listenerCam;
	public void setOnUbxCamSettingsClickListener(OnUbxCamSettingsClickListener listener) {
		listenerCam = listener;
	}
	
    public UbixuanPopupWindow(Context context,mcld_ret_ubx_get ret_ubx_get, String sn, String softwareVersion) {
        super(context);
        mContext = context;
        mSn = sn;
        mRet_ubx_get = ret_ubx_get;
        mApp = (McldApp)mContext.getApplicationContext();
        mFirmwareVersion = softwareVersion;
        
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        // Layout, style and view ids are resolved by resource name at run time through MResource,
        // not through generated R constants.
        popupView = inflater.inflate(MResource.getLayoutIdByName(mContext, "popup_ubx_settings"), null);
        setContentView(popupView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(MResource.getStyleableIdByName(mContext, "popupwindow_animation"));
        setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Cleared on every dismissal, however the popup was closed.
				mShowing = false;

			}
		});
        // initUbxSetting must run first, because initData checks radio buttons through the fields
        // it fills in.
        initUbxSetting();
        initData(mRet_ubx_get);
    }        
    
	public void initUbxSetting() {
		mRadioGroupModeSet = (RadioGroup)popupView.findViewById(MResource.getViewIdByName(mContext, "radiogroup_mode"));
		mRadioGroupFanSet = (RadioGroup)popupView.findViewById(MResource.getViewIdByName(mContext, "radiogroup_fan"));
		
		mRadioButtonSmart = (RadioButton)mRadioGroupModeSet.findViewById(MResource.getViewIdByName(mContext, "radio_smart"));
		mRadioButtonPlan = (RadioButton)mRadioGroupModeSet.findViewById(MResource.getViewIdByName(mContext, "radio_plan"));
		mRadioButtonMute = (RadioButton)mRadioGroupModeSet.findViewById(MResource.getViewIdByName(mContext, "radio_mute"));
		mRadioButtonOne = (RadioButton)mRadioGroupFanSet.findViewById(MResource.getViewIdByName(mContext, "radio_one"));
		mRadioButtonTwo = (RadioButton)mRadioGroupFanSet.findViewById(MResource.getViewIdByName(mContext, "radio_two"));
		mRadioButtonThree = (RadioButton)mRadioGroupFanSet.findViewById(MResource.getViewIdByName(mContext, "radio_three"));
		
		mButtonCancel = (Button)popupView.findViewById(MResource.getViewIdByName(mContext, "button_cancel"));
		mButtonCancel.setOnClickListener(mSettingOnClickListener);
	}
	
	public void initData(mcld_ret_ubx_get ret_ubx_get) {
		// Listeners are detached while saved choices are restored, so setChecked neither fires the
		// callbacks, which would resend the stored mode or speed to the listener, nor writes it
		// back to the map.
		mRadioGroupModeSet.setOnCheckedChangeListener(null);

		String init_mode = mApp.mPurifymode.get(mSn);
		MLog.e("init_mode="+init_mode);
		// A missing or unrecognised stored mode leaves the group as the layout inflated it.
		if (init_mode != null) {
			if (init_mode.equals("smart"))
				mRadioButtonSmart.setChecked(true);
			else if (init_mode.equals("plan"))
				mRadioButtonPlan.setChecked(true);
			else if (init_mode.equals("mute"))
				mRadioButtonMute.setChecked(true);
		}
		
		mRadioGroupModeSet.setOnCheckedChangeListener(mRadioGroupUbxModeClickListener);
		mRadioGroupFanSet.setOnCheckedChangeListener(null);

		String init_fan = mApp.mWindSpeed.get(mSn);
		MLog.e("init_fan="+init_fan);
		if (init_fan != null) {
			if (init_fan.equals("1"))
				mRadioButtonOne.setChecked(true);
			else if (init_fan.equals("2"))
				mRadioButtonTwo.setChecked(true);
			else if (init_fan.equals("3"))
				mRadioButtonThree.setChecked(true);
		}
		mRadioGroupFanSet.setOnCheckedChangeListener(mRadioGroupUbxFanClickListener);
	}

	/**
	 * The stored value is updated before the listener is told, so the listener already sees the
	 * new entry in the map; the context carries only mode, and wind_speed is never set here.
	 */
	RadioGroup.OnCheckedChangeListener mRadioGroupUbxModeClickListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// If checkedId matches none of the three buttons, such as -1 when the group is
			// cleared, the context is still sent with mode unset.
			mcld_ctx_ubx_set ctx = new mcld_ctx_ubx_set();
			
			if (checkedId == mRadioButtonSmart.getId()) {
				MLog.e("click smart button");
				ctx.mode = "smart";
				mApp.mPurifymode.put(mSn, "smart");
			} else if (checkedId == mRadioButtonPlan.getId()) {
				MLog.e("click plan button");
				ctx.mode = "plan";
				mApp.mPurifymode.put(mSn, "plan");
			} else if (checkedId == mRadioButtonMute.getId()) {
				MLog.e("click mute button");
				ctx.mode = "mute";
				mApp.mPurifymode.put(mSn, "mute");
			}
			listenerCam.onPurifyModeClick(ctx);
		}
	}; 
	/**
	 * Same pattern as the mode listener, but sets only wind_speed, as "1", "2" or "3", the same
	 * strings initData reads back.
	 */
	RadioGroup.OnCheckedChangeListener mRadioGroupUbxFanClickListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			mcld_ctx_ubx_set ctx = new mcld_ctx_ubx_set();
			
			if (checkedId == mRadioButtonOne.getId()) {
				MLog.e("click one button");
				ctx.wind_speed = "1";
				mApp.mWindSpeed.put(mSn, "1");
			} else if (checkedId == mRadioButtonTwo.getId()) {
				MLog.e("click two button");
				ctx.wind_speed = "2";
				mApp.mWindSpeed.put(mSn, "2");
			} else if (checkedId == mRadioButtonThree.getId()) {
				MLog.e("click three button");
				ctx.wind_speed = "3";
				mApp.mWindSpeed.put(mSn, "3");
			}
			listenerCam.onFanClick(ctx);
		}
	};
	
	View.OnClickListener mSettingOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only button_cancel is wired to this listener; any other view passed in is ignored.
			if (v == mButtonCancel) {
				listenerCam.onCancelClick();
			}
			
		}
	};
    
	/*
	*Set passed in to control the Popup point event and the button outside it click no response 
	*/
	public void setUbxPopupwindowTouchModal(boolean touchModal)  { 		   

		    // setTouchModal is not public on PopupWindow, so it is looked up and called by
		    // reflection; if the lookup or call fails, the stack trace is printed and the popup
		    // keeps its current touch-modal setting.
		    Method method; 
		    try { 
		        method = PopupWindow.class.getDeclaredMethod("setTouchModal", 
		                new Class[] { boolean.class }); 
		        method.setAccessible(true); 
		        method.invoke(this, new Object[] { Boolean.valueOf (touchModal) }); 
		    } catch (Exception e) { 
		        e.printStackTrace(); 
		    } 
		}

	boolean mShowing;
	/**
	 * The popup's own button clicks go to mSettingOnClickListener, so this method does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
