/*
 * Lists rentals and purchases as RecyclerView rows, building on MediaListAdapter. Binding a
 * TvOdInfo derives the item's collection and type from subscriptable_type, loads its thumbnail,
 * and labels it either as a purchase or as a rental with its period length and end date. It then
 * colours the status label. The holder keeps the ids and path so that tap handlers, created once
 * per holder, report the current row to the TvodActionListener, and binding the last position asks
 * the paging listener for the next page.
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
import com.telraren.eitvcloudapi.model.TvOdInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import utils.DateUtils;
import utils.ThemeUtils;
import images.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.media.MediaListAdapter;

public class TvodAdapter extends MediaListAdapter {

    /*
     * FIELDS
     */
    private Context context;
    private TvodActionListener listener;
    private Instance instance;
    private LayoutInflater inflater;

    /*
     * CONSTRUCTOR
     */
    public TvodAdapter(Context context, Instance instance, User user) {
        super(instance, user, false, false, null);
        this.context = context;
        this.instance = instance;
        this.inflater = LayoutInflater.from(EitvApplication.getApplication());
    }

    /*
     * DEFAULT METHODS
     */
    @Override
    public RecyclerView.ViewHolder createMediaHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.user_tvods_layout, parent, false);
        return new TvodAdapter.TvodViewHolder(view);
    }

    public void setListener(TvodActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        super.onBindViewHolder(viewHolder, position);

        // Base binding runs first; only this adapter's own holders get the fields below filled.
        if (viewHolder instanceof TvodViewHolder) {
            TvodViewHolder holder = (TvodViewHolder) viewHolder;

            TvOdInfo info = (TvOdInfo) items.get(position);
            // The type is lowercased and an s is appended to give the collection, so Video gives
            // type video and collection videos. The same two values build the thumbnail URL and go
            // to the view callback.
            String subType = info.subscriptable_type.toLowerCase();
            String collection = subType + "s";
            // Stored on the holder because its click handlers, built once in the constructor, must
            // report the item the recycled holder now shows.
            holder.id = info.id;
            holder.subscriptableId = info.subscriptable_id;
            holder.resourcePath = collection;
            holder.resourceType = subType;

            Context ctx = EitvApplication.getApplication();

            String imageURL = HttpRequester.SERVER_ADDR_HTTPS + collection + "/" + info.subscriptable_id + "/retrieve?format=thumb";
            ImageLoader.load(ctx, imageURL, holder.thumbnail);
            holder.title.setText(info.name);
            // A duration of purchase shows the purchase text with the perpetual duration in
            // parentheses; every other duration is labelled as a rental.
            boolean purchase = info.duration.equals("purchase");
            if (purchase) {
                holder.date.setText(String.format("%s (%s)", ctx.getString(R.string.purchase), ctx.getString(R.string.subscription_duration_perpetual)));
            } else {
                // Calculate period
                Date sd = null;
                // Both dates are read as yyyy-MM-dd. A null field, or a null from parseDate,
                // leaves the label as the bare rental text.
                if(info.current_period_start != null) {
                    sd = DateUtils.parseDate(info.current_period_start, "yyyy-MM-dd");
                }
                Date ed = null;
                if(info.current_period_end != null) {
                    ed = DateUtils.parseDate(info.current_period_end, "yyyy-MM-dd");
                }
                if (sd != null && ed != null) {
                    // Whole days between start and end: milliseconds are divided by 86,400,000 and
                    // any remainder is dropped.
                    long duration = (ed.getTime() - sd.getTime()) / (1000 * 60 * 60 * 24);
                    int diff = (int) duration;
                    String sdiff;
                    // Periods longer than two days are shown in days; shorter ones are shown in
                    // hours at 24 per day, so one day reads 24 hours and two days read 48.
                    if (diff > 2)
                        sdiff = ctx.getString(R.string._for_) + " " + diff + " " + ctx.getString(R.string.days);
                    else
                        sdiff = ctx.getString(R.string._for_) + " " + diff * 24 + " " + ctx.getString(R.string.hours);
                    // Calculate date format
                    String edStr = info.current_period_end;
                    // The end date is parsed again and shown as dd/MM/yyyy. If parsing throws, the
                    // raw yyyy-MM-dd string stays in edStr and is shown instead.
                    try {
                        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        ed = parser.parse(info.current_period_end);
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                        edStr = formatter.format(ed);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The label has two lines: the rental text with the period length, then the
                    // duration string with the end date.
                    String sexp = "\n" + ctx.getString(R.string.duration) + ": " + edStr;
                    holder.date.setText(ctx.getString(R.string.rental) + " " + sdiff + sexp);
                } else {
                    holder.date.setText(ctx.getString(R.string.rental));
                }
            }
            switch (info.status) {
                case "paid":
                    holder.situation.setText(ctx.getResources().getString(R.string.subscription_status_paid));
                    holder.situation.setBackgroundColor(ContextCompat.getColor(ctx, R.color.status_paid_color));
                    break;
                case "pending":
                    holder.situation.setText(ctx.getResources().getString(R.string.subscription_status_pending));
                    holder.situation.setBackgroundColor(ContextCompat.getColor(ctx, R.color.status_pending_color));
                    break;
                case "expired":
                    holder.situation.setText(ctx.getResources().getString(R.string.subscription_status_expired));
                    holder.situation.setBackgroundColor(ContextCompat.getColor(ctx, R.color.status_expired_color));
                    break;
                // Unknown statuses clear both text and background, so a recycled row does not keep
                // the previous row's status.
                default:
                    holder.situation.setText("");
                    holder.situation.setBackgroundColor(Color.TRANSPARENT);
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
            // Each bind of the last position calls loadNextPage; the listener decides whether
            // another page exists.
            if (position == items.size() - 1)
                pagingListener.loadNextPage();
        }

    }



    /*
     * INNER CLASS
     */
    public class TvodViewHolder extends RecyclerView.ViewHolder {

        /*
         * FIELDS
         */
        String id;
        String subscriptableId;
        String resourcePath;
        String resourceType;
        LinearLayout layout;
        AppCompatImageView thumbnail;
        AppCompatTextView title;
        AppCompatTextView date;
        AppCompatTextView situation;
        AppCompatImageView menu;

        /*
         * CONSTRUCTOR
         */
        public TvodViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once here, and the ids must exist in user_tvods_layout.
            layout = itemView.findViewById(R.id.tvod_main_layout);
            thumbnail = itemView.findViewById(R.id.tvod_thumbnail);
            title = itemView.findViewById(R.id.tvod_title);
            date = itemView.findViewById(R.id.tvod_date);
            situation = itemView.findViewById(R.id.tvod_situation);
            menu = itemView.findViewById(R.id.tvod_menu);

            // The overflow icon opens a popup from popup_user_tvod. Its view entry reports the
            // item id, collection and type set at bind time, and its info entry reports the
            // record's own id.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(context, menu);

                    popup.getMenuInflater().inflate(R.menu.popup_user_tvod, popup.getMenu());

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.view_tvod_id:
                                    if (listener != null)
                                        listener.onViewTvod(subscriptableId, resourcePath, resourceType);
                                    return true;

                                case R.id.info_tvod_id:
                                    if (listener != null)
                                        listener.onInfoTvod(id);
                                    return true;

                                default:
                                    // Any other entry is still reported as handled, so the click
                                    // counts as consumed.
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
                        listener.onViewTvod(subscriptableId, resourcePath, resourceType);
                }
            };

            thumbnail.setOnClickListener(clickListener);
            title.setOnClickListener(clickListener);
            date.setOnClickListener(clickListener);
            situation.setOnClickListener(clickListener);
        }
    }

}
