package com.ixlenia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * Full-screen view of MainActivity's current video, which MainActivity starts for a result: its
 * player goes on from the main player's URL and position under the header's title, playing if the
 * main player was playing, and when it closes it answers whether its player is playing.
 */
public class FullScreenActivity extends Activity {
	public JZVideoPlayerStandard player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		player = new JZVideoPlayerStandard(this);
		setContentView(player);
		JZVideoPlayerStandard main = MainActivity.jzVideoPlayerStandard;
		if (main != null) {
			// The detail's player has no title of its own: the header shows the video's title.
			player.setUp(main.getCurrentUrl(), 1, MainActivity.headerTitle.getText());
			if (main.currentState == JZVideoPlayerStandard.CURRENT_STATE_PLAYING) {
				// One media player is shared: this one takes it over at the main player's position.
				player.onStatePreparingChangingUrl(0, main.getCurrentPositionWhenPlaying());
			}
		}
	}

	@Override
	public void finish() {
		setResult(RESULT_OK, new Intent().putExtra("isPlaying", player.currentState == JZVideoPlayerStandard.CURRENT_STATE_PLAYING));
		super.finish();
	}
}
