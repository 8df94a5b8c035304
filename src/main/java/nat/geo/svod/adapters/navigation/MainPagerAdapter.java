/*
 * Turns the menu items from AppData.getMenuItems into pager pages, one page per item in list
 * order. getItem picks the fragment class and its filter arguments from each item's contentType.
 * getTitle and getMenuItem read the same list by position, so page indexes and menu rows line up.
 */
package nat.geo.svod.adapters.navigation;

import android.content.Context;
import android.support.v4.app.CustomFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.ArrayList;

import nat.geo.svod.fragment._BaseFragment;
import nat.geo.svod.fragment.mainPager.ClipsFragment;
import nat.geo.svod.fragment.mainPager.HomeFragment;
import nat.geo.svod.fragment.mainPager.ShowsFragment;
import nat.geo.svod.model.MenuItem;
import nat.geo.svod.util.AppData;

public class MainPagerAdapter extends CustomFragmentStatePagerAdapter {
	private ArrayList<MenuItem> mainPages;
	
	public MainPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mainPages = new ArrayList<MenuItem>();
        mainPages = AppData.getMenuItems();
        Log.e("_DEBUG", "MainPages: " + mainPages.size());
	}

	@Override
    public Fragment getItem(int position) {
		// A new fragment is built each time the pager asks for this position; the menu item at
		// that index decides which kind.
		MenuItem selectedItem = mainPages.get(position);

        _BaseFragment fragment = null;

        switch (selectedItem.contentType)
        {
            // A category page passes filterParam as the first ShowsFragment argument and a genre
            // page passes it as the second, each with the item's title.
            case CATEGORY:
                fragment = ShowsFragment.newInstance(selectedItem.filterParam, null, selectedItem.title);
                break;
            case GENRE:
                fragment = ShowsFragment.newInstance(null, selectedItem.filterParam, selectedItem.title);
                break;
            // The plain shows page gets no filter and no title.
            case SHOWS:
                fragment = ShowsFragment.newInstance(null, null, null);
                break;
            case CLIPS:
                fragment = new ClipsFragment();
                break;
            // Any other content type falls back to the home page.
            default:
                fragment = new HomeFragment();
                break;
        }

        return fragment;
    }

	@Override
	public int getCount() {
		return mainPages.size();
	}

	public String getTitle(int position) {
		return mainPages.get(position).title;
	}

	public MenuItem getMenuItem(int position) {
        return mainPages.get(position);
    }
}
