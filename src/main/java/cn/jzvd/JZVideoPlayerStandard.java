/*
 * Video player view that drives the one media player held by JZMediaManager. The start button
 * moves it through normal, preparing, playing and paused states, and the media manager calls back
 * onPrepared, onAutoCompletion and onError. While playing, a main-thread task refreshes the time
 * labels, seek bar and captions every 300 ms. Only one view owns the media player at a time:
 * prepare returns the previous owner to normal. Play time is summed between starts and pauses and
 * reported when playback pauses, completes or goes back to normal, and full screen moves this view
 * into the activity's content frame and back.
 */
package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlenia.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import cn.jzvd.session.DataManager;
import cn.jzvd.subtitle.CaptionsView;

/**
 * The app's video player view: surface, start button, position, duration, seek bar, title,
 * share, menu and full-screen buttons, and the captions. One player plays at a time, through
 * JZMediaManager.
 */
public class JZVideoPlayerStandard extends FrameLayout {
	/**
	 * States the view passes through; prepare sets one of the two preparing states, and onPrepared
	 * acts only in those.
	 */
	public static final int CURRENT_STATE_NORMAL = 0;
	public static final int CURRENT_STATE_PREPARING = 1;
	public static final int CURRENT_STATE_PREPARING_CHANGING_URL = 2;
	public static final int CURRENT_STATE_PLAYING = 3;
	public static final int CURRENT_STATE_PAUSE = 5;
	public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
	public static final int CURRENT_STATE_ERROR = 7;

	/**
	 * Event codes for onEvent; these two open and close the stretches of counted play time.
	 */
	public static final int ON_CLICK_PAUSE = 3;
	public static final int ON_CLICK_RESUME = 4;

	/** Seconds the next start from the normal state begins at; cleared once used. */
	public static int seekto_time = 0;
	/**
	 * The view that owns the shared media player; when another view prepares, this one is first
	 * returned to normal.
	 */
	private static JZVideoPlayerStandard currentPlayer;
	/**
	 * The view moved into full screen, which backPress puts back; null when there is none.
	 */
	private static JZVideoPlayerStandard fullScreenPlayer;

	public int currentState = CURRENT_STATE_NORMAL;
	public boolean isFullScreen = false;
	/**
	 * Source given to setUp; element 0 is the quality-to-URL map that getCurrentUrl reads.
	 */
	private Object[] dataSourceObjects;
	private int currentUrlMapIndex;
	/**
	 * Position in ms to seek to once the next prepare finishes; 0 starts at the beginning.
	 */
	private long seekOnPrepared = 0;

	/**
	 * elapsedRealtime when the current stretch of playing began, or -1 while no stretch is open;
	 * playedMs holds closed stretches not yet reported.
	 */
	private long playStartedAt = -1;
	private long playedMs = 0;

	private TextView titleTextView, currentTimeTextView, totalTimeTextView;
	private Button startButton;
	private SeekBar progressBar;
	private CaptionsView captionsView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Parent, child index and layout params saved by enterFullScreen so that exitFullScreen can
	 * put the view back in the same place.
	 */
	private ViewGroup normalParent;
	private int normalIndex;
	private ViewGroup.LayoutParams normalParams;

	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			// A run that lands just after a pause still updates the labels once, but only the
			// playing state schedules the next run.
			if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
				long position = getCurrentPositionWhenPlaying();
				long duration = JZMediaManager.getDuration();
				currentTimeTextView.setText(stringForTime(position));
				totalTimeTextView.setText(stringForTime(duration));
				// The seek bar runs from 0 to 100, so position 45 000 of duration 180 000 ms gives
				// 25. The bar is skipped while the duration is 0, which avoids dividing by zero.
				if (duration > 0) progressBar.setProgress((int) (position * 100 / duration));
				captionsView.updateCaption(position);
			}
			if (currentState == CURRENT_STATE_PLAYING) handler.postDelayed(this, 300);
		}
	};

	public JZVideoPlayerStandard(Context context) {
		super(context);
		init(context);
	}

	public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.jz_layout_standard, this);
		titleTextView = (TextView) findViewById(R.id.jz_title);
		currentTimeTextView = (TextView) findViewById(R.id.jz_current);
		totalTimeTextView = (TextView) findViewById(R.id.jz_total);
		startButton = (Button) findViewById(R.id.jz_start);
		progressBar = (SeekBar) findViewById(R.id.jz_progress);
		captionsView = (CaptionsView) findViewById(R.id.jz_captions);
		TextureView texture = (TextureView) findViewById(R.id.jz_surface);
		// Returning true from onSurfaceTextureDestroyed lets the TextureView release its
		// SurfaceTexture.
		texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			public void onSurfaceTextureAvailable(SurfaceTexture s, int w, int h) {
				JZMediaManager.setSurface(s);
			}

			public void onSurfaceTextureSizeChanged(SurfaceTexture s, int w, int h) {
			}

			public boolean onSurfaceTextureDestroyed(SurfaceTexture s) {
				JZMediaManager.setSurface(null);
				return true;
			}

			public void onSurfaceTextureUpdated(SurfaceTexture s) {
			}
		});
		startButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startplayvideo();
			}
		});
		findViewById(R.id.jz_fullscreen).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFullScreen) exitFullScreen();
				else enterFullScreen();
			}
		});
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user seek, because the progress task's own setProgress calls
				// report fromUser as false. Percent is turned back into ms: 25 of 180 000 ms gives
				// 45 000.
				if (fromUser) seekTo(JZMediaManager.getDuration() * progress / 100);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/** Keeps the device fields and video id that the play time is reported with. */
	public static void setStatValue(String hContent, long lid) {
		Global.hContent = hContent;
		Global.lid = lid;
	}

	public void setShareOnClickListener(OnClickListener listener) {
		findViewById(R.id.jz_share).setOnClickListener(listener);
	}

	public void setShareOnMenu(OnClickListener listener) {
		findViewById(R.id.jz_menu).setOnClickListener(listener);
	}

	/**
	 * Wraps a single URL in a one-entry map under the key url, so index 0 picks it.
	 */
	public void setUp(String url, int screen, Object... objects) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("url", url);
		setUp(new Object[]{map, false, null}, 0, screen, objects);
	}

	/**
	 * dataSourceObjects[0] is a LinkedHashMap of quality to URL; the index picks its entry.
	 * objects[0], when given, is the title.
	 */
	public void setUp(Object[] dataSourceObjects, int defaultUrlMapIndex, int screen, Object... objects) {
		this.dataSourceObjects = dataSourceObjects;
		this.currentUrlMapIndex = defaultUrlMapIndex;
		// The title is objects[0] as text, or empty when no object or a null object is given.
		titleTextView.setText(objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
		// setUp resets only this view's state and button; it leaves the shared media player as it
		// is.
		currentState = CURRENT_STATE_NORMAL;
		startButton.setText(R.string.jz_play);
	}

	public String getCurrentUrl() {
		// Takes the map's values in insertion order and picks one by index: index 1 of hd, hi, low
		// gives the hi URL. An index past the end throws.
		List<Object> urls = new ArrayList<Object>(((LinkedHashMap<?, ?>) dataSourceObjects[0]).values());
		return String.valueOf(urls.get(currentUrlMapIndex));
	}

	/** Starts from normal, pauses when playing and resumes when paused. */
	public void startplayvideo() {
		// A tap while the view is preparing matches none of the branches and does nothing.
		if (currentState == CURRENT_STATE_PLAYING) {
			// Closes the open play-time stretch before sendPlayTime reports it; the second close
			// inside sendPlayTime then adds nothing.
			onEvent(ON_CLICK_PAUSE);
			JZMediaManager.pause();
			currentState = CURRENT_STATE_PAUSE;
			startButton.setText(R.string.jz_play);
			sendPlayTime();
		} else if (currentState == CURRENT_STATE_PAUSE) {
			onEvent(ON_CLICK_RESUME);
			JZMediaManager.start();
			onStatePlaying();
		} else if (currentState == CURRENT_STATE_NORMAL || currentState == CURRENT_STATE_AUTO_COMPLETE
				|| currentState == CURRENT_STATE_ERROR) {
			// seekto_time is in seconds, so 90 becomes a seek to 90 000 ms after prepare. It is
			// cleared so that it applies to this start only.
			seekOnPrepared = seekto_time * 1000L;
			seekto_time = 0;
			prepare(CURRENT_STATE_PREPARING);
		}
	}

	private void prepare(int state) {
		// The earlier owner is returned to normal, which reports its play time and stops its
		// progress task, before JZMediaManager.prepare releases the old source.
		if (currentPlayer != null && currentPlayer != this) currentPlayer.onStateNormal();
		currentPlayer = this;
		currentState = state;
		try {
			JZMediaManager.prepare(getCurrentUrl(), this);
		} catch (Exception e) {
			// Failures while setting the source are thrown here; failures during asynchronous
			// preparation arrive later through onError.
			onError();
		}
	}

	void onPrepared() {
		// Ignores a prepare that finishes after the view has left the preparing states, for
		// example after setUp reset it to normal.
		if (currentState != CURRENT_STATE_PREPARING && currentState != CURRENT_STATE_PREPARING_CHANGING_URL) return;
		// Seeks before starting, so playback begins at the saved position.
		if (seekOnPrepared > 0) JZMediaManager.seekTo(seekOnPrepared);
		seekOnPrepared = 0;
		JZMediaManager.start();
		onStatePlaying();
	}

	void onAutoCompletion() {
		currentState = CURRENT_STATE_AUTO_COMPLETE;
		startButton.setText(R.string.jz_play);
		// After completion the state lets the next tap prepare the source again from the start.
		sendPlayTime();
	}

	void onError() {
		currentState = CURRENT_STATE_ERROR;
		startButton.setText(R.string.jz_play);
	}

	/** Records the user's pause and resume, which bound the play time reported. */
	public void onEvent(int type) {
		if (type == ON_CLICK_RESUME) {
			playStartedAt = SystemClock.elapsedRealtime();
		} else if (type == ON_CLICK_PAUSE && playStartedAt >= 0) {
			// A stretch that began at 10 000 ms and paused at 70 000 ms of elapsed time adds 60
			// 000 ms. The playStartedAt check makes a repeated pause add nothing.
			playedMs += SystemClock.elapsedRealtime() - playStartedAt;
			playStartedAt = -1;
		}
	}

	public void onStatePlaying() {
		// Opens a stretch only if none is open, so a resume that runs onEvent and then this method
		// counts the time once.
		if (playStartedAt < 0) playStartedAt = SystemClock.elapsedRealtime();
		currentState = CURRENT_STATE_PLAYING;
		startButton.setText(R.string.jz_pause);
		// Removing the task before posting it keeps a single progress loop running.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	private void onStateNormal() {
		// Reports before the state changes, so a view handed over in mid-play still sends its
		// time.
		sendPlayTime();
		currentState = CURRENT_STATE_NORMAL;
		startButton.setText(R.string.jz_play);
		handler.removeCallbacks(progressTask);
	}

	public void seekTo(long ms) {
		JZMediaManager.seekTo(ms);
		// Moves the captions at once instead of waiting for the next progress run.
		captionsView.updateCaption(ms);
	}

	public long getCurrentPositionWhenPlaying() {
		// In the other states the shared media player may belong to another view or be released,
		// so 0 is returned.
		if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
			return JZMediaManager.getCurrentPosition();
		}
		return 0;
	}

	/** Switches to the map entry index and goes on from position (ms). */
	public void onStatePreparingChangingUrl(int index, long position) {
		// FullScreenActivity uses this to take over playback from the main player at that player's
		// position.
		currentUrlMapIndex = index;
		seekOnPrepared = position;
		prepare(CURRENT_STATE_PREPARING_CHANGING_URL);
	}

	/** Downloads and shows WEBVTT captions; a null uri removes them. */
	public void setCaptions(Uri uri, CaptionsView.CMime mime) {
		captionsView.setCaptionsSource(uri, mime);
	}

	/** Sends the play time gathered since the last report once, off the main thread. */
	private void sendPlayTime() {
		onEvent(ON_CLICK_PAUSE);
		// Only whole seconds are sent: 2 500 ms sends 2, and because playedMs is cleared the
		// remaining 500 ms is dropped.
		final long seconds = playedMs / 1000;
		playedMs = 0;
		if (seconds <= 0) return;
		final String data = "<data>" + Global.hContent + "<DataType>playtime</DataType><DataID>" + Global.lid
				+ "</DataID><Data>" + seconds + "</Data></data>";
		// The report runs on its own thread, off the main thread; a failure is only logged.
		new Thread() {
			@Override
			public void run() {
				try {
					DataManager.setStatistic(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void enterFullScreen() {
		// When no Activity is found in the context chain there is no content frame to move into,
		// so nothing happens.
		Activity activity = findActivity(getContext());
		if (activity == null) return;
		normalParent = (ViewGroup) getParent();
		normalIndex = normalParent.indexOfChild(this);
		normalParams = getLayoutParams();
		// A view can have only one parent, so it must leave its old parent before it is added to
		// the content frame.
		normalParent.removeView(this);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		isFullScreen = true;
		fullScreenPlayer = this;
	}

	private void exitFullScreen() {
		((ViewGroup) getParent()).removeView(this);
		normalParent.addView(this, normalIndex, normalParams);
		isFullScreen = false;
		fullScreenPlayer = null;
	}

	/** Leaves full screen and returns true, or returns false when there is nothing to leave. */
	public static boolean backPress() {
		if (fullScreenPlayer != null) {
			fullScreenPlayer.exitFullScreen();
			return true;
		}
		return false;
	}

	/** Stops and releases the media player and returns its player to normal. */
	public static void releaseAllVideos() {
		if (currentPlayer != null) {
			currentPlayer.onStateNormal();
			currentPlayer = null;
		}
		JZMediaManager.release();
	}

	/**
	 * Unwraps ContextWrapper layers until an Activity is found, or returns null when none is
	 * found.
	 */
	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) return (Activity) context;
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	private static String stringForTime(long ms) {
		long seconds = ms / 1000;
		// Minutes are not capped at 59: 3 725 000 ms gives 62:05.
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
