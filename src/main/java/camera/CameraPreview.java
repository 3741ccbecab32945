/*
 * Runs the camera preview on this SurfaceView and feeds preview frames to an ML Kit scanner
 * limited to QR codes. The surface callbacks attach the preview and the frame callback when the
 * surface exists, restart them when it changes, and detach the frame callback when it goes; the
 * camera itself is opened and released by the caller. A flag keeps at most one frame in the
 * scanner at a time, and each successful scan passes its barcodes, possibly an empty list, to the
 * listener.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.Barcode;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.common.InputImage;

import java.io.IOException;
import java.util.List;

/**
 * The camera's preview: each preview frame goes to ML Kit's barcode scanner (QR codes), one frame at a time, and
 * the barcodes found in it go to the listener
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final Camera camera;
    private final OnSuccessListener<List<Barcode>> listener;
    private final BarcodeScanner scanner;
    /**
     * True while a frame is being scanned; frames that arrive meanwhile are dropped, not queued.
     */
    private boolean scanning;

    public CameraPreview(Context context, Camera camera, OnSuccessListener<List<Barcode>> listener) {
        super(context);
        this.camera = camera;
        this.listener = listener;
        this.scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE).build());
        // Registers for surface events; nothing is shown until surfaceCreated runs.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            return;
        }
        // the preview starts again on the changed surface
        try {
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // the activity stops and releases the camera
        try {
            camera.setPreviewCallback(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanning) {
            return;
        }
        scanning = true;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is the camera's default preview format; rotation 0 means frames are scanned as the
        // sensor delivers them.
        InputImage image = InputImage.fromByteArray(data, size.width, size.height, 0, InputImage.IMAGE_FORMAT_NV21);
        scanner.process(image)
                .addOnSuccessListener(barcodes -> {
                    scanning = false;
                    listener.onSuccess(barcodes);
                })
                .addOnFailureListener(e -> scanning = false);
    }
}
