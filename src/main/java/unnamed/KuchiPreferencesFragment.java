/*
 * Preference screen for the kuchi card. It loads its entries from XML and opens a reset
 * confirmation dialog and two text dialogs, CGU and legacy, from their entries. It hides the reset
 * entry whenever the stored kuchi id is "-1". It listens to shared preference changes only between
 * onResume and onPause, so the reset entry also disappears when the id is cleared while the screen
 * is shown.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.pelrenia.citykomi.R;

public class KuchiPreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Kept so the reset entry can be removed later from the change callback as well as from
     * onCreate.
     */
    private PreferenceGroup screen;
    private Preference resetPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.kuchi_preferences_layout);

        screen = this.getPreferenceScreen();

        resetPreference = findPreference("preferences_reset_kuchi_card");

        resetPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog's confirmation goes to the host activity through its own listener,
                // not back to this fragment.
                new ResetCardDialogFragment().show(getFragmentManager(), "DialogResetCard");
                return true;
            }
        });

        //remove the reset card preference if there is nothing to delete
        if (PrefsHelper.getKuchiId(getActivity()).equals("-1")) {
            screen.removePreference(resetPreference);
        }

        /* PREFERENCES CGU dialog */
        Preference cguPreference = findPreference("preferences_cgu");
        cguPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CguDialogFragment cgu = CguDialogFragment.newInstance(CguDialogFragment.CguType.KUCHI_CGU);
                // Both text dialogs are cancelable and are shown under different tags, CGU and
                // LEGACY.
                cgu.setCancelable(true);
                cgu.show(getFragmentManager(), "CGU");
                return true;
            }
        });

        /* PREFERENCES LEGACY dialog */
        Preference legacyPreference = findPreference("preferences_legacy");
        legacyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CguDialogFragment cgu = CguDialogFragment.newInstance(CguDialogFragment.CguType.KUCHI_LEGACY);
                cgu.setCancelable(true);
                cgu.show(getFragmentManager(), "LEGACY");
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no change callback reaches a paused fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any changed key triggers this check, not only the id. The entry is only ever removed
        // here, never added back.
        if (PrefsHelper.getKuchiId(getActivity()).equals("-1")) {
            screen.removePreference(resetPreference);
        }
    }
}
