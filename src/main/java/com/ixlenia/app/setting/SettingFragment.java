/*
 * Builds the settings page: language, font size and push rows, a version label, and rows that open
 * web pages. setView finds each view in mRoot, sizes its text from DataManager.font_size, shows
 * the current values and attaches click listeners. It runs from onCreateView and again after a
 * font change. The language and font rows open a three-choice dialog through
 * General.openChooseAlertDialog, and dialogChooseConfirmAction takes the chosen index with type 1
 * for language or 2 for font. Turning push off goes through General.openPushAlertDialog and
 * dialogConfirmAction. The "push_status" preference holds push state, mirrored in isPushOn and the
 * check icon.
 */
package com.ixlenia.app.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixlenia.app.Global;
import com.ixlenia.app.R;
import com.ixlenia.app.TabsFragment;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.include.SharedPreferencesManager;
import com.ixlenia.app.include.ViewSwitcher;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.General;

import java.util.Locale;

@SuppressWarnings("FieldCanBeLocal")
public class SettingFragment extends Fragment {

	/**
	 * Root view from onCreateView. setView looks up every row inside it, so setView must not run
	 * before onCreateView.
	 */
	private View mRoot;
	private ViewSwitcher viewSwitcher;
	private ImageView push_image;
	private RelativeLayout detail_layout1;
	private RelativeLayout detail_layout2;
	private boolean showFont = false;
	/**
	 * Mirrors the push_status preference. setView reloads it, and the push row and
	 * dialogConfirmAction change it.
	 */
	private boolean isPushOn = true;
    private int pass_page = -1;
    /**
     * Kept as fields so each setView run can refill them with the current language and font
     * choice.
     */
    private TextView language_value, font_value;
    private AlertDialog.Builder alert;

	/** As opened directly; the framework re-creates the fragment with it. */
	public SettingFragment() {
	}

	/**
	 * A negative pass_page makes the back listener swap views inside this page instead of jumping
	 * to tab pass_page.
	 */
	public SettingFragment(boolean showFont, int pass_page) {
		this.showFont = showFont;
        this.pass_page = pass_page;
	}

	/**
	 * Inflates with attachToRoot false because the fragment manager attaches the returned view to
	 * group itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

		/** Inflating the layout for this fragment **/
		mRoot = inflater.inflate(R.layout.setting_page, group, false);

		setView();

		return mRoot;
	}

	/**
	 * Runs from onCreateView and again from setFontSize. Each run finds the views again, reapplies
	 * sizes, reads state again and replaces each click listener instead of adding a second one.
	 */
	private void setView() {
		LinearLayout setting_layout = (LinearLayout) mRoot.findViewById(R.id.setting_layout);

		String packageName = getActivity().getBaseContext().getPackageName();
		String version;
		// If the package lookup fails, the version label shows nothing after the colon.
		try {
			version = getActivity().getBaseContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "";
		}

		// Sizes grow by 4 per font_size step. At level 0 the ranges passed to Formatter are 12 to
		// 15 for headers and values and 14 to 17 for row titles. At level 2 they are 20 to 23 and
		// 22 to 25.
		int min = 12 + (DataManager.font_size * 4);
		int max = 15 + (DataManager.font_size * 4);
		int min2 = 14 + (DataManager.font_size * 4);
		int max2 = 17 + (DataManager.font_size * 4);

		TextView header1 = (TextView) mRoot.findViewById(R.id.header1);
		Formatter.formatFontMedium(getActivity(), header1, min, max);
		RelativeLayout btn_language = (RelativeLayout) mRoot.findViewById(R.id.btn_language);
		TextView language_title = (TextView) mRoot.findViewById(R.id.language_title);
		Formatter.formatFontMedium(getActivity(), language_title, min2, max2);
        language_value = (TextView) mRoot.findViewById(R.id.language_value);
        Formatter.formatFontDemiLight(getActivity(), language_value, min, max);
        // The label follows the current language: setting_lang1 for Traditional, setting_lang2 for
        // Simplified, setting_lang3 for anything else.
        if (Language.getLang() == Global.LANG_ZHT) {
            language_value.setText(R.string.setting_lang1);
        } else if (Language.getLang() == Global.LANG_ZHS) {
            language_value.setText(R.string.setting_lang2);
        } else {
            language_value.setText(R.string.setting_lang3);
        }
        btn_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lang1 = getActivity().getString(R.string.setting_lang1);
                String lang2 = getActivity().getString(R.string.setting_lang2);
                String lang3 = getActivity().getString(R.string.setting_lang3);
                // The current language uses the numbering that dialogChooseConfirmAction reads: 2
                // for Traditional, 1 for Simplified, 0 otherwise. The final argument 1 marks this
                // as a language choice.
                int selected_value = 0;
                if (Language.getLang() == Global.LANG_ZHT) {
                    selected_value = 2;
                } else if (Language.getLang() == Global.LANG_ZHS) {
                    selected_value = 1;
                }
                General.openChooseAlertDialog(SettingFragment.this, lang1, lang2, lang3, selected_value, 1);
            }
        });

		RelativeLayout btn_font = (RelativeLayout) mRoot.findViewById(R.id.btn_font);
		TextView font_title = (TextView) mRoot.findViewById(R.id.font_title);
		Formatter.formatFontMedium(getActivity(), font_title, min2, max2);
        font_value = (TextView) mRoot.findViewById(R.id.font_value);
        Formatter.formatFontDemiLight(getActivity(), font_value, min, max);
        // font_size 2 shows setting_font1, 1 shows setting_font2, and 0 or any other value shows
        // setting_font3.
        if (DataManager.font_size == 2) {
            font_value.setText(R.string.setting_font1);
        } else if (DataManager.font_size == 1) {
            font_value.setText(R.string.setting_font2);
        } else {
            font_value.setText(R.string.setting_font3);
        }
        btn_font.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String font1 = getActivity().getString(R.string.setting_font1);
                String font2 = getActivity().getString(R.string.setting_font2);
                String font3 = getActivity().getString(R.string.setting_font3);
                // The stored font_size is passed as the current index, and type 2 sends the chosen
                // value to setFontSize through dialogChooseConfirmAction.
                int selected_value = DataManager.font_size;
                General.openChooseAlertDialog(SettingFragment.this, font1, font2, font3, selected_value, 2);
            }
        });

		RelativeLayout btn_push = (RelativeLayout) mRoot.findViewById(R.id.btn_push);
		TextView push_title = (TextView) mRoot.findViewById(R.id.push_title);
		Formatter.formatFontMedium(getActivity(), push_title, min2, max2);
		push_image = (ImageView) mRoot.findViewById(R.id.push_image);

		// With no push_status stored, push defaults to on. The preference is written as "1" and
		// the device subscribes to the topic, so later visits read the stored value instead.
		if (!SharedPreferencesManager.contains(getActivity(), "push_status")) {
			SharedPreferencesManager.putString(getActivity(), "push_status", "1");
			FirebaseMessaging.getInstance().subscribeToTopic(Global.PUSH_TOPIC);
			isPushOn = true;
		} else {
			// Only the exact string "0" means off. Any other stored value counts as on.
			if (SharedPreferencesManager.getString(getActivity(), "push_status", "1").equals("0")) {
				isPushOn = false;
			} else {
				isPushOn = true;
			}
		}
		if (isPushOn) {
			push_image.setImageResource(R.drawable.check_on);
		} else {
			push_image.setImageResource(R.drawable.check_off);
		}
		btn_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning push on takes effect immediately. Turning it off only opens a
				// confirmation dialog, and the flag, preference, topic and icon change in
				// dialogConfirmAction.
				isPushOn = !isPushOn;
				if (isPushOn) {
					SharedPreferencesManager.putString(getActivity(), "push_status", "1");
					FirebaseMessaging.getInstance().subscribeToTopic(Global.PUSH_TOPIC);
					push_image.setImageResource(R.drawable.check_on);
				} else {
					// Puts back the flag the toggle just cleared, so isPushOn and the icon stay on
					// until dialogConfirmAction runs.
					isPushOn = true;
                    General.openPushAlertDialog(SettingFragment.this);
				}
			}
		});

		TextView header2 = (TextView) mRoot.findViewById(R.id.header2);
		Formatter.formatFontMedium(getActivity(), header2, min, max);
		TextView version_value = (TextView) mRoot.findViewById(R.id.version_value);
		// The label reads as the setting_ver_title string, " : ", then the versionName.
		version_value.setText(getString(R.string.setting_ver_title) + " : " + version);
		Formatter.formatFontMedium(getActivity(), version_value, min2, max2);
		ImageButton btn_wcag = (ImageButton) mRoot.findViewById(R.id.btn_wcag);
		btn_wcag.setOnClickListener(new wcagButtonListener());

		TextView header3 = (TextView) mRoot.findViewById(R.id.header3);
		Formatter.formatFontMedium(getActivity(), header3, min, max);
		RelativeLayout btn_copyright = (RelativeLayout) mRoot.findViewById(R.id.btn_copyright);
		btn_copyright.setOnClickListener(new copyrightButtonListener());
		TextView copyright_title = (TextView) mRoot.findViewById(R.id.copyright_title);
		Formatter.formatFontMedium(getActivity(), copyright_title, min2, max2);
		RelativeLayout btn_disclaimer = (RelativeLayout) mRoot.findViewById(R.id.btn_disclaimer);
		btn_disclaimer.setOnClickListener(new disclaimerButtonListener());
        TextView disclaimer_title = (TextView) mRoot.findViewById(R.id.disclaimer_title);
        Formatter.formatFontMedium(getActivity(), disclaimer_title, min2, max2);
        RelativeLayout btn_accessibility = (RelativeLayout) mRoot.findViewById(R.id.btn_accessibility);
        btn_accessibility.setOnClickListener(new accessibilityButtonListener());
        TextView accessibility_title = (TextView) mRoot.findViewById(R.id.accessibility_title);
        Formatter.formatFontMedium(getActivity(), accessibility_title, min2, max2);
		RelativeLayout btn_privacy = (RelativeLayout) mRoot.findViewById(R.id.btn_privacy);
		btn_privacy.setOnClickListener(new privacyButtonListener());
        TextView privacy_title = (TextView) mRoot.findViewById(R.id.privacy_title);
        Formatter.formatFontMedium(getActivity(), privacy_title, min2, max2);
		RelativeLayout btn_about = (RelativeLayout) mRoot.findViewById(R.id.btn_about);
		btn_about.setOnClickListener(new aboutButtonListener());
        TextView about_title = (TextView) mRoot.findViewById(R.id.about_title);
        Formatter.formatFontMedium(getActivity(), about_title, min2, max2);
	}

	/**
	 * Every link listener below follows one pattern: parse a URL constant from Global and start an
	 * ACTION_VIEW intent. startActivity throws ActivityNotFoundException when no installed app can
	 * view the URL.
	 */
	private class wcagButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			/* wcag page */
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.ETV_W3C));
			startActivity(browserIntent);
		}
	}

	private class clearCButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

		}
	}

	private class copyrightButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			/* copyright page */
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.ETV_COPYRIGHT));
			startActivity(browserIntent);
		}
	}

	private class accessibilityButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            /* Accessibility page */
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.ETV_ACCESSIBILITY));
            startActivity(browserIntent);
        }
    }

	private class disclaimerButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			/* disclaimer page */
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.ETV_DISCLAIMER));
			startActivity(browserIntent);
		}
	}

	private class privacyButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			/* privacy page */
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.ETV_PRIVACY));
			startActivity(browserIntent);
		}
	}

	private class aboutButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			/* About us page */
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.ETV_ABOUT));
			startActivity(browserIntent);
		}
	}

    /**
     * With a negative pass_page the back press stays in this page: it swaps the view and hides both
     * detail layouts. Otherwise it jumps to tab pass_page.
     */
    private View.OnClickListener btn_back_lis = new View.OnClickListener() {

        public void onClick(View v) {
            if (pass_page < 0) {
                viewSwitcher.swap();
                detail_layout1.setVisibility(View.GONE);
                detail_layout2.setVisibility(View.GONE);
            } else {
                TabsFragment.tabPage(pass_page);
            }
        }
    };

	/**
	 * Finishes the off side of the push toggle. It clears the flag, stores "0" so the next setView
	 * reads push as off, unsubscribes from the topic and shows the off icon. It uses getActivity
	 * and push_image, so it needs an attached fragment on which setView has already run.
	 */
	public void dialogConfirmAction() {
		isPushOn = false;
		SharedPreferencesManager.putString(getActivity(), "push_status", "0");
		FirebaseMessaging.getInstance().unsubscribeFromTopic(Global.PUSH_TOPIC);
		push_image.setImageResource(R.drawable.check_off);
	}

	/**
	 * ctype selects the dialog kind (1 for language, 2 for font size) and choose is the picked
	 * index. For language, 2 is Traditional (TW), 1 is Simplified (CN), and anything else is
	 * English.
	 */
	public void dialogChooseConfirmAction(int ctype, int choose) {
        // Any ctype other than 1 or 2 is ignored.
        if (ctype == 1){
            // Language
            if (choose == 2) {
                setLanguage("zh","TW");
            } else if (choose == 1) {
                setLanguage("zh","CN");
            } else {
                setLanguage("en","");
            }
        } else if (ctype == 2) {
            // Font size
            setFontSize(choose);
        }
	}

	/**
	 * Stores the size, then reads it back into the shared DataManager.font_size that setView sizes
	 * from. It calls setView again so this page's text sizes and font label change right away,
	 * without recreating the fragment. For example, choosing 2 gives row titles 22 to 25.
	 */
	private void setFontSize(int size) {
		SharedPreferencesManager.putInt(getActivity(), "font_size", size);
		DataManager.font_size = SharedPreferencesManager.getInt(getActivity(), "font_size", 0);

        setView();
	}

    /**
     * Saves the language id under "country_id" and in Language. It then switches the default
     * Locale and updates both the fragment's resources and the application context's resources, so
     * strings load in the new language.
     */
    private void setLanguage(String lang, String country) {
        int country_id;
        // Any country other than "TW" or "CN", including the one passed for English, maps to
        // LANG_EN.
        switch (country) {
            case "TW":
                country_id = Global.LANG_ZHT;
                break;
            case "CN":
                country_id = Global.LANG_ZHS;
                break;
            default:
                country_id = Global.LANG_EN;
                break;
        }
        SharedPreferencesManager.putInt(getActivity(), "country_id", country_id);
        Language.setLang(country_id);

        Locale locale = new Locale(lang, country);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        // On API 24 and later the process default LocaleList is also replaced and the
        // configuration gets a one-entry list. Earlier versions set only the single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            getResources().updateConfiguration(config,getResources().getDisplayMetrics());
        } else {
            config.setLocale(locale);
            getResources().updateConfiguration(config,getResources().getDisplayMetrics());
        }
        // Application resources are updated apart from the fragment's, so strings loaded through
        // the application context also switch language.
        Resources resources =getActivity().getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // Components registered for the "com.ixlenia.app.locale" action are notified. The
        // sender_name extra holds the locale_changed string, looked up after the locale switch.
        Intent intent = new Intent("com.ixlenia.app.locale");
        intent.putExtra("sender_name", getString(R.string.locale_changed));
        getActivity().sendBroadcast(intent);
    }
}
