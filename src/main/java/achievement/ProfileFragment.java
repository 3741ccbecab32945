/*
 * Builds the account page from the instance configuration and the current user. A user who is
 * absent or marked guest gets no picture, name or points, and sees only the terms, privacy and
 * sign-in entries; other entries also depend on features the instance enables. Clicks on the
 * entries go to the listener, except account removal, which asks for the password and calls the
 * server itself. For a signed-in user the account's profiles are fetched and shown as a grid when
 * there are at least two. Picking a profile goes through onResult, which may ask for a PIN,
 * switches on the server and then asks the listener to reload.
 */
package achievement;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.Profile;
import com.telraren.eitvcloudapi.model.ProfileList;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.instance.InstanceInfo;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvplay.EitvApplication;

import java.util.Locale;

import app.media.ProfileListAdapter;
import base.BaseDetailFragment;
import dialogs.DialogUtils;
import images.ImageLoader;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ui.callbacks.ResultListener;
import utils.ThemeUtils;

/**
 * The account screen's page: the user (picture, name, e-mail, points), the profiles to switch to, and the entries
 * the listener answers (followed channels, settings, achievements, rentals, ranking, subscriptions, donations,
 * terms, privacy, sign in or out, account removal).
 */
public class ProfileFragment extends BaseDetailFragment implements ResultListener {

    /**
     * Extends AccountActionListener with the page's entries; onAccountDeleted arrives when removal
     * succeeds, and onReloadRequested after a profile switch.
     */
    public interface ProfileListener extends AccountActionListener {
        void onSignOut();

        void onReloadRequested();

        void onLoginClick();

        void onTermsOfServiceClick();

        void onPrivacyPolicyClick();

        void onChannelsClick();

        void onSettingsClick();

        void onAchievementsClick();

        void onTvodsClick();

        void onLeaderboardsClick();

        void onSubscriptionsClick();

        void onDonationsClick();
    }

    /**
     * Set by the screen before the view is built, or taken from the activity in onCreateView.
     */
    private ProfileListener listener;
    /**
     * Cleared in onDestroyView, so a profiles answer arriving after the view is gone is dropped.
     */
    private ProfileListAdapter profilesAdapter;
    private RecyclerView profilesList;

    public void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_fragment_layout, container, false);
        // The cast throws ClassCastException when the activity does not implement ProfileListener.
        if (listener == null) listener = (ProfileListener) getActivity(); // rebuilt by the system: its screen listens
        Instance instance = getInstanceConfig();
        User user = getCurrentUser();
        InstanceInfo info = instance.instanceInfo;
        // A null user counts as a guest, so the user fields below are read only when guest is
        // false.
        boolean guest = user == null || user.userInfo.guest;

        AppCompatImageView picture = rootView.findViewById(R.id.profile_picture);
        AppCompatTextView name = rootView.findViewById(R.id.profile_name);
        AppCompatTextView email = rootView.findViewById(R.id.profile_email);
        AppCompatTextView points = rootView.findViewById(R.id.profile_points);
        if (!guest) {
            ImageLoader.load(this, user.userInfo.thumb_url, picture);
            name.setText(user.userInfo.name);
            email.setText(user.userInfo.email);
            // The format string receives the points first and the rank second.
            points.setText(String.format(Locale.getDefault(), getString(R.string.profile_points_rank),
                    user.achievement_points, user.achievement_rank));
        }
        // Points show only for a signed-in user whose instance has achievements enabled; a null
        // achievementInfo hides them.
        points.setVisibility(!guest && info.achievementInfo != null && info.achievementInfo.enabled ? View.VISIBLE : View.GONE);

        // Each entry's visibility follows its condition, and hidden entries keep their click
        // handlers but cannot be tapped.
        entry(R.id.profile_channels, !guest, v -> listener.onChannelsClick());
        entry(R.id.profile_settings, !guest, v -> listener.onSettingsClick());
        entry(R.id.profile_achievements, !guest && info.achievementInfo != null && info.achievementInfo.enabled,
                v -> listener.onAchievementsClick());
        entry(R.id.profile_tvods, !guest && info.tvod_enabled, v -> listener.onTvodsClick());
        entry(R.id.profile_leaderboards, !guest && info.achievementInfo != null && info.achievementInfo.enabled,
                v -> listener.onLeaderboardsClick());
        entry(R.id.profile_subscriptions, !guest && info.subscription_enabled, v -> listener.onSubscriptionsClick());
        entry(R.id.profile_donations, !guest && info.donation_enabled, v -> listener.onDonationsClick());
        entry(R.id.profile_terms, true, v -> listener.onTermsOfServiceClick());
        entry(R.id.profile_privacy, true, v -> listener.onPrivacyPolicyClick());
        entry(R.id.profile_login, guest, v -> listener.onLoginClick());
        // Sign-out asks for confirmation first, and only OK reaches the listener.
        entry(R.id.profile_signout, !guest, v -> DialogUtils.showConfirmDialog(getActivity(), instance, "",
                getString(R.string.signout_confirm), () -> listener.onSignOut(), null, true, true));
        entry(R.id.profile_delete, !guest, v -> deleteAccount());

        // the profiles of the account, when it has more than one
        profilesList = rootView.findViewById(R.id.profile_profiles);
        // Four profiles per row.
        profilesList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        profilesAdapter = new ProfileListAdapter(getContext(), this, false);
        profilesList.setAdapter(profilesAdapter);
        // Hidden until an answer with at least two profiles arrives, since a single profile leaves
        // nothing to switch to.
        profilesList.setVisibility(View.GONE);
        if (!guest) {
            HttpRequester.requestProfiles(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // A null profilesAdapter means the view was destroyed before the answer came.
                    if (profilesAdapter != null && response.body() instanceof ProfileList) {
                        ProfileList profiles = (ProfileList) response.body();
                        // With 1 profile nothing is shown; with 3 profiles all three are added and
                        // the grid becomes visible.
                        if (profiles.profiles != null && profiles.profiles.size() > 1) {
                            profilesAdapter.addAll(profiles.profiles);
                            profilesAdapter.notifyDataSetChanged();
                            profilesList.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // A failed request leaves the grid hidden.
                @Override
                public void onFailure(Call call, Throwable t) {
                }
            });
        }

        ThemeUtils.styleLayout(rootView, instance);
        ThemeUtils.applyTextColor(name, instance);
        ThemeUtils.applyTextColor(email, instance);
        ThemeUtils.applyLinkTheme(points, instance);
        return rootView;
    }

    /**
     * The view with this id must exist in the inflated layout. Its click handler is set whether or
     * not it is shown.
     */
    private void entry(int id, boolean shown, View.OnClickListener click) {
        AppCompatTextView view = rootView.findViewById(id);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        view.setOnClickListener(click);
        ThemeUtils.applyTextColor(view, getInstanceConfig());
    }

    /** A profile was picked: the server switches to it (with its PIN, when it has one) and the app loads the instance again for it */
    @Override
    public void onResult(Object result) {
        // The profiles adapter is expected to hand back Profile objects here; anything else throws
        // ClassCastException.
        Profile profile = (Profile) result;
        // pin_active is a Boolean, so null counts as no PIN, the same as false.
        if (Boolean.TRUE.equals(profile.pin_active)) {
            // The input is numeric and masked, and the typed PIN goes as is to the switch call.
            DialogUtils.showTextInputDialog(getActivity(), getInstanceConfig(), profile.name, getString(R.string.profile_pin_message),
                    getString(R.string.pin), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                    pin -> switchProfile(profile, pin));
        } else {
            // Profiles without a PIN are switched with a null PIN.
            switchProfile(profile, null);
        }
    }

    private void switchProfile(Profile profile, String pin) {
        HttpRequester.switchProfile(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    // The profile is stored in the application only after the server accepts the
                    // switch; then the listener reloads for it.
                    EitvApplication.getApplication().setProfile(profile);
                    listener.onReloadRequested();
                } else {
                    // A refusal shows the server's message when the error body carries one.
                    showError(response);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // The answer may come after the fragment has left its activity, and then nothing
                // is shown.
                if (getActivity() == null) return;
                DialogUtils.showErrorDialog(getActivity(), getInstanceConfig(), getString(R.string.error_try_again_later));
            }
        }, profile.id, pin);
    }

    /** The account is removed once the user gives the password and the server accepts it */
    private void deleteAccount() {
        // The dialog's callback receives the password, and the request is sent only from there.
        DialogUtils.showTextInputDialog(getActivity(), getInstanceConfig(), getString(R.string.delete_account),
                getString(R.string.delete_account_message), getString(R.string.password),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password ->
                        HttpRequester.removeUser(new Callback() {
                            @Override
                            public void onResponse(Call call, Response response) {
                                if (response.isSuccessful()) {
                                    // On success the listener is told; this page does nothing
                                    // else.
                                    listener.onAccountDeleted();
                                } else {
                                    showError(response);
                                }
                            }

                            @Override
                            public void onFailure(Call call, Throwable t) {
                                if (getActivity() == null) return;
                                DialogUtils.showErrorDialog(getActivity(), getInstanceConfig(), getString(R.string.error_try_again_later));
                            }
                        }, getCurrentUser().userInfo.id, password));
    }

    /**
     * Uses the server's message when the error body parses and has one; otherwise it falls back to
     * the generic try-again text.
     */
    private void showError(Response response) {
        if (getActivity() == null) return;
        DefaultStatusResponse error = HttpRequester.parseDefaultError(response);
        DialogUtils.showErrorDialog(getActivity(), getInstanceConfig(),
                error != null && error.message != null ? error.message : getString(R.string.error_try_again_later));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the profiles callback sees null and skips work on a destroyed view.
        profilesAdapter = null;
        profilesList = null;
    }
}
