/*
 * Builds the show-details list, where position 0 holds a fixed header view supplied by the caller
 * and every later position holds a portrait ShowCard for one of the show's related shows.
 * Positions are shifted by one for the header, so getItemCount adds one and getItem subtracts one.
 * getItemViewType tags each card as start, center or end of a group of three. onCreateViewHolder
 * then pads the card for that slot, depending on whether the device is a tablet and, on tablets,
 * on the orientation read at construction. Clicks go to the content-selection listener with the
 * adapter position.
 */
package nat.geo.svod.adapters.showDetails;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_ShowDetails_Content_Selected;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.widget.cards.ShowCard;

public class ShowDetailsAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    //
    // Constants
    //
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM_START = 1;
    private static final int VIEW_TYPE_ITEM_CENTER = 2;
    private static final int VIEW_TYPE_ITEM_END = 3;


    //
    // Variables
    //
    private final View headerView;
    private ArrayList<Show> itemsList;
    private Listener_ShowDetails_Content_Selected listener;
    private Context context;

    // Tablet
    private boolean isTablet;
    /**
     * This is read once from the configuration in the constructor, so a later rotation does not
     * change the padding of cards this adapter creates.
     */
    private boolean isTabletPortrait;


    // SHOW CARD VIEW HOLDER
    public static class ShowCardViewHolder extends RecyclerView.ViewHolder
    {
        public ShowCard itemView;

        public ShowCardViewHolder(View v)
        {
            super(v);
            itemView = (ShowCard) v;
        }
    }

    // HEADER VIEW HOLDER
    public static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public View module;

        public HeaderViewHolder(View v)
        {
            super(v);
            module = v;
        }
    }


    // Constructor
    //////////////////////////////////////////////////////////////////////////////////////////////
    public ShowDetailsAdapter(Context context, View headerView)
    {
        this.context = context;
        itemsList = new ArrayList<Show>();
        this.headerView = headerView;

        // Tablet
        isTablet = context.getResources().getBoolean(R.bool.isTablet);
        isTabletPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    // Public Properties
    //////////////////////////////////////////////////////////////////////////////////////////////
    public void setItemsList(Show show)
    {
        // There is no null check here: show and its relatedShows list must both be non-null, since
        // addAll of a null collection throws.
        itemsList.clear();
        itemsList.addAll(show.relatedShows);
        notifyDataSetChanged();
    }

    public void setListener(Listener_ShowDetails_Content_Selected listener)
    {
        this.listener = listener;
    }

    public boolean isHeader(int position)
    {
        return (position == 0);
    }

    public Show getItem(int position)
    {
        // Maps an adapter position to a list index by skipping the header: position 1 returns the
        // first related show, and position 0 would ask for index -1.
        return itemsList.get(position - 1);
    }


    // RecyclerView adapter override
    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int getItemCount()
    {
        // Related shows + header
        return itemsList.size() + 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (isHeader(position))
            return VIEW_TYPE_HEADER;

        // Counting from the header, position 1 has remainder 1 and so gets END, position 2 gets
        // CENTER and position 3 gets START; the cycle then repeats with 4 END, 5 CENTER, 6 START.
        if (position % 3 == 0)
            return VIEW_TYPE_ITEM_START;

        if (position % 3 == 1)
            return VIEW_TYPE_ITEM_END;

        return VIEW_TYPE_ITEM_CENTER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, final int position)
    {
        // The header holder keeps whatever content is in headerView; only card rows are filled
        // here.
        if (!isHeader(position))
        {
            // Getting the item
            final Show item = getItem(position);

            // Item View
            ShowCardViewHolder holder = (ShowCardViewHolder) tempHolder;
            holder.itemView.setDetails(item);
            // position is the adapter position with the header counted, so the first related show
            // is reported as 1.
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
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder;
        // getDimension returns float pixels and the cast truncates. The later halving uses integer
        // division, so a 9 px margin gives 4 px top and bottom.
        int smallMarginPx = (int)context.getResources().getDimension(R.dimen.ngp_margin_s);
        int showDetailsSidePadding = (int)context.getResources().getDimension(R.dimen.ngp_show_details_sidePadding);
        int showDetailsCenterPadding = (int)context.getResources().getDimension(R.dimen.ngp_show_details_centerPadding);

        switch (viewType)
        {
            case VIEW_TYPE_HEADER:
                // Every header holder wraps the single headerView passed to the constructor rather
                // than a new view.
                holder = new HeaderViewHolder(headerView);
                break;
            case VIEW_TYPE_ITEM_CENTER:
                ShowCard view = new ShowCard(context, AppConstants.CardType.SHOW_PORTRAIT);
                // Phone center cards get the small margin on the sides and half of it top and
                // bottom. Portrait tablets use the center padding the same way. Landscape tablets
                // pad all four sides with the full small margin, as start and end cards do there.
                if (!isTablet) view.setPadding(smallMarginPx, smallMarginPx/2, smallMarginPx, smallMarginPx/2);
                else if (isTabletPortrait) view.setPadding(showDetailsCenterPadding, showDetailsCenterPadding/2, showDetailsCenterPadding, showDetailsCenterPadding/2);
                else view.setPadding(smallMarginPx, smallMarginPx, smallMarginPx, smallMarginPx);
                holder = new ShowCardViewHolder(view);
                break;
            case VIEW_TYPE_ITEM_START:
                ShowCard viewStart = new ShowCard(context, AppConstants.CardType.SHOW_PORTRAIT);
                // On phones and portrait tablets, start cards have no left padding and a larger
                // right gap: the center padding on phones, the side padding on portrait tablets.
                if (!isTablet) viewStart.setPadding(0, smallMarginPx/2, showDetailsCenterPadding, smallMarginPx/2);
                else if (isTabletPortrait) viewStart.setPadding(0, showDetailsCenterPadding/2, showDetailsSidePadding, showDetailsCenterPadding/2);
                else viewStart.setPadding(smallMarginPx, smallMarginPx, smallMarginPx, smallMarginPx);
                holder = new ShowCardViewHolder(viewStart);
                break;
            case VIEW_TYPE_ITEM_END:
                ShowCard viewEnd = new ShowCard(context, AppConstants.CardType.SHOW_PORTRAIT);
                // End cards mirror start cards: the gap is on the left and the right padding is
                // zero.
                if (!isTablet) viewEnd.setPadding(showDetailsCenterPadding, smallMarginPx/2, 0, smallMarginPx/2);
                else if (isTabletPortrait) viewEnd.setPadding(showDetailsSidePadding, showDetailsCenterPadding/2, 0, showDetailsCenterPadding/2);
                else viewEnd.setPadding(smallMarginPx, smallMarginPx, smallMarginPx, smallMarginPx);
                holder = new ShowCardViewHolder(viewEnd);
                break;
            default:
                // Any other type value falls back to the center-card padding.
                ShowCard viewDefault = new ShowCard(context, AppConstants.CardType.SHOW_PORTRAIT);
                if (!isTablet) viewDefault.setPadding(smallMarginPx, smallMarginPx/2, smallMarginPx, smallMarginPx/2);
                else if (isTabletPortrait) viewDefault.setPadding(showDetailsCenterPadding, showDetailsCenterPadding/2, showDetailsCenterPadding, showDetailsCenterPadding/2);
                else viewDefault.setPadding(smallMarginPx, smallMarginPx, smallMarginPx, smallMarginPx);
                holder = new ShowCardViewHolder(viewDefault);
                break;
        }

        return holder;
    }
}
