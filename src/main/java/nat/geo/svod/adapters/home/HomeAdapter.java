/*
 * Builds the vertical home screen, turning each RowGeneric into either a promo carousel or a
 * titled horizontal list. getItemViewType splits rows into these two kinds and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder casts the row to its concrete type and builds a
 * fresh child adapter for it, passing the row's index so taps in the child can report which row
 * they came from. The same Listener_Home_Content_Selected is handed to every child adapter and to
 * the promo pager, so all taps reach one place.
 */
package nat.geo.svod.adapters.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_Home_Content_Selected;
import nat.geo.svod.model.home.RowCategory;
import nat.geo.svod.model.home.RowClips;
import nat.geo.svod.model.home.RowContinueWatching;
import nat.geo.svod.model.home.RowFavorites;
import nat.geo.svod.model.home.RowFreeEpisodes;
import nat.geo.svod.model.home.RowGeneric;
import nat.geo.svod.model.home.RowPromos;
import nat.geo.svod.model.home.RowRecommendations;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.widget.controls.RecyclerViewList;
import nat.geo.svod.widget.controls.TextViewCustom;
import nat.geo.svod.widget.controls.ViewPagerCustom;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only two view types exist: every row that is not PROMOS shares the horizontal list layout.
     */
    private static final int VIEW_TYPE_PROMOS = 0;
    private static final int VIEW_TYPE_HORIZONTAL_LIST = 1;
    private Context context;
    private ArrayList<RowGeneric> itemsList;
    /**
     * Held only to pass on to child adapters built in onBindViewHolder. Setting it after rows are
     * bound affects only rows bound later.
     */
    private Listener_Home_Content_Selected listener;

    public HomeAdapter(Context context) {
        this.context = context;
        itemsList = new ArrayList<RowGeneric>();
    }

    /**
     * Null or empty input is ignored, so the home screen keeps its previous rows. Otherwise the
     * rows are copied and all of them are rebound.
     */
    public void setItemsList(ArrayList<RowGeneric> sourceList) {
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

    public RowGeneric getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type == AppConstants.HomeRowType.PROMOS ? VIEW_TYPE_PROMOS : VIEW_TYPE_HORIZONTAL_LIST;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, final int position) {

        RowGeneric item = getItem(position);
        // The branch relies on each row's type matching its class. A PROMOS row must be a
        // RowPromos and each list type its matching Row class, or the casts below throw.
        if (item.type == AppConstants.HomeRowType.PROMOS) {
            // PROMOS ROW
            final PromosViewHolder holder = (PromosViewHolder) tempHolder;
            RowPromos promos = (RowPromos) item;

            // The context must be an ActionBarActivity, since its support fragment manager hosts
            // the promo fragments. The pager adapter is rebuilt on every bind with this row's
            // index.
            PromosPagerAdapter promosAdapter = new PromosPagerAdapter(context, ((ActionBarActivity) context).getSupportFragmentManager(), position);
            promosAdapter.setItemsList(promos.items);
            promosAdapter.setListener(listener);
            holder.promosViewPager.setAdapter(promosAdapter);

            // A recycled holder still carries the bullets from the row it showed before, so they
            // are cleared before one bullet per promo is added.
            holder.bulletsHolder.removeAllViews();
            for (int i = 0; i < promos.items.size(); i++) {
                ImageView imageView = new ImageView(context);
                imageView.setPadding((int) context.getResources().getDimension(R.dimen.ngp_margin_s), 0,
                        (int) context.getResources().getDimension(R.dimen.ngp_margin_s), 0);
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.d_view_pager_selector_promos));
                // Only the first bullet starts selected, matching the pager's first page.
                imageView.setSelected(i == 0);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.bulletsHolder.addView(imageView, lp);
            }

            // With zero or one promo there is nothing to page through, so the bullets are hidden.
            // With 3 promos, 3 bullets are shown.
            if (promos.items.size() < 2) {
                holder.bulletsHolder.setVisibility(View.GONE);
            } else {
                holder.bulletsHolder.setVisibility(View.VISIBLE);
            }

            // A new listener replaces the one from any earlier bind of this holder.
            holder.promosViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Marks exactly the bullet at the selected page. With 3 bullets and page 2
                    // selected, bullets 0 and 1 are cleared and bullet 2 is selected.
                    for (int i = 0; i < holder.bulletsHolder.getChildCount(); i++) {
                        holder.bulletsHolder.getChildAt(i).setSelected(i == position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } else {
            // HORIZONTAL LIST ROW

            final HorizontalListViewHolder holder = (HorizontalListViewHolder) tempHolder;

            holder.sectionTitleTextView.setTText(item.title);
            // Rows alternate background by index, and the promos row is counted too. Even
            // positions are transparent and odd ones dark gray, so row 3 is gray and row 4
            // transparent.
            holder.rowHomeLinearLayout.setBackgroundColor(context.getResources().getColor(position % 2 == 0 ? R.color.ngp_transparent : R.color.ngp_dark_row_gray));

            // The list's existing layout params are edited in place; only the height changes with
            // the row type.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.horizontalListView.getLayoutParams();

            // Each case builds a new child adapter with this row's index, sets the listener before
            // the items, and picks a row height for that card shape. Free-episode and
            // continue-watching rows share one height, favourites and recommendations another.
            switch (item.type) {
                case CATEGORIES: {
                    RowCategory homeCategory = (RowCategory) item;
                    ShowsCategoryAdapter showsCategoryAdapter = new ShowsCategoryAdapter(context, item.type, position);
                    showsCategoryAdapter.setListener(listener);
                    showsCategoryAdapter.setItemsList(homeCategory.item);
                    holder.horizontalListView.setAdapter(showsCategoryAdapter);
                    params.height = (int) context.getResources().getDimension(R.dimen.ngp_home_horizontalList_showPortrait_text_height);
                    break;
                }
                case CLIPS: {
                    RowClips clips = (RowClips) item;
                    ClipsAdapter clipsAdapter = new ClipsAdapter(context, item.type, position);
                    clipsAdapter.setListener(listener);
                    clipsAdapter.setItemsList(clips.items);
                    holder.horizontalListView.setAdapter(clipsAdapter);
                    params.height = (int) context.getResources().getDimension(R.dimen.ngp_home_horizontalList_clip_height);
                    break;
                }
                case FAVORITES: {
                    RowFavorites favourites = (RowFavorites) item;
                    FavouritesAdapter favouritesAdapter = new FavouritesAdapter(context, item.type, position);
                    favouritesAdapter.setListener(listener);
                    favouritesAdapter.setItemsList(favourites.items);
                    holder.horizontalListView.setAdapter(favouritesAdapter);
                    params.height = (int) context.getResources().getDimension(R.dimen.ngp_home_horizontalList_showPortrait_height);
                    break;
                }
                case FREE_EPISODES: {
                    RowFreeEpisodes freeEpisodes = (RowFreeEpisodes) item;
                    FreeEpisodesAdapter freeEpisodesAdapter = new FreeEpisodesAdapter(context, item.type, position);
                    freeEpisodesAdapter.setListener(listener);
                    freeEpisodesAdapter.setItemsList(freeEpisodes.items);
                    holder.horizontalListView.setAdapter(freeEpisodesAdapter);
                    params.height = (int) context.getResources().getDimension(R.dimen.ngp_home_horizontalList_episode_height);
                    break;
                }
                case CONTINUE_WATCHING: {
                    RowContinueWatching cwEpisodes = (RowContinueWatching) item;
                    CWAdapter cwAdapter = new CWAdapter(context, item.type, position);
                    cwAdapter.setListener(listener);
                    cwAdapter.setItemsList(cwEpisodes.items);
                    holder.horizontalListView.setAdapter(cwAdapter);
                    params.height = (int) context.getResources().getDimension(R.dimen.ngp_home_horizontalList_episode_height);
                    break;
                }
                case RECOMMENDATIONS: {
                    RowRecommendations recommendations = (RowRecommendations) item;
                    RecommendationsAdapter recommendationsAdapter = new RecommendationsAdapter(context, item.type, position);
                    recommendationsAdapter.setListener(listener);
                    recommendationsAdapter.setItemsList(recommendations.items);
                    holder.horizontalListView.setAdapter(recommendationsAdapter);
                    params.height = (int) context.getResources().getDimension(R.dimen.ngp_home_horizontalList_showPortrait_height);
                    break;
                }
            }

            // Reapplying the params makes the new height take effect. A type with no case keeps
            // the height left by the layout or by an earlier bind.
            holder.horizontalListView.setLayoutParams(params);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // The view type number is turned back into a row type through HomeRowType.fromInteger. The
        // promos layout is inflated only when that yields PROMOS; any other value gets the
        // horizontal list layout.
        AppConstants.HomeRowType type = AppConstants.HomeRowType.fromInteger(viewType);

        if (type == AppConstants.HomeRowType.PROMOS) {
            View view = LayoutInflater.from(context).inflate(R.layout.home_promos_row, parent, false);
            holder = new PromosViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.home_item_row, parent, false);
            holder = new HorizontalListViewHolder(view);
        }

        return holder;
    }

    /**
     * Holds the promo pager and the strip that shows one bullet per promo.
     */
    public static class PromosViewHolder extends RecyclerView.ViewHolder {

        public ViewPagerCustom promosViewPager;
        public LinearLayout bulletsHolder;

        public PromosViewHolder(View view) {
            super(view);
            this.promosViewPager = (ViewPagerCustom) view.findViewById(R.id.promosViewPager);
            this.bulletsHolder = (LinearLayout) view.findViewById(R.id.bulletsHolder);
        }

    }

    /**
     * Holds the row background, the title and the horizontal list whose adapter and height are set
     * on each bind.
     */
    public static class HorizontalListViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rowHomeLinearLayout;
        public TextViewCustom sectionTitleTextView;
        public RecyclerViewList horizontalListView;

        public HorizontalListViewHolder(View view) {
            super(view);
            this.rowHomeLinearLayout = (RelativeLayout) view.findViewById(R.id.rowHomeLinearLayout);
            this.sectionTitleTextView = (TextViewCustom) view.findViewById(R.id.sectionTitleTextView);
            this.horizontalListView = (RecyclerViewList) view.findViewById(R.id.horizontalListView);
        }

    }

}
