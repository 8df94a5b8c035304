/*
 * Shows a list of Clip objects as clip cards in a RecyclerView and reports taps to a
 * Listener_Clips_Content_Selected. The caller creates the adapter, then supplies clips with
 * setItemsList and optionally a listener. Binding fills each card from its clip and attaches a
 * click handler.
 */
package nat.geo.svod.adapters.clips;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_Clips_Content_Selected;
import nat.geo.svod.model.Clip;
import nat.geo.svod.widget.cards.ClipCard;

public class ClipsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Clip> itemsList;
    private Listener_Clips_Content_Selected listener;

    public ClipsAdapter(Context context) {
        this.context = context;
        itemsList = new ArrayList<>();
    }

    /**
     * Copies the clips into the adapter's own list and redraws every card. Null is ignored and
     * leaves the current clips on screen, while an empty list clears them.
     */
    public void setItemsList(ArrayList<Clip> sourceList) {
        if (sourceList != null) {
            itemsList.clear();
            itemsList.addAll(sourceList);
            notifyDataSetChanged();
        }
    }

    public void setListener(Listener_Clips_Content_Selected listener) {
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
        // The id is just the list index, so it follows the slot rather than the clip.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, final int position) {

        final Clip item = getItem(position);
        // The cast holds because onCreateViewHolder only ever creates ClipCardViewHolder.
        ClipCardViewHolder holder = (ClipCardViewHolder) tempHolder;

        holder.itemView.setDetails(item);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing while no listener is set. The field is read at click time, so
                // a listener set after binding is still used.
                if (listener != null) {
                    listener.onClipSelected(item, position);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_clip_card_landscape_clips, parent, false);
        return new ClipCardViewHolder(view);
    }

    public static class ClipCardViewHolder extends RecyclerView.ViewHolder {

        /**
         * Hides the base ViewHolder's itemView, so holder.itemView in the adapter is the ClipCard
         * found by id, not the inflated root; clicks are attached to the card.
         */
        public ClipCard itemView;

        public ClipCardViewHolder(View view) {
            super(view);
            this.itemView = (ClipCard) view.findViewById(R.id.clipCard);
        }

    }

}
