/*
 * Fills a home-screen row with portrait show cards and reports a tap through onFavoriteSelected on
 * a Listener_Home_Content_Selected. HomeAdapter creates it with the row's index, sets the listener
 * and then the shows. Each bound card receives its Show and a handler reporting the show, its
 * index in the row and the row index.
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

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.SimpleViewHolder> {

    private Context context;
    private ArrayList<Show> itemsList;
    private Listener_Home_Content_Selected listener;
    private AppConstants.HomeRowType section;
    private int sectionPosition;

    public FavouritesAdapter(Context context, AppConstants.HomeRowType section, int sectionPosition) {
        this.context = context;
        this.section = section;
        itemsList = new ArrayList<>();
        this.sectionPosition = sectionPosition;
    }

    public void setItemsList(ArrayList<Show> sourceList) {
        // Unlike the episode and clip rows, an empty list is ignored here, so the row keeps
        // whatever shows it had; only a non-empty list replaces them and triggers a redraw. Since
        // HomeAdapter builds a fresh adapter per bind, an empty list there leaves the row with no
        // cards.
        if (sourceList != null && sourceList.size() != 0) {
            itemsList.clear();
            itemsList.addAll(sourceList);
            notifyDataSetChanged();
        }
    }

    public void setListener(Listener_Home_Content_Selected listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public Show getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {
        final Show item = getItem(position);

        holder.itemView.setDetails(item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // For example, tapping the first show in row 2 reports position 0 and
                    // sectionPosition 2.
                    listener.onFavoriteSelected(item, position, sectionPosition);
                }
            }
        });

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_show_card_portrait_home, parent, false);
        return new SimpleViewHolder(view);
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hides the base ViewHolder's itemView, so holder.itemView in the adapter is the ShowCard
         * found by id rather than the inflated root.
         */
        public ShowCard itemView;

        public SimpleViewHolder(View view) {
            super(view);
            this.itemView = (ShowCard) view.findViewById(R.id.showCard);
        }

    }

}
