package nat.geo.svod.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import nat.geo.svod.R;

/**
 * Base of the pager and content fragments; it tells them whether the device uses the tablet
 * layout.
 */
public class _BaseFragment extends Fragment {

    protected boolean isTablet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isTablet = getResources().getBoolean(R.bool.isTablet);
    }
}
