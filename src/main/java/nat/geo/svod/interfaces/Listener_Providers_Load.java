/*
 * Callback pair for loading providers: no payload on success, an error message on failure.
 */
package nat.geo.svod.interfaces;

public interface Listener_Providers_Load {

    void listener_providers_load_success();

    void listener_providers_load_failed(String error);
}
