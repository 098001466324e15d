/*
 * Hosts the app's four-tab screen. setupTabs builds a TabHost whose tabs "tab1" to "tab4" map to
 * placeholders tab_1, tab_3, tab_4 and tab_5. onTabChanged sets the activity's header bar for the
 * chosen tab and fills its placeholder with a fragment tagged by the tab id. Fragments are created
 * on the first visit and after that are kept, refreshed or rebuilt, except the settings tab, which
 * is replaced on every visit. The TabHost and the current index are static so that tabHome,
 * tabPage and the aa button can switch tabs; onCreateView must run before any of these, since it
 * assigns mTabHost.
 */
package com.ixlenia.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlenia.app.about.aboutFragment;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.programme.ProgrammeDetail;
import com.ixlenia.app.programme.ProgrammeFragment;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.Video;
import com.ixlenia.app.setting.SettingFragment;
import com.ixlenia.app.sticker.StickerFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class TabsFragment extends Fragment implements TabHost.OnTabChangeListener {
	/**
	 * Static so the static tab switchers can reach it; it stays null until onCreateView runs.
	 */
	private static TabHost mTabHost;
	private View mRoot;
	/**
	 * Zero-based index from 0 to 3, matching tab id "tab" + (index + 1); e.g. index 2 is "tab3",
	 * the about tab.
	 */
	public static int mCurrentTab;
    /**
     * True only while an aa button click runs, and passed to the SettingFragment built during that
     * click.
     */
    private boolean showFont = false;
    /**
     * Label view of tab "2", captured by newTab.
     */
    private TextView main_text;
    /**
     * Index of the tab the aa button was pressed on, or -1 at all other times.
     */
    private int pass_page = -1;
	/**
	 * Font size last applied to each tab's content, by tab id; a mismatch with
	 * DataManager.font_size makes that tab's existing fragment rebuild its view.
	 */
	private final HashMap<String, Integer> current_font_size = new HashMap<String, Integer>();
		  
	@Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent; the fragment system attaches the returned view.
        mRoot = inflater.inflate(R.layout.main, null);
        mTabHost=(TabHost)mRoot.findViewById(android.R.id.tabhost);

        setupTabs();
        return mRoot;

    }
   
   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this instance, and so current_font_size, across configuration changes.
        setRetainInstance(true);
        // The listener is set before setCurrentTab so that switching to a stored non-zero index
        // runs onTabChanged.
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setCurrentTab(mCurrentTab);
        // TabHost reports nothing when the requested tab is already current, as tab 0 is after
        // setup, so this direct call makes sure the header and content get set; for other indexes
        // the tab's handler runs twice.
        onTabChanged("tab" + (mCurrentTab + 1));   
    }
    
    private void setupTabs() { 

        mTabHost.setup(); // must call before add tab
        // Tags "1" to "4" become tab ids "tab1" to "tab4"; the content ids skip tab_2.
        mTabHost.addTab(newTab("1", getResources().getString(R.string.main_title), R.drawable.tab_bar01, R.id.tab_1));  
        mTabHost.addTab(newTab("2", getResources().getString(R.string.news_title), R.drawable.tab_bar03, R.id.tab_3));
        mTabHost.addTab(newTab("3", getResources().getString(R.string.about_title), R.drawable.tab_bar04, R.id.tab_4));
        mTabHost.addTab(newTab("4", getResources().getString(R.string.setting_title), R.drawable.tab_bar05, R.id.tab_5));   
       

    }

    private TabHost.TabSpec newTab(String tag, String label, int drawable, int id ) {
        // Inflated against the tabs widget for its layout parameters but not attached; the TabSpec
        // takes the view.
        View indicator = LayoutInflater.from(getActivity()).inflate(R.layout.tab_indicator, (ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
        ImageView icon = ((ImageView) indicator.findViewById(R.id.icon));
        icon.setImageResource(drawable);
        icon.setContentDescription(label);
        
        TextView text = ((TextView) indicator.findViewById(R.id.title));
        text.setText(label);
        Formatter.formatFontBold(this.getActivity(), text, 10, 10);
        
        // Only tab "2"'s label is kept, for the styling at the end of onTabChanged.
        if(tag.equals("2")){  main_text = text; }
        
        ImageView border = (ImageView) indicator.findViewById(R.id.border);
                      
        // The last tab is drawn without its border image.
        if(tag.equals("4")){ border.setVisibility(View.GONE); }
        
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec("tab" + tag);

        tabSpec.setIndicator(indicator);
        // The content is an existing view in the layout, which updateTab later fills with a
        // fragment.
        tabSpec.setContent(id);
        return tabSpec;
    }
    
    /**
     * Changing the current tab runs onTabChanged through the listener; if tab 0 is already
     * current, nothing is refreshed.
     */
    public static void tabHome(){
    	mCurrentTab = 0;
        mTabHost.setCurrentTab(mCurrentTab);
    }
  
    /**
     * page must be 0 to 3, and onCreateView must already have run.
     */
    public static void tabPage(int page){
      mCurrentTab = page;
 	   
      // Only an actual change of tab reaches onTabChanged, which then sets mCurrentTab again.
      mTabHost.setCurrentTab(mCurrentTab);
    }

	/**
	 * An unknown id matches no branch, so only the label styling below runs.
	 */
	@Override
	public void onTabChanged(String tabId) {
	    if (tabId.equals("tab1")) {
        	// The programme header is set before its fragment is added; the other branches set
        	// their header after updateTab.
        	setProgrammeHeaderTitle(getString(R.string.programme_title));
        	updateTab(tabId, R.id.tab_1); 
        	mCurrentTab = 0;
        }else if (tabId.equals("tab2")) {
         updateTab(tabId, R.id.tab_3);
         mCurrentTab = 1;

         	setStickerHeaderTitle(getString(R.string.news_title));
         	
        }else if (tabId.equals("tab3")) {
        	updateTab(tabId, R.id.tab_4);
        	mCurrentTab = 2;
        	setAboutHeaderTitle(getString(R.string.about_title));
        }else if (tabId.equals("tab4")) {
           updateTab(tabId, R.id.tab_5);
           mCurrentTab = 3;
           setHeaderTitle(getString(R.string.setting_title));
        }
    		
		// main_text is always tab "2"'s label, so that label is marked selected and recoloured
		// whichever tab was chosen.
		main_text.setSelected(true);
		main_text.setTextColor(getResources().getColor(R.color.tab_default_border));
	    
		
	}
	
	/**
	 * Runs on each tab switch: it creates the tab's fragment on the first visit, otherwise
	 * refreshes or rebuilds it, then records the font size used.
	 */
	private void updateTab(String tabId, int placeholder) {
	   // Any playing video is stopped before the content changes.
	   MainActivity.stopVideo();	
	   boolean font_size_updated = false;	
		 // With no recorded size the map returns null and Integer.equals(null) is false, so a
		 // first visit counts as a font change; e.g. recorded 2 and DataManager.font_size now 3
		 // marks the tab for a rebuild.
		 if(!Integer.valueOf(DataManager.font_size).equals(current_font_size.get(tabId))){
			 font_size_updated = true;
 	     }
		 
	   FragmentManager fm = getFragmentManager();
	   if (tabId.equals("tab1")) {

					// replace stores the fragment under the tab id as its tag, so this lookup
					// finds the fragment put in this placeholder on an earlier visit.
					if (fm.findFragmentByTag(tabId) == null) {
						// A new programme list is built from the latest Global.VIDEOS_NUMBER
						// videos held by DataManager.
						ArrayList<Video> videos = DataManager.getLatestVideos(Global.VIDEOS_NUMBER);
						fm.beginTransaction()
								.replace(placeholder, new ProgrammeFragment(videos, false, ""), tabId)
								.commit();
					} else {
						   Fragment fragment = fm.findFragmentByTag(tabId);
						   // A ProgrammeDetail refreshes in place; any other fragment in this tab
						   // is detached and re-attached on every visit, whether or not the font
						   // size changed.
						   if (fragment instanceof ProgrammeDetail) {
					           	((ProgrammeDetail) fragment).refreshView();
					        } else {
							        // re-attach so the fragment rebuilds its view
							        Fragment currentFrag = fm.findFragmentByTag(tabId);
							        // Detaching and attaching in one transaction destroys and
							        // recreates the fragment's view but keeps the same fragment
							        // instance.
							        FragmentTransaction fragTransaction = fm.beginTransaction();
							        fragTransaction.detach(currentFrag);
							        fragTransaction.attach(currentFrag);
							        fragTransaction.commit();
								
							}
					   }
					   

	   }else if (tabId.equals("tab2")) {
	        if (fm.findFragmentByTag(tabId) == null) {
				fm.beginTransaction().replace(placeholder, new StickerFragment() , tabId).commit();
			} else {
				// The sticker tab is rebuilt only when the font size changed since its last visit;
				// otherwise it is shown as it was.
				if(font_size_updated){
				    Fragment currentFrag = fm.findFragmentByTag(tabId);
				    FragmentTransaction fragTransaction = fm.beginTransaction();
				    fragTransaction.detach(currentFrag);
				    fragTransaction.attach(currentFrag);
				    fragTransaction.commit();
			    }
			}
	   }

	   else if (tabId.equals("tab3")) {
	        if (fm.findFragmentByTag(tabId) == null) {
			    fm.beginTransaction().replace(placeholder, new aboutFragment() , tabId).commit();
		    } else {
		    	// The about tab follows the same rule.
		    	if(font_size_updated){
				  Fragment currentFrag = fm.findFragmentByTag(tabId);
				  FragmentTransaction fragTransaction = fm.beginTransaction();
				  fragTransaction.detach(currentFrag);
				  fragTransaction.attach(currentFrag);
				  fragTransaction.commit();
		    	}
		    }
	   }

	   else if (tabId.equals("tab4")) {
			// Settings is always replaced with a new SettingFragment, so it gets the showFont and
			// pass_page set by the aa button, or false and -1 otherwise.
			fm.beginTransaction().replace(placeholder, new SettingFragment(showFont,pass_page), tabId).commit();
       }

	   // Recorded after the fragment work, so the next visit compares against the size just
	   // applied.
	   current_font_size.put(tabId, DataManager.font_size);

	 }	
		  
		 /**
		  * Settings header: back, search and aa are INVISIBLE and keep their space, while refresh
		  * is GONE and takes none.
		  */
		 private void setHeaderTitle(String s){
			 TextView headerTitle = ((TextView) (this.getActivity().getWindow().findViewById(R.id.headerTitleTxtVw)));
			 headerTitle.setText(s);
			 Formatter.setHeader(this.getActivity(), headerTitle);
			 Button backBarBtn = ((Button) (this.getActivity().getWindow().findViewById(R.id.barbtn_back)));
			 backBarBtn.setVisibility(View.INVISIBLE);
			 
			 Button refreshBarBtn = ((Button) (this.getActivity().getWindow().findViewById(R.id.barbtn_refresh)));
			 refreshBarBtn.setVisibility(View.GONE);
			 
			 ImageButton searchBarBtn = ((ImageButton) (this.getActivity().getWindow().findViewById(R.id.barbtn_search)));
			 searchBarBtn.setVisibility(View.INVISIBLE);
			 
			 ImageButton aaBarBtn = ((ImageButton) (this.getActivity().getWindow().findViewById(R.id.barbtn_aa)));
			 aaBarBtn.setOnClickListener(new aaButtonListener(this.getFragmentManager()));
			 aaBarBtn.setVisibility(View.INVISIBLE);
		 }
		 
		 
		 /**
		  * Programme header: back is removed, and refresh, search and aa are shown with their
		  * listeners.
		  */
		 public void setProgrammeHeaderTitle(String s){
			 TextView headerTitle = ((TextView) (this.getActivity().getWindow().findViewById(R.id.headerTitleTxtVw)));
			 headerTitle.setText(s);
			 Formatter.setHeader(this.getActivity(), headerTitle);
			 Button backBarBtn = ((Button) (this.getActivity().getWindow().findViewById(R.id.barbtn_back)));
			 backBarBtn.setVisibility(View.GONE);
			 
			 Button refreshBarBtn = ((Button) (this.getActivity().getWindow().findViewById(R.id.barbtn_refresh)));
			 // Each call attaches a new listener instance, replacing the previous one.
			 refreshBarBtn.setOnClickListener(new ProgrammeFragment.refreshButtonListener(this.getActivity()));
			 refreshBarBtn.setVisibility(View.VISIBLE);
			 
			 ImageButton searchBarBtn = ((ImageButton) (this.getActivity().getWindow().findViewById(R.id.barbtn_search)));
			 searchBarBtn.setVisibility(View.VISIBLE);
			 
			 ImageButton aaBarBtn = ((ImageButton) (this.getActivity().getWindow().findViewById(R.id.barbtn_aa)));
			 aaBarBtn.setOnClickListener(new aaButtonListener(this.getFragmentManager()));
			 aaBarBtn.setVisibility(View.VISIBLE);
		 }
		 
		 /**
		  * Timetable header: back and search are hidden, refresh and aa are shown, and aa keeps
		  * whatever click listener was last attached.
		  */
		 private void setTimetableHeaderTitle(String s){
			 TextView headerTitle = ((TextView) (this.getActivity().getWindow().findViewById(R.id.headerTitleTxtVw)));
			 headerTitle.setText(s);
			 Formatter.setHeader(this.getActivity(), headerTitle);
			 Button backBarBtn = ((Button) (this.getActivity().getWindow().findViewById(R.id.barbtn_back)));
			 backBarBtn.setVisibility(View.INVISIBLE);
			 
			 Button refreshBarBtn = ((Button) (this.getActivity().getWindow().findViewById(R.id.barbtn_refresh)));
			 refreshBarBtn.setOnClickListener(new ProgrammeFragment.refreshButtonListener(this.getActivity()));
			 refreshBarBtn.setVisibility(View.VISIBLE);
			 
			 ImageButton searchBarBtn = ((ImageButton) (this.getActivity().getWindow().findViewById(R.id.barbtn_search)));
			 searchBarBtn.setVisibility(View.INVISIBLE);
			 
			 ImageButton aaBarBtn = ((ImageButton) (this.getActivity().getWindow().findViewById(R.id.barbtn_aa)));
			 aaBarBtn.setVisibility(View.VISIBLE);
		 }
		 
		 /**
		  * Same layout as the timetable header.
		  */
		 private void setNewsHeaderTitle(String s){
			 TextView headerTitle = ((TextView) (this.getActivity().getWindow().findViewById(R.id.headerTitleTxtVw)));
			 headerTitle.setText(s);
			 Formatter.setHeader(this.getActivity(), headerTitle);
			 Button backBarBtn = ((Button) (this.getActivity().getWindow().findViewById(R.id.barbtn_back)));
			 backBarBtn.setVisibility(View.INVISIBLE);
			 
			 Button refreshBarBtn = ((Button) (this.getActivity().getWindow().findViewById(R.id.barbtn_refresh)));
			 refreshBarBtn.setOnClickListener(new ProgrammeFragment.refreshButtonListener(this.getActivity()));
			 refreshBarBtn.setVisibility(View.VISIBLE);
			 
			 ImageButton searchBarBtn = ((ImageButton) (this.getActivity().getWindow().findViewById(R.id.barbtn_search)));
			 searchBarBtn.setVisibility(View.INVISIBLE);
			 
			 ImageButton aaBarBtn = ((ImageButton) (this.getActivity().getWindow().findViewById(R.id.barbtn_aa)));
			 aaBarBtn.setVisibility(View.VISIBLE);
		 }
		 
		 /**
		  * Same layout as the timetable header.
		  */
		 private void setAboutHeaderTitle(String s){
			 TextView headerTitle = ((TextView) (this.getActivity().getWindow().findViewById(R.id.headerTitleTxtVw)));
			 headerTitle.setText(s);
			 Formatter.setHeader(this.getActivity(), headerTitle);
			 Button backBarBtn = ((Button) (this.getActivity().getWindow().findViewById(R.id.barbtn_back)));
			 backBarBtn.setVisibility(View.INVISIBLE);
			 
			 Button refreshBarBtn = ((Button) (this.getActivity().getWindow().findViewById(R.id.barbtn_refresh)));
			 refreshBarBtn.setOnClickListener(new ProgrammeFragment.refreshButtonListener(this.getActivity()));
			 refreshBarBtn.setVisibility(View.VISIBLE);
			 
			 ImageButton searchBarBtn = ((ImageButton) (this.getActivity().getWindow().findViewById(R.id.barbtn_search)));
			 searchBarBtn.setVisibility(View.INVISIBLE);
			 
			 // aa is shown without a new listener, so it keeps the one from the last
			 // setProgrammeHeaderTitle or setHeaderTitle call, if any.
			 ImageButton aaBarBtn = ((ImageButton) (this.getActivity().getWindow().findViewById(R.id.barbtn_aa)));
			 aaBarBtn.setVisibility(View.VISIBLE);
		 }
		 
		 /**
		  * Differs from the about header only in hiding refresh, though its listener is still
		  * attached.
		  */
		 private void setStickerHeaderTitle(String s){
			 TextView headerTitle = ((TextView) (this.getActivity().getWindow().findViewById(R.id.headerTitleTxtVw)));
			 headerTitle.setText(s);
			 Formatter.setHeader(this.getActivity(), headerTitle);
			 Button backBarBtn = ((Button) (this.getActivity().getWindow().findViewById(R.id.barbtn_back)));
			 backBarBtn.setVisibility(View.INVISIBLE);
			 
			 Button refreshBarBtn = ((Button) (this.getActivity().getWindow().findViewById(R.id.barbtn_refresh)));
			 refreshBarBtn.setOnClickListener(new ProgrammeFragment.refreshButtonListener(this.getActivity()));
			 refreshBarBtn.setVisibility(View.INVISIBLE);
			 
			 ImageButton searchBarBtn = ((ImageButton) (this.getActivity().getWindow().findViewById(R.id.barbtn_search)));
			 searchBarBtn.setVisibility(View.INVISIBLE);
			 
			 ImageButton aaBarBtn = ((ImageButton) (this.getActivity().getWindow().findViewById(R.id.barbtn_aa)));
			 aaBarBtn.setVisibility(View.VISIBLE);
		 }


	   // Opens the settings tab with the font options shown, remembering the calling tab
	   private class aaButtonListener implements View.OnClickListener
	   {
	           private FragmentManager fm;

	    	  public aaButtonListener(FragmentManager fm){
	    		  this.fm = fm;
	    	  }
	    	  
			  @Override
			  public void onClick(View v) {
		      // The flags are set before the switch so the SettingFragment built during it sees
		      // them; e.g. a press on tab2 sets pass_page to 1.
		      showFont = true;
		      pass_page = mCurrentTab;
		      mCurrentTab = 3;
		      mTabHost.setCurrentTab(mCurrentTab);
			  // Needed when settings is already the current tab, because setCurrentTab then
			  // reports nothing; from another tab the listener has already built settings once,
			  // and this builds it again.
			  onTabChanged("tab4");  
		      // Reset so that later visits to settings through the tab bar open without font
		      // options and with pass_page -1.
		      showFont = false;
		      pass_page = -1;
			  }
	   }
			
}
