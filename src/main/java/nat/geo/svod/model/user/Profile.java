/*
 * Models one user profile parsed from JSON: identity, avatar, birthdate, parental PG rating, PIN
 * settings, and kid and main flags. A lazily created ProfileActivity holds its favorites and
 * continue-watching lists. Query methods read those lists to decide whether a show may be
 * favorited or how far an episode was watched. Changes are sent to ProfileActivityServerManager
 * with this profile's id, and continue-watching calls also send the current account's id. Rating
 * checks fall back to the first globally known PG rating when the profile has none.
 */
package nat.geo.svod.model.user;

import android.text.TextUtils;

import java.util.Date;

import nat.geo.svod.loader.user.ProfileActivityServerManager;
import nat.geo.svod.model.Episode;
import nat.geo.svod.model.FICBaseImage;
import nat.geo.svod.model.Gender;
import nat.geo.svod.model.PGRating;
import nat.geo.svod.model.Show;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile {
    /**
     * Null until setProfileActivity or getProfileActivity assigns it, and the query methods below
     * treat null as having no activity.
     */
    private ProfileActivity profileActivity;

    public int id;
    public Boolean isPinCodeEnabled = false;
    public Boolean isKid = false;
    public Boolean isMainProfile = false;
    /**
     * Neither constructor nor refreshData sets this, so it stays false unless assigned elsewhere.
     * While false, canAddFavorite returns false and handleContinueWatching sends nothing.
     */
    public Boolean isEmailVerified = false;

    public String pinCode;

    public String name;
    public Gender gender;
    public String email;
    public Date birthdate;

    public FICBaseImage avatar;
    public PGRating pgRating;

    public Profile() {
        // -2 marks a profile with no server id, the same value the JSON constructor uses for a
        // missing id.
        this.id = -2;
    }

    public Profile(JSONObject item) throws JSONException {
        if (item.isNull("id") || TextUtils.isEmpty(item.getString("id")))
            this.id = -2;
        else
            this.id = item.getInt("id");

        // Each optional field is read in its own try block, so a malformed value leaves only that
        // field unset.
        try {
            if (item.has("name") && !item.isNull("name"))
                this.name = item.getString("name");
        } catch (JSONException ex) {
        }

        try {
            if (item.has("gender") && !item.isNull("gender"))
                this.gender = AppData.getGenderByName(item.getString("gender"));
        } catch (JSONException ex) {
        }

        try {
            if (item.has("email") && !item.isNull("email"))
                this.email = item.getString("email");
        } catch (JSONException ex) {
        }

        try {
            if (item.has("avatar") && !item.isNull("avatar"))
                this.avatar = new FICBaseImage(item.getJSONObject("avatar"));
        } catch (JSONException ex) {
        }

        try {
            if (item.has("birthdate") && !item.isNull("birthdate"))
                this.birthdate = TimeUtils.getDateFromString(item.getString("birthdate"));
        } catch (JSONException ex) {
        }

        try {
            // The numeric pg_rating_id is preferred, and the textual pg_rating is consulted only
            // when that lookup produced no rating.
            if (item.has("pg_rating_id") && !item.isNull("pg_rating_id"))
                this.pgRating = AppData.getPGRatingById(item.getInt("pg_rating_id"));
        } catch (JSONException ex) {
        }

        try {
            if (item.has("pg_rating") && !item.isNull("pg_rating") && this.pgRating == null) {
                String pgRatingTxt = item.getString("pg_rating");
                this.pgRating = AppData.getPGRatingByName(pgRatingTxt);
            }
        } catch (JSONException ex) {
        }

        try {
            if (item.has("pin_protection") && !item.isNull("pin_protection"))
                this.pinCode = item.getString("pin_protection");
        } catch (JSONException ex) {
        }

        try {
            // If pin_protection_enabled is missing or not an int, the flag follows whether a PIN
            // string was read, so pinCode must be parsed before this step.
            this.isPinCodeEnabled = item.getInt("pin_protection_enabled") == 1;
        } catch (JSONException ex) {
            this.isPinCodeEnabled = !TextUtils.isEmpty(this.pinCode);
        }

        try {
            // A missing or non-integer flag means false, as does is_main_profile below.
            this.isKid = item.getInt("isKid") == 1;
        } catch (JSONException ex) {
            this.isKid = false;
        }

        try {
            this.isMainProfile = item.getInt("is_main_profile") == 1;
        } catch (JSONException ex) {
            this.isMainProfile = false;
        }
    }

    public void setProfileActivity(ProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }

    public ProfileActivity getProfileActivity() {
        // The activity created here has null lists, which every check below treats as empty.
        if (this.profileActivity == null)
            this.profileActivity = new ProfileActivity();

        return this.profileActivity;
    }

    /**
     * Copies every parsed field from the updated profile but keeps this profile's activity and
     * isEmailVerified.
     */
    public void refreshData(Profile updatedUserProfile) {
        this.id = updatedUserProfile.id;
        this.name = updatedUserProfile.name;
        this.email = updatedUserProfile.email;
        this.avatar = updatedUserProfile.avatar;

        this.gender = updatedUserProfile.gender;
        this.birthdate = updatedUserProfile.birthdate;

        this.pgRating = updatedUserProfile.pgRating;
        this.pinCode = updatedUserProfile.pinCode;
        this.isPinCodeEnabled = updatedUserProfile.isPinCodeEnabled;
        this.isKid = updatedUserProfile.isKid;
        this.isMainProfile = updatedUserProfile.isMainProfile;
    }

    public void addFavorite(int showItemId, AppConstantsUser.ProfileItemType itemType) {
        // Only notifies the server manager, and the local favorites list is left unchanged.
        ProfileActivityServerManager.addFavourite(this.id, itemType, showItemId);
    }

    public void removeFavorite(int showItemId, AppConstantsUser.ProfileItemType itemType) {
        ProfileActivityServerManager.removeFavourite(this.id, itemType, showItemId);
    }

    /**
     * Needs a verified email, then returns true when no favorites are known or none has this id.
     * itemType is ignored, and only Show ids are compared.
     */
    public boolean canAddFavorite(int showItemId, AppConstantsUser.ProfileItemType itemType) {
        boolean result = false;

        if (this.isEmailVerified) {
            if (this.profileActivity != null && this.profileActivity.favorites != null && this.profileActivity.favorites.size() != 0) {
                result = true;
                for (Show item : this.profileActivity.favorites) {
                    if (item.id == showItemId)
                        return false;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * True only when an episode in continueWatching has this episode id.
     */
    public boolean isContinueWatching(int episodeItemId) {
        boolean result = false;

        if (this.profileActivity != null && this.profileActivity.continueWatching != null && this.profileActivity.continueWatching.size() != 0) {
            result = false;
            for (Episode item : this.profileActivity.continueWatching) {
                if (item.id == episodeItemId) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public int getContinueWatchingCompletedPercent(int episodeItemId) {
        int result = 0;

        if (this.profileActivity != null && this.profileActivity.continueWatching != null && this.profileActivity.continueWatching.size() != 0) {
            for (Episode item : this.profileActivity.continueWatching)
                if (item.id == episodeItemId) {
                    result = item.percentageWatched;
                    break;
                }
        }

        return result;
    }

    public int getContinueWatchingCompletedTimestamp(int episodeItemId) {
        int result = 0;

        if (this.profileActivity != null && this.profileActivity.continueWatching != null && this.profileActivity.continueWatching.size() != 0) {
            for (Episode item : this.profileActivity.continueWatching)
                if (item.id == episodeItemId) {
                    // Turns the stored percentage into a position, multiplying before dividing so
                    // integer division doesn't lose it. For example, 40 percent of duration 3000
                    // gives 40*3000/100 = 1200.
                    result = item.percentageWatched * item.duration / 100;
                    break;
                }
        }

        return result;
    }

    /**
     * Matches on show id, not episode id, and returns the first episode of that show in list
     * order.
     */
    public Episode getContinueWatching(int showItemId) {
        Episode result = null;

        if (this.profileActivity != null && this.profileActivity.continueWatching != null && this.profileActivity.continueWatching.size() != 0) {
            for (Episode item : this.profileActivity.continueWatching)
                if (item.showId == showItemId) {
                    result = item;
                    break;
                }
        }

        return result;
    }

    public void addRating(int showItemId, float userRating) {
    }

    public boolean canAddRating(int showItemId) {
        return true;
    }

    public void handleContinueWatching(Episode episode, int timestamp) {
        if (this.isEmailVerified && timestamp != 0 && episode.duration != 0) {
            // For example, timestamp 90 of duration 1000 gives floor(9.0) = 9. Timestamp 5 gives
            // floor(0.5) = 0, and nothing is sent.
            int percentageCompleted = (int) Math.floor(100.0f * timestamp / episode.duration);

            if (percentageCompleted > 0) {
                // Needs _Current to hold an account, since its id is read here.
                ProfileActivityServerManager.addContinueWatching(
                        _Current.getAccount().id,
                        this.id,
                        AppConstantsUser.ProfileItemType.EPISODE,
                        episode.id,
                        percentageCompleted
                );
            }
        }
    }

    public void removeContinueWatching(int episodeId) {
        ProfileActivityServerManager.removeContinueWatching(
                _Current.getAccount().id,
                this.id,
                AppConstantsUser.ProfileItemType.EPISODE,
                episodeId
        );
    }

    public boolean isPGRatingAllowed(String pgRatingName) {
        return isPGRatingAllowed(AppData.getPGRatingByName(pgRatingName));
    }

    public boolean isPGRatingAllowed(PGRating pgRatingObj) {
        // Allowed when either rating is unknown or when the item's rating id is strictly below the
        // profile's. A profile rating id of 3 allows ids 1 and 2 but not 3.
        return this.getPgRating() == null || pgRatingObj == null || pgRatingObj.id < this.getPgRating().id;
    }

    public void pgRatingUpdated(int pgRatingId) {
        // Changing the rating always switches PIN protection on.
        this.isPinCodeEnabled = true;
        try {
            this.pgRating = AppData.getPGRatingById(pgRatingId);
        } catch (Exception exc) {
        }

        // An unknown id falls back to the first global rating when one exists.
        if (this.pgRating == null && AppData.getPGRatings() != null && AppData.getPGRatings().size() > 0) {
            this.pgRating = AppData.getPGRatings().get(0);
        }
    }

    public PGRating getPgRating() {
        // Applies the same first-rating fallback on read, without storing it.
        return this.pgRating != null ? this.pgRating : AppData.getPGRatings() != null && AppData.getPGRatings().size() != 0 ? AppData.getPGRatings().get(0) : null;
    }

    public boolean isPinOk(String pin) {
        // With protection off or no stored PIN any input passes. Otherwise the pin is compared
        // ignoring case, and it must be non-null.
        return this.isPinCodeEnabled != null && this.isPinCodeEnabled && !TextUtils.isEmpty(this.pinCode) ? pin.equalsIgnoreCase(this.pinCode) : true;
    }

    public void pinUpdated(String pin, boolean pinEnabled) {
        this.isPinCodeEnabled = pinEnabled;
        this.pinCode = pin;

        // A rating is ensured after PIN settings change, as pgRatingUpdated does.
        if (this.pgRating == null && AppData.getPGRatings() != null && AppData.getPGRatings().size() > 0) {
            this.pgRating = AppData.getPGRatings().get(0);
        }
    }
}
