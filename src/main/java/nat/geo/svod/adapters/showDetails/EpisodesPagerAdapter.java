/*
 * Feeds a fragment pager with one EpisodeListFragment per Season, building each page from that
 * season's episodes and its index. Callers fill the adapter through setItemsList, and should set
 * the listener before pages are created, because getItem hands the listener held at that moment to
 * each new fragment. When fromPlayer is set, getItemPosition reports every page as gone, so a data
 * change rebuilds all pages.
 */
package nat.geo.svod.adapters.showDetails;

import android.support.v4.app.CustomFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import nat.geo.svod.fragment.EpisodeListFragment;
import nat.geo.svod.interfaces.Listener_ShowDetails_Content_Selected;
import nat.geo.svod.model.Season;

public class EpisodesPagerAdapter
    extends CustomFragmentStatePagerAdapter
{
    //
    // Variables
    //
    private ArrayList<Season> itemsList = new ArrayList<Season>();
    private Listener_ShowDetails_Content_Selected listener;
    private boolean fromPlayer = false;


    // 1-time Constructor
    //////////////////////////////////////////////////////////////////////////////////////////
    public EpisodesPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }


    // Public Properties
    //////////////////////////////////////////////////////////////////////////////////////////
    public void setItemsList(ArrayList<Season> itemsList)
    {
        // Null or empty input is ignored, so the previous seasons and pages stay as they were.
        if (itemsList != null && itemsList.size() != 0)
        {
            this.itemsList.clear();
            this.itemsList.addAll(itemsList);
            this.notifyDataSetChanged();
        }
    }

    public void setFromPlayer(boolean fromPlayer)
    {
        this.fromPlayer = fromPlayer;
    }

    public void setListener(Listener_ShowDetails_Content_Selected listener)
    {
        this.listener = listener;
    }


    // Pager Overrides
    //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Fragment getItem(int position)
    {
        final Season selectedItem = itemsList.get(position);
        EpisodeListFragment episodeFragment = EpisodeListFragment.newInstance(selectedItem.episodes, position);
        episodeFragment.setListener(listener);

        return episodeFragment;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Under the ViewPager contract, POSITION_NONE makes the pager drop the page and request it
        // again from getItem after notifyDataSetChanged.
        if (fromPlayer)
            return POSITION_NONE;

        return super.getItemPosition(object);
    }

    @Override
    public int getCount()
    {
        return itemsList.size();
    }

    public Season getSeason(int position)
    {
        return itemsList.get(position);
    }
}
