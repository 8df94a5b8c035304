/*
 * Builds a map from a numbered custom dimension to a string value. Every index from both enums is
 * first put in the map with a null value. The four user-level indices are then filled from the
 * current session state. Finally, any dimensions the caller passes are written over them, so
 * callers only supply the hit-level values they know.
 */
package nat.geo.svod.model;

import android.text.TextUtils;

import java.util.HashMap;

import nat.geo.svod.R;
import nat.geo.svod.util.AppConstantsUser;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util._Current;

public class GoogleCustomDimen {

    /**
     * Dimension index, taken from the enum passed to a constructor: 1 to 4 for cdUser, 5 to 13 for
     * cdHit.
     */
    public int key;
    public String value;

    public enum cdUser {
        ficRegion (1),
        ficOrientation (2),
        ficAISUID (3),
        ficMVPD (4);

        private int value;

        private cdUser(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Hit-level indices; buildCustomDimensions never fills these itself, so they stay null unless
     * they are passed in as additional dimensions.
     */
    public enum cdHit {
        ficShowId (5),
        ficGlobalId (6),
        ficLocalSeriesName (7),
        ficEnglishSeriesName (8),
        ficSeasonNumber (9),
        ficEpisodeName (10),
        ficCustomInfo (11),
        ficContentType (12),
        ficChannel (13);

        private int value;

        private cdHit(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public GoogleCustomDimen(cdHit hitDimen, String value) {
        this.key = hitDimen.getValue();
        this.value = value;
    }

    public GoogleCustomDimen(cdUser userDimen, String value) {
        this.key = userDimen.getValue();
        this.value = value;
    }

    public static HashMap<Integer, String> buildCustomDimensions(GoogleCustomDimen... additionalDimens) {

        HashMap<Integer, String> dimen = new HashMap<>();
        cdHit[] hitDimens = cdHit.values();
        cdUser[] userDimens = cdUser.values();

        // Setting all google custom dimensions list to null
        for (cdUser userDimen : userDimens) {
            dimen.put(userDimen.getValue(), null);
        }
        for (cdHit hitDimen : hitDimens) {
            dimen.put(hitDimen.getValue(), null);
        }

        // Each lookup below sits in its own try because the session objects it reads may be
        // absent; an exception leaves that dimension null, and an empty string is turned into null
        // as well.
        for (cdUser userDimen : userDimens) {
            String value = null;

            if (userDimen.getValue() == cdUser.ficRegion.getValue()) {

                try {
                    value = _Current.getRegion().urlCode;
                } catch (Exception ignore) {
                }

                if (TextUtils.isEmpty(value)) {
                    value = null;
                }
                dimen.put(userDimen.getValue(), value);
            } else if (userDimen.getValue() == cdUser.ficOrientation.getValue()) {
                value = null;
                try {
                    // Orientation comes from the isTablet resource flag, not from the screen's
                    // actual rotation: tablets report "landscape" and everything else reports
                    // "portrait".
                    boolean isTablet = AppManager.getContext().getResources().getBoolean(R.bool.isTablet);
                    if (isTablet) {
                        value = "landscape";
                    } else {
                        value = "portrait";
                    }
                } catch (Exception ignore) {
                }
                dimen.put(userDimen.getValue(), value);
            }
            if (userDimen.getValue() == cdUser.ficAISUID.getValue()) {
                value = null;
                try {
                    value = _Current.getAccountStoredInfo().getUserIdentifier();
                } catch (Exception ignore) {
                }
                if (TextUtils.isEmpty(value)) {
                    value = null;
                }
                dimen.put(userDimen.getValue(), value);
            }

            if (userDimen.getValue()==cdUser.ficMVPD.getValue()) {
                value = null;
                try {
                    // Only IDPS accounts supply a provider name here; for any other account type
                    // the value stays null.
                    if(_Current.getAccount().type == AppConstantsUser.AccountType.IDPS) {
                        value = _Current.getIDPSProvider().getName();
                    }
                } catch (Exception ignore) {
                }
                if (TextUtils.isEmpty(value)) {
                    value = null;
                }
                dimen.put(userDimen.getValue(), value);
            }
        }


        // Applied last, so caller-supplied values override the ones computed above, and a repeated
        // key keeps its final occurrence. Example: passing (ficShowId, "42") and (ficRegion, "fr")
        // sets key 5 to "42" and replaces the session region at key 1 with "fr".
        for (GoogleCustomDimen dim :
                additionalDimens) {
            dimen.put(dim.key, dim.value);
        }

        return dimen;
    }
}
