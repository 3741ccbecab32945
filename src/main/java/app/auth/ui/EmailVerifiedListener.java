/*
 * Callback that EmailCodeDialog calls once the server confirms the code.
 */
package app.auth.ui;

public interface EmailVerifiedListener {
    void onVerificationSuccess();
}
