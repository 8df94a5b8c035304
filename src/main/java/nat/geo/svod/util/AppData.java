/*
 * Holds launch data in static fields that setters replace wholesale and getters return directly,
 * so every caller shares the same list objects. Lookups walk a list from its start and return the
 * first match. menuItems, genders and providers start as empty lists, so their lookups work before
 * any setter runs. The other fields start null, and among the lookups only the PG-rating ones
 * check for that.
 */
package nat.geo.svod.util;

import java.util.ArrayList;

import nat.geo.svod.model.Country;
import nat.geo.svod.model.Gender;
import nat.geo.svod.model.MenuItem;
import nat.geo.svod.model.PGRating;
import nat.geo.svod.model.Provider;
import nat.geo.svod.model.Region;
import nat.geo.svod.model.Sections;
import nat.geo.svod.model.Settings;
import nat.geo.svod.model.Share;
import nat.geo.svod.model.Webviews;

/**
 * Launch data kept in memory for the whole process; the app loads it again on every start. The
 * lookups return null when nothing matches.
 */
public class AppData {

    private static Settings settings;
    private static Country country;
    private static Webviews webviews;
    private static Share shareTexts;
    private static Sections allowedSections;
    /**
     * Starts empty, so iterating the menu before launch data arrives yields nothing instead of
     * throwing; passing null to the setter removes that protection.
     */
    private static ArrayList<MenuItem> menuItems = new ArrayList<>();
    private static ArrayList<PGRating> pgRatings;
    private static ArrayList<Gender> genders = new ArrayList<>();
    private static ArrayList<Provider> providers = new ArrayList<>();
    /**
     * Starts null, unlike the lists above, so getAllRegions returns null until setAllRegions is
     * called.
     */
    private static ArrayList<Region> allRegions;

    public static Settings getSettings() { return settings; }

    public static void setSettings(Settings settings) { AppData.settings = settings; }

    public static Country getCountry() { return country; }

    public static void setCountry(Country country) { AppData.country = country; }

    public static Webviews getWebviews() { return webviews; }

    public static void setWebviews(Webviews webviews) { AppData.webviews = webviews; }

    public static Share getShareTexts() { return shareTexts; }

    public static void setShareTexts(Share shareTexts) { AppData.shareTexts = shareTexts; }

    public static Sections getAllowedSections() { return allowedSections; }

    public static void setAllowedSections(Sections allowedSections) { AppData.allowedSections = allowedSections; }

    public static ArrayList<MenuItem> getMenuItems() { return menuItems; }

    public static void setMenuItems(ArrayList<MenuItem> menuItems) { AppData.menuItems = menuItems; }

    public static ArrayList<Region> getAllRegions() { return allRegions; }

    public static void setAllRegions(ArrayList<Region> allRegions) { AppData.allRegions = allRegions; }

    public static void setProviders(ArrayList<Provider> providers) { AppData.providers = providers; }

    public static Provider getProviderByCode(String code) {
        for (Provider provider : providers) {
            // Providers whose code is null are skipped, and a null argument matches nothing; if
            // two providers share a code, the earlier one is returned.
            if (provider.code != null && provider.code.equals(code)) return provider;
        }
        return null;
    }

    /**
     * Kept in the order received: the first rating is the default one.
     */
    public static ArrayList<PGRating> getPGRatings() { return pgRatings; }

    public static void setPGRatings(ArrayList<PGRating> pgRatings) { AppData.pgRatings = pgRatings; }

    public static PGRating getPGRatingById(int id) {
        // This guard is needed because pgRatings starts null, unlike genders and providers.
        if (pgRatings != null) {
            for (PGRating rating : pgRatings) {
                if (rating.id == id) return rating;
            }
        }
        return null;
    }

    public static PGRating getPGRatingByName(String name) {
        if (pgRatings != null) {
            for (PGRating rating : pgRatings) {
                // The match is exact and case-sensitive; ratings with a null name are skipped.
                if (rating.name != null && rating.name.equals(name)) return rating;
            }
        }
        return null;
    }

    public static void setGendersList(ArrayList<Gender> genders) { AppData.genders = genders; }

    public static Gender getGenderByName(String title) {
        for (Gender gender : genders) {
            // Titles are matched exactly and case-sensitively; the first gender with that title is
            // returned.
            if (gender.title != null && gender.title.equals(title)) return gender;
        }
        return null;
    }

    public static Gender getGenderByValue(int id) {
        for (Gender gender : genders) {
            // Compares the id field with ==, and the first gender holding that id wins.
            if (gender.id == id) return gender;
        }
        return null;
    }

    public static ArrayList<String> getGendersStringList() {
        // A new list is built on each call, in gender order with null titles included, so index i
        // matches the i-th gender and changing the returned list leaves genders untouched.
        ArrayList<String> titles = new ArrayList<>();
        for (Gender gender : genders) {
            titles.add(gender.title);
        }
        return titles;
    }
}
