/*
 * Four main-thread flags decide when the camera runs and when frames are read. mSurfaceReady,
 * mPreviewing, mSpotting and mDecoding gate the work, and preview starts only once a camera is
 * open and the surface exists, whichever of those happens last. Frames are asked for with one-shot
 * callbacks, so each handled frame has to ask for the next. That limits decoding to one frame at a
 * time. Subclasses supply processData, which runs on a worker thread.
 */
package com.fenletro.cloud.custom.qrcode.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

/**
 * Camera preview with a scan box over it. startSpot() opens the back camera if needed and
 * decodes preview frames one at a time on a background thread until a code is read; the text
 * goes to the delegate on the main thread and spotting stops. If no camera can be opened the
 * delegate hears onScanQRCodeOpenCameraError() instead.
 */
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    /**
     * Added above the preview and kept GONE until showScanRect makes it visible.
     */
    public ScanBoxView mScanBoxView;
    protected Camera mCamera;
    private final SurfaceView mPreview;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Delegate mDelegate;
    /**
     * True between surfaceCreated and surfaceDestroyed; startPreview does nothing while it is
     * false.
     */
    private boolean mSurfaceReady;
    /**
     * True only while the camera preview is running, so that startPreview is not run twice.
     */
    private boolean mPreviewing;
    /**
     * True from startSpot until a code is read or stopSpot is called.
     */
    private boolean mSpotting;
    /**
     * True while one frame is decoding off the main thread; requestFrame and onPreviewFrame both
     * check it, which keeps decoding to one frame at a time.
     */
    private boolean mDecoding;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The scan box is added after the SurfaceView, so it is drawn on top of the preview.
        mScanBoxView = new ScanBoxView(context);
        mScanBoxView.setVisibility(GONE);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Decodes one NV21 preview frame; null when it holds no readable code. */
    protected abstract String processData(byte[] data, int width, int height);

    public void setResultHandler(Delegate delegate) {
        mDelegate = delegate;
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void startCamera() {
        if (mCamera != null)
            return;
        // Camera.open throws a RuntimeException when the camera cannot be opened and returns null
        // when there is no back camera; both cases end up in the null branch below.
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            mCamera = null;
        }
        if (mCamera == null) {
            if (mDelegate != null)
                mDelegate.onScanQRCodeOpenCameraError();
            return;
        }
        // This rotates only the on-screen preview; the preview frame bytes keep the sensor's
        // orientation.
        mCamera.setDisplayOrientation(90);
        // If the surface does not exist yet, nothing starts here; surfaceCreated calls
        // startPreview later.
        startPreview();
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady || mPreviewing)
            return;
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
            mPreviewing = true;
            // Frames are requested here only if startSpot has already set mSpotting.
            requestFrame();
        } catch (Exception e) {
            if (mDelegate != null)
                mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        if (mCamera == null)
            return;
        // Clears any pending one-shot callback before the camera is released.
        mCamera.setOneShotPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mPreviewing = false;
    }

    public void startSpot() {
        // mSpotting is set first so that the requestFrame inside startCamera's startPreview sees
        // it; the extra requestFrame covers a camera that was already open and previewing.
        mSpotting = true;
        startCamera();
        requestFrame();
    }

    public void stopSpot() {
        // Only the flag is cleared: the camera keeps running, and a decode already running
        // finishes but its result is dropped.
        mSpotting = false;
    }

    public boolean openFlashlight(boolean isSpecialBrand) {
        return setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean closeFlashlight(boolean isSpecialBrand) {
        return setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Returns false when no camera is open, when the mode is missing from the supported list, or
     * when a parameter call throws.
     */
    private boolean setFlashMode(String mode) {
        if (mCamera == null)
            return false;
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.getSupportedFlashModes() == null
                    || !parameters.getSupportedFlashModes().contains(mode))
                return false;
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Asks for exactly one more frame, and only when a camera is previewing, spotting is on and no
     * decode is running.
     */
    private void requestFrame() {
        if (mCamera != null && mPreviewing && mSpotting && !mDecoding)
            mCamera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Guards against frames that arrive after stopSpot or while another decode is running.
        if (!mSpotting || mDecoding || data == null)
            return;
        // The preview size is read here, before the thread starts, so the worker never touches the
        // camera, which stopCamera may release in the meantime.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // Set before the thread starts, so a frame arriving meanwhile is dropped by the guard
        // above.
        mDecoding = true;
        new Thread() {
            @Override
            public void run() {
                // processData runs on this worker thread, so implementations must not touch views.
                final String result = processData(data, size.width, size.height);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the main thread, the same thread that reads the flag in
                        // requestFrame.
                        mDecoding = false;
                        // If stopSpot was called during the decode, the result is dropped and no
                        // further frame is requested.
                        if (!mSpotting)
                            return;
                        if (result != null) {
                            // Spotting stops before the delegate runs, so a delegate that calls
                            // startSpot again starts a fresh cycle.
                            mSpotting = false;
                            if (mDelegate != null)
                                mDelegate.onScanQRCodeSuccess(result);
                        } else {
                            // This frame had no readable code, so the next frame is requested.
                            requestFrame();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera was opened before the surface existed, the preview starts here.
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops but the camera stays open; when the surface returns, surfaceCreated
        // restarts the preview and frame requests.
        mSurfaceReady = false;
        if (mCamera != null && mPreviewing) {
            mCamera.stopPreview();
            mPreviewing = false;
        }
    }
}
