package com.telraren.eitvplay.userinterface.widgets;

import java.util.ArrayList;
import java.util.List;

import com.telraren.eitvcloudapi.model.UserGroupInfo;

/**
 * The plan (or TVOD price) options of the subscribe screen: one is checked at a time, and the listener hears of it
 */
public class PlanSelector {

    public interface PlanSelectionListener {
        void onPlanOrPriceSelected(Object selected);
    }

    private final List<PlanOptionView> options = new ArrayList<>();
    private PlanOptionView selected;
    private String paymentMethod;
    private PlanSelectionListener listener;

    public void clear() {
        options.clear();
        selected = null;
    }

    public void add(PlanOptionView option) {
        options.add(option);
        // Clicking an option selects it just as select would, and tells the listener.
        option.setOnClickListener(v -> choose(option));
    }

    public int size() {
        return options.size();
    }

    /** Checks the option of this plan or price; the first one that can be chosen when none matches */
    public void select(Object item) {
        // The first pass takes the first enabled option as the fallback. The second pass replaces
        // it with the last enabled option holding the same item. A null item keeps the fallback.
        PlanOptionView chosen = null;
        for (PlanOptionView option : options) {
            if (option.isEnabled() && chosen == null) chosen = option;
        }
        for (PlanOptionView option : options) {
            if (option.isEnabled() && item != null && sameItem(option.getItem(), item)) chosen = option;
        }
        // With no enabled option nothing changes: the previous selection stays and the listener
        // isn't told.
        if (chosen != null) choose(chosen);
    }

    public Object getSelectedItem() {
        return selected == null ? null : selected.getItem();
    }

    /** Instalments apply to card payments only */
    public int getInstallments() {
        // Any other payment method, or none set, gives 1.
        return selected != null && "card".equals(paymentMethod) ? selected.getInstallments() : 1;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setListener(PlanSelectionListener listener) {
        this.listener = listener;
    }

    private void choose(PlanOptionView option) {
        selected = option;
        // Unchecks every other option, so only one is checked.
        for (PlanOptionView other : options) other.setChecked(other == option);
        if (listener != null) listener.onPlanOrPriceSelected(option.getItem());
    }

    // plans come in separate copies (intent extras, reloaded groups): the same duration is the same plan
    private static boolean sameItem(Object a, Object b) {
        if (a instanceof UserGroupInfo.PlanItem && b instanceof UserGroupInfo.PlanItem) {
            return ((UserGroupInfo.PlanItem) a).getName().equals(((UserGroupInfo.PlanItem) b).getName());
        }
        return a.equals(b);
    }
}
