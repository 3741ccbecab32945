/*
 * Lists a user group's channels in a RecyclerView, acting as both the paging trigger and the
 * selection source. Pages arrive through addChannels, each bound row stores its ChannelInfo as the
 * view tag, and a click hands that tag to the channel listener. Binding the last row asks the
 * Refreshable for the next page. Both listeners are optional and are read only when a row is bound
 * or clicked, so they may be set after the adapter is built.
 */
package app.usergroup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.ChannelInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;

import java.util.ArrayList;
import java.util.List;

import app.channel.ChannelSelectListener;
import images.ImageLoader;
import ui.callbacks.Refreshable;
import utils.ThemeUtils;

/**
 * The channels of a user group (UserGroupFragment): picture, name and description; a click chooses the channel,
 * and the last row asks for the next page.
 */
public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.ChannelHolder> {

    private final List<ChannelInfo> channels = new ArrayList<>();
    private final Instance instance;
    private ChannelSelectListener channelSelectListener;
    private Refreshable refreshable;

    public ChannelsAdapter(Instance instance, User user) {
        this.instance = instance;
    }

    public void setChannelSelectListener(ChannelSelectListener channelSelectListener) {
        this.channelSelectListener = channelSelectListener;
    }

    public void setRefreshable(Refreshable refreshable) {
        this.refreshable = refreshable;
    }

    /**
     * Appends without notifying the RecyclerView; the caller must call a notify method afterwards
     * for the new rows to appear.
     */
    public void addChannels(List<ChannelInfo> list) {
        channels.addAll(list);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    @Override
    public ChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChannelHolder holder, int position) {
        ChannelInfo info = channels.get(position);
        // The click handler in ChannelHolder reads the channel back from this tag, so it always
        // matches the row's current binding.
        holder.itemView.setTag(info);
        holder.name.setText(info.name);
        holder.description.setText(info.description);
        holder.description.setVisibility(View.VISIBLE);
        ImageLoader.load(holder.itemView.getContext(), info.thumb_url, holder.thumb);

        // With 20 channels loaded, binding position 19 requests page two; once the new items are
        // added, position 39 becomes the trigger.
        if (refreshable != null && position == channels.size() - 1) {
            refreshable.loadNextPage();
        }
    }

    @Override
    public void onViewRecycled(ChannelHolder holder) {
        // Drops the previous thumbnail so a recycled row does not show another channel's picture
        // before its own loads.
        holder.thumb.setImageDrawable(null);
    }

    /**
     * Non-static so it can read the adapter's instance for text colours and the current listener
     * at click time.
     */
    class ChannelHolder extends RecyclerView.ViewHolder {
        AppCompatImageView thumb;
        AppCompatTextView name;
        AppCompatTextView description;

        ChannelHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.channel_list_item_thumb);
            name = view.findViewById(R.id.channel_list_item_name);
            description = view.findViewById(R.id.channel_list_item_description);
            ThemeUtils.applyTextColor(name, instance);
            ThemeUtils.applyTextColor(description, instance);
            view.setOnClickListener(v -> {
                if (channelSelectListener != null) {
                    channelSelectListener.onChannelSelected((ChannelInfo) v.getTag(), false);
                }
            });
        }
    }
}
