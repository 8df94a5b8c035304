/*
 * Supplies one row per region from AppData to a list view, showing each region's name and marking
 * the current region. The current region is matched by urlCode, ignoring case; its row shows the
 * check image and is disabled so it can't be chosen again. With no current region, every row is
 * enabled and none is marked.
 */
package nat.geo.svod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod.model.Region;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util._Current;
import nat.geo.svod.widget.controls.TextViewCustom;

public class RegionsAdapter extends BaseAdapter
{
	private Context				context;
	/**
	 * The empty list created here is replaced by AppData's list in the constructor.
	 */
	private ArrayList<Region>	countriesList	= new ArrayList<Region>();

	public RegionsAdapter(Context context)
	{
		this.context = context;
		countriesList = AppData.getAllRegions();
	}

	@Override
	public int getCount()
	{
		return countriesList.size();
	}

	@Override
	public Region getItem(int position)
	{
		return countriesList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Enabled unless this row's urlCode equals the current region's, case-insensitively.
		return _Current.getRegion() == null || !getItem(position).urlCode.equalsIgnoreCase(_Current.getRegion().urlCode);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;

		// Inflates and caches the two views in a tag only for new rows; recycled rows reuse the
		// tag.
		if(convertView == null){
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.region_row, parent, false);

			//gets the views
			holder.titleTextView = (TextViewCustom) convertView.findViewById(R.id.titleTextView);
			holder.selectedCountry = (ImageView) convertView.findViewById(R.id.selectedCountry);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleTextView.setTText(getItem(position).name);

		if(_Current.getRegion() != null && getItem(position).urlCode.equalsIgnoreCase(_Current.getRegion().urlCode))
			holder.selectedCountry.setVisibility(View.VISIBLE);
		else
			holder.selectedCountry.setVisibility(View.INVISIBLE);

		return convertView;
	}

	private static class ViewHolder
	{
		public TextViewCustom titleTextView;
		public ImageView selectedCountry;
	}
}
