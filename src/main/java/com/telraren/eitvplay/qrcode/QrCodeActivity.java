/*
 * Scans a QR code with the legacy camera API and checks its raw value as a server host by
 * requesting instance info from it. On success it opens the splash screen; on failure it restores
 * the previous server name and shows an error dialog whose retry rebuilds the preview. The camera
 * is opened in onCreate or after the permission is granted, released in onStop and reopened in
 * onRestart. CameraPreview gets this activity as its OnSuccessListener, so decoded barcodes arrive
 * in onSuccess. A timed wake lock keeps the screen on for at most ten minutes.
 */
package com.telraren.eitvplay.qrcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.Barcode;

import base.BaseActivity;
import camera.CameraPreview;
import dialogs.DialogUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class QrCodeActivity extends BaseActivity implements OnSuccessListener<List<Barcode>> {
    /**
     * Request code matched in onRequestPermissionsResult to tell the camera permission reply
     * apart.
     */
    private final int cameraRequestCode = 1234;
    private Camera camera;
    private ProgressBar progressBar;
    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCookiesCleanup() {

    }

    private void setupCameraPreview() {
        FrameLayout preview = findViewById(R.id.camera_preview);
        // Clearing the frame first keeps a retry from stacking a second preview on top of the old
        // one.
        preview.removeAllViews();

        CameraPreview mPreview = new CameraPreview(this, camera, this);

        preview.addView(mPreview);
    }

    private void openSplashScreen() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    private void openCamera() {
        try {
            camera = Camera.open();

            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            // Orientation and facing are read for camera id 0 and used to rotate the preview
            // below.
            Camera.getCameraInfo(0, camInfo);

            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int result;
            // Worked numbers: a back camera with orientation 90 and a display rotation of 270
            // gives (90 - 270 + 360) % 360 = 180. A front camera with orientation 270 and a
            // rotation of 90 gives realDegrees 0 and a result of 0, mirroring the compensation.
            int realDegrees = (camInfo.orientation + degrees) % 360;
            if (camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (360 - realDegrees) % 360;
            } else { // back-facing
                result = (camInfo.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(result);

            Camera.Parameters p = camera.getParameters();
            // Continuous picture focus is set only when the camera lists it, so setParameters is
            // not given a mode the camera lacks.
            if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(p);
            setupCameraPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening or configuring the camera ends in a message dialog with
            // the exception text.
            showMessageDialog(null, e.getMessage());
        }
    }

    /**
     * Hides the progress spinner and offers a retry that rebuilds the preview around the current
     * camera field.
     */
    private void showErrorDialog(String msg) {
        Runnable retry = new Runnable() {
            @Override
            public void run() {
                setupCameraPreview();
            }
        };

        progressBar.setVisibility(View.GONE);
        DialogUtils.showErrorDialogWithAction(QrCodeActivity.this, null, msg, retry);
    }

    private void stopCameraPreview() {
        try {
            // Exceptions are swallowed here, for example when camera is null after onStop.
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void validateQrCode(String host) {
        progressBar.setVisibility(View.VISIBLE);

        String server = HttpRequester.SERVER; // a code that is not valid leaves the app on this service
        // The scanned host becomes the server name before the request. It is kept only when the
        // response holds an Instance; each failure path puts the saved server back.
        HttpRequester.setServerName(host);
        HttpRequester.requestInstanceInfo(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                HttpRequester.setServerName(server);
                showErrorDialog("Não é um QR Code válido!");
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                // Success needs both a successful HTTP status and a body that is an Instance;
                // anything else counts as an invalid code.
                if (response.isSuccessful() && response.body() instanceof Instance) {
                    openSplashScreen();
                } else {
                    HttpRequester.setServerName(server);
                    showErrorDialog("Não é um QR Code válido!");
                }
            }
        });
    }

    @Override
    public void onSuccess(List<Barcode> barcodes) {
        try {
            // Only the first barcode is used, and an empty list does nothing.
            if (barcodes.size() > 0) {
                String rawValue = barcodes.get(0).getRawValue();
                Log.d("PREVIEW", "rawValue: " + rawValue);
                Toast.makeText(EitvApplication.getApplication(), rawValue, Toast.LENGTH_SHORT).show();
                // The preview is stopped before validation and is rebuilt only by the error
                // dialog's retry or by a restart.
                stopCameraPreview();
                validateQrCode(rawValue);
            }
        } catch (Exception e) {
            // Exceptions from the lookup setup surface as an error dialog with a retry.
            showErrorDialog(e.getMessage());
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    @Override
    public void showProgress(boolean show) {

    }

    @Override
    public void onReload() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview_layout);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // The dim-screen wake lock is tagged with the app name and times out after 600000 ms,
            // which is ten minutes.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getString(R.string.app_name));
            wakeLock.acquire(600000L /*10 minutes*/);
        }

        progressBar = findViewById(R.id.camera_progress);
        progressBar.setVisibility(View.GONE);

        AppCompatImageView close_btn = findViewById(R.id.camera_close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // On API 23 and above without camera permission, the method asks for it and returns early.
        // The camera is then opened from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                return;
            }
        }

        openCamera();
    }

    @Override
    protected void onDestroy() {
        // the timed wake lock may already have been released by its timeout
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // in the background other apps may use the camera: it is let go of, and opened again on return
        try {
            camera.stopPreview();
            camera.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulling the field marks the camera as released until onRestart opens it again.
        camera = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Without the camera permission the camera stays closed after returning.
        if (hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == cameraRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                // On denial only a toast appears; the camera stays closed and the close button is
                // the way out.
                Toast.makeText(QrCodeActivity.this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }
}
