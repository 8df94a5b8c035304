/*
 * Splits Volley failures in two: a response body that parses as JSON goes to
 * onErrorResponse(JSONObject), and anything else goes to onServerErrorResponse.
 */
package nat.geo.svod.util.FICRequests;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

abstract public class FICErrorListener implements Response.ErrorListener {

    @Override
    public final void onErrorResponse(VolleyError error) {
        // When networkResponse is null, as on a timeout, the exception also lands in the catch, so
        // those failures reach onServerErrorResponse.
        try {
            String responseTxt = new String(error.networkResponse.data);
            JSONObject responseJSON = new JSONObject(responseTxt);
            onErrorResponse(responseJSON);
        } catch (Exception e) {
            onServerErrorResponse(error);
        }
    }

    abstract public void onErrorResponse(JSONObject response);

    abstract public void onServerErrorResponse(VolleyError error);

}
