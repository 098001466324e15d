/*
 * Hosts the app's main screen. On create it loads language tables from assets and sizes the
 * quality chooser for the font setting and the device. It also fetches an access key in the
 * background and acts on a saved push notification. Playback takes two steps: playVideo stores the
 * video and shows the chooser, then the standard or high button builds a keyed URL on a worker
 * thread and starts VideoPlayer, closing the chooser through a main-thread Handler. The static
 * player, header title and page flags are shared with other screens and drive back-key handling,
 * and a locale broadcast restarts the task.
 */
package com.ixlenia.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.subtitle.CaptionsView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixlenia.app.dialog_alert.DialogAlert;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.include.SharedPreferencesManager;
import com.ixlenia.app.include.VideoPlayer;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.General;
import com.ixlenia.app.session.Video;
import com.ixlenia.app.sticker.StickerPack;
import com.ixlenia.app.sticker.StickerPackDetailsActivity;
import com.ixlenia.app.sticker.StickerPackLoader;
import com.ixlenia.app.sticker.StickerPackValidator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends FragmentActivity {
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives broadcasts only while
	 * this activity exists.
	 */
	private LocaleBroadcastReceiver br = new LocaleBroadcastReceiver();
	/**
	 * phLayout and pLayout are shown and hidden together to form the quality chooser. phLayout is
	 * bound only inside setHeaderTitle, so that must run before showChooseView or closeChooseView.
	 */
	private RelativeLayout phLayout,pLayout;
	private Button btn_high, btn_standard;
	private ImageButton btn_close;
	private Video video;
	
	private ProgressDialog pDialog = null;
	/**
	 * Static flags that onKeyDown reads to pick the back-key action on the first tab.
	 */
	public static boolean isHomePage = true;
	public static boolean isSearchPage = false;
	/**
	 * Quality picked in the chooser: in formVideoUrl, 0 selects videourl_low and any other value
	 * selects videourl_hi.
	 */
	private int vType;
	public boolean isPlaying = false;
	private boolean isPlayFromDetail;
	/**
	 * Request code that onActivityResult matches against the result coming back from
	 * FullScreenActivity.
	 */
	private int FULLSCREEN_CODE = 999;
	private String current_lid;
	
	public static JZVideoPlayerStandard jzVideoPlayerStandard;
	
	private AlertDialog.Builder alert; 

	/**
	 * Written from the worker thread in getKeyUrl; stays empty when there is no network or
	 * building the key throws.
	 */
	public String key = "";
	public static TextView headerTitle;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before any of its views are inflated, hence before
        // setContentView.
        Fresco.initialize(this);
        setContentView(R.layout.activity_main);

        // Besides the title, this binds phLayout and the close button, which the chooser methods
        // need later.
        setHeaderTitle(getString(R.string.app_name));
        
        /* Listen for locale change broadcasts */
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixlenia.app.locale");
		registerReceiver(br, filter);
		
		Language.initLang(this);
		// Each asset file is read whole into a string for Language; a file that cannot be read
		// gives an empty or partial string instead of an exception.
		Language.init(MainActivity.this, readFile(this, "GB.txt"), readFile(this, "BIG5.txt"));
		
		pLayout = (RelativeLayout) findViewById(R.id.pLayout);
		// The chooser starts hidden until playVideo calls showChooseView.
		pLayout.setVisibility(View.GONE);
		
		/* Choose Bar */
		TextView txt_choose = (TextView) findViewById(R.id.txt_choose);
		btn_high = (Button) findViewById(R.id.btn_high);
		btn_high.setOnClickListener(new highButtonListener());
		btn_standard = (Button) findViewById(R.id.btn_standard);
		btn_standard.setOnClickListener(new standardButtonListener());
		
		getKeyUrl();
		
		/* Set Font Size */
		int txt_choose_size = 0;
		int txt_button_size = 0;
		if(DataManager.font_size == 1){
			txt_choose_size = 22;
			txt_button_size = 18;
		}
        else if(DataManager.font_size == 2){
			txt_choose_size = 26;
			txt_button_size = 22;
		}
		else{
			txt_choose_size = 18;
			txt_button_size = 14;
		}
		
    	if(Formatter.isTablet(this)){
			txt_choose_size = 20;
			txt_button_size = 17;

			if(DataManager.font_size == 1){
				txt_choose_size = 24;
				txt_button_size = 21;
			}
            else if(DataManager.font_size == 2){
				txt_choose_size = 28;
				txt_button_size = 25;
			}
		}
		txt_choose.setTextSize(txt_choose_size);
		btn_high.setTextSize(txt_button_size);
	    btn_standard.setTextSize(txt_button_size);
	    
	    /* Notification related */
	    String push_type = SharedPreferencesManager.getString(this, "push_type", "");
	    String extra = SharedPreferencesManager.getString(this, "extra", "");
	    // Both preferences default to empty, so nothing happens unless extra was stored. Type
	    // "100" opens extra with General.openWeb and then clears both keys, so the same link is
	    // not opened again on the next create. Type "103" only selects tab 0 and leaves the keys
	    // set.
	    if(push_type!= null && extra!=null && !extra.equals("")){
	    	if(push_type.equals("100")){
	    		General.openWeb(this, extra);
	    		SharedPreferencesManager.putString(this, "push_type", "");
	    		SharedPreferencesManager.putString(this, "extra", "");
	    		
	    	}else if(push_type.equals("103")){
	    		TabsFragment.mCurrentTab = 0;
	    	}
	    	
	    }
    }

    @Override
    protected void attachBaseContext(Context c) {
    	// The default is zh-TW, and English carries no country. Only API 24 and above wrap the
    	// base context, where updateLocale cannot change the activity's resources; older versions
    	// rely on updateLocale in onResume.
    	Locale locale = new Locale("zh", "TW");
    	// Runs before onCreate, and so before Language.initLang is called there.
    	if(Language.getLang() == Global.LANG_EN){
    		locale = new Locale("en", "");
    	}else if(Language.getLang() == Global.LANG_ZHS){
    		locale = new Locale("zh", "CN");
    	}else{
    		locale = new Locale("zh", "TW");
    	}

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    		// Associate the custom locale with a context
    		super.attachBaseContext(Language.updateLocale(c, locale));
    	} else {
    		super.attachBaseContext(c);
    	}
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Pairs with registerReceiver in onCreate; without it the receiver would stay registered
	    // after the activity is gone.
	    unregisterReceiver(br);
	}

	protected void onResume() {
		super.onResume();
		updateLocale();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first tab, back closes search through the bar's back button, asks to exit on the
		// home page, or leaves full-screen playback before going back. On any other tab it returns
		// to the home tab. A handled key returns false without passing the event to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
	    {
			if(TabsFragment.mCurrentTab == 0){
				if(MainActivity.isSearchPage){
					Button btn_back = (Button)findViewById(R.id.barbtn_back);
					btn_back.callOnClick();

				}else{
					if(MainActivity.isHomePage){
						/* EXIT Dialog */

						new AlertDialog.Builder(this)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(Language.getString(R.string.app_name))
						.setMessage(Language.getString(R.string.exit_message))
						.setPositiveButton(Language.getString(R.string.exit_ok), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// finishAffinity closes the activities of this task, and
								// System.exit then ends the process.
								finishAffinity();
								System.exit(0);
							}
						})
						.setNegativeButton(Language.getString(R.string.exit_cancel), null)
						.show();

					}else{
						if(MainActivity.jzVideoPlayerStandard != null && jzVideoPlayerStandard.isFullScreen){
							MainActivity.jzVideoPlayerStandard.backPress();
						} else{
							Button btn_back = (Button)findViewById(R.id.barbtn_back);
							btn_back.callOnClick();
						}
					}
				}
			}else{
				TabsFragment.tabHome();
			}

		    return false;
	    }
		return super.onKeyDown(keyCode, event);
	}

	public void setHeaderTitle(String _title){
		// Kept in a static field, so the title view is reachable from outside this activity.
		headerTitle = ((TextView) findViewById(R.id.headerTitleTxtVw));
		headerTitle.setText(_title);
		Formatter.setHeader(MainActivity.this, headerTitle);
		((Button)findViewById(R.id.barbtn_back)).setVisibility(View.INVISIBLE);
		phLayout = (RelativeLayout) findViewById(R.id.phLayout);
		phLayout.setVisibility(View.GONE);
		btn_close = (ImageButton) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new closeButtonListener());

	}

	public class LocaleBroadcastReceiver extends BroadcastReceiver
	{
		@Override
	    public void onReceive(Context context, Intent intent) {
			// Shows the broadcast's sender_name extra, then relaunches the activity so it is
			// rebuilt under the new language.
			Toast.makeText(context, intent.getStringExtra("sender_name"), Toast.LENGTH_LONG).show();
	    	restart();
	    }
	}

	public void restart() {
        Intent intent = getIntent();
        // NEW_TASK together with CLEAR_TASK clears the current task and starts it again from this
        // activity's own launch intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Set after startActivity returns; the new instance is created afterwards, so it reads tab
        // 3.
        TabsFragment.mCurrentTab = 3;
    }

    public static String readFile(Context context, String fileName){

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			InputStream inputStream = context.getAssets().open(fileName);
			// Copies one byte at a time until read returns -1. On IOException the bytes gathered
			// so far are kept, and toString decodes them with the platform default charset.
			int i = inputStream.read();
			while (i != -1)
			{
				outputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return outputStream.toString();
    }

    public void playVideo(Video _video, boolean _isPlayFromDetail){
		isPlayFromDetail = _isPlayFromDetail;
		video = _video;
		// formVideoUrl later reads video and isPlayFromDetail, so this call must come before
		// either quality button is pressed.
		showChooseView();
    }

    public void showChooseView(){
    	phLayout.setVisibility(View.VISIBLE);
		pLayout.setVisibility(View.VISIBLE);
    }

    public void closeChooseView(){
    	phLayout.setVisibility(View.GONE);
		pLayout.setVisibility(View.GONE);
  	}

    public void getKeyUrl() {

		// show loading bar
    	if(!DataManager.checkNetwork(MainActivity.this))
    		return;

		pDialog = ProgressDialog.show(MainActivity.this,  getString(R.string.app_name), getString(R.string.load_data));


		// fetch the server timestamp and build the access key in the background
		new Thread() {
			public void run() {
				// The finally block dismisses the loading dialog whether or not the key was built.
				try {

					// An empty server timestamp falls back to the device clock, formatted as a
					// 14-digit year-to-second string.
					String timestamp = DataManager.fetchtimestamp();
					if(timestamp.equals("")){
						Date date = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						timestamp = sdf.format(date);
					}
                    key = DataManager.key(timestamp);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// close loading bar
					pDialog.dismiss();
				}

			}
		}.start();

	}
    
    private void formVideoUrl() {
		// show loading bar
    	if(!DataManager.checkNetwork(MainActivity.this))
    		return;
		pDialog = ProgressDialog.show(MainActivity.this,  getString(R.string.app_name), getString(R.string.load_data));

		// build the video URL with a fresh key in the background
		new Thread() {
			public void run() {
				try {

					String timestamp = DataManager.fetchtimestamp();
					if(timestamp.equals("")){
						Date date = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						timestamp = sdf.format(date);
					}
				    // A fresh key is built for each play request; this local key leaves the key
				    // field untouched.
				    String key = DataManager.key(timestamp);

				    // Page views are sent only when playback did not start from the detail screen.
				    if(isPlayFromDetail == false)
						DataManager.sendPageView("" + video.lid, MainActivity.this);

					String tmp_url = "";
					// For example, with vType 1 and a key of abc, each #key# in videourl_hi
					// becomes abc.
					if(vType == 0)
						tmp_url = video.videourl_low.replace("#key#", key);
					else
						tmp_url = video.videourl_hi.replace("#key#", key);
					// This runs on the worker thread, which is why goToplayVideo closes the
					// chooser through closeChooseHandler.
					goToplayVideo(tmp_url, video);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// close loading bar
					pDialog.dismiss();
				}

			}
		}.start();
	}
    
    private class standardButtonListener implements View.OnClickListener {
    	@Override
    	public void onClick(View v) {
    		vType = 0;
    		formVideoUrl();
    	}
	}
    
    private class highButtonListener implements View.OnClickListener {
    	@Override
    	public void onClick(View v) {
    		vType = 1;
    		formVideoUrl();
    	}
	}
    
    private class closeButtonListener implements View.OnClickListener {
    	@Override
    	public void onClick(View v) {
    		closeChooseView();
    	}
	}

    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * change views even when the message is sent from a worker thread.
     */
    private Handler closeChooseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeChooseView();
		}
    };

    public void goToplayVideo(String url, Video tmp_video) {
		closeChooseHandler.sendEmptyMessage(0);
		// The built URL and the video object reach VideoPlayer as extras named url and video.
		Intent intent = new Intent(MainActivity.this, VideoPlayer.class);
		intent.putExtra("url", url);
		intent.putExtra("video", tmp_video);
		startActivity(intent);
	}
    
    private void updateLocale() {
    	// English with no country is the default; LANG_ZHT maps to zh-TW and LANG_ZHS maps to
    	// zh-CN.
    	String lang_locale = "en";
    	String country = "";
    	if(Language.getLang() == Global.LANG_ZHT){
    		lang_locale = "zh";
    		country = "TW";
    	}else if(Language.getLang() == Global.LANG_ZHS){
    		lang_locale = "zh";
    		country = "CN";
    	}

		/* Update Locale */
		Locale locale = new Locale(lang_locale, country);
	    // Sets the JVM default locale first, then builds the configuration: with LocaleList
	    // defaults from API 24, with updateConfiguration on the activity resources below that.
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    config.setLocale(locale);
		    LocaleList localeList = new LocaleList(locale);
		    LocaleList.setDefault(localeList);
		    config.setLocales(localeList);
		    getBaseContext().createConfigurationContext(config);
	    }
	    else {
		    config.setLocale(locale);
		    getResources().updateConfiguration(config,getResources().getDisplayMetrics());
	    }

        // The application resources are updated on every version, so strings loaded through the
        // application context follow the same locale.
        Resources res = getApplicationContext().getResources();
        Configuration appConfig = res.getConfiguration();
        appConfig.setLocale(locale);
        res.updateConfiguration(appConfig, res.getDisplayMetrics());

	}
    
    public void goFullScreen() {
		Intent FullScreenIntent = new Intent(this, FullScreenActivity.class);
		// The result comes back to onActivityResult under FULLSCREEN_CODE.
		startActivityForResult(FullScreenIntent, FULLSCREEN_CODE);
	}
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Only results other than RESULT_OK are passed on to super.
        if(resultCode==RESULT_OK){
            if(requestCode==FULLSCREEN_CODE && MainActivity.jzVideoPlayerStandard != null){
            		data.getBooleanExtra("isPlaying", false);
            }
        }  
        else
        	super.onActivityResult(requestCode, resultCode, data);
    }

    public void openShareActivity(String title, String URL) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// Title and URL are joined with CRLF into one plain-text message for the share chooser.
		sendIntent.putExtra(Intent.EXTRA_TEXT, title+"\r\n"+URL);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "Share URL"));
    }

    public void openVideoMenu(Video tmp_video) {
    	new DialogAlert().openDialogAlert(MainActivity.this, tmp_video);
	}

    public void setNewVideo(int quality, String video_url) {
    	if(MainActivity.jzVideoPlayerStandard != null){
    		// Records the quality globally, then asks the player to switch sources at its current
    		// playback position. With no player, nothing is recorded.
    		Global.current_quality = quality;
    		MainActivity.jzVideoPlayerStandard.onStatePreparingChangingUrl(quality, MainActivity.jzVideoPlayerStandard.getCurrentPositionWhenPlaying());
    	}
	}

    public void setSubtitle(int subtitle, String subtitle_url) {
    	if(MainActivity.jzVideoPlayerStandard != null){
    		Global.current_subtitle = subtitle;
    		// An empty URL removes the captions; any other URL is parsed as a WebVTT track.
    		if(subtitle_url.equals(""))
    			MainActivity.jzVideoPlayerStandard.setCaptions(null, null);
    		else
    			MainActivity.jzVideoPlayerStandard.setCaptions(Uri.parse(subtitle_url), CaptionsView.CMime.WEBVTT);
    	}
	}
    
    @Override
    public void onBackPressed() {
        // backPress returns true when the player handled the key, and in that case the activity's
        // default back action is skipped.
        if (MainActivity.jzVideoPlayerStandard != null && MainActivity.jzVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        if (MainActivity.jzVideoPlayerStandard != null) {
        	// Every video is released whenever the activity leaves the foreground.
        	MainActivity.jzVideoPlayerStandard.releaseAllVideos();
        }
        super.onPause();
    }
    
    public static void stopVideo(){
    	     if( MainActivity.jzVideoPlayerStandard != null)
    	     {
    	    	 // Acts only when the shared player exists and is in the playing state.
    	    	 if(  MainActivity.jzVideoPlayerStandard.currentState == JZVideoPlayerStandard.CURRENT_STATE_PLAYING )
    	    	 {
    	    		 MainActivity.jzVideoPlayerStandard.startplayvideo();
    	    	 }
    	     }
    }

    private ArrayList<StickerPack> stickerPackList;
    
    public void showSticker() {
        try {

        	Context context = getBaseContext();
            if (context != null) {
                // Packs are loaded and each one is validated. Any exception from either step is
                // caught with no action, so the details screen is simply not opened.
                stickerPackList = StickerPackLoader.fetchStickerPacks(context);


                for (StickerPack stickerPack : stickerPackList) {
                    StickerPackValidator.verifyStickerPackValidity(context, stickerPack);
                }
                if (stickerPackList.size() > 0) {
                	// The pack at index 2 is opened with the up button hidden.
                	StickerPack stickerPack = stickerPackList.get(2);

        			Intent intent = new Intent(MainActivity.this, StickerPackDetailsActivity.class);
        			intent.putExtra("show_up_button", false);
        			intent.putExtra("sticker_pack", stickerPackList.get(2));
        			startActivity(intent);
                }
            }
        } catch (Exception e) {
        }
    }
}
