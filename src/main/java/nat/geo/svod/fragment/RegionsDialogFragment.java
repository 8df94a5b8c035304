package nat.geo.svod.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import nat.geo.svod.R;
import nat.geo.svod.adapters.RegionsAdapter;
import nat.geo.svod.events.Event_ResetApp;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.BusProvider;

/**
 * Country picker over AppData's regions: a dialog on tablets, a full-screen fragment on phones and
 * the whole content of RegionsBaseActivity (activity_regions). Picking a country makes it the
 * current region and resets the app: the screen that subscribes to Event_ResetApp restarts at
 * SyncActivity, which then syncs in that region without asking the geolocation again.
 */
public class RegionsDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_regions, container, false);

        final RegionsAdapter adapter = new RegionsAdapter(getActivity());
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The current region's row is disabled, so a click is always a change of region.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _Current.setCurrentRegion(adapter.getItem(position));
                BusProvider.getInstance().post(new Event_ResetApp());
            }
        });

        return rootView;
    }
}
