package com.ixlenia.app;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.programme.ProgrammeDetail;
import com.ixlenia.app.session.DataManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import cn.jzvd.JZVideoPlayerStandard;
import standin.XmlService;

/**
 * Does the host's part for every test: the stand-in service on 127.0.0.1 (started once, before
 * Global is read), Fresco's native library folder, media the player can open, and the app's
 * start-up state that LandingActivity would set.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static XmlService service;
	protected Application app;
	protected ActivityController<MainActivity> main;

	@Before
	public void setUpHost() throws Exception {
		if (service == null) {
			service = new XmlService(new File("stubs/data"));
			System.setProperty("ixlenia.service", service.start(0));
		}
		cn.jzvd.session.DataManager.XML_STAT_HANDLER = Global.XML_STAT_HANDLER;
		app = RuntimeEnvironment.getApplication();
		app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getAbsolutePath();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0));
		JZVideoPlayerStandard.releaseAllVideos();
		MainActivity.jzVideoPlayerStandard = null;
		TabsFragment.mCurrentTab = 0;
		MainActivity.isHomePage = true;
		MainActivity.isSearchPage = false;
		Global.isIpBlock = false;
		DataManager.font_size = 0;
		Language.initLang(app);
		DataManager.createDB(app);
		Formatter.initFont(app);
	}

	/** Loads the service's data as LandingActivity does and opens the main screen. */
	protected MainActivity openMain() throws InterruptedException {
		DataManager.setUUID("test-device", "1.0.0");
		DataManager.fetchCurriculum();
		DataManager.fetchVideo();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = main.get();
		waitFor(() -> !activity.key.equals(""));
		return activity;
	}

	/** Re-creates the main screen from its saved state, as Android does after a process restore. */
	protected MainActivity recreateMain() {
		main.recreate();
		idle();
		return main.get();
	}

	protected static Fragment tab1(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.tab_1);
	}

	protected static ListView homeList(MainActivity activity) {
		return tab1(activity).getView().findViewById(android.R.id.list);
	}

	/** Taps row position of the home list and waits for the detail. */
	protected static ProgrammeDetail openDetail(MainActivity activity, int position) throws InterruptedException {
		ListView list = homeList(activity);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		waitFor(() -> tab1(activity) instanceof ProgrammeDetail && tab1(activity).getView() != null);
		return (ProgrammeDetail) tab1(activity);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Runs the main looper until the condition holds, letting worker threads finish. */
	protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.shadowMainLooper().idle();
		}
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}

	protected static void idle() {
		ShadowLooper.shadowMainLooper().idle();
	}
}
