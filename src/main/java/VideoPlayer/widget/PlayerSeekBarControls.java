/*
 * Seek bar view that works in whole seconds. The host calls setMax with the duration and then
 * setProgress as playback advances. User drags are reported through VideoSeekInterface with
 * startSeek and seek. setProgress fires videoCompleted once when the maximum is reached and
 * closeToEnd once when within the last 30 seconds. A maximum of 0 switches to a fixed live-stream
 * display that ignores progress.
 */
package VideoPlayer.widget;

import VideoPlayer.interfaces.VideoSeekInterface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import nat.geo.svod.R;

public class PlayerSeekBarControls extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
	
	/**
	 * For this many milliseconds after the user releases the bar, host progress updates are
	 * ignored so the thumb does not jump back before the seek takes effect.
	 */
	private static final int TIME_TO_CHANGE = 2000;
	private SeekBar seekBar;
	private VideoSeekInterface listener;
	private boolean liveStream;
	private long lastChangePosRequest = 0;
	/**
	 * The two flags stop closeToEnd and videoCompleted from firing on every tick. Each is reset
	 * when progress moves out of its range.
	 */
	private boolean closeToEndEventLaunched = false;
	private boolean completeAlreadyCalled = false;
	private TextView currentTimeTextView;
	private TextView totalTimeTextView;

	public PlayerSeekBarControls(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.widget_video_seek_bar, this);

		seekBar = (SeekBar) findViewById(R.id.seekBarCtrl);
		seekBar.setEnabled(true);
		seekBar.setOnSeekBarChangeListener(this);

		currentTimeTextView = (TextView) findViewById(R.id.currentTimeTextView);
		totalTimeTextView = (TextView) findViewById(R.id.totalTimeTextView);
	}

	public void setSeekListener(VideoSeekInterface listener) {
		this.listener = listener;
	}

	public boolean isTouching() {
		return seekBar.isPressed();
	}

	public void disableSeekBar() {
		seekBar.setEnabled(false);
		seekBar.setVisibility(View.GONE);
	}

	/**
	 * A maximum of 0 is treated as a live stream: the bar is pinned full and the current time is
	 * hidden.
	 */
	public void setMax(int maxSeconds) {
		if (maxSeconds == 0) {
			liveStream = true;
			seekBar.setMax(100);
			seekBar.setProgress(100);
			currentTimeTextView.setVisibility(View.INVISIBLE);
		} else {
			liveStream = false;
			seekBar.setMax(maxSeconds);
			seekBar.setProgress(0);
			seekBar.setEnabled(true);
			totalTimeTextView.setText(getStringFromSeconds(maxSeconds));
		}
	}

	/**
	 * Under an hour, the result is minutes:seconds, for example 125 gives "02:05". From 3600 up,
	 * it shows hours:minutes and drops the seconds, for example 3725 gives "01:02".
	 */
	private String getStringFromSeconds(int sg) {
		String sRes = "";
		int s = sg % 60;
		int m = sg / 60;
		if (m > 59) {
			int h = sg / 3600;
			m = sg % 3600 / 60;
			sRes = String.format("%02d:%02d", h, m);
		} else {
			sRes = String.format("%02d:%02d", m, s);
		}
		return sRes;
	}

	public void setProgress(int value) {
		if (!liveStream) {
			// Progress is applied only when the user is not dragging, the post-seek window has
			// passed and the value does not exceed the maximum.
			if (!isTouching() && (System.currentTimeMillis() - lastChangePosRequest) > TIME_TO_CHANGE && value <= seekBar.getMax()) {
				seekBar.setProgress(value);
				currentTimeTextView.setText(getStringFromSeconds(value));
				if (value == seekBar.getMax() && !completeAlreadyCalled) {
					listener.videoCompleted();
					completeAlreadyCalled = true;
				} else if (value != seekBar.getMax()) {
					completeAlreadyCalled = false;
				}
			}
			
			// True when the value is within 30 seconds of the end. For example, with a maximum of
			// 600, a value of 571 gives 570 < 571.
			boolean closeToEnd = seekBar.getMax() - 30 < value;
			if (closeToEnd && listener != null && !closeToEndEventLaunched) {
				listener.closeToEnd();
				closeToEndEventLaunched = true;
			} else if (!closeToEnd) {
				closeToEndEventLaunched = false;
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (listener != null) listener.startSeek(seekBar.getProgress());
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		/* The user finish to set new value. */
		lastChangePosRequest = System.currentTimeMillis();
		int position = seekBar.getProgress();
		if (listener != null) {
			listener.seek(position);
		}
		currentTimeTextView.setText(getStringFromSeconds(position));
	}

}
