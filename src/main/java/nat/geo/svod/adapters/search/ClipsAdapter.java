/*
 * Shows a list of Clip items in landscape ClipCard cells and reports taps to a
 * Listener_Search_Content_Selected. SearchAdapter creates one of these for its clip row and passes
 * its own listener and clip list to it. Each bind pushes a Clip into its card and sets a handler
 * that calls onClipSelected with the clip and its index.
 */
package nat.geo.svod.adapters.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_Search_Content_Selected;
import nat.geo.svod.model.Clip;
import nat.geo.svod.widget.cards.ClipCard;

public class ClipsAdapter extends RecyclerView.Adapter<ClipsAdapter.SimpleViewHolder> {
    private Context context;
    private ArrayList<Clip> itemsList;

    private Listener_Search_Content_Selected listener;

    public ClipsAdapter(Context context)
    {
        this.context = context;
        itemsList = new ArrayList<>();
    }

    public void setItemsList(ArrayList<Clip> itemsList)
    {
        // Only null is ignored; an empty list does clear the row, unlike the home adapters, which
        // keep their old items.
        if (itemsList == null) return;
        this.itemsList.clear();
        // Items are copied into the adapter's own list before the redraw.
        this.itemsList.addAll(itemsList);
        notifyDataSetChanged();
    }

    public void setListener(Listener_Search_Content_Selected listener)
    {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    public Clip getItem(int position)
    {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position is the ID, so IDs change when clips are reordered.
        return position;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {
        final Clip item = getItem(position);

        holder.itemView.setDetails(item);

        // The handler is replaced on each bind and captures the clip and position from that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, taps do nothing.
                if (listener != null)
                    listener.onClipSelected(item, position);
            }
        });
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.cell_clip_card_landscape_home, parent, false);

        return new SimpleViewHolder(view);
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public ClipCard itemView;

        public SimpleViewHolder(View view) {
            super(view);

            // The inflated layout must contain a ClipCard with this id, or binding fails on a null
            // itemView.
            itemView = (ClipCard)view.findViewById(R.id.clipCard);
        }
    }
}
