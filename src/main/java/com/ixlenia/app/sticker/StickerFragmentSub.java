/*
 * Shows the packs of one category chosen in StickerFragment. From DataManager's sticker list it
 * keeps packs whose numeric identifier lies strictly between the category id and that id plus 10,
 * plus 1110 and 1111 for category 110, and lists them through StickerAdapterSub. The header gets a
 * category title and a back button that puts a new StickerFragment into tab_3. Tapping a row opens
 * that pack's details fragment there.
 */
package com.ixlenia.app.sticker;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.session.DataManager;

import java.util.ArrayList;

public class StickerFragmentSub extends ListFragment {

	private View mRoot;
	private int pid;
	StickerAdapterSub adapter;
	ArrayList<StickerPack> list;
	private TextView no_result;

    /**
     * No-argument constructor for re-creation by the framework, which restores the arguments
     * bundle set by the other constructor.
     */
    public StickerFragmentSub() {
    }

    /** The category id is kept as an argument, so the framework can re-create this fragment with it. */
    public StickerFragmentSub(int pid) {
    	Bundle args = new Bundle();
    	args.putInt("pid", pid);
    	setArguments(args);
    }	
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Read from the arguments each time the view is built, so the field is also set after
    	// re-creation.
    	pid = getArguments().getInt("pid");
		mRoot = inflater.inflate(R.layout.sticker_page,container,false);	

		list = new ArrayList<StickerPack>();
        no_result = (TextView)mRoot.findViewById(R.id.no_result);
		try {
			ArrayList<StickerPack> src = DataManager.getStickerList();
			if (src != null) {
				for (int i=0; i< src.size(); i++) {
					StickerPack p = src.get(i);
					// This local pid shadows the field, and this.pid is the category. For category
					// 120, identifiers 121 to 129 match; 120 and 130 do not.
					int pid = Integer.parseInt(p.identifier);
					if (pid > this.pid && pid < this.pid+10)
						list.add(p);
					// The two extra ids for category 110 lie outside the 111–119 range of the
					// first test, so neither is added twice.
					if (this.pid == 110 && (pid == 1110 || pid == 1111)) 
						list.add(p);
				}
				
		        if(list.size() == 0)
		        	no_result.setVisibility(View.VISIBLE);
		        else
		        	no_result.setVisibility(View.GONE);

			}
			
		} catch (Exception exn) { 	
		}
		
		
        int fsize1 = 14+(DataManager.font_size*4);
        int sfsize1 = 18+(DataManager.font_size*4);
        Formatter.formatFontLight(this.getActivity(), no_result, fsize1, sfsize1);	      
		adapter = new StickerAdapterSub(this,list);
		
		setListAdapter(adapter);  
		
		// Each category has its own title: 140 takes sticker_sub_tile5 and 150 takes
		// sticker_sub_tile4. Any other id sets no title and leaves the whole header bar unchanged.
		if (this.pid == 110) 
			setHeaderTitle(getString(R.string.sticker_sub_tile1));
		else if (this.pid == 120) 
			setHeaderTitle(getString(R.string.sticker_sub_tile2));
		else if (this.pid == 130)
			setHeaderTitle(getString(R.string.sticker_sub_tile3));
		else if (this.pid == 140)
			setHeaderTitle(getString(R.string.sticker_sub_tile5));
		else if (this.pid == 150)
			setHeaderTitle(getString(R.string.sticker_sub_tile4));
		return mRoot;
	}  
	
    public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Every row here is a pack, so each one opens its details with the flag set to true.
		getFragmentManager().beginTransaction().replace(R.id.tab_3, new StickerPackDetailsFragment(list.get(position),true),"1").commit();
	}	
    
    
    /**
     * Unlike the top list, this shows the back button with a new listener bound to this fragment's
     * manager. Refresh keeps its space and search is hidden.
     */
    public void setHeaderTitle(String title) {
    	TextView headerTitle = (TextView)getActivity().getWindow().findViewById(R.id.headerTitleTxtVw);
    	headerTitle.setText(title);
    	Formatter.setHeader(getActivity(), headerTitle);
    	
    	Button backButton = (Button)getActivity().getWindow().findViewById(R.id.barbtn_back);
        backButton.setText(this.getString(R.string.back));
        backButton.setOnClickListener(new backButtonListener(getFragmentManager()));
    	backButton.setVisibility(View.VISIBLE);
    	
    	Button refresh = (Button)getActivity().getWindow().findViewById(R.id.barbtn_refresh);
    	refresh.setVisibility(View.INVISIBLE);
    	
    	ImageButton btnSearch = (ImageButton)getActivity().getWindow().findViewById(R.id.barbtn_search);
    	btnSearch.setVisibility(View.GONE);	
    }

	/**
	 * Handler for the shared back button; it holds the manager of the fragment that installed it.
	 */
	private class backButtonListener implements View.OnClickListener
	{
		private FragmentManager fm;
		
		public backButtonListener(FragmentManager fm) {
			this.fm = fm;
		}

	   @Override
	   public void onClick(View v) {
		   // Back builds a new top-level list instead of popping a back stack.
		   fm.beginTransaction().replace(R.id.tab_3, new StickerFragment(),"1").commit();   
		   // Hides the clicked button. The new StickerFragment also sets it to GONE when its view
		   // is built.
		   v.setVisibility(View.INVISIBLE);	   
	   }
	}    

}
