/*
 * Full-screen activity that starts playing the URL passed in its intent at once, titled from the
 * passed Video, and releases the shared media player when it is destroyed.
 */
package com.ixlenia.app.include;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.ixlenia.app.session.Video;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * Plays its "url" extra full screen, titled with the title of its "video" extra.
 */
public class VideoPlayer extends Activity {
	public JZVideoPlayerStandard player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		player = new JZVideoPlayerStandard(this);
		setContentView(player);
		Video video = (Video) getIntent().getSerializableExtra("video");
		// The title is empty when no video extra is passed.
		player.setUp(getIntent().getStringExtra("url"), 1, video == null ? "" : video.getTitle());
		player.startplayvideo();
	}

	@Override
	protected void onDestroy() {
		// Releases the shared player so that playback stops along with the screen.
		JZVideoPlayerStandard.releaseAllVideos();
		super.onDestroy();
	}
}
