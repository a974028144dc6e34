/*
 * Runs the multi-step flag creation wizard inside one fragment container. Each step fragment calls
 * back through its listener interface, and the activity replaces the container with the next
 * step's fragment class. The steps share state through the activity-scoped AddFlagViewModel.
 * Leaving is gated by a confirmation dialog, and the result code tells the caller whether a flag
 * was created (1) or not (NO_FLAG_RESULT).
 */
package com.pelrenia.citykomi.ui.addFlag;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import java.util.List;

import dialog.DeleteDialogFragment;
import model.Broadcaster;
import viewmodel.AddFlagViewModel;

public class AddFlagActivity extends AppCompatActivity
        implements
        DeleteDialogFragment.DeleteDialogListener,
        AddFlagSelectKuchiFragment.OnKuchiSelectedListener,
        FlagFragment.FlagFragmentListener,
        FlagConfirmFragment.FlagConfirmListener,
        FlagOptionsFragment.FlagOptionsListener,
        FlagDetailFragment.FlagDetailListener,
        FlagKuchiFragment.FlagKuchiListener,
        FlagSummaryFragment.FlagSummaryListener {

    /**
     * RESULT_CANCELED is 0, so a caller sees the same code whether the user quit here or the
     * activity ended without any result set.
     */
    public static final int NO_FLAG_RESULT = RESULT_CANCELED;

    /**
     * Gate for onBackPressed. Only onDeleteConfirmed sets it.
     */
    public boolean quitConfirmed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_flag);

        // Loads the kuchis that accept reports, then opens the first step: the report's category
        // when only one kuchi accepts reports, else the choice of the kuchi.
        AddFlagViewModel viewModel = new ViewModelProvider(this).get(AddFlagViewModel.class);
        // Kuchis load on the database executor and the UI work is posted back with runOnUiThread;
        // the isDestroyed check stops a fragment commit on an activity torn down while loading.
        CitykomiDatabase.databaseExecutor.execute(() -> {
            List<Broadcaster> kuchis = viewModel.loadKuchis();
            runOnUiThread(() -> {
                if (isDestroyed()) {
                    return;
                }
                // Exactly one kuchi skips the choice; zero or several open the selection list.
                if (kuchis.size() == 1) {
                    viewModel.chosen = kuchis.get(0);
                    viewModel.draftFlag.kuchiId = kuchis.get(0).kuchi.id;
                    showFlagFragment();
                } else {
                    showKuchiSelectFragment();
                }
            });
        });

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color1));


        Toolbar toolbar = findViewById(R.id.add_flag_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        setSupportActionBar(toolbar);
        setTitle(R.string.activity_add_flag_title);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar close icon goes through onBackPressed, so it also shows the quit dialog.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void showFlagDetailFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        // None of these replacements is added to the back stack, so system back never steps back
        // through the wizard and always reaches onBackPressed here.
        ft.replace(R.id.add_flag_fragment_container, FlagDetailFragment.class, null, null);
        ft.commit();
    }

    @Override
    public void onDeleteConfirmed() {
        // The result is set before the flag, so the finishing super.onBackPressed returns
        // NO_FLAG_RESULT even after a summary set 1.
        setResult(NO_FLAG_RESULT);
        quitConfirmed = true;
        this.onBackPressed();
    }

    @Override
    public void onBackRequested() {
        // Back requests from step fragments take the same gated path as the system back button.
        this.onBackPressed();
    }

    @Override
    public void onDeleteDismissed() {
    }

    @Override
    public void showFlagFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        ft.replace(R.id.add_flag_fragment_container, FlagFragment.class, null, null);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // Before confirmation, each back press shows a new quit dialog; only after
        // onDeleteConfirmed does the default handling finish the activity.
        if (!quitConfirmed) {
            DeleteDialogFragment dialog = DeleteDialogFragment.newInstance(this, getString(R.string.activity_add_flag_quit_message));
            FragmentManager fm = getSupportFragmentManager();
            dialog.show(fm, "Quit dialgo");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showFlagKuchiFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        ft.replace(R.id.add_flag_fragment_container, FlagKuchiFragment.class, null, null);
        ft.commit();
    }

    @Override
    public void showFlagConfirmFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        ft.replace(R.id.add_flag_fragment_container, FlagConfirmFragment.class, null, null);
        ft.commit();
    }

    @Override
    public void showFlagOptionsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        ft.replace(R.id.add_flag_fragment_container, FlagOptionsFragment.class, null, null);
        ft.commit();
    }
    @Override
    public void showFlagOptionsFragmentAgain() {
        // Opens the same fragment class as showFlagOptionsFragment; the two entry points behave
        // identically here.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        ft.replace(R.id.add_flag_fragment_container, FlagOptionsFragment.class, null, null);
        ft.commit();
    }
    @Override
    public void showFlagConfirmFragmentAgain() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        ft.replace(R.id.add_flag_fragment_container, FlagConfirmFragment.class, null, null);
        ft.commit();
    }


    @Override
    public void showFlagSummaryFragment() {
        // Hide the up button on the summary screen
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // 1 marks a created flag. A later onDeleteConfirmed overwrites it with NO_FLAG_RESULT.
        setResult(1);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        ft.replace(R.id.add_flag_fragment_container, FlagSummaryFragment.class, null, null);
        ft.commit();
    }

    @Override
    public void showKuchiSelectFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        ft.replace(R.id.add_flag_fragment_container, AddFlagSelectKuchiFragment.class, null, null);
        ft.commit();
    }

    @Override
    public void showFlagDetailFragmentAgain() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        ft.replace(R.id.add_flag_fragment_container, FlagDetailFragment.class, null, null);
        ft.commit();
    }

    @Override
    public void onSelectionDone() {
        // Continues into FlagFragment, the same step onCreate opens directly when only one kuchi
        // exists.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        ft.replace(R.id.add_flag_fragment_container, FlagFragment.class, null, null);
        ft.commit();
    }


}
