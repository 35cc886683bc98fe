/*
 * Tracks a playback task through four states held in one int: cancelled, cancelling, executing and
 * executed. Each setter overwrites the state and each query compares it with one constant, so
 * exactly one query is true at a time. No order is enforced, so any setter may follow any other.
 */
package com.fenletro.cloud.utils;

import android.util.Pair;

public class ReadyForPlaybackIndicator {
    private static final String TAG = ReadyForPlaybackIndicator.class.getSimpleName();

    private static int iscancled = 0;
    private static int iscancling = 1;
    private static int isexecuting = 2;
    private static int isExecuted = 3;

    /**
     * Starts at 0, the value of iscancled, so a new indicator reports isCancled until a setter
     * runs.
     */
    private int playstate;

    private Pair<Integer, Integer> mVideoSize;

    private boolean mFailedToPrepareUiForPlayback = false;

    public boolean isCancled() {
        if (playstate == iscancled) {
            return true;
        }
        return false;
    }

    public boolean isCancling() {
        if (playstate == iscancling) {
            return true;
        }
        return false;
    }

    public boolean isExecuting() {
        if (playstate == isexecuting) {
            return true;
        }
        return false;
    }

    public boolean isExecuted() {
        if (playstate == isExecuted) {
            return true;
        }
        return false;
    }

    public void setCancled() {
        playstate = iscancled;
    }

    public void setExecuting() {
        playstate = isexecuting;
    }

    public void setCancling() {
        playstate = iscancling;
    }

    public void setExecuted() {
        playstate = isExecuted;
    }
}
