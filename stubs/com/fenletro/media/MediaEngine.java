/*
 * Stand-in for the media engine (a native library that receives camera streams and renders
 * them). The engine checks the licence key it is created with; this stand-in can verify no key,
 * so it refuses every one: create returns 0, and each screen that plays video stops there at
 * "invalid licence key". It is a plain black View; its other members are the ones the app calls,
 * and do nothing.
 */
package com.fenletro.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MediaEngine extends View {
    public interface Callback {
        int onMediaEngineEvent(MediaEngineEvent evt);
    }

    public MediaEngine(Context context) {
        this(context, null);
    }

    public MediaEngine(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Returns the engine id, or 0 when the key is refused: always 0 here. */
    public int create(String json, String position) {
        return 0;
    }

    public void addCallback(Callback callback) {
    }

    public int channelCreate(Context ctx, String json) {
        return -1;
    }

    public MediaEngineEvent channelCtrl(int id, String verb, String json) {
        return null;
    }

    public void channelDestroy(int id) {
    }

    public void destroyAllChannel() {
    }

    public void destroy() {
    }
}
