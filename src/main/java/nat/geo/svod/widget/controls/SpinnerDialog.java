/*
 * Modal dialog that shows a list of strings and reports which one was tapped, or that the user
 * cancelled. The constructor inflates the list layout, adds a cancel button wired to this class's
 * onClick and builds the adapter. A tapped item goes to the listener and then closes the dialog.
 * The list entries are written to the saved state under indexed keys and read back from it to
 * rebuild the adapter.
 */
package nat.geo.svod.widget.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import nat.geo.svod.R;
import nat.geo.svod.util.generic.TranslationManager;

public class SpinnerDialog extends AlertDialog implements DialogInterface.OnClickListener
{
    private Context mContext;
    private OnItemSelectedListener mListener;
    
    private ListView mList;
    
    private String title;
    
    private ArrayAdapter<String> adapter;
    
    /**
     * A resource id of zero means no explicit theme, so the alert dialog theme attribute of the
     * context's theme is used instead. Any other id is returned unchanged.
     */
    static int resolveDialogTheme(Context context, int resid)
    {
        if (resid == 0)
        {
            final TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.alertDialogTheme, outValue, true);
            resid = outValue.resourceId;
        }
        
        return resid;
    }
    
    public SpinnerDialog(Context context, String title, ArrayList<String> selectionList, OnItemSelectedListener listener)
    {
        // Always passes zero, so the theme is always resolved from the context.
        super(context, resolveDialogTheme(context, 0));
        
        this.mContext = context;
        this.mListener = listener;
        
        // The dialog's own context carries the resolved theme, so the inflated views pick up
        // dialog styling.
        Context themeContext = getContext();
        LayoutInflater inflater = LayoutInflater.from(themeContext);
        View view = inflater.inflate(R.layout.widget_spinner_dialog, null);
        setView(view);
        setTitle(title);
        setButton(DialogInterface.BUTTON_NEGATIVE, TranslationManager.getTString(R.string.cancel), this);
        
        this.mList = (ListView) view.findViewById(R.id.spinner);
        
        setupSelection(selectionList);
    }
    
    /**
     * Replaces any earlier adapter and click listener. That is why it can be called again from
     * onRestoreInstanceState.
     */
    private void setupSelection(ArrayList<String> selectionList)
    {
        this.adapter = new ArrayAdapter<String>(this.mContext, android.R.layout.simple_spinner_dropdown_item, selectionList);
        this.mList.setAdapter(adapter);
        this.mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (mListener != null)
                {
                    // Reports the position together with the string at that position in the
                    // current adapter.
                    mListener.onItemSelected(position, adapter.getItem(position));
                }
                
                dismiss();
            }
        });
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Runs only for the cancel button, because it is the only button registered with this
        // class as its listener.
        if (mListener != null)
        {
            mListener.onCancel();
        }
        
        cancel();
    }
    
    @Override
    public Bundle onSaveInstanceState()
    {
        Bundle state = super.onSaveInstanceState();
        
        state.putString("SPINNER_TITLE", title);
        
        // Stores the item count and then each item under the keys SPINNER_0 to SPINNER_(count-1).
        // For example, three items give SPINNER_0, SPINNER_1 and SPINNER_2.
        state.putInt("SPINNER_COUNT", adapter.getCount());
        
        for (int i = 0; i < adapter.getCount(); i++)
        {
            state.putString("SPINNER_"+i, adapter.getItem(i));
        }
        
        return state;
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Reads zero if the count key is missing, which leaves the list empty.
        int count = savedInstanceState.getInt("SPINNER_COUNT");
        
        ArrayList<String> selectionList = new ArrayList<String>();
        for (int i = 0; i < count; i++)
        {
            selectionList.add(savedInstanceState.getString("SPINNER_"+i));
        }
        
        setupSelection(selectionList);
    }

    public interface OnItemSelectedListener
    {
        public void onItemSelected(int position, String selectedItem);
        public void onCancel();
    }
}
