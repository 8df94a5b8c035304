/*
 * Reads tvFont and tvText from the TextViewCustom styleable during inflation. It sets the typeface
 * through TypeFaceProvider's cache and the text through TranslationManager, then recycles the
 * TypedArray. Its setters mirror TextViewCustom's, so buttons and labels show fonts and translated
 * text the same way.
 */
package nat.geo.svod.widget.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import nat.geo.svod.R;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.util.generic.TypeFaceProvider;

/**
 * Button that reads its font and text from the TextViewCustom styleable and resolves text
 * through TranslationManager.
 */
public class ButtonCustom extends Button
{
    public ButtonCustom(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustom);
        
        // Attributes are only applied outside the layout editor preview.
        if (!isInEditMode())
        {
            // A missing tvFont defaults to 0, the regular face; only an explicit -1 leaves the
            // inherited typeface in place.
            int fontValue = arr.getInt(R.styleable.TextViewCustom_tvFont, 0);
            if (fontValue != -1)
            {
                setFont(fontValue);
            }
            
            // -1 marks a missing tvText; otherwise the resource id goes through translation rather
            // than straight to setText.
            int tText = arr.getResourceId(R.styleable.TextViewCustom_tvText, -1);
            if (tText != -1)
            {
                setTText(tText);
            }
        }
        
        // Recycling returns the TypedArray to the framework's pool, so arr must not be read after
        // this line.
        arr.recycle();
    }
    
    public void setFont(int fontValue)
    {
        Typeface typeface = TypeFaceProvider.getTypeFace(getContext(), TypeFaceProvider.getFontNameForValue(getContext(), fontValue));
        
        setTypeface(typeface);
    }
    
    public void setTText(int resourceId)
    {
        // Sets the translated string for the id, whereas the CharSequence overload below sets its
        // text as given.
        setText(TranslationManager.getTString(resourceId));
    }
    
    public void setTText(CharSequence text)
    {
        setText(text);
    }
}
