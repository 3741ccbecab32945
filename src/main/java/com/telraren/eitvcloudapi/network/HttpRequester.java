/*
 * Static access point for the app's HTTP calls to its cloud server and to the card-token gateways,
 * built on Retrofit over OkHttp. Callers first pass the Application, which restores saved session
 * cookies. They may then change the server name, language, device id and profile id. Most public
 * request methods build a Retrofit service through api() and hand the call to enqueue(), which
 * tracks it so cancelAllRequests can stop it together with the others. Retrofit callbacks run on
 * the main thread. Session cookies live in one shared map that is locked on itself, written to
 * SharedPreferences on every change, and cleared on logout or on a 401 from the server. A 401 also
 * notifies the cleanup listener. One Gson instance converts responses and decodes error bodies.
 */
package com.telraren.eitvcloudapi.network;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Token;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.UploadData;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;
import com.telraren.eitvcloudapi.network.exceptions.TooManyRequestsException;
import com.telraren.eitvcloudapi.network.requests.deletes.DeleteSubscriptionData;
import com.telraren.eitvcloudapi.network.requests.deletes.subscription.DeleteSubscriptionRequest;
import com.telraren.eitvcloudapi.network.requests.gets.*;
import com.telraren.eitvcloudapi.network.requests.posts.MediaViewsBooleanData;
import com.telraren.eitvcloudapi.network.requests.posts.MediaViewsRequest;
import com.telraren.eitvcloudapi.network.requests.posts.MediaViewsStringData;
import com.telraren.eitvcloudapi.network.requests.posts.NewMediaViewsBooleanData;
import com.telraren.eitvcloudapi.network.requests.posts.NewMediaViewsStringData;
import com.telraren.eitvcloudapi.network.requests.posts.NotificationConfirmation;
import com.telraren.eitvcloudapi.network.requests.posts.ParentalControlPin;
import com.telraren.eitvcloudapi.network.requests.posts.PostQuizData;
import com.telraren.eitvcloudapi.network.requests.posts.PostQuizRequest;
import com.telraren.eitvcloudapi.network.requests.posts.SubscribeChannelRequest;
import com.telraren.eitvcloudapi.network.requests.posts.ValidateParentalControl;
import com.telraren.eitvcloudapi.network.requests.posts.chat.ChatData;
import com.telraren.eitvcloudapi.network.requests.posts.chat.PostChatData;
import com.telraren.eitvcloudapi.network.requests.posts.comments.CommentData;
import com.telraren.eitvcloudapi.network.requests.posts.comments.CommentDataReply;
import com.telraren.eitvcloudapi.network.requests.posts.comments.CommentMediaRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.LoginData;
import com.telraren.eitvcloudapi.network.requests.posts.login.LoginRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.LogoutRequest;
import com.telraren.eitvcloudapi.network.requests.posts.login.RemoveUserData;
import com.telraren.eitvcloudapi.network.requests.posts.login.RemoveUserRequest;
import com.telraren.eitvcloudapi.model.user.ProfileData;
import com.telraren.eitvcloudapi.network.requests.posts.login.ResetPasswordData;
import com.telraren.eitvcloudapi.network.requests.posts.login.ResetPasswordRequest;
import com.telraren.eitvcloudapi.network.requests.posts.ratings.RatingCommentRequest;
import com.telraren.eitvcloudapi.network.requests.posts.ratings.RatingContentRequest;
import com.telraren.eitvcloudapi.network.requests.posts.ratings.RatingData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.PayTVODRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscribeUserGroupRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguTokenRequestData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeTokenResponse;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenRequest;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenRequestData;
import com.telraren.eitvcloudapi.network.requests.puts.ChangeCreditCardData;
import com.telraren.eitvcloudapi.network.requests.puts.ChangeCreditCardRequest;
import com.telraren.eitvcloudapi.network.requests.puts.EmailVerificationData;
import com.telraren.eitvcloudapi.network.requests.puts.EmailVerificationRequest;
import com.telraren.eitvcloudapi.network.requests.puts.ReactivateSubscriptionRequest;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.IuguTokenResponse;
import com.telraren.eitvcloudapi.network.responses.QuizResponse;
import com.telraren.eitvcloudapi.network.responses.SubscribeUserGroupResponse;
import com.telraren.eitvcloudapi.network.security.EiTVHostNameVerifier;
import com.telraren.eitvcloudapi.network.security.EiTVSSLSocketFactory;
import com.telraren.eitvcloudapi.network.utils.CookiesCleanupListener;
import com.telraren.eitvcloudapi.network.utils.EmptyCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acesso ao servidor eiTV Cloud (https://&lt;servidor&gt;.eitvcloud.com/) e aos gateways de pagamento.
 * A propriedade de sistema "eitv.server.url" aponta o servidor e os gateways para outro endereco.
 */
public class HttpRequester {

    /**
     * Server name that serverAddress turns into the base URL. Change it only through
     * setServerName, so SERVER_ADDR_HTTPS and the cached Retrofit follow the change.
     */
    public static String SERVER = "centuryplay";
    /**
     * Base URL ending in a slash, so the URL builders below add their paths straight after it
     * without a separator.
     */
    public static String SERVER_ADDR_HTTPS = serverAddress(SERVER);
    /**
     * Sent as the User-Profile header on each request through the interceptor. It is empty until
     * setUserProfileId runs.
     */
    public static String USER_PROFILE_ID = "";
    /**
     * Device id sent in the login body and as hardware_id on logout. It is empty until setDeviceId
     * runs.
     */
    public static String DEVICE_ID = "";
    public static String APP_TYPE = "android";
    public static String APP_VERSION = "";

    /**
     * SharedPreferences file that holds the stored cookies under the key "cookies", one Set-Cookie
     * line per cookie.
     */
    private static final String PREFS = "eitv_http_requester";
    /**
     * Accept-Language value. While it is null, the interceptor adds no such header.
     */
    private static String appLanguage;
    /**
     * Push token sent with notification confirmations. It is null until set, which is what
     * firebaseDeviceTokenInitialized reports.
     */
    private static String firebaseDeviceToken;
    /**
     * Needed for preferences, the connectivity check and the Stripe client. While it is null,
     * cookies are not saved and isOnline reports true.
     */
    private static Application application;
    /**
     * Lazily built Retrofit for the session server, shared by api() and fetch(). setServerName
     * resets it to null, so the next call rebuilds it with the new base URL.
     */
    private static Retrofit retrofit;
    private static CookiesCleanupListener cookiesCleanupListener;
    /**
     * Session cookies keyed by name, so a new cookie with the same name replaces the old one
     * whatever its domain or path. Insertion order sets the order in getCookies. Writers
     * synchronize on the map itself.
     */
    private static final Map<String, Cookie> cookies = new LinkedHashMap<>();
    /**
     * Calls started through enqueue that have not been answered yet. cancelAllRequests cancels
     * them and drops them from the list.
     */
    private static final List<Call> calls = new ArrayList<>();
    /**
     * A single Gson for request form fields, response conversion and error parsing. It registers a
     * custom deserializer for IuguTokenResponse.
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(IuguTokenResponse.class, new IuguTokenResponse.ErrorStateDeserializer()).create();

    // the property stands in for this app's own instance server ("centuryplay"); other servers keep their address
    private static String serverAddress(String server) {
        String standIn = System.getProperty("eitv.server.url");
        // The property replaces the address only when the name equals the default server name. If
        // the property is unset, every name, including the default, becomes an https address on
        // the cloud domain ending in a slash.
        return standIn != null && "centuryplay".equals(server) ? standIn : "https://" + server + ".eitvcloud.com/";
    }

    /**
     * Call this before any request that relies on the session. It replaces the in-memory cookies
     * with the ones saveCookies wrote, parsing each saved line against the current base URL.
     */
    public static void setApplication(Application app) {
        application = app;
        cookies.clear();
        // The default empty string splits into a single empty line, which Cookie.parse rejects, so
        // with nothing saved the map stays empty.
        String saved = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("cookies", "");
        // Saved cookies are checked against the host of the server set now. If the base URL cannot
        // be parsed, every line is dropped and the map stays empty.
        HttpUrl url = HttpUrl.parse(SERVER_ADDR_HTTPS);
        for (String header : saved.split("\n")) {
            Cookie cookie = url == null ? null : Cookie.parse(url, header);
            if (cookie != null) {
                cookies.put(cookie.name(), cookie);
            }
        }
    }

    /**
     * Switching servers drops the cached Retrofit but keeps the stored cookies. The next api() or
     * fetch() builds a client for the new address.
     */
    public static void setServerName(String server) {
        SERVER = server;
        SERVER_ADDR_HTTPS = serverAddress(server);
        retrofit = null;
    }

    /**
     * True for any non-empty name, so the built-in default name already counts as initialized.
     */
    public static boolean serverNameInitialized() {
        return SERVER != null && !SERVER.isEmpty();
    }

    public static void setAppLanguage(String language) {
        appLanguage = language;
    }

    public static void setAppVersion(String version) {
        APP_VERSION = version;
    }

    public static void setDeviceId(String deviceId) {
        DEVICE_ID = deviceId;
    }

    public static void setFirebaseDeviceToken(String token) {
        firebaseDeviceToken = token;
    }

    public static boolean firebaseDeviceTokenInitialized() {
        return firebaseDeviceToken != null;
    }

    public static void setUserProfileId(String profileId) {
        USER_PROFILE_ID = profileId;
    }

    public static void setCookiesCleanupListener(CookiesCleanupListener listener) {
        cookiesCleanupListener = listener;
    }

    /**
     * Builds a Cookie header value from all stored cookies, whatever their URL. For example,
     * cookies a=1 and b=2 give "a=1; b=2", and an empty store gives "".
     */
    public static String getCookies() {
        StringBuilder header = new StringBuilder();
        synchronized (cookies) {
            for (Cookie cookie : cookies.values()) {
                header.append(header.length() > 0 ? "; " : "").append(cookie.name()).append("=").append(cookie.value());
            }
        }
        return header.toString();
    }

    public static boolean haveCookies() {
        return !cookies.isEmpty();
    }

    /**
     * Encerra a sessao local e avisa quem a usa
     */
    public static void clearCookies() {
        // The state is read before clearing, so the listener fires only when stored cookies were
        // actually removed, not on repeated clears of an empty store.
        boolean hadCookies = haveCookies();
        removeCookies();
        if (hadCookies && cookiesCleanupListener != null) {
            // Posted to the main looper so the listener runs on the UI thread even when a 401
            // clears cookies on an OkHttp worker thread. The listener is checked again because it
            // may be unset before the post runs.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (cookiesCleanupListener != null) cookiesCleanupListener.onCookiesCleanup();
            });
        }
    }

    /**
     * Clears the store without notifying anyone. logout uses it directly, so its own callback, not
     * the cleanup listener, reports the end of the session.
     */
    private static void removeCookies() {
        synchronized (cookies) {
            cookies.clear();
        }
        saveCookies();
    }

    /**
     * Writes each cookie's Set-Cookie form on its own line, the format setApplication parses back,
     * and apply() saves it asynchronously. Before setApplication this does nothing, so the cookies
     * live only in memory.
     */
    private static void saveCookies() {
        if (application != null) {
            StringBuilder saved = new StringBuilder();
            synchronized (cookies) {
                for (Cookie cookie : cookies.values()) saved.append(cookie).append("\n");
            }
            SharedPreferences prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            prefs.edit().putString("cookies", saved.toString()).apply();
        }
    }

    /**
     * Without an Application the check cannot run and reports online. Otherwise the answer depends
     * on whether the active network is connected, and no active network counts as offline.
     */
    public static boolean isOnline() {
        if (application == null) return true;
        ConnectivityManager manager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Each cancelled call still reaches onFailure in enqueue's wrapper. There, forget finds the
     * list already cleared.
     */
    public static void cancelAllRequests() {
        synchronized (calls) {
            for (Call call : calls) call.cancel();
            calls.clear();
        }
    }

    /**
     * Builds a new OkHttpClient for each Retrofit. When session is true, a 401 ends the stored
     * session. When basicAuthKey is given, it is sent as the Basic user with an empty password.
     */
    private static OkHttpClient client(boolean session, String basicAuthKey) {
        return new OkHttpClient.Builder()
                .sslSocketFactory(new EiTVSSLSocketFactory(), EiTVSSLSocketFactory.getTrustManager())
                .hostnameVerifier(new EiTVHostNameVerifier())
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                        // An empty list means the response set no cookies, so the store and the
                        // saved preferences are left untouched.
                        if (list.isEmpty()) return;
                        synchronized (cookies) {
                            for (Cookie cookie : list) {
                                // an expired cookie (Max-Age=0, as at sign out) ends the stored one
                                if (cookie.expiresAt() < System.currentTimeMillis()) cookies.remove(cookie.name());
                                else cookies.put(cookie.name(), cookie);
                            }
                        }
                        // Saved outside the lock. saveCookies takes the lock itself to copy the
                        // map.
                        saveCookies();
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // Clients built for the gateways share this same map. cookie.matches
                        // filters by domain, path and secure flag, so each host gets only the
                        // cookies that match it.
                        List<Cookie> list = new ArrayList<>();
                        synchronized (cookies) {
                            for (Cookie cookie : cookies.values()) if (cookie.matches(url)) list.add(cookie);
                        }
                        return list;
                    }
                })
                .addInterceptor(chain -> {
                    // Thrown before anything is sent, so an offline request reaches the caller's
                    // onFailure instead of timing out.
                    if (!isOnline()) throw new NoConnectivityException("No internet connection");
                    // User-Profile is set on every request and stays empty until a profile is
                    // chosen.
                    Request.Builder request = chain.request().newBuilder().header("User-Profile", USER_PROFILE_ID);
                    if (appLanguage != null) request.header("Accept-Language", appLanguage);
                    // Credentials.basic Base64-encodes the key, a colon and an empty password.
                    if (basicAuthKey != null) request.header("Authorization", Credentials.basic(basicAuthKey, ""));
                    okhttp3.Response response = chain.proceed(request.build());
                    // A 429 closes the body and throws, so callers see a failure instead of a
                    // response.
                    if (response.code() == 429) {
                        response.close();
                        throw new TooManyRequestsException("Too many requests");
                    }
                    // Only the server client clears cookies on a 401, and the 401 response still
                    // goes on to onResponse. Gateway clients pass a 401 through unchanged.
                    if (response.code() == 401 && session) clearCookies();
                    return response;
                })
                .build();
    }

    /**
     * The callback executor posts Retrofit callbacks onto the main thread's Handler. A new Handler
     * and client are made for each Retrofit built here.
     */
    private static Retrofit retrofit(String baseUrl, boolean session, String basicAuthKey) {
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder().baseUrl(baseUrl).client(client(session, basicAuthKey))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(main::post).build();
    }

    /**
     * Creates a service proxy from the shared Retrofit on each call. The Retrofit itself is built
     * only once per server.
     */
    private static <T> T api(Class<T> service) {
        if (retrofit == null) retrofit = retrofit(SERVER_ADDR_HTTPS, true, null);
        return retrofit.create(service);
    }

    /**
     * The call is tracked before it is enqueued, so cancelAllRequests can reach it at once. The
     * wrapper removes it before the caller's callback runs. A null callback becomes EmptyCallback,
     * so the request still runs and is still removed.
     */
    private static Call enqueue(Call call, Callback callback) {
        final Callback cb = callback != null ? callback : new EmptyCallback();
        synchronized (calls) {
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) {
                forget(c);
                cb.onResponse(c, response);
            }

            @Override
            public void onFailure(Call c, Throwable t) {
                forget(c);
                cb.onFailure(c, t);
            }
        });
        return call;
    }

    private static void forget(Call call) {
        synchronized (calls) {
            calls.remove(call);
        }
    }

    /**
     * Reads the arguments as key and value pairs. An odd trailing key is ignored, keys must be
     * Strings, a repeated key keeps its last value, and values pass through String.valueOf. For
     * example, params("page", 2, "all", true) gives page=2 and all=true, and a null value becomes
     * the text "null".
     */
    private static Map<String, String> params(Object... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return map;
    }

    /**
     * The three parsers share parseError and differ only in the type they decode the error body
     * into.
     */
    public static DefaultStatusResponse parseDefaultError(Response response) {
        return parseError(response, DefaultStatusResponse.class);
    }

    public static QuizResponse parseQuizError(Response response) {
        return parseError(response, QuizResponse.class);
    }

    public static SubscribeUserGroupResponse parsePaymentError(Response response) {
        return parseError(response, SubscribeUserGroupResponse.class);
    }

    /**
     * Any exception, including one from a missing error body, yields null, so callers must check
     * for null before reading fields.
     */
    private static <T> T parseError(Response response, Class<T> type) {
        try {
            // peek: the error body stays readable for the next parser
            return gson.fromJson(response.errorBody().source().peek().readUtf8(), type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Joins a server path to the base URL without doubling the slash. Both "/videos/1" and
     * "videos/1" become the base followed by "videos/1".
     */
    public static String parseRelativeUrl(String url) {
        return SERVER_ADDR_HTTPS + (url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * Unlike parseRelativeUrl, this appends the path as it is, so a path that starts with a slash
     * produces two slashes.
     */
    public static String getThumbnailUrl(String path) {
        return SERVER_ADDR_HTTPS + path;
    }

    /**
     * For example, collection "videos" and id "42" give the base followed by
     * "videos/42/retrieve.m3u8".
     */
    public static String getDefaultHlsPlayUrl(String collection, String id) {
        return SERVER_ADDR_HTTPS + collection + "/" + id + "/retrieve.m3u8";
    }

    public static String getDefaultWebViewPlayUrl(String collection, String id) {
        return SERVER_ADDR_HTTPS + collection + "/" + id + "/embed";
    }

    /**
     * For example, playlist "7", collection "videos" and id "42" give the base followed by
     * "playlists/7/videos/42/embed".
     */
    public static String getDefaultWebViewArchivePlayUrl(String playlistId, String collection, String id) {
        return SERVER_ADDR_HTTPS + "playlists/" + playlistId + "/" + collection + "/" + id + "/embed";
    }

    /**
     * Subtitles are addressed under videos/ whatever the media's collection, with a .vtt suffix
     * added to the subtitle id.
     */
    public static String getDefaultVideoSubtitleUrl(String videoId, String subtitleId) {
        return SERVER_ADDR_HTTPS + "videos/" + videoId + "/subtitles/" + subtitleId + ".vtt";
    }

    /**
     * Reads user.userInfo.id and subscription.id directly, so user, its userInfo and subscription
     * must all be non-null.
     */
    public static String getDefaultWebViewSubscribePixUrl(User user, SubscriptionInfo subscription) {
        return SERVER_ADDR_HTTPS + "management/users/" + user.userInfo.id + "/subscriptions/" + subscription.id + "/pix";
    }

    /**
     * Most request methods below follow this pattern: build the service with api(), create the
     * Retrofit call, pass it to enqueue with the caller's callback, and return the call so the
     * caller can cancel it.
     */
    public static Call requestInstanceInfo(Callback cb) {
        return enqueue(api(InstanceInfoRequest.class).get(), cb);
    }

    public static Call requestHome(Callback cb, int page) {
        return enqueue(api(HomeRequest.class).get(params("page", page)), cb);
    }

    /**
     * The device id goes into the login body. The session cookies come back through the client's
     * cookie jar.
     */
    public static Call login(Callback cb, String login, String password) {
        LoginData data = new LoginData(login, password);
        data.setDeviceInfo(DEVICE_ID);
        return enqueue(api(LoginRequest.class).login(data), cb);
    }

    /** Ends the session at the server; the cookies go once it has answered (or failed) */
    public static Call logout(Callback cb) {
        // Falls back to EmptyCallback, so the cookies are still removed when no callback is
        // passed.
        final Callback callback = cb != null ? cb : new EmptyCallback();
        return enqueue(api(LogoutRequest.class).logout(params("hardware_id", DEVICE_ID)), new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Uses removeCookies rather than clearCookies, so the cleanup listener is not
                // notified on a deliberate logout. The cookies go even when the server answered
                // with an error status.
                removeCookies();
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                removeCookies();
                callback.onFailure(call, t);
            }
        });
    }

    public static Call requestUser(Callback cb) {
        return enqueue(api(UserRequest.class).get(), cb);
    }

    public static Call requestUserPaymentInfo(Callback cb) {
        return enqueue(api(UserRequest.class).getPaymentInfo(), cb);
    }

    public static Call requestChannelList(Callback cb, int page) {
        return enqueue(api(ChannelListRequest.class).get(params("page", page)), cb);
    }

    /**
     * Page numbers and the restricted flag travel as text parameters. For example, page 2, quiz
     * page 1 and restricted false give page=2, quiz_page=1 and restricted=false.
     */
    public static Call requestChannel(Callback cb, String channelId, int page, int quizPage, boolean restricted) {
        return enqueue(api(ChannelRequest.class).get(channelId, params("page", page, "quiz_page", quizPage, "restricted", restricted)), cb);
    }

    public static Call requestSubChannel(Callback cb, String channelId, String subChannelId, int page, boolean restricted) {
        return enqueue(api(SubchannelRequest.class).get(channelId, subChannelId, params("page", page, "restricted", restricted)), cb);
    }

    /**
     * One service with two calls: true picks subscribe and false picks unsubscribe for the same
     * channel id.
     */
    public static Call subscribeChannel(Callback cb, String channelId, boolean subscribe) {
        SubscribeChannelRequest request = api(SubscribeChannelRequest.class);
        return enqueue(subscribe ? request.subscribe(channelId) : request.unsubscribe(channelId), cb);
    }

    /**
     * A null or empty date sends no date parameter at all, rather than an empty one.
     */
    public static Call requestChannelGuide(Callback cb, String channelId, String date) {
        return enqueue(api(ChannelGuideRequest.class).get(channelId, date == null || date.isEmpty() ? params() : params("date", date)), cb);
    }

    public static Call requestGuideSimple(Callback cb) {
        return enqueue(api(GuideRequest.class).get(), cb);
    }

    public static Call requestProgram(Callback cb, String channelId, String programId, int page) {
        return enqueue(api(ProgramDataRequest.class).get(channelId, params("program", programId, "page", page)), cb);
    }

    public static Call requestSignedLink(Callback cb, String collection, String id) {
        return enqueue(api(SignedLinkRequest.class).get(collection, id), cb);
    }

    public static Call requestMedia(Callback cb, String collection, String id, int commentsPage, boolean tvod, boolean donation) {
        return enqueue(api(MediaRequest.class).get(collection, id, params("comments_page", commentsPage, "tvod", tvod, "donation", donation)), cb);
    }

    public static Call requestPlaylist(Callback cb, String playlistId, int page, int mediaPage) {
        return enqueue(api(IDPlaylistRequest.class).get(playlistId, params("page", page, "media_page", mediaPage)), cb);
    }

    public static Call requestPlaylistMedia(Callback cb, String playlistId, String collection, String mediaId) {
        return enqueue(api(PlaylistMediaRequest.class).get(playlistId, collection, mediaId), cb);
    }

    public static Call requestQuiz(Callback cb, String quizId) {
        return enqueue(api(QuizRequest.class).get(quizId), cb);
    }

    /** The answers of a quiz as form fields (quiz_result[quiz_attributes][...]), the files as parts under their field names */
    public static Call postQuiz(Callback cb, String quizId, PostQuizData data, Map<String, UploadData> files) {
        // LinkedHashMap keeps the form fields in the order the JSON tree lists them.
        Map<String, RequestBody> fields = new LinkedHashMap<>();
        // Flattens the data object into bracketed names. For example,
        // {"quiz_result":{"answer":"a"}} becomes the field quiz_result[answer] with the value a.
        formFields("", gson.toJsonTree(data), fields);
        List<MultipartBody.Part> parts = new ArrayList<>();
        // files must not be null. Each entry becomes a part named by its key, with the file read
        // from its path, labelled with its display name and typed by its MIME type.
        for (Map.Entry<String, UploadData> file : files.entrySet()) {
            UploadData upload = file.getValue();
            parts.add(MultipartBody.Part.createFormData(file.getKey(), upload.getFileFancyName(),
                    RequestBody.create(MediaType.parse(upload.getType()), new File(upload.getFilePath()))));
        }
        return enqueue(api(PostQuizRequest.class).postQuiz(quizId, fields, parts), cb);
    }

    /**
     * Recursive. Objects extend the name with [key], and primitives become text/plain fields.
     * Arrays and JSON nulls match neither branch and are skipped, so array values add no fields.
     */
    private static void formFields(String name, JsonElement value, Map<String, RequestBody> fields) {
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : value.getAsJsonObject().entrySet()) {
                formFields(name.isEmpty() ? field.getKey() : name + "[" + field.getKey() + "]", field.getValue(), fields);
            }
        } else if (value.isJsonPrimitive()) {
            fields.put(name, RequestBody.create(MediaType.parse("text/plain"), value.getAsString()));
        }
    }

    public static Call requestSubtitlesList(Callback cb, String collection, String id) {
        return enqueue(api(SubtitlesRequest.class).get(collection, id), cb);
    }

    public static Call requestCustomFields(Callback cb, String collection) {
        return enqueue(api(CustomFieldsRequest.class).get(collection), cb);
    }

    public static Call requestComment(Callback cb, String collection, String id, String commentId) {
        return enqueue(api(CommentRequest.class).get(collection, id, commentId), cb);
    }

    /**
     * A null or empty replyId posts a top-level comment. Otherwise the reply body carries the
     * parent comment's id with the text.
     */
    public static Call commentMedia(Callback cb, String collection, String id, String text, String replyId) {
        CommentMediaRequest request = api(CommentMediaRequest.class);
        return enqueue(replyId == null || replyId.isEmpty() ? request.commentMedia(collection, id, new CommentData(text))
                : request.commentMedia(collection, id, new CommentDataReply(replyId, text)), cb);
    }

    public static Call ratingContentMedia(Callback cb, String collection, String id, String rating) {
        return enqueue(api(RatingContentRequest.class).ratingContentMedia(collection, id, new RatingData(rating)), cb);
    }

    public static Call ratingCommentMedia(Callback cb, String collection, String id, String commentId, String rating) {
        return enqueue(api(RatingCommentRequest.class).ratingCommentMedia(collection, id, commentId, new RatingData(rating)), cb);
    }

    public static Call ratingContentChannels(Callback cb, String channelId, String programId, String rating) {
        return enqueue(api(RatingContentRequest.class).ratingContentChannels(channelId, programId, new RatingData(rating)), cb);
    }

    public static Call ratingCommentChannels(Callback cb, String channelId, String programId, String commentId, String rating) {
        return enqueue(api(RatingCommentRequest.class).ratingCommentChannels(channelId, programId, commentId, new RatingData(rating)), cb);
    }

    public static Call sendChatMessage(Callback cb, String eventId, String message) {
        return enqueue(api(PostChatData.class).postChatMessage(eventId, new ChatData(message)), cb);
    }

    /**
     * Called from a playlist, the body carries the playlist id. Otherwise it uses the boolean body
     * with fromPlaylist fixed to false, and playlistId is not sent.
     */
    public static Call mediaViews(Callback cb, String collection, String id, String action, long value, boolean fromPlaylist, String playlistId) {
        MediaViewsRequest request = api(MediaViewsRequest.class);
        return enqueue(fromPlaylist ? request.mediaViews(collection, id, new MediaViewsStringData(action, value, playlistId))
                : request.mediaViews(collection, id, new MediaViewsBooleanData(action, value, false)), cb);
    }

    /**
     * Same choice as mediaViews, but sending both the played amount and the time.
     */
    public static Call newMediaViews(Callback cb, String collection, String id, String action, long played, long time, boolean fromPlaylist, String playlistId) {
        MediaViewsRequest request = api(MediaViewsRequest.class);
        return enqueue(fromPlaylist ? request.mediaViews(collection, id, new NewMediaViewsStringData(action, played, time, playlistId))
                : request.mediaViews(collection, id, new NewMediaViewsBooleanData(action, played, time, false)), cb);
    }

    /**
     * Channel views always use the boolean body and pass fromPlaylist through as given.
     */
    public static Call channelViews(Callback cb, String channelId, String programId, String action, long value, boolean fromPlaylist) {
        return enqueue(api(MediaViewsRequest.class).channelViews(channelId, programId, new MediaViewsBooleanData(action, value, fromPlaylist)), cb);
    }

    public static Call newChannelViews(Callback cb, String channelId, String programId, String action, long played, long time, boolean fromPlaylist) {
        return enqueue(api(MediaViewsRequest.class).channelViews(channelId, programId, new NewMediaViewsBooleanData(action, played, time, fromPlaylist)), cb);
    }

    /**
     * Relies on setFirebaseDeviceToken having run. Until then, params turns the null token into
     * the text "null".
     */
    public static Call confirmReceiveNotification(Callback cb, String notificationId) {
        return enqueue(api(NotificationConfirmation.class).confirm(notificationId, params("status", "received", "token", firebaseDeviceToken)), cb);
    }

    public static Call confirmOpenNotification(Callback cb, String notificationId) {
        return enqueue(api(NotificationConfirmation.class).confirm(notificationId, params("status", "opened", "token", firebaseDeviceToken)), cb);
    }

    public static Call sendParentalControlPin(Callback cb, String pin) {
        return enqueue(api(ValidateParentalControl.class).sendPin(new ParentalControlPin(pin)), cb);
    }

    public static Call resetPassword(Callback cb, String email) {
        return enqueue(api(ResetPasswordRequest.class).resetPassword(new ResetPasswordData(email)), cb);
    }

    public static Call emailVerification(Callback cb, String code, String password) {
        return enqueue(api(EmailVerificationRequest.class).emailVerification(code, new EmailVerificationData(password)), cb);
    }

    public static Call requestCategoryList(Callback cb, boolean all) {
        return enqueue(api(CategoryListRequest.class).get(params("all", all)), cb);
    }

    public static Call requestCategory(Callback cb, String id, int page) {
        return enqueue(api(CategoryRequest.class).get(id, params("page", page)), cb);
    }

    public static Call requestPageMedias(Callback cb, String pageItemId, int page) {
        return enqueue(api(PageItemRequest.class).get(params("page_item", pageItemId, "page", page)), cb);
    }

    public static Call requestUserGroupList(Callback cb, int page) {
        return enqueue(api(UserGroupListRequest.class).get(params("page", page)), cb);
    }

    public static Call requestUserGroup(Callback cb, String userGroupId, int page) {
        return enqueue(api(UserGroupRequest.class).get(userGroupId, params("page", page)), cb);
    }

    public static Call requestUserSubscriptions(Callback cb, String userId, int page, boolean all) {
        return enqueue(api(UserSubscriptionsRequest.class).get(userId, params("page", page, "all", all)), cb);
    }

    public static Call requestUserSubscription(Callback cb, String userId, String subscriptionId) {
        return enqueue(api(SubscriptionRequest.class).get(userId, subscriptionId), cb);
    }

    public static Call requestTvOdsUser(Callback cb, String userId, int page, boolean all) {
        return enqueue(api(TvOdsUserRequest.class).get(userId, params("page", page, "all", all)), cb);
    }

    public static Call requestTvOdUser(Callback cb, String userId, String tvodId) {
        return enqueue(api(TvOdUserRequest.class).get(userId, tvodId), cb);
    }

    public static Call requestUserDonations(Callback cb, String userId, int page) {
        return enqueue(api(DonationsListRequest.class).get(userId, params("page", page)), cb);
    }

    public static Call requestLeaderboards(Callback cb, int page) {
        return enqueue(api(LeaderboardsRequest.class).get(params("page", page)), cb);
    }

    public static Call subscribeUserGroup(Callback cb, String userGroupId, SubscriptionUserData data) {
        return enqueue(api(SubscribeUserGroupRequest.class).subscribeUserGroup(userGroupId, data), cb);
    }

    public static Call payTVODVideos(Callback cb, String collection, String id, SubscriptionUserData data) {
        return enqueue(api(PayTVODRequest.class).payTVODMedia(collection, id, data), cb);
    }

    /**
     * Reuses subscribeUserGroup with reload set to "true", carrying only the coupon and the
     * payment method.
     */
    public static Call userGroupAddCoupon(Callback cb, String userGroupId, String coupon, String paymentMethod) {
        SubscriptionUserData data = new SubscriptionUserData();
        data.coupon = coupon;
        data.payment_method = paymentMethod;
        data.reload = "true";
        return subscribeUserGroup(cb, userGroupId, data);
    }

    /**
     * Like userGroupAddCoupon, but for a paid media, with tvodType sent as the duration.
     */
    public static Call tvodAddCoupon(Callback cb, String collection, String id, String coupon, String paymentMethod, String tvodType) {
        SubscriptionUserData data = new SubscriptionUserData();
        data.coupon = coupon;
        data.payment_method = paymentMethod;
        data.duration = tvodType;
        data.reload = "true";
        return payTVODVideos(cb, collection, id, data);
    }

    public static Call cancelSubscription(Callback cb, String userId, String subscriptionId, String password) {
        return enqueue(api(DeleteSubscriptionRequest.class).deleteSubscription(userId, subscriptionId, new DeleteSubscriptionData(password)), cb);
    }

    public static Call changeCreditCard(Callback cb, String userId, String subscriptionId, String cardToken) {
        return enqueue(api(ChangeCreditCardRequest.class).changeCreditCard(userId, subscriptionId, new ChangeCreditCardData(cardToken)), cb);
    }

    public static Call reactivateSubscription(Callback cb, String userId, String subscriptionId) {
        return enqueue(api(ReactivateSubscriptionRequest.class).reactivateSubscription(userId, subscriptionId), cb);
    }

    public static Call NewPagSeguroSessionId(Callback cb, String userGroupId) {
        return enqueue(api(NewPagSeguroSessionId.class).getUserGroupPagSeguroSessionid(userGroupId), cb);
    }

    public static Call NewPagSeguroSessionIdTVOD(Callback cb, String collection, String mediaId, String tvodType) {
        return enqueue(api(NewPagSeguroSessionId.class).getTVODPagSeguroSessionid(collection, mediaId, params("tvod_type", tvodType)), cb);
    }

    /**
     * Builds a new Retrofit on each call, with session off, so a 401 from the gateway leaves the
     * cookies alone. When the system property is set, it replaces this base URL too.
     */
    public static Call requestIuguCardToken(Callback cb, IuguTokenRequestData data) {
        String base = System.getProperty("eitv.server.url", "https://api.iugu.com/");
        return enqueue(retrofit(base, false, null).create(IuguTokenRequest.class).requestIuguToken(data), cb);
    }

    public static Call requestVindiCardToken(String publicKey, Callback cb, VindiTokenRequestData data) {
        String base = System.getProperty("eitv.server.url", "https://app.vindi.com.br/api/v1/");
        // The public key becomes the Basic auth user with an empty password, through the
        // interceptor.
        return enqueue(retrofit(base, false, publicKey).create(VindiTokenRequest.class).requestVindiToken(data), cb);
    }

    /**
     * Not routed through enqueue, so the request is not tracked, cannot be cancelled and returns
     * nothing. A token arrives as a Retrofit success made on the spot with a null Call, so cb must
     * be non-null and must handle a null call.
     */
    public static void requestStripeCardToken(final Callback cb, StripeCardData data) {
        new Stripe(application, data.publicKey).createToken(data, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                cb.onResponse(null, Response.success(new StripeTokenResponse(token.getId())));
            }

            @Override
            public void onError(Exception error) {
                cb.onFailure(null, error);
            }
        });
    }

    public static Call downloadFile(Callback cb, String url) {
        return enqueue(api(DownloadFileRequest.class).downloadFile(url), cb);
    }

    /** A file of the server (a stream's playlist, segment or subtitle) fetched on the caller's thread, with the session */
    public static okhttp3.Response fetch(String url) throws IOException {
        // Builds the session Retrofit if needed, so the file request shares the cookies, headers,
        // 401 handling and client setup of the API calls.
        if (retrofit == null) retrofit = retrofit(SERVER_ADDR_HTTPS, true, null);
        // execute() blocks until the answer arrives, so call it off the main thread. The caller
        // must close the returned response.
        return retrofit.callFactory().newCall(new Request.Builder().url(url).build()).execute();
    }

    public static Call removeUser(Callback cb, String userId, String password) {
        return enqueue(api(RemoveUserRequest.class).removeUser(userId, new RemoveUserData(password)), cb);
    }

    public static Call requestProfiles(Callback cb) {
        return enqueue(api(ProfileRequest.class).get(), cb);
    }

    public static Call switchProfile(Callback cb, String profileId, String pin) {
        return enqueue(api(ProfileRequest.class).switchProfile(new ProfileData(profileId, pin)), cb);
    }

    /**
     * The requested format is sent as a parameter, and the answer lists a download for that
     * format.
     */
    public static Call requestDownloadInfo(Callback cb, String collection, String id, String format) {
        return enqueue(api(DownloadInfoRequest.class).get(collection, id, params("format", format)), cb);
    }

    public static Call requestLiveData(Callback cb, String eventId) {
        return enqueue(api(LiveDataRequest.class).get(eventId), cb);
    }
}
