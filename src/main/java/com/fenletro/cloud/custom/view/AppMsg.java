/*
 * Builds the message bar at construction and shows it through show(). makeText creates a centered
 * white TextView with 10 dp padding and the style's background colour. show adds it at the top of
 * android.R.id.content and posts mHide on the main looper after the style's duration. cancel
 * removes that pending post and detaches the view. Whether the message is showing is judged only
 * by the view having a parent, so one instance can be on screen only once at a time.
 */
package com.fenletro.cloud.custom.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Message bar shown at the top of an activity's content for a while, then removed.
 */
public class AppMsg {

    /** Display time in milliseconds and the background colour resource id. */
    public static class Style {
        private final int duration;
        private final int background;

        public Style(int duration, int background) {
            this.duration = duration;
            this.background = background;
        }
    }

    private final Activity mActivity;
    private final TextView mView;
    private final Style mStyle;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by show and removed by cancel, so an early cancel leaves no stale hide behind.
     */
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    private AppMsg(Activity activity, CharSequence text, Style style) {
        mActivity = activity;
        mStyle = style;
        mView = new TextView(activity);
        mView.setText(text);
        mView.setGravity(Gravity.CENTER);
        mView.setTextColor(0xffffffff);
        // 10 dp converted to pixels; for example, 15 at density 1.5.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                activity.getResources().getDisplayMetrics());
        mView.setPadding(pad, pad, pad, pad);
        // style.background is a colour resource id and is resolved through the activity's
        // resources here, not used as a raw colour.
        mView.setBackgroundColor(activity.getResources().getColor(style.background));
    }

    public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
        return new AppMsg(activity, text, style);
    }

    public void show() {
        // A second show while the message is visible is ignored and does not restart the timer.
        if (isShowing())
            return;
        // The content root is a FrameLayout, which is why FrameLayout.LayoutParams with
        // Gravity.TOP places the bar at the top.
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        // The delay is the style's duration in milliseconds.
        mHandler.postDelayed(mHide, mStyle.duration);
    }

    public boolean isShowing() {
        return mView.getParent() != null;
    }

    public void cancel() {
        mHandler.removeCallbacks(mHide);
        // The parent check lets cancel run when the message is not showing or is cancelled twice.
        if (mView.getParent() != null)
            ((ViewGroup) mView.getParent()).removeView(mView);
    }
}
