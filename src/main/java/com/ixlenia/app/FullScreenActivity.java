package com.ixlenia.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Full-screen screen that MainActivity starts for a result; when it closes it answers whether
 * MainActivity's player was playing.
 */
public class FullScreenActivity extends Activity {
	private boolean isPlaying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(new FrameLayout(this));
		isPlaying = MainActivity.jzVideoPlayerStandard != null && MainActivity.jzVideoPlayerStandard.currentState == 3;
	}

	@Override
	public void finish() {
		setResult(RESULT_OK, new Intent().putExtra("isPlaying", isPlaying));
		super.finish();
	}
}
