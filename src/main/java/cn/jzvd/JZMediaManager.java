package cn.jzvd;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

/**
 * Holds the one media player of the app, shared by every player view.
 */
public class JZMediaManager {
	static MediaPlayer mediaPlayer;
	static Surface surface;

	/**
	 * Releases any earlier source and prepares url; the listener hears when it is prepared,
	 * complete or failed.
	 */
	static void prepare(String url, final JZVideoPlayerStandard listener) throws Exception {
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onPrepared();
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onAutoCompletion();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				listener.onError();
				return true;
			}
		});
		if (surface != null) {
			mediaPlayer.setSurface(surface);
		}
		mediaPlayer.setDataSource(url);
		mediaPlayer.prepareAsync();
	}

	/** Shows the video on a texture once the view has one; playback never waits for it. */
	static void setSurface(SurfaceTexture texture) {
		surface = texture == null ? null : new Surface(texture);
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(surface);
		}
	}

	public static void start() {
		if (mediaPlayer != null) mediaPlayer.start();
	}

	static void pause() {
		if (mediaPlayer != null) mediaPlayer.pause();
	}

	static void seekTo(long ms) {
		if (mediaPlayer != null) mediaPlayer.seekTo((int) ms);
	}

	static long getCurrentPosition() {
		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

	static long getDuration() {
		return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
	}

	static void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
