/*
 * Maps a font value to the name of an asset font and caches one Typeface per name. The custom text
 * controls get their fonts through it, so views that use the same font share one loaded object
 * instead of each reading the asset again.
 */
package nat.geo.svod.util.generic;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Fonts bundled under assets/fonts, loaded once each.
 */
public class TypeFaceProvider {

    /**
     * Indexed by the font value of the TextViewCustom attribute: 0 regular, 1 medium.
     */
    private static final String[] FONT_NAMES = {"NHaasGroteskDSPro-55Rg", "NHaasGroteskDSPro-65Md"};

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static String getFontNameForValue(Context context, int value) {
        // Out-of-range values fall back to the regular face: both 5 and -1 give FONT_NAMES[0].
        return value >= 0 && value < FONT_NAMES.length ? FONT_NAMES[value] : FONT_NAMES[0];
    }

    /**
     * Synchronized because the cache map is shared static state. The name maps to
     * fonts/<name>.ttf; the first call for a name loads the file, and later calls return the
     * cached object.
     */
    public static synchronized Typeface getTypeFace(Context context, String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf");
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
