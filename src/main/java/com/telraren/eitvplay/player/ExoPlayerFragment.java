/*
 * Hosts an ExoPlayer-based video player. Online it plays HLS or progressive streams; offline it
 * plays downloaded HLS. It can also use DRM, ads, sideloaded subtitles, speed and quality menus, a
 * casting state and an EPG overlay. Callers pass configuration through setters before the view is
 * created. onCreateView then finds the views and runs setupOffline or setupOnline, which build the
 * player and wire the menus. Player, ad and cast callbacks update shared fields such as
 * watchedTime, postrollPending and isFullscreen, and pass events on to the PlayerListener.
 * Fullscreen moves videoLayout between the fragment and a dialog. onDestroyView cancels the
 * timers, releases the player and drops the view references.
 */
package com.telraren.eitvplay.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Advertisement;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.Subtitle;
import com.telraren.eitvcloudapi.model.SubtitleList;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.model.user.UserInfo;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.widgets.EpgNavigationWidget;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.soldatec.android.drm.DrmException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.MimeTypes;
import com.bumptech.glide.request.transition.Transition;
import com.soldatec.android.drm.SoldatecDrm;
import com.soldatec.android.exoplayer.PanHlsExtractorFactory;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ads.AdEventHandler;

import base.BaseDetailFragment;

import cast.CastManager;

import comments.MediaComment;
import comments.MediaCommentManager;

import downloads.DownloadManager;

import epg.EpgNavigationClickListener;

import images.ImageLoader;
import images.ImageTarget;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;

import org.json.JSONException;
import org.json.JSONObject;

import playback.AdEventCallback;
import playback.PlayerController;
import playerapi.PlayerListener;

import utils.ThemeUtils;

import com.google.android.exoplayer2.PlaybackParameters;

import watermark.WatermarkController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragmento principal para reproducción de HLS (streams de TV/VOD).
 * Utiliza ExoPlayer v2.
 */

public class ExoPlayerFragment extends BaseDetailFragment implements playerapi.Player, Player.Listener, TransferListener,
        MediaSourceEventListener, MediaCommentManager.Listener, EpgNavigationClickListener, AdEventCallback {

    /**
     * At most one pending auto-hide task exists: scheduleHideController cancels the previous timer
     * before creating a new one, and onDestroyView cancels it.
     */
    private Timer hideTimer;
    /**
     * Row whose padding is switched between the inline values (0) and the fullscreen values (10,
     * 0, 10, 5).
     */
    private LinearLayout timerLayout;
    /**
     * Repeating one-second watch-progress timer; it is null whenever no reporting is running, so
     * start and stop can both test it.
     */
    private Timer progressTimer;
    private LinearLayout settingsLayout;
    private View decorView;
    private WatermarkController watermarkView;
    private FrameLayout mainContainer;
    private ProgressBar loadingCast;
    private Dialog fullscreenDialog;
    private View mainButtonsLayout;
    private AppCompatTextView castingText;
    private RelativeLayout buttonsLayout;
    private View fullscreenDecorView;
    private MediaItem pendingMediaItem;
    private ImageButton playButton;
    /**
     * Jump size in milliseconds for the rewind and forward buttons; the constructor sets it to
     * 10000, so each press moves 10 seconds.
     */
    private final int seekStepMs;
    private ImageButton rewindButton;
    private ImageButton forwardButton;
    private View castMiniController;
    private ImageButton pauseButton;
    private DefaultTimeBar progressBar;
    /**
     * Built lazily by the first showSubtitlesMenu call and reused by later popups; it reads
     * subtitleName and subtitles at click time, so reuse does not freeze stale state.
     */
    private PopupMenu.OnMenuItemClickListener menuItemClickListener;
    private ImageButton captionButton;
    private ImageButton languageButton;
    private ImageButton settingsButton;
    private ImageButton accelerationButton;
    private ImageButton fullscreenButton;
    /**
     * Created by configurePlayer or initOfflinePlayer, then released and set to null in
     * onDestroyView; most public methods null-check it for that reason.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private PlayerListener listener;
    private Activity activity;
    /**
     * Remaining automatic re-prepare attempts after a playback error; it starts at 3 and is only
     * decremented, so a fragment instance retries at most three times.
     */
    private int retryCount;
    private ImaAdsLoader adsLoader; // Cargador de anuncios IMA
    private DefaultTrackSelector trackSelector;
    /**
     * Content-only source without ads or subtitles; it is re-applied after playback ends and when
     * casting stops, and applySubtitle merges it with a subtitle track.
     */
    private MediaSource mediaSource;
    /**
     * Reused by applySubtitle to load the subtitle file, so it must be built (by configurePlayer
     * or initOfflinePlayer) before any subtitle is applied.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Labels for the quality popup; a chosen label is sent as the format query parameter of the
     * HLS URL.
     */
    private List<String> qualityOptions;

    // Datos de la sesión actual
    private String videoId, videoType, subtitleName, url, format, speedLabel, posterPath;
    /**
     * Filled lazily by showSpeedMenu; the default-speed label is always at index 3, which the menu
     * relies on when nothing was chosen yet.
     */
    private LinkedList<String> speedOptions;
    private boolean useRawUrl, isLive, spherical, isFullscreen;

    /**
     * When true, onPause leaves playWhenReady untouched so audio keeps going while the fragment is
     * paused.
     */
    private boolean playInBackground;
    private boolean drmEnabled = false;
    private boolean offlineMode;
    /**
     * Read only in setupOnline: for non-live media, false makes the progress bar invisible until
     * onPlaylistUpdated shows it again.
     */
    private boolean timeBarEnabled = true;

    /**
     * System UI flags captured in onCreateView; updateSystemUi puts them back on the dialog's
     * decor view when fullscreen ends.
     */
    private int originalUiVisibility;
    /**
     * menuOpen stops a second track dialog from opening; seekOnResume enables the start-time jump
     * in onResume; postrollPending marks content whose ad must run after the end.
     */
    private boolean menuOpen, seekOnResume, postrollPending;
    private Context context;

    // Datos de anuncios y métricas
    private Uri contentUri;
    /**
     * trackCount above 1 shows the language button; streamId is only used to build the DRM
     * playlist request.
     */
    private int trackCount, streamId;
    /**
     * watchedTime is the furthest position reached, in milliseconds; startTime is in seconds, so
     * onResume multiplies it by 1000 (90 becomes 90000 ms).
     */
    private long watchedTime, startTime;
    /**
     * Its ad_mobile_tag_url is rewritten in place by configurePlayer, so the placeholders are gone
     * for any later reader such as playPostrollAd.
     */
    private Advertisement advertisement;

    /**
     * Either built from downloaded files (offline) or replaced by the server list (online);
     * entries are matched by name.
     */
    private List<Subtitle> subtitles;
    private RelativeLayout videoLayout;
    private AdEventHandler adListener;
    private EpgNavigationWidget epgNavigationWidget;
    private EpgNavigationClickListener epgClickListener;
    /**
     * Written by onOrientationChanged only; no code shown here reads it.
     */
    private int orientation;
    private Guide guide;
    /**
     * Kept so onCreateView can give the index to the EPG widget when that widget is created after
     * setEpgIndex was called.
     */
    private int epgIndex;

    public ExoPlayerFragment() {
        seekStepMs = 10000;
        retryCount = 3;
    }

    /**
     * Cancelled timers cannot be rescheduled, so the field is nulled and startProgressTimer always
     * creates a fresh Timer.
     */
    private void stopProgressTimer() {
        Timer timer = progressTimer;
        if (timer != null) {
            timer.cancel();
            progressTimer = null;
        }
    }

    // Oculta los controles del reproductor tras 5 segundos
    private void scheduleHideController() {
        // Cancelling first restarts the 5 second countdown on every call instead of letting an
        // older task hide the controls early.
        Timer timer = hideTimer;
        if (timer != null) {
            timer.cancel();
            hideTimer = null;
        }
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the hide is posted to the UI thread;
                // a null activity means the view was destroyed and nothing is done.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideController();
                        }
                    });
                }
            }
        }, 5000L);
    }

    /**
     * Reverses enterFullscreen: videoLayout goes back into mainContainer, the EPG widget back into
     * the root view (hidden), the dialog closes and the paddings return to the inline values.
     * fullscreenDialog must be non-null.
     */
    private void exitFullscreen() {
        isFullscreen = false;
        ((ViewGroup) videoLayout.getParent()).removeView(videoLayout);
        // The view was detached from the dialog content on the line before; a view with a parent
        // would make addView throw IllegalStateException.
        mainContainer.addView(videoLayout);
        // The EPG widget returns to the root, which is cast to FrameLayout, and stays GONE until
        // the controller visibility listener shows it.
        if (guide != null) {
            if (epgNavigationWidget != null && epgNavigationWidget.getParent() != null) {
                ((ViewGroup) epgNavigationWidget.getParent()).removeView(epgNavigationWidget);
            }
            ((FrameLayout) rootView).addView(epgNavigationWidget);
            epgNavigationWidget.setVisibility(View.GONE);
        }
        fullscreenDialog.dismiss();
        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.fullscreen_button));
        // Posted with a delay, so the non-immersive flags are applied after the dialog dismissal
        // settles.
        updateSystemUi();
        settingsLayout.setPadding(0, 4, 0, 0);
        timerLayout.setPadding(0, 0, 0, 0);
    }

    /**
     * Button icons are tinted with the font color and their backgrounds with the background color.
     * Resource defaults are replaced by the instance colors when custom colors exist;
     * Color.parseColor throws IllegalArgumentException on a malformed color string.
     */
    private void applyColors() {
        int fontColor = getResources().getColor(R.color.white);
        int backgroundColor = getResources().getColor(R.color.colorAccent);
        if (getInstanceConfig() != null && ThemeUtils.hasCustomColors()) {
            fontColor = Color.parseColor(getInstanceConfig().instanceInfo.color_primary_font);
            backgroundColor = Color.parseColor(getInstanceConfig().instanceInfo.color_primary_bg);
        }
        PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
        captionButton.setColorFilter(fontColor, mode);
        captionButton.getBackground().setColorFilter(backgroundColor, mode);
        languageButton.setColorFilter(fontColor, mode);
        languageButton.getBackground().setColorFilter(backgroundColor, mode);
        accelerationButton.setColorFilter(fontColor, mode);
        accelerationButton.getBackground().setColorFilter(backgroundColor, mode);
        settingsButton.setColorFilter(fontColor, mode);
        settingsButton.getBackground().setColorFilter(backgroundColor, mode);
        fullscreenButton.setColorFilter(fontColor, mode);
        fullscreenButton.getBackground().setColorFilter(backgroundColor, mode);
        playButton.setColorFilter(fontColor, mode);
        playButton.getBackground().setColorFilter(backgroundColor, mode);
        pauseButton.setColorFilter(fontColor, mode);
        pauseButton.getBackground().setColorFilter(backgroundColor, mode);
        rewindButton.setColorFilter(fontColor, mode);
        rewindButton.getBackground().setColorFilter(backgroundColor, mode);
        forwardButton.setColorFilter(fontColor, mode);
        forwardButton.getBackground().setColorFilter(backgroundColor, mode);
        // Guarded because progressBar is only looked up in setupOnline.
        if (progressBar != null) {
            ColorStateList tint = ColorStateList.valueOf(backgroundColor);
            ViewCompat.setBackgroundTintList(progressBar, tint);
        }
        castingText.setTextColor(fontColor);
        castingText.setBackgroundColor(backgroundColor);
        // SRC_IN keeps the spinner's alpha and fills it with the font color.
        loadingCast.getIndeterminateDrawable().setColorFilter(fontColor, PorterDuff.Mode.SRC_IN);
    }

    // Reproduce un video descargado desde el almacenamiento local
    private void initOfflinePlayer() {
        // Offline playback uses a plain player with a default track selector; it gets no tuned
        // load control, no ads loader and no stored trackSelector.
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector(context)).build();
        playerView.setPlayer(player);
        url = "file://" + url;
        Uri uri = Uri.parse(url);
        OfflineDataSourceFactory offlineFactory = new OfflineDataSourceFactory();
        // Stored so applySubtitle can read local subtitle files through the same factory; this
        // fragment receives its transfer callbacks.
        dataSourceFactory = new DefaultDataSourceFactory(context, this, offlineFactory);
        // Downloaded media is always treated as HLS and read through the offline factory.
        mediaSource = new HlsMediaSource.Factory(offlineFactory).createMediaSource(uri);
        player.addListener(this);
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * Offline setup: decodes the poster synchronously from a local file, wires fullscreen (without
     * orientation changes) and speed, builds the player, then offers the downloaded subtitle
     * files.
     */
    private void setupOffline() {
        if (posterPath != null && !posterPath.isEmpty()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = BitmapFactory.decodeFile(posterPath, options);
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            playerView.setDefaultArtwork(drawable);
        }
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFullscreen) {
                    enterFullscreen();
                } else {
                    exitFullscreen();
                }
            }
        });
        accelerationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpeedMenu(view);
            }
        });
        // The player is built before the caption menu is wired, so applySubtitle triggered from
        // the menu always finds a player.
        initOfflinePlayer();
        // Each downloaded file becomes a subtitle named after the file; applySubtitle uses
        // localPath because offlineMode is set.
        List<File> files = DownloadManager.getInstance().getSubtitleFiles(videoType, videoId);
        if (files != null && files.size() > 0) {
            subtitles = new LinkedList<>();
            for (File file : files) {
                Subtitle subtitle = new Subtitle();
                subtitle.name = file.getName();
                subtitle.localPath = file.toString();
                subtitles.add(subtitle);
            }
            captionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSubtitlesMenu(view);
                }
            });
            captionButton.setVisibility(View.VISIBLE);
        } else {
            captionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Online setup: loads the poster asynchronously, shows the menus and buttons that apply,
     * requests the subtitle list, and finally builds the player through configurePlayer with the
     * "auto" format.
     */
    private void setupOnline() {
        if (posterPath != null && !posterPath.isEmpty()) {
            ImageTarget target = new ImageTarget() {
                @Override
                public void onResourceReady(Object resource, Transition transition) {
                    super.onResourceReady(resource, transition);
                    // The loader may deliver other resource types; only bitmaps become artwork.
                    if (resource instanceof Bitmap) {
                        Bitmap bitmap = (Bitmap) resource;
                        BitmapDrawable drawable = new BitmapDrawable(ExoPlayerFragment.this.getResources(), bitmap);
                        playerView.setDefaultArtwork(drawable);
                    }
                }
            };
            ImageLoader.load(context, posterPath, target);
        }
        // The quality button stays hidden (as onCreateView left it) unless at least one option was
        // provided.
        if (qualityOptions != null && !qualityOptions.isEmpty()) {
            settingsButton.setVisibility(View.VISIBLE);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showQualityMenu(view);
                }
            });
        }
        accelerationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSpeedMenu(view);
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFullscreen) {
                    enterFullscreen();
                    // Fullscreen here also locks landscape, unlike the offline toggle.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    exitFullscreen();
                    // Portrait is requested first to leave landscape; UNSPECIFIED then hands the
                    // orientation back to the system.
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        });
        // While the multi-EPG fragment is added, the fullscreen and speed buttons are hidden.
        if (getParentFragmentManager().findFragmentByTag("multiepgfragment") != null && getParentFragmentManager().findFragmentByTag("multiepgfragment").isAdded()) {
            fullscreenButton.setVisibility(View.GONE);
            accelerationButton.setVisibility(View.GONE);
        }
        View positionView = rootView.findViewById(R.id.exo_position);
        progressBar = rootView.findViewById(R.id.exo_progress);
        View durationView = rootView.findViewById(R.id.exo_duration);
        // Live hides position, bar, duration, speed and seek buttons; non-live with the time bar
        // disabled only makes the bar INVISIBLE, so it keeps its space. Both cases right-align the
        // settings row.
        if (isLive || !timeBarEnabled) {
            if (isLive) {
                positionView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                durationView.setVisibility(View.GONE);
                accelerationButton.setVisibility(View.GONE);
                forwardButton.setVisibility(View.GONE);
                rewindButton.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            settingsLayout.setLayoutParams(params);
        }
        // Any live stream, or media with more than one track, gets the language button that opens
        // the track dialog.
        if (trackCount > 1 || isLive) {
            if (languageButton != null) {
                languageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTrackSelectionDialog(view);
                    }
                });
            }
            languageButton.setVisibility(View.VISIBLE);
        }
        // Previous entries are dropped before the new request; the caption button stays hidden if
        // the request fails or returns an empty list.
        if (subtitles != null) {
            subtitles.clear();
        }
        if (videoId != null && !videoId.isEmpty()) {
            HttpRequester.requestSubtitlesList(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {}

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful() && response.body() instanceof SubtitleList) {
                        SubtitleList subtitleList = (SubtitleList) response.body();
                        LinkedList<Subtitle> list = subtitleList.subtitles;
                        if (list != null && list.size() > 0) {
                            // The server list replaces the field, and the caption button is shown
                            // only now that entries exist.
                            subtitles = subtitleList.subtitles;
                            if (captionButton != null) {
                                captionButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showSubtitlesMenu(view);
                                    }
                                });
                                captionButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }, videoType, videoId);
        }
        // Starts with the "auto" format, which also becomes the current selection in the quality
        // menu.
        configurePlayer("auto");
    }

    /**
     * Builds the HTTP factory and the media source for the URL type. It creates the player on the
     * first call, and later calls, such as a quality change, only swap the source. Then it applies
     * UI, caption style and cast state, prepares the player, sets audio attributes and leaves
     * playback paused.
     */
    private void configurePlayer(String selectedFormat) {
        Log.d("ExoPlayerFragment", "configurePlayer: format: " + selectedFormat);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        // The platform "http.agent" system property is used as the User-Agent.
        String userAgent = System.getProperty("http.agent");
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent).setConnectTimeoutMs(8000).setReadTimeoutMs(8000).setAllowCrossProtocolRedirects(true);
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", HttpRequester.SERVER_ADDR_HTTPS);
        httpFactory.setDefaultRequestProperties(headers);
        String cookies = HttpRequester.getCookies();
        // Stored cookies go with every request after filterCookies has removed the "columns="
        // entries.
        if (cookies != null && !cookies.isEmpty()) {
            String filteredCookies = filterCookies(HttpRequester.getCookies());
            // This adds Cookie to the same default properties that already hold Referer, so both
            // headers are sent.
            httpFactory.getDefaultRequestProperties().set("Cookie", filteredCookies);
        }
        dataSourceFactory = new DefaultDataSourceFactory(context, this, httpFactory);
        format = selectedFormat;
        Uri uri;
        // ".m3u8" anywhere in the URL selects HLS; anything else plays as a progressive file.
        if (url.contains(".m3u8")) {
            // Unless raw mode is on, the format is appended: ".../a.m3u8" becomes
            // ".../a.m3u8?format=720p", and ".../a.m3u8?t=1" becomes ".../a.m3u8?t=1&format=720p".
            if (useRawUrl) {
                uri = Uri.parse(url);
            } else if (url.contains("?")) {
                uri = Uri.parse(url + "&format=" + selectedFormat);
            } else {
                uri = Uri.parse(url + "?format=" + selectedFormat);
            }
            MediaItem.Builder itemBuilder = new MediaItem.Builder();
            Log.d("ExoPlayerFragment", "configurePlayer: URI: " + uri.toString());
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
            // The DRM path ignores the uri built above: the library turns the responsible server
            // plus streamId into the top-level playlist URL and supplies its own extractor
            // factory.
            if (drmEnabled) {
                try {
                    String m3u8Url = SoldatecDrm.getInst().getResponsibleServer() + "/index.php?requestMode=m3u8&streamId="
                            + streamId;
                    String topLevelStreamM3u8Url = SoldatecDrm.getInst().getTopLevelStreamM3u8Url(m3u8Url);
                    Log.i("TAG", "configurePlayer: url: " + topLevelStreamM3u8Url);
                    factory.setExtractorFactory(new PanHlsExtractorFactory());
                    itemBuilder.setUri(topLevelStreamM3u8Url);
                } catch (Exception | UnsatisfiedLinkError e) {
                    Log.d("DRM Exception", "Exception: " + e);
                    itemBuilder.setUri(Uri.EMPTY); // no stream URL: the player reports the error
                }
            } else {
                factory.setExtractorFactory(new DefaultHlsExtractorFactory());
                itemBuilder.setUri(uri);
            }
            mediaSource = factory.createMediaSource(itemBuilder.build());
        } else {
            uri = Uri.parse(url);
            Log.d("ExoPlayerFragment", "configurePlayer: URI: " + uri.toString());
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        }
        // new Handler() binds to the calling thread's looper, so source events are delivered
        // there; this must run on a thread with a looper such as the main thread.
        mediaSource.addEventListener(new Handler(), this);
        // The player is built once; later calls keep it, with its listener and view binding, and
        // only replace the source.
        if (player == null) {
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
            DefaultTrackSelector.Parameters parameters = new DefaultTrackSelector.ParametersBuilder(context).build();
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
            // The allocator hands out 512-byte segments and trims its memory on reset.
            DefaultAllocator allocator = new DefaultAllocator(true, 512);
            allocator.setTargetBufferSize(512);
            DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
            loadControlBuilder.setAllocator(allocator);
            trackSelector.setParameters(parameters);
            // Buffer 50 s minimum and 50 s maximum (max(50000, 16666) is 50000); start after 2.5 s
            // and resume after 5 s after a rebuffer. Time thresholds take priority over the tiny
            // byte target.
            loadControlBuilder.setBufferDurationsMs(50000, Math.max(50000, 16666), 2500, 5000);
            loadControlBuilder.setTargetBufferBytes(512);
            loadControlBuilder.setPrioritizeTimeOverSizeThresholds(true);
            DefaultLoadControl loadControl = loadControlBuilder.build();
            // Ads apply only when an advertisement is set, the type is "videos" and the video is
            // not spherical. The ad path plays a MediaItem through a factory whose ads loader
            // provider always returns adsLoader.
            if (advertisement != null && videoType != null && videoType.equals("videos") && !spherical) {
                DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory)
                        .setAdsLoaderProvider(adsConfiguration -> adsLoader).setAdViewProvider(playerView);
                player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector)
                        .setMediaSourceFactory(mediaSourceFactory).setBandwidthMeter(bandwidthMeter)
                        .setLoadControl(loadControl).build();
                // Sustituye los marcadores de la URL del anuncio
                advertisement.ad_mobile_tag_url = advertisement.ad_mobile_tag_url.replace("{PLAYER_WIDTH}",
                        String.valueOf(getResources().getDisplayMetrics().widthPixels));
                advertisement.ad_mobile_tag_url = advertisement.ad_mobile_tag_url.replace("{PLAYER_HEIGHT}",
                        String.valueOf(getResources().getDisplayMetrics().heightPixels));
                advertisement.ad_mobile_tag_url = advertisement.ad_mobile_tag_url.replace("{APPLICATION_ID}",
                        "com.example.player");
                // The app name is URL-encoded because it is inserted into a query string; the
                // other values go in as they are.
                advertisement.ad_mobile_tag_url = advertisement.ad_mobile_tag_url.replace("{APPLICATION_NAME}",
                        URLEncoder.encode(context.getString(R.string.app_name)));
                advertisement.ad_mobile_tag_url = advertisement.ad_mobile_tag_url.replace("{APPLICATION_URI}",
                        "https://play.google.com/store/apps/details?id=com.example.player");
                advertisement.ad_mobile_tag_url = advertisement.ad_mobile_tag_url.replace("{APPLICATION_VERSION}",
                        "2.4.20");
                advertisement.ad_mobile_tag_url = advertisement.ad_mobile_tag_url.replace("{DEVICE_ID}",
                        HttpRequester.DEVICE_ID);
                advertisement.ad_mobile_tag_url = advertisement.ad_mobile_tag_url.replace("{DEVICE_TYPE}",
                        HttpRequester.APP_TYPE);
                // A postroll starts the content without an ad tag, marks postrollPending and keeps
                // contentUri so playPostrollAd can rebuild the item with the tag at the end. Other
                // ad types attach the tag to the content item at once.
                if (advertisement.ad_display.equals("postroll")) {
                    postrollPending = true;
                    adListener.setPostroll(true);
                    contentUri = uri;
                    pendingMediaItem = new MediaItem.Builder().setUri(uri).build();
                } else {
                    pendingMediaItem = new MediaItem.Builder().setUri(uri)
                            .setAdTagUri(Uri.parse(advertisement.ad_mobile_tag_url)).build();
                }
                // The loader is bound to this player before the media item is set on it.
                adsLoader.setPlayer(player);
                player.setMediaItem(pendingMediaItem);
            } else {
                player = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(trackSelector)
                        .setBandwidthMeter(bandwidthMeter).setLoadControl(loadControl).build();
                player.setMediaSource(mediaSource);
            }
            player.addListener(this);
            playerView.setPlayer(player);
        } else {
            player.setMediaSource(mediaSource);
        }
        playerView.requestFocus();
        playerView.hideController();
        // Live streams show their controls briefly; showController already arms the hide timer,
        // and the extra call only restarts it.
        if (isLive) {
            showController();
            scheduleHideController();
        }
        // Custom caption colors apply only until applySubtitle runs, because that method sets its
        // own white-on-black style.
        if (getInstanceConfig() != null && ThemeUtils.hasCustomColors()) {
            int fontColor = Color.parseColor(getInstanceConfig().instanceInfo.color_primary_font);
            int backgroundColor = Color.parseColor(getInstanceConfig().instanceInfo.color_primary_bg);
            CaptionStyleCompat captionStyle = new CaptionStyleCompat(fontColor, backgroundColor, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_NONE, Color.TRANSPARENT, null);
            SubtitleView subtitleView = playerView.getSubtitleView();
            subtitleView.setApplyEmbeddedStyles(false);
            subtitleView.setStyle(captionStyle);
        }
        // If a cast session is connected and its media "id" matches this video, the screen
        // switches to the casting UI; a different id or a missing "id" (JSONException) stops the
        // remote session.
        CastManager castManager = CastManager.getInstance();
        if (castManager.isConnected()) {
            JSONObject mediaInfo = castManager.getMediaInfo();
            if (mediaInfo != null) {
                try {
                    String castVideoId = mediaInfo.get("id").toString();
                    if (videoId != null && videoId.equals(castVideoId)) {
                        onCastStateChanged(true, castManager.getDeviceName());
                    } else {
                        castManager.stop();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    castManager.stop();
                }
            }
        }
        // A preselected subtitle goes through applySubtitle, which sets the merged source and
        // prepares; otherwise the player is prepared directly. So either branch prepares exactly
        // once.
        if (subtitleName != null && !subtitleName.isEmpty()) {
            applySubtitle();
        } else {
            player.prepare();
        }
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.CONTENT_TYPE_MOVIE).build();
        // Passing true lets the player handle audio focus itself.
        player.setAudioAttributes(audioAttributes, true);
        // Playback stays paused here; onResume is what sets playWhenReady to true.
        player.setPlayWhenReady(false);
        updateSystemUi();
    }

    private void updateSystemUi() {
        // Runs 300 ms later on the calling thread's looper. A null decorView means the view was
        // destroyed, and any exception is only printed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (decorView == null) {
                        return;
                    }
                    if (isFullscreen) {
                        // Modo inmersivo: oculta las barras del sistema
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        if (fullscreenDialog != null && fullscreenDecorView != null) {
                            fullscreenDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        }
                    } else {
                        // Leaving fullscreen shows the activity's bars and restores the dialog's
                        // decor view to the flags captured in onCreateView.
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        if (fullscreenDialog != null && fullscreenDecorView != null) {
                            fullscreenDecorView.setSystemUiVisibility(originalUiVisibility);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300L);
    }

    private void hideController() {
        if (playerView != null) {
            playerView.hideController();
        }
    }

    /**
     * The dialog is created once per view. Its back press leaves fullscreen and releases the
     * orientation before the default handling closes the dialog. setFullscreen(false) also goes
     * through this path.
     */
    private void createFullscreenDialog() {
        fullscreenDialog = new Dialog(activity, R.style.AppTheme_EitvPlayer) {
            @Override
            public void onBackPressed() {
                if (isFullscreen || fullscreenDialog.isShowing()) {
                    exitFullscreen();
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                super.onBackPressed();
            }
        };
        Window window = fullscreenDialog.getWindow();
        if (window != null) {
            // Kept so updateSystemUi and onOrientationChanged can set flags on the dialog window.
            fullscreenDecorView = window.getDecorView();
        }
    }

    /**
     * Item 0 is the "disabled" entry, so subtitle i sits at menu index i + 1. With [es, en] and
     * subtitleName "en", index 2 is highlighted; no match highlights "disabled".
     */
    private void showSubtitlesMenu(View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenu().add(activity.getResources().getString(R.string.cc_disabled));
        int selectedIndex = 0;
        for (int i = 0; i < subtitles.size(); i++) {
            Subtitle subtitle = subtitles.get(i);
            popup.getMenu().add(subtitle.name);
            if (subtitle.name.equals(subtitleName)) {
                selectedIndex = i + 1;
            }
        }
        MenuItem selectedItem = popup.getMenu().getItem(selectedIndex);
        if (getInstanceConfig() != null && ThemeUtils.hasCustomColors()) {
            int color = Color.parseColor(getInstanceConfig().instanceInfo.color_primary_bg);
            SpannableString title = new SpannableString(selectedItem.getTitle());
            title.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
            selectedItem.setTitle(title);
        } else {
            selectedItem.setTitle(selectedItem.getTitle());
        }
        // Choosing the current entry does nothing. "Disabled" stores "", so applySubtitle finds no
        // match and falls back to the plain source.
        if (menuItemClickListener == null) {
            menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String title = item.getTitle().toString();
                    if (subtitleName == null || !subtitleName.equals(title)) {
                        if (!title.equals(activity.getResources().getString(R.string.cc_disabled))) {
                            for (Subtitle subtitle : subtitles) {
                                if (subtitle.name.equals(title)) {
                                    subtitleName = subtitle.name;
                                    break;
                                }
                            }
                        } else {
                            subtitleName = "";
                        }
                        applySubtitle();
                    }
                    return true;
                }
            };
        }
        popup.setOnMenuItemClickListener(menuItemClickListener);
        // Closing the popup re-applies the system UI flags for the current fullscreen state.
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                updateSystemUi();
            }
        });
        popup.show();
    }

    private void showTrackSelectionDialog(View view) {
        // The dialog opens only if the selector has tracks and none is open; its dismiss callback
        // clears menuOpen.
        if (!menuOpen && TrackSelectionDialog.hasTracks(trackSelector)) {
            menuOpen = true;
            TrackSelectionDialog dialog = TrackSelectionDialog.create(trackSelector, dialogInterface -> menuOpen = false);
            dialog.show(getParentFragmentManager(), null);
            dialog.applyColors(getInstanceConfig());
        }
    }

    /**
     * "auto" is always item 0, so quality i is at index i + 1; with [480p, 720p] and format
     * "720p", index 2 is highlighted.
     */
    private void showQualityMenu(View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenu().add("auto");
        int selectedIndex = 0;
        for (int i = 0; i < qualityOptions.size(); i++) {
            String quality = qualityOptions.get(i);
            popup.getMenu().add(quality);
            if (quality.equals(format)) {
                selectedIndex = i + 1;
            }
        }
        MenuItem selectedItem = popup.getMenu().getItem(selectedIndex);
        int accentColor = getResources().getColor(R.color.colorAccent);
        int color = getInstanceConfig() != null && ThemeUtils.hasCustomColors()
                ? Color.parseColor(getInstanceConfig().instanceInfo.color_primary_bg) : accentColor;
        SpannableString title = new SpannableString(selectedItem.getTitle());
        title.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
        selectedItem.setTitle(title);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                // A different label rebuilds the source through configurePlayer, which reuses the
                // existing player and updates format.
                if (!format.equals(title)) {
                    configurePlayer(title);
                }
                return true;
            }
        });
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                updateSystemUi();
            }
        });
        popup.show();
    }

    /**
     * Before any choice speedLabel is null. The first loop pass sets it to the default label and
     * picks index 3, the fixed position of that label. Later passes match by text, so "1.5" gives
     * index 5.
     */
    private void showSpeedMenu(View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        if (speedOptions == null) {
            speedOptions = new LinkedList<>();
            speedOptions.add("0.25");
            speedOptions.add("0.5");
            speedOptions.add("0.75");
            speedOptions.add(getResources().getString(R.string.media_acceleration_default));
            speedOptions.add("1.25");
            speedOptions.add("1.5");
            speedOptions.add("1.75");
            speedOptions.add("2");
        }
        int selectedIndex = 0;
        for (int i = 0; i < speedOptions.size(); i++) {
            String speed = speedOptions.get(i);
            popup.getMenu().add(speed);
            if (speedLabel == null) {
                speedLabel = getResources().getString(R.string.media_acceleration_default);
                selectedIndex = 3;
            } else if (speed.equals(speedLabel)) {
                selectedIndex = i;
            }
        }
        MenuItem selectedItem = popup.getMenu().getItem(selectedIndex);
        int accentColor = getResources().getColor(R.color.colorAccent);
        int color = getInstanceConfig() != null && ThemeUtils.hasCustomColors()
                ? Color.parseColor(getInstanceConfig().instanceInfo.color_primary_bg) : accentColor;
        SpannableString title = new SpannableString(selectedItem.getTitle());
        title.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
        selectedItem.setTitle(title);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                // The default label maps to 1.0 and every other label is parsed, so "1.75" becomes
                // 1.75f; choosing the current label changes nothing.
                if (speedLabel != null && !speedLabel.equals(title)) {
                    speedLabel = title;
                    float speed = title.equals(getResources().getString(R.string.media_acceleration_default)) ? 1.0F
                            : Float.parseFloat(title);
                    PlaybackParameters playbackParameters = new PlaybackParameters(speed);
                    if (player != null) {
                        player.setPlaybackParameters(playbackParameters);
                    }
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Moves videoLayout into the dialog, gives the EPG widget room inside it when a guide exists,
     * shows the dialog with the activity's UI flags, then lets it take focus and switches the
     * button icon.
     */
    private void enterFullscreen() {
        isFullscreen = true;
        // Evita que el diálogo tome el foco mientras se muestra, para conservar la UI del sistema
        fullscreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ((ViewGroup) videoLayout.getParent()).removeView(videoLayout);
        if (guide != null) {
            if (epgNavigationWidget != null && epgNavigationWidget.getParent() != null) {
                ((ViewGroup) epgNavigationWidget.getParent()).removeView(epgNavigationWidget);
            }
            videoLayout.addView(epgNavigationWidget);
            epgNavigationWidget.setVisibility(View.VISIBLE);
            // With a guide the widget shares the bottom area, so the settings row gets extra
            // bottom padding.
            settingsLayout.setPadding(0, 4, 10, 10);
        } else {
            settingsLayout.setPadding(0, 0, 10, 0);
        }
        timerLayout.setPadding(10, 0, 10, 5);
        fullscreenDialog.addContentView(videoLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenDialog.show();
        fullscreenDialog.getWindow().getDecorView()
                .setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        fullscreenDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        fullscreenButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.exit_fullscreen_button));
        if (watermarkView != null) {
            // The video size changes after the move, so the watermark is repositioned after the
            // next layout and the listener then removes itself.
            playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    watermarkView.updatePosition(playerView);
                    playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        updateSystemUi();
    }

    /**
     * Finds the subtitle named subtitleName, resolves its location (local path offline; URL or a
     * default URL built from video and subtitle ids online) and merges it with the content source.
     * With no match the plain source is re-applied. A non-empty videoId is required to match
     * anything.
     */
    private void applySubtitle() {
        String subtitleUri = null;
        String subtitleId = null;
        for (Subtitle subtitle : subtitles) {
            if (videoId != null && !videoId.isEmpty() && subtitle.name.equals(subtitleName)) {
                if (offlineMode) {
                    subtitleUri = subtitle.localPath;
                } else {
                    subtitleUri = subtitle.url;
                    if (subtitleUri == null) subtitleUri = HttpRequester.getDefaultVideoSubtitleUrl(videoId, subtitle.id);
                }
                subtitleName = subtitle.name;
                subtitleId = subtitle.id;
            }
        }
        // The loop has no break, so when names repeat the last match wins.
        if (subtitleUri != null && !subtitleUri.isEmpty()) {
            Uri uri = Uri.parse(subtitleUri);
            Locale locale = Locale.ROOT;
            // Idioma del subtítulo a partir de su nombre
            String english = !subtitleName.toLowerCase(locale).equals("en")
                    && !subtitleName.toLowerCase(locale).contains("english")
                    && !subtitleName.toLowerCase(locale).contains("ingl") ? "" : "en-US";
            String portuguese = subtitleName.toLowerCase(locale).equals("pt-br")
                    || subtitleName.toLowerCase(locale).equals("pt")
                    || subtitleName.toLowerCase(locale).contains("portu") ? "pt-BR" : english;
            String german = subtitleName.toLowerCase(locale).equals("de")
                    || subtitleName.toLowerCase(locale).contains("german")
                    || subtitleName.toLowerCase(locale).contains("deutsch")
                    || subtitleName.toLowerCase(locale).contains("alem") ? "de-AT" : portuguese;
            // Spanish is tested last but wraps every other result, so it wins. "Portuguese" gives
            // pt-BR, "English (CC)" gives en-US, "Deutsch" gives de-AT, and a name matching none
            // of them gives "".
            Format subtitleFormat = Format.createTextSampleFormat(subtitleId, MimeTypes.TEXT_VTT, C.SELECTION_FLAG_DEFAULT,
                    subtitleName.toLowerCase(locale).equals("es")
                            || subtitleName.toLowerCase(locale).contains("spanish")
                            || subtitleName.toLowerCase(locale).contains("espanhol") ? "es-419" : german);
            SingleSampleMediaSource subtitleSource = new SingleSampleMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(uri, subtitleFormat, 0L);
            // Merging puts the WebVTT track on the content timeline; passing false to
            // setMediaSource keeps the current playback position.
            MergingMediaSource source = new MergingMediaSource(new MediaSource[]{mediaSource, subtitleSource});
            player.setMediaSource(source, false);
            player.prepare();
        } else {
            player.setMediaSource(mediaSource, false);
            player.prepare();
        }
        // This style replaces any custom caption colors set in configurePlayer.
        CaptionStyleCompat captionStyle = new CaptionStyleCompat(Color.WHITE, Color.BLACK, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setStyle(captionStyle);
    }

    // Quita la cookie "columns=" antes de enviar las cookies al servidor de video
    private String filterCookies(String cookies) {
        // Splitting on ";" keeps any leading spaces. "a=1; columns=3; b=2" becomes ["a=1", "
        // columns=3", " b=2"], and the join gives "a=1; b=2".
        ArrayList<String> parts = new ArrayList<>(Arrays.asList(cookies.split(";")));
        Iterator<String> iterator = parts.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().contains("columns=")) {
                iterator.remove();
            }
        }
        return String.join(";", parts);
    }

    // Reporta cada segundo el porcentaje visto del contenido
    private void startProgressTimer() {
        // Live streams never report progress. An existing timer is replaced, so repeated READY
        // states keep a single reporter.
        if (!isLive) {
            Timer timer = progressTimer;
            if (timer != null) {
                timer.cancel();
                progressTimer = null;
            }
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Ad playback must not count as watched content.
                                if (adListener != null && adListener.isAdPlaying()) {
                                    return;
                                }
                                long currentTime = getCurrentTime();
                                // Only forward progress is reported. Position 45000 of 180000 ms
                                // gives 25 %; a duration of zero or unknown reports 0.
                                if (currentTime > watchedTime) {
                                    watchedTime = currentTime;
                                    int percentage = getDuration() > 0 ? (int) (watchedTime * 100L / getDuration()) : 0;
                                    Log.d("ExoPlayerFragment", "watched percentage: " + percentage + "%");
                                    if (listener != null) {
                                        listener.onWatchProgress(player.getCurrentPosition(), percentage);
                                    }
                                }
                            }
                        });
                    }
                }
            }, 0L, 1000L);
        }
    }

    private void showController() {
        if (playerView != null) {
            playerView.showController();
            // Live controls always get the 5 second auto-hide; on-demand controls follow the
            // player view's own timeout.
            if (isLive) {
                scheduleHideController();
            }
        }
    }

    /**
     * Only setupOnline reads this, so it must be set before the view is created; onPlaylistUpdated
     * turns it back on.
     */
    public void setTimeBarEnabled(boolean enabled) {
        timeBarEnabled = enabled;
    }

    @Override
    public void close() {
        // The player is stopped before the listener hears onClose.
        stop();
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        // Nothing happens before onCreateView creates the dialog or after onDestroyView drops it.
        if (fullscreen) {
            if (fullscreenDialog != null) {
                enterFullscreen();
            }
        } else {
            if (fullscreenDialog != null) {
                // Going through the dialog's back handler also resets the requested orientation.
                fullscreenDialog.onBackPressed();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null && !playInBackground) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onTransferInitializing(DataSource source, DataSpec dataSpec, boolean isNetwork) {}

    @Override
    public void showTimeBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdLoaded() {}

    @Override
    public long getDuration() {
        // While the length is unknown the player reports C.TIME_UNSET, which is negative, so
        // callers test for a duration above 0.
        if (player != null) {
            return player.getDuration();
        }
        return 0L;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            // Live playback seeks to position 0 of the current window on every resume.
            if (isLive) {
                player.seekTo(0L);
            } else if (seekOnResume) {
                // With startTime 120 and watchedTime 30000, both become 120000 ms and the player
                // seeks there. Once the user has watched past the start time, resuming no longer
                // jumps.
                if (startTime * 1000L > watchedTime) {
                    watchedTime = startTime * 1000L;
                    seek(watchedTime);
                }
            }
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.d("ExoPlayerFragment", "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
    }

    @Override
    public void onEpgItemClicked(int index) {}

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d("ExoPlayerFragment", "onTracksChanged");
    }

    @Override
    public void onAdCompleted() {
        // Every completed ad is reported to the listener as finished media.
        if (listener != null) {
            listener.onMediaFinished();
        }
    }

    public String getFragmentTag() {
        return getClass().getName();
    }

    @Override
    public boolean isLiveStream() {
        return isLive;
    }

    @Override
    public void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {}

    @Override
    public void onAdsFinished(boolean postroll) {
        if (listener != null) {
            listener.onMediaFinished();
        }
        // After a postroll the end-of-content path is run by hand with STATE_ENDED (4);
        // postrollPending is cleared first, so the ad does not play again.
        if (postroll) {
            postrollPending = false;
            onPlayerStateChanged(true, 4);
        }
    }

    @Override
    public void onTransferStart(DataSource source, DataSpec dataSpec, boolean isNetwork) {}

    @Override
    public void onTransferEnd(DataSource source, DataSpec dataSpec, boolean isNetwork) {}

    @Override
    public void onEpgPageChanged(int page) {}

    @Override
    public void onSeekProcessed() {
        Log.d("ExoPlayerFragment", "onSeekProcessed");
        if (listener != null) {
            listener.onSeekProcessed();
        }
    }

    public void playPostrollAd() {
        if (player != null && advertisement != null) {
            // The content URI saved by configurePlayer is reused with the ad tag, so the ads
            // loader plays the postroll on the same player.
            MediaItem item = new MediaItem.Builder().setUri(contentUri).setAdTagUri(Uri.parse(advertisement.ad_mobile_tag_url)).build();
            player.setMediaItem(item);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d("ExoPlayerFragment", "onPlaybackParametersChanged");
    }

    @Override
    public void onAdPaused() {}

    /**
     * Must be set before the view is created, because configurePlayer decides the ad setup only
     * when it first builds the player.
     */
    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d("ExoPlayerFragment", "playbackState: " + playbackState);
        // 4: reproducción terminada
        if (playbackState == Player.STATE_ENDED && playWhenReady) {
            // With a postroll pending and no cast session, the ad plays and this method returns;
            // onAdsFinished later runs the finish path. While casting, the ad is skipped.
            if (postrollPending) {
                Log.d("ExoPlayerFragment", "*** Media with postroll ads FINISHED ***");
                postrollPending = false;
                if (!CastManager.getInstance().isConnected()) {
                    playPostrollAd();
                    return;
                }
            }
            if (listener != null) {
                listener.onMediaFinished();
            }
            // Adding 1000 ms can push the ratio past 100: duration 50000 and watchedTime 49900
            // give 50900, which is 101 %, so the cap reports 100.
            watchedTime += 1000L;
            int percentage = getDuration() > 0 ? (int) (watchedTime * 100L / getDuration()) : 0;
            if (percentage > 100) {
                percentage = 100;
            }
            Log.d("ExoPlayerFragment", "watched percentage: " + percentage + "%");
            if (listener != null) {
                listener.onWatchProgress(player.getCurrentPosition(), percentage);
            }
            // Playback is reset for a replay: progress zeroed, player rewound and stopped, the
            // content-only source re-set (dropping any subtitle merge or ad item), prepared and
            // left paused.
            watchedTime = 0L;
            player.seekTo(0L);
            player.stop();
            player.setMediaSource(mediaSource);
            player.prepare();
            player.setPlayWhenReady(false);
            if (watermarkView != null) {
                watermarkView.stop();
            }
            hideController();
        }
        CastManager castManager = CastManager.getInstance();
        // 3: listo para reproducir
        if (playbackState == Player.STATE_READY) {
            // READY while casting keeps the local UI in casting mode. Otherwise playWhenReady
            // decides between the playing branch (view, watermark unless an ad runs, progress
            // timer) and the paused branch.
            if (castManager.isConnected()) {
                onCastStateChanged(true, castManager.getDeviceName());
            } else if (playWhenReady) {
                playerView.setVisibility(View.VISIBLE);
                if (watermarkView != null) {
                    if (adListener != null) {
                        if (!adListener.isAdPlaying()) {
                            watermarkView.start();
                        }
                    } else {
                        watermarkView.start();
                    }
                }
                if (listener != null) {
                    listener.onPlaybackResumed();
                }
                // Offline playback never reports progress.
                if (!offlineMode) {
                    startProgressTimer();
                }
            } else {
                if (watermarkView != null) {
                    watermarkView.stop();
                }
                if (listener != null) {
                    listener.onPlaybackPaused();
                }
                if (!offlineMode) {
                    stopProgressTimer();
                }
            }
        }
    }

    public void setPosterPath(String posterPath) {
        this.posterPath = posterPath;
    }

    @Override
    public long getCurrentTime() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0L;
    }

    public void setPlayInBackground(boolean playInBackground) {
        this.playInBackground = playInBackground;
    }

    @Override
    public void setCastLoading(boolean loading) {
        if (loadingCast != null) {
            // The cast spinner toggles while the controls are hidden so they do not cover it.
            loadingCast.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        hideController();
    }

    public void setEpgIndex(int index) {
        // Stored for onCreateView and passed on at once if the widget already exists.
        epgIndex = index;
        if (epgNavigationWidget != null) {
            epgNavigationWidget.setCurrentIndex(index);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d("ExoPlayerFragment", "onLoadingChanged: isLoading: " + isLoading);
    }

    public void setGuide(Guide guide) {
        this.guide = guide;
    }

    @Override
    public void onCommentReceived(MediaComment comment) {}

    public void setEpgClickListener(EpgNavigationClickListener clickListener) {
        epgClickListener = clickListener;
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d("ExoPlayerFragment", "onPositionDiscontinuity: " + reason);
    }

    public void setListener(PlayerListener listener, String channel, User user) {
        this.listener = listener;
        // A non-empty channel registers this fragment for comments; onDestroyView unregisters it.
        if (channel != null && !channel.isEmpty()) {
            MediaCommentManager.getInstance().register(channel, this, user);
        }
    }

    @Override
    public void onOrientationChanged(int orientation, int uiVisibility) {
        this.orientation = orientation;
        // 2: horizontal
        isFullscreen = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (epgNavigationWidget != null) {
            epgNavigationWidget.setVisibility(View.VISIBLE);
        }
        if (fullscreenDialog != null) {
            if (fullscreenDecorView != null) {
                // The new UI flags go to the dialog window whenever it exists, fullscreen or not.
                fullscreenDecorView.setSystemUiVisibility(uiVisibility);
            }
        }
        if (watermarkView != null) {
            if (playerView != null) {
                // After the layout change the watermark is repositioned once and the listener
                // removes itself.
                playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        watermarkView.updatePosition(playerView);
                        playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    public void setQualityOptions(List<String> qualityOptions) {
        this.qualityOptions = qualityOptions;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}

    public void setUseRawUrl(boolean useRawUrl) {
        this.useRawUrl = useRawUrl;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    @Override
    public void onCastStateChanged(boolean casting, String deviceName) {
        try {
            // Casting hides the local player and controls, shows "label: device" and the mini
            // controller, and pauses local playback and progress reporting.
            if (casting) {
                mainButtonsLayout.setVisibility(View.GONE);
                playerView.setVisibility(View.GONE);
                castingText.setVisibility(View.VISIBLE);
                castingText.setText(String.format("%s: %s", getString(R.string.broadcasting_to), deviceName));
                castMiniController.setVisibility(View.VISIBLE);
                hideController();
                pause();
                stopProgressTimer();
            } else {
                mainButtonsLayout.setVisibility(View.VISIBLE);
                playerView.setVisibility(View.VISIBLE);
                // The ad path resumes with its MediaItem, the other path with the source. The
                // player is only prepared, not started.
                if (pendingMediaItem != null) {
                    player.setMediaItem(pendingMediaItem);
                } else {
                    player.setMediaSource(mediaSource);
                }
                player.prepare();
                castingText.setVisibility(View.GONE);
                castMiniController.setVisibility(View.GONE);
                loadingCast.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDrmEnabled(boolean drmEnabled) {
        this.drmEnabled = drmEnabled;
    }

    @Override
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void setStartTime(int seconds) {
        // Seconds; onResume converts the value to milliseconds.
        startTime = seconds;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    @Override
    public void onAdResumed() {}

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void seek(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an activity, nothing is wired and the inflated root is returned hidden.
        rootView = inflater.inflate(R.layout.eitv_player_hls_layout, container, false);
        FragmentActivity fragmentActivity = getActivity();
        activity = fragmentActivity;
        if (fragmentActivity != null) {
            // The activity's base context is used for the player, loaders and resources.
            context = fragmentActivity.getBaseContext();
            Window window = activity.getWindow();
            if (window != null) {
                decorView = window.getDecorView();
                originalUiVisibility = decorView.getSystemUiVisibility();
            }
            mainContainer = rootView.findViewById(R.id.media_player_main_container);
            castingText = rootView.findViewById(R.id.media_payer_casting_text);
            castMiniController = rootView.findViewById(R.id.castMiniController);
            videoLayout = rootView.findViewById(R.id.media_player_video_layout);
            // setSpherical must be called before the view is created to pick the spherical view;
            // setupOnline checks the same flag for ads.
            if (spherical) {
                playerView = rootView.findViewById(R.id.media_player_spherical_video_view);
            } else {
                playerView = rootView.findViewById(R.id.media_player_video_view);
            }
            playerView.setVisibility(View.VISIBLE);
            playerView.setDrawingCacheEnabled(false);
            // The ad handler and loader must exist before setupOnline, because configurePlayer
            // hands adsLoader to the media source factory and calls setPostroll.
            adListener = new AdEventHandler(this);
            adsLoader = new ImaAdsLoader.Builder(context).setAdErrorListener(adListener).setAdEventListener(adListener).build();
            if (guide != null) {
                // With a guide, the EPG widget is shown and hidden together with the player
                // controls, and the listener is told.
                playerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                    @Override
                    public void onVisibilityChange(int visibility) {
                        if (epgNavigationWidget != null) {
                            if (visibility == View.VISIBLE) {
                                epgNavigationWidget.setVisibility(View.VISIBLE);
                                if (listener != null) {
                                    listener.onControllerVisibilityChanged(true);
                                }
                            } else {
                                epgNavigationWidget.setVisibility(View.GONE);
                                if (listener != null) {
                                    listener.onControllerVisibilityChanged(false);
                                }
                            }
                        }
                    }
                });
            }
            // The dialog must exist before the rotation check at the end, which may enter
            // fullscreen at once.
            createFullscreenDialog();
            mainButtonsLayout = rootView.findViewById(R.id.exo_main_buttons_layout);
            buttonsLayout = rootView.findViewById(R.id.exo_buttons_layout);
            playButton = buttonsLayout.findViewById(R.id.exo_play);
            pauseButton = buttonsLayout.findViewById(R.id.exo_pause);
            loadingCast = buttonsLayout.findViewById(R.id.exo_loading_cast);
            loadingCast.setVisibility(View.GONE);
            forwardButton = rootView.findViewById(R.id.exo_forward);
            rewindButton = rootView.findViewById(R.id.exo_rewind);
            timerLayout = rootView.findViewById(R.id.timer_layout);
            settingsLayout = rootView.findViewById(R.id.settings_buttons_layout);
            captionButton = settingsLayout.findViewById(R.id.caption_button);
            languageButton = settingsLayout.findViewById(R.id.language_button);
            settingsButton = settingsLayout.findViewById(R.id.settings_button);
            accelerationButton = settingsLayout.findViewById(R.id.swap_media_acceleration);
            fullscreenButton = settingsLayout.findViewById(R.id.fullscreen_button);
            // The buttons are found just before this, so the tinting can reach them.
            applyColors();
            // These three start hidden; the setup methods show them only when they apply.
            captionButton.setVisibility(View.GONE);
            languageButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            if (offlineMode) {
                setupOffline();
            } else {
                setupOnline();
            }
            User user = getCurrentUser();
            if (user != null && EitvApplication.currentInstanceInfo.player_watermark) {
                // Marca de agua con los datos del usuario sobre el video
                AppCompatTextView watermarkText = rootView.findViewById(R.id.media_player_watermark);
                UserInfo userInfo = user.userInfo;
                watermarkText.setText(String.format("%s\n%s", userInfo.name, userInfo.email));
                // One cycle is the show time plus the hide time: show 5 and hide 10 give a cycle
                // of 15 in the same units.
                int cycle = getInstanceConfig().instanceInfo.player_watermark_show
                        + getInstanceConfig().instanceInfo.player_watermark_hide;
                watermarkView = new WatermarkController(activity, watermarkText,
                        getInstanceConfig().instanceInfo.player_watermark_hide, cycle,
                        getInstanceConfig().instanceInfo.player_watermark_show);
                playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        watermarkView.updatePosition(playerView);
                        playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
            // Rewinding is clamped at zero: from 4000 ms it seeks to 0, from 25000 ms to 15000.
            rewindButton.setOnClickListener(v ->
                    player.seekTo(getCurrentTime() - seekStepMs >= 0L ? getCurrentTime() - seekStepMs : 0L));
            forwardButton.setOnClickListener(v -> {
                if (player != null) {
                    // No permite adelantar más allá de lo ya visto cuando el listener lo limita
                    if (listener != null && listener.isSeekLimited()) {
                        // With watchedTime 30000: at position 25000 the limit (30000 <= 35000)
                        // gives a seek to 30000; at position 5000 the normal step gives 15000.
                        if (watchedTime <= getCurrentTime() + seekStepMs) {
                            player.seekTo(watchedTime);
                        } else {
                            player.seekTo(getCurrentTime() + seekStepMs);
                        }
                        return;
                    }
                    player.seekTo(getCurrentTime() + seekStepMs);
                }
            });
            if (guide != null) {
                // The EPG widget is configured only when a guide was set before the view was
                // created.
                epgNavigationWidget = rootView.findViewById(R.id.epg_navigation_layout);
                epgNavigationWidget.applyColors(getInstanceConfig());
                epgNavigationWidget.setIsMultiEpgEnabled(true);
                epgNavigationWidget.setEpgNavigationClickListener(epgClickListener);
                epgNavigationWidget.setEpgGuide(guide);
                epgNavigationWidget.setCurrentIndex(epgIndex);
            }
            // Rotación 90 o 270 grados: abrir en pantalla completa
            if (activity != null && (activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90
                    || activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270)) {
                // A device already in landscape rotation starts in fullscreen.
                enterFullscreen();
            }
            return rootView;
        }
        rootView.setVisibility(View.GONE);
        return rootView;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d("ExoPlayerFragment", "onRepeatModeChanged: " + repeatMode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both timers are cancelled first so no task runs against views that are being released.
        Timer timer = hideTimer;
        if (timer != null) {
            timer.cancel();
            hideTimer = null;
        }
        stopProgressTimer();
        if (watermarkView != null) {
            watermarkView.stop();
        }
        if (player != null) {
            player.setPlayWhenReady(false);
            // The video surfaces are detached before release.
            player.setVideoSurface(null);
            player.setVideoSurfaceHolder(null);
            player.setVideoTextureView(null);
            player.release();
            player = null;
        }
        if (adsLoader != null) {
            adsLoader.release();
        }
        // Clearing also empties the caller's list, because setQualityOptions stores that same
        // reference.
        if (qualityOptions != null) {
            qualityOptions.clear();
            qualityOptions = null;
        }
        if (subtitles != null) {
            subtitles.clear();
            subtitles = null;
        }
        if (fullscreenDialog != null) {
            fullscreenDialog.dismiss();
            fullscreenDialog = null;
        }
        // After this point the fragment keeps no player, dialog or most view references; later
        // callbacks find nulls.
        releaseLayout(mainContainer);
        activity = null;
        context = null;
        dataSourceFactory = null;
        mediaSource = null;
        posterPath = null;
        videoId = null;
        url = null;
        listener = null;
        MediaCommentManager.getInstance().unregister(this); // registered with the listener (setListener)
        format = null;
        speedLabel = null;
        pendingMediaItem = null;
        decorView = null;
        mainContainer = null;
        castingText = null;
        castMiniController = null;
        playerView = null;
        settingsLayout = null;
        mainButtonsLayout = null;
        buttonsLayout = null;
        playButton = null;
        pauseButton = null;
        rewindButton = null;
        forwardButton = null;
        loadingCast = null;
        settingsButton = null;
        accelerationButton = null;
        fullscreenButton = null;
        progressBar = null;
        fullscreenDecorView = null;
        captionButton = null;
        languageButton = null;
        rootView = null;
    }

    public void setTrackCount(int trackCount) {
        this.trackCount = trackCount;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("ExoPlayerFragment", "onPlayerError: " + error.getMessage());
        error.printStackTrace();
        if (listener != null) {
            String message = error.getMessage();
            // A null message falls back to the cause's message, so the listener gets the
            // underlying text when there is one.
            String errorMessage = message == null && error.getCause() != null ? error.getCause().getMessage() : message;
            listener.onError(errorMessage);
        }
        // The view stays hidden until a READY state with playWhenReady shows it again.
        playerView.setVisibility(View.GONE);
        // Each error re-prepares with the same source until three attempts are used up.
        if (player != null && retryCount > 0) {
            player.prepare();
            retryCount--;
        }
    }

    public void setOfflineMode(boolean offlineMode) {
        // Read in onCreateView and the ready handling, so it must be set before the view is
        // created.
        this.offlineMode = offlineMode;
    }

    public void setStreamId(int streamId) {
        // Only used to build the DRM playlist request.
        this.streamId = streamId;
    }

    public void setSeekOnResume(boolean seekOnResume) {
        this.seekOnResume = seekOnResume;
    }

    public void setSpherical(boolean spherical) {
        // Spherical playback also turns off the ad setup in configurePlayer.
        this.spherical = spherical;
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            listener.onAdClicked();
        }
    }

    // While an ad (not the content) plays: the player screen then counts the ad's statistics and hides the cast button
    @Override
    public boolean isAdPlaying() {
        // False before onCreateView has created the ad handler.
        return adListener != null && adListener.isAdPlaying();
    }

    // The next media of the forced-order playlist was unblocked: the time bar may be used again
    @Override
    public void onPlaylistUpdated() {
        timeBarEnabled = true;
        // The flag also affects later setupOnline runs; showTimeBar does nothing while progressBar
        // is null.
        showTimeBar();
    }
}
