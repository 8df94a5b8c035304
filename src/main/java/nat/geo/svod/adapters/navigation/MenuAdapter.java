/*
 * Supplies the navigation menu rows from AppData.getMenuItems, each drawn as a MenuRow with the
 * item's title and colour. selectPosition records the current page, and getView and isEnabled
 * compare each row with it. The selected row is therefore highlighted and not clickable.
 */
package nat.geo.svod.adapters.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import nat.geo.svod.model.MenuItem;
import nat.geo.svod.util.AppData;
import nat.geo.svod.widget.MenuRow;

public class MenuAdapter extends BaseAdapter {
	private Context context;
	private int selectedPosition = 0;
	
	private ArrayList<MenuItem> menuItems;

	
	public MenuAdapter(Context context) {
		this.context = context;

        menuItems = AppData.getMenuItems();
	}
	
	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    public void selectPosition(int position) {
		selectedPosition = position;
		
		// For -2 the new position is stored without a redraw, so rows keep their old highlight
		// until something else refreshes the list; any other value redraws at once.
		if(position != -2)
			notifyDataSetChanged();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// The selected row is disabled, so the list does not deliver clicks for the page already
		// shown.
		return !(selectedPosition == position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuRow row = null;
		
		// A recycled view is cast back to MenuRow, which holds because this adapter only ever
		// creates MenuRows.
		if(convertView == null)
		{
			row = new MenuRow(context);
			convertView = row;
		}
		else
			row = (MenuRow)convertView;
		
		MenuItem currentItem = getItem(position);
		row.setTitle(currentItem.title, currentItem.colour);
		// Every row is set explicitly, so a recycled row that was highlighted loses the highlight
		// when it now shows another item.
		row.setSelected(selectedPosition == position);
		
		return convertView;
	}
}
