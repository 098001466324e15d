/*
 * Shows one news item in tab_3: the title and date in text views and the body as HTML in a WebView
 * built by formHtml, with text passed through Language.big5ToGb when the language is LANG_ZHS. The
 * one-argument constructor stores the News as an argument, and onCreate reads it back before
 * onCreateView uses it. setHeaderTitle shows the activity bar's back button and hides refresh. The
 * back key and that button both replace this fragment with a new NewsFragment.
 */
package com.ixlenia.app.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixlenia.app.Global;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.News;

public class NewsDetail extends Fragment {
	private News news;

	/**
	 * The framework uses this no-argument constructor when it re-creates the fragment, then
	 * restores the saved arguments.
	 */
	public NewsDetail() {
	}

	/** The item is kept as an argument, so the framework can re-create this fragment with it. */
	public NewsDetail(News news) {
		Bundle args = new Bundle();
		args.putSerializable("news", news);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the "news" argument set by the one-argument constructor; news stays null until
		// this runs.
		news = (News) getArguments().getSerializable("news");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_detail, container, false);
		TextView header = (TextView) view.findViewById(R.id.nd_title);
		TextView date = (TextView) view.findViewById(R.id.nd_date);
		// page holds the body, which formHtml inserts as HTML.
		String title = news.title;
		String content = news.page;

		if (Language.getLang() == Global.LANG_ZHS) {

			title = Language.big5ToGb(title);
			content = Language.big5ToGb(content);
		}

		int size_step = DataManager.font_size * 4;
		int phone_size = 14 + size_step;
		int tablet_size = 17 + size_step;
		header.setText(title);
		Formatter.formatFontMedium(getActivity(), header, phone_size, tablet_size);
		date.setText(Formatter.formatNewsDateToString(Formatter.formatDateTimeWithString(news.datetime)));
		Formatter.formatFontLight(getActivity(), date, phone_size, tablet_size);

		WebView web = (WebView) view.findViewById(R.id.nd_web);

		// The base URL lets relative links and images in the body resolve against NEWSURLBASE.
		web.loadDataWithBaseURL(Global.NEWSURLBASE, formHtml(content),
				"text/html", "UTF-8", " ");
		
		web.setBackgroundColor(getResources().getColor(R.color.newsDetailBg));

		setHeaderTitle();
		// The view must be focusable in touch mode to receive the key events handled below.
		view.setFocusableInTouchMode(true);
		// The back key returns to the list once, on release, and is consumed, so the activity does
		// not act on it too.
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) backClick();
					return true;
				} else {
					return false;
				}
			}
		});
		return view;
	}

	public void setHeaderTitle() {
		Button backBtn = (Button) getActivity().getWindow().findViewById(
				R.id.barbtn_back);
		backBtn.setText(getString(R.string.back));
		backBtn.setOnClickListener(new backButtonListener());
		backBtn.setVisibility(View.VISIBLE);

		Button btn = (Button) getActivity().getWindow().findViewById(
				R.id.barbtn_refresh);
		btn.setVisibility(View.GONE);

	}

	private class backButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			backClick();
			// The button is hidden right away; the NewsFragment shown next also sets it to GONE in
			// its own setHeaderTitle.
			v.setVisibility(View.INVISIBLE);
		}

	}

	private void backClick() {
		FragmentManager fragmentManager = getFragmentManager();
		// Uses the same tag "0" as the list. Nothing is added to the back stack, so this detail is
		// dropped, not kept.
		fragmentManager.beginTransaction()
				.replace(R.id.tab_3, new NewsFragment(), "0").commit();
	}

	/**
	 * Picks a font size from DataManager.font_size: 16, 20 or 24 on phones and 20, 24 or 28 on
	 * tablets for 0, 1 or 2. Any other value keeps the base (16 or 20). For example, a tablet with
	 * font_size 1 gives "24", which becomes %1$s.
	 */
	public String formHtml(String news) {


		String style = "16";
		 if (DataManager.font_size == 1) {
	            style = "20"; 
	        } else if (DataManager.font_size == 2) {
	            style = "24";
	        } 
		
		if(Formatter.isTablet(this.getActivity())) {
	        	style = "20";  
		        if (DataManager.font_size == 1) {
		            style = "24";
		        } else if (DataManager.font_size == 2) {
		            style = "28";
		        }
			}
		
		String head = "<html><head><title>ETV</title>";
		head += "<meta http-equiv='Content-Type' content='text/html; charset=utf-8' />";
		head += "<meta name='viewport' content='width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=no;' />";
		String style1 = "<style><!-- "+
			"@font-face { font-family: myfont; src: url(\"file:///android_asset/font/demilight.otf\") } "+
			"* {font-size:%1$s !important;}"+
		    "table {width:100%% !important;} "+
		    "body {background-color:transparent;padding: 0px;padding-top:0px;margin: 0px;font-family: myfont, Arial, Sans-Serif;}"+
		    "--></style>";

		head = head + style1 + "</head><body>";
		String body = "<table cellspacing='0' cellpadding='0' border='0'>";
		body += "<tr><td style=''><P>%2$s</P></td></tr></table></body></html>";
		// %1$s takes the size and %2$s the body. The body is an argument, not part of the format,
		// so any percent signs in it are kept as they are.
		String html = String.format(head + body, style, news);
		return html;
	}

}
