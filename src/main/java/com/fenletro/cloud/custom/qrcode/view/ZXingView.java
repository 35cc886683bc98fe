/*
 * Implements processData for QR codes. It wraps the frame bytes as a zxing luminance source and
 * binarizes them with HybridBinarizer. It then decodes with one QRCodeReader shared across frames,
 * using fixed static hints. Any decode failure returns null, and QRCodeView then requests another
 * frame.
 */
package com.fenletro.cloud.custom.qrcode.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * QRCodeView that reads QR codes from the luminance (Y) plane of each preview frame with zxing.
 */
public class ZXingView extends QRCodeView {
    /**
     * The hints are static and filled once: only the QR format is tried, and TRY_HARDER spends
     * more time per frame in exchange for more successful reads.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    private final QRCodeReader mReader = new QRCodeReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        try {
            // The crop is the whole frame, without horizontal reversal; NV21 begins with width *
            // height Y bytes, which are all this source reads.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS).getText();
        } catch (ReaderException | IllegalArgumentException e) {
            return null;
        } finally {
            // Reset runs whether decoding succeeds or fails, clearing the reader's state between
            // frames.
            mReader.reset();
        }
    }
}
