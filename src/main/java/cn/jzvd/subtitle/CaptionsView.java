/*
 * Caption text view fed by the player. setCaptionsSource starts a download to a file named from
 * the URI's hash code, and onDownload parses that file into cues. updateCaption is called with
 * each playback position and shows the text of the matching cue. Until a download has been parsed
 * the cue list is empty, so nothing is shown.
 */
package cn.jzvd.subtitle;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the caption cue of the playing position. The captions file is downloaded into the cache
 * and read as WEBVTT.
 */
public class CaptionsView extends TextView implements DownloadCallback {
	public enum CMime {
		WEBVTT
	}

	private static class Cue {
		long start, end;
		String text;
	}

	private List<Cue> cues = new ArrayList<Cue>();
	private Uri source;

	public CaptionsView(Context context) {
		super(context);
	}

	public CaptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Downloads and shows the captions at uri; a null uri removes them. */
	public void setCaptionsSource(Uri uri, CMime mime) {
		source = uri;
		// Old cues are dropped at once, so a new source never shows the previous file's text.
		cues = new ArrayList<Cue>();
		setText("");
		if (uri == null) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		new DownloadFile(getContext(), this).execute(uri.toString(), "captions_" + Integer.toHexString(uri.toString().hashCode()) + ".vtt");
	}

	@Override
	public void onDownload(File file) {
		// A null source means the captions were removed while the download ran, so the file is
		// ignored.
		if (file == null || source == null) {
			return;
		}
		try {
			cues = parseWebVtt(file);
		} catch (Exception e) {
			// A malformed file leaves no captions at all rather than some of them.
			cues = new ArrayList<Cue>();
		}
	}

	@Override
	public void onFail(Exception e) {
	}

	/** Shows the cue whose time span holds positionMs, or nothing between cues. */
	public void updateCaption(long positionMs) {
		String text = "";
		for (Cue cue : cues) {
			// Start is inclusive and end exclusive, so a cue from 1000 to 4000 shows at 1000 but
			// not at 4000. When cues overlap, the first one in the list wins.
			if (positionMs >= cue.start && positionMs < cue.end) {
				text = cue.text;
				break;
			}
		}
		// Sets the text only when it changes, so repeated calls for the same cue leave the view
		// alone.
		if (!text.contentEquals(getText())) {
			setText(text);
		}
	}

	private static List<Cue> parseWebVtt(File file) throws Exception {
		List<Cue> list = new ArrayList<Cue>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		try {
			String line;
			Cue cue = null;
			while ((line = reader.readLine()) != null) {
				// A timing line opens a new cue; the whitespace split drops any cue settings after
				// the end time.
				if (line.contains("-->")) {
					String[] times = line.split("-->");
					cue = new Cue();
					cue.start = toMillis(times[0].trim());
					cue.end = toMillis(times[1].trim().split("\\s+")[0]);
					cue.text = "";
					list.add(cue);
				} else if (line.trim().isEmpty()) {
					// A blank line ends the cue, so text before the first timing line, such as the
					// header, is skipped.
					cue = null;
				} else if (cue != null) {
					cue.text = cue.text.isEmpty() ? line : cue.text + "\n" + line;
				}
			}
		} finally {
			reader.close();
		}
		return list;
	}

	/** Reads "hh:mm:ss.mmm" or "mm:ss.mmm". */
	private static long toMillis(String time) {
		// Commas become dots so that comma-separated milliseconds also parse. Each field before
		// the last adds a base-60 level: 01:02:03.500 gives 62 minutes, which is 3 720 000 ms,
		// plus 3 500 for 3 723 500 ms.
		String[] parts = time.replace(',', '.').split(":");
		long ms = 0;
		for (int i = 0; i < parts.length - 1; i++) {
			ms = ms * 60 + Long.parseLong(parts[i]);
		}
		return ms * 60000 + Math.round(Double.parseDouble(parts[parts.length - 1]) * 1000);
	}
}
