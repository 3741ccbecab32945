/*
 * Opens the QR scanner from the login screen's link, with a back camera of orientation 90
 * registered first. The camera is then fed a preview frame drawn from a generated QR code, which
 * ML Kit decodes. A code naming a known instance sets HttpRequester.SERVER to it, fetches
 * /info.json, starts SplashActivity and finishes the scanner. A code that is not an instance shows
 * an error dialog, starts nothing, and leaves the login screen able to sign in. Stopping the
 * screen releases the camera and restarting it opens a new one, so the tests reread the camera
 * from the activity after a restart.
 */
package com.telraren.eitvplay.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.FrameLayout;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.userinterface.activities.LoginActivity;
import com.telraren.eitvplay.userinterface.activities.MainActivity;
import com.telraren.eitvplay.userinterface.activities.MainActivityTest;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;
import com.telraren.eitvplay.userinterface.widgets.CustomInputField;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import camera.CameraPreview;
import standin.StandInTest;

/**
 * The QR code screen, opened from the login screen's link: the camera (Robolectric's camera shadow) shows a QR code, ML Kit reads it, and the code is
 * taken as the name of the instance server to switch to.
 */
public class QrCodeActivityTest extends StandInTest {

    private ActivityController<QrCodeActivity> controller;
    private QrCodeActivity screen;
    private Camera camera;
    private Activity login;

    @Before
    public void openScanner() throws Exception {
        // at app start the system creates the manifest's providers (ML Kit's init); Robolectric leaves it to the
        // test, once for the tests that share the classes
        try {
            // getInstance throws IllegalStateException until MlKitInitProvider has run. The
            // provider is therefore set up only in the catch, so a test running after another has
            // already initialised ML Kit skips the second setup.
            MlKitContext.getInstance();
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(MlKitInitProvider.class, "com.telraren.centuryplay.mlkitinitprovider");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Camera id 0 is registered as back-facing with orientation 90, and the end of setup
        // checks that the scanner passed 90 to setDisplayOrientation.
        ShadowCamera.addCameraInfo(0, back);
        // the login screen's link opens the scanner
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qr_code).performClick();
        // The click only records the start intent; the scanner is built from that same intent so
        // it receives whatever the login screen put in it.
        Intent scanner = shadowOf(login).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), scanner.getComponent().getClassName());
        controller = Robolectric.buildActivity(QrCodeActivity.class, scanner).setup();
        screen = controller.get();
        camera = openedCamera();
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
    }

    private Camera openedCamera() throws Exception {
        // The opened camera is a private field of QrCodeActivity. It is read by reflection so the
        // tests can drive the shadow camera it holds, and after a restart the field holds a
        // different Camera.
        java.lang.reflect.Field field = QrCodeActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(screen);
    }

    /** The preview's surface is ready and the camera shows a frame with the code (NV21, 320x240) */
    private void showCode(String text) throws Exception {
        FrameLayout previewLayout = screen.findViewById(R.id.camera_preview);
        CameraPreview preview = (CameraPreview) previewLayout.getChildAt(0);
        // No real surface exists, so surfaceCreated is called by hand to start the preview; the
        // assertion confirms the preview runs before any frame is delivered.
        preview.surfaceCreated(preview.getHolder());
        assertTrue(shadowOf(camera).isPreviewing());

        int width = 320, height = 240;
        Camera.Parameters parameters = camera.getParameters();
        // The preview size is set to match the frame built below, so the buffer is read as 320 by
        // 240.
        parameters.setPreviewSize(width, height);
        camera.setParameters(parameters);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // NV21 is a full-size luma plane followed by an interleaved chroma plane of half that
        // size, so the frame needs 320 * 240 * 3 / 2 = 115200 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The 200x200 code is shifted by 60 in x and 20 in y, which centres it: (320 -
                // 200) / 2 = 60 and (240 - 200) / 2 = 20. Pixels outside the code stay light,
                // giving it a quiet border.
                int cx = x - 60, cy = y - 20;
                boolean dark = cx >= 0 && cy >= 0 && cx < 200 && cy < 200 && code.get(cx, cy);
                // Luma 16 marks dark modules and 235 light ones, the black and white ends of
                // video-range luma.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        // Setting every chroma byte to 128 makes the frame colourless, so only the luma pattern
        // carries the code.
        for (int i = width * height; i < frame.length; i++) frame[i] = (byte) 128;
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void aScannedInstanceCodeSwitchesTheServerAndOpensTheSplash() throws Exception {
        // Starting from a different server name shows that it is the scan that sets SERVER to
        // "centuryplay".
        HttpRequester.setServerName("outroplay");
        showCode("centuryplay");
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("centuryplay", HttpRequester.SERVER);
        // The new server's info.json is requested, showing the switch is used for requests and not
        // just stored.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /info.json")));
        assertTrue(screen.isFinishing());

    }

    @Test
    public void inTheBackgroundTheCameraIsLetGoAndOnReturnItScansAgain() throws Exception {
        // Pausing and stopping must release the camera; restarting and resuming must open a fresh
        // one, which is read again from the field.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        controller.restart().resume();
        camera = openedCamera();
        assertFalse(shadowOf(camera).isReleased());
        showCode("centuryplay");
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCodeThatIsNoInstanceShowsTheError() throws Exception {
        showCode("nao-e-uma-instancia");
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(MainActivityTest.texts(error.getWindow().getDecorView()).contains("Não é um QR Code válido!"));
        // No started activity confirms that the invalid code neither switched servers nor opened
        // the splash.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // closing the screen lets go of the camera; the app is still on its service, where signing in reaches Main
        controller.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
        ((CustomInputField) login.findViewById(R.id.login_email)).setText("maria@centuryplay.test");
        ((CustomInputField) login.findViewById(R.id.login_password)).setText("senha123");
        login.findViewById(R.id.login_button).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
