/*
 * Shows the help entries held by the activity-scoped HelpViewModel in an expandable list, and
 * opens any URL the view model publishes through selectedUrl. openUrl hands the URL to another
 * app: it shows an error toast when no app can take it, opens the only match directly, or lets the
 * user pick from a chooser.
 */
package com.pelrenia.citykomi.ui.help;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;

import java.util.List;

import helpmodel.HelpViewModel;
import helplist.HelpAdapter;

public class HelpFragment extends Fragment implements HelpAdapter.Listener {

    public static final int DEFAULT_CODE = 0;

    public HelpViewModel viewModel;

    public boolean enabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_navbar_help);

        // Scoped to the activity rather than the fragment, so the groups, children and selectedUrl
        // are shared with anything else using the same activity and outlive a recreated fragment
        // view.
        viewModel = new ViewModelProvider(getActivity()).get(HelpViewModel.class);

        View v = inflater.inflate(R.layout.fragment_help, container, false);

        final HelpAdapter adapter = new HelpAdapter(getContext(), this);

        final ExpandableListView list = v.findViewById(R.id.help_listview);
        // A null indicator removes the default expand arrow from each group row.
        list.setGroupIndicator(null);
        list.setAdapter(adapter);

        // The adapter gets the view model's lists directly, and the notify call below makes the
        // list redraw with them.
        adapter.groups = viewModel.groups;
        adapter.children = viewModel.children;
        adapter.notifyDataSetChanged();

        // LiveData passes its current value to a newly attached observer, so a URL that was
        // already set reaches openUrl again whenever the view is recreated.
        viewModel.selectedUrl.observe(getViewLifecycleOwner(), url -> openUrl(url));

        return v;
    }

    @Override
    public final void openUrl(final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        final PackageManager manager = getContext().getPackageManager();
        List<ResolveInfo> info = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Zero matches shows the toast, one match starts that activity directly, and two or more
        // go through the system chooser.
        if (info.size() == 0) {
            Toast.makeText(getContext(),
                    getContext().getString(R.string.fragment_help_open_url_error),
                    Toast.LENGTH_LONG).show();
        } else if (info.size() == 1) {
            startActivity(intent);
        } else {
            startActivity(Intent.createChooser(intent,
                    getContext().getString(R.string.fragment_help_open_url_choose)));
        }
    }
}
