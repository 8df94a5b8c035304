/*
 * Plays one episode by id. onCreate either restores the episode, next and previous episodes from
 * saved state or starts EpisodeDetailsLoader, which answers through onEpisodeDetailsLoaded or
 * onEpisodeDetailsFailed. A loaded episode goes through checkAccess, which shows an expired alert
 * for unavailable episodes and otherwise passes its free flag and rating to the base access check.
 * setDetailsAndPlay sets up the token generator, ad context and analytics plugin, then starts the
 * clip at the profile's continue-watching position. The episode field is shared state.
 * setupAkaPlugin, setupAdContext and handleContinueWatching read it without a null check, so they
 * must run only after it is set.
 */
package nat.geo.svod;

import VideoPlayer.model.VideoPlayerConstants;
import VideoPlayer.model.VideoPlayerState;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.squareup.otto.Subscribe;

import nat.geo.svod.events.Event_Dismiss_Subscription;
import nat.geo.svod.interfaces.Listener_Episode_Details_Loader;
import nat.geo.svod.loader.EpisodeDetailsLoader;
import nat.geo.svod.loader.user.ViewCountLoader;
import nat.geo.svod.model.Episode;
import nat.geo.svod.model.Share;
import nat.geo.svod.model.akamai.AkamaiVideoTokenGenerator;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TranslationManager;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;

public class VideoEpisodeActivity extends VideoPlayerBaseActivity implements Listener_Episode_Details_Loader {

    /**
     * Written in onSaveInstanceState alongside the parcelled episodes but not read back in this
     * class; onCreate takes the id from the intent instead.
     */
    public static final String SAVED_INSTANCE_EPISODE_ID_KEY = "episodeId_Key";

    private static final String SAVED_INSTANCE_EPISODE_KEY = "episode_Key";
    private static final String SAVED_INSTANCE_NEXT_EPISODE_KEY = "episode_next_Key";
    private static final String SAVED_INSTANCE_PREV_EPISODE_KEY = "episode_prev_Key";
    private static final String SAVED_INSTANCE_SHOW_DETAILS = "show_details_Key";

    private int episodeId;
    /**
     * Null until details load or state is restored. next and prev are only carried through save
     * and restore here and may be null.
     */
    private Episode episode, nextEpisode, prevEpisode;
    private MenuItem shareItem;
    private String section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadLayout(R.layout.activity_video_episode);
        super.onCreate(savedInstanceState);

        episodeId = getIntent().getExtras().getInt("episodeId");
        section = "section";

        // A restored episode is not reloaded. If the episode had not loaded before state was saved,
        // no keys were stored and the details load again.
        if(savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_EPISODE_KEY)) {
            // The three parcelables were saved together, so the episode comes back as a set. The
            // next and previous entries may still be null if they were saved as null.
            episode = savedInstanceState.getParcelable(SAVED_INSTANCE_EPISODE_KEY);
            nextEpisode = savedInstanceState.getParcelable(SAVED_INSTANCE_NEXT_EPISODE_KEY);
            prevEpisode =  savedInstanceState.getParcelable(SAVED_INSTANCE_PREV_EPISODE_KEY);
        } else {
            loadEpisodeDetails(episodeId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With no loaded episode nothing is saved, which makes a recreated activity fetch the
        // details again.
        if(episode != null) {
            outState.putParcelable(SAVED_INSTANCE_EPISODE_KEY, episode);
            outState.putParcelable(SAVED_INSTANCE_NEXT_EPISODE_KEY, nextEpisode);
            outState.putParcelable(SAVED_INSTANCE_PREV_EPISODE_KEY, prevEpisode);
            outState.putInt(SAVED_INSTANCE_EPISODE_ID_KEY, episode.id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // hasGivenAccess becomes true in setDetailsAndPlay, so returning to a screen that is
        // already playing does not repeat the access check.
        if(episode != null && videoView != null && !hasGivenAccess) {
            checkAccess();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_player, menu);
        shareItem = menu.findItem(R.id.action_share);
        // Kept hidden until startPlaying shows it, so sharing is offered only once playback has
        // begun.
        shareItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toCallSuper = true;

        if(item.getItemId() == R.id.action_share) {
            toCallSuper = false;
            // Share title and text come from the app's share templates filled with the current
            // episode, sent as a plain-text ACTION_SEND through a chooser.
            Share.ShareObj shareObj = AppData.getShareTexts().getEpisodeShare(episode);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareObj.title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareObj.description);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, TranslationManager.getTString(R.string.share_with)));
        }

        // The share item is handled here and skips the base handler; every other item goes to
        // super.
        return toCallSuper ? super.onOptionsItemSelected(item) : false;
    }

    @Override
    protected void checkAccess() {
        // Any exception from the availability checks or the base access check ends in the failed
        // alert.
        try {
            // With no episode yet, nothing happens; the check runs again from
            // onEpisodeDetailsLoaded.
            if(episode != null) {
                if(episode.isAvailable()) {
                    super.checkAccess(true, episode.isAvailableFree(), episode.pgRating);
                } else {
                    showExpiredAlert();
                }
            }
        } catch (Exception e) {
            showFailedAlert();
        }
    }

    @Override
    protected void setupAkaPlugin() {
        super.setupAkaPlugin();

        if(akaPlugin != null) {
            akaPlugin.setData("vtype", "SF");
            akaPlugin.setData("channel", "");

            if(_Current.getIDPSProvider() != null && _Current.getIDPSProvider().getFICProvider() != null) {
                akaPlugin.setData("pcode", _Current.getIDPSProvider().getFICProvider().packageCode);
            } else {
                akaPlugin.setData("pcode", "");
            }

            // A showId of -2 is sent as an empty value rather than the number.
            if(episode.showId != -2) {
                akaPlugin.setData("ficShowId", episode.showId + "");
            } else {
                akaPlugin.setData("ficShowId", "");
            }

            // Empty or null texts are sent as "", so each key is set on every call.
            if(!TextUtils.isEmpty(episode.showTitle)) {
                akaPlugin.setData("ficShow", episode.showTitle);
            } else {
                akaPlugin.setData("ficShow", "");
            }

            if(!TextUtils.isEmpty(episode.seasonNumber)) {
                akaPlugin.setData("season", episode.seasonNumber);
            } else {
                akaPlugin.setData("season", "");
            }

            if(!TextUtils.isEmpty(episode.title)) {
                akaPlugin.setData("etitle", episode.title);
                akaPlugin.setData("videotitle", episode.title);
            } else {
                akaPlugin.setData("etitle", "");
                akaPlugin.setData("videotitle", "");
            }

            akaPlugin.setData("genre", getGenreCustomDimen(episode.genres));

            akaPlugin.setData("vtype", "LF");
        }

    }

    private void loadEpisodeDetails(int episodeId) {
        progressBar.show();
        this.episodeId = episodeId;
        // The result comes back through this activity's listener callbacks, which hide the
        // progress bar again on either outcome.
        EpisodeDetailsLoader.start(this, episodeId);
    }

    @Override
    public void setDetailsAndPlay() {
        if(episode != null) {
            // Stays 0, so playback starts from the beginning, when there is no signed-in account
            // or no profile.
            int progress = 0;
            ViewCountLoader.incrementEpisodeCount(episode.id);

            if(_Current.getAccount() != null && _Current.getProfile() != null) {
                progress = _Current.getProfile().getContinueWatchingCompletedTimestamp(episode.id);
            }

            Log.e("_DEBUG", "Progress from Continue Watching " + progress);
            // Setting this stops onResume from checking access again and lets videoCompleted
            // record progress.
            hasGivenAccess = true;

            if(!TextUtils.isEmpty(episode.title)) {
                setTitleForToolbar(episode.title);
            }

            videoView.setAkamaiVideoTokenGenerator(AkamaiVideoTokenGenerator.getObject(episode.isAvailableFree()));
            videoView.setVideoPlatformUrl(AppData.getSettings().videoPlatformUrl);

            // Both the ad context and the plugin read the episode, so they are built here, once it
            // is known, and then attached to the view.
            setupAdContext();
            videoView.setAdContext(fwContext);

            setupAkaPlugin();
            videoView.setAkaPlugin(akaPlugin);
            videoView.shouldOnlyReplay = false;

            setInitialSizeForVideoView();
            // setupAdContext already ran above, so the cw ad value it sent came from the
            // videoPlayerState held before this line replaced it.
            videoView.restorePlayerState(videoPlayerState = new VideoPlayerState(VideoPlayerConstants.PlayerType.PLAYLIST));

            // progress is the start position, taken from the profile's continue-watching record or
            // 0.
            videoView.updateClip(episode.thumbnail, episode.videoUrl, progress);
        }
    }

    @Override
    public void videoCompleted() {
        super.videoCompleted();
        // Progress is recorded only after playback was granted. The episode's full duration is
        // passed as the position, and the screen closes only once every ad has finished.
        if(videoView != null && videoView.getPlayerState() != null && hasGivenAccess) {
            handleContinueWatching(episode.duration);
            if(videoView.adsPlayer.allAdsComplete) {
                onBackPressed();
            }
        }
    }

    @Override
    public void startPlaying() {
        super.startPlaying();
        if(shareItem != null) {
            shareItem.setVisible(true);
        }
    }

    @Override
    public void onEpisodeDetailsLoaded(Episode episode) {
        Log.e("_DEBUG_P", "Details loaded " + episode.videoUrl);
        this.episode = episode;
        progressBar.hide();
        // Hiding the progress bar first leaves the screen clear for any alert checkAccess may
        // show.
        checkAccess();
    }

    @Override
    public void onEpisodeDetailsFailed(String errorMessage) {
        Log.e("_DEBUG_P", "FAILED Details loaded " + errorMessage);

        // The loader's message is only logged; the user sees the generic failed alert.
        showFailedAlert();
        progressBar.hide();
    }

    @Override
    public void handleContinueWatching(int position) {
        // Guests and accounts without a profile keep no continue-watching data.
        if(_Current.getAccount() != null && _Current.getProfile() != null) {
            _Current.getProfile().handleContinueWatching(episode, position);
        }
    }

    @Override
    protected void setupAdContext() {
        super.setupAdContext();

        IConstants fwConstants = fwContext.getConstants();

        // Site section name: natgeotv_mobile_<device>_<section>
        String fwSiteSectionId = "natgeotv_mobile_" + (isTablet ? "android_tablet" : "android_phone") + "_" + section;
        fwContext.setSiteSection(fwSiteSectionId, random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0);

        // The episode's video guid is the asset id, and its duration is reported as exact.
        String fwVideoAssetId = episode.videoGuid;
        fwContext.setVideoAsset(fwVideoAssetId, episode.duration, null, fwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(), random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0, fwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT());

        handleCustomParams(fwContext);
    }

    private void handleCustomParams(IAdContext fwContext) {
        if(episode != null) {
            fwContext.addKeyValue("st", episode.showTitle);
            fwContext.addKeyValue("et", episode.title);
            fwContext.addKeyValue("en", episode.number + "");
            fwContext.addKeyValue("vd", episode.duration + "");
            // The genre key is skipped when the genre text is empty, and the rating key is skipped
            // when there is no rating.
            if(!TextUtils.isEmpty(getGenreCustomDimen(episode.genres))) {
                fwContext.addKeyValue("gn", getGenreCustomDimen(episode.genres));
            }
            if(episode.pgRating != null) {
                fwContext.addKeyValue("pg", episode.pgRating.name);
            }
        }

        if(videoPlayerState != null) {
            // "f" when the stored position is 0, for a fresh start; "t" for any other position.
            // The key is omitted when there is no player state.
            fwContext.addKeyValue("cw", videoPlayerState.position == 0 ? "f" : "t");
        }

        if(_Current.getProfile() != null) {
            // Age and gender are sent only when a profile exists.
            fwContext.addKeyValue("ag", AppMethods.getAge(_Current.getProfile().birthdate) + "");
            fwContext.addKeyValue("gd", getGenderCustomDimen());
        }

        if(_Current.getRegion() != null && !TextUtils.isEmpty(_Current.getRegion().name)) {
            fwContext.addKeyValue("cnt", _Current.getRegion().name);
        }

        // Depends only on whether an account exists, not on whether a subscription is active.
        fwContext.addKeyValue("sub", _Current.getAccount() == null ? "guest" : "subscribed");

        fwContext.addKeyValue("dv", "f");
    }

    @Subscribe
    public void onSubscriptionDismissed(Event_Dismiss_Subscription event) {
        // Called by the Otto bus when the subscription screen is dismissed. It does nothing if the
        // player or its ad player is missing.
        if(videoView != null && videoView.adsPlayer != null) {
            videoView.adsPlayer.resumeSlot();
        }
    }


}
