/*
 * Shows a media's comments as one CommentItemFragment child each, pages in older comments through
 * a load-more button, and posts new comments from an input bar. The media must be handed in with
 * setMedia before onCreateView, which builds the first page from media.comments. Load-more,
 * posting and refreshes all go through HttpRequester with this fragment as the Retrofit callback,
 * and onResponse tells them apart by body type. A Media body appends its comments. A successful
 * post clears the list and reloads page 1, as does refreshComments when MediaCommentManager calls
 * it for event media.
 */
package ui.comments;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Comment;
import com.telraren.eitvcloudapi.model.Media;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.CommentMediaResponse;
import com.telraren.eitvplay.EitvApplication;

import java.util.LinkedList;

import base.BaseDetailFragment;
import comments.CommentData;
import comments.MediaCommentManager;
import dialogs.DialogUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.ThemeUtils;

/**
 * Acts as the Retrofit Callback for every request it starts, so one onResponse handles media pages
 * and comment posts alike.
 */
public class MediaCommentsFragment extends BaseDetailFragment implements Callback, MediaCommentManager.Listener {

    /**
     * Read from the application once, when the fragment is constructed; setInstance leaves it
     * unchanged, and onDestroy clears it.
     */
    private Instance instance = EitvApplication.getApplication().getCurrentInstance();
    /**
     * Passed to every comment item and to MediaCommentManager; when null, onCreateView hides the
     * whole send bar.
     */
    private User user;
    /**
     * Replaced by each Media response, so comments_pagination always describes the most recently
     * loaded page.
     */
    private Media media;
    private LinearLayout commentsLayout;
    private AppCompatTextView headerText;
    private AppCompatImageView headerLine;
    private AppCompatButton loadMoreButton;
    private ProgressBar loadMoreProgress;
    private AppCompatEditText commentInput;
    private AppCompatImageButton clearButton, sendButton;
    private View rootView;

    @Override
    public void onPageSelected(int pageNumber) {
    }

    @Override
    public void setInstance(Instance i) {

    }

    @Override
    public void setUser(User u) {
        this.user = u;
    }

    /**
     * Must be called before onCreateView, which returns with no comments and no load-more listener
     * when media is null.
     */
    public void setMedia(Media media) {
        this.media = media;
    }

    @Override
    public void onCommentDataChanged(CommentData data) {

    }

    /**
     * Toggles only the progress spinner, not the button; the null check covers callbacks that
     * arrive after onDestroyView has cleared the view fields.
     */
    public void setLoadMoreVisible(boolean visible) {
        if (loadMoreProgress != null) {
            loadMoreProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // Hides the spinner whichever request failed; the dialog needs an attached activity, so a
        // detached fragment fails silently.
        setLoadMoreVisible(false);
        if (getActivity() != null) DialogUtils.showErrorDialog(getActivity(), instance, getString(R.string.error_try_again_later));
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            // A page of comments: store it so the next load-more counts from its pagination, then
            // append its comments below those shown; control falls through to hide the spinner.
            if (response.body() instanceof Media) {
                media = (Media) response.body();
                addComments(media.comments);
            }
            // A posted comment: on success the list is rebuilt from page 1, so the new comment
            // shows in server order.
            if (response.body() instanceof CommentMediaResponse) {
                if (((CommentMediaResponse) response.body()).isSuccessfull()) {
                    setLoadMoreVisible(true);
                    clearChildFragments();
                    if (media != null) {
                        HttpRequester.requestMedia(this, media.info.collection,
                                media.info.id, 1, false, false);
                        return; // the progress shows until the comments arrive
                    }
                }
            }
        }
        // Reached for unsuccessful responses, failed posts and completed pages alike, ending the
        // spinner.
        setLoadMoreVisible(false);
    }

    @Override
    public void onHidden() {

    }

    /**
     * Adds one non-reply CommentItemFragment per comment into media_comments_layout, in list
     * order, so later pages land below earlier ones; an empty list adds nothing but still updates
     * the button.
     */
    private void addComments(LinkedList<Comment.CommentInfo> comments) {
        for (Comment.CommentInfo ci : comments) {
            CommentItemFragment cif = new CommentItemFragment();
            cif.setInstance(instance);
            cif.setUser(user);
            cif.setMedia(media);
            cif.setComment(ci);
            cif.setIsReply(false);
            try {
                getChildFragmentManager().beginTransaction().add(R.id.media_comments_layout, cif).commit();
            } catch (Exception e) {
                // Once the fragment is detached, the rest of the list and the button update are
                // skipped; exceptions other than IllegalStateException drop only that one comment.
                if (!isAdded()) {
                    return;
                }
                // state already saved: commit without the state check
                if (e instanceof IllegalStateException) {
                    getChildFragmentManager().beginTransaction().add(R.id.media_comments_layout, cif).commitAllowingStateLoss();
                }
            }

        }
        // On the last page the button is hidden; otherwise it is shown and re-enabled after
        // loadMoreComments disabled it.
        if (loadMoreButton != null) {
            if (media.comments_pagination.last) {
                loadMoreButton.setVisibility(View.GONE);
            } else {
                loadMoreButton.setVisibility(View.VISIBLE);
                loadMoreButton.setEnabled(true);
            }
        }
    }

    /**
     * Hides the keyboard through the input's window token and clears focus, which also hides the
     * clear button through the focus listener.
     */
    private void resetInput() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
            }
            View view = activity.getCurrentFocus();
            if (view != null) {
                view.clearFocus();
            }
        }
        // Emptying the text makes the text watcher hide the send button; both buttons are then
        // hidden explicitly as well.
        commentInput.setText("");
        clearButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
    }

    /**
     * Runs only when the theme has custom colors; otherwise the layout's own colors stay.
     */
    private void applyColors() {
        if (instance != null) {
            if (ThemeUtils.hasCustomColors()) {
                // Color.parseColor throws IllegalArgumentException on a malformed color string, so
                // these instance fields must hold valid color strings.
                int baseTextColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_body_font);
                // An alpha of 127 out of 255 draws the hint at about half the opacity of the body
                // text.
                int baseTextColorAlpha = ColorUtils.setAlphaComponent(baseTextColor, 127);
                int baseColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);
                int baseTextColorReverse = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_font);
                headerText.setTextColor(baseColor);
                headerLine.getDrawable().setColorFilter(baseColor, PorterDuff.Mode.SRC_ATOP);
                loadMoreButton.setBackgroundColor(baseColor);
                loadMoreButton.setTextColor(baseTextColorReverse);
                loadMoreProgress.getIndeterminateDrawable().setColorFilter(baseColor,
                        PorterDuff.Mode.SRC_IN);
                commentInput.setTextColor(baseTextColor);
                commentInput.setHintTextColor(baseTextColorAlpha);
                commentInput.setHighlightColor(baseColor);
                ThemeUtils.setCursorColor(commentInput, baseColor);
                ColorStateList csl = ColorStateList.valueOf(baseColor);
                ViewCompat.setBackgroundTintList(commentInput, csl);
                clearButton.setColorFilter(baseColor, PorterDuff.Mode.SRC_IN);
                sendButton.setColorFilter(baseColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Requests the page after the current one, e.g. with comments_pagination.current at 2 it asks
     * for page 3; onResponse then appends it.
     */
    private void loadMoreComments() {
        setLoadMoreVisible(true);
        // Disabled until addComments re-enables it, so repeated taps don't start duplicate
        // requests for the same page.
        loadMoreButton.setEnabled(false);
        HttpRequester.requestMedia(this, media.info.collection,
                media.info.id, media.comments_pagination.current + 1, false, false);
    }

    private void sendComment() {
        String text = commentInput.getText().toString();
        // An empty input sends nothing; the send button is hidden in that case anyway.
        if (text.isEmpty()) {
            return;
        }
        // The text is already held in a local, so the input can be cleared before the request goes
        // out.
        resetInput();
        HttpRequester.commentMedia(this, media.info.collection, media.info.id, text, "");
    }

    @Override
    public void onCommentsStarted() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.media_comments_frag_layout, container, false);
        commentsLayout = rootView.findViewById(R.id.media_comments_main_layout);
        headerText = rootView.findViewById(R.id.default_line_header_text);
        headerLine = rootView.findViewById(R.id.default_line_header_line);
        headerText.setText(R.string.comments);
        loadMoreButton = rootView.findViewById(R.id.media_comments_load_more_btn);
        loadMoreProgress = rootView.findViewById(R.id.media_comments_load_more_progress);
        setLoadMoreVisible(false);
        // Event media also register for live refreshes, which arrive through refreshComments.
        if (media != null) {
            if (media.info.type.equals("event")) {
                MediaCommentManager.getInstance().register(media.info.id, this, user);
            }
            addComments(media.comments);
            // The click listener is attached only here, when the first page is not the last one.
            if (media.comments_pagination.last) {
                loadMoreButton.setVisibility(View.GONE);
            } else {
                loadMoreButton.setVisibility(View.VISIBLE);
                loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMoreComments();
                    }
                });
            }
        }

        RelativeLayout mainLayout = rootView.findViewById(R.id.send_comment_layout);
        commentInput = mainLayout.findViewById(R.id.send_comment_edit_text);
        clearButton = mainLayout.findViewById(R.id.send_comment_clear_btn);
        sendButton = mainLayout.findViewById(R.id.send_comment_send_btn);
        clearButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetInput();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The send button is shown only while the input holds text.
                if (s.length() == 0) {
                    sendButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                }
            }

        });

        // The clear button is shown only while the input has focus.
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        // Without a user the send bar stays hidden, so comments are read-only.
        if (user == null) {
            mainLayout.setVisibility(View.GONE);
        }

        // Runs after every view is found, because applyColors reads all of them.
        applyColors();
        return rootView;
    }

    @Override
    public void onCommentsStopped() {

    }

    /**
     * Unregisters from MediaCommentManager so refreshComments is no longer called, then drops the
     * view references the view hierarchy owns.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MediaCommentManager.getInstance().unregister(this);
        releaseLayout(commentsLayout);
        headerText = null;
        headerLine = null;
        loadMoreButton = null;
        loadMoreProgress = null;
        commentInput = null;
        clearButton = null;
        sendButton = null;
        rootView = null;
    }

    /**
     * Data references are released only when the fragment itself goes away, so they survive a view
     * rebuild.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        user = null;
        media = null;
    }

    /**
     * runOnUiThread moves the fragment and view changes onto the main thread whatever thread calls
     * this; nothing happens once the fragment has no activity.
     */
    @Override
    public void refreshComments() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearChildFragments();
                    // The shown items and the cached list are emptied first, and page 1 is
                    // requested with the spinner showing until onResponse appends it.
                    media.comments.clear();
                    setLoadMoreVisible(true);
                    HttpRequester.requestMedia(MediaCommentsFragment.this, media.info.collection, media.info.id, 1, false,
                        false);
                }
            });
        }
    }
}
