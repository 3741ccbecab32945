/*
 * Runs a full-screen playback screen for a single media item, a playlist, a live channel or an EPG
 * program, with the info, comments, chat, quiz and guide fragments around the player. onCreate
 * reads intent extras into the current-content fields (currentMedia, currentChannel,
 * currentProgram, channelId) and calls configureMediaView, which clears the player and sends the
 * HTTP request that suits that content. onResponse then branches on the response body type and
 * ends in playCurrentMedia, playLiveChannel or playProgram. These pick either playWebView, a
 * WebViewFragment, or playStream, which builds an ExoPlayerFragment and hands it to
 * setupPlayerFragment. Both paths link the new player to the shared StatisticsManager and the
 * PlayerController singleton. Many callbacks (cancelled requests, playlist unblocking, channel
 * switching, parental unblocking) rely on flags kept in fields, so the order in which those fields
 * are set before configureMediaView or playStream runs matters.
 */
package com.telraren.eitvplay.player;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseActivity;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;

import chat.ChatFragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.ChannelGuide;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.Media;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.Guide;
import com.telraren.eitvcloudapi.model.Playlist;
import com.telraren.eitvcloudapi.model.Program;
import com.telraren.eitvcloudapi.model.ProgramInfo;
import com.telraren.eitvcloudapi.model.SignedLink;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.SubChannelInfo;
import com.telraren.eitvcloudapi.model.downloads.DownloadInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.soldatec.SoldatecChannel;
import com.telraren.eitvcloudapi.model.soldatec.SoldatecUser;
import com.telraren.eitvcloudapi.model.quizzes.QuizMedia;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.widgets.FixedAspectRatioFrameLayout;
import com.google.gson.Gson;

import ui.comments.MediaCommentsFragment;

import dialogs.CastPromptFragment;
import dialogs.MediaNavigator;
import dialogs.TextPromptDialog;
import dialogs.TextPromptListener;

import downloads.DownloadListener;

import epg.ChannelSelectionListener;
import epg.EpgFragment;
import epg.EpgNavigationListener;
import epg.MultiEpgFragment;

import events.EventPlaceholderFragment;
import events.PlaceholderListener;

import webview.HtmlListener;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

import com.bumptech.glide.load.DataSource;

import images.ImageCache;
import images.ImageLoadCallback;
import images.ImageLoader;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ui.callbacks.ResultListener;

import comments.MediaCommentManager;

import mediainfo.HeaderFragment;
import mediainfo.HeaderInfo;
import app.mediainfo.MediaDonationFragment;
import app.mediainfo.MediaInfoFragment;

import app.media.list.MediaItemListener;
import app.media.list.MediaListFragment;
import app.media.list.QuizzesFragment;
import app.media.list.RelatedVideosFragment;

import soldatec.SoldatecClient;

import playback.PlayerController;

import playerapi.Player;
import playerapi.PlayerListener;

import playlist.PlaylistListener;
import playlist.PlaylistNavigationFragment;
import playlist.PlaylistRelatedFragment;

import tracking.GoogleAnalyticsTracker;
import tracking.StatisticsManager;

import subchannel.SubChannelFragment;

import utils.CurrencyFormatter;
import utils.StringDecoder;
import utils.ThemeUtils;

import webview.WebViewFragment;

/**
 * Implements the listener interfaces of the fragments, dialogs, Cast framework and the raw
 * Retrofit Callback, so that child fragments and HttpRequester report back here. Calls that pass
 * `this` to HttpRequester land in the shared onResponse/onFailure pair, which tells results apart
 * by the body's runtime type; requests that need different handling pass anonymous callbacks
 * instead.
 */
public class EitvPlayerActivity extends BaseActivity implements Callback, PlayerListener, SwipeRefreshLayout.OnRefreshListener, ResultListener, EpgNavigationListener, PlaceholderListener,
        ChannelSelectionListener,
        CastStateListener,
        HtmlListener,
        DownloadListener,
        MediaItemListener,
        TextPromptListener, PlaylistListener {

    /**
     * Tag used to find the single PlaylistNavigationFragment, so showPlaylistNavigation reuses it
     * instead of stacking a second one, and onWatchProgress and loadPlaylistMedia can update it
     * after the playlist's unblocked list changes.
     */
    private static final String PLAYLIST_NAVIGATION_TAG = "playlistmediasnavigation";
    private static final String PROGRAM_INFO = "programInfoFragment";
    /**
     * Serves both as a fragment tag and as the media type string that marks quizzes; onResult,
     * handleBack and the selection listeners compare MediaInfo.type against it.
     */
    private static final String QUIZ_TAG = "quiz";
    /**
     * Tag under which showEpg first adds and later replaces the per-channel EpgFragment in its
     * container.
     */
    private static final String EPG_TAG = "epgFragment";
    /**
     * Tag for the header shown in multi-EPG mode, where addChannelHeader replaces by tag so
     * switching channels does not stack headers.
     */
    private static final String TOP_INFO_FRAGMENT_TAG = "topInfoFragment";

    /**
     * Process-wide singleton taken in onCreate; attachPlayerController tells it what is playing,
     * and onDestroy detaches the player so the singleton holds no reference to a destroyed
     * fragment.
     */
    private PlayerController playerController;
    /**
     * The Player fragment currently shown. configureStatisticsManager sets it for both web and
     * stream players, and removePlayerFragment clears it when that fragment is removed.
     */
    private Player playerFragment;
    private Toolbar toolbar;
    private AppCompatImageView actionBarImage;
    private SwipeRefreshLayout swipeLayout;
    private AppCompatTextView errorText;

    private LinearLayout mainContainer;
    private FixedAspectRatioFrameLayout mediaContainer;

    /**
     * Metadata of the media being shown; when non-null it takes precedence over currentChannel in
     * attachPlayerController, configureMediaView and the SignedLink branch of onResponse.
     */
    private MediaInfo currentMedia;
    /**
     * Full Media response for the current item; isParentalBlocked reads its
     * user_parental_permission before it falls back to the channel's.
     */
    private Media currentMediaItem;
    private Channel currentChannel;
    /**
     * Multi-channel guide; showEpgDialog, playNextChannel and playPreviousChannel index into its
     * list with channelIndex.
     */
    private Guide channelGuide;
    private Playlist currentPlaylist;
    private EpgFragment epgFragment;
    /**
     * List fragments keyed by channel id or playlist id. A later put under the same key replaces
     * the map entry, but the earlier fragment stays attached to its container.
     */
    private Map<String, MediaListFragment> listFragments;

    private AppCompatImageView tvodLock;
    private LinearLayout mediaInfoContainer;
    private ProgressBar progressBar;

    private ScrollView infoScrollView;
    private View decorView;

    /**
     * Channel id from the intent, used by configureMediaView to fetch the channel when no Channel
     * object was passed in.
     */
    private String channelId;
    private Instance instance;
    private User user;
    /**
     * Id of the channel to open first in multi-EPG mode; showGuide compares it with
     * ChannelInfo.id, not with the display name.
     */
    private String initialChannelName;

    private ImageButton backButton;
    private MediaRouteButton castButton;

    /**
     * System UI flags read in onCreate, restored in portrait by updateOrientationLayout and passed
     * to the player in multi-EPG mode.
     */
    private int defaultUiVisibility;
    /**
     * mediaPlayable starts true and is cleared for archives, quizzes and after a parental unblock,
     * so the next playCurrentMedia skips the parental check; playStream and playWebView set it
     * back to true. autoAdvancing lets onResult skip the blocked-media pause when the player moved
     * on by itself. awaitingSignedLink makes a failed signed-link response be ignored instead of
     * closing the screen. channelSwitching stops configureMediaView from replaying the intent's
     * program after a channel change. orientationLocked stops later fragment transactions from
     * unlocking the orientation.
     */
    private boolean autoAdvancing, adPlaying, componentMode, canGoBack, awaitingSignedLink, offlineMode, multiEpgEnabled, externalActivityFinished, mediaPlayable = true, liveStream, embedStream,
            orientationLocked, channelSwitching;
    /**
     * Program being shown; set from intent extras, ChannelGuide responses or Program responses,
     * and passed to both statistics trackers and the controller.
     */
    private ProgramInfo currentProgram;

    private LinearLayout additionalControls;
    private AppCompatImageButton fullscreenButton;

    private LinearLayout chatContainer;
    private AppCompatImageButton infoButton, chatButton;

    /**
     * Request code passed to ActivityCompat.requestPermissions before realtime event pages load;
     * no result handler for it is defined in this class.
     */
    private int permissionRequestCode = 1;
    /**
     * Permissions requested together for realtime events (audio settings, microphone, camera);
     * hasPermissions checks the full set before asking.
     */
    private String[] permissions = new String[]{
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * Resume position copied from last_view_time in configureMediaView or from the playlist's
     * initial media; setupPlayerFragment passes it as the start time.
     */
    private int lastViewTime;
    /**
     * statisticsTracker reports content playback; adTracker is created only for ads whose
     * inventory type is "internal" and is released when the ad ends or the next media has no such
     * ad.
     */
    private StatisticsManager statisticsTracker, adTracker;
    private LinearLayout multiEpgLayout;
    /**
     * Index into channelGuide.list of the channel on screen; onChannelSelected, onProgramSelected,
     * showGuide and the next/previous handlers keep it in step.
     */
    private int channelIndex;
    /**
     * Last orientation from onConfigurationChanged. It starts at 0, which is not
     * ORIENTATION_LANDSCAPE, so updateOrientationLayout takes the portrait branch until a change
     * arrives.
     */
    private int orientation;

    /**
     * Playlist navigation fragment stored by showPlaylistNavigation and told through
     * onMediaChanged when showMediaDetails shows another item.
     */
    private MediaNavigator playlistNavigator;
    /**
     * Set while a playlist unlock request from onWatchProgress is in flight, so later progress
     * ticks do not send duplicate STATS events and requests.
     */
    private boolean viewsStatisticSent;

    /**
     * Stores the player as playerFragment even when no tracker exists, then resets the tracker and
     * feeds it the current media, program, playlist and channel. It must run after those fields
     * point to the new content, otherwise statistics are attributed to the previous item.
     */
    private void configureStatisticsManager(Player player) {
        playerFragment = player;
        if (statisticsTracker != null) {
            statisticsTracker.reset();
            statisticsTracker.setPlayer(playerFragment);
            statisticsTracker.setMediaInfo(currentMedia);
            statisticsTracker.setProgramInfo(currentProgram);
            statisticsTracker.setPlaylist(currentPlaylist);
            // Reading channelInfo is wrapped so a failure while binding channel data is logged and
            // reported instead of stopping player setup.
            if (currentChannel != null) {
                try {
                    statisticsTracker.setChannelInfo(currentChannel.channelInfo);
                } catch (Exception e) {
                    EitvApplication.logEvent(getClass().getSimpleName(), "configureStatisticsManager -if (currentChannel != null) ");
                    EitvApplication.recordException(e);
                }
            }
        }
    }

    /**
     * Adds a list of a subchannel's medias under the related-content area, but only when the
     * subchannel has at least one media. Selecting an item opens it through BaseActivity's
     * openQuiz or openMedia, not in this player.
     */
    private void addSubChannelMedias(SubChannel subChannel) {
        if (subChannel != null && subChannel.medias.size() > 0) {
            SubChannelFragment subChannelFragment = new SubChannelFragment();
            subChannelFragment.setInstance(instance);
            // Quiz items open the quiz flow; other types open as a new media, outside onResult's
            // playlist checks.
            subChannelFragment.setSelectionListener(new ResultListener() {
                @Override
                public void onResult(Object result) {
                    if (result instanceof MediaInfo) {
                        MediaInfo selectedMedia = (MediaInfo) result;
                        if (selectedMedia.type.equals(QUIZ_TAG)) {
                            openQuiz(instance, user, selectedMedia.id, null, null, false);
                        } else {
                            openMedia(selectedMedia, instance, user);
                        }
                    }
                }
            });
            subChannelFragment.setSubChannel(subChannel);
            // Uses the current channel id as key, the same key showQuizzes and showRelatedContent
            // use, so the last fragment added wins the map entry while the earlier ones stay on
            // screen.
            listFragments.put(currentChannel.channelInfo.id, subChannelFragment);
            addFragment(R.id.eitv_player_media_related_content, subChannelFragment);
        }
    }

    /**
     * Shows a URL in a WebViewFragment as the player. In multi-EPG mode the fragment also gets the
     * guide and index so it can switch channels itself; then statistics and controller are linked
     * unless offline.
     */
    private void playWebView(String url) {
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setUrl(url);
        webViewFragment.setInstance(instance);
        webViewFragment.setHtmlListener(this);

        // The fragment reports channel changes back through this activity's
        // ChannelSelectionListener methods.
        if (multiEpgEnabled) {
            webViewFragment.setMultiEpgListener(this);
            webViewFragment.setGuide(channelGuide);
            webViewFragment.setChannelIndex(channelIndex);
        }

        webViewFragment.setResultListener(this);

        // The extra controls row (fullscreen button) is shown for archive and page media and
        // hidden for other media types.
        if (currentMedia != null) {
            if (currentMedia.type.equals("archive") || currentMedia.type.equals("page")) {
                additionalControls.setVisibility(View.VISIBLE);
            } else {
                additionalControls.setVisibility(View.GONE);
            }
        } else if (currentChannel.channelInfo.type.equals("embed")) {
            additionalControls.setVisibility(View.GONE);
        }

        // Offline playback has no server session, so no statistics or controller binding is done.
        if (!offlineMode) {
            configureStatisticsManager(webViewFragment);
            attachPlayerController(webViewFragment);
        }
        // Re-arms the parental check that onParentalControlUnblocked turned off for one load.
        mediaPlayable = true;
        // Replaces whatever is in the media container, including a previous stream player or cast
        // prompt, under the fragment's own tag.
        replaceFragment(mediaContainer.getId(), webViewFragment, webViewFragment.getWebViewTag());
        canGoBack = true;
        // Web content has no measurable watch progress, so the playlist list is marked fully
        // watched (100) to let its navigation move past this item.
        if (currentPlaylist != null) {
            MediaListFragment navigationFragment = listFragments.get(currentPlaylist.playlistInfo.id);
            if (navigationFragment instanceof PlaylistRelatedFragment) {
                ((PlaylistRelatedFragment) navigationFragment).setProgress(100);
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Cancels in-flight requests so late responses for the old media cannot overwrite the new
     * state. It then restarts loading through configureMediaView and, if the controller is ready,
     * tells it right away what it should play.
     */
    private void changeMedia(MediaInfo media) {
        HttpRequester.cancelAllRequests();
        currentMedia = media;
        configureMediaView();
        // configureMediaView has only sent requests at this point, so the controller gets the
        // media or channel before the new player fragment exists.
        if (playerController.isReady()) {
            if (currentChannel != null) {
                playerController.playChannel(currentChannel.channelInfo);
            } else {
                playerController.playMedia(currentMedia);
            }
            playerController.play();
        }
    }

    /**
     * Cancels pending requests so their callbacks do nothing after the screen closes; onFailure
     * ignores cancelled calls. Then hides the keyboard and finishes.
     */
    private void finishActivity() {
        HttpRequester.cancelAllRequests();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        finish();
    }

    private Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Stores the guide, adds a multi-EPG grid unless in component mode, and in multi-EPG mode
     * loads the first channel to show. An empty guide list adds nothing and requests nothing.
     */
    private void showGuide(Guide guide) {
        channelGuide = guide;
        // Loading is turned off here because the grid is what the user sees first in this mode.
        if (!guide.list.isEmpty() && !componentMode) {
            MultiEpgFragment multiEpgFragment = new MultiEpgFragment();
            multiEpgFragment.setInstance(instance);
            multiEpgFragment.setUser(user);
            multiEpgFragment.setGuide(guide);
            multiEpgFragment.setListener(this);
            addFragment(R.id.eitv_player_multi_epg_container, multiEpgFragment);
            setLoading(false);
        }

        if (multiEpgEnabled && !guide.list.isEmpty()) {
            channelIndex = 0;
            // Picks the channel whose id matches the intent's channel_name. Example: ids [a, b, c]
            // and name "b" give index 1; no match keeps index 0.
            if (initialChannelName != null) {
                for (int x = 0; x < guide.list.size(); x++) {
                    if (initialChannelName.equals(guide.list.get(x).id)) {
                        channelIndex = x;
                        break;
                    }
                }
            }

            ChannelInfo channelInfo = guide.list.get(channelIndex);

            // Loads the chosen channel. The response shows its header and re-enters
            // configureMediaView, which, with a channel and no media, requests that channel's
            // guide.
            HttpRequester.requestChannel(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A failure or a non-Channel body is ignored, so the grid stays on screen
                    // without a player.
                    if (response.body() instanceof Channel) {
                        currentChannel = (Channel) response.body();
                        showChannelInfo();
                        configureMediaView();
                        if (componentMode) {
                            HttpRequester.requestChannelGuide(EitvPlayerActivity.this, currentChannel.channelInfo.id, "");
                        }
                    }
                }
            }, channelInfo.id, 1, 1, false);
        }
    }

    /**
     * Returns true when a channel's live URL can be played directly instead of through a signed
     * link: an "embed" stream of media type "m3u8" with a non-empty URL, or an "event" stream with
     * a non-empty URL. Example: type "embed" with media type "mp4" returns false and goes through
     * requestSignedLink.
     */
    private boolean isLiveEmbed(ChannelInfo channelInfo) {
        if (channelInfo.live_stream_type != null) {
            if (channelInfo.live_stream_type.equals("embed")) {
                if (channelInfo.live_stream_media_type != null) {
                    if (channelInfo.live_stream_media_type.equals("m3u8")) {
                        if (channelInfo.live_stream_media_url != null) {
                            if (!channelInfo.live_stream_media_url.isEmpty()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // Event streams need only a non-empty URL; their media type is not checked.
        if (channelInfo.live_stream_type != null) {
            if (channelInfo.live_stream_type.equals("event")) {
                if (channelInfo.live_stream_media_url != null) {
                    if (!channelInfo.live_stream_media_url.isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the current time lies strictly between the program's start and end. A
     * parse failure returns false, which sends the caller to playProgram instead of the live
     * stream.
     */
    private boolean isProgramOnAir(Program program) {
        try {
            // Timestamps carry milliseconds and a zone designator; the X pattern letter accepts
            // "Z" or a numeric offset.
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.getDefault());
            Date startTime = originalFormat.parse(program.info.start);
            Date endTime = originalFormat.parse(program.info.end);
            Calendar now = Calendar.getInstance();
            return startTime.before(now.getTime()) && endTime.after(now.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Callback for statisticsTracker.pausePlayback; the report flag is ignored and the media
     * switch happens either way.
     */
    private void playMediaAfterPrompt(MediaInfo mediaInfo, boolean sentResponse) {
        changeMedia(mediaInfo);
    }

    /**
     * Callback for adTracker.finishPlayback, run after the ad's end statistics are handled;
     * dropping the reference makes setupPlayerFragment build a fresh tracker for the next ad.
     */
    private void releaseAdTracker(boolean sentResponse) {
        adTracker.reset();
        adTracker = null;
    }

    /**
     * Callback for statisticsTracker.pausePlayback from handleBack. finish() only schedules the
     * close, so the fragment removal that follows still runs on the live activity.
     */
    private void finishPlayback(boolean sentResponse) {
        statisticsTracker.reset();
        finishActivity();
        clearContent();
        removePlayerFragment();
        clearNonPlayerFragments();
    }

    /**
     * Moves to the next guide channel. An IndexOutOfBoundsException rolls the index back. Example:
     * three channels at index 2, the increment gives 3, get(3) throws, and the index returns to 2.
     */
    private void playNextChannel() {
        try {
            channelIndex++;
            onChannelSelected(channelGuide.list.get(channelIndex), channelIndex);
        } catch (Exception e) {
            // Only an out-of-range index is undone; other exceptions are swallowed without
            // changing the index back.
            if (e instanceof IndexOutOfBoundsException) {
                e.printStackTrace();
                channelIndex--;
            }
        }
    }

    /**
     * Lists the guide's channel names in guide order, so the tapped position `which` is also the
     * index into channelGuide.list.
     */
    private void showEpgDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.epg);
        builder.setItems(buildChannelNames(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChannelInfo channel = channelGuide.list.get(which);
                onChannelSelected(channel, which);
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Plays the current channel live. liveStream and embedStream are set first because playStream
     * reads them. Embed-capable channels play their URL directly; the rest ask for a signed link,
     * which arrives in the SignedLink branch of onResponse.
     */
    private void playLiveChannel() {
        if (currentChannel != null) {
            ChannelInfo channelInfo = currentChannel.channelInfo;
            liveStream = channelInfo.live_linear;
            embedStream = isLiveEmbed(channelInfo);
            if (embedStream) {
                playStream(channelInfo.live_stream_media_url, channelInfo.thumb_url, null);
            } else {
                // Marks the request, so that an unsuccessful signed-link response is dropped by
                // onResponse instead of closing the activity.
                awaitingSignedLink = true;
                HttpRequester.requestSignedLink(this, channelInfo.collection, channelInfo.id);
            }
        }
    }

    /**
     * Plays a past or future program as HLS with a program query parameter. liveStream is cleared
     * so playStream enables the time bar.
     */
    private void playProgram() {
        if (currentProgram != null) {
            // Example: channel "c1" and program "p9" give the default HLS URL for channels/c1 with
            // "?program=p9" appended.
            String hlsProgramUrl = HttpRequester.getDefaultHlsPlayUrl("channels", currentProgram.channel_id) + "?program=" + currentProgram.id;
            liveStream = false;
            boolean currentChannelChanged = false;
            // A program picked from another channel's guide row switches the shown channel: only
            // channelInfo is replaced in the current Channel object, and the header is shown
            // again.
            if (!currentChannel.channelInfo.id.equals(currentProgram.channel_id)) {
                if (channelGuide != null) {
                    for (ChannelInfo channelInfo : channelGuide.list) {
                        if (channelInfo.id.equals(currentProgram.channel_id)) {
                            currentChannel.channelInfo = channelInfo;
                            currentChannelChanged = true;
                            embedStream = isLiveEmbed(channelInfo);
                            break;
                        }
                    }
                }
                if (currentChannelChanged) {
                    showChannelInfo();
                }
            }
            // The program's thumbnail is the poster; no quality formats are passed.
            playStream(hlsProgramUrl, currentProgram.thumb_url, null);
        }
    }

    /**
     * Chooses how to present currentMedia after its details have loaded. The checks run in a fixed
     * order: parental block, then TVOD purchase lock, then a switch on the media type. Unknown
     * types, and event start times that cannot be parsed, close the activity.
     */
    private void playCurrentMedia() {
        if (currentMedia == null) {
            return;
        }

        EitvApplication.logEvent(getClass().getSimpleName(), "playCurrentMedia - " + currentMedia.type + " - " + currentMedia.id);

        // Skipped when mediaPlayable is false, which is how a load started by
        // onParentalControlUnblocked gets through.
        if (isParentalBlocked() && mediaPlayable) {
            if (currentChannel != null) {
                showParentalControlDialog(currentChannel.channelInfo.name);
            } else if (currentMedia != null) {
                showParentalControlDialog(currentMedia.name);
            }
            // Dropping the item means the next isParentalBlocked call falls back to the channel's
            // permission or returns false.
            currentMediaItem = null;
            return;
        }

        // TVOD media the user has not bought shows the lock image instead of a player; tapping it
        // opens the purchase flow set up in onCreate.
        if (currentMedia.tvod_enabled && !currentMedia.tvod_user) {
            showTvodLock();
            return;
        }

        // Each case ends in playWebView, playStream, an event placeholder or finishActivity.
        switch (currentMedia.type) {
            case "archive":
                String embedUrl;
                // Archives opened from a playlist use the playlist-scoped web URL so the page
                // knows the playlist context.
                if (currentPlaylist != null) {
                    embedUrl = HttpRequester.getDefaultWebViewArchivePlayUrl(currentPlaylist.playlistInfo.id, currentMedia.collection, currentMedia.id);
                } else {
                    embedUrl = HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id);
                }

                playWebView(embedUrl);
                break;
            case "page":
                embedUrl = HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id);
                playWebView(embedUrl);
                break;
            // Video and audio play as HLS from the default URL for their collection and id, with
            // the media's quality formats.
            case "video":
            case "audio":
                String hlsUrl = HttpRequester.getDefaultHlsPlayUrl(currentMedia.collection, currentMedia.id);
                playStream(hlsUrl, currentMedia.thumb_url, currentMedia.formats);
                break;
            // Embeds play in the native player only when their media type is m3u8 or their URL
            // contains "m3u8"; otherwise the embed page loads in a web view.
            case "embed":
                // Example: media_type null and url ".../live.m3u8" fails the web-view test, so
                // playStream gets the raw URL.
                if ((currentMedia.media_type == null || !currentMedia.media_type.equals("m3u8")) && !currentMedia.url.contains("m3u8")) {
                    embedUrl = HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id);
                    playWebView(embedUrl);
                } else {
                    playStream(currentMedia.url, currentMedia.thumb_url, currentMedia.formats);
                }
                break;
            // Events move through states. Terminated shows an ended placeholder. Published
            // realtime opens a web page. Published streaming plays HLS live, or a page if
            // realtime. Published but neither plays HLS only when permanent. Unpublished shows a
            // placeholder with or without a start date.
            case "event":
                try {
                    // Ended events keep their chat open when chat is allowed and the chat
                    // container exists in this layout.
                    if (currentMedia.terminated) {
                        showEventPlaceholder(true, null);
                        if (currentMedia.chat_perm) {
                            if (chatContainer != null) {
                                showChat(currentMedia);
                                chatContainer.setVisibility(View.VISIBLE);
                                infoButton.setVisibility(View.VISIBLE);
                                chatButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (currentMedia.published) {
                        if (currentMedia.realtime) {
                            // The permission request is asynchronous; the page loads without
                            // waiting for the user's answer.
                            if (!hasPermissions(this, permissions)) {
                                ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
                            }
                            embedUrl = HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id);
                            playWebView(embedUrl);
                            if (currentMedia.chat_perm) {
                                if (chatContainer != null) {
                                    showChat(currentMedia);
                                    chatContainer.setVisibility(View.VISIBLE);
                                    infoButton.setVisibility(View.VISIBLE);
                                    chatButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // Non-realtime streams play as live HLS, so the time bar is off in
                        // playStream when no playlist is set.
                        if (currentMedia.streaming) {
                            if (!currentMedia.realtime) {
                                embedUrl = HttpRequester.getDefaultHlsPlayUrl(currentMedia.collection, currentMedia.id);
                                liveStream = true;
                                playStream(embedUrl, currentMedia.thumb_url, currentMedia.formats);
                            } else {
                                if (!hasPermissions(this, permissions)) {
                                    ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
                                }
                                embedUrl = HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id);
                                playWebView(embedUrl);
                            }
                            if (currentMedia.chat_perm) {
                                if (chatContainer != null) {
                                    showChat(currentMedia);
                                    chatContainer.setVisibility(View.VISIBLE);
                                    infoButton.setVisibility(View.VISIBLE);
                                    chatButton.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (!currentMedia.realtime) {
                            // A permanent published event that is not currently streaming still
                            // plays its HLS URL as live.
                            if (currentMedia.permanent) {
                                embedUrl = HttpRequester.getDefaultHlsPlayUrl(currentMedia.collection, currentMedia.id);
                                liveStream = true;
                                playStream(embedUrl, currentMedia.thumb_url, currentMedia.formats);
                            } else {
                                showEventPlaceholder(false, null);
                            }
                            if (currentMedia.chat_perm) {
                                if (chatContainer != null) {
                                    showChat(currentMedia);
                                    chatContainer.setVisibility(View.VISIBLE);
                                    infoButton.setVisibility(View.VISIBLE);
                                    chatButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        // An unpublished permanent event shows the waiting placeholder and its
                        // chat without checking chat_perm.
                        if (currentMedia.permanent) {
                            showEventPlaceholder(false, null);
                            if (chatContainer != null) {
                                showChat(currentMedia);
                                chatContainer.setVisibility(View.VISIBLE);
                                infoButton.setVisibility(View.VISIBLE);
                                chatButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A start time in the future is handed to the placeholder; a past
                            // start with the event still unpublished shows the placeholder without
                            // a date.
                            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.getDefault());
                            Date date = originalFormat.parse(currentMedia.start);
                            long now = System.currentTimeMillis();
                            if (date.getTime() > now) {
                                showEventPlaceholder(false, date);
                            } else {
                                showEventPlaceholder(false, null);
                            }
                        }
                    }
                } catch (ParseException pe) {
                    // A malformed start time ends the activity instead of showing a placeholder.
                    pe.printStackTrace();
                    finishActivity();
                }
                break;
            // Types not listed above, such as "playlist" or a quiz reaching this method, close the
            // screen.
            default:
                finishActivity();
                break;
        }
    }

    /**
     * Returns the guide's channel names in list order, or null when no guide has loaded.
     */
    private String[] buildChannelNames() {
        if (channelGuide != null) {
            LinkedList<String> linkedList = new LinkedList<>();
            for (int i = 0; i < channelGuide.list.size(); i++) {
                linkedList.add(channelGuide.list.get(i).name);
            }
            return linkedList.toArray(new String[linkedList.size()]);
        } else {
            return null;
        }
    }

    @Override
    public void onEpgButtonClick(int button) {
        Log.d("EPGNavigation", "BUTTON CLICKED: " + button);

        switch (button) {
            case 0:
                showEpgDialog();
                break;
            case 1:
                playPreviousChannel();
                break;
            case 2:
                playNextChannel();
                break;
            default:
        }
    }

    /**
     * Mirror of playNextChannel. Example: at index 0 the decrement gives -1, get(-1) throws
     * IndexOutOfBoundsException and the index returns to 0.
     */
    private void playPreviousChannel() {
        try {
            channelIndex--;
            onChannelSelected(channelGuide.list.get(channelIndex), channelIndex);
        } catch (Exception e) {
            if (e instanceof IndexOutOfBoundsException) {
                e.printStackTrace();
                channelIndex++;
            }
        }
    }

    /**
     * Removes the info-area fragments (headers, details, comments, donation, quizzes, chat) but
     * keeps the player, the playlist navigation and related lists and both EPG fragments, so a
     * refresh or media change does not interrupt playback or navigation.
     */
    private void clearNonPlayerFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> list = fragmentManager.getFragments();
        // With no fragments attached nothing is committed.
        if (list != null && list.size() > 0) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (!(fragment instanceof Player) && !(fragment instanceof PlaylistRelatedFragment) && !(fragment instanceof PlaylistNavigationFragment) && !(fragment instanceof EpgFragment) && !(fragment instanceof MultiEpgFragment)) {
                    fragmentTransaction.remove(fragment);
                }
            }
            // Allowing state loss lets this run from network callbacks that arrive after
            // onSaveInstanceState.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Removes the first Player fragment found and clears playerFragment. The TVOD lock is hidden
     * either way, since a new load starts from here.
     */
    private void removePlayerFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> list = fragmentManager.getFragments();
        if (list != null && list.size() > 0) {
            for (Fragment fragment : list) {
                if (fragment instanceof Player) {
                    fragmentTransaction.remove(fragment);
                    playerFragment = null;
                    break;
                }
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
        // Runs even when no player was found, so a lock left from the previous media disappears.
        tvodLock.setVisibility(View.GONE);
    }

    /**
     * Replaces a container's content, then updates orientation and cast state. commit() throws
     * after the state is saved; that is caught and printed and the rest of the method still runs.
     */
    private void replaceFragment(int id, Fragment fragment, String tag) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(id, fragment, tag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Releases any orientation request unless a landscape channel switch locked it.
        if (!orientationLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // The cast prompt is excluded because onCastRequested has already hidden the button for
        // it. Other content shows the cast button when the media (online only) or the channel
        // allows Chromecast, and hides it otherwise.
        if (!(fragment instanceof CastPromptFragment)) {
            if (currentMedia != null && currentMedia.canEnableChromecast() && !offlineMode) {
                configureChromecast();
            } else if (currentChannel != null && currentChannel.channelInfo.canEnableChromecast()) {
                configureChromecast();
            } else {
                castButton = findViewById(R.id.media_route_button);
                if (castButton != null) {
                    castButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Back navigation. For non-quiz media with a tracker, the pause statistics are sent first and
     * finishPlayback closes the screen from their callback; otherwise the screen closes and its
     * fragments are removed right away.
     */
    private void handleBack() {
        if (statisticsTracker != null && currentMedia != null && !currentMedia.type.equals(QUIZ_TAG)) {
            statisticsTracker.pausePlayback(this::finishPlayback);
        } else {
            finishActivity();
            clearContent();
            removePlayerFragment();
            clearNonPlayerFragments();
        }
    }

    /**
     * Finishes setting up a stream player and puts it on screen. Video id and type, resume
     * position and background audio are set first, then the listener, statistics, controller and
     * ad tracking, and the fragment replaces the container's content last, so it attaches fully
     * configured.
     */
    private void setupPlayerFragment(ExoPlayerFragment player) {
        String videoId = null;
        // Event media pass their id as the listener's video id, other media pass an empty string,
        // and channel playback passes null.
        if (currentMedia != null) {
            if (currentMedia.type != null) {
                if (currentMedia.type.equals("event")) {
                    videoId = currentMedia.id;
                } else {
                    videoId = "";
                }
                player.setVideoId(currentMedia.id);
                player.setVideoType(currentMedia.collection);
                if (currentMedia.duration_in_seconds != null) {
                    // Resume needs the instance's player_progress option and a known duration.
                    // Example: duration "600" and last_view_time 120 start playback at
                    // lastViewTime; a last_view_time of 600 or more starts from the beginning.
                    if (EitvApplication.currentInstanceInfo.player_progress) {
                        player.setSeekOnResume(true);
                        if (currentMedia.last_view_time < Integer.parseInt(currentMedia.duration_in_seconds)) {
                            player.setStartTime(lastViewTime);
                        }
                    }
                }
                // Audio keeps playing while the app is in the background.
                player.setPlayInBackground(currentMedia.type.equals("audio"));
            }
        }
        player.setListener(this, videoId, user);
        if (!offlineMode) {
            if (statisticsTracker != null) {
                configureStatisticsManager(player);
                attachPlayerController(player);
                // The impression is sent after configureStatisticsManager has bound the tracker to
                // this player and content.
                statisticsTracker.sendStatisticsForAction(StatisticsManager.PLAYBACK_ACTION_IMPRESSION);
            }
            // Internal ads get their own tracker and impression. External ads drop any ad tracker
            // and set the content tracker's background flag. Media without an ad release a
            // leftover ad tracker.
            if (currentMedia != null && currentMedia.advertisement != null) {
                if (currentMedia.advertisement.ad_inventory_type.equals("internal")) {
                    if (adTracker == null) {
                        adTracker = new StatisticsManager();
                    }
                    configureAdStatistics(player);
                    adTracker.sendStatisticsForAction(StatisticsManager.PLAYBACK_ACTION_IMPRESSION);
                } else {
                    if (adTracker != null) {
                        adTracker.reset();
                        adTracker = null;
                    }
                    if (statisticsTracker != null) {
                        statisticsTracker.setInBackground(true);
                    }
                }
            } else if (adTracker != null) {
                adTracker.reset();
                adTracker = null;
            }
        }
        replaceFragment(mediaContainer.getId(), player, player.getFragmentTag());
        // Back navigation is allowed once a player is attached; configureMediaView disables it
        // while loading.
        canGoBack = true;
        mediaInfoContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the program info area: the channel header, then, outside plain multi-EPG mode, the
     * program details, EPG, related videos, quizzes and one request per subchannel.
     */
    private void showProgramFragments(Program program) {

        clearNonPlayerFragments();
        showChannelInfo();

        if (!multiEpgEnabled || componentMode) {
            if (program != null) {
                showProgramDetails(program);
            }
            showEpg(null);
            showRelatedContent();
            showQuizzes();
            // Subchannel lists arrive asynchronously, one request each, so they appear in response
            // order rather than in the channel's order.
            for (SubChannelInfo subChannel : currentChannel.subchannels) {
                HttpRequester.requestSubChannel(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            if (response.body() instanceof SubChannel) {
                                SubChannel subChannel = (SubChannel) response.body();
                                addSubChannelMedias(subChannel);
                            }
                        }
                    }
                }, currentChannel.channelInfo.id, subChannel.id, 1, false);
            }
        }
    }

    /**
     * Rebuilds the media info area: playlist header, media details, donation box, playlist
     * navigation and, when the application reports it is not ready, comments. Then scrolls the
     * info to the top and notifies the playlist navigator.
     */
    private void showMediaDetails(Media media) {
        clearNonPlayerFragments();
        showPlaylistInfo();
        showMediaInfo(media);
        showDonation(media);
        // playlist navigation and related medias
        showPlaylistNavigation(media);
        if (!EitvApplication.getApplication().isReady()) {
            showComments(media);
        }
        if (infoScrollView != null) {
            // The 300 ms delay gives the newly added fragments time to lay out before scrolling to
            // the top.
            infoScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    infoScrollView.smoothScrollTo(0, 0);
                }
            }, 300);
        }
        if (playlistNavigator != null) {
            playlistNavigator.onMediaChanged();
        }
    }

    /**
     * Asks for the parental control code; a correct entry comes back through
     * onParentalControlUnblocked.
     */
    private void showParentalControlDialog(String title) {
        TextPromptDialog dialog = new TextPromptDialog(this, instance, title, this, false);
        dialog.bindInstance(instance);
        dialog.show();
    }

    @Override
    public void onSignOut() {
        // Delegates to BaseActivity's URL action handling with the "signout" action.
        handleUrlAction(user, false, "signout");
    }

    /**
     * Handles a media picked from a list. It is ignored while a load is in progress (the swipe
     * layout is refreshing), and picking the current media again does nothing unless it is a quiz.
     */
    @Override
    public void onResult(Object result) {
        if (!swipeLayout.isRefreshing()) {
            setLoading(true);

            if (result instanceof MediaInfo) {
                MediaInfo selectedMedia = (MediaInfo) result;
                if (currentMedia != null) {
                    if (selectedMedia.id.equals(currentMedia.id)) {
                        if (!selectedMedia.type.equals(QUIZ_TAG)) {
                            setLoading(false);
                            return;
                        }
                    }
                }

                // When the user, not auto-advance, leaves a playlist media whose successor is
                // still locked, the pause statistics are sent first and the switch happens in
                // their callback.
                if (!autoAdvancing) {
                    if (currentMedia != null) {
                        if (!currentMedia.type.equals(QUIZ_TAG)) {
                            if (currentPlaylist != null) {
                                if (currentPlaylist.isNextMediaBlocked(currentMedia.id, currentMedia.collection)) {
                                    if (statisticsTracker != null) {
                                        statisticsTracker.pausePlayback(sentResponse -> playMediaAfterPrompt(selectedMedia, sentResponse));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
                // Cleared here so a later manual pick goes through the blocked-media check again.
                autoAdvancing = false;
                changeMedia(selectedMedia);
            }
        }
    }

    @Override
    public void playPreviousMedia(MediaInfo item) {
        // Stops the old player before anything else, so audio does not overlap the next load.
        if (playerFragment != null) {
            playerFragment.stop();
        }

        HttpRequester.cancelAllRequests();

        // With an item, loads it directly; without one, asks the playlist list to move its focus
        // back one entry, which reports the new item through its own listener.
        if (item != null) {
            currentMedia = item;
            configureMediaView();
        } else {
            if (currentPlaylist != null) {
                MediaListFragment navigationFragment = listFragments.get(currentPlaylist.playlistInfo.id);
                try {
                    // A missing list fragment throws here; the exception is logged and reported
                    // instead of crashing.
                    navigationFragment.focusPrevious();
                } catch (Exception e) {
                    EitvApplication.logEvent(getClass().getSimpleName(), "playPreviousMedia - listFragment may be null - goToPreviousMedia");
                    EitvApplication.recordException(e);
                }
            }
        }
    }

    @Override
    public void onUrlLoading(String url) {
    }

    // a media of the playlist navigation was chosen: play it
    @Override
    public void onMediaClick(MediaInfo media) {
        // Goes through onResult, so the busy, same-media and blocked-playlist checks apply to
        // navigation clicks as well.
        onResult(media);
    }

    @Override
    public void onDownloadStarted(DownloadInfo downloadInfo) {

    }

    /**
     * Returns the chosen URL to the calling activity with result code 3100 and closes; nothing
     * happens in offline mode.
     */
    @Override
    public void onUrlSelected(String url) {
        if (!offlineMode) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("url", url);
            setResult(3100, returnIntent);
            finishActivity();
        }
    }

    @Override
    public void onBackRequested() {
        // Forces back navigation to be allowed even while content is still loading.
        canGoBack = true;
        onBackPressed();
    }

    /**
     * Same flow as playPreviousMedia, but a null item moves the playlist focus forward.
     */
    @Override
    public void onMediaFocus(MediaInfo item) {
        if (playerFragment != null) {
            playerFragment.stop();
        }

        HttpRequester.cancelAllRequests();

        if (item != null) {
            currentMedia = item;
            configureMediaView();
        } else {
            if (currentPlaylist != null) {
                MediaListFragment navigationFragment = listFragments.get(currentPlaylist.playlistInfo.id);
                try {
                    navigationFragment.focusNext();
                } catch (Exception e) {
                    EitvApplication.logEvent(getClass().getSimpleName(), "playNextMedia - listFragment may be null - goToNextMedia");
                    EitvApplication.recordException(e);
                }
            }
        }
    }

    /**
     * Full reload of the current content, with the spinner shown and every fragment removed first.
     */
    @Override
    public void onReloadRequested() {
        progressBar.setVisibility(View.VISIBLE);
        setLoading(true);
        clearContent();
        configureMediaView();
    }

    @Override
    public void onDownloadRequested(DownloadInfo downloadInfo) {
        startDownload(downloadInfo, this.instance, this.user);
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }

    /**
     * Shows the cast button unless no cast device is available. The listener is registered only in
     * configureChromecast, after castButton has been found.
     */
    @Override
    public void onCastStateChanged(int castState) {
        if (castState == CastState.NO_DEVICES_AVAILABLE) {
            castButton.setVisibility(View.GONE);
        } else {
            castButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onParentalControlUnblocked() {
        Log.d("PARENTALCONTROLUNBLOCK", "onParentalControlUnblocked: YES");
        // Turning mediaPlayable off makes the reload below skip the parental check once; the next
        // playStream or playWebView turns it back on.
        mediaPlayable = false;
        configureMediaView();
    }

    @Override
    public void onErrorRetry() {
        // Same full reload as onReloadRequested.
        progressBar.setVisibility(View.VISIBLE);
        setLoading(true);
        clearContent();
        configureMediaView();
    }

    @Override
    public void onStatsReset() {
        // Sends a paused and a resumed event back to back, so the tracker starts a new measuring
        // period without a gap in playback.
        statisticsTracker.sendStatisticsForAction(StatisticsManager.PLAYBACK_ACTION_PAUSED);
        statisticsTracker.sendStatisticsForAction(StatisticsManager.PLAYBACK_ACTION_RESUME);
    }

    @Override
    public void onError(String error) {
        // Shows the error text and hides the spinner; the failed player stays attached until the
        // next reload.
        Log.d("EitvPLayerActivity", "onPlaybackError: " + error);
        errorText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public boolean isSeekLimited() {
        // Seeking is limited while the media after the current one is still locked in the
        // playlist, so the current item has to be watched to unlock it.
        if (currentPlaylist != null) {
            if (currentMedia != null) {
                return currentPlaylist.isNextMediaBlocked(currentMedia.id, currentMedia.collection);
            }
        }
        return false;
    }

    /**
     * Loads a program picked in a guide. If it belongs to another channel, channelIndex moves to
     * that channel's position in the guide; the loop has no break, so the last matching entry
     * wins.
     */
    @Override
    public void onProgramSelected(ProgramInfo program) {
        HttpRequester.cancelAllRequests();
        progressBar.setVisibility(View.VISIBLE);
        setLoading(true);
        if (channelGuide != null) {
            // Requires channelGuide.list to contain channelIndex whenever a guide is set.
            ChannelInfo currentChannelInfo = channelGuide.list.get(channelIndex);
            if (!currentChannelInfo.id.equals(program.channel_id)) {
                for (int x = 0; x < channelGuide.list.size(); x++) {
                    if (channelGuide.list.get(x).id.equals(program.channel_id)) {
                        channelIndex = x;
                    }
                }
            }
        }
        // The Program response is handled in onResponse, which picks live or program playback.
        HttpRequester.requestProgram(this, program.channel_id, program.id, 1);
    }

    @Override
    public void onCastRequested() {
        // Posted to the UI thread because the cast framework may call this from elsewhere; it
        // hides the button and stops local playback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (castButton != null) {
                    castButton.setVisibility(View.GONE);
                    if (playerController != null) {
                        playerController.stop();
                    }
                }
            }
        });
        CastPromptFragment castPromptFragment = new CastPromptFragment();
        castPromptFragment.setInstance(instance);
        castPromptFragment.setListener(this);
        // Shows the cast prompt where the player was; replaceFragment skips cast setup for this
        // fragment, so the button stays hidden.
        replaceFragment(mediaContainer.getId(), castPromptFragment, castPromptFragment.getPromptTag());
    }

    @Override
    public void onPlaybackPaused() {
        if (statisticsTracker != null) {
            statisticsTracker.sendStatisticsForAction(StatisticsManager.PLAYBACK_ACTION_PAUSED);
        }
    }

    @Override
    public void onPlaybackResumed() {
        // While an ad plays, the content tracker is marked active, the cast button is hidden and
        // the ad tracker records the start; otherwise the content tracker records it. The spinner
        // is hidden in both cases.
        if (playerFragment != null && playerFragment.isAdPlaying()) {
            statisticsTracker.setActive(true);
            adPlaying = true;
            if (castButton != null) {
                castButton.setVisibility(View.GONE);
            }
            if (adTracker != null) {
                adTracker.sendStatisticsForAction(StatisticsManager.PLAYBACK_ACTION_START);
            }
        } else {
            if (statisticsTracker != null) {
                statisticsTracker.sendStatisticsForAction(StatisticsManager.PLAYBACK_ACTION_START);
            }
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLivePlayerReady() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        HttpRequester.cancelAllRequests();

        // Request 2000 with result 2100 or 6100 reloads the content: inside a playlist through
        // configureMediaView, otherwise by requesting the media again with the instance's TVOD and
        // donation flags.
        if (requestCode == 2000) {
            if (resultCode == 2100 || resultCode == 6100) {
                if (currentPlaylist != null) {
                    configureMediaView();
                } else {
                    clearContent();
                    progressBar.setVisibility(View.VISIBLE);
                    if (swipeLayout != null) {
                        swipeLayout.setRefreshing(true);
                    }
                    boolean tvod = EitvApplication.currentInstanceInfo.tvod_enabled;
                    boolean donation = EitvApplication.currentInstanceInfo.donation_enabled;
                    HttpRequester.requestMedia(this, currentMedia.collection, currentMedia.id, 1, tvod, donation);
                }
            }
        }

        // Request 6000 with result 3100 passes the returned URL up the activity stack through
        // onUrlSelected; data must be non-null in that case.
        if (requestCode == 6000) {
            if (resultCode == 3100) {
                String urlSelected = data.getStringExtra("url");
                onUrlSelected(urlSelected);
            }
        }

        if (currentPlaylist != null) {
            if (requestCode == 5000) {
                // A missing result intent counts as finished, and the extra defaults to true. If
                // the next playlist media is still locked, its unlock state is fetched again with
                // back navigation disabled until loadPlaylistMedia answers.
                externalActivityFinished = data == null || data.getBooleanExtra("externalActivityFinished", true);
                if (externalActivityFinished) {
                    if (currentPlaylist.isNextMediaBlocked(currentMedia.id, currentMedia.collection)) {
                        setLoading(true);
                        canGoBack = false;
                        loadPlaylistMedia();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back works only while the back button is visible and content has finished loading;
        // otherwise the press is swallowed.
        if (backButton.getVisibility() == View.VISIBLE) {
            if (canGoBack) {
                handleBack();
            }
        }
    }

    /**
     * Runs only for configuration changes the manifest declares as handled. It records the new
     * orientation and updates the layout without recreating the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        updateOrientationLayout();
    }

    @Override
    public void onCookiesCleanup() {
        // Result code 3200 is passed to the caller before closing.
        setResult(3200);
        finishActivity();
    }


    @Override
    protected void onCreate(Bundle bundle) {
        // onCreate reads the window flags, extras and credentials, inflates one of two layouts,
        // wires the views and themes them, then either plays an offline file or starts the online
        // load.
        super.onCreate(bundle);

        // Lets the player show over the lock screen; API 27 and later use setShowWhenLocked,
        // earlier versions the window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // FLAG_SECURE keeps the window out of screenshots and off non-secure displays;
        // FLAG_KEEP_SCREEN_ON stops the screen dimming during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        instance = EitvApplication.getApplication().getCurrentInstance();
        user = EitvApplication.currentUser;

        // Extras choose the content: a media, a channel object or id, a program, offline mode,
        // multi-EPG mode, the initial channel and component mode.
        if (getIntent().getExtras() != null) {

            currentMedia = (MediaInfo) getIntent().getSerializableExtra("media_info");
            currentChannel = (Channel) getIntent().getSerializableExtra("channel_info");
            channelId = getIntent().getStringExtra("channel_id");
            currentProgram = (ProgramInfo) getIntent().getSerializableExtra("program_info");
            offlineMode = getIntent().getBooleanExtra("offline", false);
            multiEpgEnabled = getIntent().getBooleanExtra("multiEpgEnabled", false);
            initialChannelName = getIntent().getStringExtra("channel_name");
            componentMode = getIntent().getBooleanExtra("component", false);

            if (currentMedia != null) {
                EitvApplication.logEvent(getClass().getSimpleName(), "onCreate - mediaType: " + currentMedia.type + " - ID: " + currentMedia.id);
            }
        } else {
            // finish() does not stop onCreate, so the code below still runs with empty fields;
            // configureMediaView then reaches finishActivity again, since there is no media,
            // channel or channel id.
            finishActivity();
        }

        if (EitvApplication.isUserLoggedIn()) {
            // For signed-in users with soldatec data, the decoded JSON is parsed into SoldatecUser
            // and its credentials and key pin are handed to a SoldatecClient; any failure is
            // printed and ignored.
            if (EitvApplication.currentUser.userInfo.soldatec != null && !EitvApplication.currentUser.userInfo.soldatec.isEmpty()) {
                try {
                    String parsedData = StringDecoder.decode(EitvApplication.currentUser.userInfo.soldatec);
                    Gson gson = new Gson();
                    SoldatecClient soldatecClient = new SoldatecClient(getApplicationContext());
                    SoldatecUser creds = gson.fromJson(parsedData, SoldatecUser.class);
                    soldatecClient.setCredentials(creds.username, creds.password);
                    soldatecClient.setKeyPin(creds.key, creds.pin);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A fresh tracker per activity; the controller is the shared singleton.
        statisticsTracker = new StatisticsManager();
        playerController = PlayerController.getInstance();

        // The multi-EPG layout has no chat or info buttons, so those fields stay null in that mode
        // and later code checks for them.
        if (multiEpgEnabled) {
            setContentView(R.layout.eitv_player_activity_multi_epg_layout);
            multiEpgLayout = findViewById(R.id.media_info_multi_epg_layout);
        } else {
            setContentView(R.layout.eitv_player_activity_layout);
        }

        mainContainer = findViewById(R.id.eitv_player_media_main_container);
        mediaContainer = findViewById(R.id.eitv_player_media_default_container);
        tvodLock = findViewById(R.id.eitv_player_tvod_lock);
        infoScrollView = findViewById(R.id.eitv_player_media_info_scrollview);
        errorText = findViewById(R.id.eitv_player_media_error_txt);
        swipeLayout = findViewById(R.id.eitv_player_media_info_swipe_layout);
        progressBar = findViewById(R.id.eitv_player_media_progress);

        additionalControls = findViewById(R.id.additional_controls_layout);
        fullscreenButton = findViewById(R.id.fullscreen_button);
        mediaInfoContainer = findViewById(R.id.eitv_player_media_info_container);

        if (!multiEpgEnabled) {
            chatContainer = findViewById(R.id.eitv_player_chat);
            infoButton = findViewById(R.id.eitv_player_info_btn);
            chatButton = findViewById(R.id.eitv_player_chat_btn);
            if (infoButton != null) {
                // The info and chat buttons swap the info panel (swipe layout) and the chat panel;
                // both start hidden until an event with chat shows them.
                infoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        swipeLayout.setVisibility(View.VISIBLE);
                        chatContainer.setVisibility(View.GONE);

                    }
                });
            }

            if (chatButton != null) {
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatContainer.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);

                    }
                });
            }

            if (chatContainer != null) {
                chatContainer.setVisibility(View.GONE);
            }
            infoButton.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
        }

        // Opens the current media's web player full screen; the button row that holds it is
        // visible only for archive and page media.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String embedUrl = HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id);
                openFullscreenWebView(embedUrl, instance);
            }
        });

        additionalControls.setVisibility(View.GONE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.actionbar);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBarImage = actionBar.getCustomView().findViewById(R.id.action_bar_image);
            // Tapping the action bar logo goes back to the main screen through BaseActivity's
            // returnToMain.
            actionBarImage.setOnClickListener(this::returnToMain);
        }

        backButton = findViewById(R.id.back_bt);
        backButton.setVisibility(View.VISIBLE);
        // Back stays disabled until the first content is shown.
        canGoBack = false;
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs after the views are found, because it colors the toolbar, buttons, lock and
        // spinner.
        applyTheme();

        tvodLock.setVisibility(View.GONE);
        tvodLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentMedia != null) {
                    openTvodPurchase(currentMedia, instance, user);
                }
            }
        });

        decorView = getWindow().getDecorView();
        // Saved before any immersive flags are applied, so portrait mode can restore it.
        defaultUiVisibility = decorView.getSystemUiVisibility();

        errorText.setVisibility(View.GONE);
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(this);
            swipeLayout.setRefreshing(true);
        }

        progressBar.setVisibility(View.VISIBLE);
        listFragments = new HashMap<>();

        // Offline playback disables refresh, rating and download, shows the stored media info and
        // plays the downloaded HLS playlist from app storage. Example: user "u1", collection
        // "videos", media "m7" give filesDir/u1/downloads/videos/m7/playlist.m3u8, with the ids
        // first passed through CurrencyFormatter.toFileName.
        if (offlineMode) {
            if (swipeLayout != null) {
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(false);
            }
            currentMedia.rating_perm = false;
            currentMedia.app_download = false;

            clearNonPlayerFragments();

            Media media = new Media();
            media.info = currentMedia;
            showMediaInfo(media);

            String userString = CurrencyFormatter.toFileName(EitvApplication.currentUser.userInfo.id);
            String mediaId = CurrencyFormatter.toFileName(currentMedia.id);

            // Only video and audio have local files; other offline types show their info without a
            // player.
            switch (currentMedia.type) {
                case "video":
                case "audio":
                    String path = String.format(Locale.getDefault(), "%s/%s/%s/%s/playlist.m3u8", userString, "downloads", currentMedia.collection, mediaId);
                    String localFilePath = new File(this.getFilesDir(), path).toString();
                    playStream(localFilePath, currentMedia.thumb_url, currentMedia.formats);
                    break;
            }
        } else {
            if (currentMedia != null) {
                // Online item views are reported to analytics before loading starts.
                GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
                tracker.init(getApplicationContext());
                tracker.trackItemView(currentMedia.type, currentMedia.id);
            }
            configureMediaView();
        }
    }

    @Override
    protected void onDestroy() {
        EitvApplication.logEvent(getClass().getSimpleName(), "onDestroy");
        // unbindDrawables comes from BaseActivity and is given the root container before the views
        // are emptied.
        unbindDrawables(mainContainer);
        // Resetting the trackers before dropping them lets them release their player and content
        // references.
        if (statisticsTracker != null) {
            statisticsTracker.reset();
            statisticsTracker = null;
        }
        if (adTracker != null) {
            adTracker.reset();
            adTracker = null;
        }
        // The controller outlives this activity, so its player reference is cleared before the
        // field is dropped.
        if (playerController != null) {
            playerController.setPlayer(null);
            playerController = null;
        }
        if (infoScrollView != null) {
            infoScrollView.removeAllViews();
        }
        if (mediaContainer != null) {
            mediaContainer.removeAllViews();
        }
        progressBar.setVisibility(View.GONE);
        playerFragment = null;
        toolbar = null;
        decorView = null;
        instance = null;
        user = null;
        currentMedia = null;
        currentChannel = null;
        currentProgram = null;
        currentPlaylist = null;
        epgFragment = null;
        backButton = null;
        swipeLayout = null;
        errorText = null;
        tvodLock = null;
        viewsStatisticSent = false;
        embedStream = false;
        // listFragments is dropped here, so callbacks that arrive after destruction must not reach
        // code that reads it.
        listFragments.clear();
        listFragments = null;

        try {
            // Removing the cast listener is wrapped because getSharedInstance can throw when Cast
            // is unavailable on the device.
            CastContext context = CastContext.getSharedInstance(getApplicationContext());
            if (context != null) {
                context.removeCastStateListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        castButton = null;
        super.onDestroy();
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Calls cancelled by HttpRequester.cancelAllRequests are expected during media changes and
        // do not close the screen; other failures of requests that used `this` do.
        t.printStackTrace();
        if (!call.isCanceled()) {
            finishActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears focus so focused inputs, such as comment fields, do not keep the keyboard or
        // focus state while the activity is paused.
        View currentFocus = getCurrentFocus();
        if (currentFocus != null) {
            currentFocus.clearFocus();
        }
    }

    /**
     * Shared handler for requests sent with `this`; each branch tests the body's type in turn and
     * continues the load flow for that kind of result.
     */
    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            // Full media details: store both item and info, rebuild the info area and then play.
            if (response.body() instanceof Media) {
                Media media = (Media) response.body();
                currentMediaItem = media;
                currentMedia = media.info;
                setLoading(false);
                showMediaDetails(media);
                playCurrentMedia();
            }
            // A channel loaded through the shared callback shows its header and then requests its
            // guide, continuing in the ChannelGuide branch.
            if (response.body() instanceof Channel) {
                currentChannel = (Channel) response.body();
                showChannelInfo();
                HttpRequester.requestChannelGuide(this, currentChannel.channelInfo.id, "");
            }
            if (response.body() instanceof Guide) {
                Guide guide = (Guide) response.body();
                // Cached in the application so configureMediaView can reuse it without another
                // request in multi-EPG mode.
                EitvApplication.getApplication().setGuide(guide);
                showGuide(guide);
            }
            // Finds the program on air now; a later match overwrites an earlier one. Example:
            // programs 10:00–11:00 and 11:00–12:00 with the time at 10:30 select the first.
            if (response.body() instanceof ChannelGuide) {
                ChannelGuide channelGuide = (ChannelGuide) response.body();
                Date currentTime = new Date();
                currentProgram = null;
                for (ProgramInfo program : channelGuide.programs) {
                    try {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.getDefault());
                        Date startTime = originalFormat.parse(program.start);
                        Date endTime = originalFormat.parse(program.end);
                        if (startTime.before(currentTime) && endTime.after(currentTime)) {
                            currentProgram = program;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // With nothing on air, the channel plays live and the EPG is shown (outside
                // multi-EPG); otherwise the full program is requested and handled in the Program
                // branch.
                if (currentProgram == null) {
                    if (!multiEpgEnabled) {
                        showEpg(channelGuide);
                    }
                    playLiveChannel();
                    setLoading(false);
                } else {
                    HttpRequester.requestProgram(this, currentProgram.channel_id, currentProgram.id, 1);
                }
            }
            // Program details are shown outside plain multi-EPG mode; a program on air plays the
            // live channel, any other plays its own HLS URL.
            if (response.body() instanceof Program) {
                Program program = (Program) response.body();
                currentProgram = program.info;
                if (!multiEpgEnabled || componentMode) {
                    showProgramFragments(program);
                }
                if (isProgramOnAir(program)) {
                    playLiveChannel();
                } else {
                    playProgram();
                }
                setLoading(false);
            }
            // A quiz shows its details, plays its web page and also opens the quiz screen.
            if (response.body() instanceof QuizMedia) {
                QuizMedia quizMedia = (QuizMedia) response.body();
                currentMedia = quizMedia.quiz;
                Media media = new Media();
                media.info = quizMedia.quiz;
                showMediaDetails(media);
                String embedUrl = HttpRequester.getDefaultWebViewPlayUrl(currentMedia.collection, currentMedia.id);
                playWebView(embedUrl);
                openQuiz(instance, user, quizMedia.quiz.id, null, null, false);
                setLoading(false);
            }
            if (response.body() instanceof MediaInfo) {
                currentMedia = (MediaInfo) response.body();
                playCurrentMedia();
                setLoading(false);
            }
            // A loaded playlist marks its locked items and starts from its initial media. Video
            // and audio play at once from the playlist's media; other types go back through
            // configureMediaView; no initial media closes the screen.
            if (response.body() instanceof Playlist) {
                currentPlaylist = (Playlist) response.body();
                currentPlaylist.markBlockedMedias();
                currentMedia = currentPlaylist.initial_media;
                if (currentMedia != null) {
                    if (currentMedia.type.equals("video") || currentMedia.type.equals("audio")) {
                        currentMediaItem = currentPlaylist.getMedia();
                        lastViewTime = currentMedia.last_view_time;
                        setLoading(false);
                        showMediaDetails(currentMediaItem);
                        playCurrentMedia();
                    } else {
                        configureMediaView();
                    }
                } else {
                    finishActivity();
                }
            }
            // The media branch is checked before the channel branch. Events play as live, and
            // realtime media load the signed URL in a web view.
            if (response.body() instanceof SignedLink) {
                awaitingSignedLink = false;
                SignedLink signedLink = (SignedLink) response.body();
                if (currentMedia != null) {
                    liveStream = currentMedia.type.equals("event");
                    if (!currentMedia.realtime) {
                        playStream(signedLink.url, currentMedia.thumb_url, currentMedia.formats);
                    } else {
                        playWebView(signedLink.url);
                    }
                } else if (currentChannel != null) {
                    liveStream = currentChannel.channelInfo.live_linear;
                    if (currentChannel.channelInfo.live_stream_type != null) {
                        if (currentChannel.channelInfo.live_stream_type.equals("embed")) {
                            // An embed channel whose signed URL has no "m3u8" shows the channel's
                            // embed page instead of the signed URL.
                            if (!signedLink.url.contains("m3u8")) {
                                String embedUrl = HttpRequester.getDefaultWebViewPlayUrl(currentChannel.channelInfo.collection, currentChannel.channelInfo.id);
                                playWebView(embedUrl);
                            } else {
                                playStream(signedLink.url, currentChannel.channelInfo.thumb_url, null);
                            }
                        } else {
                            playStream(signedLink.url, currentChannel.channelInfo.thumb_url, null);
                        }
                    } else {
                        playStream(signedLink.url, currentChannel.channelInfo.thumb_url, null);
                    }
                }
            }
        } else {
            // A failed signed link only clears the flag and leaves the screen as it is; other
            // unsuccessful responses close it.
            if (awaitingSignedLink) {
                awaitingSignedLink = false;
            } else {
                finishActivity();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d("MAIN", "onTrimMemory: level: " + String.valueOf(level));
        // Frees the image cache when the system asks the app to trim memory.
        ImageCache.trimMemory();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies the orientation layout and system UI flags each time the window gains or
        // loses focus.
        updateOrientationLayout();
    }

    @Override
    public void onChannelSelected(ChannelInfo channelInfo, int position) {
        // A channel switch in landscape locks the orientation so the fragment transactions that
        // follow do not release it.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationLocked = true;
        }
        channelIndex = position;
        // Stops configureMediaView from replaying the intent's program; it is cleared again when
        // the live channel path runs.
        channelSwitching = true;
        if (playerController.isPlaying()) {
            playerController.stop();
        }
        // Loads the selected channel; its response shows the header and re-enters
        // configureMediaView, while a failure closes the screen.
        HttpRequester.requestChannel(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                finishActivity();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    if (response.body() instanceof Channel) {
                        currentChannel = (Channel) response.body();
                        showChannelInfo();
                        configureMediaView();
                        if (componentMode) {
                            HttpRequester.requestChannelGuide(EitvPlayerActivity.this, currentChannel.channelInfo.id, "");
                        }
                    }
                }
            }
        }, channelInfo.id, 1, 1, false);
    }

    @Override
    public void clearContent() {
        // Removes every fragment, player included, and clears the shared comment manager, giving
        // configureMediaView an empty screen to rebuild.
        MediaCommentManager.getInstance().clear();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            fragmentTransaction.remove(fragment);
        }
        fragmentTransaction.commitAllowingStateLoss();

        if (tvodLock != null) {
            tvodLock.setVisibility(View.GONE);
        }
    }


    @Override
    public void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onWatchProgress(long position, int progress) {
        // In force-list playlists, once watch progress passes the playlist's view_percent while
        // the next item is still locked, statistics are sent and the unlock state is fetched
        // again. Example: view_percent 80 triggers at progress 81, not at 80.
        if (currentPlaylist != null) {
            if (currentPlaylist.playlistInfo.force_list) {
                if (progress > currentPlaylist.playlistInfo.view_percent) {
                    if (!viewsStatisticSent) {
                        if (currentPlaylist.isNextMediaBlocked(currentMedia.id, currentMedia.collection)) {
                            viewsStatisticSent = true;
                            Log.d("viewsStatistic", "");
                            Log.d("viewsStatistic", " ******** will send current statistics ********");
                            statisticsTracker.sendStatisticsForAction(StatisticsManager.PLAYBACK_ACTION_STATS);
                            Log.d("viewsStatistic", "requestPlaylistMedia - ID: " + currentMedia.id);
                            Callback callback = new Callback() {
                                @Override
                                public void onFailure(Call call, Throwable t) {
                                    viewsStatisticSent = false;
                                }

                                @Override
                                public void onResponse(Call call, Response response) {
                                    // When the refreshed list unlocks the next item, both playlist
                                    // views get the new playlist and the progress value, and the
                                    // player is told the playlist changed.
                                    if (response.isSuccessful()) {
                                        if (response.body() instanceof Playlist) {
                                            Playlist playlist = (Playlist) response.body();
                                            if (currentPlaylist != null) {
                                                currentPlaylist.unblocked_media = playlist.unblocked_media;
                                                currentPlaylist.markBlockedMedias();
                                                if (!currentPlaylist.isNextMediaBlocked(currentMedia.id, currentMedia.collection)) {
                                                    PlaylistRelatedFragment navigationFragment = (PlaylistRelatedFragment) listFragments.get(currentPlaylist.playlistInfo.id);
                                                    if (navigationFragment != null) {
                                                        navigationFragment.setPlaylist(currentPlaylist);
                                                        navigationFragment.setProgress(progress);
                                                    }

                                                    PlaylistNavigationFragment playlistNavigationFragment = (PlaylistNavigationFragment) findFragment(PLAYLIST_NAVIGATION_TAG);
                                                    if (playlistNavigationFragment != null) {
                                                        playlistNavigationFragment.setPlaylist(currentPlaylist);
                                                        playlistNavigationFragment.setProgress(progress);
                                                    }

                                                    if (playerFragment != null) {
                                                        playerFragment.onPlaylistUpdated();
                                                    }
                                                }
                                                // Reset after a handled Playlist response, so that
                                                // if the next item is still locked a later progress
                                                // tick retries.
                                                viewsStatisticSent = false;
                                            }
                                        }
                                    }
                                }
                            };
                            HttpRequester.requestPlaylistMedia(callback, currentPlaylist.playlistInfo.id, currentMedia.collection, currentMedia.id);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMediaFinished() {
        // The end of an ad releases its tracker through a callback, shows the cast button again
        // and marks the content tracker inactive.
        if (adPlaying) {
            if (castButton != null) {
                castButton.setVisibility(View.VISIBLE);
            }
            if (adTracker != null) {
                adTracker.finishPlayback(this::releaseAdTracker);
            }
            adPlaying = false;
            statisticsTracker.setActive(false);
        } else {
            if (statisticsTracker != null) {
                statisticsTracker.sendStatisticsForAction(StatisticsManager.PLAYBACK_ACTION_ENDED);
            }
            // The end of content in a playlist auto-advances; autoAdvancing is set first so
            // onResult does not hold the switch for the locked-item statistics.
            if (currentPlaylist != null) {
                MediaListFragment navigationFragment = listFragments.get(currentPlaylist.playlistInfo.id);
                try {
                    autoAdvancing = true;
                    navigationFragment.focusNext();
                } catch (Exception e) {
                    EitvApplication.logEvent(getClass().getSimpleName(), "onPlaybackFinish - listFragment may be null - goToNextMedia");
                    EitvApplication.recordException(e);
                }
            } else if (epgFragment != null) {
                // Outside a playlist, the EPG is refreshed when a program ends.
                epgFragment.refresh();
            }
        }
    }

    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
    }

    /**
     * Pull-to-refresh reloads only the info fragments through loadMedia or loadProgram;
     * clearNonPlayerFragments keeps the running player.
     */
    @Override
    public void onRefresh() {
        setLoading(true);
        clearNonPlayerFragments();
        HttpRequester.cancelAllRequests();

        if (currentMedia != null) {
            loadMedia();
        } else if (currentProgram != null) {
            loadProgram();
        }
    }

    /**
     * Builds a native stream player for the URL. The liveStream and embedStream fields must be set
     * before the call because they go straight into the fragment; an exception anywhere here is
     * printed and no player is shown.
     */
    private void playStream(String url, String thumbnailUrl, List<String> formats) {
        try {
            mediaContainer.setBackground(null);
            ExoPlayerFragment player = new ExoPlayerFragment();
            player.setUrl(url);
            player.setPosterPath(thumbnailUrl);
            player.setIsLive(liveStream);
            player.setUseRawUrl(embedStream);
            player.setInstance(instance);
            player.setUser(user);
            player.setQualityOptions(formats);
            player.setOfflineMode(offlineMode);
            if (currentMedia != null) {
                player.setTrackCount(currentMedia.num_audios);
                player.setAdvertisement(currentMedia.advertisement);
            }
            player.setListener(this, null, user);
            if (multiEpgEnabled) {
                player.setGuide(channelGuide);
                player.setEpgIndex(channelIndex);
                player.onOrientationChanged(orientation, defaultUiVisibility);
            }
            if (EitvApplication.currentInstanceInfo.player_progress) {
                player.setSeekOnResume(true);
            }
            if (currentMedia != null) {
                player.setSpherical(currentMedia.vr360);
            }
            if (currentChannel != null) {
                // Channels with soldatec data get DRM enabled and a stream id parsed from the
                // decoded JSON's serviceId.
                boolean soldatecEnabled = currentChannel.channelInfo.live_stream_soldatec != null && !currentChannel.channelInfo.live_stream_soldatec.isEmpty();
                if (soldatecEnabled) {
                    String soldatecData = StringDecoder.decode(currentChannel.channelInfo.live_stream_soldatec);
                    SoldatecChannel soldatecChannel = new Gson().fromJson(soldatecData, SoldatecChannel.class);
                    player.setDrmEnabled(soldatecEnabled);
                    player.setStreamId(Integer.parseInt(soldatecChannel.serviceId));
                }
            }
            mediaPlayable = true;
            additionalControls.setVisibility(View.GONE);
            // Force-list playlists refresh the unlocked items before the player is shown; the time
            // bar is enabled only when the user's view_percent has reached the playlist's
            // requirement. Example: 50 against a required 80 disables seeking.
            if (currentPlaylist != null) {
                if (currentPlaylist.playlistInfo.force_list) {
                    // refresh the unlocked medias before building the player
                    Callback callback = new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable t) {
                            // A failed refresh still shows the player, with the time bar left as
                            // it was.
                            setupPlayerFragment(player);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            if (response.body() instanceof Playlist) {
                                Playlist playlist = (Playlist) response.body();
                                if (currentPlaylist != null) {
                                    currentPlaylist.unblocked_media = playlist.unblocked_media;
                                    currentPlaylist.view_percent = playlist.view_percent;
                                    currentPlaylist.markBlockedMedias();
                                    player.setTimeBarEnabled(currentPlaylist.view_percent >= currentPlaylist.playlistInfo.view_percent);
                                }
                            }
                            setupPlayerFragment(player);
                        }
                    };
                    HttpRequester.requestPlaylistMedia(callback, currentPlaylist.playlistInfo.id, currentMedia.collection, currentMedia.id);
                    // Returns so the player is set up only once, from the callback.
                    return;
                }
            } else {
                // Outside playlists, seeking is disabled for live streams. In a playlist that is
                // not force-list, the time bar setting is left at the fragment's default.
                player.setTimeBarEnabled(!liveStream);
            }
            setupPlayerFragment(player);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colors the screen from the instance's header, body and primary colors; Color.parseColor
     * throws IllegalArgumentException on a malformed color string.
     */
    private void applyTheme() {
        int bgHeaderColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_header_bg);
        int fgHeaderColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_header_font);

        int bgBodyColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_body_bg);
        int bgPrimaryColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);
        int fgPrimaryColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_font);

        int fullscreenButtonForegroundColor = getResources().getColor(R.color.white);
        int fullscreenButtonBackgroundColor = getResources().getColor(R.color.colorAccent);

        // Custom colors replace the default white-on-accent fullscreen button only when an
        // instance is loaded and ThemeUtils reports custom colors.
        if (instance != null && ThemeUtils.hasCustomColors()) {
            fullscreenButtonForegroundColor = fgPrimaryColor;
            fullscreenButtonBackgroundColor = bgPrimaryColor;
        }
        fullscreenButton.setColorFilter(fullscreenButtonForegroundColor, PorterDuff.Mode.SRC_ATOP);
        fullscreenButton.getBackground().setColorFilter(fullscreenButtonBackgroundColor, PorterDuff.Mode.SRC_ATOP);

        if (multiEpgLayout != null) {
            multiEpgLayout.setBackgroundColor(bgBodyColor);
        }

        if (instance != null && ThemeUtils.hasCustomColors()) {
            toolbar.setBackgroundColor(bgHeaderColor);
            backButton.setColorFilter(fgHeaderColor, PorterDuff.Mode.SRC_ATOP);
            if (swipeLayout != null) {
                swipeLayout.setBackgroundColor(bgBodyColor);
            }
            if (chatContainer != null) {
                chatContainer.setBackgroundColor(bgBodyColor);
            }
            tvodLock.setBackgroundColor(bgPrimaryColor);
            tvodLock.setColorFilter(fgPrimaryColor, PorterDuff.Mode.SRC_ATOP);
            progressBar.getIndeterminateDrawable().setColorFilter(bgPrimaryColor, PorterDuff.Mode.MULTIPLY);
            if (!multiEpgEnabled) {
                infoButton.setColorFilter(bgBodyColor, PorterDuff.Mode.MULTIPLY);
                chatButton.setColorFilter(bgBodyColor, PorterDuff.Mode.MULTIPLY);
                infoButton.getDrawable().setColorFilter(bgPrimaryColor, PorterDuff.Mode.MULTIPLY);
                chatButton.getDrawable().setColorFilter(bgPrimaryColor, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Shows the purchase lock over the media's thumbnail instead of a player and allows back
     * navigation.
     */
    private void showTvodLock() {
        removePlayerFragment();
        tvodLock.setVisibility(View.VISIBLE);
        ImageLoadCallback backgroundLoadCallback = new ImageLoadCallback() {
            @Override
            public void onLoadComplete(Object resource, DataSource origin) {
                super.onLoadComplete(resource, origin);
                if (resource instanceof Bitmap) {
                    final Bitmap bitmap = (Bitmap) resource;
                    // The image may arrive after the activity is destroyed and mediaContainer has
                    // been cleared, hence the null check.
                    if (mediaContainer != null) {
                        mediaContainer.setBackground(new BitmapDrawable(getResources(), bitmap));
                    }
                }
            }
        };

        ImageLoader.load(getApplicationContext(), currentMedia.thumb_url, backgroundLoadCallback);
        canGoBack = true;
    }

    /**
     * Central entry point for loading. It clears the error and player, disables back and shows the
     * spinner, then sends the request for the current content. The responses continue in
     * onResponse or in callbacks.
     */
    private void configureMediaView() {
        if (currentMedia != null) {
            EitvApplication.logEvent(getClass().getSimpleName(), "configureMedia: " + currentMedia.type + " - " + currentMedia.id);
        } else if (currentChannel != null) {
            EitvApplication.logEvent(getClass().getSimpleName(), "configureMedia: " + currentChannel.channelInfo.type + " - " + currentChannel.channelInfo.id);
        }

        errorText.setVisibility(View.GONE);
        removePlayerFragment();
        canGoBack = false;
        if (currentMedia != null) {
            mediaInfoContainer.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.VISIBLE);

        // Inside a playlist, currentMedia must be set. A nested playlist loads its own playlist,
        // and video or audio refresh their unlock state through requestPlaylistMedia; other types
        // fall through to the media path below.
        if (currentPlaylist != null) {
            if (currentMedia.type.equals("playlist")) {
                HttpRequester.requestPlaylist(this, currentMedia.id, 1, 0);
                return;
            } else if (currentMedia.type.equals("video") || currentMedia.type.equals("audio")) {
                HttpRequester.requestPlaylistMedia(this, currentPlaylist.playlistInfo.id, currentMedia.collection, currentMedia.id);
                return;
            }
        }

        if (currentMedia != null ){
            lastViewTime = currentMedia.last_view_time;
            if (currentMedia.type.equals("archive")) {
                // Archives skip the parental check in the next playCurrentMedia.
                mediaPlayable = false;
            }

            if (currentMedia.type.equals("playlist")) {
                HttpRequester.requestPlaylist(this, currentMedia.id, 1, 0);
            } else {
                loadBackground(currentMedia.thumb_url);

                // Quizzes load as QuizMedia and skip the parental check; other media load their
                // full details with the instance's TVOD and donation flags.
                if (currentMedia.type.equals(QUIZ_TAG)) {
                    mediaPlayable = false;
                    HttpRequester.requestQuiz(this, currentMedia.id);
                } else {
                    boolean tvod = EitvApplication.currentInstanceInfo.tvod_enabled;
                    boolean donation = EitvApplication.currentInstanceInfo.donation_enabled;
                    HttpRequester.requestMedia(this, currentMedia.collection, currentMedia.id, 1, tvod, donation);
                }
            }
        } else if (currentChannel == null) {
            // With neither media nor channel, multi-EPG mode uses the cached guide or requests it;
            // otherwise the channel is fetched by id and this method runs again, and a missing id
            // closes the screen.
            if (multiEpgEnabled) {
                Guide guide = EitvApplication.getApplication().getGuide();
                if (guide != null) {
                    showGuide(guide);
                } else {
                    HttpRequester.requestGuideSimple(this);
                }
            } else {
                if (channelId != null) {
                    if (!channelId.isEmpty()) {
                        HttpRequester.requestChannel(new Callback() {
                            @Override
                            public void onFailure(Call call, Throwable t) {
                                finishActivity();
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                if (response.isSuccessful() && response.body() instanceof Channel) {
                                    currentChannel = (Channel) response.body();
                                    configureMediaView();
                                } else {
                                    finishActivity();
                                }
                            }
                        }, channelId, 1, 1, false);
                        return;
                    }
                }

                finishActivity();
            }
        } else {
            // The intent's program is played first unless in component mode or in the middle of a
            // channel switch. Live linear channels load their guide, which decides between live
            // and program playback; other channels close the screen.
            if (currentProgram != null && !componentMode && !channelSwitching) {
                onProgramSelected(currentProgram);
            } else if (currentChannel.channelInfo.live_linear) {
                channelSwitching = false;
                liveStream = true;
                loadBackground(currentChannel.channelInfo.thumb_url);
                showChannelInfo();
                HttpRequester.requestChannelGuide(this, currentChannel.channelInfo.id, "");
            } else {
                finishActivity();
            }
        }
    }

    /**
     * Loads an image into the media container's background, so it shows while the player is
     * missing or loading.
     */
    private void loadBackground(String url) {
        ImageLoadCallback backgroundLoadCallback = new ImageLoadCallback() {
            @Override
            public void onLoadComplete(Object resource, DataSource origin) {
                super.onLoadComplete(resource, origin);
                if (resource instanceof Bitmap) {
                    final Bitmap bitmap = (Bitmap) resource;
                    mediaContainer.setBackground(new BitmapDrawable(getResources(), bitmap));
                }
            }
        };

        ImageLoader.load(this, url, backgroundLoadCallback);

    }

    /**
     * Refetches the media details and rebuilds the info area only; playback is not restarted.
     */
    private void loadMedia() {

        boolean tvod = EitvApplication.currentInstanceInfo.tvod_enabled;
        boolean donation = EitvApplication.currentInstanceInfo.donation_enabled;

        HttpRequester.requestMedia(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                setLoading(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    if (response.body() instanceof Media) {
                        Media media = (Media) response.body();
                        showMediaDetails(media);
                    }
                }
                setLoading(false);
            }
        }, currentMedia.collection, currentMedia.id, 1, tvod, donation);
    }

    /**
     * Disables pull-to-refresh while loading so a second refresh cannot start; onResult reads the
     * refreshing state as a busy flag.
     */
    private void setLoading(boolean isLoading) {
        if (swipeLayout != null) {
            swipeLayout.setEnabled(!isLoading);
            swipeLayout.setRefreshing(isLoading);
        }
    }

    private void addChannelHeader() {
        HeaderFragment headerFragment = new HeaderFragment();
        headerFragment.setInstance(instance);

        // The -1 count marks a channel header, which has no item count, unlike a playlist header.
        headerFragment.setHeaderInfo(new HeaderInfo(
                currentChannel.channelInfo.name,
                currentChannel.channelInfo.collection,
                -1,
                currentChannel.channelInfo.description,
                currentChannel.channelInfo.html_description,
                currentChannel.channelInfo.properties));

        headerFragment.setListener(this);

        // Multi-EPG mode replaces the previous header when channels change; otherwise headers are
        // added, after clearNonPlayerFragments has removed the old one.
        if (multiEpgEnabled) {
            replaceFragment(R.id.eitv_player_media_info_container, headerFragment, TOP_INFO_FRAGMENT_TAG);
        } else {
            addFragment(R.id.eitv_player_media_info_container, headerFragment);
        }
    }

    /**
     * Refetches the playlist's unlocked items after an external activity and marks the playlist
     * fully watched (100) in both views when the next item is now free. Loading stops and back is
     * enabled again whatever the outcome.
     */
    private void loadPlaylistMedia() {
        HttpRequester.requestPlaylistMedia(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                setLoading(false);
                canGoBack = true;
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    if (response.body() instanceof Playlist) {
                        Playlist playlist = (Playlist) response.body();
                        currentPlaylist.unblocked_media = playlist.unblocked_media;
                        Log.d("markBlockedMedias", String.valueOf(currentPlaylist.unblocked_media));
                        currentPlaylist.markBlockedMedias();
                        if (!currentPlaylist.isNextMediaBlocked(currentMedia.id, currentMedia.collection)) {
                            PlaylistRelatedFragment navigationFragment = (PlaylistRelatedFragment) listFragments.get(currentPlaylist.playlistInfo.id);
                            if (navigationFragment != null) {
                                navigationFragment.setPlaylist(currentPlaylist);
                                navigationFragment.setProgress(100);
                            }

                            PlaylistNavigationFragment playlistNavigationFragment = (PlaylistNavigationFragment) findFragment(PLAYLIST_NAVIGATION_TAG);
                            if (playlistNavigationFragment != null) {
                                playlistNavigationFragment.setPlaylist(currentPlaylist);
                                playlistNavigationFragment.setProgress(100);
                            }
                        }
                    }
                }
                setLoading(false);
                canGoBack = true;
            }
        }, currentPlaylist.playlistInfo.id, currentMedia.collection, currentMedia.id);
    }

    /**
     * Refetches program details for a refresh without touching the player.
     */
    private void loadProgram() {
        HttpRequester.requestProgram(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                setLoading(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    if (response.body() instanceof Program) {
                        Program program = (Program) response.body();
                        showProgramFragments(program);
                    }
                }
                setLoading(false);
            }
        }, currentProgram.channel_id, currentProgram.id, 1);
    }

    private void showChannelInfo() {
        if (currentChannel != null) {
            addChannelHeader();
        }
    }

    /**
     * Adds a fragment under an explicit tag, so it can be found again by that tag; unlike
     * addFragment, the orientation request is left alone.
     */
    private void addFragmentWithTag(int id, Fragment fragment, String tag) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(id, fragment, tag).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a fragment tagged with its class name, so several of the same class may share a tag;
     * then releases the orientation unless it is locked.
     */
    private void addFragment(int id, Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(id, fragment, fragment.getClass().getName()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!orientationLocked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Adds the channel's quiz list when it has quizzes; any selection opens the quiz flow.
     */
    private void showQuizzes() {
        if (currentChannel != null) {
            if (currentChannel.quizzes.size() > 0) {
                QuizzesFragment quizzesFragment = new QuizzesFragment();
                quizzesFragment.setInstance(instance);
                quizzesFragment.setSelectionListener(new ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        if (result instanceof MediaInfo) {
                            MediaInfo selectedMedia = (MediaInfo) result;
                            openQuiz(instance, user, selectedMedia.id, null, null, false);
                        }
                    }
                });
                quizzesFragment.setChannel(currentChannel);
                listFragments.put(currentChannel.channelInfo.id, quizzesFragment);
                addFragment(R.id.eitv_player_media_related_content, quizzesFragment);
            }
        }
    }

    /**
     * Adds a chat for the media into the chat panel; the callers choose when the panel is visible.
     */
    private void showChat(MediaInfo currentMedia) {
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setInstance(instance);
        chatFragment.setUser(user);
        chatFragment.setMediaInfo(currentMedia);
        addFragment(R.id.eitv_player_chat, chatFragment);
    }

    /**
     * Adds the channel's related videos when there are any; selection opens a quiz or a new media
     * outside this player.
     */
    private void showRelatedContent() {
        if (currentChannel != null) {
            if (currentChannel.medias.size() > 0) {
                RelatedVideosFragment relatedVideosFragment = new RelatedVideosFragment();
                relatedVideosFragment.setInstance(instance);
                relatedVideosFragment.setSelectionListener(new ResultListener() {
                    @Override
                    public void onResult(Object result) {
                        if (result instanceof MediaInfo) {
                            MediaInfo selectedMedia = (MediaInfo) result;
                            if (selectedMedia.type.equals(QUIZ_TAG)) {
                                openQuiz(instance, user, selectedMedia.id, null, null, false);
                            } else {
                                openMedia(selectedMedia, instance, user);
                            }
                        }
                    }
                });
                relatedVideosFragment.setChannel(currentChannel);
                listFragments.put(currentChannel.channelInfo.id, relatedVideosFragment);
                addFragment(R.id.eitv_player_media_related_content, relatedVideosFragment);
            }
        }
    }

    private void showComments(Media media) {
        if (media.info != null) {
            if (media.info.comment_perm) {
                // Comments show when allowed and either a user is signed in or there is at least
                // one comment. Example: a guest viewing a media with 0 comments sees no comment
                // section.
                if (user != null || media.info.comments != 0) {
                    MediaCommentsFragment mediaCommentsFragment = new MediaCommentsFragment();
                    mediaCommentsFragment.setInstance(instance);
                    mediaCommentsFragment.setUser(user);
                    mediaCommentsFragment.setMedia(media);
                    addFragment(R.id.eitv_player_media_comments_container, mediaCommentsFragment);
                }
            }
        }
    }

    private void showDonation(Media media) {
        // Donation needs both the instance-wide and the per-media donation switches.
        if (EitvApplication.currentInstanceInfo.donation_enabled) {
            if (media.info.donation_enabled) {
                MediaDonationFragment mediaDonationFragment = new MediaDonationFragment();
                mediaDonationFragment.setInstance(instance);
                mediaDonationFragment.setMediaInfo(media.info);
                addFragment(R.id.eitv_player_media_info_container, mediaDonationFragment);
            }
        }
    }


    /*
     *
     * * * Epg
     *
     * */

    private void showEpg(ChannelGuide channelGuide) {
        // The first call adds the EPG under its tag; later calls build a new EpgFragment and
        // replace the container's content, so the container holds one EPG at a time.
        if (epgFragment == null && currentChannel != null) {
            epgFragment = new EpgFragment();
            epgFragment.setInstance(instance);
            epgFragment.setChannel(currentChannel.channelInfo);
            epgFragment.setListener(this);
            epgFragment.setGuide(channelGuide);
            addFragmentWithTag(R.id.eitv_player_epg_container, epgFragment, EPG_TAG);
        } else {
            epgFragment = new EpgFragment();
            epgFragment.setInstance(instance);
            epgFragment.setChannel(currentChannel.channelInfo);
            epgFragment.setListener(this);
            epgFragment.setGuide(channelGuide);
            replaceFragment(R.id.eitv_player_epg_container, epgFragment, EPG_TAG);
        }
    }

    /**
     * Landscape hides the toolbar and info, switches the player and window to immersive full
     * screen and centers the media container. Portrait restores the saved UI flags, shows the info
     * again and scrolls it to the top.
     */
    private void updateOrientationLayout() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (playerFragment != null) {
                playerFragment.onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                playerFragment.setFullscreen(true);
            }
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            toolbar.setVisibility(View.GONE);

            if (infoScrollView != null) {
                infoScrollView.setVisibility(View.GONE);
            }
            if (swipeLayout != null) {
                swipeLayout.setVisibility(View.GONE);
            }

            // mediaContainer's parent must be a RelativeLayout, or this cast fails.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mediaContainer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mediaContainer.setLayoutParams(layoutParams);

            Log.d("CURRENT_ORIENTATION", "LANDSCAPE_ORIENTATION");
        } else {
            if (playerFragment != null) {
                playerFragment.onOrientationChanged(Configuration.ORIENTATION_PORTRAIT, defaultUiVisibility);
                playerFragment.setFullscreen(false);
            }
            decorView.setSystemUiVisibility(defaultUiVisibility);
            toolbar.setVisibility(View.VISIBLE);

            if (infoScrollView != null) {
                infoScrollView.setVisibility(View.VISIBLE);
                if (swipeLayout != null) {
                    swipeLayout.setVisibility(View.VISIBLE);
                }
                infoScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        infoScrollView.smoothScrollTo(0, 0);
                    }
                });
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mediaContainer.getLayoutParams();
            // Passing 0 as the subject removes the centering rule added in landscape.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            mediaContainer.setLayoutParams(layoutParams);
            Log.d("CURRENT_ORIENTATION", "PORTRAIT_ORIENTATION");
        }
    }

    /**
     * The loaded media item's permission is used first, then the channel's; with neither loaded
     * nothing is blocked.
     */
    private boolean isParentalBlocked() {
        if (currentMediaItem != null) {
            return !currentMediaItem.user_parental_permission;
        } else if (currentChannel != null) {
            return !currentChannel.user_parental_permission;
        }
        return false;
    }

    /**
     * Requires adTracker to be non-null; setupPlayerFragment creates it first. The tracker is
     * bound to the player, the ad and the playlist context.
     */
    private void configureAdStatistics(Player player) {
        adTracker.reset();

        adTracker.setPlayer(player);
        adTracker.setAdvertisement(currentMedia.advertisement);
        adTracker.setProgramInfo(currentProgram);
        adTracker.setActive(true);
        adTracker.setPlaylist(currentPlaylist);
    }

    /**
     * Sets up the cast button when the instance enables Chromecast and a cast context exists. A
     * preroll ad configured before playback starts keeps the button hidden; otherwise it shows.
     * Exceptions from the Cast framework are printed and ignored.
     */
    private void configureChromecast() {
        try {
            castButton = findViewById(R.id.media_route_button);
            if (EitvApplication.currentInstanceInfo.chromecast_enabled) {
                CastContext castContext = CastContext.getSharedInstance(EitvApplication.getApplication());
                if (castButton != null && castContext != null) {
                    CastButtonFactory.setUpMediaRouteButton(EitvApplication.getApplication(), castButton);
                    castContext.addCastStateListener(this);
                    if (currentMedia != null) {
                        if (currentMedia.advertisement != null) {
                            if (currentMedia.advertisement.ad_display.equals("preroll") && !PlayerController.getInstance().isPlaying()) {
                                castButton.setVisibility(View.GONE);
                                return;
                            }
                        }
                    }
                    castButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the controller what is playing: media takes precedence, and channels also pass the
     * program and whether the stream is an embed.
     */
    private void attachPlayerController(Player player) {
        if (currentMedia != null && playerController != null) {
            playerController.playMedia(currentMedia);
            playerController.setPlayer(player);
            playerController.setLive(liveStream);
        } else if (currentChannel != null && playerController != null) {
            playerController.playChannel(currentChannel.channelInfo);
            playerController.setProgram(currentProgram);
            playerController.setEmbed(isLiveEmbed(currentChannel.channelInfo));
            playerController.setPlayer(player);
            playerController.setLive(liveStream);
        }
    }

    /**
     * Adds a header with the playlist's name, description and media count above the media info.
     */
    private void showPlaylistInfo() {
        if (currentPlaylist != null) {
            HeaderFragment headerFragment = new HeaderFragment();
            headerFragment.setInstance(instance);
            headerFragment.setHeaderInfo(new HeaderInfo(
                    currentPlaylist.playlistInfo.name,
                    currentPlaylist.playlistInfo.collection,
                    currentPlaylist.playlistInfo.num_media,
                    currentPlaylist.playlistInfo.description,
                    currentPlaylist.playlistInfo.html_description,
                    currentPlaylist.playlistInfo.properties));
            headerFragment.setListener(this);
            addFragment(R.id.eitv_player_media_info_container, headerFragment);
        }
    }

    /**
     * Adds an event placeholder on top of the media container, with this activity as its
     * PlaceholderListener; realtimeEnded marks an ended event and startDate is set only for future
     * starts.
     */
    private void showEventPlaceholder(boolean realtimeEnded, Date startDate) {
        EventPlaceholderFragment eventPlaceholderFragment = new EventPlaceholderFragment();
        eventPlaceholderFragment.setId(currentMedia.id);
        eventPlaceholderFragment.setEnded(realtimeEnded);
        eventPlaceholderFragment.setStartDate(startDate);
        eventPlaceholderFragment.setListener(this);
        eventPlaceholderFragment.setUser(user);
        addFragment(mediaContainer.getId(), eventPlaceholderFragment);
        canGoBack = true;
    }

    /**
     * Reuses the tagged navigation fragment or adds one, then makes sure one related list exists
     * per playlist id and gives both the current playlist.
     */
    private void showPlaylistNavigation(Media media) {
        if (currentPlaylist != null) {
            PlaylistNavigationFragment playlistNavigationFragment = (PlaylistNavigationFragment) findFragment(PLAYLIST_NAVIGATION_TAG);
            if (playlistNavigationFragment == null) {
                playlistNavigationFragment = new PlaylistNavigationFragment();
                playlistNavigationFragment.setListener(this);
                addFragmentWithTag(R.id.eitv_player_next_medias_container, playlistNavigationFragment, PLAYLIST_NAVIGATION_TAG);
            }
            playlistNavigationFragment.setPlaylist(currentPlaylist);
            playlistNavigationFragment.setMediaInfo(media.info);
            playlistNavigator = playlistNavigationFragment;
            PlaylistRelatedFragment navigationFragment = null;
            MediaListFragment listFragment = null;
            if (listFragments != null) {
                listFragment = listFragments.get(currentPlaylist.playlistInfo.id);
            }
            if (listFragment == null && listFragments != null) {
                navigationFragment = new PlaylistRelatedFragment();
                navigationFragment.setSelectionListener(this);
                navigationFragment.setNavigator(playlistNavigationFragment);
                navigationFragment.setListener(this);
                listFragments.put(currentPlaylist.playlistInfo.id, navigationFragment);
                addFragment(R.id.eitv_player_media_related_content, navigationFragment);
            } else if (listFragment instanceof PlaylistRelatedFragment) {
                navigationFragment = (PlaylistRelatedFragment) listFragment;
            }

            if (navigationFragment != null) {
                navigationFragment.setPlaylist(currentPlaylist);
            }
        }
    }

    /**
     * Adds program details to the info container under the PROGRAM_INFO tag, with this activity
     * handling description events.
     */
    private void showProgramDetails(Program program) {
        MediaInfoFragment programDetailsFragment = new MediaInfoFragment();
        programDetailsFragment.setInstance(instance);
        programDetailsFragment.setUser(user);
        programDetailsFragment.setProgram(program);
        programDetailsFragment.setDescriptionListener(this);
        addFragmentWithTag(R.id.eitv_player_media_info_container, programDetailsFragment, PROGRAM_INFO);
    }

    /**
     * Adds media details, with this activity handling description and rating events; used for both
     * online and offline media.
     */
    private void showMediaInfo(Media media) {
        MediaInfoFragment mediaInfoFragment = new MediaInfoFragment();
        mediaInfoFragment.setUser(user);
        mediaInfoFragment.setMediaInfo(media);
        mediaInfoFragment.setDescriptionListener(this);
        mediaInfoFragment.setRatingListener(this);
        addFragment(R.id.eitv_player_media_info_container, mediaInfoFragment);
    }

}
