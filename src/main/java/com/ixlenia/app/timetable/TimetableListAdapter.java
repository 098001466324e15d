/*
 * Turns a list of Timetable entries into ListView rows by inflating timetable_row and filling its
 * subject, name, form, time and channel text in the language that Language.getLang() reports. The
 * constructor reads getActivity() from the hosting Fragment to get the inflater and the image
 * loader, so the fragment must already be attached. getView then sizes each row's fonts from
 * DataManager.font_size and splits the channel and time strings over several lines.
 */
package com.ixlenia.app.timetable;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlenia.app.Global;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.ImageLoader;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.session.DataManager;
import com.ixlenia.app.session.Timetable;

import java.util.ArrayList;

public class TimetableListAdapter extends BaseAdapter {
    
    private Fragment activity;
    protected ArrayList<Timetable> data;    
    /**
     * The field is static, so all adapter instances share one inflater, and each new adapter
     * replaces it.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    protected ListView listView;
    
    public TimetableListAdapter(Fragment a, ArrayList<Timetable> ary) {
        activity = a;
        data=ary;
        inflater = (LayoutInflater)activity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getActivity().getApplicationContext());
        // This holds the fragment's listView only when the host is a TimetableFragment, and is
        // null for any other host.
        listView = a instanceof TimetableFragment ? ((TimetableFragment) a).listView : null;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * This returns the position itself, not the Timetable, so callers must index data to get the
     * entry.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null) {
            // A row is inflated only when no recycled view is passed in, and every text field is
            // set below so that a reused row shows none of its old text.
            vi = inflater.inflate(R.layout.timetable_row, null);
        }

        TextView subject = (TextView)vi.findViewById(R.id.timetable_row_subject);
        TextView name = (TextView)vi.findViewById(R.id.timetable_row_name);
        TextView form = (TextView)vi.findViewById(R.id.timetable_row_form);
        TextView time = (TextView)vi.findViewById(R.id.time);
        TextView tv = (TextView)vi.findViewById(R.id.tv);

        // Phone and tablet text sizes grow 2 units per font_size step, e.g. font_size 1 gives 16
        // and 22.
        float phone_size = 14+ 2 * DataManager.font_size;
        float tablet_size = 20+ 2 * DataManager.font_size;
        Formatter.formatFontMedium(activity.getActivity(), subject, phone_size, tablet_size);
        Formatter.formatFontMedium(activity.getActivity(), name, phone_size, tablet_size);
        Formatter.formatFontMedium(activity.getActivity(), form, phone_size, tablet_size);
        Formatter.formatFontLight(activity.getActivity(), time, phone_size, tablet_size);
        Formatter.formatFontLight(activity.getActivity(), tv, phone_size, tablet_size);
        
        Timetable timetable = data.get(position);
        String tv_str;
        
        // Any language other than the two Chinese codes falls through to the English fields, and
        // in every branch only the name is trimmed.
        if(Language.getLang() == Global.LANG_ZHT) {
        	subject.setText(timetable.subject_zht);
        	name.setText(timetable.name_zht.trim());
        	form.setText(timetable.form_zht);
        	tv_str = timetable.channel_zht;
        } else if(Language.getLang() == Global.LANG_ZHS) {
        	subject.setText(Language.big5ToGb(timetable.subject_zhs));
        	name.setText(Language.big5ToGb(timetable.name_zhs.trim()));
        	form.setText(Language.big5ToGb(timetable.form_zhs));
        	tv_str = Language.big5ToGb(timetable.channel_zht);
        } else {
        	subject.setText(timetable.subject_en);
        	name.setText(timetable.name_en.trim());
        	form.setText(timetable.form_en);
        	tv_str = timetable.channel_en;
        }
        
        // Break the channel name over several lines to fit the narrow column
        tv_str = tv_str.equals("RTHK 31 & 31A")?"RTHK \n31 & 31A":tv_str.equals("港台電視 31台及31A台")?"港台電視\n31台及\n31A台":tv_str.replace("  ", " ").replace(" ", "\n");
        
        // A generic channel such as "ABC  TV" first loses its double space and then has its one
        // remaining space turned into a break, giving "ABC\nTV".
        tv.setText(tv_str);
        
        // For example, "9:30 AM to 10:30 AM" becomes "9:30 -\n10:30 AM" here, and the space
        // removal then gives "9:30-\n10:30AM".
        String tm = timetable.time.replace("AM to ", "-\n");
        tm = tm.replace("PM to ", "-\n");
        tm = tm.replace(" ", "");
        
        time.setText(tm);

        return vi;
    }
}
