package VideoPlayer.interfaces;

/**
 * Callbacks for interacting with the seek bar events.
 */
public interface VideoSeekInterface {

    void startSeek(int seekProgress);
    void seek(int seekProgress);
    void videoCompleted();
    void closeToEnd();
}
