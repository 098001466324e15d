/*
 * Binds a list of Video records to programme_row views for a ProgrammeFragment's list. The
 * constructor takes the fragment's activity services (layout inflater, image loader) and its
 * listView. getView fills each row with a title chosen by the current language, plus class,
 * subject and year labels looked up from DataManager by the video's cid. It scales fonts by
 * DataManager.font_size, loads a thumbnail or a placeholder, and collapses empty labels. The inner
 * listener forwards a tap to MainActivity.playVideo.
 */
package com.ixlenia.app.programme;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenia.app.Global;
import com.ixlenia.app.MainActivity;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.ImageLoader;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.Video;

import java.io.IOException;
import java.util.ArrayList;

public class ProgrammeAdapter extends BaseAdapter {

	private ProgrammeFragment activity; 
	protected ArrayList<Video> data;
	/**
	 * Static, so it is shared by every adapter instance, and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;

	public ImageLoader imageLoader;

	protected ListView listView;

	/**
	 * The fragment must already be attached, since getActivity() is used for the inflater and
	 * image loader, and its listView is read once here.
	 */
	public ProgrammeAdapter(ProgrammeFragment a, ArrayList<Video> d) {
		activity = a;
		data = d;
		inflater = (LayoutInflater) activity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getActivity().getApplicationContext());
		listView = a.listView;


	}

	/**
	 * The adapter keeps the caller's list itself, so items added to or removed from it change the
	 * count.
	 */
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;

		// A recycled row is reused as is, and only a missing one is inflated.
		if (convertView == null){
			vi = inflater.inflate(R.layout.programme_row, null);
		}

		TextView title = (TextView)vi.findViewById(R.id.title);
		TextView kla = (TextView)vi.findViewById(R.id.kla);
		TextView subject = (TextView)vi.findViewById(R.id.subject);
		TextView year = (TextView)vi.findViewById(R.id.year);
		TextView subtitles = (TextView)vi.findViewById(R.id.subtitles);
		ImageView image = (ImageView)vi.findViewById(R.id.list_image);
		ImageView btn_play = (ImageView) vi.findViewById(R.id.list_btn_play);

		subtitles.setVisibility(View.GONE);
		
		int tsMIN, tsMAX, csMIN, csMAX;
		
		// Sizes grow four units per font_size step; for example, font_size 1 gives a title range
		// of 16 to 21 and a label range of 15 to 19.
		tsMIN = 12 + DataManager.font_size*4;
		tsMAX = 17 + DataManager.font_size*4;
		csMIN = 11 + DataManager.font_size*4;
		csMAX = 15 + DataManager.font_size*4;

		// Setting all values in listview
		Video video = data.get(position);

		// Traditional Chinese shows the stored title, Simplified converts it with big5ToGb, and
		// any other language uses etitle.
		if ( Language.getLang() == Global.LANG_ZHT ) {
			title.setText(video.title);
		} else if ( Language.getLang() == Global.LANG_ZHS ) {
			title.setText(Language.big5ToGb(video.title));	
		} else {				
			title.setText(video.etitle);
		}
		
		Formatter.formatFontMedium(activity.getActivity(), title, tsMIN, tsMAX);

		ArrayList<String> klsArray = new ArrayList<String>();

		try {
			// The lookup result is read as class, subject and year at indices 0, 1 and 2.
			klsArray = DataManager.getCLArrayByCid(video.cid);
		} catch (IOException e) {
			e.printStackTrace();
		}

		kla.setText(klsArray.get(0));
		subject.setText(klsArray.get(1));
		year.setText(klsArray.get(2));
		Formatter.formatFontDemiLight(activity.getActivity(), kla, csMIN, csMAX);
		Formatter.formatFontDemiLight(activity.getActivity(), subject, csMIN, csMAX);
		Formatter.formatFontDemiLight(activity.getActivity(), year, csMIN, csMAX);
		Formatter.formatFontDemiLight(activity.getActivity(), subtitles, csMIN, csMAX);

		subtitles.setVisibility(View.INVISIBLE);
		subtitles.setText("");

		// Any value other than exactly "Y" shows the localized subtitles text.
		if (!video.subtitles.equals("Y")) {
			subtitles.setVisibility(View.VISIBLE);
			subtitles.setText( Language.getString(R.string.subtitles));	
		}

		// An empty URL shows the bundled no_pic drawable instead of going through the image
		// loader.
		if (video.imageurl.equals("")) {
			image.setImageResource(R.drawable.no_pic);
		} else {
			imageLoader.DisplayImage(video.imageurl, image);
		}

		// GONE rather than INVISIBLE, so a blank field takes no space in the row.
		title.setVisibility(title.getText().toString().equals("") ? View.GONE : View.VISIBLE);

		kla.setVisibility(kla.getText().toString().equals("") ? View.GONE : View.VISIBLE);

		subject.setVisibility(subject.getText().toString().equals("") ? View.GONE : View.VISIBLE);

		year.setVisibility(year.getText().toString().equals("") ? View.GONE : View.VISIBLE);

		if (subtitles.getText().toString().equals(""))
			subtitles.setVisibility(View.GONE);

		subtitles.setVisibility(View.GONE);

		return vi ;
	}

	/**
	 * The listener holds the Video it was built with. The cast requires the hosting activity to be
	 * a MainActivity.
	 */
	private class playButtonListener implements View.OnClickListener {

		private ProgressDialog pDialog = null;
		private Video video;

		public playButtonListener(Video video){

			this.video = video;
		}

		@Override
		public void onClick(View v) {
			((MainActivity) ProgrammeAdapter.this.activity.getActivity()).playVideo(video, false);
		}

	}
}
