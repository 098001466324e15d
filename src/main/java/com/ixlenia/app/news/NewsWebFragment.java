/*
 * Shows an about-style screen: a bitmap background, a title, and a WebView loading one of three
 * news URLs picked by DataManager.font_size. Callback keeps those three URLs inside the WebView
 * and sends every other link to an external activity. formHtml builds a local HTML page from the
 * about_content strings, with the font size and line height adjusted for tablets.
 */
package com.ixlenia.app.news;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenia.app.Global;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.Utils;
import com.ixlenia.app.session.DataManager;

public class NewsWebFragment extends Fragment {
	private View mRoot;
	WebView wv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRoot = inflater.inflate(R.layout.news_web_page, container, false);

		LinearLayout layout = (LinearLayout) mRoot
				.findViewById(R.id.about_layout);

		BitmapDrawable bg = new BitmapDrawable(getResources(),
				Utils.readBitMap(getActivity(), R.drawable.about_bg));

		// setBackground exists only from JELLY_BEAN (API 16), so older versions use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			layout.setBackgroundDrawable(bg);
		} else {
			layout.setBackground(bg);
		}

		int size_step = DataManager.font_size * 4;
		int phone_size = 16 + size_step;
		int tablet_size = 20 + size_step;
		TextView about_title = (TextView) mRoot
				.findViewById(R.id.about_title);
		about_title.setText(getString(R.string.about_header));
		Formatter.formatFontMedium(getActivity(), about_title, phone_size,
				tablet_size);

		String url = Global.ETV_NEWS_L;
		// font_size 1 selects M and 2 selects H; 0 or any other value keeps L.
		if (DataManager.font_size == 1) {
			url = Global.ETV_NEWS_M;
		} else if (DataManager.font_size == 2) {
			url = Global.ETV_NEWS_H;
		}

		wv = (WebView) mRoot.findViewById(R.id.wv);

		wv.loadUrl(url);
		wv.setBackgroundColor(getResources().getColor(R.color.aboutBg));
		wv.setWebViewClient(new Callback());

		// With no cache, each load goes to the network.
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setJavaScriptEnabled(true);

		return mRoot;
	}

	// Keeps the news pages inside the WebView and opens every other link externally.
	private class Callback extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null URL returns false and is left to the WebView's own handling.
			if (url != null) {
				if (url.equals(Global.ETV_NEWS_L)
						|| url.equals(Global.ETV_NEWS_M)
						|| url.equals(Global.ETV_NEWS_H)) {
					view.loadUrl(url);
				} else {
					// If no installed app handles the URI, the page stays as it is.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				}
				// Returning true stops the WebView's own load; the three news URLs were loaded
				// explicitly above.
				return true;
			}
			return false;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}
	}

	public String formHtml() {

		// Phones get 16 plus 4 per step and tablets 20 plus 4 per step; for example, font_size 2
		// on a tablet gives 28 with line height 1.5.
		int font_size = DataManager.font_size * 4 + 16;
		String lineHeight = "1.2";
		if (Formatter.isTablet(this.getActivity())) {
			lineHeight = "1.5";
			font_size = DataManager.font_size * 4 + 20;
		}

		String head = "<html><head><title>ETV</title>";
		head += "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />";
		String style = "<style><!-- @font-face { font-family: myfont; src: url(\"file:///android_asset/font/demilight.otf\") } "
				+ "* {color:#596B77;} body {background-color:transparent;padding: 5px;padding-top:0px;padding-left:5px;margin: 0px;font-family: myfont, Arial, Sans-Serif;}p {text-indent: 0px; text-align:justify; letter-spacing: 0px; line-height:%1$s}"
				+ "--></style>";

		head = head + style + "</head><body>";
		String body = "<table cellspacing='5' cellpadding='5' border='0'>";
		// %2$spx becomes a pixel size such as "28px", and the four content strings are joined by
		// double line breaks.
		body += "<tr><td style='font-size:%2$spx;'><P>%3$s <br><br> %4$s <br><br> %5$s <br><br> %6$s</P></td></tr></table></body></html>";
		// The argument order matches the indices: line height, font size, then content 1 to 4.
		String html = String.format(head + body, lineHeight, font_size,
				getString(R.string.about_content1),
				getString(R.string.about_content2),
				getString(R.string.about_content3),
				getString(R.string.about_content4));
		return html;
	}

}
