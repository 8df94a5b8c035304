/*
 * Feeds a horizontal row of recommended shows into portrait ShowCard cells and reports taps to a
 * Listener_Home_Content_Selected. The caller builds it with a row type and the row's index on the
 * home screen, then supplies shows through setItemsList and a listener through setListener. Each
 * bind pushes one Show into its card and sets a click handler that passes the show, its index in
 * this row and the row index to onRecommendationSelected.
 */
package nat.geo.svod.adapters.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_Home_Content_Selected;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.widget.cards.ShowCard;

public class RecommendationsAdapter extends RecyclerView.Adapter<RecommendationsAdapter.SimpleViewHolder> {
    private Context context;
    private AppConstants.HomeRowType section;
    /**
     * Index of this row on the home screen; it is sent back with every tap so the receiver knows
     * which row the show came from.
     */
    private int sectionPosition;

    private ArrayList<Show> itemsList;

    private Listener_Home_Content_Selected listener;

    public RecommendationsAdapter(Context context, AppConstants.HomeRowType section, int sectionPosition)
    {
        this.context = context;
        this.section = section;
        itemsList = new ArrayList<>();
        this.sectionPosition = sectionPosition;
    }

    public void setItemsList(ArrayList<Show> itemsList)
    {
        // A null or empty list is ignored, so the previous shows stay on screen instead of the row
        // being cleared.
        if(itemsList == null || itemsList.size() == 0) return;
        this.itemsList.clear();
        // The shows are copied into the adapter's own list, so later changes to the caller's list
        // are not shown until setItemsList is called again.
        this.itemsList.addAll(itemsList);
        notifyDataSetChanged();
    }

    public void setListener(Listener_Home_Content_Selected listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public Show getItem(int position)
    {
        return itemsList.get(position);
    }

    /**
     * IDs are just positions, so a show that moves to another index gets a different ID.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {
        final Show item = getItem(position);

        holder.itemView.setDetails(item);

        // The handler is replaced on every bind and captures the position at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while no listener has been set.
                if(listener != null)
                    listener.onRecommendationSelected(item, position, sectionPosition);
            }
        });
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.cell_show_card_portrait_home, parent, false);

        return new SimpleViewHolder(view);
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public ShowCard itemView;

        public SimpleViewHolder(View view) {
            super(view);

            // The inflated layout must contain a ShowCard with this id, or itemView stays null and
            // onBindViewHolder fails on setDetails.
            itemView = (ShowCard)view.findViewById(R.id.showCard);
        }
    }
}
