/*
 * Shows the detail screen for one programme video: title, description, view and like counts, a
 * cover image, a video player and a list of bookmarks that seek the player. The video, the
 * programme list, a two-entry statistics list and the search state come in as fragment arguments
 * and are read back in onCreate. setView binds every view from onCreateView and refreshView, and
 * starts a worker thread that refetches the statistics. That thread, and the one started by the
 * like button, replace staList and then post to setStatisticHandler, which redraws the counts and
 * the like button. The back button swaps this fragment for a ProgrammeFragment rebuilt from the
 * kept list and search state.
 */
package com.ixlenia.app.programme;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerStandard;

import com.ixlenia.app.Global;
import com.ixlenia.app.MainActivity;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.ImageLoader;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.General;
import com.ixlenia.app.session.Video;
import com.ixlenia.app.session.VideoBookmark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ProgrammeDetail extends Fragment {
	private Video video;
  
  /**
   * Programme list handed back to ProgrammeFragment when the back button is pressed; it is not
   * shown here.
   */
  private ArrayList<Video> list;
  /**
   * Statistics as used below: index 0 is the view count and index 1 the like count. Worker threads
   * replace the whole list, and the handler reads it afterwards.
   */
  private ArrayList<Integer> staList;
  public ImageLoader imageLoader; 
  /**
   * Search state is kept only so the back button can rebuild the list screen as it was.
   */
  private boolean is_search;
  private String searchStr;
	private View mRoot;	 
  private TextView views, likes;
  private ImageButton likes_btn;
  private FrameLayout pd_video_top;
  private JZVideoPlayerStandard jzVideoPlayerStandard;
  private LinearLayout listBookmark;
	
	/**
	 * Fragments need a public no-argument constructor for re-creation; the fields are then filled
	 * from the saved arguments in onCreate.
	 */
	public ProgrammeDetail() {
	}

	/** Kept as arguments, so the framework can re-create this fragment with them. */
	public ProgrammeDetail(Video video, ArrayList<Video> list, ArrayList<Integer> staList, boolean is_search, String searchStr) {
		super();
		// These key names must match the ones read back in onCreate.
		Bundle args = new Bundle();
		args.putSerializable("video", video);
		args.putSerializable("list", list);
		args.putIntegerArrayList("staList", staList);
		args.putBoolean("is_search", is_search);
		args.putString("searchStr", searchStr);
		setArguments(args);
	}
  
  @Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
    // The unchecked cast of "list" relies on the constructor having stored an ArrayList of Video
    // under that key.
    video = (Video) getArguments().getSerializable("video");
    list = (ArrayList<Video>) getArguments().getSerializable("list");
    staList = getArguments().getIntegerArrayList("staList");
    is_search = getArguments().getBoolean("is_search");
    searchStr = getArguments().getString("searchStr");
    imageLoader = new ImageLoader(getActivity().getApplicationContext());
    
	}
  
  @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mRoot = inflater.inflate(R.layout.programme_detail, container, false);
    setView(); 
		return mRoot;
	} 
	
	/**
	 * Binds every view and listener of the layout, sets up the player, and starts a statistics
	 * fetch when the network is up. It may run more than once through refreshView, so each section
	 * resets its own state.
	 */
	private void setView() {
    views = (TextView) mRoot.findViewById(R.id.pd_views);
    likes = (TextView) mRoot.findViewById(R.id.pd_likes);
    TextView title = (TextView) mRoot.findViewById(R.id.pd_title);
    TextView desc = (TextView) mRoot.findViewById(R.id.pd_desc);
    ImageView image = (ImageView) mRoot.findViewById(R.id.pd_image);
    likes_btn = (ImageButton) mRoot.findViewById(R.id.pd_btn_likes);
    ImageButton play_btn = (ImageButton) mRoot.findViewById(R.id.pd_btn_play);
    pd_video_top = (FrameLayout) mRoot.findViewById(R.id.pd_video_top);

        jzVideoPlayerStandard = (JZVideoPlayerStandard) mRoot.findViewById(R.id.videoplayer);
        // Set on the player class, not on this instance, before setUp is called.
        JZVideoPlayerStandard.setStatValue(DataManager.getHContent(getActivity()),video.lid);

        MainActivity mainTab = (MainActivity)getActivity();
        // Gives the activity a reference to this player.
        mainTab.jzVideoPlayerStandard = jzVideoPlayerStandard;

        jzVideoPlayerStandard.setShareOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainTab = (MainActivity)getActivity();
                mainTab.openShareActivity(video.getTitle(), Global.SHARE_URL + video.lid);
            }
        });
        jzVideoPlayerStandard.setShareOnMenu(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainTab = (MainActivity)getActivity();
                mainTab.openVideoMenu(video);
            }
        });

        // When the activity has no key yet, getKeyUrl is called and the key is read again before
        // the three URLs are built.
        String key = ((MainActivity)getActivity()).key;
        if(key.equals("")){
            ((MainActivity)getActivity()).getKeyUrl();
            key = ((MainActivity)getActivity()).key;
        }

        // Indexes 0, 1 and 2 give the HD, high and low sources. They are put into a LinkedHashMap,
        // which keeps insertion order, so a quality index lines up with the hd, hi, low position.
        String srcHD = video.getVideoUrl(0,key);
        String srcHI = video.getVideoUrl(1,key);
        String srcLow = video.getVideoUrl(2,key);

        LinkedHashMap map = new LinkedHashMap();
        map.put("hd", srcHD);
        map.put("hi", srcHI);
        map.put("low", srcLow);

        // setUp receives this three-slot array: the ordered source map, a false flag and a
        // one-entry map.
        Object[] objs = new Object[3];
        objs[0] = map;
        objs[1] = false;
        objs[2] = new HashMap();
        ((HashMap)objs[2]).put("key","value");

        // fall back to the next available quality when a source is missing
        Global.current_quality = 0;
        Global.current_subtitle = 0;
        // Picks the first non-empty source. Example: srcHD "" and srcHI non-empty gives quality 1
        // ("hi"). Both empty gives 2 ("low"), even if srcLow is empty as well.
        if(srcHD.equals("")){
            Global.current_quality = 1;
            if(srcHI.equals("")){
                Global.current_quality = 2;
            }
        }
        jzVideoPlayerStandard.setUp(objs,Global.current_quality
                , 0, "");

    String str_play_btn = this.getResources().getString(R.string.accessibility_home_play);

        
		// The two Chinese branches put the label before the count and end with a full-width comma.
		// The simplified branch also converts title and description with big5ToGb, and the last
		// branch uses the English fields. A liked video shows its like count in pink through an
		// HTML font tag.
		if (Language.getLang() == Global.LANG_ZHT) {
			views.setText(getString(R.string.movie_views) + String.valueOf(staList.get(0)) + "， ");
			likes.setText(String.valueOf(staList.get(1)) + getString(R.string.movie_likes));
      if(DataManager.checkLikeInDb(video.lid)){
        likes.setText(Html.fromHtml("<font color=\"#f04283\">" + String.valueOf(staList.get(1)) + "</font>" + getString(R.string.movie_likes)));
      }
			// Also sets up the activity's header bar, including the back button.
			setHeaderTitle(video.title);  
			title.setText(video.title);
			desc.setText("" + video.desc);
			play_btn.setContentDescription(video.title + "," + str_play_btn);
		} else if (Language.getLang() == Global.LANG_ZHS) {
			views.setText(getString(R.string.movie_views) + String.valueOf(staList.get(0)) + "， ");
			likes.setText(String.valueOf(staList.get(1)) + getString(R.string.movie_likes));
      if(DataManager.checkLikeInDb(video.lid)){
        likes.setText(Html.fromHtml("<font color=\"#f04283\">" + String.valueOf(staList.get(1)) + "</font>" + getString(R.string.movie_likes)));
      }
			setHeaderTitle(Language.big5ToGb(video.title));  
			title.setText(Language.big5ToGb(video.title));
			desc.setText("" + Language.big5ToGb(video.desc));
			play_btn.setContentDescription(Language.big5ToGb(video.title) + "," + str_play_btn);
		} else {
			views.setText(String.valueOf(staList.get(0)) + getString(R.string.movie_views) + ", ");
			likes.setText(String.valueOf(staList.get(1)) + getString(R.string.movie_likes));
      if(DataManager.checkLikeInDb(video.lid)){
        likes.setText(Html.fromHtml("<font color=\"#f04283\">" + String.valueOf(staList.get(1)) + "</font>" + getString(R.string.movie_likes)));
      }
			setHeaderTitle(video.etitle);  
			title.setText(video.etitle);
			desc.setText("" + video.edesc);
			play_btn.setContentDescription(video.etitle + "," + str_play_btn);
		}
		
		//set font size
		int fsize_1 = 12 + (DataManager.font_size * 4);
		int fsize_2 = 15 + (DataManager.font_size * 4);
		int fsize_3 = 17 + (DataManager.font_size * 4);
		int fsize_4 = 20 + (DataManager.font_size * 4);
		int fsize_5 = 14 + (DataManager.font_size * 4);
		int fsize_6 = 17 + (DataManager.font_size * 4);
		
		Formatter.formatFontMedium(getActivity(), views, fsize_1, fsize_2);
		Formatter.formatFontMedium(getActivity(), likes, fsize_1, fsize_2);
		Formatter.formatFontBold(getActivity(), title, fsize_3, fsize_4);
		Formatter.formatFontLight(getActivity(), desc, fsize_5, fsize_6);
		
		
		
		// An empty image URL shows the placeholder instead of calling the loader.
		if (video.imageurl.equals("")) {  
			image.setImageResource(R.drawable.no_pic); 
		} else {
			imageLoader.DisplayImage(video.imageurl, image);
		}
		
    // The like state comes from the local database; once liked, the button is disabled so it
    // cannot send the like again.
    if(DataManager.checkLikeInDb(video.lid)){
      likes_btn.setEnabled(false);
      likes_btn.setClickable(false);
      likes_btn.setFocusable(false);
      likes_btn.setImageDrawable(getResources().getDrawable(R.drawable.like_on));
    }else {
      likes_btn.setEnabled(true);
      likes_btn.setClickable(true);
      likes_btn.setFocusable(true);
      likes_btn.setImageDrawable(getResources().getDrawable(R.drawable.like));
    }
		likes_btn.setOnClickListener(new likeButtonListener());
		play_btn.setOnClickListener(btnlis_play);
		// Without a network the counts passed in as arguments stay on screen.
		if (DataManager.checkNetwork(getActivity())) {
			Thread thread = new Thread() {		
				@Override
				public void run() { 
					try {
						// On failure staList keeps its old value. The finally block always posts
						// to the handler, so the counts are redrawn either way.
						staList = DataManager.fetchStatisticByLid(video.lid);
			        } catch(Exception e) {
			        	e.printStackTrace();
			        } finally {
			        	setStatisticHandler.sendEmptyMessage(0);
			        } 
				}
			};
			thread.start();
		}
        //get bookmark
        ArrayList<VideoBookmark> list = DataManager.getVideosBookmark(video.lid);
        //set views for list
        listBookmark = (LinearLayout) mRoot.findViewById(R.id.listBookmark);
        // With no bookmarks the whole bookmark section is hidden.
        if (list.size() <= 0) {
            View v = mRoot.findViewById(R.id.laybookmark);
            v.setVisibility(View.GONE);
        } else {
            TextView labBookmark = (TextView) mRoot.findViewById(R.id.labBookmark);
            Formatter.formatFontBold(getActivity(), labBookmark, fsize_3, fsize_4);
            // Clearing first stops a second setView call from adding duplicate rows.
            listBookmark.removeAllViews();
            for (int i=0; i<list.size(); i++) {
                VideoBookmark b = list.get(i);
                if (b != null) {
                    boolean isLast = i >= list.size()-1 ? true : false;
                    // The body sizes go to the row title and number, and the count sizes go to the
                    // duration.
                    View view = getBookmarkItemView(i, b, fsize_5, fsize_6, fsize_1, fsize_2, isLast);
                    if (view != null) {
                        listBookmark.addView(view);
                    }
                }
            }
        }

		TextView labInfo = (TextView) mRoot.findViewById(R.id.labInfo);
		Formatter.formatFontBold(getActivity(), labInfo, fsize_3, fsize_4);
	}

    //convert string time (hr:min:sec) to int time (total sec)
    private int convertTimeToInt(String time) {
        //hr:min:sec
        String[] arr = time.split(":");
        // The first part is always taken as hours. Example: "1:02:03" gives 3600+120+3 = 3723,
        // while "5:30" gives 5 hours 30 minutes = 19800. A non-numeric part throws
        // NumberFormatException.
        int hr=0, min=0, sec=0;
        if (arr.length > 0) { hr = Integer.parseInt(arr[0]); }
        if (arr.length > 1) { min = Integer.parseInt(arr[1]); }
        if (arr.length > 2) { sec = Integer.parseInt(arr[2]); }

        return hr*3600+min*60+sec;
    }

    //convert int time (total sec) to string time ((min:sec))
    private String convertTimeToString(int time) {
        //(min:sec)
        int min = time / 60;
        // Minutes are not folded into hours. Example: 3723 gives "(62:03)".
        int sec = time % 60;

        return String.format("(%02d:%02d)", min, sec);
    }

    /**
     * Builds one bookmark row: 1-based number, title, duration, and a click handler that moves the
     * player to the bookmark start.
     */
    private View getBookmarkItemView(final int i, final VideoBookmark bookmark, int fsize_1, int fsize_2, int fsize_3, int fsize_4, boolean isLast) {
        View rowView = LayoutInflater.from(getActivity()).inflate(R.layout.view_bookmark_item, null);

        TextView id = (TextView) rowView.findViewById(R.id.txtBookmark_id_item);
        TextView txt = (TextView) rowView.findViewById(R.id.txtBookmark_item);
        TextView time = (TextView) rowView.findViewById(R.id.txtBookmark_time_item);
        TextView line = (TextView) rowView.findViewById(R.id.lineBookmark_item);
        txt.setText(bookmark.getTitle());
        // Duration is stop minus start in seconds. Zero or a negative result leaves the time label
        // blank.
        int sec = convertTimeToInt(bookmark.stop_time) - convertTimeToInt(bookmark.start_time);
        time.setText(sec > 0 ? convertTimeToString(sec) : "");
        Formatter.formatFontLight(getActivity(), txt, fsize_1, fsize_2);
        Formatter.formatFontLight(getActivity(), time, fsize_3, fsize_4);
        id.setText("" + (i + 1));
        Formatter.formatFontLight(getActivity(), id, fsize_1, fsize_2);

        //set on click
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While Global.isIpBlock is set, a tap shows an alert instead of touching the
                // player.
                if(Global.isIpBlock==false) {
                    //seek to time
                    if (jzVideoPlayerStandard != null) {
                        // The seek position comes from DataManager.toSecond, not from
                        // convertTimeToInt.
                        int second = DataManager.toSecond(bookmark.start_time);
                        int cState = jzVideoPlayerStandard.currentState;
                        // player not started yet: start it at the bookmark position
                        if(cState == JZVideoPlayerStandard.CURRENT_STATE_NORMAL) {
                            pd_video_top.setVisibility(View.GONE);
                            JZVideoPlayerStandard.seekto_time = second;
                            jzVideoPlayerStandard.startplayvideo();
                        }else{
                            // seekTo takes milliseconds. Example: a start of 90 s becomes 90000.
                            jzVideoPlayerStandard.seekTo(second * 1000);
                        }
                        // resume playback if paused
                        if(jzVideoPlayerStandard.currentState == JZVideoPlayerStandard.CURRENT_STATE_PAUSE){
                            jzVideoPlayerStandard.onEvent(JZVideoPlayerStandard.ON_CLICK_RESUME);
                            JZMediaManager.start();
                            jzVideoPlayerStandard.onStatePlaying();
                        }
                    }
                }else{
                    General.openAlert(getActivity(), getString(R.string.app_name), getString(R.string.ip_blocked));
                }
            }
        });

        return rowView;
    } 
	
	/**
	 * Changes views in the activity's window, not in this fragment's layout: it sets the title,
	 * shows the back button and hides refresh and search. A new back listener is attached on each
	 * call.
	 */
	public void setHeaderTitle(String title){  
		TextView headerTitle = (TextView) getActivity().getWindow().findViewById(R.id.headerTitleTxtVw); 
		headerTitle.setText(title);
		headerTitle.setSelected(true);

    Button back = (Button) getActivity().getWindow().findViewById(R.id.barbtn_back);
    back.setText(getString(R.string.back));
    back.setOnClickListener(new backButtonListener(getFragmentManager()));
    back.setVisibility(View.VISIBLE);
    
		Button barbtn_refresh = (Button) getActivity().getWindow().findViewById(R.id.barbtn_refresh);
    barbtn_refresh.setVisibility(View.GONE);		

		ImageButton barbtn_search = (ImageButton) getActivity().getWindow().findViewById(R.id.barbtn_search);
		barbtn_search.setVisibility(View.INVISIBLE);  
	} 
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

  @Override
	public void onResume() {	
		super.onResume();
	}	
	
	@Override
	public void onPause() {
        // Releases all players when leaving, so playback does not go on behind another screen.
        if(jzVideoPlayerStandard != null){
            JZVideoPlayerStandard.releaseAllVideos();
        }
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Re-runs the full setup, which also starts another statistics fetch. Before the view is
	 * created, as when the fragment is re-created with its activity, onCreateView does the setup.
	 */
	public void refreshView() {
		// Before onCreateView has run there are no views to bind.
		if (mRoot != null) setView();
	}
	
	private View.OnClickListener btnlis_play = new View.OnClickListener() {
		private ProgressDialog pDialog = null;

		@Override
		public void onClick(View v) {

            if(Global.isIpBlock==false) {
                // Hides the cover frame above the player before starting it.
                pd_video_top.setVisibility(View.GONE);
                jzVideoPlayerStandard.startplayvideo();
            }else{
                General.openAlert(getActivity(), getString(R.string.app_name), getString(R.string.ip_blocked));
            }
		}
	};
	
	/**
	 * handleMessage runs on the handler's looper, which lets worker threads trigger view updates.
	 * The texts differ slightly from setView: there is no trailing comma, and a space comes before
	 * the likes label. Any exception, such as a short staList or missing views, is swallowed.
	 */
	private Handler setStatisticHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			try { 
				if (Language.getLang() == Global.LANG_ZHT) {  
					views.setText(getString(R.string.movie_views) + String.valueOf(staList.get(0)));
					likes.setText(String.valueOf(staList.get(1)) + " " + getString(R.string.movie_likes));
          if(DataManager.checkLikeInDb(video.lid)){
            likes.setText(Html.fromHtml("<font color=\"#f04283\">" + String.valueOf(staList.get(1)) + "</font>" + getString(R.string.movie_likes)));
          }
				} else if (Language.getLang() == Global.LANG_ZHS) {  
					views.setText(getString(R.string.movie_views) + String.valueOf(staList.get(0)));
					likes.setText(String.valueOf(staList.get(1)) + " " + getString(R.string.movie_likes));
          if(DataManager.checkLikeInDb(video.lid)){
            likes.setText(Html.fromHtml("<font color=\"#f04283\">" + String.valueOf(staList.get(1)) + "</font>" + getString(R.string.movie_likes)));
          }
				} else {  
					views.setText(String.valueOf(staList.get(0)) + " " + getString(R.string.movie_views));
					likes.setText(String.valueOf(staList.get(1)) + " " + getString(R.string.movie_likes));
          if(DataManager.checkLikeInDb(video.lid)){
            likes.setText(Html.fromHtml("<font color=\"#f04283\">" + String.valueOf(staList.get(1)) + "</font>" + getString(R.string.movie_likes)));
          }
				}	
        // Re-reads the database so a like recorded by the worker thread disables the button here.
        if(DataManager.checkLikeInDb(video.lid)){
          likes_btn.setEnabled(false);
          likes_btn.setClickable(false);
          likes_btn.setFocusable(false);
          likes_btn.setImageDrawable(getResources().getDrawable(R.drawable.like_on));
        }else {
          likes_btn.setEnabled(true);
          likes_btn.setClickable(true);
          likes_btn.setFocusable(true);
          likes_btn.setImageDrawable(getResources().getDrawable(R.drawable.like));
        }
			} catch(Exception e) { }
		}
		
	};
	
	/**
	 * Sends a like from a worker thread while a progress dialog is showing. On the reply "S" it
	 * refetches the statistics and records the like on the video and in the database; any other
	 * reply shows a toast on the UI thread. The dialog is always dismissed, and the handler then
	 * redraws the counts and the button.
	 */
	private class likeButtonListener implements View.OnClickListener {

		private ProgressDialog pDialog = null;

		@Override
		public void onClick(View v) {
			if (DataManager.checkNetwork(getActivity())) {
				pDialog = ProgressDialog.show(getActivity(), getActivity().getString(R.string.app_name), "");
				Thread thread = new Thread() {		
					@Override
					public void run() { 
            String res = "";
						try { 
							res = DataManager.sendLike("" + video.lid, getActivity());
							// Only this exact reply counts as success; anything else is treated as
							// an error.
							if (res.equals("S")) {
								staList = DataManager.fetchStatisticByLid(video.lid);
						    video.is_like = "Y";
                DataManager.setLikeInDb(video.lid);
							} else {
                getActivity().runOnUiThread(new Runnable() {
                  public void run() { Toast.makeText(getActivity(), Html.fromHtml(Language.getString(R.string.movie_like_error)), Toast.LENGTH_LONG).show(); }
                });
							} 
				        } catch(Exception e) {
				        	e.printStackTrace();
				        } finally {	
							pDialog.dismiss();
							setStatisticHandler.sendEmptyMessage(0);  
				        } 
					}
				};
				thread.start();
			}
		}
	}
  
  /**
   * Returns to the programme list. It replaces the tab_1 container with a new ProgrammeFragment
   * tagged "0", built from the kept list and search state, then hides the back button.
   */
  private class backButtonListener implements View.OnClickListener {
		private FragmentManager fm;
		
		public backButtonListener(FragmentManager fm) {
			this.fm = fm;
		}
		
		@Override
		public void onClick(View v) {
      fm.beginTransaction().replace(R.id.tab_1, new ProgrammeFragment(list, is_search, searchStr), "0").commit();
			v.setVisibility(View.INVISIBLE);
		}
	}

}
