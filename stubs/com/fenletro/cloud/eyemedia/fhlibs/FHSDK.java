/*
 * Stand-in for the fisheye imaging SDK (a native library in the device vendor's package). It
 * keeps the imaging and display type per window handle and answers fixed view limits; it does
 * no image processing.
 */
package com.fenletro.cloud.eyemedia.fhlibs;

import java.util.HashMap;
import java.util.Map;

public class FHSDK {
    private static final Map<Integer, Integer> sImagingType = new HashMap<Integer, Integer>();
    private static final Map<Integer, Integer> sDisplayType = new HashMap<Integer, Integer>();

    public static synchronized void setImagingType(int hWin, int type) {
        sImagingType.put(hWin, type);
    }

    /** Farthest camera depth for the window's imaging type. */
    public static synchronized float getMaxZDepth(int hWin) {
        Integer type = sImagingType.get(hWin);
        return type != null && type == 1 ? 2.0f : 4.0f;
    }

    /** Largest vertical view angle in degrees. */
    public static float getMaxVDegress(int hWin) {
        return 90.0f;
    }

    public static synchronized int getDisplayType(int hWin) {
        Integer type = sDisplayType.get(hWin);
        return type == null ? 0 : type;
    }

    public static synchronized void setDisplayType(int hWin, int type) {
        sDisplayType.put(hWin, type);
    }
}
