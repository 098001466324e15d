/*
 * Shows a bottom action sheet for one video, with a quality panel and a subtitle panel behind a
 * main menu. openDialogAlert works out the current subtitle URL from Global.current_subtitle and
 * stores it in Global.current_subtitle_link. It then builds one row per available option through
 * setOptionView and wires the header rows to slide their panel in. Choosing a row that is not
 * current calls back into MainActivity and closes the dialog, so the passed activity has to be a
 * MainActivity.
 */
package com.ixlenia.app.dialog_alert;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenia.app.Global;
import com.ixlenia.app.MainActivity;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.Video;

public class DialogAlert {

	public void openDialogAlert(Activity activity, Video video) {

		// With no video nothing is built or shown.
		if (video == null) {
			return;
		}

		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_actionsheet);

		final LinearLayout menu_item = (LinearLayout) dialog.findViewById(R.id.menu_item);
		final LinearLayout menu_quality_item = (LinearLayout) dialog.findViewById(R.id.menu_quality_item);
		final LinearLayout menu_subtitle_item = (LinearLayout) dialog.findViewById(R.id.menu_subtitle_item);

		final LinearLayout layAllQuality_item = (LinearLayout) dialog.findViewById(R.id.layAllQuality_item);
		final LinearLayout layAllSubtitle_item = (LinearLayout) dialog.findViewById(R.id.layAllSubtitle_item);

		final TextView currentQuality = (TextView) dialog.findViewById(R.id.currentQuality);
		final TextView currentSubtitle = (TextView) dialog.findViewById(R.id.currentSubtitle);

		OnClickListener mainClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};

		// Text size table for font steps 0, 1 and 2: 14, 18 and 22 on phones, 17, 21 and 25 on
		// tablets. Any other step keeps the base size.
		int font_size = 14;
		if (DataManager.font_size == 1) {
			font_size = 18;
		} else if (DataManager.font_size == 2) {
			font_size = 22;
		}

		if (Formatter.isTablet(activity)) {
			font_size = 17;

			if (DataManager.font_size == 1) {
				font_size = 21;
			} else if (DataManager.font_size == 2) {
				font_size = 25;
			}
		}

		// quality select
		menu_quality_item.setVisibility(View.GONE);
		// The panel starts hidden, shifted down by alert_bottom_layout and fully transparent, so
		// the later animate() call slides it up and fades it in.
		menu_quality_item.setTranslationY(activity.getResources().getDimension(R.dimen.alert_bottom_layout));
		menu_quality_item.setAlpha(0.0f);

		layAllQuality_item.removeAllViews();

		// The URL stays empty when current_subtitle is 0 (no subtitle) or outside 1 to 9.
		String subtitle_file = "";
		switch (Global.current_subtitle) {
		case 1:
			subtitle_file = video.subtitle_tc;
			break;
		case 2:
			subtitle_file = video.subtitle_sc;
			break;
		case 3:
			subtitle_file = video.subtitle_en;
			break;
		case 4:
			subtitle_file = video.subtitle_ind;
			break;
		case 5:
			subtitle_file = video.subtitle_hi;
			break;
		case 6:
			subtitle_file = video.subtitle_ne;
			break;
		case 7:
			subtitle_file = video.subtitle_tl;
			break;
		case 8:
			subtitle_file = video.subtitle_th;
			break;
		case 9:
			subtitle_file = video.subtitle_ur;
			break;
		}

		// Stored before the rows are built, so the global reflects the subtitle active when the
		// sheet opened.
		Global.current_subtitle_link = subtitle_file;
		// Quality rows are added only for non-empty URLs: type 0 is the HD stream, type 1 the
		// other. Both pass the current subtitle file as the url argument, not a video URL.
		if ((video.videourl_hd != null) && !(video.videourl_hd.equals(""))) {
			View itemView = setOptionView(activity, dialog, true, currentQuality, 0, subtitle_file,
					Global.current_quality == 0, activity.getString(R.string.video_quality_h));
			layAllQuality_item.addView(itemView);
		}
		if ((video.videourl_hi != null) && !(video.videourl_hi.equals(""))) {
			View itemView = setOptionView(activity, dialog, true, currentQuality, 1, subtitle_file,
					Global.current_quality == 1, activity.getString(R.string.video_quality_m));
			layAllQuality_item.addView(itemView);
		}

		// Tapping the quality header hides the main menu and animates the quality panel into
		// place.
		dialog.findViewById(R.id.layQuality_item).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu_item.setVisibility(View.GONE);
				menu_quality_item.setVisibility(View.VISIBLE);
				menu_quality_item.animate().translationY(0).alpha(1.0f);
			}
		});

		// subtitle select

		if (video.subtitles.equals("Y")) {

			// This branch runs only when video.subtitles is exactly "Y". The panel gets the same
			// hidden, offset start as the quality panel.
			menu_subtitle_item.setVisibility(View.GONE);
			menu_subtitle_item.setTranslationY(activity.getResources().getDimension(R.dimen.alert_bottom_layout));
			menu_subtitle_item.setAlpha(0.0f);

			layAllSubtitle_item.removeAllViews();

			// The "no subtitle" row comes first, with type 0 and an empty URL, and is added
			// whenever subtitles are enabled.
			View itemView = setOptionView(activity, dialog, false, currentSubtitle, 0, "",
					Global.current_subtitle == 0, activity.getString(R.string.video_subtitle_no));
			layAllSubtitle_item.addView(itemView);

			// Each language row uses the same index as the switch above, so the row whose type
			// equals Global.current_subtitle is the one marked as current.
			if ((video.subtitle_tc != null) && !(video.subtitle_tc.equals(""))) {
				itemView = setOptionView(activity, dialog, false, currentSubtitle, 1, video.subtitle_tc,
						Global.current_subtitle == 1, activity.getString(R.string.video_subtitle_tc));
				layAllSubtitle_item.addView(itemView);
			}
			if ((video.subtitle_sc != null) && !(video.subtitle_sc.equals(""))) {
				itemView = setOptionView(activity, dialog, false, currentSubtitle, 2, video.subtitle_sc,
						Global.current_subtitle == 2, activity.getString(R.string.video_subtitle_sc));
				layAllSubtitle_item.addView(itemView);
			}
			if ((video.subtitle_en != null) && !(video.subtitle_en.equals(""))) {
				itemView = setOptionView(activity, dialog, false, currentSubtitle, 3, video.subtitle_en,
						Global.current_subtitle == 3, activity.getString(R.string.video_subtitle_en));
				layAllSubtitle_item.addView(itemView);
			}
			if ((video.subtitle_ind != null) && !(video.subtitle_ind.equals(""))) {
				itemView = setOptionView(activity, dialog, false, currentSubtitle, 4, video.subtitle_ind,
						Global.current_subtitle == 4, activity.getString(R.string.video_subtitle_ind));
				layAllSubtitle_item.addView(itemView);
			}
			if ((video.subtitle_hi != null) && !(video.subtitle_hi.equals(""))) {
				itemView = setOptionView(activity, dialog, false, currentSubtitle, 5, video.subtitle_hi,
						Global.current_subtitle == 5, activity.getString(R.string.video_subtitle_hi));
				layAllSubtitle_item.addView(itemView);
			}
			if ((video.subtitle_ne != null) && !(video.subtitle_ne.equals(""))) {
				itemView = setOptionView(activity, dialog, false, currentSubtitle, 6, video.subtitle_ne,
						Global.current_subtitle == 6, activity.getString(R.string.video_subtitle_ne));
				layAllSubtitle_item.addView(itemView);
			}
			if ((video.subtitle_tl != null) && !(video.subtitle_tl.equals(""))) {
				itemView = setOptionView(activity, dialog, false, currentSubtitle, 7, video.subtitle_tl,
						Global.current_subtitle == 7, activity.getString(R.string.video_subtitle_tl));
				layAllSubtitle_item.addView(itemView);
			}
			if ((video.subtitle_th != null) && !(video.subtitle_th.equals(""))) {
				itemView = setOptionView(activity, dialog, false, currentSubtitle, 8, video.subtitle_th,
						Global.current_subtitle == 8, activity.getString(R.string.video_subtitle_th));
				layAllSubtitle_item.addView(itemView);
			}
			if ((video.subtitle_ur != null) && !(video.subtitle_ur.equals(""))) {
				itemView = setOptionView(activity, dialog, false, currentSubtitle, 9, video.subtitle_ur,
						Global.current_subtitle == 9, activity.getString(R.string.video_subtitle_ur));
				layAllSubtitle_item.addView(itemView);
			}

			dialog.findViewById(R.id.laySubtitle_item).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menu_item.setVisibility(View.GONE);
					menu_subtitle_item.setVisibility(View.VISIBLE);
					menu_subtitle_item.animate().translationY(0).alpha(1.0f);
				}
			});
		} else {
			// Without subtitles both the header row and its panel are removed from the layout.
			dialog.findViewById(R.id.laySubtitle_item).setVisibility(View.GONE);
			menu_subtitle_item.setVisibility(View.GONE);
		}

		((TextView) dialog.findViewById(R.id.labQuality)).setTextSize(font_size);
		((TextView) dialog.findViewById(R.id.currentQuality)).setTextSize(font_size);

		((TextView) dialog.findViewById(R.id.labSubtitle)).setTextSize(font_size);
		((TextView) dialog.findViewById(R.id.currentSubtitle)).setTextSize(font_size);

		((TextView) dialog.findViewById(R.id.menu_labQuality)).setTextSize(font_size);
		((TextView) dialog.findViewById(R.id.menu_labSubtitle)).setTextSize(font_size);

		// The main menu gets the same slide-up and fade-in when the sheet first appears.
		menu_item.setTranslationY(activity.getResources().getDimension(R.dimen.alert_bottom_layout));
		menu_item.setAlpha(0.0f);

		menu_item.animate().translationY(0).alpha(1.0f);

		// Tapping the outer container closes the sheet without changing anything.
		dialog.findViewById(R.id.DialogMain_item).setOnClickListener(mainClickListener);

		// show without focus so the activity's system UI visibility can be copied before focus is taken
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		dialog.show();

		// This copy only works after show(), because the dialog's decor view exists only then.
		int flag = activity.getWindow().getDecorView().getSystemUiVisibility();
		dialog.getWindow().getDecorView().setSystemUiVisibility(flag);

		// Focus is restored once the flags match, so rows and taps inside the dialog work
		// normally.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

	}

	/**
	 * Builds one selectable row, sized with the same font table as the sheet. If the row is
	 * current, it writes its label into currentView (the header's current-value text), shows the
	 * check image, and a tap only dismisses the dialog. Any other row hides the check image. On
	 * tap, it passes type and url to MainActivity: setNewVideo for quality rows, setSubtitle for
	 * subtitle rows. Then it dismisses the dialog.
	 */
	public View setOptionView(final Activity mActivity, final Dialog lDialog, final boolean isQuality,
			final TextView currentView, final int type, final String url, boolean isCurrent, String text) {

		int font_size = 14;
		if (DataManager.font_size == 1) {
			font_size = 18;
		} else if (DataManager.font_size == 2) {
			font_size = 22;
		}

		if (Formatter.isTablet(mActivity)) {
			font_size = 17;

			if (DataManager.font_size == 1) {
				font_size = 21;
			} else if (DataManager.font_size == 2) {
				font_size = 25;
			}
		}

		// The row is inflated without a parent; the caller attaches it with addView.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.view_setting_select_item, null);
		((TextView) view.findViewById(R.id.txt_option)).setText(text);
		((TextView) view.findViewById(R.id.txt_option)).setTextSize(font_size);
		if (isCurrent) {
			currentView.setText(text);
			view.findViewById(R.id.img_option).setVisibility(View.VISIBLE);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					lDialog.dismiss();
				}
			});
		} else {
			view.findViewById(R.id.img_option).setVisibility(View.INVISIBLE);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cast assumes the host is a MainActivity; any other activity fails with a
					// ClassCastException at tap time.
					if (isQuality) {
						((MainActivity) mActivity).setNewVideo(type, url);
					} else {
						((MainActivity) mActivity).setSubtitle(type, url);
					}
					lDialog.dismiss();
				}
			});
		}
		return view;
	}
}
