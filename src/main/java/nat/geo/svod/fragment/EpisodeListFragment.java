/*
 * Shows a list of episodes as a vertical stack of inflated rows inside a LinearLayout. newInstance
 * packs the episodes and a season position into the argument bundle, onCreate reads them back, and
 * onCreateView inflates the layout and calls updateEpisodes to build one row per episode. A click
 * on a row forwards the episode, its index and the season position to the listener given through
 * setListener.
 */
package nat.geo.svod.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_ShowDetails_Content_Selected;
import nat.geo.svod.model.Episode;
import nat.geo.svod.widget.cards.EpisodeCard;

public class EpisodeListFragment extends _BaseFragment {

    private static final String KEY_EPISODES = "episodes";
    private static final String KEY_POSITION = "position";

    private ArrayList<Episode> episodes;
    private LinearLayout episodesContainer;
    private int seasonPosition;
    private Listener_ShowDetails_Content_Selected listener;

    /**
     * Storing the data in arguments lets Android recreate the fragment later with the same
     * episodes and position.
     */
    public static EpisodeListFragment newInstance(ArrayList<Episode> episodes, int position) {
        EpisodeListFragment fragment = new EpisodeListFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_EPISODES, episodes);
        args.putInt(KEY_POSITION, position);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments set by newInstance; a fragment built without them gets null from
        // getArguments here.
        this.episodes = getArguments().getParcelableArrayList(KEY_EPISODES);
        this.seasonPosition = getArguments().getInt(KEY_POSITION);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_episodes, container, false);
        this.episodesContainer = (LinearLayout) rootView.findViewById(R.id.episodeContainer);
        updateEpisodes();
        return rootView;
    }

    public void updateEpisodes() {
        // Clearing first lets updateEpisodes run again without duplicating rows.
        this.episodesContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
        for (int i = 0; i < episodes.size(); i++) {
            // Final copies give each click listener its own row's index and episode rather than
            // the loop's last values.
            final int positionEpisode = i;
            final Episode episode = episodes.get(positionEpisode);

            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.cell_episode_card_text_only_show_details, this.episodesContainer, false);
            EpisodeCard itemView = (EpisodeCard) row.findViewById(R.id.episodeCard);
            View separatorView = row.findViewById(R.id.separatorView);
            LinearLayout contentHolder = (LinearLayout) row.findViewById(R.id.contentHolder);
            contentHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener must be set before a row is clicked, since it is used here
                    // without a null check.
                    listener.onEpisodeSelected(episode, positionEpisode, seasonPosition);
                }
            });

            // Only the first row hides its separator, so lines fall between rows: with three
            // episodes, rows 1 and 2 show one.
            separatorView.setVisibility(positionEpisode == 0 ? View.GONE : View.VISIBLE);
            itemView.setDetails(episode);
            this.episodesContainer.addView(row);
        }

    }

    public void setListener(Listener_ShowDetails_Content_Selected listener) {
        this.listener = listener;
    }
}
