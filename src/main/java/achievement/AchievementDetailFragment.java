/*
 * Shows one achievement's details: name, points, plain description, and optionally an HTML
 * description and a certificate page, each embedded as a child HtmlFragment. The achievement,
 * user, downloader and HTML listener arrive through setters and must be set before onCreateView,
 * which reads them to build the view. Theme colors come from the application's current instance,
 * not from setInstance. When certificates are off for the instance or the achievement is blocked,
 * points show disabled with a blocked label; otherwise the certificate page and PDF download
 * appear only if the achievement has a certificate.
 */
package achievement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentTransaction;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Achievement;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.widgets.FixedAspectRatioFrameLayout;

import java.util.Locale;

import base.BaseDetailFragment;
import webview.HtmlFragment;
import webview.HtmlListener;
import utils.ThemeUtils;

public class AchievementDetailFragment extends BaseDetailFragment {

    private Achievement achievement;
    private User user;
    private CertificateDownloader downloader;
    /**
     * Captured from the application when the fragment object is constructed, and used for both
     * theming and the embedded HTML fragments.
     */
    private Instance instance = EitvApplication.getApplication().getCurrentInstance();

    private HtmlListener htmlListener;

    @Override
    public void setInstance(Instance instance) {
        // Ignored: the instance is taken from the application.
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Applies the theme to the name, points, description and download button. It needs rootView to
     * be inflated, so it runs at the end of onCreateView.
     */
    public void bindDetails(Instance instance) {
        AppCompatTextView textView = rootView.findViewById(R.id.achievement_detail_name);
        AppCompatTextView points = rootView.findViewById(R.id.achievement_detail_points);
        AppCompatTextView download = rootView.findViewById(R.id.achievement_detail_download);
        AppCompatTextView descPrefix = rootView.findViewById(R.id.achievement_detail_desc);
        ThemeUtils.applyTextColor(textView, instance);
        ThemeUtils.applyTextColor(points, instance);
        ThemeUtils.applyTextColor(descPrefix, instance);
        ThemeUtils.stylePrimaryButton(download, instance);
    }

    public void setAchievement(Achievement achievement) {
        this.achievement = achievement;
    }

    public void setDownloader(CertificateDownloader downloader) {
        this.downloader = downloader;
    }

    public void setHtmlListener(HtmlListener htmlListener) {
        this.htmlListener = htmlListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored in the base class's field so that bindDetails can find the same views later.
        rootView = inflater.inflate(R.layout.user_achievement_detail, container, false);
        TextView textView = rootView.findViewById(R.id.achievement_detail_name);
        AppCompatTextView points = rootView.findViewById(R.id.achievement_detail_points);
        AppCompatTextView download = rootView.findViewById(R.id.achievement_detail_download);
        TextView desc = rootView.findViewById(R.id.achievement_detail_desc);
        LinearLayout webDesc = rootView.findViewById(R.id.achievement_detail_htm_desc);
        FixedAspectRatioFrameLayout webView = rootView.findViewById(R.id.achievement_detail_web_certificate);

        textView.setText(achievement.name);
        boolean achievementCertificate = EitvApplication.currentInstanceInfo.achievement_certificate;
        // Both conditions must hold for the certificate branch; failing either one leads to the
        // disabled, blocked-labelled points below.
        if (achievementCertificate && !achievement.blocked) {
            if (achievement.certificate) {
                // Show the certificate page and offer it as a PDF download
                HtmlFragment htmlFragment = new HtmlFragment();
                htmlFragment.setInstance(instance);
                htmlFragment.setHtmlListener(htmlListener);

                // Builds the certificate page URL as users/{userId}/achievements/{id}/play, so
                // setUser must have been called before this runs.
                String path = HttpRequester.SERVER_ADDR_HTTPS +
                        "users/" + user.userInfo.id + "/achievements/" + achievement.id + "/play";
                htmlFragment.setUrl(path);
                // Uses the child fragment manager so the embedded page is tied to this fragment;
                // replace swaps out any fragment already in that container.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(webView.getId(), htmlFragment);
                transaction.commit();
                webView.setVisibility(View.VISIBLE);

                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When no downloader has been set, tapping the button does nothing.
                        if (downloader != null) {
                            String filePrefix = "cert_";
                            // The PDF lives at users/{userId}/achievements/{id}.pdf; the title
                            // text, the "cert_" prefix and the achievement id are passed along
                            // with it.
                            String url = HttpRequester.SERVER_ADDR_HTTPS +
                                    "users/" + user.userInfo.id + "/achievements/" + achievement.id
                                    + ".pdf";
                            downloader.download(getString(R.string.downloading_certificate),
                                    filePrefix, achievement.id, url);
                        }
                    }
                });
                download.setVisibility(View.VISIBLE);
            } else {
                // In this case the certificate container keeps the visibility its layout defines.
                download.setVisibility(View.GONE);
            }
            points.setText(String.format(Locale.getDefault(), "+%d", achievement.points));
            points.setEnabled(true);
        } else {
            webView.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
            // For 20 points this yields "+20 " followed by the localized blocked label.
            points.setText(String
                    .format(Locale.getDefault(), "+%d %s", achievement.points,
                            getString(R.string.achievement_blocked)));
            points.setEnabled(false);
        }
        desc.setText(achievement.description);
        // A null or empty HTML description hides the HTML container and leaves only the plain
        // description.
        if (achievement.html_description != null && !achievement.html_description.isEmpty()) {
            HtmlFragment htmlFragment = new HtmlFragment();
            htmlFragment.setInstance(instance);
            htmlFragment.setHtmlListener(htmlListener);

            // Unlike the certificate page, this fragment is given markup directly rather than a
            // URL to load.
            htmlFragment.setHtml(achievement.html_description);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(webDesc.getId(), htmlFragment);
            transaction.commit();
            webDesc.setVisibility(View.VISIBLE);
        } else {
            webDesc.setVisibility(View.GONE);
        }
        bindDetails(instance);
        return rootView;
    }
}
