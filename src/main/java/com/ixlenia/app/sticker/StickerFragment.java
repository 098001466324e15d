/*
 * Shows the top-level sticker list. From DataManager's sticker list it copies only packs whose
 * numeric identifier is a category id (110, 120, 130, 140, 150) or lies in 160–1109, hands them to
 * a StickerAdapter and sets up the shared header bar. Tapping a category opens StickerFragmentSub
 * for it in tab_3; tapping any other pack opens its details fragment there.
 */
package com.ixlenia.app.sticker;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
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

public class StickerFragment extends ListFragment {

	private View mRoot;
	StickerAdapter adapter;
	ArrayList<StickerPack> list;
	private TextView no_result;
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.sticker_page,container,false);	

		list = new ArrayList<StickerPack>();
    	no_result = (TextView)mRoot.findViewById(R.id.no_result);
		try {
			
			ArrayList<StickerPack> src = DataManager.getStickerList();
			if (src != null) {
				// Example: 125 and 1110 are left out, while 165 and 1109 are kept. A non-numeric
				// identifier makes parseInt throw, which ends the loop; packs added before it
				// stay, and no_result is then not updated.
				for (int i=0; i< src.size(); i++) {
					StickerPack p = src.get(i);
					int pid = Integer.parseInt(p.identifier);
					if (pid == 110 || pid == 120 || pid == 130 || 
					    pid == 150 || pid == 140 ||
					   (pid>=160 && pid < 1110))
						list.add(p);
				}
				
		        // no_result changes only when a source list exists. With a null list it keeps the
		        // layout's own visibility.
		        if(list.size() == 0)
		        	no_result.setVisibility(View.VISIBLE);
		        else
		        	no_result.setVisibility(View.GONE);

			}
			
		} catch (Exception exn) {
		}

		Log.d("ixlenia", "list:"+list.size());
 
        // Two sizes for the empty-list message, each 4 larger per font_size step.
        int fsize1 = 14+(DataManager.font_size*4);
        int sfsize1 = 18+(DataManager.font_size*4);
        Formatter.formatFontLight(this.getActivity(), no_result, fsize1, sfsize1);	      
		adapter = new StickerAdapter(this,list);

		setListAdapter(adapter);  
		setHeaderTitle(getString(R.string.news_title));	
		return mRoot;
	}   
	
    /**
     * position indexes list, which matches the rows because the adapter was built on that same
     * list. Category ids open a sub-list for that id.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		int p = Integer.parseInt(list.get(position).identifier);
		
		if (p == 110 || p == 120 || p == 130 || p == 140 || p == 150) {
			getFragmentManager().beginTransaction().replace(R.id.tab_3, new StickerFragmentSub(p),"1").commit();
		} else {
			getFragmentManager().beginTransaction().replace(R.id.tab_3, new StickerPackDetailsFragment(list.get(position),false),"1").commit();
		}
    }
   
    /**
     * Header widgets belong to the activity window and are shared by the fragments shown in the
     * tab, so each fragment sets all of them. Here back and search are hidden.
     */
    public void setHeaderTitle(String title) {
    	TextView headerTitle = (TextView)getActivity().getWindow().findViewById(R.id.headerTitleTxtVw);
    	headerTitle.setText(title);
    	Formatter.setHeader(getActivity(), headerTitle);
    	headerTitle.setSelected(true);
    	
    	Button back = (Button)getActivity().getWindow().findViewById(R.id.barbtn_back);
    	back.setVisibility(View.GONE);
    	
    	Button refresh = (Button)getActivity().getWindow().findViewById(R.id.barbtn_refresh);
    	// INVISIBLE, so the button keeps its place in the bar.
    	refresh.setVisibility(View.INVISIBLE);
    	
    	ImageButton btnSearch = (ImageButton)getActivity().getWindow().findViewById(R.id.barbtn_search);
    	btnSearch.setVisibility(View.GONE);	
    }	
   
}
