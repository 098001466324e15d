/*
 * Starts a subtitle download of a file the service does not have, waits for the task to finish,
 * and checks that the callback heard onFail once and onDownload never.
 */
package cn.jzvd.subtitle;

import android.os.AsyncTask;

import com.ixlenia.app.AppTest;
import com.ixlenia.app.Global;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

/** The subtitle download's error path, which the subtitle choice rests on. */
public class DownloadFileTest extends AppTest {

	@Test
	public void aFailedDownloadIsReportedOnlyAsAFailure() throws Exception {
		// A thread-safe list, since the callbacks may be written from another thread than the
		// test's.
		final List<String> heard = new CopyOnWriteArrayList<String>();
		final DownloadFile task = new DownloadFile(app, new DownloadCallback() {
			@Override
			public void onDownload(File file) {
				heard.add("download");
			}

			@Override
			public void onFail(Exception e) {
				heard.add("fail");
			}
		});
		task.execute(Global.SERVICE_BASE + "/subtitles/missing.vtt", "missing.vtt");
		// waitFor idles the main looper between polls, so callbacks posted there run before the
		// check.
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(List.of("fail"), heard);
	}
}
