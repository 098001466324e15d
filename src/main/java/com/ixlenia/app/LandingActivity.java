/*
 * Launcher activity that sets up language, database, font size and fonts, registers a stable
 * device id and the app version with DataManager, and stores a tapped push's type and extra in
 * preferences. A first run goes to PrivacyActivity. Otherwise, with a network, curriculum, videos,
 * the IP check, stickers and device details are fetched on a background thread before MainActivity
 * opens; without a network MainActivity opens at once.
 */
package com.ixlenia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.include.SharedPreferencesManager;
import com.ixlenia.app.session.DataManager;

import java.util.UUID;

/**
 * Launcher. Sets up the language, database, font size, fonts and device id, keeps a tapped
 * push's type and extra, then opens the privacy consent on a first run, or else loads the
 * service's data off the main thread and opens MainActivity.
 */
public class LandingActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Language.initLang(this);
		DataManager.createDB(this);
		DataManager.font_size = SharedPreferencesManager.getInt(this, "font_size", 0);
		Formatter.initFont(this);

		// A random UUID is made on the first launch and stored, so later launches reuse the same
		// id.
		String udid = SharedPreferencesManager.getString(this, "udid", "");
		if (udid.equals("")) {
			udid = UUID.randomUUID().toString();
			SharedPreferencesManager.putString(this, "udid", udid);
		}
		String version = "";
		try {
			// The version stays empty when the package cannot be found.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DataManager.setUUID(udid, version);

		Intent intent = getIntent();
		// Stored before any routing, so the values are kept whichever screen opens next.
		if (intent.hasExtra("type")) {
			SharedPreferencesManager.putString(this, "push_type", intent.getStringExtra("type"));
			SharedPreferencesManager.putString(this, "extra", intent.getStringExtra("extra"));
		}

		if (DataManager.isFirstTime()) {
			startActivity(new Intent(this, PrivacyActivity.class));
			finish();
			return;
		}
		if (!DataManager.checkNetwork(this)) {
			openMain();
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					DataManager.fetchCurriculum();
					DataManager.fetchVideo();
					// The result is kept in Global.isIpBlock, which is shared across the process.
					Global.isIpBlock = DataManager.fetchIPChecking();
					DataManager.formStickerList(getApplicationContext());
					DataManager.setDeviceToken(FirebaseInstanceId.getInstance().getToken());
					DataManager.setDeviceInfo();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs in finally, so MainActivity opens even when a fetch throws; the fetches
					// after the one that failed are skipped. It is posted back to the main thread
					// to open the activity there.
					handler.post(new Runnable() {
						@Override
						public void run() {
							openMain();
						}
					});
				}
			}
		}.start();
	}

	private void openMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
