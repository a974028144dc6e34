package com.pelrenia.citykomi.ui.admin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import adminspace.AdminViewModel;
import adminspace.BiometricLoginCallback;
import adminspace.ImeActionListener;

import callbacks.NoOpConfirmListener;

import dialogs.ConfirmDialogFragment;

import java.util.concurrent.Executor;

import services.AdminAuthService;
import services.AuditEvent;

import uiutils.ViewUtils;

import utils.PreferencesManager;
import utils.BiometricUtils;

/***********************************************************************
 *  Activity used to manage admin log in
 *
 *  Public methods:
 *    onCreate: initialize components
 *    onStart: refresh login state, start biometric log in or focus a field
 *    onPause: unregister the view model receiver
 *    onLoginClicked: handles a click on the login button
 *    attemptLogin: starts the log in with the entered credentials
 *    showMessage: helper for displaying login messages
 *    resetLoginUi: restores the login UI
 *
 ***********************************************************************/
public class AdminLoginActivity extends AppCompatActivity {

    public final String tag = this.getClass().getSimpleName();

    public AdminViewModel viewModel;

    // UI references
    public EditText usernameField;
    public EditText passwordField;
    public Button loginButton;
    public ProgressBar progressBar;
    public SwitchMaterial rememberMeSwitch;

    public BiometricPrompt biometricPrompt;

    // Methods called by the Android system ---------------------------------------------------===-

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin_login);
        // Change the color of the status bar
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color1));

        Toolbar toolbar = findViewById(R.id.activity_admin_login_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.activity_admin_login_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        viewModel = new ViewModelProvider(this).get(AdminViewModel.class);

        // Initialize UI references
        // Set up the login form
        usernameField = findViewById(R.id.activity_admin_login_username);
        // The username is prefilled from the view model; the password never is.
        usernameField.setText(viewModel.username);
        passwordField = findViewById(R.id.activity_admin_login_password);
        passwordField.setOnEditorActionListener(new ImeActionListener(this));
        TextView forgotPassword = findViewById(R.id.admin_login_forgot_password);
        // Forgot password: the service's page to reset it, in a browser
        forgotPassword.setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.admin_forgot_password_url))));
            } catch (ActivityNotFoundException ignored) {
            }
        });
        progressBar = findViewById(R.id.activity_admin_login_ongoing);
        progressBar.setVisibility(View.INVISIBLE);
        loginButton = findViewById(R.id.activity_admin_login_button);
        loginButton.setOnClickListener(v -> onLoginClicked());
        // Login results are delivered only while this activity is at least started.
        // A null result is a successful login: the admin space opens in place of this screen.
        viewModel.loginResult.observe(this, message -> {
            if (message == null) {
                startActivity(new Intent(this, AdminSpaceActivity.class));
                finish();
            } else {
                showMessage(message);
            }
        });

        // Display biometric authentication panel if possible
        LinearLayoutCompat rememberMeContainer = findViewById(R.id.activity_login_remember_me);
        rememberMeSwitch = findViewById(R.id.switchRememberMe);
        TextView rememberMeText = findViewById(R.id.tvRememberMe);
        // When biometrics are unsupported, the remember-me row is hidden and no prompt is created.
        if (BiometricUtils.isSupported()) {
            rememberMeSwitch.setChecked(viewModel.rememberMe);
            Executor executor = ContextCompat.getMainExecutor(this);
            // The callback runs on the main executor, so it may touch views directly.
            biometricPrompt = new BiometricPrompt(this, executor, new BiometricLoginCallback(this));
            rememberMeText.setOnClickListener(v -> rememberMeSwitch.toggle());
        } else {
            rememberMeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refresh login status
        viewModel.refresh();

        // Clear password field and restore the login UI
        passwordField.setText("");
        // This clears a touch lock left by an earlier login attempt.
        resetLoginUi();

        // Attempt transparent log in if the biometric identification set-up was completed
        if (viewModel.rememberMe && viewModel.biometricEnrolled && BiometricUtils.isSupported()) {
            String title = getString(R.string.biometric_auth_title);
            String confirm = getString(R.string.biometric_auth_subtitle);
            String cancel = getString(R.string.cancel);
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setSubtitle(confirm)
                    .setNegativeButtonText(cancel)
                    .build();
            biometricPrompt.authenticate(promptInfo);
        } else {

            // Request focus on appropriate field to trigger keyboard
            if (usernameField.getText().toString().isEmpty()) {
                usernameField.requestFocus();
            } else {
                passwordField.requestFocus();
            }
            // The keyboard is forced visible so the focused field can be typed into at once.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop receiving the view model broadcasts
        // The receiver may not exist; unregistering is skipped then.
        if (viewModel.receiver != null) {
            LocalBroadcastManager.getInstance(viewModel.application.getApplicationContext()).unregisterReceiver(viewModel.receiver);
        }
    }

    // Called when activity closes
    @Override
    public void onDestroy() {

        // The audit event is written on the database executor, off the main thread. It runs on
        // every destroy, including configuration changes.
        CitykomiDatabase.databaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CitykomiDatabase database = CitykomiDatabase.getInstance(AdminLoginActivity.this.getApplicationContext());
                database.getFlagInfoDao().logEvent(AuditEvent.EventType.V1_USER_LOGIN.code);
            }
        });

        super.onDestroy();
    }

    // Handles the top bar "home" button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After going back, the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    // Helper methods -------------------------------------------------------------------------===

    // Called when the login button is clicked
    public final void onLoginClicked() {
        // Get remember me state from switch
        viewModel.rememberMe = rememberMeSwitch.isChecked();

        ViewUtils.lockButton(getApplicationContext(), loginButton);

        // Ask for biometric confirmation if remember me is active and biometrics were not enrolled yet
        if (viewModel.rememberMe && !viewModel.biometricEnrolled) {
            String title = getString(R.string.biometric_auth_title);
            String confirm = getString(R.string.biometric_auth_confirm_subtitle);
            String cancel = getString(R.string.cancel);
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(title)
                    .setSubtitle(confirm)
                    .setNegativeButtonText(cancel)
                    .build();
            biometricPrompt.authenticate(promptInfo);
        } else {
            // Otherwise proceed to log in
            attemptLogin();
        }
    }

    // Attempts to sign in the account specified by the login form.
    public final void attemptLogin() {
        // Check input data validity
        if (usernameField.getText().toString().trim().isEmpty() ||
                passwordField.getText().toString().isEmpty()) {
            // Show custom error dialog
            ConfirmDialogFragment
                    .newInstance(NoOpConfirmListener.INSTANCE, getString(R.string.activity_admin_login_empty))
                    .show(getSupportFragmentManager(), "AdminLoginActivity");

            // Nothing is locked yet, so returning leaves the form usable.
            return;
        }

        // Lock the UI while logging in
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.VISIBLE);
        loginButton.setEnabled(false);

        // Initiate login process
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // The entered credentials are stored on the view model before the login task starts.
        viewModel.username = username;
        viewModel.password = password;
        AdminAuthService.getInstance();
        Context applicationContext = viewModel.application.getApplicationContext();
        String deviceId = PreferencesManager.instance.getDeviceId();
        // The login runs on the database executor, off the main thread.
        CitykomiDatabase.databaseExecutor.execute(() -> AdminAuthService.getInstance().login(applicationContext, deviceId, username, password));
    }

    public final void showMessage(String message) {
        // The UI is unlocked even when no error is pending and no dialog follows.
        resetLoginUi();

        // Show login result to the user
        if (viewModel.errorPending) {
            viewModel.errorPending = false;
            ConfirmDialogFragment
                    .newInstance(() -> passwordField.requestFocus(), message)
                    .show(getSupportFragmentManager(), "admin login");
        }
    }

    // Restore login UI (enable button etc.)
    public final void resetLoginUi() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        progressBar.setVisibility(View.INVISIBLE);
        loginButton.setEnabled(true);
    }

}
