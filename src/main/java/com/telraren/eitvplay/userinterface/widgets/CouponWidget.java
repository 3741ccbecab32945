/*
 * Lets the user enter a coupon code and apply or remove it, either for a user-group subscription
 * or for a TVOD media purchase, through HttpRequester, with the widget itself serving as the
 * Retrofit callback. The owner supplies the target with setUserGroup or setMediaInfo, plus the
 * payment method and TVOD type, before the button is pressed. submitCoupon and removeCoupon send
 * the requests. onResponse branches on the body's class to update the field, the button label and
 * couponApplied, then notifies the listener.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.UserGroupInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.Coupon;
import com.telraren.eitvcloudapi.network.responses.PayTVODMediaResponse;
import com.telraren.eitvcloudapi.network.responses.SubscribeUserGroupResponse;
import com.google.gson.Gson;

import utils.ThemeUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The raw Callback type lets one onResponse/onFailure pair handle both the user-group and the TVOD
 * response types.
 */
public class CouponWidget extends LinearLayout implements Callback {

    public interface CouponWidgetListener {

        void onTvodSuccess(Coupon coupon, MediaInfo mediaInfo);

        void onSubscribeSuccess(Coupon coupon, UserGroupInfo userGroup);

        void onCouponError();

    }

    private LinearLayout mainLayout;

    private UserGroupInfo userGroup;
    private MediaInfo mediaInfo;

    private AppCompatTextView couponInfoText;
    private CustomInputField couponCodeField;
    private AppCompatTextView addCouponButton;
    /**
     * Set true only when a successful response carries a non-null coupon, and decides whether the
     * single button removes or submits.
     */
    private boolean couponApplied;

    private ProgressBar progressBar;
    private String tvodType;

    private String paymentMethod;

    private RelativeLayout couponLayout;

    private CouponWidgetListener widgetListener;

    public CouponWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.user_group_coupom_layout, this);
        mainLayout = findViewById(R.id.coupom_main_layout);
        couponInfoText = findViewById(R.id.coupon_info_text);
        couponLayout = findViewById(R.id.coupom_layout);
        couponCodeField = findViewById(R.id.coupom_code);
        addCouponButton = findViewById(R.id.add_coupom);
        progressBar = findViewById(R.id.coupon_progress);
        progressBar.setVisibility(GONE);

        couponInfoText.setVisibility(GONE);

        addCouponButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (couponApplied) {
                    removeCoupon();
                } else {
                    submitCoupon();
                }
            }
        });
    }

    private void submitCoupon() {
        String couponName = couponCodeField.getText();
        // An empty code sends nothing and leaves the controls enabled. Otherwise the controls stay
        // disabled until onResponse or onFailure re-enables them.
        if (!couponName.isEmpty()) {
            couponCodeField.setEnabled(false);
            addCouponButton.setEnabled(false);
            progressBar.setVisibility(VISIBLE);

            // The user group takes precedence, so when both targets are set, only the user-group
            // request is sent here.
            if (userGroup != null) {
                HttpRequester.userGroupAddCoupon(this, userGroup.id, couponName, paymentMethod);
            } else if (mediaInfo != null) {
                HttpRequester.tvodAddCoupon(this, mediaInfo.collection, mediaInfo.id, couponName, paymentMethod, tvodType);
            }
        }
    }

    /**
     * A null coupon, for example after a removal request, restores the "add" state with an
     * editable field. A non-null coupon shows its description and locks the field, but keeps the
     * button enabled so it can act as "remove".
     */
    private void updateCouponState(Coupon coupon) {
        if (coupon == null) {
            couponCodeField.setText("");
            addCouponButton.setText(getContext().getString(R.string.add));
            couponCodeField.setEnabled(true);
            addCouponButton.setEnabled(true);
            couponApplied = false;

        } else {
            couponCodeField.setText(coupon.description);
            addCouponButton.setText(getContext().getString(R.string.remove));
            couponCodeField.setEnabled(false);
            addCouponButton.setEnabled(true);
            couponApplied = true;
        }
    }

    // Re-sends the request with an empty coupon code
    private void removeCoupon() {
        progressBar.setVisibility(VISIBLE);
        // Unlike submitCoupon, these checks are independent, so with both targets set two requests
        // go out and onResponse runs once for each. The field and button are not disabled here.
        if (userGroup != null) {
            HttpRequester.userGroupAddCoupon(this, userGroup.id, "", paymentMethod);
        }

        if (mediaInfo != null) {
            HttpRequester.tvodAddCoupon(this, mediaInfo.collection, mediaInfo.id, "", paymentMethod, tvodType);
        }
    }

    public void bindInstance(Instance ins) {
        ThemeUtils.styleLayout(mainLayout, ins);
        ThemeUtils.applyTextColor(couponInfoText, ins);
        ThemeUtils.stylePrimaryButton(addCouponButton, ins);
        ThemeUtils.applyInputFieldStyle(couponCodeField, ins);
        ThemeUtils.styleProgressBar(progressBar, ins);
    }

    /**
     * Swaps the input row for the info text. Nothing in this class shows the input row again.
     */
    public void showCouponInfo() {
        couponInfoText.setVisibility(VISIBLE);
        couponLayout.setVisibility(GONE);
    }

    /**
     * Re-enables input and hides progress, but leaves the field text and couponApplied unchanged,
     * so an applied coupon stays shown as applied.
     */
    @Override
    public void onFailure(Call call, Throwable t) {
        couponCodeField.setEnabled(true);
        addCouponButton.setEnabled(true);
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
            // The request kind is recovered from the body's class, not from which target is set.
            if (response.body() instanceof SubscribeUserGroupResponse) {
                SubscribeUserGroupResponse subscribeUserGroupResponse = (SubscribeUserGroupResponse) response.body();
                updateCouponState(subscribeUserGroupResponse.coupon);
                if (widgetListener != null)
                    widgetListener.onSubscribeSuccess(subscribeUserGroupResponse.coupon, subscribeUserGroupResponse.user_group);
            }

            if (response.body() instanceof PayTVODMediaResponse) {
                PayTVODMediaResponse payTVODMediaResponse = (PayTVODMediaResponse) response.body();
                updateCouponState(payTVODMediaResponse.coupon);
                if (widgetListener != null)
                    widgetListener.onTvodSuccess(payTVODMediaResponse.coupon, payTVODMediaResponse.mediaInfo);
            }
        } else {
            // The error body is parsed as the response class for each target that is set, and only
            // the first coupon error is shown. For example, coupon_errors ["expired"] shows
            // "expired" on the field. A read or parse exception is caught, so the reset below
            // still runs.
            try {
                String errorString = response.errorBody().string();
                if (userGroup != null) {
                    SubscribeUserGroupResponse errorResponse = new Gson().fromJson(errorString, SubscribeUserGroupResponse.class);
                    if (errorResponse.errors != null) {
                        SubscribeUserGroupResponse.Errors errors = errorResponse.errors;
                        List<String> coupon_errors = errors.coupon_errors;
                        if (coupon_errors != null)
                            couponCodeField.setError(coupon_errors.get(0));
                    }
                }

                if (mediaInfo != null) {
                    PayTVODMediaResponse errorResponse = new Gson().fromJson(errorString, PayTVODMediaResponse.class);
                    if (errorResponse.errors != null) {
                        PayTVODMediaResponse.Errors errors = errorResponse.errors;
                        List<String> coupon_errors = errors.coupon_errors;
                        if (coupon_errors != null)
                            couponCodeField.setError(coupon_errors.get(0));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any unsuccessful response clears the field and returns the widget to the "add"
            // state, even if a coupon had been applied before the failed request.
            couponCodeField.setText("");
            addCouponButton.setText(getContext().getString(R.string.add));
            couponApplied = false;
            couponCodeField.setEnabled(true);
            addCouponButton.setEnabled(true);
            if (widgetListener != null)
                widgetListener.onCouponError();
        }

        // Runs on both the success and the error path, so the progress bar is hidden after every
        // response.
        progressBar.setVisibility(GONE);
    }

    /**
     * Flags the field only while it is empty, so a typed code keeps its current error state.
     */
    public void setCouponRequiredError(String text) {
        if (couponCodeField.getText().isEmpty()) {
            couponCodeField.setError(text);
        }
    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * While the widget is visible, a change of payment method clears the error and sends the
     * empty-code request for the current targets. Set the user group or media info before calling
     * this.
     */
    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
        // When the widget is not visible, only the stored method changes and no request is sent.
        if (getVisibility() == VISIBLE) {
            couponCodeField.setError(null);
            removeCoupon();
        }
    }

    public void setTvodType(String tvodType) {
        this.tvodType = tvodType;
    }

    public void setUserGroup(UserGroupInfo userGroup) {
        this.userGroup = userGroup;
    }

    public void setWidgetListener(CouponWidgetListener widgetListener) {
        this.widgetListener = widgetListener;
    }
}
