package com.pelrenia.citykomi.ui.admin;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import adminspace.AdminViewModel;

import dialog.DeleteDialogFragment;

import services.AuditEvent;

import utils.ShortcutHelper;

/***********************************************************************
 *  Activity implementing the Admin Panel
 *
 *  Public methods:
 *    onCreate: initialize components
 *    onKuchiSelected: AdminKuchiListFragment.KuchiListCallbacks interface method
 *    showAdminPanel: AdminKuchiDetailFragment.Callbacks interface method
 *    onAdminPanelBack: AdminMainFragment.Listener interface method
 *
 ***********************************************************************/
public class AdminSpaceActivity extends AppCompatActivity implements AdminKuchiListFragment.KuchiListCallbacks,
                                                                              AdminKuchiDetailFragment.Callbacks,
                                                                              AdminMainFragment.Listener,
                                                                              DeleteDialogFragment.DeleteDialogListener {

    /**
     * Once true, back presses leave the activity instead of asking for confirmation.
     */
    public boolean quitConfirmed = false;
    /**
     * While true, the activity finishes on every pause, so leaving the screen closes it.
     */
    public boolean finishOnPause = true;

    // 0: kuchi list, 1: kuchi detail, 2: admin main page
    public int screenState;
    public Toolbar toolbar;

    public AdminViewModel viewModel;

    // Called when pressing the back button (escape)
    @Override
    public void onBackPressed() {
        // Only confirm exit if user was not already logged out
        if(quitConfirmed) {
            super.onBackPressed();
        } else {
            DeleteDialogFragment.newInstance(this, getString(R.string.activity_space_quit_message))
                    .show(getSupportFragmentManager(), "Quit dialog");
        }
    }

    // Methods called by the system -----------------------------------------------------------===

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_space);

        viewModel = new ViewModelProvider(this).get(AdminViewModel.class);

        // Start at the kuchi list view
        screenState = 0;

        // Toolbar go back ("X") icon
        toolbar = findViewById(R.id.activity_admin_space_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setSupportActionBar(toolbar);
        // Drawing system bar backgrounds and clearing translucent status are needed for
        // setStatusBarColor to take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Change the color of the status bar
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.color1));
        // The action bar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up app shortcut for admin log in
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutHelper.createShortcut(this,
                    1,
                    R.string.admin_shortcut_short_label,
                    R.string.admin_shortcut_long_label,
                    R.string.shortcut_disabled_label,
                    R.drawable.ic_shortcut_account_circle_24,
                    1);
        }
    }

    // Handles the "home" button: goes back one screen, or asks to quit from the kuchi list
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Home steps back one screen: 0 asks to quit, 1 returns to the list, 2 returns to
                // the detail page.
                switch (screenState) {

                    case 0:
                        DeleteDialogFragment.newInstance(this, getString(R.string.activity_space_quit_message)).show(getSupportFragmentManager(), "Quit dialog");
                        break;

                    case 1:
                        screenState = 0;
                        toolbar.setNavigationIcon(R.drawable.ic_close);
                        // Each navigation replaces the fragment in the container; no back stack
                        // entry is made.
                        getSupportFragmentManager()
                            .beginTransaction()
                            .setReorderingAllowed(true)
                            .replace(R.id.activity_admin_space_fragment_container, AdminKuchiListFragment.class, null, null)
                            .commit();
                        break;

                    case 2:
                        screenState = 1;
                        toolbar.setNavigationIcon(R.drawable.ic_back);
                        getSupportFragmentManager()
                            .beginTransaction()
                            .setReorderingAllowed(true)
                            .replace(R.id.activity_admin_space_fragment_container, AdminKuchiDetailFragment.class, null, null)
                            .commit();
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

        // The superclass still receives the item after the switch.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (finishOnPause) {
            finish();
        }
    }

    // Called when activity closes
    @Override
    public void onDestroy() {
        // The audit event is written off the main thread on every destroy, including configuration
        // changes.
        CitykomiDatabase.databaseExecutor.execute(new Runnable() {

            @Override
            public void run() {
                CitykomiDatabase database = CitykomiDatabase.getInstance(getApplicationContext());
                database.getFlagInfoDao().logEvent(AuditEvent.EventType.V1_ADMIN_SPACE.code);
            }
        });

        super.onDestroy();
    }

    // Helper methods -------------------------------------------------------------------------===

    // Opens the admin main page
    @Override
    public void showAdminPanel() {
        // screenState is set before the transaction so the home button maps back to the detail
        // page.
        screenState = 2;
        toolbar.setNavigationIcon(R.drawable.ic_back);
        getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.activity_admin_space_fragment_container, AdminMainFragment.class, null, null)
                .commit();

    }

    // Opens the kuchi detail page
    public final void showKuchiDetail() {
        screenState = 1;
        toolbar.setNavigationIcon(R.drawable.ic_back);
        getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.activity_admin_space_fragment_container, AdminKuchiDetailFragment.class, null, null)
                .commit();
    }

    // Listeners ------------------------------------------------------------------------------===

    @Override
    public void onDeleteConfirmed() {

        // Proceed to logout
        viewModel.logout();

        // The flag must be set before onBackPressed, or the quit dialog would be shown again.
        quitConfirmed = true;
        onBackPressed();
    }

    // AdminKuchiListFragment.KuchiListCallbacks interface method implementation
    @Override
    public void onKuchiSelected() {
        // Show kuchi details
        showKuchiDetail();
    }

    @Override
    public void onAdminPanelBack() {
        // Going back from the admin panel opens the same detail page as selecting an item.
        showKuchiDetail();
    }

    /**
     * Dismissing the dialog leaves the screen and the quit state unchanged.
     */
    @Override
    public void onDeleteDismissed() {
    }
}
