/*
 * Binds a list of News items to list rows. Each row shows the title, passed through
 * Language.big5ToGb when the language is LANG_ZHS, and a formatted date, with font sizes scaled by
 * DataManager.font_size. NewsFragment creates it with the list it loaded and builds a new one
 * after each refresh.
 */
package com.ixlenia.app.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlenia.app.Global;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.ImageLoader;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.News;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {
    private NewsFragment activity;
    protected ArrayList<News> data;
    /**
     * Static, so all instances share it, and each constructor overwrites it with the inflater of
     * the latest fragment's activity.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader; 
	
    public NewsAdapter(NewsFragment a, ArrayList<News> d) {
        activity = a;
        data=d;
        // The fragment must be attached, because getActivity() is used here; NewsFragment builds
        // the adapter from onCreateView, where it is attached.
        inflater = (LayoutInflater)activity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getActivity().getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the News; callers that need the item, such as
        // NewsFragment.onListItemClick, index their own list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflates only when no recycled row is given; a reused row gets every field overwritten
        // below.
        if(convertView == null)
            view = inflater.inflate(R.layout.news_row, null);       
        TextView title = (TextView)view.findViewById(R.id.news_title); 
        TextView date = (TextView)view.findViewById(R.id.news_date);
        
        // Each font_size step adds 4: font_size 2 gives 14+8=22 and 17+8=25.
        int size_step = DataManager.font_size*4;
		int phone_size = 14 + size_step;
		int tablet_size = 17 + size_step;
        // The position indexes the same list that getCount sizes.
        News news = data.get(position);

        if (Language.getLang() == Global.LANG_ZHS){
			String titleStr = Language.big5ToGb(news.title);
			title.setText(titleStr);
		}else{
		title.setText(news.title);
		}
        Formatter.formatFontMedium(activity.getActivity(), title, phone_size, tablet_size);
		// The raw datetime string is parsed first and then formatted for display.
		date.setText(Formatter.formatNewsDateToString(Formatter.formatDateTimeWithString(news.datetime)));
		Formatter.formatFontLight(activity.getActivity(), date, phone_size, tablet_size);		
        return view;      
    }
    

}
