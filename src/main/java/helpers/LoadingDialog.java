package helpers;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

import com.telraren.eitvcloudapi.model.Home;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ui.callbacks.InstanceListener;

/**
 * Carrega a instancia (e o usuario da sessao) e avisa a tela: onLoading quando o app pode abrir a tela
 * principal, onDismiss quando e preciso entrar, onEmpty sem instancia; falhas vao para o Callback da tela.
 */
public class LoadingDialog implements Callback {

    private final Activity activity;
    private final InstanceListener listener;
    private boolean loadUser;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
        // Without an InstanceListener every answer is ignored.
        this.listener = activity instanceof InstanceListener ? (InstanceListener) activity : null;
    }

    // as a progress dialog (the web screen)
    private Dialog progress;

    /** Shows the progress dialog, or hides it */
    public void show(boolean visible) {
        if (visible) {
            // Made once and reused by later shows.
            if (progress == null) {
                progress = new Dialog(activity);
                progress.setContentView(new ProgressBar(activity));
                progress.setCancelable(false);
            }
            progress.show();
        } else if (progress != null) {
            progress.dismiss();
        }
    }

    public void start(boolean loadUser) {
        this.loadUser = loadUser;
        HttpRequester.requestInstanceInfo(this);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Answers that arrive after the screen started finishing are dropped.
        if (activity.isFinishing() || listener == null) return;
        Object body = response.body();
        if (body instanceof Instance) {
            Instance instance = (Instance) body;
            // An instance without its info counts as no instance.
            if (instance.instanceInfo == null) {
                listener.onEmpty();
                return;
            }
            // The instance is set app-wide before the screen hears of it.
            EitvApplication.getApplication().setInstance(instance);
            listener.onInstanceChanged(instance);
            // Cookies mean a session. With loadUser the user is fetched first, and its answer
            // comes back here as a User.
            if (HttpRequester.haveCookies()) {
                if (loadUser) {
                    HttpRequester.requestUser(this);
                } else {
                    listener.onLoading();
                }
            } else {
                // Without a session, whether guests may enter decides what happens next.
                checkGuestAccess(instance.instanceInfo);
            }
        } else if (body instanceof User) {
            EitvApplication.getApplication().setUser((User) body);
            listener.onLoading();
        } else if (body instanceof Home) {
            // A home with medias lets the guest in. An empty one sends them to sign in.
            if (((Home) body).medias != null && !((Home) body).medias.isEmpty()) {
                listener.onLoading();
            } else {
                listener.onDismiss();
            }
        } else if (response.code() != HttpURLConnection.HTTP_UNAUTHORIZED) {
            // 401: the session was cleared and the screen's onCookiesCleanup takes over
            listener.onEmpty();
        }
    }

    /**
     * Sem sessao: a tela principal so abre para visitantes quando a instancia permite
     */
    private void checkGuestAccess(InstanceInfo info) {
        // The instance asks for the login screen first.
        if (info.app_login_screen) {
            listener.onDismiss();
        } else if (info.menu_customization) {
            if (info.haveAvailableMenuItems()) {
                listener.onLoading();
            } else {
                listener.onDismiss();
            }
        } else {
            // The first page of the home decides. Its answer comes back here as a Home.
            HttpRequester.requestHome(this, 1);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (activity.isFinishing() || listener == null) return;
        // The screen's own Callback hears the failure before onError.
        if (activity instanceof Callback) {
            ((Callback) activity).onFailure(call, t);
        }
        listener.onError();
    }
}
