/*
 * This stub finds only QR codes, with ZXing, and returns at most one per frame. Every
 * RecognitionOptions and BarcodeDetectorClientOptions argument is ignored, and create and close do
 * nothing. ML Kit's barcode scanning, by contrast, reads many barcode formats.
 */
package com.google.android.libraries.barhopper;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.barhopper.deeplearning.BarcodeDetectorClientOptions;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for ML Kit's barcode decoder (com.google.mlkit:barcode-scanning 16.1.1), whose work is done by the
 * native library libbarhopper_v2.so, built for Android only. This class keeps the decoder's Java face (the one
 * ML Kit's scanner calls) and decodes QR codes in the frame's luminance (the Y plane of NV21, or a bitmap's
 * pixels) with ZXing. Only the test classpath has it, ahead of the library's own class.
 */
public class BarhopperV2 implements Closeable {

    public BarhopperV2() {
    }

    public void create() {
    }

    public void create(BarcodeDetectorClientOptions options) {
    }

    @Override
    public void close() {
    }

    public Barcode[] recognize(int width, int height, byte[] data, RecognitionOptions options) {
        return decode(width, height, width, data);
    }

    public Barcode[] recognize(int width, int height, int stride, byte[] data, RecognitionOptions options) {
        return decode(width, height, stride, data);
    }

    public Barcode[] recognize(int width, int height, ByteBuffer buffer, RecognitionOptions options) {
        return recognize(width, height, width, buffer, options);
    }

    public Barcode[] recognize(int width, int height, int stride, ByteBuffer buffer, RecognitionOptions options) {
        byte[] data = new byte[buffer.remaining()];
        buffer.duplicate().get(data);
        return decode(width, height, stride, data);
    }

    public Barcode[] recognize(Bitmap bitmap, RecognitionOptions options) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        byte[] luminance = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                luminance[y * width + x] = (byte) ((((pixel >> 16) & 0xff) + ((pixel >> 8) & 0xff) + (pixel & 0xff)) / 3);
            }
        }
        return decode(width, height, width, luminance);
    }

    public static Barcode parseRawValue(String rawValue, int format) {
        return barcode(rawValue, format, new Point[0]);
    }

    private static Barcode[] decode(int width, int height, int stride, byte[] luminance) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, stride, height, 0, 0, width, height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            ResultPoint[] points = result.getResultPoints();
            Point[] corners = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                corners[i] = new Point((int) points[i].getX(), (int) points[i].getY());
            }
            return new Barcode[]{barcode(result.getText(), Barcode.QR_CODE, corners)};
        } catch (ReaderException e) {
            // no QR code in the frame
            return new Barcode[0];
        }
    }

    private static Barcode barcode(String text, int format, Point[] corners) {
        Barcode barcode = new Barcode();
        barcode.isRecognized = true;
        barcode.format = format;
        barcode.rawValue = text;
        barcode.rawBytes = text.getBytes(StandardCharsets.UTF_8);
        barcode.displayValue = text;
        barcode.valueFormat = Barcode.TEXT;
        barcode.cornerPoints = corners;
        return barcode;
    }
}
