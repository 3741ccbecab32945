/*
 * Shows a channel's picture, name and plain description. When the channel has a non-empty HTML
 * description, it also adds a compact HtmlFragment with it in a child container. setChannelInfo
 * must be called before the view is built, since onCreateView reads it without a null check. The
 * HTML listener is passed on to the child so the links it reports reach the caller.
 */
package app.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.ChannelInfo;

import base.BaseDetailFragment;
import images.ImageLoader;
import utils.ThemeUtils;
import webview.HtmlFragment;
import webview.HtmlListener;

/**
 * The head of a channel's page: its picture, name and description, and its HTML description when it has one.
 */
public class ChannelInfoFragment extends BaseDetailFragment {

    private ChannelInfo channelInfo;
    /**
     * May be null, and then the child HtmlFragment gets a null listener.
     */
    private HtmlListener htmlListener;

    public void setChannelInfo(ChannelInfo channelInfo) {
        this.channelInfo = channelInfo;
    }

    // Hears the links of the HTML description
    public void setHtmlListener(HtmlListener htmlListener) {
        this.htmlListener = htmlListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.channel_info_fragment_layout, container, false);
        AppCompatImageView thumbView = rootView.findViewById(R.id.channel_info_thumb);
        AppCompatTextView nameView = rootView.findViewById(R.id.channel_info_name);
        AppCompatTextView descriptionView = rootView.findViewById(R.id.channel_info_description);

        ImageLoader.load(inflater.getContext(), channelInfo.thumb_url, thumbView);
        nameView.setText(channelInfo.name);
        descriptionView.setText(channelInfo.description);
        ThemeUtils.applyTextColor(nameView, getInstanceConfig());
        ThemeUtils.applyTextColor(descriptionView, getInstanceConfig());

        // Null and "" both skip the HTML part, leaving its container empty.
        if (channelInfo.html_description != null && !channelInfo.html_description.isEmpty()) {
            HtmlFragment fragment = new HtmlFragment();
            fragment.setCompact(true);
            fragment.onInstanceChanged(getInstanceConfig());
            fragment.setHtml(channelInfo.html_description);
            fragment.setHtmlListener(htmlListener);
            // Allowing state loss means the commit does not throw if the state was already saved,
            // but the child may then be missing after a restore.
            getChildFragmentManager().beginTransaction().replace(R.id.channel_info_html, fragment).commitAllowingStateLoss();
        }
        return rootView;
    }
}
