package nat.geo.svod.util.generic;

import android.view.View;

public class ResourceUtils {

    /**
     * A value not yet handed out by this process, as View ids are.
     */
    public static int generateViewId() {
        return View.generateViewId();
    }
}
