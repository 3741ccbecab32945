/*
 * Builds one ViewPager page per enabled plan of a user group, showing the plan's localized period
 * name and its price. The constructor filters the plans once, so getCount, getItem and
 * instantiateItem all index the same filtered list. Each page view is created, themed and added to
 * the container in instantiateItem and removed again in destroyItem, with the view itself serving
 * as the page key.
 */
package app.usergroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.CurrencyFormatter;
import utils.ThemeUtils;

/**
 * The plans of a user group, one page each (name and price), in the pager of a row of the plans list.
 */
public class PlansPagerAdapter extends PagerAdapter {

    private final Context context;
    private final UserGroupInfo groupInfo;
    private final Instance instance;
    /**
     * Holds only plans whose enabled flag is 1; stays empty when the group has no plans object,
     * giving a pager with no pages.
     */
    private final List<UserGroupInfo.PlanItem> plans = new ArrayList<>();

    PlansPagerAdapter(Context context, UserGroupInfo groupInfo, Instance instance) {
        this.context = context;
        this.groupInfo = groupInfo;
        this.instance = instance;
        if (groupInfo.plans != null) {
            for (UserGroupInfo.PlanItem plan : groupInfo.plans.getPlans()) {
                if (plan.enabled == 1) {
                    plans.add(plan);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    // The plan of a page (null when the group has none)
    public Object getItem(int position) {
        return position < plans.size() ? plans.get(position) : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UserGroupInfo.PlanItem plan = plans.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.user_group_plan_item, container, false);
        AppCompatTextView name = view.findViewById(R.id.plan_item_name);
        AppCompatTextView price = view.findViewById(R.id.plan_item_price);

        name.setText(planName(plan.getName()));
        if (groupInfo.payment_gateway != null) {
            // full_price is in hundredths: 1990 becomes 19.90, formatted as "19.90" and shown as
            // "19,90" after the dot is replaced; a default locale that already uses a comma leaves
            // nothing to replace.
            String value = String.format(Locale.getDefault(), "%.2f", plan.full_price / 100.0).replace(".", ",");
            price.setText(CurrencyFormatter.formatCurrency(groupInfo.payment_gateway.currency) + value);
        }
        else {
            // Without a payment gateway there is no currency to show, so the price view is hidden
            // rather than left blank.
            price.setVisibility(View.GONE);
        }
        ThemeUtils.applyTextColor(name, instance);
        ThemeUtils.applyTextColor(price, instance);

        // PagerAdapter expects instantiateItem to attach the page itself; the returned view is
        // then matched by isViewFromObject.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Maps the server's period keys to string resources; any other key is shown with the perpetual
     * subscription label.
     */
    private String planName(String name) {
        switch (name) {
            case "monthly":
                return context.getString(R.string.monthly);
            case "quarterly":
                return context.getString(R.string.quarterly);
            case "triannually":
                return context.getString(R.string.triannually);
            case "semiannual":
                return context.getString(R.string.semiannual);
            case "annual":
                return context.getString(R.string.annual);
            case "biennial":
                return context.getString(R.string.biennial);
            default:
                return context.getString(R.string.subscription_duration_perpetual);
        }
    }
}
