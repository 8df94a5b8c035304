// Stand-in for the ad SDK's manager interface (tv.freewheel.ad, not served).
package tv.freewheel.ad.interfaces;

public interface IAdManager {

    void setServer(String url);

    void setNetwork(int networkId);

    IAdContext newContext();
}
