package nat.geo.svod.util.generic;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import nat.geo.svod.util.AppManager;

/**
 * The one Volley queue of the app, created on first use from the application context. Push
 * registration reaches it from a worker thread, so creation is synchronized.
 */
public class RequestManager {

    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(AppManager.getContext());
        }
        return requestQueue;
    }

    /**
     * The tag lets the caller cancel its pending request with cancelAll.
     */
    public static void addRequest(Request<?> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
