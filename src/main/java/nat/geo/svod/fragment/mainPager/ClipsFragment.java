/*
 * Shows a grid of clips fetched by ClipsLoader and opens the video clip screen when one is tapped.
 * onCreateView builds the grid and its adapter. It then either restores the clip list saved under
 * "saveClips" or shows the progress bar and starts the loader with this fragment as its listener.
 * The loader answers through onClipsLoaded, which stores the list, hides the bar and fills the
 * adapter, or through onClipsFailed, which hides the bar and shows a toast. onSaveInstanceState
 * writes a non-empty list back, so recreation can skip the request.
 */
package nat.geo.svod.fragment.mainPager;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod._BaseActivity;
import nat.geo.svod.adapters.clips.ClipsAdapter;
import nat.geo.svod.fragment._BaseFragment;
import nat.geo.svod.interfaces.Listener_Clips_Content_Selected;
import nat.geo.svod.interfaces.Listener_Clips_Loader;
import nat.geo.svod.loader.ClipsLoader;
import nat.geo.svod.model.Clip;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.widget.controls.RecyclerViewGrid;
import nat.geo.svod.widget.controls.RefreshProgressBar;

/**
 * Acts as both the loader listener and the adapter's selection listener, so loading results and
 * taps arrive on the same instance that owns the adapter.
 */
public class ClipsFragment extends _BaseFragment implements Listener_Clips_Loader, Listener_Clips_Content_Selected {

    /************************************************************************************
     *                        INIT
     ***********************************************************************************/
    private View rootView;

    //--> 3rd party
    private GridLayoutManager manager;

    //--> arrays
    private ArrayList<Clip> clips;

    //--> adapter
    private ClipsAdapter adapter;

    //--> user interface
    private RecyclerViewGrid gridView;
    /**
     * Shown while a load is running and hidden by both loader callbacks, so a failed load does not
     * leave it visible.
     */
    private RefreshProgressBar refreshBar;

    /************************************************************************************
     *                        FRAGMENT
     ***********************************************************************************/
    //--------------------------------------------------------------------------
    //-  fragment life cycle
    //--------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //--> create the fragment view
        rootView = inflater.inflate(R.layout.fragment_clips, container, false);

        //--> initialize the user interface
        refreshBar = (RefreshProgressBar)rootView.findViewById(R.id.refreshBar);
        gridView = (RecyclerViewGrid)rootView.findViewById(R.id.gridView);

        //--> set the grid adapter
        adapter = new ClipsAdapter(getActivity().getApplicationContext());
        // Taps on grid items come back through onClipSelected.
        adapter.setListener(this);
        gridView.setAdapter(adapter);

        // A missing bundle and a bundle without a saved list both lead to a fresh load. The second
        // case happens when the list was null or empty at save time, because onSaveInstanceState
        // skips those.
        if (savedInstanceState == null || savedInstanceState.getParcelableArrayList("saveClips") == null) {
            //--> refresh the for the first time
            refreshBar.show();
            ClipsLoader.start(this);
        } else {
            //--> rebuild the fragment
            clips = savedInstanceState.getParcelableArrayList("saveClips");
            // The restored list is also kept in clips so the next save writes it again. Without
            // this, a second recreation would trigger a new request.
            adapter.setItemsList(clips);
        }

        return rootView;
    }

    //--------------------------------------------------------------------------
    //-  fragment save instance state management
    //--------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //--> save the clips in order not to request every time the resources
        if (clips != null && clips.size() != 0)
            outState.putParcelableArrayList("saveClips", clips);
    }

    /************************************************************************************
     *                        LISTENER
     ***********************************************************************************/
    @Override
    public void onClipSelected(Clip clip, int position) {
        ((_BaseActivity)getActivity()).openVideoClipActivity(clip);
    }

    /************************************************************************************
     *                        LOADER
     ***********************************************************************************/
    @Override
    public void onClipsLoaded(ArrayList<Clip> clips) {
        // Keeping the list in this field is what lets onSaveInstanceState persist it.
        this.clips = clips;
        this.refreshBar.hide();
        adapter.setItemsList(clips);
    }
    @Override
    public void onClipsFailed(String errorMessage) {
        this.refreshBar.hide();
        // The list and the adapter are left untouched, so the grid keeps whatever it showed
        // before, which is nothing on a first load.
        Toast.makeText(AppManager.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
    }
}
