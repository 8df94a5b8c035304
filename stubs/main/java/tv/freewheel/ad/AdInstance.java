// Stand-in for the ad SDK's ad instance (tv.freewheel.ad, not served): it knows the callback URL of its click, if it has one.
package tv.freewheel.ad;

import java.util.ArrayList;

public class AdInstance {

    private final String clickCallbackUrl;

    AdInstance(String clickCallbackUrl) {
        this.clickCallbackUrl = clickCallbackUrl;
    }

    public ArrayList<String> getEventCallbackURLs(String eventName, String eventType) {
        ArrayList<String> urls = new ArrayList<String>();
        if (clickCallbackUrl != null && "defaultClick".equals(eventName) && "CLICK".equals(eventType))
            urls.add(clickCallbackUrl);
        return urls;
    }
}
