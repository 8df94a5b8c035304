// Stand-in for the ad SDK's constants interface (tv.freewheel.ad, not served).
package tv.freewheel.ad.interfaces;

/**
 * Only some of the SDK's IConstants accessors; the SDK also declares others, such as
 * EVENT_SLOT_STARTED.
 */
public interface IConstants {

    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_IMPRESSION();

    String EVENT_REQUEST_CONTENT_VIDEO_RESUME();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_CUSTOM_ID();

    int TIME_POSITION_CLASS_PREROLL();

    int TIME_POSITION_CLASS_MIDROLL();

    int TIME_POSITION_CLASS_POSTROLL();

    int ID_TYPE_CUSTOM();

    int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED();

    int VIDEO_ASSET_DURATION_TYPE_EXACT();

    int VIDEO_STATE_PLAYING();

    int VIDEO_STATE_PAUSED();

    int ACTIVITY_STATE_START();

    int ACTIVITY_STATE_RESUME();

    int ACTIVITY_STATE_PAUSE();

    int ACTIVITY_STATE_STOP();

    int ACTIVITY_STATE_RESTART();
}
