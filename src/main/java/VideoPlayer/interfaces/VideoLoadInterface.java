/*
 * Callbacks a loader uses to report a resolved stream or a failure.
 */
package VideoPlayer.interfaces;

public interface VideoLoadInterface {
    void loadingFailed(String[] blockedResult);
    void loadingFailed();
    void loadingSuccess(String videoUrlString, String subtitleUrlString);
}
