// Stand-in for the ad SDK's event listener interface (tv.freewheel.ad, not served).
package tv.freewheel.ad.interfaces;

public interface IEventListener {

    void run(IEvent event);
}
