/*
 * Supplies the home promo carousel with one PromosFragment per Promo, created when the pager asks
 * for a page. HomeAdapter builds it on each bind with the row index, sets the promos and the
 * listener, then attaches it to the pager.
 */
package nat.geo.svod.adapters.home;

import android.content.Context;
import android.support.v4.app.CustomFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import nat.geo.svod.fragment.home.PromosFragment;
import nat.geo.svod.interfaces.Listener_Home_Content_Selected;
import nat.geo.svod.model.home.Promo;

public class PromosPagerAdapter extends CustomFragmentStatePagerAdapter {

    private ArrayList<Promo> itemsList = new ArrayList<>();
    private Listener_Home_Content_Selected listener;
    private int sectionPosition;

    public PromosPagerAdapter(Context context, FragmentManager fm, int sectionPosition) {
        super(fm);
        this.sectionPosition = sectionPosition;
    }

    /**
     * Null or empty input is ignored. No change notification is sent, so promos must be set before
     * the adapter is attached, as HomeAdapter does.
     */
    public void setItemsList(ArrayList<Promo> sourceList) {
        if (sourceList != null && sourceList.size() != 0) {
            itemsList.clear();
            itemsList.addAll(sourceList);
        }
    }

    public void setListener(Listener_Home_Content_Selected listener) {
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        Promo selectedItem = itemsList.get(position);
        // Each call makes a new fragment carrying the promo, its page index, the row index and the
        // current listener.
        PromosFragment promosFragment = PromosFragment.newInstance(selectedItem, position, sectionPosition);
        promosFragment.setListener(listener);
        return promosFragment;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    public Promo getPromo(int position) {
        return itemsList.get(position);
    }

}
