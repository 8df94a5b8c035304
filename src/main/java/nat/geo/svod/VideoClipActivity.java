/*
 * Plays one video clip: the clip named by the "clipId" intent extra is fetched unless a clip was
 * restored from saved state, and its pgRating is then passed to the base class's access check.
 * When setDetailsAndPlay runs, the ad context and the analytics plugin are built from the clip, a
 * fresh player state is set and the thumbnail and video URL go to the video view. The loaded clip
 * is kept in a field that the later steps read. When playback completes the activity goes back,
 * and a subscription-dismissed bus event resumes the ad slot.
 */
package nat.geo.svod;

import VideoPlayer.model.VideoPlayerConstants;
import VideoPlayer.model.VideoPlayerState;

import android.os.Bundle;
import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import nat.geo.svod.events.Event_Dismiss_Subscription;
import nat.geo.svod.interfaces.Listener_Clip_Details_Loader;
import nat.geo.svod.loader.ClipDetailsLoader;
import nat.geo.svod.model.Clip;
import nat.geo.svod.util.AppData;
import nat.geo.svod.util.AppMethods;
import nat.geo.svod.util._Current;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;

/**
 * Activity that handles the Video player
 */
public class VideoClipActivity extends VideoPlayerBaseActivity
    implements Listener_Clip_Details_Loader {

    /**
     * Written together with the clip's id when saving; this activity reads back only the
     * parcelable clip.
     */
    public static final String SAVED_INSTANCE_CLIP_ID_KEY = "clipId_Key";
    private static final String SAVED_INSTANCE_CLIP_KEY = "clip_Key";

    private String clipId;
    private String section;
    private Clip clip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadLayout(R.layout.activity_video_clip);
        super.onCreate(savedInstanceState);

        // The intent must carry extras holding "clipId". The section is fixed, so on a phone the
        // ad site section becomes "natgeotv_mobile_android_phone_section".
        clipId = getIntent().getExtras().getString("clipId");
        section = "section";

        // A restored clip skips the reload. If no clip was saved, the details load again.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_CLIP_KEY)) {
            clip = savedInstanceState.getParcelable(SAVED_INSTANCE_CLIP_KEY);
        }
        else {
            loadClipDetails(clipId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until the details have loaded, so a recreation before then loads them
        // again.
        if (clip != null) {
            outState.putParcelable(SAVED_INSTANCE_CLIP_KEY, clip);
            outState.putString(SAVED_INSTANCE_CLIP_ID_KEY, clip.id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The access check is repeated on resume only when a clip is loaded, the view exists and
        // access has not yet been granted.
        if (clip != null && videoView != null && !hasGivenAccess) {
            checkAccess();
        }
    }


    // Overriden methods

    @Override
    protected void checkAccess() {
        // Does nothing until a clip is present, so access is never checked without its rating.
        if (clip != null)
            super.checkAccess(false, true, clip.pgRating);
    }


    @Override
    protected void setupAkaPlugin() {
        super.setupAkaPlugin();

        // Every key receives a value, using an empty string when the data is missing: pcode comes
        // from the FIC provider when one is set, and a showId of -2 gives an empty ficShowId.
        if( akaPlugin != null ) {
            akaPlugin.setData("vtype", "SF");
            akaPlugin.setData("channel", "");
            if( _Current.getIDPSProvider() != null && _Current.getIDPSProvider().getFICProvider() != null ) {
                akaPlugin.setData("pcode", _Current.getIDPSProvider().getFICProvider().packageCode);
            } else {
                akaPlugin.setData("pcode", "");
            }
            if( clip.showId != -2 ) {
                akaPlugin.setData("ficShowId", "" + clip.showId);
            } else {
                akaPlugin.setData("ficShowId", "");
            }
            if( !TextUtils.isEmpty(clip.showTitle) ) {
                akaPlugin.setData("ficShow", clip.showTitle);
            } else {
                akaPlugin.setData("ficShow", "");
            }
            akaPlugin.setData("season", "");
            if( !TextUtils.isEmpty(clip.title) ) {
                akaPlugin.setData("etitle", clip.title);
                akaPlugin.setData("videotitle", clip.title);
            } else {
                akaPlugin.setData("etitle", "");
                akaPlugin.setData("videotitle", "");
            }
            akaPlugin.setData("genre", "");
            akaPlugin.setData("vtype", "SF");
        }
    }

    private void loadClipDetails(String id) {
        // The progress bar stays up until one of the two loader callbacks hides it.
        progressBar.show();
        clipId = id;
        ClipDetailsLoader.start(this, clipId);
    }

    // Implemented methods

    @Override
    public void videoCompleted() {
        super.videoCompleted();
        // Leaves the player once the video has finished.
        onBackPressed();
    }

    @Override
    public void setDetailsAndPlay() {
        super.setDetailsAndPlay();
        // Setting this stops onResume from running the access check again.
        hasGivenAccess = true;
        if (!TextUtils.isEmpty(clip.title)) {
            setTitleForToolbar(clip.title);
        }
        // The ad context and plugin are built before they are passed to the view, so each setter
        // receives the configured object.
        setupAdContext();
        videoView.setAdContext(fwContext);
        videoView.setVideoPlatformUrl(AppData.getSettings().clipPlatformUrl);
        setupAkaPlugin();
        videoView.setAkaPlugin(akaPlugin);
        videoView.shouldOnlyReplay = false;
        setInitialSizeForVideoView();

        // A new PLAYLIST state is created on each call and kept in videoPlayerState, so no earlier
        // playback position carries over.
        videoView.restorePlayerState(videoPlayerState = new VideoPlayerState(VideoPlayerConstants.PlayerType.PLAYLIST));
        videoView.updateClip(clip.thumbnail, clip.videoUrl);
    }

    @Override
    public void onClipDetailsLoaded(Clip item) {
        clip = item;
        progressBar.hide();
        // A successful load leads straight into the access check, which can then start playback.
        checkAccess();
    }

    @Override
    public void onClipDetailsFailed(String error) {
        showFailedAlert();
        progressBar.hide();
    }

    /**
     * This will handle ad context
     */
    @Override
    protected void setupAdContext() {
        super.setupAdContext();
        IConstants fwConstants = fwContext.getConstants();
        // For example, a tablet yields "natgeotv_mobile_android_tablet_section".
        String fwSiteSectionId = "natgeotv_mobile_" + (isTablet ? "android_tablet" : "android_phone") + "_" + section;
        fwContext.setSiteSection(fwSiteSectionId, random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0);
        String fwVideoAssetId = clip.videoGuid;
        // The ad asset is identified by the clip's videoGuid and given the clip's exact duration.
        fwContext.setVideoAsset(fwVideoAssetId, clip.duration, null, fwConstants.VIDEO_ASSET_AUTO_PLAY_TYPE_ATTENDED(), random(), 0, fwConstants.ID_TYPE_CUSTOM(), 0, fwConstants.VIDEO_ASSET_DURATION_TYPE_EXACT());
        handleCustomParams(fwContext);
    }


    // FWAds Custom Params
    private void handleCustomParams(IAdContext fwContext) {
        // Adds the targeting keys: show title, episode title, duration and content title; the
        // rating name when present; the age from the birthdate and the gender when a profile is
        // set; the region name when non-empty; "guest" or "subscribed" depending on whether an
        // account exists; and a fixed "f" for dv.
        if (clip != null) {
            fwContext.addKeyValue("st", clip.showTitle);
            fwContext.addKeyValue("et", clip.title);

            // Video duration
            fwContext.addKeyValue("vd", "" + clip.duration);

            fwContext.addKeyValue("ct", clip.title);
        }
        if (clip.pgRating != null) {
            fwContext.addKeyValue("pg", clip.pgRating.name);
        }
        if (_Current.getProfile() != null) {
            fwContext.addKeyValue("ag", "" + AppMethods.getAge(_Current.getProfile().birthdate));
            fwContext.addKeyValue("gd", getGenderCustomDimen());
        }
        if (_Current.getRegion() != null && !TextUtils.isEmpty(_Current.getRegion().name)) {
            fwContext.addKeyValue("cnt", _Current.getRegion().name);
        }
        fwContext.addKeyValue("sub", _Current.getAccount() == null ? "guest" : "subscribed" );
        fwContext.addKeyValue("dv", "f");
    }

    @Subscribe
    public void onSubscriptionDismissed(Event_Dismiss_Subscription event) {
        // Resumes the ad slot only when the view and its ads player both exist.
        if (videoView != null && videoView.adsPlayer != null) {
            videoView.adsPlayer.resumeSlot();
        }
    }
}
