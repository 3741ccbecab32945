/*
 * Builds the detail page of one channel. On the first view creation it adds child fragments for
 * the channel info, its quizzes and its first page of medias. It then fetches the sub-channels one
 * request at a time and adds a header-coloured list for each one as its response arrives. The
 * fragment is the Retrofit callback for every request it starts, so onResponse tells results apart
 * by body type: a SubChannel moves the sub-channel chain on, and a Channel either rebuilds the
 * page after reload or appends another page of medias. currentCall, pendingSubChannels and
 * reloading are the state these paths share.
 */
package app.channel;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Channel;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.SubChannel;
import com.telraren.eitvcloudapi.model.SubChannelInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.TypeInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import java.util.LinkedList;

import utils.ThemeUtils;

import base.BaseContentFragment;
import base.BaseListFragment;

import ui.callbacks.MediaResultListener;
import ui.callbacks.MediaSliderListener;

import webview.HtmlListener;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public class ChannelDetailFragment extends BaseContentFragment implements Callback, NestedScrollView.OnScrollChangeListener, MediaResultListener {

    private RelativeLayout mainLayout;
    private NestedScrollView scrollView;
    private AppCompatImageButton loadMoreButton;
    private ProgressBar progressBar;

    /**
     * Taken from the application when the fragment object is built, and handed to every child
     * fragment and to the theming calls in onCreateView.
     */
    private Instance instance = EitvApplication.getApplication().getCurrentInstance();
    private User user;
    private Channel channel;
    private UserGroupInfo userGroup;
    private MediaSliderListener mediaListener;
    private ChannelSelectListener subChannelListener;
    private HtmlListener htmlListener;
    private BaseListFragment mediaListAdapter;
    /**
     * Found in onCreateView: the quiz list, the first-page medias, the stacked sub-channel lists,
     * and the extra media pages that the load-more button brings in.
     */
    private LinearLayout quizContainer, mediaContainer, subChannelContainer, relatedContainer;

    /**
     * Sub-channels not yet requested, in channel order. Each response or failure pops the next
     * one, so only one sub-channel request runs at a time and the lists are added in channel
     * order.
     */
    private LinkedList<SubChannelInfo> pendingSubChannels;
    /**
     * Latest request started here; onDestroyView cancels only this one.
     */
    private Call currentCall;
    /**
     * reloading means the next Channel response replaces the whole page; initialized limits
     * loadChannelContent to the first onCreateView.
     */
    private boolean reloading, allowRestricted, initialized;

    /**
     * Adds the fragment to the container and runs executePendingTransactions, so the add takes
     * effect at once instead of later. A commit after the state is saved throws; any exception is
     * printed and dropped, and the container is left without the fragment.
     */
    private void replaceFragment(int containerId, Fragment fragment) {
        try {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(containerId, fragment);
            transaction.commit();
            manager.executePendingTransactions();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps one fetched sub-channel in a SubChannelDetailFragment and appends it to
     * subChannelContainer, so the lists stack in the order their responses arrive.
     */
    private void addSubChannelFragment(SubChannel subChannel) {
        if (channel==null || channel.channelInfo==null) return;
        // Gives the sub-channel its parent info; SubChannelDetailFragment reads the parent id from
        // it when it asks for later pages.
        subChannel.rootChannelInfo = channel.channelInfo;
        SubChannelDetailFragment fragment = new SubChannelDetailFragment();
        fragment.setInstance(instance);
        fragment.setTitle(subChannel.subChannelInfo.name);
        fragment.setItems(subChannel.medias);
        fragment.setResultListener(this);
        fragment.setSubChannel(subChannel);
        fragment.bindSource(subChannel);
        fragment.setAllowRestricted(allowRestricted);
        fragment.setRestricted(channel.restricted);
        fragment.setUser(user);

        fragment.setShowHeader(true);

        // The colour depends on how many sub-channels are still queued when this one arrives: an
        // odd count keeps the header colour and an even count, including zero, gets the derived
        // one. With three sub-channels, the first arrives with two queued (derived), the second
        // with one (plain) and the third with none (derived), so neighbouring headers alternate.
        if (pendingSubChannels.size()==1) {
            fragment.setHeaderColor(Color.parseColor(EitvApplication.currentInstanceInfo.color_header_bg));
        }
        else if (pendingSubChannels.size() %2 == 1) {
            fragment.setHeaderColor(Color.parseColor(EitvApplication.currentInstanceInfo.color_header_bg));
        }
        else {
            fragment.setHeaderColor(ThemeUtils.deriveColor(Color.parseColor(EitvApplication.currentInstanceInfo.color_header_bg)));
        }

        // Only the fragment for the channel's first sub-channel is marked first, and only it gets
        // the sub-channel type title from the instance info.
        if (channel.subchannels.getFirst().id.equals(subChannel.subChannelInfo.id)) {
            if (instance!=null) {
                fragment.setFirstSubChannel(true);
                TypeInfo typeInfo = EitvApplication.currentInstanceInfo.subchannelInfo;
                if (typeInfo != null) {
                    fragment.setSubChannelTitle(typeInfo.title);
                }
            }
        }
        subChannelContainer.setVisibility(View.VISIBLE);
        replaceFragment(subChannelContainer.getId(), fragment);
    }

    /**
     * Adds the info, quiz and media fragments in a single transaction, hides the containers that
     * have nothing to show, and starts the sub-channel chain. If the channel or its info is
     * missing it returns at once and leaves the progress bar as it was.
     */
    private synchronized void loadChannelContent() {
        if (channel==null || channel.channelInfo==null) return;

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        ChannelInfoFragment infoFragment = new ChannelInfoFragment();
        infoFragment.setChannelInfo(channel.channelInfo);
        infoFragment.setInstance(instance);
        infoFragment.setUser(user);
        infoFragment.setHtmlListener(htmlListener);
        // The info fragment is added for every channel; the other sections depend on the lists
        // checked below.
        transaction.add(R.id.channel_info_container, infoFragment);

        if (channel.quizzes != null && !channel.quizzes.isEmpty()) {
            QuizListFragment quizFragment = new QuizListFragment();
            quizFragment.setInstance(instance);
            quizFragment.setUser(user);
            quizFragment.setChannelId(channel.channelInfo.id);
            quizFragment.setQuizPagination(channel.quiz_pagination);
            quizFragment.setQuizzes(channel.quizzes);
            quizFragment.setResultListener(this);
            quizFragment.setAllowRestricted(allowRestricted);
            quizFragment.setRestricted(channel.restricted);
            if (instance != null) {
                TypeInfo typeInfo = EitvApplication.currentInstanceInfo.quizInfo;
                if (typeInfo!=null) {
                    quizFragment.setTitle(typeInfo.title);
                }
            }
            quizContainer.setVisibility(View.VISIBLE);
            transaction.add(quizContainer.getId(), quizFragment);
        }
        else {
            quizContainer.setVisibility(View.GONE);
        }

        if (channel.medias != null && !channel.medias.isEmpty()) {
            mediaListAdapter = new BaseListFragment();
            mediaListAdapter.setInstance(instance);
            mediaListAdapter.setUser(user);
            mediaListAdapter.setMedias(channel.medias);
            mediaListAdapter.setMediaListener(mediaListener);
            mediaListAdapter.setShowHeader(true);
            mediaListAdapter.setAllowRestricted(allowRestricted);
            mediaListAdapter.setRestricted(channel.restricted);
            mediaListAdapter.setUserGroup(userGroup);

            mediaContainer.setVisibility(View.VISIBLE);
            transaction.add(mediaContainer.getId(), mediaListAdapter);
        }
        else {
            mediaContainer.setVisibility(View.GONE);
        }

        // The first sub-channel is popped before it is requested, so pendingSubChannels holds only
        // the ones still to fetch, and each response pops the next.
        if (channel.subchannels != null && channel.subchannels.size() > 0) {
            pendingSubChannels = new LinkedList<>(channel.subchannels);
            SubChannelInfo info = pendingSubChannels.pop();
            currentCall = HttpRequester.requestSubChannel(this, channel.channelInfo.id, info.id, 1, allowRestricted);

            // When sub-channels follow, the first-page media list loses its title.
            if (mediaListAdapter != null) {
                mediaListAdapter.setTitle(null);
            }
        }
        else {
            subChannelContainer.setVisibility(View.GONE);
        }

        // Registered here because reaching the bottom of this scroll view is what reveals the
        // load-more button.
        scrollView.setOnScrollChangeListener(this);

        relatedContainer.setVisibility(View.GONE);

        setProgressVisible(false);
        // Committed last with commitAllowingStateLoss, which avoids the IllegalStateException a
        // plain commit throws after the state is saved; in exchange, these adds can be lost if the
        // state is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Asks for the page after channel.pagination.current. With reloading false, the Channel
     * response lands in relatedContainer through onResponse.
     */
    private void loadMoreMedia(View view) {
        setProgressVisible(true);
        currentCall = HttpRequester.requestChannel(this, channel.channelInfo.id, channel.pagination.current + 1, 1, allowRestricted);
    }

    @Override
    public void clearContent() {
        // Removes the sub-channel lists and forgets the media list, so the next Channel response
        // builds a fresh one.
        super.clearContent();
        subChannelContainer.removeAllViews();
        mediaListAdapter = null;
    }

    @Override
    public void setInstance(Instance instance) {
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Forwards a loaded SubChannel to the sub-channel listener as a selection; any other object is
     * ignored.
     */
    @Override
    public void onObjectLoaded(Object object) {
        if (subChannelListener!=null && object instanceof SubChannel) {
            subChannelListener.onSubChannelSelected((SubChannel)object, false);
        }
    }

    /**
     * Runs only while the fragment is attached. It clears the page, shows progress and requests
     * page 1 again, and reloading makes onResponse rebuild everything from the result.
     */
    @Override
    public void reload() {
        if (isAdded()) {
            clearContent();
            setProgressVisible(true);
            reloading = true;
            currentCall = HttpRequester.requestChannel(this, channel.channelInfo.id, 1, 1, allowRestricted);
        }
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setSubChannelListener(ChannelSelectListener listener) {
        this.subChannelListener = listener;
    }

    public void setHtmlListener(HtmlListener htmlListener) {
        this.htmlListener = htmlListener;
    }

    public void setMediaListener(MediaSliderListener listener) {
        this.mediaListener = listener;
    }

    public void setAllowRestricted(boolean allowRestricted) {
        this.allowRestricted = allowRestricted;
    }

    public void setUserGroup(UserGroupInfo userGroup) {
        this.userGroup = userGroup;
    }

    public void setProgressVisible(boolean visible) {
        if (progressBar!=null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // the page goes on: no progress, no reload pending, the sub-channels after a failed one are still asked for
    @Override
    public void onFailure(Call call, Throwable t) {
        reloading = false;
        if (pendingSubChannels!=null && pendingSubChannels.size()>0) {
            SubChannelInfo info = pendingSubChannels.pop();
            currentCall = HttpRequester.requestSubChannel(this, channel.channelInfo.id, info.id, 1, allowRestricted);
        }
        setProgressVisible(false);
    }

    /**
     * A Channel body after reload replaces channel and reruns loadChannelContent; any other
     * Channel body is a further media page from loadMoreMedia. A SubChannel body is added as a
     * list and the next queued sub-channel is requested. An unsuccessful response goes through
     * onFailure, so the chain still moves on.
     */
    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            if (response.body() instanceof Channel) {
                Channel result = (Channel)response.body();

                if (reloading) {
                    channel = result;
                    mediaListAdapter = null;
                    loadChannelContent();
                    reloading = false;
                }
                else {
                    // The first extra page creates a list in relatedContainer, and later pages are
                    // appended to that list.
                    if (mediaListAdapter == null) {
                        mediaListAdapter = new BaseListFragment();
                        mediaListAdapter.setInstance(instance);
                        mediaListAdapter.setUser(user);
                        mediaListAdapter.setAllowRestricted(allowRestricted);
                        mediaListAdapter.setRestricted(channel.restricted);
                        mediaListAdapter.setMedias(result.medias);
                        mediaListAdapter.setMediaListener(mediaListener);
                        mediaListAdapter.setUserGroup(userGroup);
                        mediaListAdapter.setShowHeader(true);

                        // One column when the page also has sub-channel lists; otherwise
                        // setColumns gets 0.
                        if (channel.subchannels != null && channel.subchannels.size() > 0) {
                            mediaListAdapter.setColumns(1);
                        }
                        else {
                            mediaListAdapter.setColumns(0);
                        }

                        relatedContainer.setVisibility(View.VISIBLE);
                        replaceFragment(relatedContainer.getId(), mediaListAdapter);
                    } else {
                        mediaListAdapter.showItems(result.medias);
                    }
                    // Keeping the new pagination makes the next loadMoreMedia ask for the page
                    // after this one. Once the last page is reached, the button is hidden.
                    channel.pagination = result.pagination;
                    if (channel.pagination.last && loadMoreButton != null) {
                        loadMoreButton.setVisibility(View.GONE);
                    }
                }
            }
            if (response.body() instanceof SubChannel) {
                addSubChannelFragment((SubChannel)response.body());
                if (pendingSubChannels!=null && pendingSubChannels.size()>0) {
                    SubChannelInfo info = pendingSubChannels.pop();
                    currentCall = HttpRequester.requestSubChannel(this, channel.channelInfo.id, info.id, 1, allowRestricted);
                }
            }
        }
        else {
            onFailure(call, new HttpException(response));
        }
        setProgressVisible(false);
    }

    /**
     * A media picked in a child list goes to the sub-channel listener, along with its source, when
     * it comes from a SubChannel and the instance info enables sub-channel navigation. Every other
     * pick goes to the media listener. Nothing happens when no media listener is set.
     */
    @Override
    public void onMediaResult(MediaInfo mediaInfo, Object o) {
        if (mediaListener!=null) {
            if (o instanceof SubChannel && EitvApplication.currentInstanceInfo.subchannel_navigation) {
                subChannelListener.onSubChannelMediaSelected((SubChannel)o, mediaInfo, false);
            }
            else {
                mediaListener.onMediaSelected(mediaInfo);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EitvApplication.logEvent(getClass().getSimpleName(), "onCreateView");

        rootView = inflater.inflate(R.layout.channel_media_list_layout, container, false);
        mainLayout = rootView.findViewById(R.id.channel_media_list_main_layout);
        scrollView = rootView.findViewById(R.id.channel_media_list_scroll);
        quizContainer = rootView.findViewById(R.id.channel_quiz_container);
        mediaContainer = rootView.findViewById(R.id.channel_media_list_container);
        subChannelContainer = rootView.findViewById(R.id.channel_subchannel_list_container);
        relatedContainer = rootView.findViewById(R.id.channel_related_media_list_container);
        progressBar = rootView.findViewById(R.id.channel_media_list_progress_bar);

        // Content is built only once. When the view is made again after onDestroyView, the child
        // fragments are not rebuilt and only the progress bar is hidden.
        if (!initialized) {
            loadChannelContent();
            initialized = true;
        }
        else {
            setProgressVisible(false);
        }

        ThemeUtils.styleProgressBar(progressBar, instance);
        ThemeUtils.styleLayout(mainLayout, instance);

        return rootView;
    }

    @Override
    public void onScrollChange(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Counts as the bottom only when scrollY equals the content height minus the viewport
        // height: content 2400 and viewport 1800 need scrollY of exactly 600.
        if (scrollY == ( scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight() )) {
            // The button is looked up each time the bottom is reached, shown while pages remain,
            // and given its click handler again.
            loadMoreButton = rootView.findViewById(R.id.general_media_list_load_more_btn);
            if (loadMoreButton!=null && !channel.pagination.last) {
                loadMoreButton.setVisibility(View.VISIBLE);
                loadMoreButton.setOnClickListener(v -> loadMoreMedia(v));
            }
        }
    }

    @Override
    public void onDestroyView() {
        EitvApplication.logEvent(getClass().getSimpleName(), "onDestroy");

        // Cancelling first and then emptying the queue means a late failure callback finds nothing
        // to pop, so the sub-channel chain stops with the view.
        Call call = currentCall;
        if (call != null) {
            call.cancel();
        }

        releaseLayout(mainLayout);

        LinkedList<SubChannelInfo> list = pendingSubChannels;
        if (list != null ) {
            list.clear();
        }

        mediaListAdapter = null;
        progressBar = null;
        pendingSubChannels = null;
        mainLayout = null;
        quizContainer = null;
        mediaContainer = null;
        subChannelContainer = null;
        relatedContainer = null;

        super.onDestroyView();
    }

    // the channel and the listeners stay while the fragment does: a view made again can reload the page
    @Override
    public void onDestroy() {
        instance = null;
        user = null;
        channel = null;
        mediaListener = null;
        htmlListener = null;
        subChannelListener = null;

        super.onDestroy();
    }
}
