/*
 * Shows favourite shows as padded portrait ShowCard views in a RecyclerView, with an edit mode
 * that adds a delete control to each card. setItemsList copies the given shows into the adapter's
 * own list; enableEdit and disableEdit set one flag and rebind all cards. Confirming a delete
 * removes the show from the current profile's favourites as a SHOW item, then from the local list
 * with a removal animation, and notifies the listener when nothing is left. Selection and deletion
 * both look up the show's current index by identity rather than trusting the bound position.
 */
package nat.geo.svod.adapters.Favourites;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_User_FIC_Favourites_Content_Selected;
import nat.geo.svod.interfaces.Listener_User_FIC_Favourites_Edit;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.widget.cards.ShowCard;

public class FavouritesEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Holds its own copies of the references passed to setItemsList, so deletions here leave the
	 * caller's list unchanged.
	 */
	private ArrayList<Show>	itemsList;
	private boolean isTablet;
	private Context				context;
	private boolean isInEditMode = false;
	private Listener_User_FIC_Favourites_Content_Selected listener;

	public FavouritesEditAdapter(Context context)
	{
		this.context = context;
		this.isTablet = context.getResources().getBoolean(R.bool.isTablet);
		itemsList = new ArrayList<>();
	}

	//region PUBLIC METHODS
	public void setItemsList(ArrayList<Show> itemsList)
	{
		// Clearing before the null check means passing null empties the adapter.
		this.itemsList.clear();
		if(itemsList != null)
		{
			this.itemsList.addAll(itemsList);
		}
		notifyDataSetChanged();
	}

	public void setListener(Listener_User_FIC_Favourites_Content_Selected listener)
	{
		this.listener = listener;
	}

	public void enableEdit()
	{
		this.isInEditMode = true;
		// Every card must rebind because the delete control is attached or removed only in
		// onBindViewHolder.
		notifyDataSetChanged();
	}

	public void disableEdit()
	{
		this.isInEditMode = false;
		notifyDataSetChanged();
	}

	public Show getItem (int position)
	{
		return itemsList.get(position);
	}
	//endregion

	//region OVERRIDED METHODS
	@Override
	public int getItemCount()
	{
		return itemsList.size();
	}

	/**
	 * Compares references, so an equal but different Show object is not found; the result is -1
	 * once the instance has been removed.
	 */
	public int getItemPosition(Show item)
	{
		int result = -1;
		for(int i=0; i<itemsList.size(); i++)
		{
			if(itemsList.get(i) == item)
			{
				return i;
			}
		}
		return result;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder tempHolder, final int position)
	{
		// position is fixed at bind time and goes stale once earlier cards are removed. The click
		// and delete paths look the item up again instead.
		final Show item = getItem(position);

		ShowCardViewHolder holder = (ShowCardViewHolder) tempHolder;

		holder.itemView.setDetails(item);

		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uses the current index, which differs from position after earlier cards are
				// deleted.
				if(listener != null)
					listener.onShowSelected(item, getItemPosition(item));
			}
		});

		if(isInEditMode)
		{
			holder.itemView.enableDelete(new Listener_User_FIC_Favourites_Edit()
			{
				@Override
				public void onYes()
				{
					// Removed from the profile first, so the favourite is dropped there even if
					// the local list update fails.
					_Current.getProfile().removeFavorite(item.id, AppConstantsUser.ProfileItemType.SHOW);

					try
					{
						// Example: after deleting the first of three shows, the third sits at
						// index 1 although it was bound at 2; the lookup returns 1 and the
						// matching row is removed.
						int realPosition = getItemPosition(item);
						// A missing show gives -1 here, remove throws, and the catch only logs it.
						itemsList.remove(realPosition);
						notifyItemRemoved(realPosition);
						if(itemsList.size() == 0)
						{
							if(listener != null)
								listener.onListEmpty();
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						Log.e("_DEBUG", (ex.getMessage() + " " + position));
					}
				}

				@Override
				public void onNo()	{ }


				@Override
				public void onDelete()
				{
					// Only reports a tracking event with the show id and title; removal itself
					// happens in onYes.
					GoogleTracker.trackEvents(GoogleTracker.EventCategories.PROFILE.getName(),
							"Profile_Favorites_Delete", null, null, null,
							GoogleCustomDimen.buildCustomDimensions(
									new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficShowId, ""+item.id),
									new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficLocalSeriesName, ""+item.title),
									new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficContentType, "SH")
							));
				}
			});
		}else
		{
			// Resets cards that may be recycled from edit mode.
			holder.itemView.disableDelete();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		ShowCard itemView = new ShowCard(context, AppConstants.CardType.SHOW_PORTRAIT);
		// Uses the smaller ngp_margin_s margin, truncated to whole pixels, on every side.
		int paddingDimen = (int) context.getResources().getDimension(R.dimen.ngp_margin_s);
		itemView.setPadding(paddingDimen, paddingDimen, paddingDimen, paddingDimen);

		return new ShowCardViewHolder(itemView);
	}
	//endregion

	public static class ShowCardViewHolder extends RecyclerView.ViewHolder
	{
		public ShowCard itemView;

		public ShowCardViewHolder(View view)
		{
			super(view);
			// Safe cast only because onCreateViewHolder creates ShowCard views exclusively.
			itemView = (ShowCard) view;
		}
	}
}
