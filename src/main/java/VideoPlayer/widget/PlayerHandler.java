/*
 * Receives player command messages and applies them to a Player's views: seek bar, progress
 * spinner, play button and control bar. The Player is held through a WeakReference, so a queued
 * message does not keep it in memory, and messages arriving after it is collected are dropped. The
 * handler is bound to the Looper of the thread that creates it.
 */
package VideoPlayer.widget;

import VideoPlayer.model.VideoPlayerConstants;
import VideoPlayer.model.VideoPlayerConstants.Commands;
import VideoPlayer.model.VideoPlayerState;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

import nat.geo.svod.R;

public class PlayerHandler extends Handler {
	
	public final WeakReference<Player> mClipView;

	public PlayerHandler(Player view) {
	  mClipView = new WeakReference<Player>(view);
	}
	
	@Override
	public void handleMessage(Message msg) {
		Player clipView = mClipView.get();
		if (clipView != null) {
			switch(msg.what) {
				case Commands.FINISH: {
					clipView.videoCompleted();
					break;
				}
				case Commands.PLAYING: {
					
					// Player is ready: show the video unless canReceiveMessages is false
					Log.e("_ADS_DEBUG", "handleMessage  1 clipView.canReceiveMessages " + clipView.canReceiveMessages);
					// When the player is not accepting messages, playback is stopped instead of
					// revealing the frame and controls.
					if (clipView.canReceiveMessages == false) {
						clipView.stopPlaying();
						return;
					}
					
					clipView.videoFrame.setAlpha(1);
					long duration = clipView.player.getDuration();
					Log.e("_ADS_DEBUG", "Video Duration  " + duration + " ms");
					// The seek bar works in seconds. For example, a duration of 95000 ms gives a
					// maximum of 95.
					clipView.playerSeekbar.setMax((int)duration/1000);
					clipView.progressBar.setVisibility(View.GONE);
					clipView.playButton.setImageResource(R.drawable.ic_player_pause_white);
					clipView.videoFrame.setOnTouchListener(clipView.touchListener);
					break;
				}
				case Commands.ERROR: {
					// Stop the player if this message is received
					clipView.player.getPlayerControl().pause();
					// Clearing the URL marks the state as having no playable source before the
					// player view is hidden.
					clipView.videoPlayerState.videoUrl = null;
					clipView.progressBar.setVisibility(View.GONE);
					clipView.showVideoPlayer(false);
					break;
				}
				case Commands.START_BUFFERING: {
					// Show loading progress
					clipView.progressBar.setVisibility(View.VISIBLE);
					clipView.showPlayerControls(false);
					break;
				}
				case Commands.END_BUFFERING: {
					// Hide loading progress
					clipView.progressBar.setVisibility(View.GONE);
					clipView.showPlayerControls(true);
					break;
				}
				case Commands.UPDATE_POSITION: {
					// Update progress
					int seekPosition = (int) clipView.player.getCurrentPosition()/1000;
					
					clipView.playerSeekbar.setProgress(seekPosition);
					clipView.videoPlayerState.position = seekPosition;
					
					break;
				}
				case Commands.HIDE_CONTROL_BAR: {
					// While the user holds the seek bar, hiding is postponed by re-posting the
					// same message after SHOWTIME_CONTROLBAR, so the controls stay visible during
					// a drag.
					if (clipView.playerSeekbar.isTouching()) {
						clipView.mHandler.sendEmptyMessageDelayed(Commands.HIDE_CONTROL_BAR, VideoPlayerConstants.SHOWTIME_CONTROLBAR);
					} else {
						// Auto hide player controls
						clipView.showPlayerControls(false);
					}
					break;
				}
				case Commands.HIDE_CONTROL_BAR_WITH_DELAY: {
					// Auto hide player controls
					if (clipView.getPlayerState().state == VideoPlayerState.PLAYING)
						clipView.showPlayerControls(false);
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

}
