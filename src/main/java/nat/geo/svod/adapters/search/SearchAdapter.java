/*
 * Lays out search results as one row per show followed, when any clips exist, by a single row that
 * holds a nested horizontal ClipsAdapter. getItemViewType splits positions at shows.size():
 * positions below it are shows, and the position equal to it is the clip row. getItemCount,
 * getItem, onBindViewHolder and onCreateViewHolder all rely on that split. The Search object
 * replaced by setItemsList is the state they share. Taps on show images and on nested clips both
 * go to the one listener set through setListener.
 */
package nat.geo.svod.adapters.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_Search_Content_Selected;
import nat.geo.svod.model.FICBaseImage;
import nat.geo.svod.model.Search;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.generic.ImageUtils;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.RecyclerViewList;
import nat.geo.svod.widget.controls.TextViewCustom;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int VIEW_TYPE_SHOWS_ITEM = 0;
	private static final int VIEW_TYPE_CLIPS = 1;
	
	private Context context;
	private boolean isTablet;
	private Search search;

	private Listener_Search_Content_Selected listener;
	
	public SearchAdapter(Context context) {
		this.context = context;
		isTablet = context.getResources().getBoolean(R.bool.isTablet);
		search = new Search();
	}
	
	public void setItemsList(Search search)
	{
		// A null result is replaced by an empty Search, so later reads never hit a null search;
		// its shows list must still be non-null because getItemCount reads its size.
		if(search == null) search = new Search();
		this.search = search;
        notifyDataSetChanged();
	}

    public void setListener(Listener_Search_Content_Selected listener)
    {
        this.listener = listener;
    }

	public boolean hasClips() {
		return (search.clips != null && search.clips.size() > 0);
	}

    /**
     * Show rows return the Show, but the clip row returns the whole clip list rather than one
     * Clip, so callers must cast by view type.
     */
    public Object getItem(int position) {
		Object item;
		
    	switch(getItemViewType(position))
    	{
    	case VIEW_TYPE_SHOWS_ITEM:
			item = search.shows.get(position);
    		break;
    												
    	case VIEW_TYPE_CLIPS:
		default:
			item = search.clips;
    		break;
    	}
    	
        return item;
    }

	@Override
	public int getItemCount() {
		// Example: 3 shows and 2 clips give 4 rows, with positions 0 to 2 as shows and 3 as the
		// clip row; with no clips only the 3 show rows exist.
		int itemsCount = search.shows.size();
		
		if(hasClips())
			++itemsCount;		
		
		return itemsCount;
	}
	
	@Override
	public int getItemViewType(int position) {
    	// Shows take the first rows.
    	if(position < search.shows.size())
    		return VIEW_TYPE_SHOWS_ITEM;
    	else
    		return VIEW_TYPE_CLIPS; //Last row holds the clips
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, final int position) {		
		switch(getItemViewType(position))
    	{
    	case VIEW_TYPE_SHOWS_ITEM:
    		setupShow(tempHolder, position);
    		break;
    												
    	case VIEW_TYPE_CLIPS:
		default:
			setupClips(tempHolder, position);
    		break;
    	}
	}
	
	private void setupShow(RecyclerView.ViewHolder tempHolder, final int position)
	{
        final Show show = (Show)getItem(position);
		final ShowViewHolder holder = (ShowViewHolder)tempHolder;
		
		// Chooses the singular or plural season string according to availableSeasonsCount.
		String seasonsText = TranslationManager.getTQuantityString(R.string.season_number_one, R.string.season_number_multiple, show.availableSeasonsCount);
		// Builds a legend of the form "|  year  |  seasons  |  rating  |"; without a rating it
		// ends right after the seasons part.
		holder.legendTextView.setTText("|  " + show.year + "  |  " + seasonsText + (show.pgRating != null ? ("  |  " + show.pgRating.name + "  |") : "  |"));
		holder.titleTextView.setTText(show.title);
		// The description is rendered as HTML, so markup in it becomes styled text.
		holder.descriptionTextView.setTText(Html.fromHtml(show.description));

		final FICBaseImage image = show.images != null ? show.images.poster : null;
		
		if(image != null && !TextUtils.isEmpty(image.url))
		{
			// The view's size is only known after layout, so loading waits for the next pre-draw
			// to read the measured width and height for the resized image URL.
			ViewTreeObserver vto = holder.imageView.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// The listener removes itself first so the image is requested once per bind,
					// not on every frame.
					holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);

					int width = holder.imageView.getMeasuredWidth();
					int height = holder.imageView.getMeasuredHeight();
					
					Picasso.with(context).load(ImageUtils.GetResizedImageUrl(image, width, height)).centerCrop().fit().into(holder.imageView);

					return true;
				}
			});
		}
		else
		{
			// Without a poster the image is cleared, so a recycled row does not keep the previous
			// show's picture.
			holder.imageView.setImageDrawable(null);
		}
		
		// Only the image area responds to taps, and it reports the show together with its row
		// position.
		holder.imageHolder.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				listener.onShowSelected(show, position);
			}
		});
	}
	
	private void setupClips(RecyclerView.ViewHolder tempHolder, final int position)
    {
    	ClipsListViewHolder holder = (ClipsListViewHolder)tempHolder;
    	
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.horizontalListView.getLayoutParams();
		// The list height is set from a dimension resource on every bind, so it does not depend on
		// the height given in the row layout.
		params.height = (int)context.getResources().getDimension(R.dimen.ngp_home_horizontalList_clip_height);
		
		holder.horizontalListView.setLayoutParams(params);
		
		holder.sectionTitleTextView.setTText(TranslationManager.getTString(R.string.home_clipsTitle));
    	
    	// A new ClipsAdapter is built on each bind and given the current listener and clip list,
    	// so the nested row always reflects the latest search.
    	ClipsAdapter clipsAdapter = new ClipsAdapter(context);
    	clipsAdapter.setListener(listener);
    	clipsAdapter.setItemsList(search.clips);
    	
    	holder.horizontalListView.setAdapter(clipsAdapter);
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {	
		RecyclerView.ViewHolder holder;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// The clip row and any unknown view type share the same layout, matching the default
		// branch in onBindViewHolder.
		switch(viewType)
		{
		case VIEW_TYPE_SHOWS_ITEM:
			holder = new ShowViewHolder(inflater.inflate(R.layout.search_show, parent, false));
			break;
			
		case VIEW_TYPE_CLIPS:
		default:
			View view = LayoutInflater.from(context).inflate(R.layout.search_item_row, parent, false);
	    	holder = new ClipsListViewHolder(view);
			break;
		}
		
		return holder;
	}

	/**
	 * Holds the views of one show result row, looked up once when the row is inflated.
	 */
	public static class ShowViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout contentContainer;
		public RelativeLayout imageHolder;
        public ImageView imageView;
        
        public TextViewCustom legendTextView;
        public TextViewCustom titleTextView;
        public TextViewCustom descriptionTextView;
        
	    public ShowViewHolder(View v) {
	        super(v);
	        
	        contentContainer = (RelativeLayout)v.findViewById(R.id.contentContainer);
	        imageHolder = (RelativeLayout)v.findViewById(R.id.imageViewHolder);
	        imageView = (ImageView)v.findViewById(R.id.imageView);
	        
	        legendTextView = (TextViewCustom)v.findViewById(R.id.legendTextView);
	        titleTextView = (TextViewCustom)v.findViewById(R.id.titleTextView);
	        descriptionTextView = (TextViewCustom)v.findViewById(R.id.descriptionTextView);
	    }
	}
	
	/**
	 * Holds the title and the nested horizontal list of the single clip row.
	 */
	public static class ClipsListViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout rowHomeLinearLayout;
		public TextViewCustom sectionTitleTextView;

        public RecyclerViewList horizontalListView;

	    public ClipsListViewHolder(View view) {
	        super(view);
        	
        	rowHomeLinearLayout = (RelativeLayout)view.findViewById(R.id.rowHomeLinearLayout);
        	sectionTitleTextView = (TextViewCustom)view.findViewById(R.id.sectionTitleTextView);
            horizontalListView = (RecyclerViewList)view.findViewById(R.id.horizontalListView);
	    }
	}
}
