/*
 * Observes the current onboarding page index and rewrites the shared views from resource arrays.
 * The image, main title, titles and details are all picked by that index. It also records the page
 * on the fragment, marks one of three dots and relabels the button. The page must be a valid index
 * into every array read here.
 */
package handlers;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.ui.onboarding.OnboardingFragment;

/**
 * Draws an onboarding page: its picture, title and three titled paragraphs, the selection dots
 * (pages 1 to 3) and "finish" instead of "next" on the last page.
 */
public class PageObserver implements Observer<Integer> {
    private final OnboardingFragment fragment;
    private final ImageView image;
    private final TextView mainTitle;
    private final TextView[] titles;
    private final TextView[] details;
    private final Button next;
    private final ImageView[] selections;

    public PageObserver(OnboardingFragment fragment, ImageView image, TextView mainTitle,
                        TextView title1, TextView detail1, TextView title2, TextView detail2,
                        TextView title3, TextView detail3, Button next,
                        ImageView selection1, ImageView selection2, ImageView selection3) {
        this.fragment = fragment;
        this.image = image;
        this.mainTitle = mainTitle;
        this.titles = new TextView[]{title1, title2, title3};
        this.details = new TextView[]{detail1, detail2, detail3};
        this.next = next;
        this.selections = new ImageView[]{selection1, selection2, selection3};
    }

    @Override
    public void onChanged(Integer page) {
        // The fragment's currentPage is set before any view changes, so it follows every page the
        // observer receives.
        fragment.currentPage = page;
        Resources res = fragment.getResources();
        TypedArray images = res.obtainTypedArray(R.array.onboarding_images);
        // Falls back to resource id 0 when the entry holds no resource.
        image.setImageResource(images.getResourceId(page, 0));
        // The TypedArray is read once and recycled at once, before the string arrays are read.
        images.recycle();
        mainTitle.setText(res.getStringArray(R.array.onboarding_main_titles)[page]);
        String[] pageTitles = res.getStringArray(R.array.onboarding_titles);
        String[] pageDetails = res.getStringArray(R.array.onboarding_details);
        for (int i = 0; i < 3; i++) {
            // Each page owns three consecutive entries of the titles and details arrays: page 2
            // reads entries 6, 7 and 8.
            titles[i].setText(pageTitles[page * 3 + i]);
            details[i].setText(pageDetails[page * 3 + i]);
            // Dot i marks page i + 1, so page 0 selects no dot and page 3 selects the third.
            selections[i].setImageResource(i + 1 == page ? R.drawable.onboarding_selected : R.drawable.onboarding_unselected);
        }
        // Pages 0 to 2 show the next label; page 3 and above show the finish label.
        next.setText(page < 3 ? R.string.onboarding_next : R.string.onboarding_finish);
    }
}
