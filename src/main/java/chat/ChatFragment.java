/*
 * Shows the live chat of a media item: onCreateView builds the input row and message list and, for
 * event media, registers with MediaCommentManager, whose onCommentChanged callbacks route "create"
 * changes to addComment and all other types to removeComment. setUser and setMediaInfo must be
 * called before onCreateView, because registration and whether the input row is visible are
 * decided there. The autoScroll flag is shared by addComment, scrollToLatest, the scroll listener
 * and the scroll-to-latest button, and it decides when new messages pull the list to the bottom.
 * Sending clears the input and posts through HttpRequester with this fragment as the Retrofit
 * callback.
 */
package chat;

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
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Media;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import utils.ThemeUtils;

import comments.MediaComment;
import comments.MediaCommentManager;

import dialogs.DialogUtils;

import java.util.HashMap;

import base.BaseDetailFragment;

import ui.callbacks.Refreshable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatFragment extends BaseDetailFragment
        implements Refreshable, Callback, MediaCommentManager.Listener {
    private AppCompatEditText commentEditText; /* EditText used to type or show the comment to send */
    private AppCompatImageButton clearButton; /* Button to clear the comment input */
    private AppCompatImageButton sendButton; /* Button to send a message */
    private AppCompatImageButton scrollToLatestButton; /* Button to scroll to latest message */
    private RecyclerView chatRecyclerView; /* RecyclerView showing the chat messages */
    private ChatAdapter adapter; /* Adapter of the chat recycler view*/
    private View rootView; /* RootView of the chat fragment */
    private HashMap<String, MediaComment> commentMap; /* Comments by id */
    private RelativeLayout chatLayout; /* Layout of the chat */
    private boolean autoScroll; /* Whether the list should scroll to the latest message */
    private ScrollView chatScrollView; /* Scroll view that contains the list of messages */
    private User user; /* User info */
    private MediaInfo mediaInfo; /* MediaInfo of the event */
    /**
     * Read once when the fragment is constructed; onInstanceUpdated leaves it unchanged, and
     * onDestroy sets it to null.
     */
    private Instance instance = EitvApplication.getApplication().getCurrentInstance();

    public Bundle extras = new Bundle();

    @Override
    public void onRefresh() {}

    /**
     * Add a comment to the chat view
     *
     * @param comment MediaComment to add to the comment list
     */
    private void addComment(final MediaComment comment) {
        // Map and adapter updates are posted to the UI thread, so they only ever happen there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keyed by id, so a repeated id replaces the map entry, but the adapter still
                // receives the comment again.
                commentMap.put(comment.id, comment);

                // canScrollVertically(1) is true when the list is not at its bottom. In that case
                // the reader's position is kept and the button is offered instead. At the bottom,
                // autoScroll makes the scrollToLatest call below jump to the new last row.
                if (chatRecyclerView.canScrollVertically(1)) {
                    autoScroll = false;
                    scrollToLatestButton.setVisibility(View.VISIBLE);
                } else {
                    autoScroll = true;
                }
                adapter.addComment(comment);

                scrollToLatest();
            }
        });
    }

    /** Clear the comment input, hide the keyboard and drop the focus */
    private void resetInput() {
        // The activity is null once the fragment is detached; the keyboard steps are then skipped,
        // but the text is still cleared.
        Activity activity = getActivity();

        if (activity != null) {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
            }
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }

        // Emptying the text also fires the TextWatcher, which hides the send button; the explicit
        // GONE calls below make the result independent of focus and listener order.
        commentEditText.setText("");
        clearButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
    }

    /**
     * Remove a comment from the chat view
     *
     * @param comment {@link MediaComment} to be removed
     */
    private void removeComment(final MediaComment comment) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The map and the adapter are both updated, so the map keeps matching what is
                // shown.
                commentMap.remove(comment.id);
                adapter.removeComment(comment);
            }
        });
    }

    /* Apply the theme by setting the colors to the different elements */
    private void applyTheme() {
        // Colors are applied only with an instance and custom colors; Color.parseColor throws
        // IllegalArgumentException if a configured color string is malformed.
        if (instance != null && ThemeUtils.hasCustomColors()) {
            int fontColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_body_font);
            // Alpha 127 out of 255 gives the hint roughly half the opacity of the body text.
            int trasparentFontColor = ColorUtils.setAlphaComponent(fontColor, 127);
            int primaryBgColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_bg);
            int primaryFontColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_primary_font);

            commentEditText.setTextColor(fontColor);
            commentEditText.setHintTextColor(trasparentFontColor);
            commentEditText.setHighlightColor(primaryBgColor);

            ThemeUtils.setCursorColor(commentEditText, primaryBgColor);

            ColorStateList colorStateList = ColorStateList.valueOf(primaryBgColor);
            ViewCompat.setBackgroundTintList(commentEditText, colorStateList);

            // SRC_IN replaces each icon's color with the primary background color while keeping
            // its shape.
            clearButton.setColorFilter(primaryBgColor, PorterDuff.Mode.SRC_IN);
            sendButton.setColorFilter(primaryBgColor, PorterDuff.Mode.SRC_IN);
            scrollToLatestButton.setColorFilter(primaryBgColor, PorterDuff.Mode.SRC_IN);

        }
    }

    /** Scroll to the latest message */
    private void scrollToLatest() {
        // The count check keeps scrollToPosition from getting -1 on an empty list. Posting defers
        // the scroll until the new row has been laid out. Setting autoScroll to false afterwards
        // means the next addComment decides again from the current scroll position.
        if (adapter.getItemCount() > 0 && autoScroll) {
            chatRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    chatRecyclerView.scrollToPosition(adapter.getItemCount() - 1);

                    autoScroll = false;
                    scrollToLatestButton.setVisibility(View.GONE);
                }
            });
        }
    }

    /** Send the typed comment to the chat of the media */
    private void sendComment() {
        // Only an empty string is rejected, so a message of spaces is still sent.
        String comment = commentEditText.getText().toString();
        if (comment.isEmpty()) {
            return;
        }
        // The input is cleared before the request is made, so it is already empty when the
        // response arrives.
        resetInput();

        // Passing this makes onResponse or onFailure receive the result; mediaInfo must already be
        // set here.
        HttpRequester.sendChatMessage(this, mediaInfo.id, comment);
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void onPositionChanged(int newTime) {}

    @Override
    public void refresh() {}

    @Override
    public void onResumed() {}

    @Override
    public void onDetached() {}

    @Override
    public void onChatOpened() {}

    @Override
    public void onInstanceUpdated(Instance instance) {}

    @Override
    public void onCommentChanged(MediaComment comment) {
        // Only "create" adds a comment; any other type value, known or not, is treated as a
        // removal.
        if (comment.type.equals("create")) {
            addComment(comment);
        } else {
            removeComment(comment);
        }
    }

    /**
     * Set the MediaInfo of the chat's media
     *
     * @param mediaInfo MediaInfo of the media
     */
    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        // The fragment may have lost its activity by the time the request fails, so the dialog is
        // shown only while one exists.
        if (getActivity() != null) DialogUtils.showErrorDialog(getActivity(), instance, getString(R.string.error_try_again_later));
    }

    @Override
    public void onResponse(Call call, Response response) {
        // instanceof is also false for a null body, so a successful response with no body is
        // ignored.
        if (response.isSuccessful() && response.body() instanceof Media) {
            // The returned info replaces the media set through setMediaInfo. sendComment then
            // returns early unless the input holds text at this point.
            this.mediaInfo = ((Media) response.body()).info;
            sendComment();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chat_frag_layout, container, false);
        chatLayout = rootView.findViewById(R.id.media_chat_main_layout);
        chatScrollView = rootView.findViewById(R.id.chat_box_scrollview);
        // Only event media subscribe to live comments; for other types, or when mediaInfo is
        // unset, the list receives no updates.
        if (mediaInfo != null && mediaInfo.type.equals("event")) {
            MediaCommentManager.getInstance().register(mediaInfo.id, this, user);
        }
        // Created again with each view, so comments from an earlier view are not kept.
        commentMap = new HashMap<>();
        RelativeLayout commentsLayout = rootView.findViewById(R.id.comments_extern_layout);
        commentEditText = commentsLayout.findViewById(R.id.send_comment_edit_text);
        clearButton = commentsLayout.findViewById(R.id.send_comment_clear_btn);
        sendButton = commentsLayout.findViewById(R.id.send_comment_send_btn);
        chatRecyclerView = rootView.findViewById(R.id.chat_box_recyclerview);
        scrollToLatestButton = rootView.findViewById(R.id.scroll_to_current_messages_btn);
        // Both buttons start hidden; the TextWatcher shows send when there is text, and the focus
        // listener shows clear.
        clearButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);

        clearButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetInput();
                    }
                });

        sendButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendComment();
                    }
                });

        scrollToLatestButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        autoScroll = true;
                        scrollToLatest();
                    }
                });

        commentEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The send button is visible exactly when the field is non-empty.
                        if (s.length() == 0) {
                            sendButton.setVisibility(View.GONE);
                        } else {
                            sendButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });

        commentEditText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            clearButton.setVisibility(View.VISIBLE);
                        } else {
                            clearButton.setVisibility(View.GONE);
                        }
                    }
                });

        // With no user, the input row is hidden and the chat is read-only.
        if (user == null) {
            commentsLayout.setVisibility(View.GONE);
        }

        chatRecyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);

                        // When a scroll settles at the bottom, autoScroll is turned back on and
                        // scrollToLatest hides the button. If it settles anywhere else, the button
                        // is shown.
                        if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE) {
                            autoScroll = true;
                            scrollToLatest();
                        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            scrollToLatestButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

        applyTheme();

        // Hidden after setup so the button only appears once the user scrolls away or a message
        // arrives off-screen.
        scrollToLatestButton.setVisibility(View.GONE);

        adapter = new ChatAdapter(instance, requireContext());
        chatRecyclerView.setAdapter(adapter);
        // The vertical LinearLayoutManager puts index 0 at the top, so the last index, the newest
        // comment, sits at the bottom.
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Rows are added and removed at runtime, so the list size is not treated as fixed.
        chatRecyclerView.setHasFixedSize(false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops comment callbacks from reaching views that are being destroyed.
        MediaCommentManager.getInstance().unregister(this);
        releaseLayout(chatLayout);
        // Drops references to the input views and root view so the destroyed hierarchy is not kept
        // reachable from the fragment.
        commentEditText = null;
        clearButton = null;
        sendButton = null;
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field initializer does not run again, so instance stays null after destruction; user
        // and media must be set again before the fragment is reused.
        instance = null;
        user = null;
        mediaInfo = null;
    }
}
