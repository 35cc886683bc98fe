/*
 * Turns text into a square QR bitmap in two steps. encodeQRCode captures a main-looper Handler,
 * then starts a plain Thread that runs syncEncode. The thread posts the Bitmap, or null, back
 * through that handler. syncEncode has zxing's QRCodeWriter build a BitMatrix and copies it into
 * an ARGB_8888 pixel array. Each call starts its own thread, and nothing is shared between calls.
 */
package com.fenletro.cloud.custom.qrcode.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a black-on-white QR code bitmap on a background thread and hands it to the
 * delegate on the main thread.
 */
public class QRCodeEncoder {
    public interface Delegate {
        void onEncodeQRCodeSuccess(Bitmap bitmap);

        void onEncodeQRCodeFailure();
    }

    /** @param size width and height of the bitmap in pixels */
    public static void encodeQRCode(final String content, final int size, final Delegate delegate) {
        // The handler is bound to the main looper, so the post below runs on the main thread
        // whichever thread called encodeQRCode.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final Bitmap bitmap = syncEncode(content, size);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The delegate is checked only after encoding, so a null delegate still
                        // pays for the encode; the result is then dropped.
                        if (delegate == null)
                            return;
                        if (bitmap != null)
                            delegate.onEncodeQRCodeSuccess(bitmap);
                        else
                            delegate.onEncodeQRCodeFailure();
                    }
                });
            }
        }.start();
    }

    private static Bitmap syncEncode(String content, int size) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            // UTF-8 lets non-ASCII text be encoded, and a margin of 1 module keeps the white
            // border narrow.
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // QRCodeWriter throws IllegalArgumentException for empty content or a negative size;
            // the catch below turns that into a null result.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            // A null result makes the posted runnable call onEncodeQRCodeFailure instead of
            // onEncodeQRCodeSuccess.
            return null;
        }
    }
}
