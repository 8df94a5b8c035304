/*
 * Supplies settings rows from one of two string arrays, full or guest, chosen once when the
 * adapter is built. Certain fixed positions get extra content: the app version, the country name,
 * and in the full list only a switch row. The version row is the only disabled row in either list,
 * so these position constants must match the order of the items in the two arrays.
 */
package nat.geo.svod.adapters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import nat.geo.svod.R;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util._Current;
import nat.geo.svod.widget.SettingsRow;

public class SettingsAdapter extends BaseAdapter
{
	/**
	 * Indices into the guest or full settings array; each must point at the right item in its
	 * array.
	 */
	private static final int COUNTRY_ITEM_POSITION_GUEST = 1;
	private static final int COUNTRY_ITEM_POSITION = 2;
	private static final int VERSION_ITEM_POSITION = 6;
	private static final int VERSION_ITEM_POSITION_GUEST = 5;
	/**
	 * Shares value 1 with COUNTRY_ITEM_POSITION_GUEST, but is checked only in the full-list
	 * branch.
	 */
	private static final int PARENTAL_CONTROL_POSITION = 1;
	private Context		context;
	private String[]	sections;
	private boolean		isFullList;

	public SettingsAdapter(Context context)
	{
		this.context = context;

		// Verified-email profiles get the full list, everyone else the guest list. The array is
		// picked once, and isEnabled and getView follow the same choice.
		isFullList = _Current.getProfile() != null && _Current.getProfile().isEmailVerified;
		if(isFullList)
			sections = context.getResources().getStringArray(R.array.settings);
		else
			sections = context.getResources().getStringArray(R.array.settings_guest);
	}

	@Override
	public int getCount()
	{
		return sections.length;
	}

	@Override
	public String getItem(int position)
	{
		return sections[position];
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Only the version row ignores taps; every other row is enabled.
		if(isFullList)
			return VERSION_ITEM_POSITION != position;
		else
			return VERSION_ITEM_POSITION_GUEST != position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SettingsRow row;

		if(convertView == null){
			// Reuses a recycled SettingsRow when given one, since this adapter creates only
			// SettingsRow views.
			row = new SettingsRow(context);
			convertView = row;
		}else{
			row = (SettingsRow) convertView;
		}

		// The constructor's choice of list picks which set of position constants applies.
		if(isFullList){
		//version
			if(position == VERSION_ITEM_POSITION){
				row.setDetails(getItem(position), getCurrentVersion());
			}else if(position == COUNTRY_ITEM_POSITION){
				row.setDetails(getItem(position), AppData.getCountry().name);
			}else if(position == PARENTAL_CONTROL_POSITION){
				row.setDetailsWithSwitch(getItem(position));
			}else{
				row.setDetails(getItem(position));
			}
		}else{
			// In the guest list position 1 is the country row, so no switch row is shown there.
			if(position == VERSION_ITEM_POSITION_GUEST){
				row.setDetails(getItem(position), getCurrentVersion());
			}
			else if(position == COUNTRY_ITEM_POSITION_GUEST){
				row.setDetails(getItem(position), AppData.getCountry().name);
			}else{
				row.setDetails(getItem(position));
			}
		}

		return convertView;
	}

	//region PRIVATE METHODS
	private String getCurrentVersion()
	{
		// Reads versionName from this app's own package info.
		PackageManager pm = context.getPackageManager();
		PackageInfo pInfo = null;
		String version = null;

		try
		{
			pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException e1)
		{
			e1.printStackTrace();
		}
		// Null if the package lookup fails, and the row then gets a null detail value.
		return version;
	}
	//endregion
}
