/*
 * Hosts the main screen's tabs: the bottom navigation's selection puts a fresh fragment in the
 * container, and the options menu is rebuilt on each switch. On every launch until the tutorial
 * flag is cleared, the onboarding screen is started on top.
 */
package com.pelrenia.citykomi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelrenia.citykomi.ui.help.HelpFragment;
import com.pelrenia.citykomi.ui.mainFeed.MainFeedFragment;
import com.pelrenia.citykomi.ui.myAdn.MyAdnFragment;
import com.pelrenia.citykomi.ui.onboarding.OnboardingActivity;
import com.pelrenia.citykomi.ui.subscriptions.SubscriptionsFragment;

import utils.PreferencesManager;

/**
 * The start screen: four tabs (feed, subscriptions, my ADN, help) in a bottom navigation, an
 * options menu for the tabs, and the onboarding while it was never finished.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = findViewById(R.id.main_navigation);
        navigation.setOnItemSelectedListener(item -> showTab(item.getItemId()));
        // Only on a fresh start; after recreation the fragment manager restores the shown tab
        // itself.
        if (savedInstanceState == null) {
            showTab(R.id.navigation_feed);
        }
        if (PreferencesManager.instance.preferences.getBoolean("KEY_SHOW_TUTO", true)) {
            startActivity(new Intent(this, OnboardingActivity.class));
        }
    }

    /** Replaces the shown tab. */
    private boolean showTab(int itemId) {
        Fragment fragment;
        if (itemId == R.id.navigation_feed) {
            fragment = new MainFeedFragment();
        } else if (itemId == R.id.navigation_subscriptions) {
            fragment = new SubscriptionsFragment();
        } else if (itemId == R.id.navigation_my_adn) {
            fragment = new MyAdnFragment();
        } else if (itemId == R.id.navigation_help) {
            fragment = new HelpFragment();
        } else {
            // Unknown items return false, which leaves the navigation's selection unchanged.
            return false;
        }
        // Each switch builds a new fragment instance; the replaced one is not kept.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
        // The new fragment can then add its own items to the rebuilt menu.
        invalidateOptionsMenu();
        return true;
    }

    /** The tabs' fragments fill it (SubscriptionsFragment clears it for its own). */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
