/*
 * Shows the user's subscription plans as RecyclerView rows, building on MediaListAdapter. Each
 * bound row gets a thumbnail fetched from the server, the plan name, a duration label from
 * formatDuration and a coloured status label. The holder stores the row's user group id, so click
 * handlers created once per holder report whichever plan it currently shows to the
 * SubscriptionActionListener. Binding the last position asks the paging listener for the next
 * page.
 */
package achievement;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import utils.ThemeUtils;
import images.ImageLoader;

import app.media.MediaListAdapter;

public class SubscriptionAdapter extends MediaListAdapter {

    /*
     * FIELDS
     */
    private Context context;
    private SubscriptionActionListener listener;
    /**
     * Passed to ThemeUtils.applyTextColor for the title and date.
     */
    private Instance instance;
    private LayoutInflater inflater;

    /*
     * CONSTRUCTOR
     */
    public SubscriptionAdapter(Context context, Instance instance, User user, boolean guest, boolean channelist) {
        super(instance, user, guest, channelist, null);
        this.context = context;
        this.instance = instance;
        this.inflater = LayoutInflater.from(EitvApplication.getApplication());
    }

    /*
     * HELPER METHODS
     */
    private String formatDuration(String duration, boolean recurrent) {
        // Maps a duration code to label text. Recurrent plans get the short per-period string,
        // while one-off plans get the matching subscription_duration_ string cut before its last
        // space.
        Context context = EitvApplication.getApplication();
        switch (duration) {
            case "monthly":
                if (recurrent)
                    return context.getString(R.string.monthly);
                else {
                    String txt = context.getString(R.string.subscription_duration_monthly);
                    // The string must contain a space: when it has none, lastIndexOf gives -1 and
                    // substring throws for that index. A three-word string keeps its first two
                    // words.
                    return txt.substring(0, txt.lastIndexOf(" "));
                }
            case "quarterly":
                if (recurrent)
                    return context.getString(R.string.quarterly);
                else {
                    String txt = context.getString(R.string.subscription_duration_quarterly);
                    return txt.substring(0, txt.lastIndexOf(" "));
                }
            case "semiannual":
                if (recurrent)
                    return context.getString(R.string.semiannual);
                else {
                    String txt = context.getString(R.string.subscription_duration_semiannual);
                    return txt.substring(0, txt.lastIndexOf(" "));
                }
            case "triannually":
                if (recurrent)
                    return context.getString(R.string.triannually);
                else {
                    String txt = context.getString(R.string.subscription_duration_triannually);
                    return txt.substring(0, txt.lastIndexOf(" "));
                }
            case "annual":
                if (recurrent)
                    return context.getString(R.string.annual);
                else {
                    String txt = context.getString(R.string.subscription_duration_annual);
                    return txt.substring(0, txt.lastIndexOf(" "));
                }
            case "biennial":
                if (recurrent)
                    return context.getString(R.string.biennial);
                else {
                    String txt = context.getString(R.string.subscription_duration_biennial);
                    return txt.substring(0, txt.lastIndexOf(" "));
                }
            case "perpetual":
                // Perpetual ignores the recurrent flag and keeps the whole string.
                return context.getString(R.string.subscription_duration_perpetual);
            default:
                // Unlisted codes give an empty label rather than failing.
                return "";
        }
    }

    /*
     * DEFAULT METHODS
     */
    @Override
    public RecyclerView.ViewHolder createMediaHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.user_subscription_layout, parent, false);
        return new SubscriptionViewHolder(view);
    }

    /**
     * With no listener set, row taps and menu choices do nothing.
     */
    public void setListener(SubscriptionActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Base binding runs first; plan fields are filled only for this adapter's own holder type,
        // and other holders go straight to the paging check.
        super.onBindViewHolder(viewHolder, position);

        if (viewHolder instanceof SubscriptionViewHolder) {
            SubscriptionViewHolder holder = (SubscriptionViewHolder) viewHolder;

            SubscriptionInfo info = (SubscriptionInfo) items.get(position);
            // Kept on the holder because its click handlers are created once, in the constructor,
            // and must report the plan the recycled holder now shows.
            holder.userGroupId = info.user_group_id;
            Context ctx = EitvApplication.getApplication();
            // The thumbnail is fetched by group id from the server's user_groups collection in
            // thumb format, and ImageLoader places it into the holder's image view.
            String imageURL = HttpRequester.SERVER_ADDR_HTTPS + "user_groups/" + info.user_group_id + "/retrieve?format=thumb";
            ImageLoader.load(ctx, imageURL, holder.thumbnail);
            holder.title.setText(info.name);
            // For example, monthly with recurrent false shows the monthly duration string without
            // its last word, while recurrent true shows the plain monthly string.
            holder.date.setText(formatDuration(info.duration, info.recurrent));
            // Four statuses set text and colour; any other status leaves the label unchanged from
            // the last bind.
            switch (info.status) {
                case "paid":
                    holder.situation.setText(ctx.getString(R.string.subscription_status_paid));
                    holder.situation.setBackgroundColor(ContextCompat.getColor(ctx, R.color.status_paid_color));
                    break;
                case "canceled":
                    holder.situation.setText(ctx.getString(R.string.subscription_status_canceled));
                    holder.situation.setBackgroundColor(ContextCompat.getColor(ctx, R.color.status_canceled_color));
                    break;
                case "pending":
                    holder.situation.setText(ctx.getString(R.string.subscription_status_pending));
                    holder.situation.setBackgroundColor(ContextCompat.getColor(ctx, R.color.status_pending_color));
                    break;
                case "expired":
                    holder.situation.setText(ctx.getString(R.string.subscription_status_expired));
                    holder.situation.setBackgroundColor(ContextCompat.getColor(ctx, R.color.status_expired_color));
                    break;
            }

            // With custom theme colours, the row is tinted with the body font colour passed
            // through adjustAlpha at 0.15.
            if (ThemeUtils.hasCustomColors()) {
                int color = Color.parseColor(EitvApplication.currentInstanceInfo.color_body_font);
                int newColor = ThemeUtils.adjustAlpha(color, 0.15f);
                holder.layout.setBackgroundColor(newColor);
            }

            ThemeUtils.applyTextColor(holder.title, instance);
            ThemeUtils.applyTextColor(holder.date, instance);

        }

        // Implement paging on the list
        if (pagingListener != null) {
            // Each bind of the last position calls loadNextPage; the fragment decides whether
            // another page exists.
            if (position == items.size() - 1)
                pagingListener.loadNextPage();
        }

    }



    /*
     * INNER CLASS
     */
    public class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        /*
         * FIELDS
         */
        String userGroupId;
        LinearLayout layout;
        AppCompatImageView thumbnail;
        AppCompatTextView title;
        AppCompatTextView date;
        AppCompatTextView situation;
        AppCompatImageView menu;

        /*
         * CONSTRUCTOR
         */
        public SubscriptionViewHolder(View itemView) {
            // Views are looked up once here, and the ids must exist in user_subscription_layout.
            super(itemView);
            layout = itemView.findViewById(R.id.subscription_main_layout);
            thumbnail = itemView.findViewById(R.id.subscription_thumbnail);
            title = itemView.findViewById(R.id.subscription_title);
            date = itemView.findViewById(R.id.subscription_date);
            situation = itemView.findViewById(R.id.subscription_situation);
            menu = itemView.findViewById(R.id.subscription_menu);

            // The overflow icon opens a popup from popup_user_plans anchored on that icon. Its
            // view and info entries send this holder's current userGroupId to the matching
            // listener method.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, menu);
                    popup.getMenuInflater().inflate(R.menu.popup_user_plans, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.view_plan_id:
                                    if (listener != null)
                                        listener.onViewClick(userGroupId);
                                    return true;

                                case R.id.info_plan_id:
                                    if (listener != null)
                                        listener.onInfoClick(userGroupId);
                                    return true;

                                default:
                                    // Any other entry is still reported as handled, so the popup
                                    // treats the click as consumed.
                                    return true;
                            }
                        }
                    });
                    popup.show();
                }
            });

            // Tapping the thumbnail, title, date or status label acts like choosing the menu's
            // view entry.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onViewClick(userGroupId);
                }
            };

            thumbnail.setOnClickListener(clickListener);
            title.setOnClickListener(clickListener);
            date.setOnClickListener(clickListener);
            situation.setOnClickListener(clickListener);
        }
    }

}
