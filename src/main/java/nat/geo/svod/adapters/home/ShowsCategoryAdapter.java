/*
 * Feeds one category's shows into portrait cards that show text, and reports taps to a
 * Listener_Home_Content_Selected. setItemsList takes a HomeCategory and stores its Category
 * together with its shows. Each bind sends the tapped show, its index, that category and the row
 * index to onShowSelected. This way the receiver can tell which category row on the home screen
 * was used.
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
import nat.geo.svod.model.Category;
import nat.geo.svod.model.Show;
import nat.geo.svod.model.home.HomeCategory;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.widget.cards.ShowCard;

public class ShowsCategoryAdapter extends RecyclerView.Adapter<ShowsCategoryAdapter.SimpleViewHolder> {
    private Context context;
    private AppConstants.HomeRowType section;
    /**
     * Index of this row on the home screen, passed back unchanged with every tap.
     */
    private int sectionPosition;

    /**
     * Stays null until a non-empty HomeCategory arrives; until then no items exist, so no tap can
     * send the null category.
     */
    private Category category;
    private ArrayList<Show> itemsList;

    private Listener_Home_Content_Selected listener;

    public ShowsCategoryAdapter(Context context, AppConstants.HomeRowType section, int sectionPosition)
    {
        this.context = context;
        this.section = section;
        itemsList = new ArrayList<>();
        this.sectionPosition = sectionPosition;
    }

    public void setItemsList(HomeCategory homeCategory)
    {
        // homeCategory itself must not be null; a null or empty show list leaves both the previous
        // category and the previous shows in place.
        if(homeCategory.shows == null || homeCategory.shows.size() == 0) return;
        // The category is only replaced together with the shows, so the category sent on a tap
        // always belongs to the shows being displayed.
        this.category = homeCategory.category;
        this.itemsList.clear();
        this.itemsList.addAll(homeCategory.shows);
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

    @Override
    public long getItemId(int position) {
        // Position doubles as the ID, so IDs are not stable when the list is reordered.
        return position;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, final int position) {
        final Show item = getItem(position);

        holder.itemView.setDetails(item);

        // A fresh handler per bind captures this position, the current category and the row index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onShowSelected(item, position, category, sectionPosition);
            }
        });
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Uses the portrait card layout with text, which differs from the plain portrait card used
        // for recommendations.
        View view = inflater.inflate(R.layout.cell_show_card_portrait_text_home, parent, false);

        return new SimpleViewHolder(view);
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public ShowCard itemView;

        public SimpleViewHolder(View view) {
            super(view);

            itemView = (ShowCard)view.findViewById(R.id.showCard);
        }
    }
}
