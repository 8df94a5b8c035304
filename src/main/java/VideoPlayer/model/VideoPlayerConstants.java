/*
 * Shared integer and string constants for the video player, grouped so each set of codes has its
 * own namespace.
 */
package VideoPlayer.model;

public class VideoPlayerConstants {
    public static final int SHOWTIME_CONTROLBAR = 10 * 1000;
    public static final int DELAY_HIDE_MS = 4 * 1000;
    public static final int ANIMATION_DURATION = 800;

    /**
     * Declared as an interface so implementers such as VideoPlayerState can use the state names
     * unqualified. The codes run 0 to 6 and are distinct within this group.
     */
    public interface PlayerState {
        public static final int INACTIVE = 0;
        public static final int PAUSED = 1;
        public static final int PLAYING = 2;
        public static final int AD_PLAYING = 3;
        public static final int PAUSED_AD = 4;
        public static final int COMPLETE = 5;
        public static final int PLAYING_ON_LARGE_SCREEN = 6;
    }

    public static class PlayerType {
        public static final int SINGLE_VIDEO = 0;
        public static final int PLAYLIST = 1;
    }

    public static class PlayAlgorithm {
        public static final int AKAMAI_STARTING_ALGORITHM = 0;
        public static final int APPLE_STARTING_ALGORITHM = 1;

    }

    public static class Commands {
        public static final int FINISH = 0;
        /**
         * Commands.PLAYING is 1 while PlayerState.PLAYING is 2. Codes overlap across groups, so a
         * value only has meaning together with the group it came from.
         */
        public static final int PLAYING = 1;
        public static final int ERROR = 2;
        public static final int START_BUFFERING = 3;
        public static final int END_BUFFERING = 4;
        public static final int UPDATE_POSITION = 5;
        public static final int HIDE_CONTROL_BAR = 6;
        public static final int HIDE_CONTROL_BAR_WITH_DELAY = 7;
    }

    public static class Actions {
        public static final String PLAY = "play";
        public static final String PAUSE = "pause";
        public static final String REPLAY = "replay";
        public static final String FORWARD = "forward";
        public static final String BACKWARD = "backward";
    }
}
