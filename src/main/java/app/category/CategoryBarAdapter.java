/*
 * Shows a horizontal row of menu entries, each an icon with optional text, and hands taps and
 * scroll requests to a listener. The adapter keeps the caller's list and changes each entry's
 * selected flag in place, so selection lives in the items and is redrawn by binding them again.
 * selectItem marks entries by id, asks the listener to scroll and rebinds the row; a tap instead
 * passes the tapped holder to the listener, which decides what becomes selected.
 */
package app.category;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.EitvMenuItem;
import com.telraren.eitvcloudapi.model.instance.Instance;

import utils.CurrencyFormatter;

import utils.ThemeUtils;

import images.ImageLoader;

import java.util.List;

public class CategoryBarAdapter extends RecyclerView.Adapter {

    /**
     * Implemented by the owning screen: onCategorySelected receives the tapped holder with its
     * item and index, and scrollTo receives an index into the list.
     */
    interface CategoryBarListener {
        void onCategorySelected(CategoryBarViewHolder categoryBarViewHolder);

        void scrollTo(int i);
    }

    private Instance instance;
    private Context context;
    private CategoryBarListener listener;
    private List<EitvMenuItem> items;
    /**
     * When true, any non-null thumbnail URL is loaded, even an empty one, and the icon gets no
     * tint.
     */
    private boolean loadThumbs;

    public CategoryBarAdapter(Instance instance, Context context, CategoryBarListener listener, List<EitvMenuItem> items, boolean loadThumbs) {
        this.instance = instance;
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.loadThumbs = loadThumbs;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CategoryBarViewHolder holder = (CategoryBarViewHolder) viewHolder;
        EitvMenuItem item = items.get(i);
        holder.item = item;
        holder.position = i;

        if (loadThumbs && item.thumb_url != null) {
            ImageLoader.load(context, item.thumb_url, holder.thumb);
        } else {
            // An empty URL counts as absent here, so the entry falls back to its drawable resource
            // id.
            if (item.thumb_url != null && !item.thumb_url.isEmpty()) {
                ImageLoader.load(context, item.thumb_url, holder.thumb);
            } else {
                holder.thumb.setImageResource(item.thumb_id);
            }

            // Theme colours win over the fixed selected and deselected colours; SRC_ATOP paints
            // the colour over the icon's opaque pixels only.
            if (instance != null && ThemeUtils.hasCustomColors()) {
                ThemeUtils.applyIconColor(holder.thumb, instance, item.selected);
            } else {
                if (item.selected) {
                    holder.thumb.setColorFilter(context.getResources().getColor(R.color.category_icon_selected),
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    holder.thumb.setColorFilter(context.getResources().getColor(R.color.category_icon_deselected),
                            PorterDuff.Mode.SRC_ATOP);
                }
            }
        }

        // A null or empty result hides the label, leaving an icon-only entry.
        String text = CurrencyFormatter.format(item.navigation_bar_text, instance);

        if (text == null || text.isEmpty()) {
            holder.text.setVisibility(View.GONE);
        } else {
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(text);

            if (instance != null && ThemeUtils.hasCustomColors()) {
                ThemeUtils.applyTextColor(holder.text, instance);
            }
        }

        // The click handler reads the holder back from the clicked view's tag, so it gets the
        // holder's latest bind.
        holder.layout.setTag(holder);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCategorySelected((CategoryBarViewHolder) v.getTag());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.category_bar_item,
                viewGroup, false);

        return new CategoryBarViewHolder(view);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);

        CategoryBarViewHolder holder = (CategoryBarViewHolder) viewHolder;

        // Clearing the drawable keeps a reused view from showing the previous entry's icon before
        // its next bind.
        holder.thumb.setImageDrawable(null);
    }

    /**
     * Each matching id is selected and every other item cleared; with duplicate ids the last match
     * is the scroll target. Passing null matches nothing, so all selections are cleared and no
     * scroll happens because position stays -1. The whole row is rebound since any entry may have
     * changed.
     */
    void selectItem(String itemId) {
        int position = -1;

        for (int i = 0; i < items.size(); i++) {
            EitvMenuItem item = items.get(i);

            if (item.id.equals(itemId)) {
                item.selected = true;
                position = i;
            } else {
                item.selected = false;
            }
        }

        if (listener != null && position >= 0) {
            listener.scrollTo(position);
        }

        notifyDataSetChanged();
    }

    public class CategoryBarViewHolder extends RecyclerView.ViewHolder {

        EitvMenuItem item;
        int position;
        LinearLayout layout;
        AppCompatImageView thumb;
        AppCompatTextView text;

        public CategoryBarViewHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.category_bar_item_layout);
            thumb = itemView.findViewById(R.id.category_bar_item_thumb);
            text = itemView.findViewById(R.id.category_bar_item_text);
        }
    }
}
