/*
 * Manages the clear icon as the right compound drawable. setClearIconVisible swaps it in or out
 * and keeps the other three drawables. Focus changes and text changes both recompute whether it
 * shows. An ACTION_UP inside the right padding band, where the icon sits, empties the text.
 */
package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * EditText with a clear icon at its right end while it has focus and text; tapping the icon
 * empties the field. setShakeAnimation() shakes it to flag bad input.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable mClear;
    private boolean mHasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A drawableRight set in XML is used when present; otherwise the platform clear icon is
        // used.
        mClear = getCompoundDrawables()[2];
        if (mClear == null)
            mClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon side is 1.5 times the text size, so 20 px text gives a 30 px icon.
        int size = (int) (getTextSize() * 1.5f);
        mClear.setBounds(0, 0, size, size);
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the drawable's width, so this band is the icon's area; the
        // test runs only while the icon is shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // setText triggers onTextChanged, which hides the icon because the length is now 0.
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        mHasFocus = hasFocus;
        // Text length matters because focus may land on an empty field, which gets no icon.
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], visible ? mClear : null, d[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Checked only while focused, so setText on an unfocused field does not show the icon.
        if (mHasFocus)
            setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void setShakeAnimation() {
        // Moves 10 px right and back; CycleInterpolator(5) repeats this five times within the 1000
        // ms.
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setInterpolator(new CycleInterpolator(5));
        shake.setDuration(1000);
        startAnimation(shake);
    }
}
