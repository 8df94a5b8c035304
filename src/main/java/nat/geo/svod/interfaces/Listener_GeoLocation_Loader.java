/*
 * Callback pair for a geolocation lookup: a GeoLocation result or an error message.
 */
package nat.geo.svod.interfaces;

import nat.geo.svod.model.GeoLocation;

public interface Listener_GeoLocation_Loader {

    void onGeoLocationLoaded(GeoLocation geoLocation);

    void onGeoLocationFailed(String error);
}
