/*
 * Plays ads from an ad SDK context around a content video and tells the host through
 * AdsPlayerInterface when to pause and when to resume. The constructor registers the ads view and
 * submits the ad request. When the request completes, the slots are split into preroll, midroll
 * and postroll lists, and event listeners are registered. Each slot-ended event then starts the
 * next slot of the same kind. The host drives midrolls by passing the playhead in seconds to
 * checkForMidroll, and postrolls by calling playPostroll. The isAdPlaying and allAdsComplete flags
 * are shared between these paths, and setListener must be called before the request completes
 * because every callback uses the listener.
 */
package VideoPlayer.widget;

import VideoPlayer.interfaces.AdsPlayerInterface;
import VideoPlayer.model.VideoPlayerState;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nat.geo.svod.R;
import nat.geo.svod._BaseActivity;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util._Current;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.TextViewCustom;

import tv.freewheel.ad.AdInstance;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

public class AdsPlayer {

	private FrameLayout adsHolder;
	private AdInstance currentInstance;
	private PlayerWrapper player;
	private VideoPlayerState videoPlayerState;
	public ISlot currentSlot;
	private AdsPlayerInterface listener;
	public boolean allAdsComplete = false;
	public boolean isAdPlaying = false;
	private IAdContext fwContext;
	private IConstants fwConstants;
	/**
	 * Slot queues are consumed from the front: each play method removes the slot it starts, so an
	 * empty list means that kind of ad is done.
	 */
	private List<ISlot> fwPrerollSlots;
	private List<ISlot> fwMidrollSlots;
	private List<ISlot> fwPostrollSlots;

	private Handler handler;
	private TextViewCustom timerTextView;
	private RelativeLayout timerParent;
	private ProgressBar progressBar;
	private int remainingTime = 0;
	private double SAFETY_MARGIN = 0.5;

	public AdsPlayer(IAdContext context, FrameLayout adsHolder,
			VideoPlayerState videoPlayerState) {
		handler = new Handler();
		fwContext = null;
		fwConstants = null;
		fwContext = context;
		this.adsHolder = adsHolder;
		this.videoPlayerState = videoPlayerState;

		// Ad server host and network id of the FreeWheel account
		AppManager.getAdManager().setServer("adserver.example");
		AppManager.getAdManager().setNetwork(0);

		fwConstants = fwContext.getConstants();
		timerParent = (RelativeLayout) adsHolder.findViewById(R.id.timeOverlay);
		timerTextView = (TextViewCustom) adsHolder.findViewById(R.id.timerTextView);
		progressBar = (ProgressBar) adsHolder.findViewById(R.id.adsProgressBar);
		
		submitAdRequest();
	}

	/**
	 * 
	 * @param clickUrl
	 * 
	 *          Fetches the deeplink url which contains ( showname or campaign )
	 *          If the country code is as per current app, opens the
	 *          corresponding detail page
	 */
	private void checkDeeplink(String clickUrl) {
		if (!TextUtils.isEmpty(clickUrl)) {
			String deepLinks[] = clickUrl.split("/+");
			if (deepLinks.length == 0)
				return;

			if (deepLinks[0].contains("ngtv") && deepLinks.length > 1) {
				// A "subscription" link pauses the running ad before showing the login dialog, so
				// the ad does not keep playing behind it.
				if (deepLinks[1].equalsIgnoreCase("subscription")) {
					pauseSlot();
					((_BaseActivity) fwContext.getActivity()).openLoginDialog();
				} else if (!deepLinks[1].equalsIgnoreCase(_Current.getRegion().urlCode)) {
					showDeepLinkAlert();
				} else {
					if (deepLinks.length > 3 && deepLinks[2].equalsIgnoreCase("SH")) {
						// Open Show Details page
						int showId = Integer.parseInt(deepLinks[3]);
						((_BaseActivity) fwContext.getActivity()).openShowDetailsActivity(showId);
					}

					if (deepLinks.length > 4 && deepLinks[2].equalsIgnoreCase("CL")) {
						((_BaseActivity) fwContext.getActivity()).openVideoClipActivity(deepLinks[4]);
					}
					
					if (deepLinks.length > 4 && deepLinks[2].equalsIgnoreCase("EP")) {
						int episodeId = Integer.parseInt(deepLinks[4]);
						((_BaseActivity) fwContext.getActivity()).openVideoEpisodeActivity(episodeId);
					}
				}
			} else if (clickUrl.contains("http")) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(clickUrl));
				fwContext.getActivity().startActivity(i);
			}
		}
	}

	/**
	 * Warns that the deeplink region differs from the current app region
	 */
	protected void showDeepLinkAlert() {
		new AlertDialog.Builder(fwContext.getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(TranslationManager.getTString(R.string.deeplink_country_warning_title))
				.setMessage(TranslationManager.getTString(R.string.deeplink_country_warning_message))
				.setPositiveButton(TranslationManager.getTString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public void setPlayer(PlayerWrapper player) {
		this.player = player;
	}

	public void setListener(AdsPlayerInterface listener) {
		this.listener = listener;
	}

	private void submitAdRequest() {

		fwContext.registerVideoDisplayBase(adsHolder);
		fwContext.addEventListener(fwConstants.EVENT_REQUEST_COMPLETE(), new IEventListener() {
					@Override
					public void run(IEvent event) {
						// Boolean.valueOf treats only the text "true" (in any case) as success, so
						// a failed request or any other value lets the content play and marks all
						// ads complete.
						String eType = event.getType();
						String eSuccess = event.getData().get(fwConstants.INFO_KEY_SUCCESS()).toString(); 
						if (fwConstants != null) {
							if (fwConstants.EVENT_REQUEST_COMPLETE().equals(eType) && Boolean.valueOf(eSuccess)) {
								handleAdManagerRequestComplete();
							} else {
								listener.adFinishedAndCanPlayVideo(true);
								allAdsComplete = true;
							}
						}
					}
				});
		
		// The flag is reset before submitting so that a request completing without ads can set it
		// to true.
		allAdsComplete = false;
		fwContext.submitRequest(3.0);

	}
	
	/**
	 * Collects the ad slots, registers the ad event listeners and starts the
	 * prerolls, or lets the video play if there are no slots.
	 */
	private void handleAdManagerRequestComplete() {

		fwPrerollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_PREROLL());
		fwMidrollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_MIDROLL());
		fwPostrollSlots = fwContext.getSlotsByTimePositionClass(fwConstants.TIME_POSITION_CLASS_POSTROLL());

		// With no slots of any kind, the video is released at once and no ad listeners are
		// registered.
		if ((fwPrerollSlots == null || fwPrerollSlots.size() == 0)
				&& (fwMidrollSlots == null || fwMidrollSlots.size() == 0)
				&& (fwPostrollSlots == null || fwPostrollSlots.size() == 0)) {
			// There are no slots to play
			allAdsComplete = true;
			listener.adFinishedAndCanPlayVideo(true);
		} else {

			// Midrolls are sorted by ascending time position, so playMidroll's first match is the
			// earliest due slot. For example, with slots at 300 and 120, the one at 120 is tried
			// first.
			Collections.sort(fwMidrollSlots, new Comparator<ISlot>() {
				@Override
				public int compare(ISlot lhs, ISlot rhs) {
					return (lhs.getTimePosition() < rhs.getTimePosition() ? -1 : 1);
				}
			});

			timerParent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (currentInstance != null && !currentInstance.getEventCallbackURLs("defaultClick", "CLICK").isEmpty() && currentInstance.getEventCallbackURLs("defaultClick", "CLICK").get(0) != null) {
						String encodedUrl, clickUrl = currentInstance.getEventCallbackURLs("defaultClick", "CLICK").get(0);
						encodedUrl = clickUrl.substring(clickUrl.indexOf("cr") + 3);
						clickUrl = "";
						try {
							clickUrl = URLDecoder.decode(encodedUrl, "UTF-8");
						} 
						catch (UnsupportedEncodingException e) {}
						
						checkDeeplink(clickUrl);
					}
				}
			});
			
			// Add an event listener for the slot end event
			fwContext.addEventListener(fwConstants.EVENT_SLOT_ENDED(), new IEventListener() {
				@Override
				public void run(IEvent event) {
					
					String completedSlotID = (String) event.getData().get(fwConstants.INFO_KEY_CUSTOM_ID());

					ISlot completedSlot = fwContext.getSlotByCustomId(completedSlotID);

					// The countdown is stopped and hidden before the next slot is chosen, so the
					// overlay never shows the previous ad's time.
					handler.removeCallbacks(positionUpdate);
					timerParent.setVisibility(View.GONE);

					isAdPlaying = false;
					
					if (completedSlot != null) {
						if (completedSlot.getTimePositionClass() == fwConstants.TIME_POSITION_CLASS_PREROLL()) {
							playPreroll();
						}

						// After a midroll ends, the check runs again with the current position
						// (milliseconds divided by 1000). With slots at 120 and 300 and the
						// playhead at 310, the 300 slot plays right after the 120 one.
						if (completedSlot.getTimePositionClass() == fwConstants.TIME_POSITION_CLASS_MIDROLL()) {
							if (player != null) {
								checkForMidroll(player.getCurrentPosition() / 1000);
							} else {
								listener.adFinishedAndCanPlayVideo(true);
							}
						}

						if (completedSlot.getTimePositionClass() == fwConstants.TIME_POSITION_CLASS_POSTROLL()) {
							playPostroll();
						}
					} else {
						listener.adFinishedAndCanPlayVideo(true);
					}
				}
			});
			

			fwContext.addEventListener(fwConstants.EVENT_AD_IMPRESSION(), new IEventListener() {
				@Override
				public void run(IEvent event) {

					Log.e("ad", "starting");
					
					// The ad instance is kept for the overlay click handler. currentSlot was
					// already set by the play method, so its total duration belongs to the ad that
					// just started.
					currentInstance = (AdInstance) event.getData().get("adInstance");
					remainingTime = (int) currentSlot.getTotalDuration();
					
					// Running the runnable directly shows the time at once and schedules its own
					// one-second repeats.
					positionUpdate.run();
					progressBar.setVisibility(View.GONE);
					timerParent.setVisibility(View.VISIBLE);
					timerParent.bringToFront();
					timerTextView.bringToFront();
				}
			});
			
			fwContext.addEventListener(fwConstants.EVENT_REQUEST_CONTENT_VIDEO_RESUME(), new IEventListener() {
				@Override
				public void run(IEvent event) {
					listener.adFinishedAndCanPlayVideo(true);
				}
			});

			// Start playing the first preroll:
			listener.pauseVideoToPlayAd();
			playPreroll();
		}
	}

	/**
	 * Called again after every preroll ends. When the list empties, the video resumes, and ads are
	 * marked complete only if no midroll or postroll is left.
	 */
	public void playPreroll() {
		if (fwPrerollSlots != null) {
			if (fwPrerollSlots.size() > 0) {
				currentSlot = fwPrerollSlots.remove(0);
				progressBar.setVisibility(View.VISIBLE);
				currentSlot.play();
				isAdPlaying = true;
			} else {
				remainingTime = 0;
				if ((fwMidrollSlots == null || fwMidrollSlots.size() == 0)
						&& (fwPostrollSlots == null || fwPostrollSlots.size() == 0)) {
					allAdsComplete = true;
				}
				isAdPlaying = false;
				listener.adFinishedAndCanPlayVideo(true);
			}
		} else {
			remainingTime = 0;
			isAdPlaying = false;
			listener.adFinishedAndCanPlayVideo(true);
		}
	}
	
	/**
	 * Takes the playhead in seconds and starts the first slot whose time position is at or before
	 * it, provided no ad is playing. Returns true only when a slot was started.
	 */
	public boolean playMidroll(long currentPosition) {
		if (fwMidrollSlots != null) {
			if (fwMidrollSlots.size() > 0) {
				int idx = -1;
				for (int i = 0; i < fwMidrollSlots.size(); i++) {
					if (currentPosition >= fwMidrollSlots.get(i).getTimePosition() && !isAdPlaying) {
						idx = i;
						break;
					}
				}

				if (idx != -1) {
					isAdPlaying = true;
					// The slot is removed so it plays once, even if the playhead later passes its
					// position again.
					currentSlot = fwMidrollSlots.remove(idx);
					progressBar.setVisibility(View.VISIBLE);
					listener.pauseVideoToPlayAd();
					currentSlot.play();
					return true;
				} else {
					return false;
				}
			} else {
				if (fwPostrollSlots == null || fwPostrollSlots.size() == 0) {
					allAdsComplete = true;
				}
				isAdPlaying = false;
			}
		} else {
			isAdPlaying = false;
		}

		return false;
	}
	
	/**
	 * Plays postrolls one at a time, being called again from the slot-ended listener. An empty or
	 * missing list ends all ads and releases the video.
	 */
	public void playPostroll() {
		if (fwPostrollSlots != null) {
			if (fwPostrollSlots.size() > 0) {
				isAdPlaying = true;
				currentSlot = fwPostrollSlots.remove(0);
				progressBar.setVisibility(View.VISIBLE);
				listener.pauseVideoToPlayAd();
				currentSlot.play();
			} else {
				isAdPlaying = false;
				allAdsComplete = true;
				listener.adFinishedAndCanPlayVideo(true);
			}
		} else {
			isAdPlaying = false;
			allAdsComplete = true;
			listener.adFinishedAndCanPlayVideo(true);
		}
	}

	/**
	 * Skipped while an ad runs or after all ads are done, so calls on every position tick start at
	 * most one slot.
	 */
	public void checkForMidroll(long currentPosition) {
		if (!isAdPlaying && !allAdsComplete) {
			playMidroll(currentPosition);
		}
	}

	/**
	 * Both fields are nulled after release, so a second call does nothing.
	 */
	public void destroy() {

		if (fwContext != null) {
			fwContext.dispose();
			fwContext = null;
		}

		if (currentSlot != null) {
			currentSlot.stop();
			currentSlot = null;
		}
	}

	public void pauseSlot() {
		if (currentSlot != null) {
			currentSlot.pause();
		}
	}

	public void resumeSlot() {
		if (currentSlot != null) {
			currentSlot.resume();
		}
	}
	
	/**
	 * Remaining whole seconds are total duration minus playhead, truncated. For example, 30.0 -
	 * 12.4 gives 17. The text is only updated while at least 1 second remains. The runnable
	 * reposts every 1000 ms until the slot-ended listener removes it.
	 */
	private Runnable positionUpdate = new Runnable() {
		public void run() {
			if (currentSlot != null) {
				remainingTime = (int) (currentSlot.getTotalDuration() - currentSlot.getPlayheadTime());

				if (remainingTime >= 1) {
					timerTextView.setText( String.format(TranslationManager.getTQuantityString(R.string.ad_remaining_time_singular, R.string.ad_remaining_time_plural, remainingTime), remainingTime) );
				}

				// call this after 1s
				handler.postDelayed(this, 1000);
			}
		}
	};
}
