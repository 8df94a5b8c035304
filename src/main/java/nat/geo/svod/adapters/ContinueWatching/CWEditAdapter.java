/*
 * Shows continue-watching episodes as padded landscape EpisodeCard views in a RecyclerView, with
 * an edit mode that adds a delete control to each card. setItemsList copies the caller's episodes
 * into the adapter's own list, and enableEdit/disableEdit flip one flag and rebind every card so
 * the control appears or disappears. Confirming a delete removes the episode from the current
 * profile, then from the local list with a removal animation, and tells the listener once the list
 * is empty. Clicks and deletes find the item's current index by identity at the moment they fire.
 */
package nat.geo.svod.adapters.ContinueWatching;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod.interfaces.Listener_User_FIC_CW_Content_Selected;
import nat.geo.svod.interfaces.Listener_User_FIC_CW_Edit;
import nat.geo.svod.model.Episode;
import nat.geo.svod.model.GoogleCustomDimen;
import nat.geo.svod.util.AppConstants;
import nat.geo.svod.util.GoogleTracker;
import nat.geo.svod.util._Current;
import nat.geo.svod.widget.cards.EpisodeCard;

public class CWEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	/**
	 * Owned by the adapter: setItemsList copies references into it, so removals made here never
	 * change the caller's list.
	 */
	private ArrayList<Episode>	itemsList;
	private boolean isTablet;
	private Context				context;
	private boolean isInEditMode = false;
	private Listener_User_FIC_CW_Content_Selected listener;

	public CWEditAdapter(Context context)
	{
		this.context = context;
		this.isTablet = context.getResources().getBoolean(R.bool.isTablet);
		itemsList = new ArrayList<>();
	}

	//region PUBLIC METHODS
	public void setItemsList(ArrayList<Episode> itemsList)
	{
		// Clearing first means a null argument empties the list instead of keeping old episodes.
		this.itemsList.clear();
		if(itemsList != null)
		{
			this.itemsList.addAll(itemsList);
		}
		notifyDataSetChanged();
	}

	public void setListener(Listener_User_FIC_CW_Content_Selected listener)
	{
		this.listener = listener;
	}

	public void enableEdit()
	{
		this.isInEditMode = true;
		// A full rebind is needed because each card's delete control is set up only in
		// onBindViewHolder, from isInEditMode.
		notifyDataSetChanged();
	}

	public void disableEdit()
	{
		this.isInEditMode = false;
		notifyDataSetChanged();
	}

	public Episode getItem (int position)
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
	 * Matches by reference (==), not equals, so only the exact instance bound to a card is found;
	 * returns -1 when that instance is no longer in the list.
	 */
	public int getItemPosition(Episode item)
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
		final Episode item = getItem(position);

		EpisodeCardViewHolder holder = (EpisodeCardViewHolder) tempHolder;

		holder.itemView.setDetails(item);

		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The index passed is looked up now, so it reflects any deletions made since this
				// card was bound.
				if(listener != null)
					listener.onEpisodeSelected(item, getItemPosition(item));
			}
		});

		if(isInEditMode)
		{
			holder.itemView.enableDelete(new Listener_User_FIC_CW_Edit()
			{
				@Override
				public void onYes()
				{
					// The profile is updated before the local list, so that change stands even if
					// the local removal below throws.
					_Current.getProfile().removeContinueWatching(item.id);

					try
					{
						// Example: with cards A, B, C, deleting A moves C to index 1 while its
						// bound position stays 2; the fresh lookup gives 1, so
						// notifyItemRemoved(1) animates the right card.
						int realPosition = getItemPosition(item);
						// If the episode is already gone, realPosition is -1 and remove throws
						// IndexOutOfBoundsException, which the catch logs instead of letting it
						// propagate.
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
					// Only sends a tracking event with the episode's show id, show title, season
					// and title; the list and profile change only in onYes.
					GoogleTracker.trackEvents(GoogleTracker.EventCategories.PROFILE.getName(),
							"Profile_Continue_Watching_Delete", null, null, null,
							GoogleCustomDimen.buildCustomDimensions(
									new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficShowId, ""+item.showId),
									new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficLocalSeriesName, ""+item.showTitle),
									new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficSeasonNumber, ""+item.seasonNumber),
									new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficEpisodeName, ""+item.title),
									new GoogleCustomDimen(GoogleCustomDimen.cdHit.ficContentType, "EP")
							));
				}
			});
		}else
		{
			// A recycled card may last have been bound in edit mode, so this branch resets it.
			holder.itemView.disableDelete();
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		EpisodeCard itemView = new EpisodeCard(context, AppConstants.CardType.EPISODE_LANDSCAPE);
		// getDimension returns pixels as a float; the cast truncates it and the same value pads
		// all four sides.
		int paddingDimen = (int) context.getResources().getDimension(R.dimen.ngp_margin_m);
		itemView.setPadding(paddingDimen, paddingDimen, paddingDimen, paddingDimen);

		return new EpisodeCardViewHolder(itemView);
	}
	//endregion

	public static class EpisodeCardViewHolder extends RecyclerView.ViewHolder
	{
		public EpisodeCard itemView;

		public EpisodeCardViewHolder(View view)
		{
			super(view);
			// The cast holds because onCreateViewHolder only ever creates EpisodeCard views.
			itemView = (EpisodeCard) view;
		}
	}
}
