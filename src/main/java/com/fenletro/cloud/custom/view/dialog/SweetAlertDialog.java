/*
 * Builds its layout in code: a title, a message and a row of two equal-width buttons, with cancel
 * hidden until showCancelButton(true). The setters return the dialog so calls can be chained. Both
 * buttons share one click handler. It looks up the listener for the tapped button and hands it the
 * dialog, leaving dismissal to that listener; a button with no listener just dismisses.
 */
package com.fenletro.cloud.custom.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert dialog with a title, a message, a confirm button and an optional cancel button, each
 * button reporting to its own listener with the dialog. The listener decides whether to
 * dismiss; with no listener a button just dismisses.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView mTitle;
    private final TextView mContent;
    private final Button mConfirm;
    private final Button mCancel;
    private OnSweetClickListener mConfirmListener;
    private OnSweetClickListener mCancelListener;

    public SweetAlertDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels: at density 2 the padding is 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(context);
        mTitle.setTextSize(20);
        mContent = new TextView(context);
        LinearLayout buttons = new LinearLayout(context);
        mCancel = new Button(context);
        mConfirm = new Button(context);
        mCancel.setVisibility(View.GONE);
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        // Zero width with weight 1 makes the two buttons split the row evenly; the second button
        // gets its own copy of the parameters.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // Cancel is added first, so it sits to the left of confirm.
        buttons.addView(mCancel, half);
        buttons.addView(mConfirm, new LinearLayout.LayoutParams(half));
        root.addView(mTitle);
        root.addView(mContent);
        root.addView(buttons);
        setContentView(root);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitle.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContent.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirm.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancel.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        mCancel.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Any view other than confirm counts as cancel; this handler is set only on the two
        // buttons.
        OnSweetClickListener listener = v == mConfirm ? mConfirmListener : mCancelListener;
        // With a listener set, the dialog stays open unless the listener dismisses it.
        if (listener != null)
            listener.onClick(this);
        else
            dismiss();
    }
}
