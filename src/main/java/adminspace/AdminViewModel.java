/*
 * Holds the admin login screen's state, backed by shared preferences, and the admin's kuchi list.
 * The constructor and each refresh reload the stored username and remember-me values; refresh also
 * keeps one local receiver registered for login results and, when the auth service holds a token,
 * fetches the kuchis on the database executor. A LOGIN_OK broadcast persists the current fields
 * and posts a null result, while a LOGIN_FAILED posts the message. The screen has to set the
 * fields before a login starts, because save writes whatever they hold at that moment.
 */
package adminspace;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.common.database.entities.Kuchi;

import java.util.ArrayList;
import java.util.List;

import broadcast.BroadcastActions;
import services.AdminAuthService;
import utils.PreferencesManager;

/**
 * The admin's login state (the remembered username, and with remember-me the password and the
 * biometric enrolment), the login's result, and the kuchis of the logged-in admin.
 */
public class AdminViewModel extends AndroidViewModel {

    public final Application application;
    public String username;
    public String password;
    public boolean rememberMe;
    public boolean biometricEnrolled;
    /** Set when a login failed, until its message was shown. */
    public boolean errorPending;
    /** Receives the login's result while the login screen is in front (see refresh). */
    public BroadcastReceiver receiver;
    /** The login's result: null when it succeeded, else the message to show. */
    public final MutableLiveData<String> loginResult = new MutableLiveData<>();
    public final MutableLiveData<List<Kuchi>> kuchiLiveData = new MutableLiveData<>();
    /** The kuchi chosen in the admin's list. */
    public Kuchi selected;

    public AdminViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        read();
    }

    private void read() {
        SharedPreferences prefs = PreferencesManager.instance.preferences;
        username = prefs.getString("KEY_ADMIN_USERNAME", "");
        rememberMe = prefs.getBoolean("KEY_ADMIN_REMEMBER_ME", false);
        // Enrolment and password are read back only when remember-me is stored; without it they
        // read as false and empty, whatever the stored keys hold.
        biometricEnrolled = rememberMe && prefs.getBoolean("KEY_ADMIN_BIOMETRIC_ENROLLED", false);
        password = rememberMe ? prefs.getString("KEY_ADMIN_PASSWORD", "") : "";
    }

    /**
     * Reads the stored login state again, listens for the login's result, and with a session
     * loads the admin's kuchis into kuchiLiveData (an empty list when they could not be read).
     */
    public void refresh() {
        read();
        // The receiver is created once per view model and reused on each refresh.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BroadcastActions action = BroadcastActions.of(intent);
                    if (action == BroadcastActions.LOGIN_OK) {
                        save();
                        // setValue is fine here because local broadcasts are delivered on the main
                        // thread.
                        loginResult.setValue(null);
                    } else if (action == BroadcastActions.LOGIN_FAILED) {
                        errorPending = true;
                        loginResult.setValue(intent.getStringExtra("bundle_payload"));
                    }
                }
            };
        }
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(application.getApplicationContext());
        // Unregistering first keeps the single receiver registered once, however often refresh
        // runs.
        broadcasts.unregisterReceiver(receiver);
        broadcasts.registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION));

        if (AdminAuthService.getInstance().token != null) {
            CitykomiDatabase.databaseExecutor.execute(() -> {
                List<Kuchi> kuchis = AdminAuthService.getInstance().getKuchis(application);
                // postValue because this runs on the executor; a null result becomes an empty
                // list, so observers always get a list.
                kuchiLiveData.postValue(kuchis != null ? kuchis : new ArrayList<>());
            });
        }
    }

    /** After a successful login: the username, and with remember-me the password and enrolment. */
    private void save() {
        SharedPreferences.Editor editor = PreferencesManager.instance.editor;
        // Username and remember-me are written on every success; the password and enrolment keys
        // are written or removed according to remember-me.
        editor.putString("KEY_ADMIN_USERNAME", username).putBoolean("KEY_ADMIN_REMEMBER_ME", rememberMe);
        if (rememberMe) {
            editor.putString("KEY_ADMIN_PASSWORD", password).putBoolean("KEY_ADMIN_BIOMETRIC_ENROLLED", biometricEnrolled);
        } else {
            editor.remove("KEY_ADMIN_PASSWORD").remove("KEY_ADMIN_BIOMETRIC_ENROLLED");
        }
        editor.apply();
    }

    /** Ends the session with the service. */
    public void logout() {
        CitykomiDatabase.databaseExecutor.execute(() -> AdminAuthService.getInstance().logout(application));
    }
}
