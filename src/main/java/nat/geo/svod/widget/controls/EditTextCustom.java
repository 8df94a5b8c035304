/*
 * Text input field that takes its font, translated text and translated hint from the same custom
 * attributes as TextViewCustom. All attribute handling is skipped in the layout editor. When the
 * click-on-focus attribute is set, gaining focus hides the cursor and fires the field's click
 * listener, so the field can act as a tappable trigger rather than a place to type.
 */
package nat.geo.svod.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import nat.geo.svod.R;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.util.generic.TypeFaceProvider;

public class EditTextCustom extends EditText
{
    /**
     * When true, setup() installs the focus listener that turns focus into a click.
     */
    private boolean clickOnFocus;
    
    public EditTextCustom(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        
        // Default value, so the flag is false when the attributes are not read in edit mode.
        this.clickOnFocus = false;
        
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);
        
        if (!isInEditMode())
        {
            int fontValue = arr.getInt(R.styleable.TextViewCustom_tvFont, 0);
            if (fontValue != -1)
            {
                setFont(fontValue);
            }
            
            // Resource ids are passed through TranslationManager rather than being shown as raw
            // resources. A value of -1 means the attribute is absent.
            int tText = arr.getResourceId(R.styleable.TextViewCustom_tvText, -1);
            if (tText != -1)
            {
                setTText(tText);
            }
            
            int tHint = arr.getResourceId(R.styleable.TextViewCustom_tvTextHint, -1);
            if (tHint != -1)
            {
                setTHint(tHint);
            }
            
            this.clickOnFocus = arr.getBoolean(R.styleable.TextViewCustom_tvUseClickOnFocus, false);
            
            arr.recycle();
            
            // Has to run after clickOnFocus has been read from the attributes.
            setup(context);
        }
    }
    
    public EditTextCustom(Context context)
    {
        this(context, null);
    }
    
    public EditTextCustom(Context context, AttributeSet attrs)
    {
        // Uses the platform edit text style as the default style, so the field keeps the standard
        // look unless the attributes override it.
        this(context, attrs, android.R.attr.editTextStyle);
    }
    
    private void setup(Context context)
    {
        if (this.clickOnFocus)
        {
            setOnFocusChangeListener(new OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        setCursorVisible(false);
                        
                        if (hasOnClickListeners())
                        {
                            // The click fires only if a click listener is already set. Setting one
                            // after focus is gained has no effect until the next focus.
                            callOnClick();
                        }
                    }
                    
                    // Runs on both focus gain and focus loss, so the transparent background
                    // replaces any focus highlight either way.
                    setBackgroundResource(R.drawable.d_transparent_input);
                }
            });
        }
    }
    
    public void setFont(int fontValue)
    {
        // Maps the integer attribute value to a font name and then loads the typeface for that
        // name.
        Typeface typeface = TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.getFontNameForValue(getContext(), fontValue));
        
        setTypeface(typeface);
    }
    
    public void setTText(int resourceId)
    {
        setText(TranslationManager.getTString(resourceId));
    }
    
    public void setTText(CharSequence text)
    {
        setText(text);
    }
    
    public final void setTHint(int resourceId)
    {
        setHint(TranslationManager.getTString(resourceId));
    }
    
    public final void setTHint(CharSequence hint)
    {
        setHint(hint);
    }
}
