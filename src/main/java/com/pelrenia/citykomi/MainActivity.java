package com.pelrenia.citykomi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelrenia.citykomi.ui.onboarding.OnboardingActivity;

import utils.PreferencesManager;

/**
 * The 3.8.4 start: four tabs (feed, subscriptions, my ADN, help) in a bottom navigation, an
 * options menu to add subscriptions, and the onboarding while it was never finished.
 */
public class MainActivity extends AppCompatActivity {

    /** The tab fragments, by class name (the feed and subscriptions screens come with their issue). */
    private static final String[] TABS = {
            "com.pelrenia.citykomi.ui.mainFeed.MainFeedFragment",
            "com.pelrenia.citykomi.ui.subscriptions.SubscriptionsFragment",
            "com.pelrenia.citykomi.ui.myAdn.MyAdnFragment",
            "com.pelrenia.citykomi.ui.help.HelpFragment"};
    private static final int[] TAB_IDS = {R.id.navigation_feed, R.id.navigation_subscriptions,
            R.id.navigation_my_adn, R.id.navigation_help};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navigation = findViewById(R.id.main_navigation);
        navigation.setOnItemSelectedListener(item -> showTab(item.getItemId()));
        if (savedInstanceState == null) {
            showTab(R.id.navigation_feed);
        }
        if (PreferencesManager.instance.preferences.getBoolean("KEY_SHOW_TUTO", true)) {
            startActivity(new Intent(this, OnboardingActivity.class));
        }
    }

    /** Replaces the shown tab; false for a tab whose screen is not in this build. */
    private boolean showTab(int itemId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == itemId) {
                Fragment fragment;
                try {
                    fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), TABS[i]);
                } catch (Fragment.InstantiationException e) {
                    return false;
                }
                getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
                invalidateOptionsMenu();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.main_menu_add_subscriptions) {
            startActivity(new Intent().setClassName(this, "com.pelrenia.citykomi.ui.addSubscriptions.AddSubscriptionsActivity"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
