/*
 * Fetches an HLS playlist and an optional SubRip file on a worker thread and hands the results to
 * a PlayerWrapper on the main thread. The worker runs loadDuration, then parseSubrip over load,
 * which counts the downloaded bytes, and posts onRenderers or onRenderersError through a
 * main-looper Handler. cancel only sets a flag those posted callbacks check, so a running download
 * still finishes but its result is dropped.
 */
package VideoPlayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;

import com.google.android.exoplayer.text.Cue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads an HLS stream for the PlayerWrapper on a background thread. The playlist at url (a master
 * playlist is followed to its first variant) gives the duration as the sum of its segments, and
 * the sidecar SubRip file at subtitleUrl, when there is one, gives the timed cues. The requests go
 * through HttpURLConnection, so they share the cookies of the default CookieHandler.
 */
public class HlsRendererBuilder implements PlayerWrapper.RendererBuilder {

    /**
     * Groups 1 to 4 are the start hours, minutes, seconds and fraction, groups 5 to 8 the end; the
     * fraction may follow a comma or a dot.
     */
    private static final Pattern SUBRIP_TIMING = Pattern.compile(
            "(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    private final Context context;
    private final String userAgent;
    private final String url;
    private final String subtitleUrl;
    /**
     * Once true, neither callback posted by buildRenderers reaches the player.
     */
    private volatile boolean canceled;
    /**
     * Grows with every body that load reads and is never reset.
     */
    private long bytesLoaded;

    public HlsRendererBuilder(Context context, String userAgent, String url, String subtitleUrl) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
        this.subtitleUrl = subtitleUrl;
    }

    @Override
    public void buildRenderers(final PlayerWrapper player) {
        final Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long startedMs = SystemClock.elapsedRealtime();
                try {
                    final long durationMs = loadDuration(url);
                    final TreeMap<Long, List<Cue>> subtitles = TextUtils.isEmpty(subtitleUrl) ? null : parseSubrip(load(subtitleUrl));
                    final long loaded = bytesLoaded;
                    final long loadDurationMs = SystemClock.elapsedRealtime() - startedMs;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled)
                                player.onRenderers(durationMs, subtitles, loaded, loadDurationMs);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure while loading or parsing, such as a malformed #EXTINF number, is
                    // reported instead of a duration.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled)
                                player.onRenderersError(e);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    // Sums the segment durations (#EXTINF seconds) of a media playlist, in milliseconds.
    private long loadDuration(String playlistUrl) throws IOException {
        double seconds = 0;
        boolean variantNext = false;
        for (String line : load(playlistUrl).split("\n")) {
            line = line.trim();
            // A variant URI is the first non-comment line after #EXT-X-STREAM-INF; it is resolved
            // against this playlist's URL and its duration returned instead, so the master's own
            // lines count for nothing.
            if (variantNext && line.length() > 0 && !line.startsWith("#"))
                return loadDuration(new URL(new URL(playlistUrl), line).toString());
            // For #EXTINF:10.5,Intro the text after the eight-character tag, up to the first
            // comma, adds 10.5 seconds.
            if (line.startsWith("#EXT-X-STREAM-INF"))
                variantNext = true;
            else if (line.startsWith("#EXTINF:"))
                seconds += Double.parseDouble(line.substring(8).split(",")[0]);
        }
        // Truncated to whole milliseconds: 10.5 + 4.25 seconds gives 14750.
        return (long) (seconds * 1000);
    }

    // Each SubRip block shows its text from its start time until its end time.
    private TreeMap<Long, List<Cue>> parseSubrip(String subrip) {
        TreeMap<Long, List<Cue>> cues = new TreeMap<Long, List<Cue>>();
        // Carriage returns are dropped so CRLF files split alike; a blank line, even one holding
        // spaces, ends a block.
        for (String block : subrip.replace("\r", "").split("\n\\s*\n")) {
            Matcher timing = SUBRIP_TIMING.matcher(block);
            if (timing.find()) {
                long endMs = timeMs(timing, 5);
                // Line breaks become <br> so Html.fromHtml keeps them.
                String text = block.substring(timing.end()).trim().replace("\n", "<br>");
                cues.put(timeMs(timing, 1), Collections.singletonList(new Cue(Html.fromHtml(text))));
                // The end time gets an empty list to clear the text unless a cue already starts
                // there; a cue that starts there later overwrites it, so back-to-back cues are
                // never blanked.
                if (!cues.containsKey(endMs))
                    cues.put(endMs, Collections.<Cue>emptyList());
            }
        }
        return cues;
    }

    /**
     * Reads four groups from group on as hours, minutes, seconds and milliseconds: 01:02:03,456
     * gives 3600000 + 120000 + 3000 + 456 = 3723456.
     */
    private static long timeMs(Matcher timing, int group) {
        return Long.parseLong(timing.group(group)) * 3600000 + Long.parseLong(timing.group(group + 1)) * 60000
                + Long.parseLong(timing.group(group + 2)) * 1000 + Long.parseLong(timing.group(group + 3));
    }

    private String load(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) != -1; )
                out.write(buffer, 0, count);
            // Counted only once the whole body is read, so a failed load adds nothing.
            bytesLoaded += out.size();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
