/*
 * Links the biometric prompt to the login activity and its view model; both outcomes end in an
 * activity call, either a login attempt or a reset of the login form.
 */
package adminspace;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.pelrenia.citykomi.ui.admin.AdminLoginActivity;

/**
 * The biometric prompt's answer on the login screen: the first time (remember-me just chosen) it
 * enrols and logs in with what was typed; later it logs in with the remembered credentials.
 */
public class BiometricLoginCallback extends BiometricPrompt.AuthenticationCallback {
    private final AdminLoginActivity activity;

    public BiometricLoginCallback(AdminLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        AdminViewModel viewModel = activity.viewModel;
        if (viewModel.biometricEnrolled) {
            activity.usernameField.setText(viewModel.username);
            activity.passwordField.setText(viewModel.password);
        } else {
            // Marked only in memory here; it is stored when the login succeeds and remember-me is
            // on.
            viewModel.biometricEnrolled = true;
        }
        activity.attemptLogin();
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        // Any error, including the user cancelling the prompt, resets the form.
        activity.resetLoginUi();
    }
}
