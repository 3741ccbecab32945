/*
 * Shows channels in a RecyclerView, on top of the media list adapter. Each ChannelInfo row gets
 * its name and thumbnail. For a signed-in user, unless follow is hidden, a row also gets a
 * subscribe or cancel button. Tapping a row reports the channel to the ChannelSelectListener.
 * Tapping the button sends the opposite subscription state, flips the local flag on success and
 * rebinds every row. Binding the last position asks the paging listener for the next page.
 */
package app.channel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultPostResponse;
import com.telraren.eitvplay.EitvApplication;

import java.net.HttpURLConnection;

import app.media.MediaListAdapter;

import utils.ThemeUtils;

import images.ImageLoader;

import ui.callbacks.Refreshable;

import retrofit2.Callback;
import retrofit2.Call;
import retrofit2.Response;

public class ChannelListAdapter extends MediaListAdapter {

    private boolean hideFollow;
    private LayoutInflater inflater;
    private Refreshable itemListener;
    private ChannelSelectListener channelListener;

    ChannelListAdapter(Instance instance, User user, boolean hideFollow) {
        super(instance, user, false, false, null);
        this.hideFollow = hideFollow;
        // Rows are inflated from the application context rather than the parent's context.
        inflater = LayoutInflater.from(EitvApplication.getApplication());
    }

    /**
     * Kept here because onBindViewHolder calls loadNextPage itself when the last item binds.
     */
    @Override
    public void setPagingListener(Refreshable itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public RecyclerView.ViewHolder createMediaHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.channel_list_item, parent, false);
        return new ChannelViewHolder(view);
    }

    void setChannelListener(ChannelSelectListener listener) {
        this.channelListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base binding runs first. Then channel rows are filled, and their ChannelInfo is put
        // into view tags, where the click handlers read it back.
        super.onBindViewHolder(holder, position);

        if (holder instanceof ChannelViewHolder) {
            ChannelViewHolder viewHolder = (ChannelViewHolder)holder;
            ChannelInfo info = (ChannelInfo)items.get(position);
            viewHolder.layout.setTag(info);
            viewHolder.name.setText(info.name);

            Context context = EitvApplication.getApplication();

            // The button shows only when follow is not hidden and there is a user. Its text and
            // style follow info.subscribed, and it uses the instance colours when custom colours
            // are on.
            if (!hideFollow && getUser()!= null) {
                if (info.subscribed) {
                    viewHolder.followButton.setText(context.getString(R.string.cancel_subscription));

                    if (getInstance() != null && ThemeUtils.hasCustomColors()) {
                        ThemeUtils.styleSecondaryButton(viewHolder.followButton, getInstance());
                    }
                    else {
                        viewHolder.followButton.setBackground(context.getResources().getDrawable(R.drawable.general_red_button_background));
                    }
                }
                else {
                    viewHolder.followButton.setText(context.getString(R.string.subscribe));

                    if (getInstance() != null && ThemeUtils.hasCustomColors()) {
                        ThemeUtils.stylePrimaryButton(viewHolder.followButton, getInstance());
                    }
                    else {
                        viewHolder.followButton.setBackground(context.getResources().getDrawable(R.drawable.round_confirm_button_background));
                    }
                }
                viewHolder.followButton.setTag(info);
                viewHolder.followButton.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.followButton.setVisibility(View.GONE);
            }
            viewHolder.description.setText(info.description);
            // The description text is set, but the view stays hidden.
            viewHolder.description.setVisibility(View.GONE);
            ImageLoader.load(context, info.thumb_url, viewHolder.thumb);
        }

        // Every bind of the last position calls loadNextPage, including after scrolling back to
        // the end; ChannelListFragment ignores the call while a page is loading or on the last
        // page.
        if (itemListener != null && position == items.size() - 1) {
            itemListener.loadNextPage();
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        try {
            ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
            viewHolder.thumb.setImageDrawable(null);
        }
        catch (Exception e) {
            // other holder types have no thumbnail
        }
    }

    /**
     * The listeners are set once per holder and read the current ChannelInfo from the view tag, so
     * they follow each rebinding.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        AppCompatImageView thumb;
        AppCompatTextView name, description;
        AppCompatButton followButton;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.channel_list_item_layout);
            thumb = itemView.findViewById(R.id.channel_list_item_thumb);
            name = itemView.findViewById(R.id.channel_list_item_name);
            followButton = itemView.findViewById(R.id.channel_list_item_follow_btn);
            description = itemView.findViewById(R.id.channel_list_item_description);

            layout.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (channelListener != null) {
                        channelListener.onChannelSelected((ChannelInfo)v.getTag(), false);
                    }
                }
            });

            followButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    final ChannelInfo tag = (ChannelInfo)view.getTag();
                    // Sends !tag.subscribed, so a subscribed channel is unsubscribed and the
                    // reverse. The button is disabled right after the call and enabled again by
                    // either callback.
                    HttpRequester.subscribeChannel(new Callback(){

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            followButton.setEnabled(true);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // Only an HTTP 200 with a DefaultPostResponse body flips the flag. Any
                            // other response still rebinds the rows and re-enables the button.
                            if (response.isSuccessful() && response.body() instanceof DefaultPostResponse && response.code() == HttpURLConnection.HTTP_OK) {
                                tag.subscribed = !tag.subscribed;
                            }
                            // Rebinding every row updates the button's text and style to the
                            // flipped flag.
                            ChannelListAdapter.this.notifyDataSetChanged();
                            followButton.setEnabled(true);
                        }
                    }, tag.id, !tag.subscribed);
                    followButton.setEnabled(false);

                }
            });

            applyTextColor(getInstance());
        }

        /**
         * Sets the name and description colours from the instance body font colour, only when
         * there is an instance and custom colours are on.
         */
        public void applyTextColor(Instance instance) {
            if (instance == null || !ThemeUtils.hasCustomColors()) return;

            int textColor = Color.parseColor(EitvApplication.currentInstanceInfo.color_body_font);

            name.setTextColor(textColor);
            description.setTextColor(textColor);
        }
    }
}
