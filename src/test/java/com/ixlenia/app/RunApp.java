/*
 * Launches the app's launcher activity under Robolectric against a local XML service built from
 * stubs/data. It follows each activity that the previous one starts until none is started, tapping
 * agree on the consent screen along the way. The loop has to end on MainActivity, because the
 * closing part reads that screen's views to print its header, its four tab labels and every home
 * row. The service runs for the whole walk and is stopped at the end.
 */
package com.ixlenia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import standin.XmlService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example: runs the app under Robolectric with the stand-in service, launcher first,
 * then each activity it starts, and prints what the main screen shows. The host's part is the
 * service address, Fresco's native library folder and, on a first run, the consent tap.
 * Run: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() throws Exception {
		XmlService service = new XmlService(new File("stubs/data"));
		// Port 0 lets the service pick a free port; the address it returns reaches the app through
		// the ixlenia.service property.
		System.setProperty("ixlenia.service", service.start(0));
		// The player library keeps its own stat handler, copied here from Global.
		cn.jzvd.session.DataManager.XML_STAT_HANDLER = Global.XML_STAT_HANDLER;
		Application app = RuntimeEnvironment.getApplication();
		app.getApplicationInfo().nativeLibraryDir = app.getDir("lib", 0).getAbsolutePath();

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// Each activity is built from the intent its predecessor started, and the walk ends when
		// no activity was started.
		while (intent != null) {
			System.out.println("app: starts " + intent.getComponent().getShortClassName());
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			if (activity instanceof PrivacyActivity) {
				activity.findViewById(R.id.btn_agree).performClick();
			}
			// The main looper is idled every 10 ms, for at most about 20 s, until the activity
			// finishes. MainActivity ends the wait at once.
			for (int i = 0; i < 2000 && !activity.isFinishing() && !(activity instanceof MainActivity); i++) {
				Thread.sleep(10);
				ShadowLooper.idleMainLooper();
			}
			intent = shadowOf(activity).getNextStartedActivity();
		}

		System.out.println("app: header: " + ((TextView) activity.findViewById(R.id.headerTitleTxtVw)).getText());
		TabHost tabs = activity.findViewById(R.id.tabs_fragment);
		// Tab specs are tagged tab1 to tab4, and each label is read from its indicator view.
		for (int i = 1; i <= 4; i++) {
			TextView label = shadowOf(shadowOf(tabs).getSpecByTag("tab" + i)).getIndicatorAsView().findViewById(R.id.title);
			System.out.println("app: tab " + i + ": " + label.getText());
		}
		ListView list = activity.findViewById(android.R.id.list);
		// Every home row is inflated through the adapter, so rows that are off screen are printed
		// too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			System.out.println("app: row " + (i + 1) + ": " + ((TextView) row.findViewById(R.id.title)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.kla)).getText() + " / " + ((TextView) row.findViewById(R.id.subject)).getText()
					+ " / " + ((TextView) row.findViewById(R.id.year)).getText());
		}
		service.stop();
	}
}
