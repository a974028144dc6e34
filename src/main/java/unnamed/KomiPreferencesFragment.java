/*
 * Shows a settings screen loaded from an XML resource and wires each entry to an action: copying
 * the stored Komi ID to the clipboard, passing admin-mode clicks to the host activity, or opening
 * the unsubscribe and terms dialogs. At creation, entries that don't apply are removed, based on
 * the stored IDs. The host activity must implement the nested listener interface, which onAttach
 * checks. While resumed, the fragment watches shared preferences and drops the ID and unsubscribe
 * entries once the stored Komi ID becomes "komi_id_none".
 */
package unnamed;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.widget.Toast;

import com.pelrenia.citykomi.R;

public class KomiPreferencesFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The host activity implements this so the fragment can hand off admin-mode clicks without
     * knowing the activity's concrete type.
     */
    public interface KomiPreferencesFragmentListener extends FragmentListOperations {
        void onAdminModeClicked();
    }


    /**
     * Assigned in onAttach, so the admin-mode click handler relies on the fragment having been
     * attached before any click.
     */
    private KomiPreferencesFragmentListener listener;

    /**
     * These references are kept so onSharedPreferenceChanged can remove the same entry objects
     * later, after onCreate has finished.
     */
    private PreferenceGroup preferenceScreen;
    private Preference komiIdPreference;
    private Preference adminModePreference;
    private Preference unsubscribePreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.komi_preferences_layout);

        // Read only after addPreferencesFromResource, since the screen and its keyed entries exist
        // only once the XML is inflated.
        preferenceScreen = getPreferenceScreen();
        komiIdPreference = findPreference("preferences_komi_id");
        // The summary is set once here and is not refreshed when the stored ID changes.
        komiIdPreference.setSummary(PrefsHelper.getKomiId(getActivity()));
        komiIdPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Reads the ID again at click time rather than copying the summary text, so the
                // clipboard gets the currently stored value.
                ClipData clip = ClipData.newPlainText("komi_id", PrefsHelper.getKomiId(getActivity()));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), getString(R.string.preference_komi_id_clipped), Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        adminModePreference = findPreference("preferences_admin_mode");
        adminModePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                listener.onAdminModeClicked();
                return true;
            }
        });

        unsubscribePreference = findPreference("preferences_unsubscribe_komi");
        unsubscribePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DialogFragment newFragment = new UnsubscribeDialog();
                newFragment.show(getFragmentManager(), "DialogUnsubscribeKomi");
                return true;
            }
        });

        // Runs after the listeners are attached; removed entries keep their listeners but are no
        // longer shown or clickable.
        if (PrefsHelper.getKomiId(getActivity()).equals("komi_id_none")) {
            preferenceScreen.removePreference(komiIdPreference);
            preferenceScreen.removePreference(unsubscribePreference);
        }

        // A stored Kuchi ID of "-1" hides the admin-mode entry; there is no later check that would
        // bring it back or remove it.
        if (PrefsHelper.getKuchiId(getActivity()).equals("-1"))
            preferenceScreen.removePreference(adminModePreference);


        (findPreference("preferences_cgu")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The terms and legacy entries open the same dialog class, each with its own type
                // and its own fragment tag.
                CguDialogFragment newDialogFragment = CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_CGU);
                newDialogFragment.setCancelable(true);
                newDialogFragment.show(getFragmentManager(), "KOMI_CGU");
                return true;
            }
        });

        (findPreference("preferences_legacy")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CguDialogFragment newDialogFragment = CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_LEGACY);
                newDialogFragment.setCancelable(true);
                newDialogFragment.show(getFragmentManager(), "KOMI_LEGACY");
                return true;
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so changes made while the fragment is
        // paused never reach onSharedPreferenceChanged.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that does not implement the interface fails here with a ClassCastException
            // whose message names the activity.
            listener = (KomiPreferencesFragmentListener) activity;
        }
        catch (Exception e) {
            throw new ClassCastException(activity.toString()
                    + " must implement KomiPreferencesFragmentListenerI");
        }
        super.onAttach(activity);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Reacts to a change of any key by re-reading the ID; when the entries are already gone,
        // removePreference returns false and the screen stays unchanged.
        if (PrefsHelper.getKomiId(getActivity()).equals("komi_id_none")) {
            preferenceScreen.removePreference(komiIdPreference);
            preferenceScreen.removePreference(unsubscribePreference);
        }
    }

}
