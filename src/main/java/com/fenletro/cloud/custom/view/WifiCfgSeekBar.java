package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The bar that shows how far Wi-Fi configuration has gone; callers use only the SeekBar API.
 */
public class WifiCfgSeekBar extends SeekBar {
    public WifiCfgSeekBar(Context context) {
        super(context);
    }

    public WifiCfgSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
