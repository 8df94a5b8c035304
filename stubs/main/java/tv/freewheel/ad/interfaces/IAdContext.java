// Stand-in for the ad SDK's per-video ad context interface (tv.freewheel.ad, not served).
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Declares a subset of the SDK's IAdContext methods with no implementation here; the SDK's
 * interface also has others, such as getTemporalSlots.
 */
public interface IAdContext {

    IConstants getConstants();

    void setProfile(String playerProfile, String defaultTemporalSlotProfile, String defaultVideoPlayerSlotProfile, String defaultSiteSectionSlotProfile);

    void setActivity(Activity activity);

    Activity getActivity();

    void setActivityState(int activityState);

    void setSiteSection(String customId, int pageViewRandom, int networkId, int idType, int fallbackId);

    void setVideoAsset(String customId, double duration, String location, int autoPlayType, int videoPlayRandom, int networkId, int idType, int fallbackId, int durationType);

    void addKeyValue(String key, String value);

    void registerVideoDisplayBase(FrameLayout displayBase);

    void addEventListener(String eventType, IEventListener listener);

    void submitRequest(double timeoutSeconds);

    ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass);

    ISlot getSlotByCustomId(String customId);

    void setVideoState(int videoState);

    void dispose();
}
