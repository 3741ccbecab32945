/*
 * Holds currentMethod, which starts as "card", and shows either radio buttons (setPaymentMethods)
 * or a fixed label (setSubscriptionInfo). Buttons are tagged with their method; choose stores the
 * method, check() re-marks the buttons from currentMethod, and the listener gets the method with
 * the stored subscriptionType. An instance kept by setInstance lets rebuilt buttons be styled at
 * once.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;

import java.util.ArrayList;
import java.util.List;

import utils.ThemeUtils;

/**
 * The payment method of the subscribe screen: a choice among the methods a plan or media accepts
 * ("card", "boleto", "coupon"), or the method of the subscription already held
 */
public class PaymentMethodWidget extends LinearLayout {

    public interface PaymentMethodWidgetListener {
        void onPaymentMethodChanged(String method, String subscriptionType);

        void onCardFormToggled(boolean showTokenForm);
    }

    // the methods this screen takes payments by
    private static final List<String> METHODS = List.of("card", "boleto", "coupon");

    private final AppCompatTextView label;
    private final RadioGroup methodsGroup;
    /**
     * Mirrors the group's current buttons for check() and applyInstance.
     */
    private final List<AppCompatRadioButton> buttons = new ArrayList<>();
    private String currentMethod = "card";
    private String subscriptionType;
    private Instance instance;
    private PaymentMethodWidgetListener listener;

    public PaymentMethodWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new AppCompatTextView(context);
        label.setText(R.string.payment_method);
        addView(label);
        methodsGroup = new RadioGroup(context);
        addView(methodsGroup);
    }

    public String getCurrentSelectedMethod() {
        return currentMethod;
    }

    /** Offers the methods of the list this screen takes; the current one stays when it is still offered */
    public void setPaymentMethods(List<String> methods) {
        methodsGroup.removeAllViews();
        buttons.clear();
        List<String> offered = new ArrayList<>();
        // A null list falls back to "card" alone. Unsupported and repeated methods are dropped, so
        // ["pix", "boleto", "boleto", "coupon"] offers "boleto" and "coupon", and a current "card"
        // moves to "boleto".
        for (String method : methods == null ? METHODS.subList(0, 1) : methods) {
            if (METHODS.contains(method) && !offered.contains(method)) offered.add(method);
        }
        // When nothing is offered, currentMethod stays as it was and no buttons are shown.
        if (!offered.isEmpty() && !offered.contains(currentMethod)) currentMethod = offered.get(0);
        for (String method : offered) {
            AppCompatRadioButton button = new AppCompatRadioButton(getContext());
            button.setText(methodName(method));
            button.setTag(method);
            // Each button sets its own state through choose() and check(), not through the group.
            button.setOnClickListener(v -> choose(method));
            methodsGroup.addView(button);
            buttons.add(button);
        }
        check();
        label.setText(R.string.payment_method);
        methodsGroup.setVisibility(VISIBLE);
        // The theme is applied here only if setInstance was called first.
        if (instance != null) applyInstance(instance);
    }

    /** Shows the method of a subscription held; nothing to choose */
    public void setSubscriptionInfo(SubscriptionInfo subscription) {
        // The held method may lie outside METHODS, for example "pix", which methodName still
        // names.
        currentMethod = subscription.payment_method;
        methodsGroup.removeAllViews();
        buttons.clear();
        methodsGroup.setVisibility(GONE);
        label.setText(getContext().getString(R.string.payment_method) + ": " + methodName(subscription.payment_method));
    }

    /** Is the widget set for this subscription type (payment provider) */
    public boolean supportsMethod(String type) {
        // Only an exact match with the stored type counts; null never matches.
        return type != null && type.equals(subscriptionType);
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public void setInstance(Instance instance) {
        this.instance = instance;
    }

    public void applyInstance(Instance instance) {
        ThemeUtils.applyTextColor(label, instance);
        for (AppCompatRadioButton button : buttons) ThemeUtils.applyCheckBoxTheme(button, instance);
    }

    public void setPaymentMethodWidgetListener(PaymentMethodWidgetListener listener) {
        this.listener = listener;
    }

    private void choose(String method) {
        currentMethod = method;
        check();
        // Only user clicks notify; the reselection in setPaymentMethods does not.
        if (listener != null) listener.onPaymentMethodChanged(method, subscriptionType);
    }

    private void check() {
        // Marks only the button whose tag equals currentMethod; with a null method none is marked.
        for (AppCompatRadioButton button : buttons) button.setChecked(button.getTag().equals(currentMethod));
    }

    private String methodName(String method) {
        // A null or unknown method is returned as it is.
        switch (method == null ? "" : method) {
            case "card":
                return getContext().getString(R.string.payment_method_card);
            case "boleto":
                return getContext().getString(R.string.payment_method_boleto);
            case "coupon":
                return getContext().getString(R.string.payment_method_coupon);
            case "pix":
                return getContext().getString(R.string.payment_method_pix);
            default:
                return method;
        }
    }
}
