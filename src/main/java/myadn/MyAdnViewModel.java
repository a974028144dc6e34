/*
 * Works out the text of the My ADN screen once, at construction, from the stored user id.
 */
package myadn;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelrenia.citykomi.R;

import utils.PreferencesManager;

/** My ADN: the user's code, the id of this install (or a notice before its registration). */
public class MyAdnViewModel extends AndroidViewModel {
    public final MutableLiveData<String> text = new MutableLiveData<>();

    public MyAdnViewModel(@NonNull Application application) {
        super(application);
        String userId = PreferencesManager.instance.getUserId();
        // Set only here, so an id stored later shows only in a newly created view model.
        text.setValue(userId != null ? application.getString(R.string.my_adn_code, userId)
                : application.getString(R.string.my_adn_not_registered));
    }
}
