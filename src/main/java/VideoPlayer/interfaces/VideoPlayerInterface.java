package VideoPlayer.interfaces;

/**
 * Commands and state callbacks exchanged between the player controls and the video player.
 */
public interface VideoPlayerInterface {

    void startPlaying();

    void videoLoadFailed();

    void showControls();

    void hideControls();

    void hideStatusBarAndToolbar();

    void replay();

    void goForward();

    void goBackward();


    void videoLoadSuccess(String videoUrl);

    /**
     * Takes the {url, message} pair produced for blocked content; both entries can be null.
     */
    void videoLoadFailed(String[] geoBlockedResult);

    void onAdStarted();

    void onAdFinished();

    void videoWillEndSoon();

    void videoCompleted();

    void trackAnalyticsAction(String action);
}
