package VideoPlayer.interfaces;

/**
 * Callbacks for updating the player state and the status bar and toolbar visibility around ads.
 */
public interface AdsPlayerInterface {


    void adFinishedAndCanPlayVideo(boolean hasPlayedAlready);

    void hideStatusBarAndToolbar();

    /**
     * Called before an ad starts, so the content video is paused first.
     */
    void pauseVideoToPlayAd();
}
