/*
 * Holds on/off flags for the app's sections, read from JSON and queried by content type through
 * hasSection.
 */
package nat.geo.svod.model;

import nat.geo.svod.util.AppConstants;

import org.json.JSONObject;

public class Sections {
    public boolean home;
    public boolean shows;
    public boolean genres;
    public boolean categories;
    public boolean clips;

    public Sections() {

    }

    /**
     * A missing or null key leaves its flag at Java's default of false. A value that cannot be
     * read as a boolean sets home to true but every other flag to false. Example: {"home": 3}
     * yields home true.
     */
    public Sections(JSONObject item) {
        try {
            if (!item.isNull("home")) {
                home = item.getBoolean("home");
            }
        } catch (Exception ignore) {
            home = true;
        }
        try {
            if (!item.isNull("shows")) {
                shows = item.getBoolean("shows");
            }
        } catch (Exception ignore) {
            shows = false;
        }
        try {
            if (!item.isNull("genres")) {
                genres = item.getBoolean("genres");
            }
        } catch (Exception ignore) {
            genres = false;
        }
        try {
            if (!item.isNull("categories")) {
                categories = item.getBoolean("categories");
            }
        } catch (Exception ignore) {
            categories = false;
        }
        try {
            if (!item.isNull("clips")) {
                clips = item.getBoolean("clips");
            }
        } catch (Exception ignore) {
            clips = false;
        }
    }

    /**
     * Content types other than the five listed fall through the switch and return true. Example:
     * HOME with "home" missing from the JSON returns false.
     */
    public boolean hasSection(AppConstants.ContentType contentType) {
        boolean has = true;
        switch (contentType) {
            case HOME:
                has = home;
                break;
            case SHOWS:
                has = shows;
                break;
            case GENRE:
                has = genres;
                break;
            case CATEGORY:
                has = categories;
                break;
            case CLIPS:
                has = clips;
                break;
        }
        return has;
    }
}
