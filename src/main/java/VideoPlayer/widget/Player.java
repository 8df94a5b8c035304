/*
 * Plays a clip's HLS stream in a RelativeLayout and lays a thumbnail, play, replay, skip and seek
 * controls, an ad holder and subtitles over it. A clip starts in updateClip, which resets the
 * per-clip flags and raises the ad holder through playAd. playPause then either fetches the stream
 * URL through VideoLoader, after an optional token request, or toggles playback. loadingSuccess
 * feeds the URL to startPlaying and preparePlayer, which builds a fresh PlayerWrapper. The shared
 * VideoPlayerState object is assigned only in restorePlayerState, so that call has to come before
 * updateClip, playPause or any click. Its state field gates almost every branch, and player and ad
 * callbacks move it between PLAYING, PAUSED, AD_PLAYING and COMPLETE.
 */
package VideoPlayer.widget;

import VideoPlayer.interfaces.AdsPlayerInterface;
import VideoPlayer.interfaces.VideoLoadInterface;
import VideoPlayer.interfaces.VideoPlayerInterface;
import VideoPlayer.interfaces.VideoSeekInterface;
import VideoPlayer.loader.VideoLoader;
import VideoPlayer.model.VideoPlayerConstants;
import VideoPlayer.model.VideoPlayerConstants.Commands;
import VideoPlayer.model.VideoPlayerState;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.CaptioningManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.akamai.android.analytics.AnalyticsPlugin;
import com.akamai.android.analytics.EndReasonCodes;
import com.akamai.android.analytics.ErrorCodes;
import com.akamai.android.analytics.PluginCallBacks;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.util.Util;
import com.squareup.picasso.Picasso;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.List;

import nat.geo.svod.R;
import nat.geo.svod.model.FICBaseImage;
import nat.geo.svod.model.akamai.AkamaiVideoTokenGenerator;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.generic.BusProvider;
import nat.geo.svod.util.generic.ImageUtils;

import tv.freewheel.ad.interfaces.IAdContext;

/**
 * The view is its own callback target for the surface holder, the PlayerWrapper state, caption and
 * info events, the seek bar, the ad player and button clicks, so all of those events arrive as
 * methods of this one object.
 */
public class Player extends RelativeLayout implements VideoLoadInterface, SurfaceHolder.Callback, PlayerWrapper.Listener, VideoSeekInterface, AdsPlayerInterface, View.OnClickListener, PlayerWrapper.CaptionListener, PlayerWrapper.InfoListener {

    /**
     * Receives the delayed and immediate commands posted from this class:
     * HIDE_CONTROL_BAR_WITH_DELAY, START_BUFFERING, UPDATE_POSITION and FINISH. destroyPlayer also
     * clears its mClipView.
     */
    public PlayerHandler mHandler = new PlayerHandler(this);

    /**
     * Several paths call this without a null check: preparePlayer, showPlayerControls,
     * pauseVideoToPlayAd and adFinishedAndCanPlayVideo. It must therefore be set through
     * setPlayerListener before any playback or ad starts.
     */
    public VideoPlayerInterface listener;

    /**
     * Mirrors the last argument given to showPlayerControls. The touch listener flips it to toggle
     * the overlay on each tap.
     */
    public boolean showPlayerControls = false;
    public boolean shouldOnlyReplay = false;
    public boolean isAnimating = false;

    public final ImageButton playButton;
    public final ImageButton rePlayButton;
    public final ImageButton forwardButton;
    public final ImageButton backwardButton;
    public final PlayerSeekBarControls playerSeekbar;
    public final ProgressBar progressBar;

    public RelativeLayout controllersOverlay;
    public FrameLayout playerHolder;
    public FrameLayout adsHolder;
    public ImageView videoImageView;

    public VideoPlayerState videoPlayerState;

    public AspectRatioFrameLayout videoFrame;
    public SurfaceView surfaceView;
    private SubtitleLayout subtitleLayout;

    //Variables
    public String videoPlatformUrl;
    public String token;
    public VideoLoader loader;
    /**
     * Replaced by a new instance on every preparePlayer after the old one is released, and set to
     * null by destroyPlayer.
     */
    public PlayerWrapper player;
    private IAdContext fwContext;
    public AdsPlayer adsPlayer;
    /**
     * When present, startLoadingVideo asks it for a token before loading. Without it, loading goes
     * straight to the no-token path.
     */
    public AkamaiVideoTokenGenerator akamaiVideoTokenGenerator;
    public boolean hasSubtitles = false;
    /**
     * Makes sure playAd creates at most one AdsPlayer per clip. updateClip clears it.
     */
    private boolean adsRequested = false;
    /**
     * Becomes true only at the end of preparePlayer. It gates the play button in
     * showVideoPlayer(false) and the UPDATE_POSITION messages in onPositionUpdate.
     */
    private boolean isPrepared = false;
    public boolean canGoForward, canGoBackward;
    /**
     * Set true by showVideoPlayer(true) and false when the player is hidden. onStateChanged and
     * onPositionUpdate drop every event while it is false.
     */
    public boolean canReceiveMessages;
    private boolean completeAlreadyCalled = false;

    //Track time spent watching and seeking
    private long timeSpentSeeking;
    /**
     * Both values are in seconds, the unit of the seek bar. onPositionUpdate derives
     * actualTimeSpentWatching as the current position in seconds minus timeSpentSeeking.
     */
    private long actualTimeSpentWatching;
    private long timeStartedSeeking;

    /**
     * Hold the strings "true" or "false" for the current position window. onPositionUpdate
     * recomputes them on each update.
     */
    private String ficPlay25Percent;
    private String ficPlay50Percent;
    private String ficPlay75Percent;

    //AKAMAI ANALYTICS
    private AnalyticsPlugin akaPlugin;
    /**
     * Holds only the byte count of the latest onLoadCompleted, not a running total. The analytics
     * callback reads it back.
     */
    private long bytesLoaded;
    private float framerate;
    private boolean isInitBuffering;

    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public Player(Context context) {
        this(context, null);

    }

    // Use default cookieManager
    private static final CookieManager defaultCookieManager;

    static {
        // One cookie store is shared by every Player and accepts cookies only from the server that
        // set them. updateClip installs it as the process-wide default whenever some other handler
        // has taken that place.
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Inflates the layout into this view and caches its children, wiring clicks for the four
     * buttons and seek events for the seek bar. The replay button starts hidden. Registering the
     * surface callback lets surfaceCreated and surfaceDestroyed attach and detach the player's
     * output. Subtitle styling is applied once, here.
     */
    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.widget_video_player, this);

        adsHolder = (FrameLayout) findViewById(R.id.adsHolder);
        controllersOverlay = (RelativeLayout) findViewById(R.id.controllersOverlay);
        videoImageView = (ImageView) findViewById(R.id.videoImageView);

        playButton = (ImageButton) findViewById(R.id.playButton);
        playButton.setOnClickListener(this);

        rePlayButton = (ImageButton) findViewById(R.id.replayButton);
        rePlayButton.setVisibility(View.GONE);
        rePlayButton.setOnClickListener(this);

        forwardButton = (ImageButton) findViewById(R.id.forwardButton);
        forwardButton.setOnClickListener(this);

        backwardButton = (ImageButton) findViewById(R.id.backwardButton);
        backwardButton.setOnClickListener(this);

        playerSeekbar = (PlayerSeekBarControls) findViewById(R.id.playerSeekBar);
        playerSeekbar.setSeekListener(this);

        playerHolder = (FrameLayout) findViewById(R.id.playerHolder);

        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);

        subtitleLayout = (SubtitleLayout) findViewById(R.id.subtitles);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        configureSubtitleView();
    }

    /**
     * The loader is built on first use and then kept, so a later setVideoPlatformUrl does not
     * rebuild it. While the URL is empty, each call returns null and tells the listener
     * videoLoadFailed again.
     */
    public VideoLoader getVideoLoader() {
        // Lazily initialize loader
        if (loader == null) {
            if (TextUtils.isEmpty(videoPlatformUrl)) {
                if (listener != null) listener.videoLoadFailed();
            } else {
                loader = new VideoLoader(videoPlatformUrl, this);
            }
        }
        return loader;
    }

    // User Configurable Caption Settings
    protected void configureSubtitleView() {
        // The text size is the base fraction multiplied by the user's caption font scale. For
        // example, a scale of 1.5 gives about 0.08.
        final float fontScale = getUserCaptionFontScaleV19();
        final CaptionStyleCompat captionStyle = getUserCaptionStyleV19();
        // Keeps the user's system caption colours and edge settings but swaps in the typeface
        // bundled in the app's assets.
        CaptionStyleCompat userCaptionStyleV19 = new CaptionStyleCompat(captionStyle.foregroundColor,
                captionStyle.backgroundColor, captionStyle.windowColor, captionStyle.edgeType, captionStyle.edgeColor,
                Typeface.createFromAsset(getContext().getAssets(), "fonts/NHaasGroteskDSPro-65Md.ttf"));
        subtitleLayout.setStyle(userCaptionStyleV19);
        subtitleLayout.setFractionalTextSize(0.0533f * fontScale);
    }

    // Configurable Font Scaling
    private float getUserCaptionFontScaleV19() {
        // CaptioningManager is available from API level 19, which the V19 suffix reflects. Both
        // helpers read the current system settings each time they are called.
        CaptioningManager captioningManager = (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    // Configurable Captions Style
    private CaptionStyleCompat getUserCaptionStyleV19() {
        CaptioningManager captioningManager = (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    // Function that handles Player Listener Callbacks to respective parents
    public void setPlayerListener(VideoPlayerInterface listener) {
        this.listener = listener;
    }

    // Function to prepare the Player
    private void preparePlayer(boolean playWhenReady, String contentUri, int videoSeekPosition, String subtitleUrl) {
        // Order matters here: the old player is released, the views are switched to the surface,
        // the wrapper is built and gets its listeners, and then it seeks, prepares and is attached
        // to the surface. Only after that do the listener, the ad context and the AdsPlayer learn
        // about it.
        Log.e("preparePlayer", "called");
        // The old player is released first, so only one PlayerWrapper is alive at a time.
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }

        // Hide ads and show the video surface
        adsHolder.setVisibility(View.GONE);
        if (videoFrame != null && surfaceView != null) {
            videoFrame.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);
        }

        // Build user agent
        final String userAgent = Util.getUserAgent(AppManager.getContext(), getResources().getString(R.string.app_name));

        // Initialize new Player
        player = new PlayerWrapper(new HlsRendererBuilder(getContext(), userAgent, contentUri, subtitleUrl));
        player.addListener(this);
        player.setCaptionListener(this); // subtitles
        player.setInfoListener(this);
        // The argument is in seconds, and the wrapper takes milliseconds. For example, a resume
        // point of 90 becomes seekTo(90000). The seek is issued before prepare, so playback begins
        // there.
        player.seekTo(videoSeekPosition * 1000);
        player.prepare();
        // If the surface does not exist yet, surfaceCreated attaches it later, because that
        // callback checks for a live player.
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
        player.getSelectedTrack(PlayerWrapper.TYPE_TEXT); // Subtitles

        // Track index 0 picks the first text track. The stored user choice is re-applied on every
        // prepare, because toggleCaptions writes it to AppManager.
        if (AppManager.subtitlesAreEnabled())
            player.setSelectedTrack(PlayerWrapper.TYPE_TEXT, 0);

        listener.startPlaying();

        // Set FW Player State
        if (fwContext != null)
            fwContext.setVideoState(fwContext.getConstants().VIDEO_STATE_PLAYING());

        // Set Prepared state
        isPrepared = true;

        // Set Ads Player
        if (adsPlayer != null)
            adsPlayer.setPlayer(player);
    }

    // System SETUP Functions
    public void setVideoPlatformUrl(String videoPlatformUrl) {
        this.videoPlatformUrl = videoPlatformUrl;
    }

    public void setAkamaiVideoTokenGenerator(AkamaiVideoTokenGenerator akamaiVideoTokenGenerator) {
        this.akamaiVideoTokenGenerator = akamaiVideoTokenGenerator;
    }

    public void setAkaPlugin(AnalyticsPlugin akaPlugin) {
        this.akaPlugin = akaPlugin;
    }

    /**
     * Stores which directions are allowed. Those flags are applied to the buttons only when
     * showPlayerControls(true) runs handleButtonsForPlayerType, which here happens only while
     * content is playing.
     */
    public void updateNextPrevButtons(boolean backward, boolean forward) {
        canGoBackward = backward;
        canGoForward = forward;

        // Update controls
        if (player != null && player.getPlayerControl().isPlaying())
            showPlayerControls(true);
        else
            showPlayerControls(false);
    }

    /**
     * Switches the view to the ad holder: the content controls and surface are hidden, the
     * thumbnail fades out and the state becomes AD_PLAYING. An AdsPlayer is created from the
     * current ad context only on the first call per clip, since adsRequested stays true until
     * updateClip.
     */
    private void playAd() {
        // Reset player views
        playButton.setVisibility(View.INVISIBLE);
        playerSeekbar.setVisibility(View.INVISIBLE);
        forwardButton.setVisibility(View.INVISIBLE);
        backwardButton.setVisibility(View.INVISIBLE);
        videoFrame.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);

        // Raise Ads
        adsHolder.setVisibility(View.VISIBLE);

        // Animate the image away
        videoImageView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The end callback runs after the animation duration, so the view is checked again
                // before it is hidden.
                if (videoImageView != null)
                    videoImageView.setVisibility(View.GONE);
            }
        }).setDuration(VideoPlayerConstants.ANIMATION_DURATION);

        // Update state
        videoPlayerState.state = VideoPlayerState.AD_PLAYING;
        Log.e("play ad", "called");
        progressBar.setVisibility(View.GONE);

        // Setup the ad player
        if (!adsRequested) {
            // Create ad player
            adsPlayer = new AdsPlayer(fwContext, adsHolder, videoPlayerState);
            adsPlayer.setListener(this);
            adsRequested = true;
        }
    }

    /**
     * Only acts when a content player exists. It restores AD_PLAYING and hides the controls, so
     * content taps, which need PLAYING, stop toggling the overlay.
     */
    public void resumeAd() {
        if (player != null) {
            progressBar.setVisibility(View.GONE);
            videoPlayerState.state = VideoPlayerState.AD_PLAYING;
            showPlayerControls(false);
        }
    }

    /**
     * The player is made visible first, which also sets canReceiveMessages, before the URL request
     * starts. If the token request fails, an empty token is passed, which makes loadVideo use
     * startLoadClip instead of startLoadVideo.
     */
    public void startLoadingVideo() {
        // Show Video player
        showVideoPlayer(true);

        // Fetch a token first if a generator is set
        if (akamaiVideoTokenGenerator != null) {
            akamaiVideoTokenGenerator.refreshToken(new AkamaiVideoTokenGenerator.AkamaiVideoTokenInterface() {
                @Override
                public void tokenLoaded(String token) {
                    Log.e("PLAYER", "Token obtained");
                    loadVideo(videoPlayerState.mpxId, token);
                }

                @Override
                public void tokenFailed(String message) {
                    loadVideo(videoPlayerState.mpxId, "");
                }
            });
        } else {
            loadVideo(videoPlayerState.mpxId, "");
        }

    }

    /**
     * Disposes the previous context and AdsPlayer before keeping the new context. A new AdsPlayer
     * is only made when playAd next runs with adsRequested false, which follows updateClip.
     */
    public void setAdContext(IAdContext context) {
        // Destroy old one first
        destroyAdPlayer();

        // Set the new context
        fwContext = context;
    }

    // Video functions
    public void updateClip(FICBaseImage thumbnail, String mpxId) {
        // Starts the clip from the beginning with autoPlay on.
        updateClip(thumbnail, mpxId, 0, true);
    }

    /**
     * Same as the full form, with autoPlay on.
     */
    public void updateClip(FICBaseImage thumbnail, String mpxId, int playTime) {
        updateClip(thumbnail, mpxId, playTime, true);
    }

    public void updateClip(FICBaseImage thumbnail, String mpxId, int playTime, boolean autoPlay) {
        // mpxId must not be null, because equals is called on it. The stored state, including the
        // URL and resume position, is reset only when the id differs from the current one. Calling
        // this again with the same id keeps the loaded URL and the saved position.
        Log.e("PLAYER", "updateClip | AUTO: " + autoPlay + " | State: " + videoPlayerState.state);
        // Reset values
        isPrepared = false;
        // These flags start false for each clip. playAd then creates a new AdsPlayer, the play
        // button stays hidden until the player is prepared again, and the clip's completion is told.
        adsRequested = false;
        completeAlreadyCalled = false;

        // Update cookie manager
        CookieHandler currentHandler = CookieHandler.getDefault();
        // Installs the shared cookie store, but only if some other handler is currently the
        // process default.
        if (currentHandler != defaultCookieManager)
            CookieHandler.setDefault(defaultCookieManager);

        // Reset the state when the clip changed
        if (!mpxId.equals(videoPlayerState.mpxId)) {
            // Kill previous loading rig
            VideoLoader.cancelRequests();

            // Reset the video state
            videoPlayerState.reset(mpxId, thumbnail != null ? thumbnail.url : "", playTime);

        }

        /* AKAMAI *********************************/
        if (akaPlugin != null)
            akaPlugin.handleSessionInit(akaPluginCallBack, isInitBuffering);
        /*******************************************/

        // Hide Player
        showVideoPlayer(false);

        playAd();

        if (autoPlay && videoPlayerState.state != VideoPlayerState.AD_PLAYING)
            playPause();
    }

    /**
     * The state object is kept by reference, so changes made here are seen by whoever passed it
     * in. PLAYING resumes either by loading the URL or by rebuilding the player at the saved
     * position. States with no case, such as COMPLETE, leave the views as they are.
     */
    public void restorePlayerState(VideoPlayerState state) {
        // Update local player state
        videoPlayerState = state;

        // Handle based on current state
        switch (videoPlayerState.state) {
            case VideoPlayerState.INACTIVE:
            case VideoPlayerState.PAUSED: // keep hidden
                showVideoPlayer(false);
                break;

            case VideoPlayerState.PLAYING:
                // No URL yet, start loading
                if (TextUtils.isEmpty(videoPlayerState.videoUrl))
                    startLoadingVideo();
                else
                    startPlaying(videoPlayerState.videoUrl, videoPlayerState.subtitleUrl, videoPlayerState.position);
                break;
            case VideoPlayerState.AD_PLAYING:
                // Ad is playing, do not override the ad player
                break;
        }
    }

    /**
     * A SINGLE_VIDEO player hides both navigation buttons. Any other type shows each button
     * according to canGoForward and canGoBackward.
     */
    private void handleButtonsForPlayerType(int playerType) {
        if (playerType == VideoPlayerConstants.PlayerType.SINGLE_VIDEO) {
            forwardButton.setVisibility(View.GONE);
            backwardButton.setVisibility(GONE);
        } else {
            forwardButton.setVisibility(canGoForward ? View.VISIBLE : GONE);
            backwardButton.setVisibility(canGoBackward ? View.VISIBLE : GONE);
        }
    }

    /**
     * After destroyPlayer has nulled videoFrame, this method does nothing at all. The show branch
     * hides the thumbnail and play button and attaches the tap listener. The hide branch shows the
     * thumbnail, pauses the player and hides the surface, seek bar and navigation buttons.
     */
    public void showVideoPlayer(boolean show) {
        if (videoFrame != null) {
            // Dropping every pending message stops a delayed one, such as the HIDE_CONTROL_BAR_WITH_DELAY timer from
            // showPlayerControls, from firing after the view switches.
            mHandler.removeCallbacksAndMessages(null);

            if (show) {
                canReceiveMessages = true;

                if (videoImageView != null)
                    videoImageView.setVisibility(GONE);

                playButton.setVisibility(INVISIBLE);
                videoFrame.setAlpha(1f); // Make sure its Visible
                videoFrame.setOnTouchListener(touchListener);
                videoFrame.setVisibility(VISIBLE);
            } else {

                controllersOverlay.setVisibility(VISIBLE);

                // Assume inactive
                canReceiveMessages = false;
                videoImageView.setVisibility(VISIBLE);
                videoImageView.setAlpha(1f); // Make sure its Visible

                if (!TextUtils.isEmpty(videoPlayerState.imageUrl)) {
                    // The resized image URL needs the view's real width and height, which exist
                    // only after layout. The listener therefore removes itself and loads the image
                    // on the first pre-draw, and returning true lets that draw go ahead.
                    ViewTreeObserver vto = videoImageView.getViewTreeObserver();
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            videoImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                            int width = videoImageView.getWidth();
                            int height = videoImageView.getHeight();
                            // The image URL is checked again because the state may have been reset
                            // between the post and the draw.
                            if (!TextUtils.isEmpty(videoPlayerState.imageUrl))
                                Picasso.with(getContext())
                                        .load(ImageUtils.GetResizedImageUrl(
                                                        new FICBaseImage(videoPlayerState.imageUrl, 0, 0), width, height)
                                        )
                                        .centerCrop()
                                        .fit()
                                        .into(videoImageView);
                            return true;
                        }
                    });
                }

                // If no Ads are playing only show the play button for on demand content
                if ((adsPlayer == null || !adsPlayer.isAdPlaying) && isPrepared)
                    playButton.setVisibility(VISIBLE);

                // The play icon is set even when the button stays hidden, so it is right when the
                // button appears.
                playButton.setImageResource(R.drawable.ic_player_play_white);
                if (player != null)
                    player.getPlayerControl().pause();

                videoFrame.setOnTouchListener(null);
                playerSeekbar.setVisibility(GONE);
                videoFrame.setVisibility(GONE);
                surfaceView.setVisibility(GONE);

                forwardButton.setVisibility(GONE);
                backwardButton.setVisibility(GONE);
            }
        }
    }

    /**
     * The analytics plugin reads the stream through these callbacks. Position, duration, bitrate
     * and playing state come from player with no null check, so they assume a live PlayerWrapper.
     * Both size methods report the frame's on-screen size, and serverIP and droppedFrames return
     * constants.
     */
    private PluginCallBacks akaPluginCallBack = new PluginCallBacks() {
        @Override
        public float streamHeadPosition() {
            return player.getCurrentPosition() * 1000.0F;
        }

        @Override
        public float streamLength() {
            return player.getDuration() * 1000.0F;
        }

        @Override
        public float getFps() {
            return framerate;
        }

        @Override
        public String streamURL() {
            return videoPlayerState.videoUrl;
        }

        @Override
        public boolean isLive() {
            return false;
        }

        @Override
        public String videoSize() {
            return videoFrame.getWidth() + "x" + videoFrame.getHeight();
        }

        @Override
        public String viewSize() {
            return videoFrame.getWidth() + "x" + videoFrame.getHeight();
        }

        @Override
        public long bytesLoaded() {
            return bytesLoaded;
        }

        @Override
        public String serverIP() {
            return "";
        }

        @Override
        public float playBackRate() {
            return player.getBandwidthMeter().getBitrateEstimate();
        }

        @Override
        public int droppedFrames() {
            return 0;
        }

        @Override
        public boolean isPlaying() {
            return player.getPlayerControl().isPlaying();
        }

    };

    //SEEK - VideoSeekInterface

    @Override
    public void seek(int seekTime) {

        // seekTime is in seconds. For example, seek(120) adds the distance from the recorded start
        // to timeSpentSeeking, then calls seekTo(120000). Analytics gets the old position as the
        // seek start and 120000 as the seek end. The spinner shows until onStateChanged reaches
        // READY.
        handleSeek(seekTime);
        progressBar.setVisibility(View.VISIBLE);

        if (akaPlugin != null)
            akaPlugin.handleSeekStart(player.getCurrentPosition());

        player.seekTo(seekTime * 1000);

        Log.e("timeSpentSeeking_seek", "" + timeSpentSeeking);
        Log.e("renderer state", "" + player.getSelectedTrack(PlayerWrapper.TYPE_TEXT));

        if (akaPlugin != null)
            akaPlugin.handleSeekEnd(seekTime * 1000);


    }

    @Override
    public void startSeek(int seekTime) {
        // Records the second at which the user grabbed the seek bar. handleSeek measures from this
        // value.
        timeStartedSeeking = seekTime;
        Log.e("timeStartedSeeking", "" + timeStartedSeeking);
    }

    private void handleSeek(int seekTime) {
        // Adds the signed distance of the seek. For example, startSeek(30) followed by seek(90)
        // adds 60, and a backward seek from 90 to 30 subtracts 60. startPlaying also passes the
        // resume position here, so resuming at 300 with a stored start of 0 counts 300 seconds as
        // skipped.
        timeSpentSeeking += seekTime - timeStartedSeeking;
    }

    @Override
    public void closeToEnd() {
        // Tells the listener the end is near and hides the overlay.
        if (listener != null) listener.videoWillEndSoon();

        // Hide controls
        showPlayerControls(false);

    }

    //  Subtitles Checkbox changes
    public void toggleCaptions(boolean isChecked) {
        // Index 0 selects the first text track and -1 turns text off. The choice is saved in
        // AppManager so preparePlayer applies it again to the next player. player must already
        // exist.
        if (isChecked) {
            //  renderer 2 is the text renderer
            player.setSelectedTrack(PlayerWrapper.TYPE_TEXT, 0);
            AppManager.setSubtitlesEnabled(true);
        } else {
            player.setSelectedTrack(PlayerWrapper.TYPE_TEXT, -1);
            AppManager.setSubtitlesEnabled(false);
        }


    }

    public void showPlayerControls(boolean show) {
        showPlayerControls = show;
        // Clearing all pending messages and the running animation first keeps an earlier hide
        // timer from closing controls that were just shown.
        mHandler.removeCallbacksAndMessages(null);
        controllersOverlay.clearAnimation();

        if (showPlayerControls) {
            // A SINGLE_VIDEO player never shows next and previous. Other types show each button only when
            // navigation that way is allowed.
            handleButtonsForPlayerType(videoPlayerState.playerType);

            // Show Player controls
            if (videoPlayerState.state != VideoPlayerState.AD_PLAYING && videoPlayerState.state != VideoPlayerState.PLAYING_ON_LARGE_SCREEN)
                playerSeekbar.setVisibility(VISIBLE);
            // The seek bar is left hidden during an ad or large-screen playback, but the play
            // button is always shown.
            playButton.setVisibility(View.VISIBLE);

            controllersOverlay.startAnimation(AnimationUtils.loadAnimation(
                    getContext(),
                    R.anim.playercontrolsfadeout));

            controllersOverlay.setVisibility(VISIBLE);

            // Start fade view timer
            mHandler.sendEmptyMessageDelayed(Commands.HIDE_CONTROL_BAR_WITH_DELAY, VideoPlayerConstants.DELAY_HIDE_MS);

            listener.showControls();

        } else { // Update View animation
            // INVISIBLE keeps the seek bar's layout space, so the overlay does not shift when it
            // comes back.
            playerSeekbar.setVisibility(INVISIBLE);

            controllersOverlay.startAnimation(AnimationUtils.loadAnimation(
                    getContext(),
                    R.anim.playercontrolsfadein));
            controllersOverlay.setVisibility(INVISIBLE);

            // Notify listener
            listener.hideControls();
        }
    }

    @Override
    public void videoCompleted() {
        // A postroll is started only when an AdsPlayer exists, it still has ads left and none is
        // playing at the moment. Otherwise the counters and URL are cleared and the thumbnail is
        // shown.
        Log.e("_ADS_DEBUG", "videoCompleted");
        // updateClip clears completeAlreadyCalled, so the listener hears videoCompleted at most
        // once per clip.
        if (listener != null && !completeAlreadyCalled) {
            listener.videoCompleted();
            completeAlreadyCalled = true;
        }

        // Mark as complete
        videoPlayerState.state = VideoPlayerState.COMPLETE;

        // Check if there are any postroll ads left to play, or if it is still playing
        if (adsPlayer != null && !adsPlayer.allAdsComplete && !adsPlayer.isAdPlaying) {
            pauseVideoToPlayAd();
            adsPlayer.playPostroll();

        } else {
            // Reset vars
            resetVideoVars();

            // Handle UX
            showVideoPlayer(false);
        }
    }

    /**
     * Clearing videoUrl makes the next playPause go back through startLoadingVideo instead of
     * resuming. It also re-arms the ad player's allAdsComplete flag.
     */
    public void resetVideoVars() {
        if (adsPlayer != null)
            adsPlayer.allAdsComplete = false;
        videoPlayerState.videoUrl = null;
        actualTimeSpentWatching = 0;
        timeSpentSeeking = 0;
    }

    /**
     * Makes the frame visible and shows the controls with their auto-hide timer.
     */
    public void updatePlayerControls() {
        videoFrame.setVisibility(VISIBLE);
        showPlayerControls(true);
    }

    public VideoPlayerState getPlayerState() {
        return videoPlayerState;
    }

    public void playPause() {
        // With no URL, playback starts by loading one. With a URL but no player, nothing happens.
        // Otherwise INACTIVE starts, PAUSED resumes and PLAYING pauses, and other states such as
        // AD_PLAYING or COMPLETE are ignored.
        Log.e("_ADS_DEBUG", "Video Player playPause " + videoPlayerState.state + " | URL: " + videoPlayerState.videoUrl);

        if (TextUtils.isEmpty(videoPlayerState.videoUrl)) {
            startLoadingVideo();

        } else if (player != null) {
            switch (videoPlayerState.state) {
                case VideoPlayerState.INACTIVE:

                    if (listener != null) listener.trackAnalyticsAction("play");
                    startPlaying(videoPlayerState.videoUrl, videoPlayerState.subtitleUrl, videoPlayerState.position);
                    break;

                case VideoPlayerState.PAUSED:

                    if (listener != null) listener.trackAnalyticsAction("play");

                    // A paused player whose stream already ended is marked COMPLETE and returns to
                    // the thumbnail rather than being resumed.
                    if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                        // Ignore if playing ad
                        if (videoPlayerState.state != VideoPlayerState.AD_PLAYING)
                            showVideoPlayer(false);

                        videoPlayerState.state = VideoPlayerState.COMPLETE;
                    } else
                        resumePlaying();
                    break;

                case VideoPlayerState.PLAYING:

                    if (listener != null) listener.trackAnalyticsAction("pause");

                    pausePlaying();
                    break;
            }
        }
    }

    /**
     * Does nothing during an ad or large-screen playback. showVideoPlayer(true) runs before
     * preparePlayer so that canReceiveMessages is already true when the new player's first state
     * callbacks arrive.
     */
    private void startPlaying(String url, String subtitleUrl, int position) {

        // Ignore if ad is playing
        if (videoPlayerState.state != VideoPlayerState.AD_PLAYING && videoPlayerState.state != VideoPlayerState.PLAYING_ON_LARGE_SCREEN) {
            // Update state
            showVideoPlayer(true);
            playButton.setImageResource(R.drawable.ic_player_pause_white);
            videoPlayerState.state = VideoPlayerState.PLAYING;

            // Set Position & URL, after resetting the counters of an earlier playback
            if (player != null)
                resetVideoVars();
            // resetVideoVars has just cleared the URL and counters, so the new URL, subtitle URL
            // and position are written back before preparePlayer reads them.
            videoPlayerState.position = position;
            videoPlayerState.videoUrl = url;
            videoPlayerState.subtitleUrl = subtitleUrl;
            handleSeek(position);

            preparePlayer(true, url, position, subtitleUrl);
        }
    }

    private void resumePlaying() {
        Log.e("_ADS_DEBUG", "Video Player resumePlaying ");
        // Analytics and the ad context are told about the resume before playback restarts. The
        // navigation buttons are restored because a PLAYLIST pause hid them.
        playButton.setImageResource(R.drawable.ic_player_pause_white);

        if (akaPlugin != null)
            akaPlugin.handleResume(true);

        // Set FW Player State
        if (fwContext != null)
            fwContext.setVideoState(fwContext.getConstants().VIDEO_STATE_PLAYING());

        player.getPlayerControl().start();
        videoPlayerState.state = VideoPlayerState.PLAYING;
        handleButtonsForPlayerType(videoPlayerState.playerType);
    }

    private void pausePlaying() {
        Log.e("_ADS_DEBUG", "Video Player pausePlaying ");
        // Does nothing without a player. It reports the pause to analytics and the ad context,
        // then shows the play icon and sets PAUSED.
        if (player != null) {
            if (akaPlugin != null)
                akaPlugin.handlePause();

            // Set FW Player State
            if (fwContext != null)
                fwContext.setVideoState(fwContext.getConstants().VIDEO_STATE_PAUSED());

            // HIDE_CONTROL_BAR_WITH_DELAY is the one queued by showPlayerControls. Removing it keeps the controls
            // from timing out while paused.
            mHandler.removeMessages(Commands.HIDE_CONTROL_BAR_WITH_DELAY);
            playButton.setImageResource(R.drawable.ic_player_play_white);
            player.getPlayerControl().pause();
            videoPlayerState.state = VideoPlayerState.PAUSED;

            // A PLAYLIST player hides next and previous while paused.
            if (videoPlayerState.playerType == VideoPlayerConstants.PlayerType.PLAYLIST) {
                forwardButton.setVisibility(View.INVISIBLE);
                backwardButton.setVisibility(INVISIBLE);
            }
        }
    }


    /**
     * Cancels pending URL requests and goes back to the thumbnail, which also pauses the player.
     */
    public void stopPlaying() {
        // Kill previous loading rig
        VideoLoader.cancelRequests();

        showVideoPlayer(false);
    }

    /**
     * Reports that the app went to the background.
     */
    public void notifyAkamaiAnalyticsPause() {
        if (akaPlugin != null)
            akaPlugin.handleEnterBackground();
    }

    /**
     * Reports an Application_Close error code as the end of the analytics session.
     */
    public void notifyAkamaiAnalyticsDestroy() {
        if (akaPlugin != null)
            akaPlugin.handleError(ErrorCodes.Application_Close.toString());
    }

    public void destroyPlayer() {
        // Tears down in this order: messages, bus registration, loader requests, ads, then the
        // content player. Nulling videoFrame afterwards makes later showVideoPlayer calls do
        // nothing and stops adFinishedAndCanPlayVideo from notifying or resuming.
        Log.e("_ADS_DEBUG", "Video Player destroyPlayer ");
        // Kill all messages
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.mClipView.clear();
        }

        // Unregister listener
        BusProvider.getInstance().unregister(this);

        // Kill previous loading rig
        VideoLoader.cancelRequests();

        // Kill Ad Player
        destroyAdPlayer();

        // Kill previous instance if it exist
        if (player != null) {

            // Check if playing
            if (player.getPlayerControl().isPlaying()) {
                player.getPlayerControl().pause();
            }
            // The frame is removed from the layout only when a player existed. The field is
            // cleared in both cases.
            player.release();
            this.removeView(videoFrame);
        }
        player = null;
        videoFrame = null;
    }

    /**
     * Each resource is nulled after it is released, so a second call only hides the holder again.
     */
    public void destroyAdPlayer() {
        if (adsHolder != null)
            adsHolder.setVisibility(View.GONE);
        if (fwContext != null) {
            fwContext.dispose();
            fwContext = null;
        }
        if (adsPlayer != null) {
            adsPlayer.destroy();
            adsPlayer = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the unregister in destroyPlayer. Reattaching registers again.
        BusProvider.getInstance().register(this);
    }

    //   VideoLoadInterface
    private void loadVideo(String mpxId, String token) {
        // Without a platform URL there is no loader; getVideoLoader has reported the failure
        if (getVideoLoader() == null) return;

        //if token is empty, then use old loading method
        if (TextUtils.isEmpty(token)) {
            getVideoLoader().startLoadClip(mpxId);
        }

        //else use new loading together with token
        else {

            getVideoLoader().startLoadVideo(mpxId, token);
        }
    }

    //   AdsPlayerInterface
    @Override
    public void adFinishedAndCanPlayVideo(boolean isPreroll) {

        // Notify that the ad finished
        if (videoFrame != null)
            listener.onAdFinished();

        // Treat playback as complete when the position is at the end
        if (player != null && ((player.getCurrentPosition() / 1000L + 0.500f) > (player.getDuration() / 1000L)) && ((player.getCurrentPosition() / 1000L - 0.500f) < (player.getDuration() / 1000L)) && videoPlayerState.position != 0)
            videoPlayerState.state = VideoPlayerState.COMPLETE;

        // Handle based on state of video
        if (videoPlayerState.state != VideoPlayerState.COMPLETE || (adsPlayer != null && !adsPlayer.allAdsComplete)) {
            // Runs when content is not finished or postroll ads remain. The end test above
            // compares whole seconds: 59800 ms against a duration of 59900 ms gives 59 and 59, so
            // 59.5 > 59 and 58.5 < 59 mark it COMPLETE, while 58900 gives 58 and fails. A saved
            // position of 0 never counts as complete.
            playerSeekbar.setVisibility(View.VISIBLE);
            videoPlayerState.adPlayed = true;
            videoPlayerState.state = VideoPlayerState.PAUSED;

            adsHolder.setVisibility(View.GONE);
            showPlayerControls(true);

            if (videoFrame != null) {
                videoFrame.setVisibility(View.VISIBLE);
                surfaceView.setVisibility(View.VISIBLE);
                // The state was just set to PAUSED, so playPause resumes the existing player, or
                // loads the URL if none is stored yet.
                playPause();
            }

        } else
            videoCompleted();

    }

    @Override
    public void pauseVideoToPlayAd() {
        // pausePlaying leaves the state at PAUSED and playAd then sets AD_PLAYING. Clearing
        // adPlayed marks that the ad has not finished yet.
        progressBar.setVisibility(View.VISIBLE);
        // Hide controls
        showPlayerControls(false);
        // Display ad
        videoPlayerState.adPlayed = false;
        pausePlaying();
        listener.onAdStarted();
        playAd();
    }

    @Override
    public void hideStatusBarAndToolbar() {
        listener.hideStatusBarAndToolbar();
    }

    @Override
    public void loadingSuccess(String url, String subtitleUrl) {

        // Good to go, setup the view now
        if (!TextUtils.isEmpty(subtitleUrl))
            hasSubtitles = true;
        // Playback starts from the stored position, so a restored clip resumes where it stopped.
        // The listener is told only after startPlaying has run.
        startPlaying(url, subtitleUrl, videoPlayerState.position);

        if (listener != null) listener.videoLoadSuccess(url);
    }

    @Override
    public void loadingFailed() {
        // Reports a Stream_Not_Found error, returns to the thumbnail and tells the listener.
        akaPlugin.handleError(ErrorCodes.Stream_Not_Found.toString());
        showVideoPlayer(false);
        if (listener != null) listener.videoLoadFailed();

    }

    @Override
    public void loadingFailed(String[] blockedResult) {
        akaPlugin.handleError(ErrorCodes.Stream_Not_Found.toString());

        // When a blocked result has text in its first or second entry, the listener gets the
        // details. Otherwise it gets the plain failure callback.
        if (blockedResult != null && blockedResult.length != 0 && (!TextUtils.isEmpty(blockedResult[0]) || !TextUtils.isEmpty(blockedResult[1]))) {
            showVideoPlayer(false);
            if (listener != null) listener.videoLoadFailed(blockedResult);

        } else {
            showVideoPlayer(false);
            if (listener != null) listener.videoLoadFailed();
        }
    }

    // OnClick CallBack function
    @Override
    public void onClick(View view) {

        // Navigation and replay are passed to the listener together with an analytics action name.
        // The play button is ignored until a clip id is set.
        switch (view.getId()) {

            case R.id.backwardButton:
                if (listener != null) {
                    listener.goBackward();
                    listener.trackAnalyticsAction("backward");
                }
                break;

            case R.id.playButton:
                if (!TextUtils.isEmpty(videoPlayerState.mpxId))
                    playPause();
                break;

            case R.id.forwardButton:
                if (listener != null) {
                    listener.goForward();
                    listener.trackAnalyticsAction("forward");
                }
                break;

            case R.id.replayButton:
                if (listener != null) {
                    listener.replay();
                    listener.trackAnalyticsAction("replay");
                }
                break;

        }
    }

    // Player Listener callbacks
    // SurfaceHolder.Callback Overrides
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface recreated after the app returns is attached to the current player.
        if (player != null) player.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clears the surface synchronously so the player stops drawing before the surface is
        // destroyed.
        if (player != null) player.blockingClearSurface();
    }

    // PlayerWrapper.Listener overrides

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Events are ignored while the player is hidden. PREPARING and BUFFERING show the spinner,
        // READY hides it and hands the seek bar to the player, and ENDED handles completion.
        if (canReceiveMessages) {

            switch (playbackState) {
                case ExoPlayer.STATE_PREPARING:

                    progressBar.setVisibility(VISIBLE);
                    break;
                case ExoPlayer.STATE_BUFFERING:
                    // start progress bar
                    akaPlugin.handleBufferStart();

                    // Tells the handler that buffering started, and hides the play button so it
                    // does not overlap the spinner.
                    mHandler.sendEmptyMessage(Commands.START_BUFFERING);
                    playButton.setVisibility(View.GONE);
                    progressBar.setVisibility(VISIBLE);

                    break;

                case ExoPlayer.STATE_READY:

                    akaPlugin.handleBufferEnd();
                    akaPlugin.handlePlay();
                    progressBar.setVisibility(GONE);
                    if (player != null)
                        player.startedPlaying(playerSeekbar);
                    break;

                case ExoPlayer.STATE_ENDED:

                    // During an ad the content end changes no views. After that, COMPLETE returns
                    // to the thumbnail and any other state shows the controls.
                    if (adsPlayer != null && adsPlayer.isAdPlaying && videoPlayerState.state == VideoPlayerState.AD_PLAYING) {
                        //Just ignore this when ad is playing
                    } else {
                        if (videoPlayerState.state == VideoPlayerState.COMPLETE)
                            showVideoPlayer(false);
                        else {
                            showPlayerControls(true);
                        }
                    }

                    akaPlugin.handlePlayEnd(EndReasonCodes.Play_End_Detected.toString());

                    // COMPLETE is set only on the first end, so FINISH goes out once per
                    // transition and never during an ad.
                    if (videoPlayerState.state != VideoPlayerState.COMPLETE && videoPlayerState.state != VideoPlayerState.AD_PLAYING) {
                        videoPlayerState.state = VideoPlayerState.COMPLETE;
                        mHandler.sendEmptyMessage(Commands.FINISH);
                    }

                    break;
            }
        }
    }

    @Override
    public void onError(Exception e) {

        // Reports a Stream_Not_Found error, shows a short toast and shows the controls.
        akaPlugin.handleError(ErrorCodes.Stream_Not_Found.toString());

        Toast.makeText(getContext(), "Video error", Toast.LENGTH_SHORT).show();

        // Show controls
        showPlayerControls(true);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The pixel ratio corrects non-square pixels. For example, 1920x1080 with a ratio of 1
        // gives about 1.78, and a height of 0 falls back to 1 to avoid dividing by zero.
        videoFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    @Override
    public void onPositionUpdate(long position) {
        if (canReceiveMessages) {// Only update when player is preparing & then prepared

            // Position messages go to the handler only once a player has been prepared.
            if (isPrepared) mHandler.sendEmptyMessage(Commands.UPDATE_POSITION);

            // Update Actual time spent watching
            actualTimeSpentWatching = (position / 1000) - timeSpentSeeking;

            // Check if there are midroll ads that need to be triggered & dont do this if the ad is already playing
            if (adsPlayer != null && !adsPlayer.isAdPlaying)
                adsPlayer.checkForMidroll(position / 1000);

            //FICTION AKAMAI
            if (player != null) {

                // Watched seconds are scaled by 1000 to compare against the duration. With a
                // duration of 600000, the 25 window is [150000, 300000), the 50 window is [300000,
                // 450000) and the 75 window starts at 450000, since duration/2*1.5 is three
                // quarters. The windows do not overlap, so at most one flag is true, and it is
                // sent again on every update inside its window.
                if (((actualTimeSpentWatching * 1000) >= (player.getDuration() / 4)) &&
                        ((actualTimeSpentWatching * 1000) < (player.getDuration() / 2)))
                    ficPlay25Percent = "true";
                else ficPlay25Percent = "false";

                if (((actualTimeSpentWatching * 1000) >= (player.getDuration() / 2)) &&
                        ((actualTimeSpentWatching * 1000) < (player.getDuration() / 2 * 1.5)))
                    ficPlay50Percent = "true";
                else ficPlay50Percent = "false";

                if (((actualTimeSpentWatching * 1000) >= (player.getDuration() / 2 * 1.5)))
                    ficPlay75Percent = "true";
                else ficPlay75Percent = "false";

                if (ficPlay25Percent.equalsIgnoreCase("true"))
                    akaPlugin.setData("ficPlay25Percent", ficPlay25Percent);

                if (ficPlay50Percent.equalsIgnoreCase("true"))
                    akaPlugin.setData("ficPlay50Percent", ficPlay50Percent);

                if (ficPlay75Percent.equalsIgnoreCase("true"))
                    akaPlugin.setData("ficPlay75Percent", ficPlay75Percent);
            }
        }

    }

    @Override
    public void onCues(List<Cue> cues) {
        // Passes each cue update straight to the subtitle view.
        subtitleLayout.setCues(cues);
    }

    @Override
    public void onVideoFormatEnabled(Format format, int trigger, long mediaTimeMs) {
        // Stores the frame rate of the latest video format for the analytics callback.
        framerate = format.frameRate;
    }

    @Override
    public void onAudioFormatEnabled(Format format, int trigger, long mediaTimeMs) {
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        // Reports each new bitrate estimate to analytics, narrowed to an int.
        akaPlugin.handleSwitchedTo((int) bitrateEstimate);
    }

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        // Overwrites the count with the size of the last completed load.
        this.bytesLoaded = bytesLoaded;
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
    }

    @Override
    public void onAvailableRangeChanged(TimeRange timeRange) {
    }

    // View Event Listeners

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Only a press on the video frame during content playback toggles the overlay.
            // Returning false leaves the event unconsumed. showVideoPlayer attaches this listener
            // only while the frame is shown.
            if (event.getAction() == MotionEvent.ACTION_DOWN && view == videoFrame && videoPlayerState.state == VideoPlayerState.PLAYING) {

                showPlayerControls((!showPlayerControls));
            }
            return false;
        }
    };

}
