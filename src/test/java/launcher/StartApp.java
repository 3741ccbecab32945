/*
 * Runs the app from its first screen, up to six screens. For each screen it polls up to 15 seconds
 * for the next started intent while running pending work, then prints and renders the screen, and
 * signs in when the second screen is LoginActivity and a login is given. The next activity is
 * built from the intent it took. A permission request with no component is granted, and the same
 * screen number is used again. The run stops at the first screen that starts nothing, then stops
 * the server.
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.EitvServer;
import standin.StandInTest;

/**
 * The start command (README): starts the stand-in server, launches SplashActivity under Robolectric, follows the
 * app from screen to screen, prints each screen (activity, visible texts) and writes a PNG of it to target/screens/.
 * With -Deitv.login=email:password it signs in on the login screen. Not a test: surefire does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server starts before SplashActivity, so its first requests have something to answer
        // them.
        EitvServer server = EitvServer.start();
        HttpRequester.setServerName(HttpRequester.SERVER);
        System.out.println("Stand-in eiTV server at " + server.url());
        // The directory must exist before print writes PNGs into it.
        new File("target/screens").mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 1; activity != null && screen <= 6; screen++) {
            Intent next = null;
            long end = System.currentTimeMillis() + 15000;
            // Polls until an intent appears, 15 seconds pass or the activity finishes; the 50 ms
            // sleep gives background threads time between rounds.
            while (next == null && System.currentTimeMillis() < end && !activity.isFinishing()) {
                StandInTest.await(() -> true);
                next = shadowOf(activity).peekNextStartedActivity();
                Thread.sleep(50);
            }
            // One more run of pending work, so the screen is settled before it is printed.
            StandInTest.await(() -> true);
            print(screen, activity);
            if (screen == 2 && activity.getClass().getSimpleName().equals("LoginActivity") && System.getProperty("eitv.login") != null) {
                signIn(activity);
            }
            // Unlike peek, this takes the intent off the queue, so the same intent is not seen
            // again.
            next = shadowOf(activity).getNextStartedActivity();
            // An intent without a component, together with a recorded permission request, is taken
            // as the system's permission prompt.
            if (next != null && next.getComponent() == null && shadowOf(activity).getLastRequestedPermission() != null) {
                // the notification permission prompt: the user allows it
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                System.out.println("    (allowed " + String.join(", ", request.requestedPermissions) + ")");
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
                // Lowering the counter reuses the number, so the same activity is printed again
                // under it and its PNG is overwritten.
                screen--;
                continue;
            }
            if (next == null) break;
            // The next activity's class is loaded from the intent's component and built with that
            // intent.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        server.stop();
    }

    private static void signIn(Activity activity) throws Exception {
        // A limit of 2 keeps any colon in the password as part of the password.
        String[] login = System.getProperty("eitv.login").split(":", 2);
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        setText(root, "login_email", login[0]);
        setText(root, "login_password", login[1]);
        // Ids are looked up by name at runtime, since this class does not reference the app's R
        // class.
        root.findViewById(activity.getResources().getIdentifier("login_button", "id", activity.getPackageName())).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds for the login screen to start another activity.
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            StandInTest.await(() -> true);
            Thread.sleep(50);
        }
    }

    private static void setText(View root, String id, String text) {
        // The field is a ViewGroup whose second child is the TextView that receives the text.
        ViewGroup field = root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
        ((TextView) field.getChildAt(1)).setText(text);
    }

    private static void print(int screen, Activity activity) throws Exception {
        // A dialog that is showing replaces the activity's window as what gets printed and drawn.
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        String name = activity.getClass().getSimpleName() + (root != activity.getWindow().getDecorView() ? " (dialog)" : "");
        System.out.println("Screen " + screen + ": " + name);
        for (String text : texts) System.out.println("    " + text);
        // Measuring and laying out at exactly 480 by 800 gives the views the size of the bitmap
        // they are drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named by screen number and activity, for example 2-LoginActivity.png for the second
        // screen.
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("    -> " + file.getPath());
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped with its whole subtree; empty texts are skipped,
        // and the rest are collected depth first.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
