/*
 * Shows a list of Show items as portrait ShowCard views in a RecyclerView and reports taps to a
 * content-selection listener. setItemsList copies the caller's shows into the adapter's own list
 * and refreshes it. onCreateViewHolder builds a bare card, and onBindViewHolder fills it and wires
 * the click. Every row uses the same card type, so viewType is not consulted.
 */
package nat.geo.svod.adapters.showDetails;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_ShowDetails_Content_Selected;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.widget.cards.ShowCard;

public class RelatedAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    //
    // Variables
    //
    private ArrayList<Show> itemsList;
    private Listener_ShowDetails_Content_Selected listener;
    private Context context;

    // Tablet
    private boolean isTablet;

    public static class ShowCardViewHolder
        extends RecyclerView.ViewHolder
    {
        public ShowCard itemView;

        public ShowCardViewHolder(View v)
        {
            super(v);
            itemView = (ShowCard) v;
        }
    }


    // Constructor
    //////////////////////////////////////////////////////////////////////////////////////////////
    public RelatedAdapter(Context context)
    {
        this.context = context;

        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        itemsList = new ArrayList<Show>();
    }


    // Public Properties
    //////////////////////////////////////////////////////////////////////////////////////////////
    public void setItemsList(ArrayList<Show> itemsList)
    {
        // A null list is ignored, while an empty list clears the rows. Entries are copied, so
        // later changes to the caller's list are not seen until this is called again.
        if (itemsList != null)
        {
            this.itemsList.clear();
            this.itemsList.addAll(itemsList);
            notifyDataSetChanged();
        }
    }

    public void setListener(Listener_ShowDetails_Content_Selected listener)
    {
        this.listener = listener;
    }

    public Show getItem(int position)
    {
        return itemsList.get(position);
    }


    // RecyclerView adapter override
    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int getItemCount()
    {
        return itemsList.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, final int position)
    {
        // Getting the item
        final Show item = getItem(position);

        // Item View
        ShowCardViewHolder holder = (ShowCardViewHolder) tempHolder;
        holder.itemView.setDetails(item);
        // The click handler captures the position given at bind time and reads the listener field
        // only when tapped, so a listener set after binding still receives clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onShowSelected(item, position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // The parent is not used: each card is built from the stored context with the portrait
        // card type and no padding.
        ShowCard itemView = new ShowCard(context, AppConstants.CardType.SHOW_PORTRAIT);

        return new ShowCardViewHolder(itemView);
    }
}
