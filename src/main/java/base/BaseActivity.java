package base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.LantaRenInfo;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;

import downloads.DownloadListener;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.utils.CookiesCleanupListener;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.activities.SplashActivity;

import java.util.Locale;

import j2.SessionCache;
import retrofit2.Call;

/**
 * Base das telas do app: sessao, idioma, permissoes e navegacao entre as telas
 */
public abstract class BaseActivity extends AppCompatActivity implements CookiesCleanupListener {

    public static final String PREFS_NAME = "centuryplay_shared_prefs";

    protected Call pendingCall;

    @Override
    protected void onResume() {
        super.onResume();
        HttpRequester.setCookiesCleanupListener(this);
    }

    public void showProgress(boolean refresh) {
    }

    public void showFragment(Fragment fragment) {
    }

    public void reloadData() {
    }

    public String getSavedLanguage() {
        return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("language", null);
    }

    public void applyLanguage(String language) {
        if (language == null || language.isEmpty()) return;
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("language", language).apply();
        HttpRequester.setAppLanguage(language);
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Pede a permissao de notificacoes uma vez (ou sempre, com force)
     *
     * @return true quando o pedido foi feito e o resultado chega ao launcher
     */
    public boolean requestPermissionIfNeeded(ActivityResultLauncher<String> launcher, boolean force) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!force && prefs.getBoolean("notification_permission_asked", false)) {
            return false;
        }
        prefs.edit().putBoolean("notification_permission_asked", true).apply();
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS);
        return true;
    }

    /**
     * Executa uma acao do app dada por url ("signout", ...)
     */
    public void handleUrlAction(User user, boolean userDeleted, String url) {
        if ("signout".equals(url)) {
            if (!userDeleted) {
                HttpRequester.logout(null);
            } else {
                HttpRequester.clearCookies();
            }
            EitvApplication.getApplication().setUser(null);
            SessionCache.clear();
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    public void returnToMain(View view) {
        finish();
    }

    // ---- what the player screen (EitvPlayerActivity) calls ----

    /** Plays a media (its details load in the player screen) */
    public void openMedia(LantaRenInfo media, Instance instance, User user) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.player.EitvPlayerActivity");
        intent.putExtra("media_info", media);
        startActivity(intent);
    }

    /** Plays a live channel (the program on air, or the channel's stream) */
    public void playLiveChannel(Channel channel, Instance instance, User user) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.player.EitvPlayerActivity");
        intent.putExtra("channel_info", channel);
        startActivity(intent);
    }

    /** The purchase (rental) of a TVOD media; result 2100 when it was paid */
    public void openTvodPurchase(LantaRenInfo media, Instance instance, User user) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.activities.SubscribeActivity");
        intent.putExtra("user", user);
        intent.putExtra("mediaInfo", media);
        startActivityForResult(intent, 2000);
    }

    /** A quiz, answered in the server's page; the result (5000) says whether it was finished */
    public void openQuiz(Instance instance, User user, String quizId, String collection, String id, boolean cancellation) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.html.WebViewActivity");
        intent.putExtra("url", HttpRequester.getDefaultWebViewPlayUrl("quizzes", quizId));
        startActivityForResult(intent, 5000);
    }

    /** A page of the server in the web screen; a link chosen there comes back as result 3100 with "url" */
    public void openFullscreenWebView(String url, Instance instance) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.html.WebViewActivity");
        intent.putExtra("url", url);
        startActivityForResult(intent, 6000);
    }

    public boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Lets go of the images and views of a screen that is going away */
    public void unbindDrawables(View view) {
        if (view == null) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindDrawables(group.getChildAt(i));
            }
            group.removeAllViews();
        }
    }

    /** A media's download was asked for: the screen is told it started */
    public void startDownload(DownloadInfo downloadInfo, Instance instance, User user) {
        if (this instanceof DownloadListener) {
            ((DownloadListener) this).onDownloadStarted(downloadInfo);
        }
    }

    // plans and subscriptions (SubscribeActivity; request 1000, result 1100 when the group changed)
    public void openPlan(UserGroupInfo userGroupInfo, Instance instance, User user) {
        subscribeToPlan(userGroupInfo, null, instance, user, false);
    }

    public void subscribeToPlan(UserGroupInfo userGroupInfo, UserGroupInfo.PlanItem plan, Instance instance, User user, boolean isUserConfig) {
        Intent intent = new Intent().setClassName(this, "com.telraren.eitvplay.userinterface.activities.SubscribeActivity");
        intent.putExtra("user", user);
        intent.putExtra("userGroupInfo", userGroupInfo);
        if (plan != null) intent.putExtra("selectedPlan", plan);
        intent.putExtra("isUserConfig", isUserConfig);
        startActivityForResult(intent, 1000);
    }

    // ---- player panels: hooks the player screen overrides ----
    /** The user signed out from a page shown inside the screen */
    public void onSignOut() {
    }

    /** A fragment of the screen was attached */
    public void onFragmentAttached(Fragment fragment) {
    }
}
