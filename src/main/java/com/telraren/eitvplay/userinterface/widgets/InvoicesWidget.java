/*
 * Each showInvoices call rebuilds the whole widget: a header, one row per invoice, and a download
 * button when the first invoice has a url, then the theme. texts keeps the header and rows so
 * applyInstance can recolor them later; the download button is styled on its own. A null or empty
 * invoice list leaves the widget empty and calls onEmptyCallback.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Invoice;
import com.telraren.eitvcloudapi.model.InvoiceError;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utils.ThemeUtils;

/**
 * The invoices of a subscription (date, value, status), with the download of the latest one
 */
public class InvoicesWidget extends LinearLayout {

    public interface InvoicesWidgetListener {
        void showErrorMessage(String message);

        void onEmptyCallback();

        void onFragmentChanged(Fragment fragment);
    }

    /**
     * Holds only the header and the invoice rows, not the download button.
     */
    private final List<AppCompatTextView> texts = new ArrayList<>();
    private InvoicesWidgetListener widgetListener;
    private BankSlipFormWidget.BankSlipListener bankSlipListener;

    public InvoicesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void showInvoices(Instance instance, SubscriptionInfo subscription, String currency) {
        // Old rows are removed first, so repeated calls do not stack rows.
        removeAllViews();
        texts.clear();
        if (subscription.invoices == null || subscription.invoices.isEmpty()) {
            if (widgetListener != null) widgetListener.onEmptyCallback();
            return;
        }
        texts.add(addText(getContext().getString(R.string.invoices)));
        for (Invoice invoice : subscription.invoices) {
            // With currency "R$" and value 12.5 this gives "R$ 12,50"; the replace turns a decimal
            // point into a comma, and leaves the text as it is when the locale already uses a
            // comma.
            String value = currency + " " + String.format(Locale.getDefault(), "%.2f", invoice.value).replace(".", ",");
            AppCompatTextView row = addText(invoice.date + " - " + value + " - " + statusName(invoice.status));
            texts.add(row);
            // Only invoices with errors are clickable; a click joins each error's toString with no
            // separator.
            if (invoice.errors != null && !invoice.errors.isEmpty()) {
                row.setOnClickListener(v -> {
                    StringBuilder message = new StringBuilder();
                    for (InvoiceError error : invoice.errors) message.append(error);
                    if (widgetListener != null) widgetListener.showErrorMessage(message.toString());
                });
            }
        }
        // what is downloaded is the latest invoice
        String url = subscription.invoices.get(0).url;
        // A null or empty url of the first invoice means no download button.
        if (url != null && !url.isEmpty()) {
            AppCompatTextView downloadButton = addText(getContext().getString(R.string.invoice_download));
            downloadButton.setOnClickListener(v -> {
                // The click only notifies bankSlipListener; no url is passed along.
                if (bankSlipListener != null) bankSlipListener.onDownloadRequested();
            });
            ThemeUtils.stylePrimaryButton(downloadButton, instance);
        }
        applyInstance(instance);
    }

    public void applyInstance(Instance instance) {
        ThemeUtils.styleLayout(this, instance);
        for (AppCompatTextView text : texts) ThemeUtils.applyTextColor(text, instance);
    }

    public void setWidgetListener(InvoicesWidgetListener widgetListener) {
        this.widgetListener = widgetListener;
    }

    public void setBankSlipWidgetListener(BankSlipFormWidget.BankSlipListener bankSlipListener) {
        this.bankSlipListener = bankSlipListener;
    }

    private AppCompatTextView addText(String text) {
        AppCompatTextView view = new AppCompatTextView(getContext());
        view.setText(text);
        addView(view);
        return view;
    }

    private String statusName(String status) {
        // A null status falls to the default and comes back as null; unknown statuses are shown as
        // they are.
        switch (status == null ? "" : status) {
            case "paid":
                return getContext().getString(R.string.invoice_status_paid);
            case "pending":
                return getContext().getString(R.string.invoice_status_pending);
            case "canceled":
                return getContext().getString(R.string.invoice_status_canceled);
            case "expired":
                return getContext().getString(R.string.invoice_status_expired);
            default:
                return status;
        }
    }
}
