package VideoPlayer.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps the ExoPlayer for Player and AdsPlayer. prepare() has the renderer builder load the
 * stream, then the player goes PREPARING, BUFFERING, READY and at its end ENDED. Listeners hear
 * each change of the playback state and, while it plays, the position about once a second.
 * Renderer 2 is the text renderer: track 0 hands its cues to the caption listener, -1 turns it off.
 */
public class PlayerWrapper implements ExoPlayer.Listener, TextRenderer, BandwidthMeter {

    public static final int TYPE_TEXT = 2;
    private static final int POSITION_UPDATE_MS = 1000;

    public interface RendererBuilder {
        void buildRenderers(PlayerWrapper player);

        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onPositionUpdate(long positionMs);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface InfoListener {
        void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs);

        void onDroppedFrames(int count, long elapsed);

        void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate);

        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void onAvailableRangeChanged(TimeRange availableRange);
    }

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player = new ExoPlayer();
    private final PlayerControl playerControl = new PlayerControl(player);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private CaptionListener captionListener;
    private InfoListener infoListener;
    private int selectedTextTrack = -1;
    private int lastReportedState = ExoPlayer.STATE_IDLE;
    private long bitrateEstimate = NO_ESTIMATE;
    private boolean seekBarSet = false;

    private final Runnable positionUpdate = new Runnable() {
        @Override
        public void run() {
            for (Listener listener : listeners)
                listener.onPositionUpdate(player.getCurrentPosition());
            mainHandler.postDelayed(this, POSITION_UPDATE_MS);
        }
    };

    public PlayerWrapper(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player.addListener(this);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setCaptionListener(CaptionListener captionListener) {
        this.captionListener = captionListener;
    }

    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public void prepare() {
        reportState(ExoPlayer.STATE_PREPARING);
        rendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the renderer builder on the main thread with the stream's duration, its timed
     * subtitles (null without any) and what loading them took.
     */
    void onRenderers(long durationMs, TreeMap<Long, List<Cue>> subtitles, long bytesLoaded, long loadDurationMs) {
        bitrateEstimate = bytesLoaded * 8000 / Math.max(1, loadDurationMs);
        if (infoListener != null) {
            infoListener.onLoadCompleted(0, bytesLoaded, 0, 0, null, 0, durationMs, SystemClock.elapsedRealtime(), loadDurationMs);
            infoListener.onBandwidthSample((int) loadDurationMs, bytesLoaded, bitrateEstimate);
        }
        player.prepare(durationMs, subtitles);
    }

    void onRenderersError(Exception e) {
        for (Listener listener : listeners)
            listener.onError(e);
    }

    // The stand-in player draws no picture, so it takes no surface.
    public void setSurface(Surface surface) {
    }

    public void blockingClearSurface() {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public int getSelectedTrack(int type) {
        return type == TYPE_TEXT ? selectedTextTrack : 0;
    }

    public void setSelectedTrack(int type, int index) {
        if (type == TYPE_TEXT) {
            selectedTextTrack = index;
            player.setTextRenderer(index < 0 ? null : this);
            if (index < 0 && captionListener != null)
                captionListener.onCues(Collections.<Cue>emptyList());
        }
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public BandwidthMeter getBandwidthMeter() {
        return this;
    }

    @Override
    public long getBitrateEstimate() {
        return bitrateEstimate;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    /**
     * Called by Player each time playback is READY. The first time, the seek bar gets the duration
     * in whole seconds as its maximum.
     */
    public void startedPlaying(PlayerSeekBarControls seekBar) {
        if (!seekBarSet) {
            seekBarSet = true;
            seekBar.setMax((int) (getDuration() / 1000));
        }
    }

    public void release() {
        rendererBuilder.cancel();
        mainHandler.removeCallbacks(positionUpdate);
        player.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Position updates run only while playing
        mainHandler.removeCallbacks(positionUpdate);
        if (playWhenReady && playbackState == ExoPlayer.STATE_READY)
            mainHandler.postDelayed(positionUpdate, POSITION_UPDATE_MS);
        // Idle means the builder is still loading the stream, which listeners hear as preparing
        if (playbackState != ExoPlayer.STATE_IDLE)
            reportState(playbackState);
    }

    @Override
    public void onCues(List<Cue> cues) {
        if (captionListener != null)
            captionListener.onCues(cues);
    }

    // Listeners hear changes of the playback state, not each play and pause.
    private void reportState(int playbackState) {
        if (playbackState != lastReportedState) {
            lastReportedState = playbackState;
            for (Listener listener : listeners)
                listener.onStateChanged(player.getPlayWhenReady(), playbackState);
        }
    }
}
