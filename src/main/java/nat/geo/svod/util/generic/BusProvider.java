package nat.geo.svod.util.generic;

import com.squareup.otto.Bus;

/**
 * The one event bus of the app. Events are posted and handled on the main thread.
 */
public class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
