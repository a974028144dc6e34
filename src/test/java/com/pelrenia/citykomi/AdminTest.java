/*
 * Exercises admin login and the admin space against the service replacement. setUp starts the
 * server and reuses AddSubscriptionsTest.registered. Teardown stops the server, clears the static
 * admin token and ContextHolder instance so no login leaks into the next test, and ends the
 * process. The helpers build a login screen with typed credentials, read and close the latest
 * alert, and return the fragment the admin space shows on top. The tests cover a full login
 * through a kuchi's detail and panel to logout, the empty and wrong input cases, and remember-me
 * with a biometric prompt.
 */
package com.pelrenia.citykomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.Fragment;

import com.pelrenia.citykomi.app.Start384Test;
import com.pelrenia.citykomi.ui.admin.AdminKuchiDetailFragment;
import com.pelrenia.citykomi.ui.admin.AdminLoginActivity;
import com.pelrenia.citykomi.ui.admin.AdminMainFragment;
import com.pelrenia.citykomi.ui.admin.AdminSpaceActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;

import services.AdminAuthService;
import servicestub.ServiceServer;
import utils.ContextHolder;
import utils.PreferencesManager;

/** Job 33: admin login (remember me, biometrics) and the admin space, with the service replacement. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    private ServiceServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = KomiSetup.start();
        AddSubscriptionsTest.registered(app);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The token lives on a singleton that outlives the test, so it is reset here rather than
        // relying on logout.
        AdminAuthService.getInstance().token = null;
        ContextHolder.instance = null;
        Start384Test.endProcess();
    }

    private static AdminLoginActivity login(String username, String password) {
        // Returns right after the click. A dialog or the next activity comes later, so callers
        // wait for them.
        AdminLoginActivity login = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
        login.usernameField.setText(username);
        login.passwordField.setText(password);
        login.loginButton.performClick();
        return login;
    }

    /** The message of the dialog shown, once it shows; the dialog is then closed with its button. */
    private static String dialogMessage() {
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the button is pressed, while the dialog is still attached.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static Fragment top(AdminSpaceActivity space) {
        // Idles first so pending fragment transactions are committed. The last fragment in the
        // manager's list is then taken as the one on screen.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = space.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    @Test
    public void adminLogsInSeesTheirKuchisDetailAndPanelThenQuitsWithLogout() {
        AdminLoginActivity login = login("mairie", "valbourg");
        // Robolectric only records the started intent, so the admin space is built from it by hand
        // below.
        Intent next = Waits.nextStarted(10);
        assertEquals(AdminSpaceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // A successful login opens exactly one session on the server.
        assertEquals(1, server.data().adminSessions());

        AdminSpaceActivity space = Robolectric.buildActivity(AdminSpaceActivity.class, next).setup().get();
        assertEquals("shortcut_1", ShortcutManagerCompat.getDynamicShortcuts(space).get(0).getId());
        ExpandableListView list = space.findViewById(R.id.admin_kuchi_list_listview);
        // The stub data gives this admin two kuchis, which arrive asynchronously as the list's
        // groups.
        assertTrue(Waits.until(() -> list.getExpandableListAdapter().getGroupCount() == 2, 10));
        assertEquals("mairie", space.getTitle().toString());

        // Clicking group 1 opens that kuchi's detail page on top.
        list.getExpandableListAdapter().getGroupView(1, false, null, list).performClick();
        Fragment detail = top(space);
        assertTrue(detail instanceof AdminKuchiDetailFragment);
        assertEquals("Médiathèque", ((TextView) detail.requireView().findViewById(R.id.admin_kuchi_detail_name)).getText().toString());
        // From the detail page the panel button opens the main admin page for the same kuchi.
        detail.requireView().findViewById(R.id.admin_kuchi_detail_panel).performClick();
        Fragment panel = top(space);
        assertTrue(panel instanceof AdminMainFragment);
        assertEquals(space.getString(R.string.admin_main_title, "Médiathèque"),
                ((TextView) panel.requireView().findViewById(R.id.admin_main_title)).getText().toString());
        // home steps back to the detail
        space.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(top(space) instanceof AdminKuchiDetailFragment);
        // Only one fragment remains, so pages replace each other rather than stacking up in the
        // manager.
        assertEquals(1, space.getSupportFragmentManager().getFragments().size()); // the pages replace each other
        assertEquals(1, space.screenState);

        // quitting asks first, then logs out
        space.onBackPressed();
        Waits.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout closes the server-side session, bringing the count back to 0.
        assertTrue(Waits.until(() -> server.data().adminSessions() == 0, 10));
        assertTrue(space.isFinishing());
    }

    @Test
    public void emptyFieldShowsItsMessageAndWrongPasswordItsDialog() {
        AdminLoginActivity login = login("mairie", "");
        // An empty password is refused locally with the empty-field message.
        assertEquals(login.getString(R.string.activity_admin_login_empty), dialogMessage());
        // A username made only of spaces gets the same message, so blank input counts as empty.
        login.usernameField.setText("  ");
        login.passwordField.setText("valbourg");
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.activity_admin_login_empty), dialogMessage());

        login.usernameField.setText("mairie");
        login.passwordField.setText("wrong");
        login.loginButton.performClick();
        // A wrong password reaches the service and comes back as its own dialog message.
        assertEquals(login.getString(R.string.activity_admin_login_wrong), dialogMessage());
        assertFalse(login.isFinishing());
        // After a failure the screen is usable again: it stays open, the button is enabled, the
        // progress bar is hidden, and no session exists.
        assertTrue(login.loginButton.isEnabled());
        assertEquals(View.INVISIBLE, login.progressBar.getVisibility());
        assertEquals(0, server.data().adminSessions());
    }

    @Test
    public void rememberMeEnrolsBiometricsThenLogsInWithoutTyping() {
        // a device with a fingerprint sensor; the screen comes first (admin shortcut), before any resume of the app
        ShadowBiometricManager biometrics = Shadow.extract(app.getSystemService(BiometricManager.class));
        // The biometric shadow reports that it can authenticate, which is what makes the
        // remember-me row visible.
        biometrics.setCanAuthenticate(true);
        AdminLoginActivity login = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.activity_login_remember_me).getVisibility());
        // Clicking tvRememberMe switches remember-me on before the credentials are submitted.
        login.findViewById(R.id.tvRememberMe).performClick();
        login.usernameField.setText("mairie");
        login.passwordField.setText("valbourg");
        login.loginButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With remember-me on, a correct login raises a biometric prompt instead of opening the
        // admin space at once.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(AdminSpaceActivity.class.getName(), Waits.nextStarted(10).getComponent().getClassName());
        // A successful prompt stores the enrolment flag that the next login relies on.
        assertTrue(PreferencesManager.instance.preferences.getBoolean("KEY_ADMIN_BIOMETRIC_ENROLLED", false));

        // next time: the prompt alone logs in
        AdminAuthService.getInstance().token = null;
        AdminLoginActivity again = Robolectric.buildActivity(AdminLoginActivity.class).setup().get();
        // Nothing is typed: the login below comes from the prompt alone.
        assertEquals("", again.passwordField.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertEquals(AdminSpaceActivity.class.getName(), Waits.nextStarted(10).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
