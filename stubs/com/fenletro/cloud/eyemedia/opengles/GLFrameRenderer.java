/*
 * Stand-in for the fisheye OpenGL frame renderer (the device vendor's GL renderer). It only
 * holds the view state that the app sets; nothing draws it.
 */
package com.fenletro.cloud.eyemedia.opengles;

public class GLFrameRenderer {
    private static GLFrameRenderer sInstance;

    public int hWin;
    public int ctrlIndex;
    public boolean bMixMode;
    public int eyeMode;
    public int displayMode;
    public float vDegrees;
    public float hDegrees;
    public float hOffset;
    public float depth;
    public float[] hEyeDegrees = new float[4];
    public boolean bSnapshot;
    public boolean resChanged;

    public static synchronized GLFrameRenderer getInstance() {
        if (sInstance == null)
            sInstance = new GLFrameRenderer();
        return sInstance;
    }
}
