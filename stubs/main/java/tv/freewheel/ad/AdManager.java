// Stand-in for the ad SDK (tv.freewheel.ad, not served): every ad request is answered with one pre-roll slot of 5 seconds whose click-through is http://advertiser.example/ (test code may set another, or none); it shows no creative, its playhead runs on the clock.
package tv.freewheel.ad;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public class AdManager implements IAdManager {

    public static final double PREROLL_SECONDS = 5;
    public static final String CLICK_THROUGH = "http://advertiser.example/";

    private static final Constants CONSTANTS = new Constants();
    private static AdManager instance;
    private static String clickThrough = CLICK_THROUGH;

    private String server = "";
    private int network;

    public static IAdManager getInstance(Context context) {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    /** Test code only: the click-through of the ads served from now on; null serves ads that have none. */
    public static void setClickThroughForTests(String url) {
        clickThrough = url;
    }

    @Override
    public void setServer(String url) {
        server = url;
    }

    @Override
    public void setNetwork(int networkId) {
        network = networkId;
    }

    @Override
    public IAdContext newContext() {
        return new AdContext();
    }

    private class AdContext implements IAdContext {

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Map<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
        private final List<Slot> slots = new ArrayList<Slot>();
        private Activity activity;
        private Slot pausedByActivity;
        private boolean disposed;

        @Override
        public IConstants getConstants() {
            return CONSTANTS;
        }

        @Override
        public void setProfile(String playerProfile, String defaultTemporalSlotProfile, String defaultVideoPlayerSlotProfile, String defaultSiteSectionSlotProfile) {
        }

        @Override
        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        // A slot that plays while the activity pauses waits for it to resume.
        @Override
        public void setActivityState(int activityState) {
            if (activityState == CONSTANTS.ACTIVITY_STATE_PAUSE()) {
                for (Slot slot : slots) {
                    if (slot.isRunning()) {
                        pausedByActivity = slot;
                        slot.pause();
                    }
                }
            } else if (activityState == CONSTANTS.ACTIVITY_STATE_RESUME() && pausedByActivity != null) {
                pausedByActivity.resume();
                pausedByActivity = null;
            }
        }

        @Override
        public void setSiteSection(String customId, int pageViewRandom, int networkId, int idType, int fallbackId) {
        }

        @Override
        public void setVideoAsset(String customId, double duration, String location, int autoPlayType, int videoPlayRandom, int networkId, int idType, int fallbackId, int durationType) {
        }

        @Override
        public void addKeyValue(String key, String value) {
        }

        /**
         * The layout is ignored and no ad video is drawn into it, whereas the FreeWheel SDK
         * renders video ads in the display base registered here.
         */
        @Override
        public void registerVideoDisplayBase(FrameLayout displayBase) {
        }

        @Override
        public void addEventListener(String eventType, IEventListener listener) {
            if (!listeners.containsKey(eventType))
                listeners.put(eventType, new ArrayList<IEventListener>());
            listeners.get(eventType).add(listener);
        }

        // The answer comes on the main thread after the caller has returned, as from a server.
        @Override
        public void submitRequest(double timeoutSeconds) {
            // The timeout, server and network go unused and nothing is sent, so the request always
            // succeeds, whereas the FreeWheel SDK asks the ad server and can report a failed or
            // timed-out request.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Slots from an earlier request are replaced by one fixed pre-roll, whereas
                    // the FreeWheel SDK builds its slots from the server's answer.
                    slots.clear();
                    slots.add(new Slot("preroll", CONSTANTS.TIME_POSITION_CLASS_PREROLL(), 0, PREROLL_SECONDS));
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put(CONSTANTS.INFO_KEY_SUCCESS(), "true");
                    dispatch(CONSTANTS.EVENT_REQUEST_COMPLETE(), data);
                }
            });
        }

        @Override
        public ArrayList<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
            ArrayList<ISlot> found = new ArrayList<ISlot>();
            for (Slot slot : slots) {
                if (slot.timePositionClass == timePositionClass)
                    found.add(slot);
            }
            return found;
        }

        @Override
        public ISlot getSlotByCustomId(String customId) {
            for (Slot slot : slots) {
                if (slot.customId.equals(customId))
                    return slot;
            }
            return null;
        }

        @Override
        public void setVideoState(int videoState) {
        }

        @Override
        public void dispose() {
            disposed = true;
            handler.removeCallbacksAndMessages(null);
            listeners.clear();
        }

        private void dispatch(String type, HashMap<String, Object> data) {
            if (disposed || !listeners.containsKey(type))
                return;
            IEvent event = new Event(type, data);
            for (IEventListener listener : new ArrayList<IEventListener>(listeners.get(type)))
                listener.run(event);
        }

        private class Slot implements ISlot {

            private final String customId;
            private final int timePositionClass;
            private final double timePosition;
            private final double totalDuration;
            /**
             * The click callback URL is built here from the server, network and click-through,
             * whereas the FreeWheel SDK takes such URLs from the ad server's response.
             */
            private final AdInstance adInstance = new AdInstance(clickThrough == null ? null : server + "/ad/l/1?nw=" + network
                    + "&cn=defaultClick&et=CLICK&cr=" + Uri.encode(clickThrough));
            // Milliseconds played before the current run; a run started at runStartMs, -1 when none.
            private long playedMs;
            private long runStartMs = -1;
            private boolean started;

            private final Runnable end = new Runnable() {
                @Override
                public void run() {
                    playedMs = (long) (totalDuration * 1000);
                    runStartMs = -1;
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put(CONSTANTS.INFO_KEY_CUSTOM_ID(), customId);
                    dispatch(CONSTANTS.EVENT_SLOT_ENDED(), data);
                }
            };

            Slot(String customId, int timePositionClass, double timePosition, double totalDuration) {
                this.customId = customId;
                this.timePositionClass = timePositionClass;
                this.timePosition = timePosition;
                this.totalDuration = totalDuration;
            }

            boolean isRunning() {
                return runStartMs >= 0;
            }

            // The impression comes once the ad has started, after the caller has returned.
            @Override
            public void play() {
                if (!started) {
                    started = true;
                    resume();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            data.put("adInstance", adInstance);
                            data.put(CONSTANTS.INFO_KEY_CUSTOM_ID(), customId);
                            dispatch(CONSTANTS.EVENT_AD_IMPRESSION(), data);
                        }
                    });
                }
            }

            // Stopped, the slot ends without its end event.
            @Override
            public void stop() {
                pause();
            }

            @Override
            public void pause() {
                if (isRunning()) {
                    playedMs += SystemClock.elapsedRealtime() - runStartMs;
                    runStartMs = -1;
                    handler.removeCallbacks(end);
                }
            }

            @Override
            public void resume() {
                long remainingMs = (long) (totalDuration * 1000) - playedMs;
                if (started && !isRunning() && remainingMs > 0) {
                    runStartMs = SystemClock.elapsedRealtime();
                    handler.postDelayed(end, remainingMs);
                }
            }

            @Override
            public double getTimePosition() {
                return timePosition;
            }

            @Override
            public int getTimePositionClass() {
                return timePositionClass;
            }

            @Override
            public double getTotalDuration() {
                return totalDuration;
            }

            @Override
            public double getPlayheadTime() {
                return (playedMs + (isRunning() ? SystemClock.elapsedRealtime() - runStartMs : 0)) / 1000.0;
            }
        }
    }

    private static class Event implements IEvent {

        private final String type;
        private final HashMap<String, Object> data;

        Event(String type, HashMap<String, Object> data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public HashMap<String, Object> getData() {
            return data;
        }
    }

    private static class Constants implements IConstants {

        @Override
        public String EVENT_REQUEST_COMPLETE() {
            return "requestComplete";
        }

        @Override
        public String EVENT_SLOT_ENDED() {
            return "slotEnded";
        }

        @Override
        public String EVENT_AD_IMPRESSION() {
            return "adImpression";
        }

        @Override
        public String EVENT_REQUEST_CONTENT_VIDEO_RESUME() {
            return "requestContentVideoResume";
        }

        @Override
        public String INFO_KEY_SUCCESS() {
            return "success";
        }

        @Override
        public String INFO_KEY_CUSTOM_ID() {
            return "customId";
        }

        @Override
        public int TIME_POSITION_CLASS_PREROLL() {
            return 1;
        }

        @Override
        public int TIME_POSITION_CLASS_MIDROLL() {
            return 2;
        }

        @Override
        public int TIME_POSITION_CLASS_POSTROLL() {
            return 3;
        }

        @Override
        public int ID_TYPE_CUSTOM() {
            return 1;
        }

        @Override
        public int VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED() {
            return 1;
        }

        @Override
        public int VIDEO_ASSET_DURATION_TYPE_EXACT() {
            return 1;
        }

        @Override
        public int VIDEO_STATE_PLAYING() {
            return 1;
        }

        @Override
        public int VIDEO_STATE_PAUSED() {
            return 2;
        }

        @Override
        public int ACTIVITY_STATE_START() {
            return 1;
        }

        @Override
        public int ACTIVITY_STATE_RESUME() {
            return 2;
        }

        @Override
        public int ACTIVITY_STATE_PAUSE() {
            return 3;
        }

        @Override
        public int ACTIVITY_STATE_STOP() {
            return 4;
        }

        @Override
        public int ACTIVITY_STATE_RESTART() {
            return 5;
        }
    }
}
