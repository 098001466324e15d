/*
 * Helpers for dialogs and outgoing intents. Every openAlert overload passes its arguments down to
 * the seven-argument version, which builds a standard AlertDialog that cannot be cancelled.
 * openPushAlertDialog and openChooseAlertDialog inflate custom layouts, size their text from
 * DataManager.font_size, and report the confirm tap back to the SettingFragment that opened them.
 * The choice dialog keeps its pending value in a static field, so only the most recently opened
 * choice dialog has a reliable value.
 */
package com.ixlenia.app.session;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.setting.SettingFragment;

public class General {

	/**
	 * One value shared by all choice dialogs: it is reset when a dialog opens, written by the row
	 * taps and read by confirm.
	 */
	private static int new_selected_value;

	public static void openAlert(Activity _act, String _title, String _msg) {
		openAlert(_act, _title, _msg, null);
	}

	/**
	 * Shows only a positive button: this overload passes a null second listener, so the cancel
	 * label is never used.
	 */
	public static void openAlert(Activity _act, String _title, String _msg, DialogInterface.OnClickListener _listener) {
		openAlert(_act, _title, _msg, _listener, R.string.alert_ok, R.string.exit_cancel);
	}

	public static void openAlert(Activity _act, String _title, String _msg, DialogInterface.OnClickListener _listener, DialogInterface.OnClickListener _listener2) {
		openAlert(_act, _title, _msg, _listener, _listener2, R.string.alert_ok, R.string.exit_cancel);
	}
	
	public static void openAlert(Activity _act, String _title, String _msg, DialogInterface.OnClickListener _listener, int _pos, int _neg) {
		openAlert(_act, _title, _msg, _listener, null, _pos, _neg);
	}

	/**
	 * Because the dialog cannot be cancelled, back and outside taps do nothing; the buttons close
	 * it even when their listener is null.
	 */
	public static void openAlert(Activity _act, String _title, String _msg, DialogInterface.OnClickListener _listener, DialogInterface.OnClickListener _listener2, int _pos, int _neg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_act);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(_msg);
		builder.setTitle(_title);
		builder.setCancelable(false);
		builder.setPositiveButton(_act.getString(_pos), _listener);
		// The negative button appears only when a second listener is given; otherwise _neg is
		// ignored.
		if(_listener2 != null) {
			builder.setNegativeButton(_act.getString(_neg), _listener2);
		}
		builder.show();
	}

	public static void openWeb(Activity act, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// The system decides which app opens the URI parsed from url.
		act.startActivity(intent);
	}
	
	public static void openShareActivity(Activity act, String body, String link){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		// Body and link are joined with CRLF into one text extra, and the chooser is titled "Share
		// URL".
		intent.putExtra(Intent.EXTRA_TEXT, body + "\r\n" + link);
		intent.setType("text/plain");
		act.startActivity(Intent.createChooser(intent, "Share URL"));
	}

	/**
	 * Cancelable, so back or an outside tap closes it without calling dialogConfirmAction.
	 */
	public static void openPushAlertDialog(final SettingFragment settingFragment) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(settingFragment.getActivity());
	    dialog.setCancelable(true);
	    LayoutInflater inflater = LayoutInflater.from(settingFragment.getActivity());

	    View layout = inflater.inflate(R.layout.cus_dialog_popup, null);

	    final AlertDialog box = dialog.create();
	    // The zero spacing drops the default padding around the custom layout; the view is set
	    // before show.
	    box.setView(layout, 0, 0, 0, 0);
        TextView title = (TextView) layout.findViewById(R.id.txtTitle_cus_d_6);
		TextView msg = (TextView) layout.findViewById(R.id.txtContent_cus_d_6);
	    TextView confirm = (TextView) layout.findViewById(R.id.txtConfirm_cus_d_6);
	    TextView cancel = (TextView) layout.findViewById(R.id.txtCancel_cus_d_6);

        // Phone and tablet sizes grow by 2 per font_size step, e.g. font_size 2 gives 18 and 24.
        // The buttons stay at 14/20.
        final int phone_size = 14 + DataManager.font_size * 2;
        final int tablet_size = 20 + DataManager.font_size * 2;

        Formatter.formatFontMedium(settingFragment.getActivity(), title, phone_size, tablet_size);
		Formatter.formatFontMedium(settingFragment.getActivity(), msg, phone_size, tablet_size);
		Formatter.formatFontDemiLight(settingFragment.getActivity(), confirm, 14, 20);
		Formatter.formatFontDemiLight(settingFragment.getActivity(), cancel, 14, 20);

	    confirm.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					// The fragment's action runs first, then the dialog is dismissed.
					settingFragment.dialogConfirmAction();
	            	box.dismiss();
	            }
	    });
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				box.dismiss();
			}
		});

	    box.show();
	}

	/**
	 * Rows map label1 to 2, label2 to 1 and label3 to 0, so the top option carries the highest
	 * value. Any other selected_value shows no radio on, and confirming without a tap returns it
	 * unchanged.
	 */
	public static void openChooseAlertDialog(final SettingFragment settingFragment, String label1, String label2, String label3, int selected_value, final int ctype) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(settingFragment.getActivity());
		dialog.setCancelable(true);
		LayoutInflater inflater = LayoutInflater.from(settingFragment.getActivity());

		View layout = inflater.inflate(R.layout.cus_dialog_choose, null);

		// Built the same way as the push dialog: cancelable, custom view, no padding.
		final AlertDialog box = dialog.create();
		box.setView(layout, 0, 0, 0, 0);
		TextView title = (TextView) layout.findViewById(R.id.txtTitle_cus_d_7);
		RelativeLayout r_btn1 = (RelativeLayout) layout.findViewById(R.id.btn1);
		TextView btn_title1 = (TextView) layout.findViewById(R.id.btn_title1);
		btn_title1.setText(label1);
		final ImageView btn_radio1 = (ImageView) layout.findViewById(R.id.btn_radio1);
		RelativeLayout r_btn2 = (RelativeLayout) layout.findViewById(R.id.btn2);
		TextView btn_title2 = (TextView) layout.findViewById(R.id.btn_title2);
		btn_title2.setText(label2);
		final ImageView btn_radio2 = (ImageView) layout.findViewById(R.id.btn_radio2);
		RelativeLayout r_btn3 = (RelativeLayout) layout.findViewById(R.id.btn3);
		TextView btn_title3 = (TextView) layout.findViewById(R.id.btn_title3);
		btn_title3.setText(label3);
		final ImageView btn_radio3 = (ImageView) layout.findViewById(R.id.btn_radio3);
		TextView confirm = (TextView) layout.findViewById(R.id.txtConfirm_cus_d_7);
		TextView cancel = (TextView) layout.findViewById(R.id.txtCancel_cus_d_7);

		// The same font_size steps as the push dialog, so the titles and option labels grow
		// together.
		final int phone_size = 14 + DataManager.font_size * 2;
		final int tablet_size = 20 + DataManager.font_size * 2;

		Formatter.formatFontMedium(settingFragment.getActivity(), title, phone_size, tablet_size);
		Formatter.formatFontMedium(settingFragment.getActivity(), btn_title1, phone_size, tablet_size);
		Formatter.formatFontMedium(settingFragment.getActivity(), btn_title2, phone_size, tablet_size);
		Formatter.formatFontMedium(settingFragment.getActivity(), btn_title3, phone_size, tablet_size);
		Formatter.formatFontDemiLight(settingFragment.getActivity(), confirm, 14, 20);
		Formatter.formatFontDemiLight(settingFragment.getActivity(), cancel, 14, 20);

		btn_radio1.setImageResource(R.drawable.radio_off);
		if(selected_value == 2) btn_radio1.setImageResource(R.drawable.radio_on);
		btn_radio2.setImageResource(R.drawable.radio_off);
		if(selected_value == 1) btn_radio2.setImageResource(R.drawable.radio_on);
		btn_radio3.setImageResource(R.drawable.radio_off);
		if(selected_value == 0) btn_radio3.setImageResource(R.drawable.radio_on);
		// Resets the static field, which otherwise still holds the last dialog's choice.
		new_selected_value = selected_value;

		// Each row tap stores its value and redraws all three radios, so exactly one shows as on.
		r_btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new_selected_value = 2;
				btn_radio1.setImageResource(R.drawable.radio_on);
				btn_radio2.setImageResource(R.drawable.radio_off);
				btn_radio3.setImageResource(R.drawable.radio_off);
			}
		});
		r_btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new_selected_value = 1;
				btn_radio1.setImageResource(R.drawable.radio_off);
				btn_radio2.setImageResource(R.drawable.radio_on);
				btn_radio3.setImageResource(R.drawable.radio_off);
			}
		});
		r_btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new_selected_value = 0;
				btn_radio1.setImageResource(R.drawable.radio_off);
				btn_radio2.setImageResource(R.drawable.radio_off);
				btn_radio3.setImageResource(R.drawable.radio_on);
			}
		});

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ctype is passed back unchanged so the fragment knows which setting the value is
				// for.
				settingFragment.dialogChooseConfirmAction(ctype, new_selected_value);
				box.dismiss();
			}
		});
		// Cancel leaves any tapped value in the static field; the next open overwrites it.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				box.dismiss();
			}
		});

		box.show();
	}
}
