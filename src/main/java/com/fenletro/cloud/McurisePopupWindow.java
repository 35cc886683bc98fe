/*
 * Shows a popup with two tabs, one for camera image settings and one for up to eight cruise preset
 * points, filled from a camera state snapshot passed to the constructor. Image, day/night and
 * reset actions send a complete mcld_ctx_cam_set to the OnCamSettingsClickListener, while
 * resolution changes are stored in the app parameter "profile_token" before onRatioClick is
 * called. Preset buttons and the save, delete and start buttons share mIndex, the selected 1-based
 * slot, and addpoints, the saved slots, and report actions to the OnCurisePopupWindowClickListener
 * as mode strings. Both listener setters need to run before the user touches the popup, because
 * the handlers call them directly.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.util.MResource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import com.fenletro.cloud.bean.mcld.*;

public class McurisePopupWindow extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    /**
     * Camera snapshot given to the constructor; initData reads its values again when it is passed
     * the same object.
     */
    private mcld_ret_cam_get mRet_cam_get;
    private OnCurisePopupWindowClickListener listenerCurese;
    private OnCamSettingsClickListener listenerCam;
    private McldApp mApp;
    /**
     * Firmware string that decides in initCamSettings whether the cruise tab can be shown; it must
     * be non-null because startsWith is called on it.
     */
    private String mFirmwareVersion;

    View popupView;

    ImageButton mExitbButton;

    private Button mButtonReset;
    private Button mButtonClose;
    private RadioGroup mRadioGroupMode;
    private RadioGroup mRadioGroupResolution;
    private RadioGroup mRadioGroupSettings;

    /**
     * Eight preset buttons; index i stands for preset slot i + 1, matching the numbers stored in
     * addpoints and mIndex.
     */
    Button[] button = new Button[8];

    private RadioButton mRadioButtonAuto;
    private RadioButton mRadioButtonDay;
    private RadioButton mRadioButtonNight;

    private RadioButton mRadioButtonMin;
    private RadioButton mRadioButtonLesser;
    private RadioButton mRadioButtonNormal;
    private RadioButton mRadioButtonMax;

    private RadioButton mRadioButtonCamSettings;
    private RadioButton mRadioButtonCurise;

    private SeekBar mSeekBarLight;
    private SeekBar mSeekBarContrast;
    private SeekBar mSeekBarSaturation;
    private SeekBar mSeekBarSharpness;

    private TextView mTextViewLightProgress;
    private TextView mTextViewContrastProgress;
    private TextView mTextViewSaturationProgress;
    private TextView mTextViewSharpProgress;

    private TableLayout mCamTableLayout;

    /**
     * Flip and flicker frequency are not shown as controls, so they are stored here and copied
     * into each settings object sent out, keeping the camera's values unchanged.
     */
    private int mFlip;
    private int mPowerfreq;
    LinearLayout mLinearLayoutSettings;
    LinearLayout mLinearLayoutCamSettings;
    LinearLayout mRelativeLayoutCurise;
    Button button_save, button_delete, button_curise_start;

    /**
     * Cleared by the dismiss listener set in the constructor.
     */
    boolean mShowing;

    /**
     * 1-based number of the selected preset button, or 0 when none is selected; renewView resets
     * it to 0.
     */
    int mIndex;
    /**
     * 1 when the selected slot is already saved in addpoints, 0 otherwise; changeViewStatus uses
     * it to show or hide the delete button.
     */
    int status;
    /**
     * Saved preset slot numbers from 1 to 8; the same list object is passed to onGetCuriseClick so
     * the listener can fill it.
     */
    List<Integer> addpoints = new ArrayList<Integer>();

    /**
     * Turns true only when the string resource "mcs_style_luxcam" equals "true"; while false, the
     * cruise tab stays hidden.
     */
    private Boolean mStyleLux = false;

    public interface OnCamSettingsClickListener {
        void onCamSettingsClick(mcld_ctx_cam_set camSet);

        void onCamResettingsClick(mcld_ctx_cam_set camSet);

        void onRatioClick();

        void onCloseClick();
    }

    public interface OnCurisePopupWindowClickListener {
        void onPopupWindowItemClick(int index, String mode);
        
        void onGetCuriseClick(List<Integer> list);
    }

    /**
     * Receives the preset index and one of the modes "move", "enable", "delete" or "store", along
     * with the cruise-tab open event.
     */
    public void setOnCurisePopupWindowClickListener(OnCurisePopupWindowClickListener listener) {
        listenerCurese = listener;
    }

    /**
     * Receives settings changes, resets, resolution changes and the close button press.
     */
    public void setOnCamSettingsClickListener(OnCamSettingsClickListener listener) {
        listenerCam = listener;
    }

    /**
     * The camera state argument must be non-null because initData reads its day_night string
     * directly.
     */
    public McurisePopupWindow(Context context, mcld_ret_cam_get getAlarm,String sn, String firmwareVersion) {
        super(context);

        mContext = context;
        mRet_cam_get = getAlarm;
        mApp = (McldApp) mContext.getApplicationContext();

        mFirmwareVersion = firmwareVersion;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Views are looked up by resource name through MResource rather than generated R ids, so
        // renamed layout entries fail only at runtime with a null view.
        popupView = inflater.inflate(MResource.getLayoutIdByName(mContext, "popup_curise"), null);
        setContentView(popupView);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(MResource.getStyleableIdByName(mContext, "popupwindow_animation"));
        // Keeps mShowing in step when the window closes by an outside touch or by dismiss().
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                mShowing = false;
            }
        });

        // The init methods find the views that initData later writes, so initData has to run last.
        initCamSettings();
        initCuriseView();
        initData(getAlarm);
    }

    /**
     * Finds the settings views, attaches their listeners and decides which sections are visible
     * from firmware, style resource and app settings.
     */
    public void initCamSettings() {

        mLinearLayoutSettings = (LinearLayout) popupView.findViewById(MResource.getViewIdByName(mContext,
                "linear_settings"));
        mLinearLayoutCamSettings = (LinearLayout) popupView.findViewById(MResource.getViewIdByName(mContext,
                "linear_camsettings"));
        mButtonReset = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "button_reset"));
        // Reset and close share one listener that tells them apart by comparing view references.
        mButtonReset.setOnClickListener(mSettingOnClickListener);
        mButtonClose = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "button_close"));
        mButtonClose.setOnClickListener(mSettingOnClickListener);
        mCamTableLayout = (TableLayout) popupView.findViewById(MResource.getViewIdByName(mContext, "layout_Cam"));

        mRadioGroupMode = (RadioGroup) popupView.findViewById(MResource.getViewIdByName(mContext, "radiogroup_mode"));
        mRadioGroupMode.setOnCheckedChangeListener(mRadioGroupListener);
        mRadioButtonAuto = (RadioButton) mRadioGroupMode.findViewById(MResource.getViewIdByName(mContext, "radio_auto"));
        mRadioButtonDay = (RadioButton) mRadioGroupMode.findViewById(MResource.getViewIdByName(mContext, "radio_day"));
        mRadioButtonNight = (RadioButton) mRadioGroupMode.findViewById(MResource.getViewIdByName(mContext, "radio_night"));
        mRadioGroupResolution = (RadioGroup) popupView.findViewById(MResource.getViewIdByName(mContext, "radiogroup_ratio"));
        mRadioButtonMin = (RadioButton) mRadioGroupResolution.findViewById(MResource.getViewIdByName(mContext, "radio_min"));
        mRadioButtonLesser = (RadioButton) mRadioGroupResolution.findViewById(MResource.getViewIdByName(mContext,
                "radio_lessr"));
        mRadioButtonNormal = (RadioButton) mRadioGroupResolution.findViewById(MResource.getViewIdByName(mContext,
                "radio_normal"));
        mRadioButtonMax = (RadioButton) mRadioGroupResolution.findViewById(MResource.getViewIdByName(mContext, "radio_max"));
        mSeekBarLight = (SeekBar) popupView.findViewById(MResource.getViewIdByName(mContext, "light"));
        mSeekBarContrast = (SeekBar) popupView.findViewById(MResource.getViewIdByName(mContext, "contrast"));
        mSeekBarSaturation = (SeekBar) popupView.findViewById(MResource.getViewIdByName(mContext, "saturation"));
        mSeekBarSharpness = (SeekBar) popupView.findViewById(MResource.getViewIdByName(mContext, "sharpness"));

        mTextViewLightProgress = (TextView) popupView.findViewById(MResource.getViewIdByName(mContext, "light_progress"));
        mTextViewContrastProgress = (TextView) popupView.findViewById(MResource.getViewIdByName(mContext,
                "contrast_progress"));
        mTextViewSaturationProgress = (TextView) popupView.findViewById(MResource.getViewIdByName(mContext,
                "saturation_progress"));
        mTextViewSharpProgress = (TextView) popupView.findViewById(MResource.getViewIdByName(mContext, "sharpness_progress"));

        mSeekBarLight.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mSeekBarContrast.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mSeekBarSaturation.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mSeekBarSharpness.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

        mRadioGroupSettings = (RadioGroup) popupView.findViewById(MResource.getViewIdByName(mContext, "group_settings"));
        mRadioButtonCamSettings = (RadioButton) mRadioGroupSettings.findViewById(MResource.getViewIdByName(mContext,
                "radio_camsettings"));
        mRadioButtonCurise = (RadioButton) mRadioGroupSettings.findViewById(MResource.getViewIdByName(mContext,
                "radio_curise"));
        mRadioGroupSettings.setOnCheckedChangeListener(mGroupSettingsListener);

        //lux
        if ((!mFirmwareVersion.startsWith("v")) || (Utils.compareVersion(mFirmwareVersion, "v1.6.2.1501281808") < 0))
            mRadioButtonCurise.setVisibility(View.GONE);
        if (MResource.getStringValueByName(mContext, "mcs_style_luxcam", "false").equals("true"))
        {
            mStyleLux = true;
        }
        if (!mStyleLux)
        {
            mRadioButtonCurise.setVisibility(View.GONE);
        }
        // When the app setting disableOtherSettingCam is "1", the whole image-settings table is
        // hidden while the mode and resolution groups stay visible.
        if (mApp.settings.disableOtherSettingCam.equals("1"))
        {
            mCamTableLayout.setVisibility(View.GONE);
            
        }
        mExitbButton = (ImageButton) popupView.findViewById(MResource.getViewIdByName(mContext, "img_exit"));
        mExitbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

    }

    /**
     * Finds the eight preset buttons and the save, start and delete buttons and routes all of
     * their clicks to this class's onClick.
     */
    public void initCuriseView() {
        mRelativeLayoutCurise = (LinearLayout) popupView.findViewById(MResource.getViewIdByName(mContext,
                "relative_curise"));
        button[0] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise1"));
        button[1] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise2"));
        button[2] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise3"));
        button[3] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise4"));
        button[4] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise5"));
        button[5] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise6"));
        button[6] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise7"));
        button[7] = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise8"));

        for (int i = 0; i < 8; i++) {
            button[i].setOnClickListener(this);
        }
        button_save = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise_save"));
        button_curise_start = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise_start"));
        button_delete = (Button) popupView.findViewById(MResource.getViewIdByName(mContext, "btn_curise_delete"));
        button_save.setOnClickListener(this);
        button_curise_start.setOnClickListener(this);
        button_delete.setOnClickListener(this);
        // Repaints the buttons only when saved points are already known at this point.
        if (addpoints != null && addpoints.size() != 0)
            renewView();
    }

    /**
     * Copies the snapshot and the stored resolution into the controls, detaching the group
     * listeners while checking so that filling the form does not send any change back to the
     * camera.
     */
    public void initData(mcld_ret_cam_get ret_cam_get) {

        // resolution
        mRadioGroupResolution.setOnCheckedChangeListener(null);

        // Maps the stored profile token to a button: qcif to min, cif to lesser, d1 to normal,
        // 720p to max; any other value leaves the group unchecked.
        if (mApp.GetParam("profile_token").equals("qcif")) {
            mRadioButtonMin.setChecked(true);
        } else if (mApp.GetParam("profile_token").equals("cif")) {
            mRadioButtonLesser.setChecked(true);
        } else if (mApp.GetParam("profile_token").equals("d1")) {
            mRadioButtonNormal.setChecked(true);
        } else if (mApp.GetParam("profile_token").equals("720p")) {
            mRadioButtonMax.setChecked(true);
        }
        // Reattached only after setChecked, otherwise the programmatic check would call SetParam
        // and onRatioClick.
        mRadioGroupResolution.setOnCheckedChangeListener(mRadioGroupResolutionListener);

        // day night
        String mode = ret_cam_get.day_night;
        mRadioGroupMode.setOnCheckedChangeListener(null);
        // Compared ignoring case, so "AUTO" and "auto" both check the auto button; an unknown
        // value leaves the previous check in place.
        if (mode.equalsIgnoreCase("auto")) {
            mRadioButtonAuto.setChecked(true);
        } else if (mode.equalsIgnoreCase("day")) {
            mRadioButtonDay.setChecked(true);
        } else if (mode.equalsIgnoreCase("night")) {
            mRadioButtonNight.setChecked(true);
        }
        mRadioGroupMode.setOnCheckedChangeListener(mRadioGroupListener);

        mFlip = ret_cam_get.flip;
        mPowerfreq = ret_cam_get.flicker_freq;

        // Setting progress runs onProgressChanged, which writes the same label text again, but
        // sends nothing because only onStopTrackingTouch sends settings.
        mSeekBarLight.setProgress(ret_cam_get.brightness);
        mTextViewLightProgress.setText(new StringBuilder().append(ret_cam_get.brightness).toString());
        mSeekBarContrast.setProgress(ret_cam_get.contrast);
        mTextViewContrastProgress.setText(new StringBuilder().append(ret_cam_get.contrast).toString());
        mSeekBarSaturation.setProgress(ret_cam_get.color_saturation);
        mTextViewSaturationProgress.setText(new StringBuilder().append(ret_cam_get.color_saturation).toString());
        mSeekBarSharpness.setProgress(ret_cam_get.sharpness);
        mTextViewSharpProgress.setText(new StringBuilder().append(ret_cam_get.sharpness).toString());
    }

    /**
     * Resets every preset button to the plain border, marks each saved slot with the shutter
     * background and clears the selection to 0.
     */
    public void renewView() {
        mIndex = 0;
        for (int i = 0; i < 8; i++) {
            button[i].setBackgroundResource(MResource.getDrawableIdByName(mContext, "border"));
            // Button i matches slot i + 1; for example, if addpoints holds 2 and 5, buttons at
            // indexes 1 and 4 get the shutter background.
            if (addpoints.contains(i + 1))
                button[i].setBackgroundResource(MResource.getDrawableIdByName(mContext, "shutter"));
        }
    }

    /**
     * Handles the preset buttons first and returns; clicks on save, delete or start reach the
     * second half with the selection left by an earlier preset click.
     */
    public void onClick(View v) {

        for (int i = 0; i < 8; i++) {
            if (v == button[i]) {               
                // Repainting first clears the highlight of the previously selected button before
                // the new one is marked.
                renewView();
                status = 0;
                mIndex = i + 1;
                 // For example, tapping the third button sets mIndex to 3; if 3 is saved, the
                 // button is highlighted, delete is shown and the camera is asked to move to
                 // preset 3, else it is greyed as an empty slot.
                 if (addpoints.contains(mIndex)) {
                    status = 1;
                    button[i].setBackgroundResource(MResource.getDrawableIdByName(mContext, "shutter_focus"));
                    
                    listenerCurese.onPopupWindowItemClick(mIndex, "move");
                    
                } else
                {                    
                    button[i].setBackgroundResource(MResource.getDrawableIdByName(mContext, "grep_back"));
                }           
                    changeViewStatus(status);
                return;
            }
        }

        // Action buttons do nothing while no cruise listener is set.
        if (null != listenerCurese) {

            // Save and delete need a selected slot, so with mIndex 0 only a toast appears; start
            // is exempt and may send index 0.
            if (mIndex == 0 && v != button_curise_start) {
                Toast.makeText(mContext, MResource.getStringIdByName(mContext, "mcs_select"), Toast.LENGTH_SHORT).show();
            } else {

                if (v == button_curise_start) {

                    listenerCurese.onPopupWindowItemClick(mIndex, "enable");
                } else if (v == button_delete) {
                    listenerCurese.onPopupWindowItemClick(mIndex, "delete");
                } else if (v == button_save) {
                 // Saving an already saved slot is ignored, so "store" is sent only for empty
                 // slots.
                 if (!(addpoints.contains(mIndex)))
                       listenerCurese.onPopupWindowItemClick(mIndex, "store");                   
                }
            }
        }
    }

    /**
     * Values other than 0 and 1 leave the delete button as it was.
     */
    private void changeViewStatus(int status) {
        if (status == 0)
            button_delete.setVisibility(View.GONE);
        if (status == 1)
            button_delete.setVisibility(View.VISIBLE);
    }

    View.OnClickListener mSettingOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mButtonClose) {
                listenerCam.onCloseClick();
            }

            if (v == mButtonReset) {
                // Reset sends fixed defaults of brightness 50, contrast 60, saturation 70 and
                // sharpness 6 with auto mode, and keeps the stored flip and flicker values; the
                // seek bars are not moved here.
                mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();
                ctx_cam_set.day_night = "auto";
                ctx_cam_set.brightness = 50;
                ctx_cam_set.contrast = 60;
                ctx_cam_set.color_saturation = 70;
                ctx_cam_set.sharpness = 6;

                ctx_cam_set.flip = mFlip;
                ctx_cam_set.flicker_freq = mPowerfreq;

                listenerCam.onCamResettingsClick(ctx_cam_set);
            }
        }
    };

    /**
     * Any change of day/night mode sends the full current settings, with the image values read
     * from the seek bars at that moment.
     */
    RadioGroup.OnCheckedChangeListener mRadioGroupListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();

            ctx_cam_set.brightness = mSeekBarLight.getProgress();
            ctx_cam_set.color_saturation = mSeekBarSaturation.getProgress();
            ctx_cam_set.contrast = mSeekBarContrast.getProgress();
            ctx_cam_set.sharpness = mSeekBarSharpness.getProgress();

            ctx_cam_set.flicker_freq = mPowerfreq;

            ctx_cam_set.flip = mFlip;

            // If no mode button is checked, day_night is left as the new object holds it.
            int index = mRadioGroupMode.getCheckedRadioButtonId();
            if (index == mRadioButtonAuto.getId()) {
                ctx_cam_set.day_night = "auto";
            } else if (index == mRadioButtonDay.getId()) {
                ctx_cam_set.day_night = "day";
            } else if (index == mRadioButtonNight.getId()) {
                ctx_cam_set.day_night = "night";
            }

            listenerCam.onCamSettingsClick(ctx_cam_set);
        }
    };

    RadioGroup.OnCheckedChangeListener mRadioGroupResolutionListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Stores the token before onRatioClick so the callback can read the new resolution
            // through the app parameters.
            if (checkedId == mRadioButtonMin.getId()) {
                mApp.SetParam("profile_token", "qcif");
            }
            if (checkedId == mRadioButtonLesser.getId()) {
                mApp.SetParam("profile_token", "cif");
            }
            if (checkedId == mRadioButtonNormal.getId()) {
                mApp.SetParam("profile_token", "d1");
            }
            if (checkedId == mRadioButtonMax.getId()) {
                mApp.SetParam("profile_token", "720p");
            }

            listenerCam.onRatioClick();
        }
    };

    /**
     * Switches between the settings panel and the cruise panel; the cruise branch first asks the
     * listener to fill addpoints before the panel is shown.
     */
    RadioGroup.OnCheckedChangeListener mGroupSettingsListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            if (checkedId == mRadioButtonCamSettings.getId()) {

                mRelativeLayoutCurise.setVisibility(View.GONE);
                mLinearLayoutCamSettings.setVisibility(View.VISIBLE);
                mLinearLayoutSettings.setOnTouchListener(null);
            }

            if (checkedId == mRadioButtonCurise.getId()) {

                listenerCurese.onGetCuriseClick(addpoints);
                mRelativeLayoutCurise.setVisibility(View.VISIBLE);
                mLinearLayoutCamSettings.setVisibility(View.GONE);
                mLinearLayoutSettings.setClickable(true);
                mLinearLayoutSettings.setLongClickable(true);
                mLinearLayoutSettings.setFocusable(true);
                mLinearLayoutSettings.setFocusableInTouchMode(true);
                // Requires the context to be a McldActivityPlay, otherwise this cast throws when
                // the cruise tab is chosen.
                mLinearLayoutSettings.setOnTouchListener(((McldActivityPlay) mContext).mOnTouchListenerLayout);
            }
        }
    };

    /**
     * Labels follow every progress step, but settings go out once when the user lifts a finger, so
     * a drag sends one command instead of one per step.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();

            ctx_cam_set.brightness = mSeekBarLight.getProgress();
            ctx_cam_set.color_saturation = mSeekBarSaturation.getProgress();
            ctx_cam_set.contrast = mSeekBarContrast.getProgress();
            ctx_cam_set.sharpness = mSeekBarSharpness.getProgress();

            ctx_cam_set.flicker_freq = mPowerfreq;

            ctx_cam_set.flip = mFlip;

            int index = mRadioGroupMode.getCheckedRadioButtonId();
            if (index == mRadioButtonAuto.getId()) {
                ctx_cam_set.day_night = "auto";
            } else if (index == mRadioButtonDay.getId()) {
                ctx_cam_set.day_night = "day";
            } else if (index == mRadioButtonNight.getId()) {
                ctx_cam_set.day_night = "night";
            }

            listenerCam.onCamSettingsClick(ctx_cam_set);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == mSeekBarLight) {
                mTextViewLightProgress.setText(Integer.toString(progress));
            } else if (seekBar == mSeekBarContrast) {
                mTextViewContrastProgress.setText(Integer.toString(progress));
            } else if (seekBar == mSeekBarSaturation) {
                mTextViewSaturationProgress.setText(Integer.toString(progress));
            } else if (seekBar == mSeekBarSharpness) {
                mTextViewSharpProgress.setText(Integer.toString(progress));
            }
        }
    };
    
    /**
     * popupwindow setTouchModal
     * @param touchModal boolean
     */
    public void setPopupwindowTouchModal(boolean touchModal){
        // Any failure, such as the method not existing on a platform version, is printed and
        // swallowed, leaving the window's touch modality unchanged.
        Method method;
        try {
            // setTouchModal is declared on PopupWindow and hidden from the SDK
            method = PopupWindow.class.getDeclaredMethod("setTouchModal",
                    new Class[]{boolean.class} );
            method.setAccessible(true);
            method.invoke(this, new Object[]{  
                        touchModal } );
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
