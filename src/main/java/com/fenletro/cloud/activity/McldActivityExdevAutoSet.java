/*
 * Lets the user edit a weekly grid of seven days by 24 hours, where each hour holds one of two
 * modes, and syncs it with the device named by the SerialNumber extra. onCreate wires the views
 * and requests the current schedule, and mAgentScheduleGetHandler decodes the reply into
 * ModeSelect and hands it to the HourSelectView. While the user drags across the grid,
 * select_messge places a floating label describing the range. When the drag ends, select_end asks
 * for home or away mode in a reused dialog and applies it. The OK button packs the grid back into
 * 21 bytes, encodes them and sends them with schedule_set; both requests go to a per-device local
 * agent when isLocalDevOperation is set, otherwise to the app's agent.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_schedule_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_schedule_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_schedule_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_schedule_set;
import com.fenletro.cloud.bean.mcld.mcld_schedule_info;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.HourSelectView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class McldActivityExdevAutoSet extends McldActivity {
    public McldApp mApp = null;
    private Context mContext;
    private View emptyButton;
    private View okButton;
    private View helpButton;
    private View helpWindow;
    private PopupWindow mPopupWindow;
    private LayoutInflater mLayoutInflater;
    /**
     * Boxed flag read from the isLocalDevOperation extra, default false; it picks the local
     * per-device agent over the app-wide one for both the get and the set request.
     */
    private Boolean isLocalDevOperation;
    private Dialog myDialog;
    View hourTitleView;
    View weekday;
    View hour_selected_dialog_layout;
    private String mSerialNumber;
    private HourSelectView hourSelectView;
    RadioButton home_mode, away_mode;
    TextView messge_text, away_text_mode, home_text_mode;
    View home_mode_layout, away_mode_layout;
    public static mcld_agent mAgent = null;
    TranslateAnimation messges_translateAnimation;
    /**
     * Day-by-hour grid indexed [day][hour]; after decoding, 1 stands for a cleared bit and 2 for a
     * set bit, while 0 means nothing was loaded for that hour.
     */
    private int[][] ModeSelect = new int[7][24];
    /**
     * Built on the first select_end and reused afterwards, together with
     * hour_selected_dialog_layout.
     */
    Dialog selectDialog;
    /**
     * Last label position; p_x_old is the fallback x when a new position would push the label past
     * the screen edge.
     */
    int p_x_old, p_y_old;

    /**
     * Makes a tap anywhere on a mode row check that row's radio button.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == home_mode_layout) {
                home_mode.setChecked(true);
            } else if (v == away_mode_layout) {
                away_mode.setChecked(true);
            }
        }
    };
    /**
     * The two radio buttons sit in separate rows, so this listener keeps them exclusive and
     * recolors the labels. Example: checking home colors home red and away neutral, then unchecks
     * away; that fires this listener for away with false, which sets the same colors and calls
     * home.setChecked(true), already true, so no further event fires and the chain stops.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == home_mode) {
                home_text_mode.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(activity, isChecked ? "red" : "exdevname")));
                away_text_mode.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(activity, isChecked ? "exdevname" : "green")));
                away_mode.setChecked(!isChecked);
            } else if (buttonView == away_mode) {
                home_text_mode.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(activity, isChecked ? "exdevname" : "red")));
                away_text_mode.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(activity, isChecked ? "green" : "exdevname")));
                home_mode.setChecked(!isChecked);
            }
        }
    };

    HourSelectView.OnSelectListener onSelectListener = new HourSelectView.OnSelectListener() {

        @Override
        public void select_messge(int p_x, int p_y, int start_row, int start_column, int row, int column) {
            messge_text.setText(
                    AppUtils.int2week(activity, Math.min(start_row, row)) +
                            (start_row == row ? "" : " -- " + AppUtils.int2week(activity, Math.max(start_row, row))) +
                            "\n" + MResource.getStringValueByName(activity, "mcs_time") + ":" + (Math.min(start_column, column) + 1) + ":00" +
                            (start_column == column ? "" : " -- " + (Math.max(start_column, column) + 1) + ":00")
            );
            // Cancel the previous placement so only one animation drives the label.
            if (messges_translateAnimation != null)
                messges_translateAnimation.cancel();
            // Moves from grid coordinates toward screen coordinates by adding the weekday column
            // width, less 30dp.
            p_x += weekday.getMeasuredWidth() - AppUtils.dip2px(activity, 30);
            // If the label would run past the right screen edge, keep the previous x instead.
            if (p_x + messge_text.getMeasuredWidth() > getDisplayMetrics().widthPixels)
                p_x = p_x_old;
            // Adding the hour header height and subtracting the label height lines the label's
            // bottom up with the touched row.
            p_y += hourTitleView.getMeasuredHeight() - messge_text.getMeasuredHeight();
            // Equal from and to values make the animation a fixed offset rather than a motion;
            // setFillAfter(true) keeps the label there after it ends.
            messges_translateAnimation = new TranslateAnimation(p_x, p_x, p_y, p_y);
            p_x_old = p_x;
            p_y_old = p_y;
            messge_text.setAnimation(messges_translateAnimation);
            messges_translateAnimation.start();
            messges_translateAnimation.setFillAfter(true);
            // bringToFront keeps the label above the grid the first time it appears.
            if (messge_text.getVisibility() != View.VISIBLE) {
                messge_text.setVisibility(View.VISIBLE);
                messge_text.bringToFront();
            }
        }

        @Override
        public void select_end() {
            // The dialog is built once, on the first call; later calls just show it again, so its
            // buttons keep acting on the same hourSelectView.
            if (selectDialog == null) {
                selectDialog = createCustomViewDialog(0, MResource.getStringValueByName(activity, "mcs_select_scene_mode"), null,
                        hour_selected_dialog_layout, MResource.getStringValueByName(activity, "mcs_ok"), true, MResource.getStringValueByName(activity, "mcs_cancel"),
                        new OnConfirmDialogListener() {

                            @Override
                            public void positive(int id) {
                                selectDialog.dismiss();
                                // Home maps to mode 2 and away to mode 1, matching the saving
                                // code, where 2 becomes a 1 bit.
                                if (home_mode.isChecked()) {
                                    hourSelectView.setDefaultModeData(2);
                                } else {
                                    hourSelectView.setDefaultModeData(1);
                                }
                            }

                            @Override
                            public void negative(int id) {
                                selectDialog.dismiss();
                                // Cancelling discards the pending selection instead of applying a
                                // mode.
                                hourSelectView.cancelDefaultModeData();
                            }
                        });
            } else {
                selectDialog.show();
            }
            if (messges_translateAnimation != null) {
                // Turning off fill-after before cancelling lets the label drop its offset while it
                // is hidden.
                messges_translateAnimation.setFillAfter(false);
                messges_translateAnimation.cancel();
            }
            messge_text.setVisibility(View.GONE);
        }
    };

    /**
     * Left-pads a binary string with zeros up to strLength. A longer string is cut to its last
     * eight characters whatever strLength is; this covers negative bytes, whose toBinaryString is
     * 32 digits long. Example: 5 gives "101", padded to "00000101"; -1 gives 32 ones, cut to
     * "11111111".
     */
    public static String addZeroForNum(String str, int strLength) {
        MLog.e("addzero", "str is " + str);
        int strLen = str.length();
        if (strLen > strLength) {
            str = str.substring(strLen - 8);
        } else {
            StringBuffer sb = new StringBuffer();

            if (strLen < strLength) {

                for (int i = 0; i < strLength - strLen; i++) {
                    sb.append("0");//左补0
                }
                sb.append(str);
                str = sb.toString();
            }
        }

        MLog.e("addzero1", "str is " + str);
        return str;
    }

    /**
     * Order matters: views are found and the dialog layout inflated before init and
     * getScheduleinfo use them, and getScheduleinfo needs mSerialNumber and isLocalDevOperation
     * read from the intent first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_autoset"));
        mContext = this;
        mApp = (McldApp) getApplicationContext();
        hourSelectView = (HourSelectView) findViewById(MResource.getViewIdByName(this, "hourselect"));
        weekday = findViewById(MResource.getViewIdByName(this, "weekday"));
        hourTitleView = findViewById(MResource.getViewIdByName(this, "hourtitle"));
        okButton = findViewById(MResource.getViewIdByName(this, "button_ok"));
        helpButton = findViewById(MResource.getViewIdByName(this, "button_help"));
        emptyButton = findViewById(MResource.getViewIdByName(this, "button_empty"));

        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
        messge_text = (TextView) findViewById(MResource.getViewIdByName(this, "message"));

        // Reset the grid so hours the reply does not cover read as 0.
        for (int i = 0; i < 7; i++) {
            for (int j = 0; j < 24; j++) {
                ModeSelect[i][j] = 0;
            }
        }
        // The mode-choice layout is inflated once here and reused by every select_end dialog, so
        // the radio buttons keep their last choice between selections.
        LayoutInflater factory = LayoutInflater.from(activity);
        hour_selected_dialog_layout = factory.inflate(MResource.getLayoutIdByName(activity, "hour_selected_dialog_layout"), null, false);
        home_mode = (RadioButton) hour_selected_dialog_layout.findViewById(MResource.getViewIdByName(activity, "home_mode"));
        away_mode = (RadioButton) hour_selected_dialog_layout.findViewById(MResource.getViewIdByName(activity, "away_mode"));
        home_text_mode = (TextView) hour_selected_dialog_layout.findViewById(MResource.getViewIdByName(activity, "home_text_mode"));
        away_text_mode = (TextView) hour_selected_dialog_layout.findViewById(MResource.getViewIdByName(activity, "away_text_mode"));
        home_mode_layout = hour_selected_dialog_layout.findViewById(MResource.getViewIdByName(activity, "home_mode_layout"));
        away_mode_layout = hour_selected_dialog_layout.findViewById(MResource.getViewIdByName(activity, "away_mode_layout"));

        home_mode.setOnCheckedChangeListener(onCheckedChangeListener);
        away_mode.setOnCheckedChangeListener(onCheckedChangeListener);
        home_mode_layout.setOnClickListener(onClickListener);
        away_mode_layout.setOnClickListener(onClickListener);

        init();
        setActivityBackEvent();

        getScheduleinfo();

        hourSelectView.setOnSelectListener(onSelectListener);
    }

    /**
     * Starts an asynchronous read; the reply arrives in mAgentScheduleGetHandler, which dismisses
     * the progress dialog shown here.
     */
    private void getScheduleinfo() {
        displayProgressDialog(false);
        mcld_ctx_schedule_get ctx_schedule_get = new mcld_ctx_schedule_get();
        ctx_schedule_get.sn = mSerialNumber;
        ctx_schedule_get.handler = mAgentScheduleGetHandler;
        if (isLocalDevOperation) {
            mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
            mAgent.schedule_get(ctx_schedule_get);
        } else {
            mApp.mAgent.schedule_get(ctx_schedule_get);
        }
        // Registers the pending request and its id with the base activity.
        setCurrentRequest(ctx_schedule_get);
        setRequestId(ctx_schedule_get.getId());
    }

    /**
     * A non-null ret.result is an error code, shown as a toast; null means success. A null or
     * empty schedule leaves the grid as it is.
     */
    Handler mAgentScheduleGetHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_schedule_get ret = (mcld_ret_schedule_get) msg.obj;
            MLog.e("ret.result", "ret.result is: " + ret.result);
            dismissProgressDialog();
            if (ret.result != null) {
                showToast(ErrorCode.getErrorInfo(mContext, ret.result));
            } else {
                mcld_schedule_info schedule_info = ret.schedule_info;
                if (schedule_info.schedule != null) {
                    String base64 = schedule_info.schedule;
                    MLog.e("base64", "base64 is: " + base64);
                    if (TextUtils.isEmpty(base64)) {
                    } else {
                        // Decoding always uses the app-wide agent's encoder, even when the request
                        // went to a local agent.
                        byte bytes[] = mApp.mAgent.mMEncrypt.basex_decode(base64, 1);
                        int x = 0;
                        // each day is 3 bytes; each bit is one hour, lowest bit first
                        for (int i = 0; i < bytes.length; i++) {

                            MLog.e("bytes", "bytes is: " + bytes[i]);
                            // Java bytes are signed, so values above 127 arrive negative;
                            // addZeroForNum trims their 32-digit binary form to eight digits.
                            int value = bytes[i];
                            // Every third byte starts a new day, so x runs from 0 to 23 across
                            // that day's three bytes.
                            if ((i % 3) == 0)
                                x = 0;
                            String str1 = addZeroForNum((Integer.toBinaryString(value)), 8);
                            // Reading the padded string right to left takes the lowest bit first.
                            // Example: byte 5 at i = 3 gives "00000101", so day 1 hours 0 and 2
                            // become 2 and hours 1 and 3 to 7 become 1.
                            for (int l = (str1.length() - 1); l >= 0; l--) {
                                String str2 = str1.substring(l, l + 1);
                                ModeSelect[i / 3][x] = (Integer.parseInt(str2, 2)) + 1;
                                MLog.e("ModeSelect[i / 3][count]", "is: " + ModeSelect[i / 3][x]);
                                x++;
                            }
                            MLog.e("a", "a " + value);
                            MLog.e("b", "b is :" + str1);
                        }
                        // Hands the filled grid to the view for display.
                        hourSelectView.setmodeSelect(ModeSelect);
                    }
                }
            }
        }
    };

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(MResource.getLayoutIdByName(this, "auto_help"), null);

                ImageView tip = (ImageView) textEntryView.findViewById(MResource.getViewIdByName(mContext, "tip_img"));

                // Picks one image for country CN, another for TW, HK and MO, and the auto_help_en
                // image for every other country.
                String country = getResources().getConfiguration().locale.getCountry();
                if ("CN".equals(country)) {
                    tip.setImageResource(MResource.getDrawableIdByName(mContext, "auto_help"));
                } else if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
                    tip.setImageResource(MResource.getDrawableIdByName(mContext, "auto_help_tw"));
                } else {
                    tip.setImageResource(MResource.getDrawableIdByName(mContext, "auto_help_en"));
                }
                textEntryView.findViewById(MResource.getViewIdByName(mContext, "i_know_btn")).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismisses through the field, which holds the dialog built in this same
                        // call.
                        myDialog.dismiss();
                    }
                });
                // 自定义样式的 Dialog
                myDialog = new Dialog(this, MResource.getStyleIdByName(mContext, "dialog"));
                myDialog.setContentView(textEntryView);
                break;
            default:
                myDialog = null;
        }
        return myDialog;
    }

    private void init() {
        // The auto_help flag is cleared before the help is shown, so it opens by itself only once;
        // getParam's result is cast to Boolean, so the stored value must be a Boolean.
        if ((Boolean) SharedPrefsUtils.getParam(mContext, "auto_help")) {
            SharedPrefsUtils.setParam(mContext, "auto_help", false);
            showDialog(1);
        }
        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog(1);
                return;
            }
        });
        emptyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clears the grid in the view only; nothing reaches the device until OK is
                // pressed.
                hourSelectView.empty();
            }
        });
        // Packs the grid into 21 bytes, since 7 days by 24 hours is 168 bits at eight per byte,
        // and sends it.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int k = 0;
                int count = 0;
                byte[] byteselect = new byte[21];
                String[] bits = new String[8];
                int[][] select = hourSelectView.getmodeSelect();
                String binary = "";
                // pack every 8 hours into one byte, lowest bit first
                for (int i = 0; i < 7; i++) {
                    for (int j = 0; j < 24; j++) {
                        // Mode 2 becomes a 1 bit; mode 1 and any other value become 0.
                        if (select[i][j] == 1)
                            bits[k] = "0";
                        else if (select[i][j] == 2)
                            bits[k] = "1";
                        else
                            bits[k] = "0";
                        k++;
                        // Once eight bits are collected they are joined from bits[7] down to
                        // bits[0], so bits[0] is the lowest bit, the order the get handler reads.
                        // Example: home at hours 0 and 2 only gives "00000101", which is 5.
                        if (k == 8) {
                            k = 0;
                            for (int h = 7; h >= 0; h--)
                                binary = binary + bits[h];
                            // parseInt yields 0 to 255; the cast wraps values above 127 into
                            // negative bytes.
                            byteselect[count] = (byte) Integer.parseInt(binary, 2);
                            MLog.e("Byte", "byte is " + byteselect[count]);
                            binary = "";
                            count++;
                        }
                    }
                }
                // Encoded with the app-wide agent's encoder, mirroring the decode in the get
                // handler.
                String base64 = mApp.mAgent.mMEncrypt.basex_encode(byteselect, 1);

                mcld_ctx_schedule_set ctx_schedule_set = new mcld_ctx_schedule_set();
                ctx_schedule_set.sn = mSerialNumber;
                ctx_schedule_set.handler = mAgentScheduleSetHandler;
                mcld_schedule_info schedule_info = new mcld_schedule_info();
                schedule_info.schedule = base64;
                schedule_info.degree = 3600;
                ctx_schedule_set.schedule_info = schedule_info;
                // The progress dialog is dismissed in mAgentScheduleSetHandler when the reply
                // arrives.
                displayProgressDialog(false);
                if (isLocalDevOperation) {
                    mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
                    mAgent.schedule_set(ctx_schedule_set);
                } else {
                    mApp.mAgent.schedule_set(ctx_schedule_set);
                }
            }
        });
    }

    /**
     * Reports the schedule_set reply: an error toast when ret.result is non-null, a success toast
     * otherwise.
     */
    Handler mAgentScheduleSetHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_schedule_set ret = (mcld_ret_schedule_set) msg.obj;
            dismissProgressDialog();
            MLog.e("set.result", "set.result is: " + ret.result);
            if (ret.result != null) {
                showToast(ErrorCode.getErrorInfo(mContext, ret.result));
            } else {
                showToast(true, MResource.getStringValueByName(mContext, "mcs_set_successfully"));
            }
        }
    };

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before the int cast truncates.
     * Example: 15dp at density 1.5 is 22.5, plus 0.5 is 23.0, giving 23.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
