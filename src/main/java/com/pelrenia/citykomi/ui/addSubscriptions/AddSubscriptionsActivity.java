/*
 * Hosts the subscription search and a QR code scanner in one fragment container. The search
 * fragment reports tab changes, and the activity shows the toolbar's QR scan item only while the
 * map tab is shown. Back from the scanner brings the search fragment back instead of leaving, and
 * destroying the activity queues a subscription sync on the database executor.
 */
package com.pelrenia.citykomi.ui.addSubscriptions;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import sync.SyncManager;

import scanner.QrCodeFragment;

public class AddSubscriptionsActivity extends AppCompatActivity implements
        AddSubscriptionsSearchFragment.SearchFragmentCallbacks {

    /**
     * Null until onCreateOptionsMenu runs, so earlier setQrMenuItemVisible calls have no effect.
     */
    public Menu optionsMenu;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_subscriptions);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.color1));

        Toolbar toolbar = findViewById(R.id.add_subscription_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.title_navbar_add_subscriptions);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.optionsMenu = menu;
        getMenuInflater().inflate(R.menu.add_subscription_menu, menu);
        // The QR item starts hidden and appears only after onTabChanged(true).
        setQrMenuItemVisible(0);
        return true;
    }
    @Override
    public void onDestroy() {
        // Queued on the database executor before the activity is torn down: a sync brings the
        // kuchis subscribed here into the subscriptions.
        android.content.Context context = getApplicationContext();
        // The application context is captured, not the activity, so the queued sync holds no
        // reference to the activity being destroyed.
        CitykomiDatabase.databaseExecutor.execute(() -> SyncManager.getInstance().sync(context));
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else if (item.getItemId() == R.id.add_subscription_menu_qrcode)
            onScanRequested();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onScanRequested() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setReorderingAllowed(true);
        // The tag "fragmentQRCode" is how onBackPressed finds the scanner; no back stack entry is
        // added, so the default back handling would close the activity.
        ft.replace(R.id.fragmentAddSubscriptions, QrCodeFragment.class, null, "fragmentQRCode");
        ft.commit();
        // Hides the QR item while the scanner itself is showing.
        setQrMenuItemVisible(0);
    }

    @Override
    public void onBackPressed() {
        QrCodeFragment qrFragment = (QrCodeFragment) getSupportFragmentManager().findFragmentByTag("fragmentQRCode");
        // The visibility check means a scanner fragment that is still known but no longer shown
        // falls through to the default back handling.
        if (qrFragment != null && qrFragment.isVisible()) {
            // return to SearchFragment
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setReorderingAllowed(true);
            // A new search fragment instance is created, so its earlier tab choice is not kept.
            ft.replace(R.id.fragmentAddSubscriptions, AddSubscriptionsSearchFragment.class, null, "fragmentSearch");
            ft.commit();
            // The item stays hidden until the new search fragment reports the map tab again.
            setQrMenuItemVisible(0);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onTabChanged(boolean mapShown) {
        // The map tab maps to 1 (shown); any other tab maps to 0 (hidden).
        setQrMenuItemVisible(mapShown ? 1 : 0);
    }

    // 1 shows the QR code menu item, any other value hides it
    public final void setQrMenuItemVisible(int visible) {
        // Does nothing until the menu exists, and skips the item if the inflated menu lacks it.
        Menu menu = this.optionsMenu;
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.add_subscription_menu_qrcode);
            if (item != null)
                item.setVisible(visible == 1);
        }
    }
}
