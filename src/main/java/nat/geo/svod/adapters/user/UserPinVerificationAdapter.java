/*
 * Feeds twelve key cells to the PIN dialogs, each cell showing the string at its position in KEYS.
 */
package nat.geo.svod.adapters.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import nat.geo.svod.R;
import nat.geo.svod.widget.controls.TextViewCustom;

/**
 * Keypad of the PIN dialogs: digits 1 to 9, then 0 between two blank cells. A blank cell's item
 * is empty text, which the dialogs ignore.
 */
public class UserPinVerificationAdapter extends BaseAdapter {
    /**
     * Positions 9 and 11 are the blank cells, so 0 sits at position 10 between them.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", ""};

    private LayoutInflater inflater;

    public UserPinVerificationAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return KEYS.length;
    }

    @Override
    public String getItem(int position) {
        return KEYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps its view and only its text is replaced; the cast requires the root
        // of cell_pin_key to be a TextViewCustom.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_pin_key, parent, false);
        }
        ((TextViewCustom) convertView).setTText(getItem(position));
        return convertView;
    }
}
