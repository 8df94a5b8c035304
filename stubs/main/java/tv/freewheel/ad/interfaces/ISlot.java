// Stand-in for the ad SDK's ad slot interface (tv.freewheel.ad, not served); times are in seconds.
package tv.freewheel.ad.interfaces;

public interface ISlot {

    void play();

    void stop();

    void pause();

    void resume();

    double getTimePosition();

    int getTimePositionClass();

    double getTotalDuration();

    double getPlayheadTime();
}
