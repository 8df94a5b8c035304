// Stand-in for ExoPlayer 1.x's player (not served): it decodes nothing; its position runs on the clock while it plays and it hands on the text cues due at that position.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<Listener>();
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs;
    // Position at the last start, pause or seek; the clock adds the time since clockStartMs while it runs.
    private long positionMs;
    private long clockStartMs;
    // Cues by the time from which they show (an empty list clears the text).
    private TreeMap<Long, List<Cue>> textEvents = new TreeMap<Long, List<Cue>>();
    private TextRenderer textRenderer;
    private List<Cue> shownCues = Collections.emptyList();

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Takes the stream's duration and its timed text, then goes through PREPARING and BUFFERING
     * to READY.
     */
    public void prepare(long durationMs, TreeMap<Long, List<Cue>> textEvents) {
        this.durationMs = durationMs;
        if (textEvents != null)
            this.textEvents = textEvents;
        positionMs = Math.min(positionMs, durationMs);
        setState(STATE_PREPARING);
        buffer();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            clockStartMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            notifyListeners();
            update();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        clockStartMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_READY || playbackState == STATE_ENDED)
            buffer();
    }

    public long getCurrentPosition() {
        if (!isRunning())
            return positionMs;
        return Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - clockStartMs);
    }

    public long getDuration() {
        return durationMs;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Where the cues go; null stops handing them on.
     */
    public void setTextRenderer(TextRenderer textRenderer) {
        this.textRenderer = textRenderer;
        shownCues = null;
        update();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        textRenderer = null;
        playbackState = STATE_IDLE;
    }

    private boolean isRunning() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private void buffer() {
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                clockStartMs = SystemClock.elapsedRealtime();
                setState(STATE_READY);
                update();
            }
        });
    }

    private void setState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (Listener listener : new ArrayList<Listener>(listeners))
            listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    // Hands on the cues due now, ends the stream at its duration, and wakes again at the next of the two.
    private void update() {
        handler.removeCallbacks(update);
        long position = getCurrentPosition();
        if (textRenderer != null) {
            Map.Entry<Long, List<Cue>> due = textEvents.floorEntry(position);
            List<Cue> cues = due == null ? Collections.<Cue>emptyList() : due.getValue();
            if (cues != shownCues) {
                shownCues = cues;
                textRenderer.onCues(cues);
            }
        }
        if (isRunning() && position >= durationMs) {
            positionMs = durationMs;
            setState(STATE_ENDED);
        } else if (isRunning()) {
            Long nextEvent = textEvents.higherKey(position);
            long next = nextEvent == null ? durationMs : Math.min(nextEvent, durationMs);
            handler.postDelayed(update, next - position);
        }
    }
}
