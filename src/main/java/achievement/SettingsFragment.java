/*
 * Embeds the server's account edit page for the current user in a child HtmlFragment and handles
 * the links it reports. A link containing "/edit/success" tells the listener the profile was
 * saved. A link whose last path segment ends in ".pdf" goes to the listener as a download. Any
 * other link is loaded into the same page.
 */
package achievement;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.network.HttpRequester;

import base.BaseDetailFragment;
import utils.ThemeUtils;
import webview.HtmlFragment;
import webview.HtmlListener;

/**
 * The user's account settings: the server's account page, with the session; the files it links to are
 * downloaded through the listener, other links open in place
 */
public class SettingsFragment extends BaseDetailFragment implements HtmlListener {

    private SettingsListener listener;
    private HtmlFragment page;

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment_layout, container, false);
        ThemeUtils.styleLayout(rootView, getInstanceConfig());
        page = new HtmlFragment();
        page.setInstance(getInstanceConfig());
        page.setHtmlListener(this);
        // Needs a current user; the URL is the server's https address followed by
        // management/users/{id}/edit.
        page.setUrl(HttpRequester.SERVER_ADDR_HTTPS + "management/users/" + getCurrentUser().userInfo.id + "/edit");
        getChildFragmentManager().beginTransaction().replace(R.id.settings_page, page).commit();
        return rootView;
    }

    @Override
    public void onUrlSelected(String url) {
        Uri uri = Uri.parse(url);
        String file = uri.getLastPathSegment();
        // Checked before the file rule, so a success link is never treated as a download.
        if (url.contains("/edit/success")) {
            if (listener != null) listener.onProfileEdited();
        } else if (file != null && file.endsWith(".pdf")) {
            if (listener != null) {
                // The id is the file name without ".pdf", so "invoice.pdf" becomes "invoice" and
                // is saved with the "file_" prefix. The match is case-sensitive, so ".PDF" links
                // are loaded in place instead.
                listener.onDownloadRequested(getString(R.string.downloading_file), "file_",
                        file.substring(0, file.length() - 4), url);
            }
        } else {
            page.setUrl(url);
            page.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        page = null;
    }
}
