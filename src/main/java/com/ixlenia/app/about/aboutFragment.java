/*
 * Builds the about screen: it inflates the layout, decodes a background bitmap for it, sizes the
 * title and shows the about text as generated HTML in a WebView. The same DataManager.font_size
 * step drives both the title size and the pixel size used inside the HTML. formHtml fills a styled
 * template with four string resources, and the Callback client sends navigated links out to
 * another activity.
 */
package com.ixlenia.app.about;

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

public class aboutFragment extends Fragment {

	WebView				wv;

	private View mRoot;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.about_page,container,false);

		LinearLayout about_layout=(LinearLayout)mRoot.findViewById(R.id.about_layout);
		BitmapDrawable background = new BitmapDrawable(getResources(), Utils.readBitMap(this.getActivity(), R.drawable.about_bg));
		// setBackground only exists from API 16 (Jelly Bean), so older devices must use
		// setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			about_layout.setBackgroundDrawable(background);
		}else{
			about_layout.setBackground(background);
		}

		// Each font step adds 4: step 2 gives 24 and 28, step 0 gives 16 and 20.
		int title_new_size = 16+(DataManager.font_size*4);
		int title_new_size_t = 20+(DataManager.font_size*4);

		TextView fontTextview = (TextView) mRoot.findViewById(R.id.about_title);
		fontTextview.setText(getString(R.string.about_header));
		Formatter.formatFontMedium(getActivity(), fontTextview, title_new_size, title_new_size_t);

		wv = (WebView) mRoot.findViewById(R.id.wv);

		// The HTML is built in memory, so NEWSURLBASE is the base that any relative links and
		// resources in it resolve against.
		wv.loadDataWithBaseURL(Global.NEWSURLBASE,formHtml(),"text/html", "UTF-8", " ");
		wv.setBackgroundColor(getResources().getColor(R.color.aboutBg));

		// links open in an external viewer instead of inside the page
		wv.setWebViewClient(new Callback());

		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setJavaScriptEnabled(true);

		return mRoot;
	}

	public String formHtml() {
		String lineHeight = "1.2";
		// set text size
		int font_size = 16 + (DataManager.font_size * 4);
		// Tablets get looser lines and a larger base. For step 1 that is 20px on a phone and 24px
		// on a tablet.
		if (Formatter.isTablet(getActivity())) {
			lineHeight = "1.5";
			font_size = 20 + (DataManager.font_size * 4);
		}

		// The placeholders are positional: %1$s is the line height, %2$s the pixel size, and %3$s
		// to %6$s the four content strings joined by blank lines. The style block loads a font
		// from the app assets and wraps its rules in HTML comment markers.
		String result = String
				.format("<html><head><title>ETV</title>"
						+ "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />"
						+ "<style><!-- @font-face { font-family: myfont; src: url(\"file:///android_asset/font/demilight.otf\") } * {color:#596B77;} body {background-color:transparent;"
						+ "padding: 5px;" + "padding-top:0px;" + "padding-left:5px;"
						+ "margin: 0px;" + "font-family: myfont, Arial, Sans-Serif;"
						+ "}p {text-indent: 0px; text-align:justify; letter-spacing: 0px;" + " line-height:%1$s}"
						+ "--></style></head>"
						+ "<body><table cellspacing='5' cellpadding='5' border='0'><tr><td style='font-size:%2$spx;'>"
						+ "<P>%3$s" + " <br><br> %4$s" + " <br><br> %5$s" + " <br><br> %6$s" + "</P>"
						+ "</td></tr></table></body></html>", lineHeight, font_size,
						getString(R.string.about_content1), getString(R.string.about_content2),
						getString(R.string.about_content3), getString(R.string.about_content4));

				return result;
	}

	private class Callback extends WebViewClient{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					// Every navigated URL becomes an ACTION_VIEW intent. Returning true stops the
					// WebView from loading the URL itself.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					return true;
				}

			    @Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {

				}

	}
}
