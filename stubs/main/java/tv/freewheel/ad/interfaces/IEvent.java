// Stand-in for the ad SDK's event interface (tv.freewheel.ad, not served).
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

public interface IEvent {

    String getType();

    HashMap<String, Object> getData();
}
