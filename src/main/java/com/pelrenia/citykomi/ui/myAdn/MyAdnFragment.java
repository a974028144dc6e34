/*
 * Sets the activity title, inflates the fragment layout and copies each text value the view model
 * publishes into a single TextView.
 */
package com.pelrenia.citykomi.ui.myAdn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;

import myadn.MyAdnViewModel;

public class MyAdnFragment extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Set title navbar
        getActivity().setTitle(R.string.title_navbar_my_adn);

        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives
        // configuration changes but not the fragment itself.
        MyAdnViewModel myAdnViewModel =
                new ViewModelProvider(this).get(MyAdnViewModel.class);
        View root = inflater.inflate(R.layout.fragment_my_adn, container, false);
        final TextView textView = root.findViewById(R.id.my_adn);
        // Tying the observer to the view lifecycle detaches it when the view is destroyed, so a
        // recreated view does not pile observers onto an old TextView.
        myAdnViewModel.text.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}
