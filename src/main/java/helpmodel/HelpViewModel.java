/*
 * Builds the help content once, in the constructor, from three string resource arrays read in step
 * by index. Each question becomes a group with exactly one child pairing its answer and its link.
 * Nothing here sets selectedUrl; it starts with no value.
 */
package helpmodel;

import android.app.Application;
import android.content.res.Resources;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelrenia.citykomi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The help: its questions (groups) and, under each, the answer with the link it opens (empty
 * for none); selectedUrl is a link to open.
 */
public class HelpViewModel extends AndroidViewModel {
    public final List<String> groups = new ArrayList<>();
    public final List<List<Pair<String, String>>> children = new ArrayList<>();
    public final MutableLiveData<String> selectedUrl = new MutableLiveData<>();

    public HelpViewModel(@NonNull Application application) {
        super(application);
        Resources res = application.getResources();
        String[] questions = res.getStringArray(R.array.help_questions);
        String[] answers = res.getStringArray(R.array.help_answers);
        // The answers and links arrays must be at least as long as questions, or the loop throws.
        String[] links = res.getStringArray(R.array.help_links);
        for (int i = 0; i < questions.length; i++) {
            groups.add(questions[i]);
            // An empty entry in the links array gives a child that shows no link.
            children.add(Collections.singletonList(new Pair<>(answers[i], links[i])));
        }
    }
}
