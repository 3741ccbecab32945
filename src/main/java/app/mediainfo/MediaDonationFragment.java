/*
 * Shows one button that opens the current media item's donation page in an outside viewer such as
 * a browser. The button text comes from the current instance's donation info when there is some,
 * and the theme helper styles the button. The address is built from the media info passed to
 * setMediaInfo, so that call has to come before the button is clicked.
 */
package app.mediainfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.MediaInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import base.BaseDetailFragment;
import utils.ThemeUtils;

public class MediaDonationFragment extends BaseDetailFragment {
    /**
     * Read once, when the fragment object is created, and used for the label check and for styling
     * the button.
     */
    private Instance instance = EitvApplication.getApplication().getCurrentInstance();
    private MediaInfo mediaInfo;
    private AppCompatButton donateButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.media_donation_frag_layout, container, false);
        donateButton = root.findViewById(R.id.media_donation_btn);
        donateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDonationPage();
            }
        });
        // The text set in the layout stays unless there is an instance and the static current
        // instance info holds donation info.
        if (instance != null && EitvApplication.currentInstanceInfo.donationInfo != null) {
            donateButton.setText(EitvApplication.currentInstanceInfo.donationInfo.title);
        }
        styleDonateButton();

        return root;
    }

    private void styleDonateButton() {
        ThemeUtils.stylePrimaryButton(donateButton, instance);
    }

    private void openDonationPage() {
        // The address is built as server base + collection + "/" + id + "/donation"; for example,
        // collection "videos" and id 42 give the base followed by "videos/42/donation".
        String url = HttpRequester.SERVER_ADDR_HTTPS + mediaInfo.collection + "/" + mediaInfo.id + "/donation";
        Uri webpage = Uri.parse(url);
        // ACTION_VIEW lets the system pick an app that can open the web address.
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    @Override
    public void onInstanceChanged(Instance instance) {

    }

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
