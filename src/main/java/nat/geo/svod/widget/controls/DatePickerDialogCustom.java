/*
 * Wraps the platform date dialog, forwarding its date callback to the app's own listener interface
 * and setting the title after construction.
 */
package nat.geo.svod.widget.controls;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * Date picker dialog with a title, reporting the picked date to its own listener.
 */
public class DatePickerDialogCustom extends DatePickerDialog
{
    /**
     * monthOfYear is zero-based, as in DatePicker, so 0 is January; the same convention comes back
     * through onDateSet.
     */
    public DatePickerDialogCustom(Context context, String title, int year, int monthOfYear, int dayOfMonth, final OnDateSetListener listener)
    {
        super(context, new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // A null listener may be passed; picking a date then has no effect.
                if (listener != null)
                {
                    listener.onDateSet(view, year, monthOfYear, dayOfMonth);
                }
            }
        }, year, monthOfYear, dayOfMonth);
        
        setTitle(title);
    }
    
    public interface OnDateSetListener
    {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
