/*
 * Supplies three pager pages in fixed order, stats, create or edit, and the kuchikomi list, with a
 * title for each. editMode only changes the title of page 1.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelrenia.citykomi.R;

public class KuchikomiPagerAdapter extends FragmentPagerAdapter
{
	private Context context;
	private boolean editMode = false;
	
	public KuchikomiPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		CharSequence title = null;
		switch(position)
		{
			case 0:
				title = context.getString(R.string.kuchi_pager_title_stats);
				break;
				
			case 1:
				title = (editMode) ? context.getString(R.string.kuchi_pager_title_kuchikomi_edit)
						: context.getString(R.string.kuchi_pager_title_kuchikomi_create);
				break;
				
			case 2:
				title = context.getString(R.string.kuchi_pager_title_kuchikomi_list);
				break;
		}
		return title;
	}
	
	@Override
	public Fragment getItem(int position)
	{
		// A position outside 0 to 2 returns this plain empty Fragment, and getPageTitle returns
		// null for it.
		Fragment item = new Fragment();
		switch(position)
		{
			case 0:
				item = KuchiStatsFragment.newInstance();
				break;
			case 1:
				item = KuchiCreateFragment.newInstance();
				break;
			case 2:
				item = KuchiKuchikomiListFragment.newInstance();
				break;
		}
		return item;
	}

	@Override
	public int getCount() {
		return 3;
	}
	
	/**
	 * Affects getPageTitle only; getItem returns KuchiCreateFragment in both modes.
	 */
	public void setEditMode(boolean editMode) { this.editMode = editMode; }
}
