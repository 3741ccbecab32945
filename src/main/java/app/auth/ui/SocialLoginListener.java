/*
 * Callbacks that report the start, loaded user data, cancellation or failure of a social login.
 */
package app.auth.ui;

import com.telraren.eitvcloudapi.network.requests.posts.login.SocialUserData;

public interface SocialLoginListener {
    void onLoginStarted();
    void onSocialUserLoaded(SocialUserData userData);
    void onLoginCancelled();
    void onLoginFailed(String errorMessage);
}
