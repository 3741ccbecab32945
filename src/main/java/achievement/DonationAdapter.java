/*
 * Shows donations as RecyclerView rows, building on MediaListAdapter, whose items list and
 * pagingListener it reuses. createMediaHolder inflates each row, and DonationViewHolder caches
 * that row's views. onBindViewHolder then fills in the name, a formatted amount and a coloured
 * status label from the Donation at that position. Binding the last position asks the paging
 * listener for another page, and DonationsFragment answers by appending the new donations to this
 * adapter.
 */
package achievement;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Donation;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvplay.EitvApplication;
import androidx.core.content.ContextCompat;
import utils.ThemeUtils;

import java.util.Locale;

import app.media.MediaListAdapter;

public class DonationAdapter extends MediaListAdapter {

    /*
     * FIELDS
     */
    private Instance instance;
    private LayoutInflater inflater;

    /*
     * CONSTRUCTOR
     */
    public DonationAdapter(Instance instance, User user) {
        super(instance, user, false, false, null);
        this.instance = instance;
        inflater = LayoutInflater.from(EitvApplication.getApplication());
    }

    /*
     * DEFAULT METHODS
     */
    @Override
    public RecyclerView.ViewHolder createMediaHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.user_donation_layout, parent, false);
        return new DonationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // MediaListAdapter binds first. The donation fields below are filled only for holders this
        // class created, so any other holder type from the base adapter skips straight to the
        // paging check.
        super.onBindViewHolder(viewHolder, position);

        if (viewHolder instanceof DonationViewHolder) {
            DonationViewHolder holder = (DonationViewHolder) viewHolder;

            // Any position that gets a DonationViewHolder must hold a Donation in items, or this
            // cast throws ClassCastException.
            Donation donation = (Donation) items.get(position);

            holder.title.setText(donation.name);

            // The value is divided by 100, printed with two decimals, has its dot swapped for a
            // comma, and is shown after the instance's currency symbol. For example, 1999 becomes
            // 19.99, then "19,99", so the text is the symbol followed by 19,99.
            double val = ((double) donation.value) / 100;
            String s = String.format(Locale.getDefault(), "%.2f", val).replace('.', ',');
            holder.value.setText(String.format("%s%s", EitvApplication.currentInstanceInfo.subscription_currency_symbol, s));

            Context ctx = EitvApplication.getApplication();
            // Only these three statuses set the label's text and colour; any other status leaves
            // the label as the holder last had it.
            switch (donation.status) {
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
            }

            // With custom theme colours, the row background is the body font colour passed through
            // adjustAlpha with a factor of 0.15, so the tint follows the theme's text colour.
            if (ThemeUtils.hasCustomColors()) {
                int color = Color.parseColor(EitvApplication.currentInstanceInfo.color_body_font);
                int newColor = ThemeUtils.adjustAlpha(color, 0.15f);
                holder.layout.setBackgroundColor(newColor);
            }

            ThemeUtils.applyTextColor(holder.title, instance);
            ThemeUtils.applyTextColor(holder.value, instance);

        }

        // Implement paging on the list
        if (pagingListener != null) {
            // Every bind of the last position calls loadNextPage, so the fragment's own pagination
            // check is what stops requests after the final page.
            if (position == items.size() - 1)
                pagingListener.loadNextPage();
        }

    }




    /*
     * INNER CLASS
     */
    public class DonationViewHolder extends RecyclerView.ViewHolder {

        /*
         * FIELDS
         */
        LinearLayout layout;
        AppCompatTextView title;
        AppCompatTextView value;
        AppCompatTextView situation;

        /*
         * CONSTRUCTOR
         */
        public DonationViewHolder(View itemView) {
            // Looks up the row's views once, so that binding only sets their contents; these ids
            // must exist in user_donation_layout.
            super(itemView);
            layout = itemView.findViewById(R.id.donation_main_layout);
            title = itemView.findViewById(R.id.donation_title);
            value = itemView.findViewById(R.id.donation_value);
            situation = itemView.findViewById(R.id.donation_situation);
        }
    }

}
