/*
 * Fills one home-screen row with clip cards, using the landscape home clip layout, and turns a tap
 * into onClipSelected on a Listener_Home_Content_Selected. HomeAdapter constructs it with the
 * row's index, sets the listener, then the clips. Binding gives each card its clip and a handler
 * that reports the clip, its index in the row and the row index.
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
import nat.geo.svod.model.Clip;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.widget.cards.ClipCard;

public class ClipsAdapter extends RecyclerView.Adapter<ClipsAdapter.SimpleViewHolder> {

    private Context context;
    private ArrayList<Clip> itemsList;
    private Listener_Home_Content_Selected listener;
    private AppConstants.HomeRowType section;
    private int sectionPosition;

    public ClipsAdapter(Context context, AppConstants.HomeRowType section, int sectionPosition) {
        this.context = context;
        itemsList = new ArrayList<>();
        this.section = section;
        this.sectionPosition = sectionPosition;
    }

    /**
     * Null leaves the current clips in place and an empty list empties the row. The source's
     * elements are copied into the adapter's own list, so later changes to the caller's list are
     * not seen.
     */
    public void setItemsList(ArrayList<Clip> sourceList) {
        if (sourceList != null) {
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

    public Clip getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list indexes, so they do not identify a clip once the list is replaced.
        return position;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {

        final Clip item = getItem(position);

        holder.itemView.setDetails(item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a listener. The listener is read when the card is
                // tapped, not when it is bound.
                if (listener != null) {
                    listener.onClipSelected(item, position, sectionPosition);
                }
            }
        });

    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_clip_card_landscape_home, parent, false);
        return new SimpleViewHolder(view);
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hides the base ViewHolder's itemView, so holder.itemView here is the ClipCard inside the
         * layout and the click handler goes on that card.
         */
        public ClipCard itemView;

        public SimpleViewHolder(View view) {
            super(view);
            this.itemView = (ClipCard) view.findViewById(R.id.clipCard);
        }

    }

}
