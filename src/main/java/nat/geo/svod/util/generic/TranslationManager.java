/*
 * Resolves display strings by id, preferring a live translation map set at runtime over the app's
 * bundled resources, and formats them with the app locale. The map is one static reference shared
 * by every caller, and setTranslations replaces it as a whole.
 */
package nat.geo.svod.util.generic;

import java.lang.reflect.Method;
import java.util.HashMap;

import nat.geo.svod.util.AppManager;

public class TranslationManager {

    private static HashMap<Integer, String> translations;
    private Method getResourceBagTextMethod;

    /**
     * Keep live translations list.
     */
    public static void setTranslations(HashMap<Integer, String> feedTranslations) {
        translations = feedTranslations;
    }

    /**
     * Get live string if exists else get resource string.
     */
    public static String getTString(int id) {

        String s = "";
        // A map entry wins even if its value is null. With no entry, the bundled resource is used,
        // and a failed lookup leaves the empty string.
        if ((translations != null) && (translations.containsKey(id))) {
            s = translations.get(id);
        } else {
            try {
                s = AppManager.getContext().getString(id);
            } catch (Exception e) {
            }
        }

        return s;
    }

    public static String getTString(int id, Object... args) {
        String string = getTString(id);
        try {
            // If formatting fails, the unformatted string is returned, so a bad pattern or
            // mismatched arguments never throw to the caller.
            string = String.format(AppManager.getLocale(), string, args);
        } catch (Exception e) {

        }

        return string;
    }

    public static String getTQuantityString(int id, int quantity, Object... args) {
        // Plurals come only from the bundled resources; the live translation map is not consulted
        // here.
        String string = AppManager.getContext().getResources().getQuantityText(id, quantity).toString();
        try {
            string = String.format(AppManager.getLocale(), string, args);
        } catch (Exception e) {

        }

        return string;
    }

    /**
     * Picks the singular or the plural string depending on quantity, e.g.
     * <plurals name="total_videos">
     * <p/>
     * <item quantity="one">Total %1$d video</item>
     * <item quantity="other">Total %1$d videos</item>
     * <p/>
     * </plurals>
     */
    public static String getTQuantityString(int idOne, int idMany, int quantity) {
        String s = "";
        try {
            // Only a quantity of exactly 1 picks idOne; 0 and negative values use idMany. This
            // String.format call uses the default locale, not AppManager's locale.
            s = (quantity == 1) ? String.format(getTString(idOne), quantity) : String.format(getTString(idMany), quantity);
        } catch (Exception e) {

        }

        return s;
    }

}
