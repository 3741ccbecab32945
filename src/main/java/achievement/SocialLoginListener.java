/*
 * Callbacks for a social sign-in flow: start, per-provider error, cancellation, or delivery of
 * user data.
 */
package achievement;

import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;

public interface SocialLoginListener {

    void onLoginStart();
    void onLoginError(String provider);
    void onLoginCancel();
    void onSocialUserData(SocialUserData userData);
}
