/*
 * Presents a full-screen privacy consent page, where a WebView shows the privacy text above agree
 * and disagree buttons. Disagree only shows an alert. Agree records through DataManager that the
 * first run is over, opens LandingActivity and closes this screen. The WebView client keeps
 * privacy_2020.html links inside the page, hands other links to an outside app and clears the
 * cache after each page.
 */
package com.ixlenia.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.Utils;
import com.ixlenia.app.session.DataManager;

public class PrivacyActivity extends Activity {
	private AlertDialog.Builder alert;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView; the full-screen flag hides
		// the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.privacy_page);
		
		/* Alert Dialog shown when the user disagrees */
		alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getText(R.string.app_name));
		alert.setIcon(R.drawable.ic_launcher);
		alert.setPositiveButton(getResources().getText(R.string.alert_ok), null);
		
		LinearLayout privacy_layout = (LinearLayout) this.findViewById(R.id.privacy_layout);
		BitmapDrawable bg_resized = new BitmapDrawable(getResources(), Utils.readBitMap(this, R.drawable.about_bg));
		// setBackground exists only from API 16 on, so older devices use setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			privacy_layout.setBackgroundDrawable(bg_resized);
		}else{
			privacy_layout.setBackground(bg_resized);
		}
		
		Button btn_agree = (Button) findViewById(R.id.btn_agree);
		btn_agree.setOnClickListener(new agreeButtonListener());
		btn_agree.setText(getString(R.string.privacy_agree));
		Button btn_disagree = (Button) findViewById(R.id.btn_disagree);
		btn_disagree.setOnClickListener(new disagreeButtonListener());
		btn_disagree.setText(getString(R.string.privacy_disagree));

		/* WebView */
		WebView viewer = (WebView) findViewById(R.id.webview);
		// Initial scale 1, together with overview mode and a wide viewport, opens the page zoomed
		// out to fit its width.
		viewer.setInitialScale(1);
		viewer.getSettings().setJavaScriptEnabled(true);
		viewer.getSettings().setLoadWithOverviewMode(true);
		viewer.getSettings().setUseWideViewPort(true);
		viewer.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		viewer.setScrollbarFadingEnabled(true);
		viewer.setBackgroundColor(Color.TRANSPARENT);

		String urlPrefix = Global.XML_PRIVACY_PREFIX;
		if(Formatter.isTablet(this)){
			urlPrefix += "tablet/privacy_2020.html";
		}else{
			urlPrefix += "android/privacy_2020.html";
		}

		viewer.loadUrl(Global.ETV_PRIVACY);
	    viewer.setWebViewClient(new callback());
	}

	private class callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView's own handling: privacy_2020.html URLs are loaded
			// here explicitly, and any other URL goes to an outside app through ACTION_VIEW. A
			// null URL returns false and is left to the WebView.
			if(url != null){
				// keep the privacy page inside the WebView, open other links externally
				if(url.contains("privacy_2020.html")){
					view.loadUrl(url);
				}else{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app opens this link; the page stays as it is.
					}
				}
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
			super.onPageFinished(view, url);
			// Clears the cache, disk files included, after each finished page, so the next load is
			// fetched again.
			view.clearCache(true);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	}

	private class disagreeButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Disagreeing only shows the alert, and the user stays on this screen.
			alert.setMessage(getText(R.string.privacy_disagree_alert));
			alert.show();
		}
	}

	private class agreeButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Marks the first run as done before moving on; finish removes this screen, so back
			// does not return to it.
			DataManager.setNoFirstTime();
			Intent intent = new Intent(getApplicationContext(), LandingActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
