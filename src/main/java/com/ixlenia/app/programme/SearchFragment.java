/*
 * Runs a video search screen in the tab_1 container, searching either by typed keyword or by a
 * chain of three spinners (kla, subject, level) backed by a TreeList. Each submit listener records
 * its mode in the shared type field, shows a progress dialog and runs DataManager.searchVideoList
 * on a new thread. That thread dismisses the dialog and posts to searchHandler, which reads the
 * results from DataManager on the main thread and replaces tab_1 with a ProgrammeFragment. The
 * header back button instead fills tab_1 with the latest videos. onCreateView must run before any
 * listener fires, since it sets every view, activity, fragment manager and input manager field
 * they use.
 */
package com.ixlenia.app.programme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlenia.app.Global;
import com.ixlenia.app.MainActivity;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.include.Utils;
import com.ixlenia.app.include.ViewSwitcher;
import com.ixlenia.app.session.Curriculum;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.TreeList;
import com.ixlenia.app.session.Video;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {
	private View mRoot;
	private Activity activity;
	private FragmentManager fm;
	private InputMethodManager mgr;

	private ViewSwitcher viewSwitcher;

	private RelativeLayout btn_search_title;
	private RelativeLayout btn_search_category;
	private TextView btn_search_title_txt;
	private TextView btn_search_category_txt;
	private ImageView btn_search_title_radio;
	private ImageView btn_search_category_radio;

	private EditText et_search_title;
	/**
	 * search_title and the search_* ids are written on the UI thread before a worker starts, then
	 * read by that worker and by searchHandler after onClick has returned.
	 */
	private String search_title;
	private int search_cid;
	private int search_kla_id;
	private int search_subject_id;
	private int search_level_id;
	private Spinner sp_kla;
	private Spinner sp_subject;
	private Spinner sp_level;
	private TreeList treeList;

	// 0 for keywords, 1 for category
	private int type;
	/**
	 * Set by each submit listener just before its worker starts, and dismissed from that worker's
	 * finally block.
	 */
	private ProgressDialog pDialog = null;

	/**
	 * Built without a Looper argument, so it binds to the thread that creates the fragment, the
	 * main thread, where fragment transactions are allowed. The message body is ignored and the
	 * branch comes from type.
	 */
	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<Video> list;

			// Keyword mode asks for the search list with no curriculum filter. Category mode first
			// looks up sub-curricula for the ids the category submit stored, which arrive as
			// decimal strings, so an id of 0 is passed as "0".
			if (type == 0) {
				list = DataManager.getSearchList(null);
			} else {
				ArrayList<Curriculum> curriculums = DataManager.getSubCLByKla(
						search_kla_id + "", search_subject_id + "",
						search_level_id + "");
				list = DataManager.getSearchList(curriculums);
			}

			// The true flag and the search title mark this as a result list, unlike the
			// latest-videos list that the back button builds with false and an empty title.
			ProgrammeFragment newContent = new ProgrammeFragment(list, true,
					search_title);
			// Uses the same container and tag "0" as the back button, so either path replaces
			// whatever fragment holds tab_1. Allowing state loss, as the user may have left the
			// app while the search ran.
			fm.beginTransaction().replace(R.id.tab_1, newContent, "0").commitAllowingStateLoss();
		}
	};

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public SearchFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRoot = inflater.inflate(R.layout.search_page, container, false);

		activity = getActivity();
		fm = getFragmentManager();

		LinearLayout search_layout = (LinearLayout) mRoot
				.findViewById(R.id.search_layout);
		BitmapDrawable bg = new BitmapDrawable(this.getResources(),
				Utils.readBitMap(getActivity(), R.drawable.about_bg));
		// setBackground only exists from API 16 (JELLY_BEAN), so older devices use the older
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			search_layout.setBackgroundDrawable(bg);
		} else {
			search_layout.setBackground(bg);
		}

		ViewGroup container_layout = (ViewGroup) mRoot
				.findViewById(R.id.search_container);
		// Both radio listeners call swap on this, so the panel shown depends on taps alternating.
		// Each listener disables its own button, so the same one cannot be tapped twice in a row.
		viewSwitcher = new ViewSwitcher(container_layout);

		btn_search_title = (RelativeLayout) mRoot
				.findViewById(R.id.btn_search_title);
		btn_search_title
				.setOnClickListener(new searchTitleButtonListener());
		btn_search_category = (RelativeLayout) mRoot
				.findViewById(R.id.btn_search_category);
		btn_search_category
				.setOnClickListener(new searchCategoryButtonListener());

		// The starting state matches what searchCategoryButtonListener sets: category radio on and
		// its label in the medium font, and only the title button can be tapped.
		btn_search_title.setEnabled(true);
		btn_search_category.setEnabled(false);

		btn_search_title_radio = (ImageView) mRoot
				.findViewById(R.id.btn_search_title_radio);
		btn_search_category_radio = (ImageView) mRoot
				.findViewById(R.id.btn_search_category_radio);

		btn_search_title_radio.setImageResource(R.drawable.radio_off);
		btn_search_category_radio.setImageResource(R.drawable.radio_on);

		btn_search_title_txt = (TextView) mRoot
				.findViewById(R.id.btn_search_title_txt);
		btn_search_category_txt = (TextView) mRoot
				.findViewById(R.id.btn_search_category_txt);

		et_search_title = (EditText) mRoot.findViewById(R.id.et_searchtxt);
		mgr = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is a request the input method may ignore.
		mgr.showSoftInput(et_search_title, InputMethodManager.SHOW_IMPLICIT);
		Button btn_st_submit = (Button) mRoot.findViewById(R.id.btn_st_submit);
		btn_st_submit.setOnClickListener(new stSubmitButtonListener());

		sp_kla = (Spinner) mRoot.findViewById(R.id.sp_kla);
		sp_subject = (Spinner) mRoot.findViewById(R.id.sp_subject);
		sp_level = (Spinner) mRoot.findViewById(R.id.sp_level);
		treeList = new TreeList();
		// The KLA adapter first goes on all three spinners. The subject and level adapters are
		// replaced whenever klaSPListener and subjectSPListener fire.
		ArrayList<String> KLAList = treeList.getKLAList();

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				this.getActivity(), android.R.layout.simple_spinner_item,
				KLAList);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp_kla.setAdapter(dataAdapter);
		sp_subject.setAdapter(dataAdapter);
		sp_level.setAdapter(dataAdapter);

		// The kla listener rebuilds the subject spinner and the subject listener rebuilds the
		// level spinner, giving the chain kla, subject, level.
		sp_kla.setOnItemSelectedListener(new klaSPListener());
		sp_subject.setOnItemSelectedListener(new subjectSPListener());
		sp_level.setOnItemSelectedListener(new levelSPListener());

		Button btn_sp_submit = (Button) mRoot.findViewById(R.id.btn_sp_submit);
		btn_sp_submit.setOnClickListener(new spSubmitButtonListener());

		// set font size
		int searchTitleFontSize = 16 + DataManager.font_size * 2;

		TextView search_title = (TextView) mRoot.findViewById(R.id.search_title);
		Formatter.formatFontMedium(getActivity(), search_title,
				searchTitleFontSize, searchTitleFontSize + 4);

		// Phones get 14, 18 or 22 for font_size 0, 1 or 2, and tablets get 17, 21 or 25. Any other
		// font_size keeps the base 14 or 17.
		int buttonFontSize = 14;
		if (DataManager.font_size == 1) {
			buttonFontSize = 18;
		} else if (DataManager.font_size == 2) {
			buttonFontSize = 22;
		}
		if (Formatter.isTablet(getActivity())) {
			buttonFontSize = 17;
			if (DataManager.font_size == 1) {
				buttonFontSize = 21;
			} else if (DataManager.font_size == 2) {
				buttonFontSize = 25;
			}
		}
		btn_search_title_txt.setTextSize(buttonFontSize);
		btn_search_category_txt.setTextSize(buttonFontSize);

		btn_search_title_txt.setTypeface(Formatter.fontLight);
		btn_search_category_txt.setTypeface(Formatter.fontMedium);

		et_search_title.setTextSize(buttonFontSize);
		et_search_title.setTypeface(Formatter.fontLight);

		btn_st_submit.setTextSize(buttonFontSize);
		btn_sp_submit.setTextSize(buttonFontSize);
		btn_st_submit.setTypeface(Formatter.fontRegular);
		btn_sp_submit.setTypeface(Formatter.fontRegular);

		// Needs the fragment attached, because setHeaderTitle searches the activity's window
		// rather than mRoot.
		setHeaderTitle(getString(R.string.programme_title));

		return mRoot;
	}

	/**
	 * The header views belong to the hosting activity, so this replaces the shared back button's
	 * listener with this fragment's own and hides the refresh button.
	 */
	public void setHeaderTitle(String title) {
		TextView titleVw = (TextView) getActivity().getWindow().findViewById(
				R.id.headerTitleTxtVw);
		titleVw.setText(title);
		Formatter.setHeader(getActivity(), titleVw);

		Button barBackBtn = (Button) getActivity().getWindow().findViewById(
				R.id.barbtn_back);
		barBackBtn.setText(getString(R.string.back));
		barBackBtn.setOnClickListener(new backButtonListener());
		barBackBtn.setVisibility(View.VISIBLE);

		Button barRefreshBtn = (Button) getActivity().getWindow().findViewById(
				R.id.barbtn_refresh);
		barRefreshBtn.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Static flag, set on every resume; nothing in this class clears it.
		MainActivity.isSearchPage = true;
	}

	private class levelSPListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Stores the level position in treeList, where the category submit reads it back
			// through getLevel.
			treeList.setLevel(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class subjectSPListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Rebuilds the level spinner for the chosen subject position. Position 0, or a level
			// list with only one entry, leaves it disabled and showing that entry.
			List<String> levelList = treeList.getLevelList(position);

			ArrayAdapter<String> levelAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item,
					levelList);
			levelAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_level.setAdapter(levelAdapter);
			sp_level.setEnabled(true);
			sp_level.setClickable(true);

			// The spinner is enabled first and then possibly disabled, so choosing a real subject
			// turns a spinner disabled by an earlier choice back on.
			if (position == 0 || levelList.size() == 1) {
				sp_level.setEnabled(false);
				sp_level.setClickable(false);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class klaSPListener implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			List<String> subjectList = treeList.getSubjectList(position);

			ArrayAdapter<String> subjectAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item,
					subjectList);
			subjectAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_subject.setAdapter(subjectAdapter);
			sp_subject.setEnabled(true);
			sp_subject.setClickable(true);

			// Follows the same rule as the level spinner: position 0, or a one-entry subject list,
			// leaves the subject spinner disabled.
			if (position == 0 || subjectList.size() == 1) {
				sp_subject.setEnabled(false);
				sp_subject.setClickable(false);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class backButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The keyboard is hidden before the fragment leaves tab_1, using the edit text's
			// window token.
			mgr.hideSoftInputFromWindow(et_search_title.getWindowToken(), 0);
			ArrayList<Video> list = DataManager
					.getLatestVideos(Global.VIDEOS_NUMBER);
			ProgrammeFragment newContent = new ProgrammeFragment(list, false,
					"");
			// Replaces tab_1 under the same tag "0" as the search results. It uses plain commit,
			// unlike the handler, because it runs straight from a user tap.
			fm.beginTransaction().replace(R.id.tab_1, newContent, "0").commit();
			// v is the shared header back button. INVISIBLE keeps its place in the header bar.
			v.setVisibility(View.INVISIBLE);
		}
	}

	private class searchTitleButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			viewSwitcher.swap();
			btn_search_title.setEnabled(false);
			btn_search_category.setEnabled(true);
			btn_search_title_radio.setImageResource(R.drawable.radio_on);
			btn_search_category_radio.setImageResource(R.drawable.radio_off);

			btn_search_title_txt.setTypeface(Formatter.fontMedium);
			btn_search_category_txt.setTypeface(Formatter.fontLight);
		}
	}

	private class searchCategoryButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			mgr.hideSoftInputFromWindow(et_search_title.getWindowToken(), 0);
			viewSwitcher.swap();
			btn_search_title.setEnabled(true);
			btn_search_category.setEnabled(false);
			btn_search_title_radio.setImageResource(R.drawable.radio_off);
			btn_search_category_radio.setImageResource(R.drawable.radio_on);

			btn_search_title_txt.setTypeface(Formatter.fontLight);
			btn_search_category_txt.setTypeface(Formatter.fontMedium);
		}
	}

	private class stSubmitButtonListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// type is set before the empty check, so an empty title returns with type 0 but starts
			// no search.
			type = 0;
			mgr.hideSoftInputFromWindow(et_search_title.getWindowToken(), 0);
			String title = et_search_title.getText().toString();

			AlertDialog.Builder _dialogBuilder = new AlertDialog.Builder(
					activity);
			_dialogBuilder.setTitle(getResources().getText(R.string.app_name));
			_dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
			_dialogBuilder.setPositiveButton(
					getResources().getText(R.string.alert_ok), null);

			// Only an exact empty string is rejected, so a title made only of spaces is still
			// searched.
			if (title.equals("")) {
				_dialogBuilder.setMessage(getResources().getText(
						R.string.search_name_alert));
				_dialogBuilder.show();
				return;
			}

			pDialog = ProgressDialog.show(getActivity(),
					getActivity().getString(R.string.app_name),
					getActivity().getString(R.string.load_data));
			// Kept in a field because the worker and searchHandler read it after onClick returns.
			search_title = title;
			Thread thread = new Thread() {
				public void run() {
					try {
						DataManager.searchVideoList(0, search_title, null);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Inside finally, so the dialog closes and the result screen opens even
						// when the search throws. The handler then builds its list from whatever
						// DataManager holds.
						pDialog.dismiss();
						searchHandler.sendEmptyMessage(0);
					}
				}
			};
			thread.start();
			// v is this submit button. It stays hidden for the rest of the fragment's life.
			v.setVisibility(View.INVISIBLE);
		}
	}

	private class spSubmitButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			type = 1;
			// These nodes reflect the spinner selections held in treeList.
			TreeList.Tree kla = treeList.getKla();
			TreeList.Tree subject = treeList.getSubject();
			TreeList.Tree level = treeList.getLevel();

			AlertDialog.Builder _dialogBuilder = new AlertDialog.Builder(
					activity);
			_dialogBuilder.setTitle(getResources().getText(R.string.app_name));
			_dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
			_dialogBuilder.setPositiveButton(
					getResources().getText(R.string.alert_ok), null);

			// Only KLA is required. A missing subject or level becomes a null id in the lookup
			// below.
			if (kla == null) {
				_dialogBuilder.setMessage(getResources().getText(
						R.string.search_kla_alert));
				_dialogBuilder.show();
				return;
			}

			String kla_id = (kla != null ? kla.id + "" : null);
			String subject_id = (subject != null ? subject.id + "" : null);
			String level_id = (level != null ? level.id + "" : null);

			// Runs on the UI thread before the progress dialog appears. The first matching
			// curriculum then supplies the title and every id used later.
			ArrayList<Curriculum> CLByKla = DataManager.getCLByKla(kla_id,
					subject_id, level_id);
			DataManager.getVideosByCid(CLByKla);

			Curriculum curriculum = CLByKla.get(0);
			// Traditional Chinese shows kla_title as stored, simplified Chinese converts it with
			// big5ToGb, and every other language uses kla_etitle.
			if (Language.getLang() == Global.LANG_ZHT)
				search_title = curriculum.kla_title;
			else if (Language.getLang() == Global.LANG_ZHS) {
				search_title = Language.big5ToGb(curriculum.kla_title);
			} else {
				search_title = curriculum.kla_etitle;
			}

			pDialog = ProgressDialog.show(getActivity(),
					getActivity().getString(R.string.app_name),
					getActivity().getString(R.string.load_data));
			// Copied into fields so the worker thread and searchHandler can read them after
			// onClick returns.
			search_cid = curriculum.cid;
			search_kla_id = curriculum.kla_id;
			search_subject_id = curriculum.subject_id;
			search_level_id = curriculum.level_id;
			Thread thread = new Thread() {
				public void run() {
					try {
						DataManager.searchVideoList(search_cid, null, null);
						// An id of 0 skips sending that level. For example, a curriculum with
						// subject_id 0 sends only its kla and level ids. getActivity is called
						// here from the worker thread.
						if (search_kla_id != 0)
							DataManager.sendCurriculum("kla", search_kla_id + "",
									getActivity());
						if (search_subject_id != 0)
							DataManager.sendCurriculum("subject",
									search_subject_id + "", getActivity());
						if (search_level_id != 0)
							DataManager.sendCurriculum("level", search_level_id
									+ "", getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Inside finally, so the dialog closes and the handler is posted even if
						// the search or a send throws.
						pDialog.dismiss();
						searchHandler.sendEmptyMessage(0);
					}
				}
			};
			thread.start();
			// Hides this submit button once its search has started.
			v.setVisibility(View.INVISIBLE);
		}
	}
}
