/*
 * Builds each row of a list of sticker packs and lets the user add a pack to WhatsApp from that
 * row. getView fills a new or recycled sticker_row with a two-part styled title and up to five
 * preview images, which Universal Image Loader loads from the app's assets. It also binds the
 * row's add button to a listener that holds that pack. A click goes through
 * addStickerPackToWhatsApp, which checks which WhatsApp apps are installed and whether each one's
 * whitelist check reports the pack. It then either shows a dialog or toast, or builds the
 * ENABLE_STICKER_PACK intent and starts it from the owning fragment.
 */
package com.ixlenia.app.sticker;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlenia.app.Global;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Formatter;
import com.ixlenia.app.include.Language;
import com.ixlenia.app.session.DataManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StickerAdapterSub extends BaseAdapter {
	/**
	 * Owning fragment. Its activity supplies the inflater, the loader configuration, the package
	 * manager and the dialog context, and the fragment itself starts the add-pack intent.
	 */
	private Fragment activity;
	/**
	 * Packs shown one per row, in list order. The caller's list is held by reference, not copied.
	 */
	protected ArrayList<StickerPack> data;
	
	private static LayoutInflater inflater=null;
	public ImageLoader imageLoader; 
	/**
	 * Request code passed with startActivityForResult, so the fragment can tell an add-pack result
	 * by the value 200.
	 */
	private static final int ADD_PACK = 200;
	public static final String EXTRA_STICKER_PACK_ID = "sticker_pack_id";
	public static final String EXTRA_STICKER_PACK_AUTHORITY = "sticker_pack_authority";
	public static final String EXTRA_STICKER_PACK_NAME = "sticker_pack_name";
	public static final String EXTRA_STICKER_PACK_WEBSITE = "sticker_pack_website";
	public static final String EXTRA_STICKER_PACK_EMAIL = "sticker_pack_email";
	public static final String EXTRA_STICKER_PACK_PRIVACY_POLICY = "sticker_pack_privacy_policy";
	public static final String EXTRA_STICKER_PACK_TRAY_ICON = "sticker_pack_tray_icon";
	public static final String EXTRA_SHOW_UP_BUTTON = "show_up_button";
	public static final String EXTRA_STICKER_PACK_DATA = "sticker_pack";
	
    /**
     * The fragment must already be attached, since getActivity() supplies both the inflater and
     * the image loader configuration.
     */
    public StickerAdapterSub(Fragment a, ArrayList<StickerPack> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    	imageLoader = ImageLoader.getInstance();
    	imageLoader.init(ImageLoaderConfiguration.createDefault(this.activity.getActivity()));
        
    }

    /**
     * One row per pack, so an empty list gives an empty list view.
     */
    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        
        // A recycled row is reused when one is given. Every view below is reset, so nothing from
        // the row's previous pack is kept.
        if(convertView==null)
            vi = inflater.inflate(R.layout.sticker_row, null);
    	
        TextView sticker_title = (TextView)vi.findViewById(R.id.sticker_title);
        ImageView sticker1 = (ImageView)vi.findViewById(R.id.sticker1);
        ImageView sticker2 = (ImageView)vi.findViewById(R.id.sticker2);
        ImageView sticker3 = (ImageView)vi.findViewById(R.id.sticker3);
        ImageView sticker4 = (ImageView)vi.findViewById(R.id.sticker4);
        ImageView sticker5 = (ImageView)vi.findViewById(R.id.sticker5);
        ImageView action = (ImageView)vi.findViewById(R.id.sticker_action);

        // Text sizes in dp grow by 4 per font_size step. At font_size 1 the name is 18 and the
        // publisher 16, or 24 and 22 on a tablet.
        int fsize1 = 14+(DataManager.font_size*4);
        int sfsize1 = 20+(DataManager.font_size*4);
        int fsize2 = 12+(DataManager.font_size*4);
        int sfsize2 = 18+(DataManager.font_size*4);
 
        StickerPack pack = data.get(position);

    	String name = "";
    	String publisher = "";

        // Under the simplified-Chinese setting both strings pass through big5ToGb before display;
        // otherwise they are shown as stored.
        if(Language.getLang() == Global.LANG_ZHS) {
        	name = Language.big5ToGb(pack.name);
        	publisher = Language.big5ToGb(pack.publisher);
        }
        else {
        	name = pack.name;
        	publisher = pack.publisher;
        }
        
        if (Formatter.isTablet(activity.getActivity())) {
        	fsize1 = sfsize1;
        	fsize2 = sfsize2;
        }
        
        String fn1=null;
        String fn2=null;
        String fn3=null;
        String fn4=null;
        String fn5=null;
        
        // Name and publisher are joined by a full-width space. The typeface span covers the whole
        // text, then size and colour split at name.length(). For name "AB" and publisher "C",
        // indices 0–2 get fsize1 and about_text, and 2–4 (the space and "C") get fsize2 and
        // news_text.
        SpannableString title = new SpannableString(name+"　"+publisher);
        title.setSpan(new TypefaceSpan(Formatter.fontMedium.toString()), 0, title.length(), 0);
        title.setSpan(new AbsoluteSizeSpan(fsize1, true), 0, name.length(), 0);
        title.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.about_text)), 0, name.length(), 0);
        title.setSpan(new AbsoluteSizeSpan(fsize2, true), name.length(), title.length(), 0);
        title.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.news_text)), name.length(), title.length(), 0);

        sticker_title.setText(title);
        // At most the first five stickers are taken. Slots past the pack's size stay null and are
        // left empty below.
        if (pack.getStickers().size() > 0) 
        	fn1 = pack.getStickers().get(0).imageFileName;
        if (pack.getStickers().size() > 1) 
        	fn2 = pack.getStickers().get(1).imageFileName;
        if (pack.getStickers().size() > 2) 
        	fn3 = pack.getStickers().get(2).imageFileName;
        if (pack.getStickers().size() > 3) 
        	fn4 = pack.getStickers().get(3).imageFileName;
        if (pack.getStickers().size() > 4) 
        	fn5 = pack.getStickers().get(4).imageFileName;
        
        // All five slots are cleared first, because a recycled row may still show another pack's
        // images and a pack with fewer than five stickers would not overwrite them.
        sticker1.setImageDrawable(null);
        sticker2.setImageDrawable(null);
        sticker3.setImageDrawable(null);
        sticker4.setImageDrawable(null);
        sticker5.setImageDrawable(null);
        
        sticker1.setImageResource(android.R.color.transparent);
        sticker2.setImageResource(android.R.color.transparent);
        sticker3.setImageResource(android.R.color.transparent);
        sticker4.setImageResource(android.R.color.transparent);
        sticker5.setImageResource(android.R.color.transparent);
        
        // A null URI makes the loader drop any load still pending for that view, so an image meant
        // for an earlier row cannot arrive late in this one.
        imageLoader.displayImage(null, sticker1);
        imageLoader.displayImage(null, sticker2);
        imageLoader.displayImage(null, sticker3);
        imageLoader.displayImage(null, sticker4);
        imageLoader.displayImage(null, sticker5);

        // Uses the loader's assets scheme: pack "121" with file "a.webp" loads assets/121/a.webp.
        // Null or empty names are skipped.
        if (fn1!= null && !fn1.equals(""))
            imageLoader.displayImage("assets://"+pack.identifier+"/"+fn1, sticker1);
        if (fn2!= null && !fn2.equals(""))
            imageLoader.displayImage("assets://"+pack.identifier+"/"+fn2, sticker2);
        if (fn3!= null && !fn3.equals(""))
            imageLoader.displayImage("assets://"+pack.identifier+"/"+fn3, sticker3);
        if (fn4!= null && !fn4.equals(""))
            imageLoader.displayImage("assets://"+pack.identifier+"/"+fn4, sticker4);
        if (fn5!= null && !fn5.equals(""))
            imageLoader.displayImage("assets://"+pack.identifier+"/"+fn5, sticker5);

        action.setImageResource(R.drawable.sticker_add);
        // A new listener per call binds the button to this row's pack, replacing the one from the
        // row's previous use.
        action.setOnClickListener(new addButtonListener(pack));

        return vi;
    }

    
	/**
	 * Click handler for a row's add button; it keeps the pack it was created for.
	 */
	private class addButtonListener implements View.OnClickListener
	{
		private StickerPack pack;
		
		public addButtonListener(StickerPack pack) {
			this.pack = pack;
		}

	   @Override
	   public void onClick(View v) {

		    addStickerPackToWhatsApp(pack.identifier,pack.name);
	   }
	}
	
    /**
     * With neither WhatsApp app installed, shows a dialog. If neither whitelist check reports the
     * identifier, offers a chooser. If only one app lacks the pack, sends a direct intent to that
     * app. If both report it, shows a toast. Any exception is caught and dropped, so a failure
     * shows nothing.
     */
    protected void addStickerPackToWhatsApp(String identifier, String name) {
    	try {
		    // The dialog appears only when both installed checks fail; its OK button just closes
		    // it.
		    if (!WhitelistCheck.isWhatsAppConsumerAppInstalled(this.activity.getActivity().getPackageManager()) &&
		            !WhitelistCheck.isWhatsAppSmbAppInstalled(this.activity.getActivity().getPackageManager())) {

			    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.getActivity());
			    builder.setIcon(android.R.drawable.ic_dialog_info); 
			   	builder.setPositiveButton(this.activity.getResources().getText(R.string.alert_ok), 
			   			new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int which) {
			    	           }
			    	       });
			    builder.setMessage(this.activity.getResources().getText(R.string.ws_no_whatsapp));
		        builder.show();
		        
		        return;
		    }
		
		    boolean isWASupportInCPI = WhitelistCheck.isStickerPackWhitelistedInWhatsAppConsumer(this.activity.getActivity(), identifier);
		    boolean isWAsupportStickerInSMB = WhitelistCheck.isStickerPackWhitelistedInWhatsAppSmb(this.activity.getActivity(), identifier);
		    
		    // Both flags false is tested first, so the two targeted branches each run only when
		    // exactly one app lacks the pack.
		    if (!isWASupportInCPI && !isWAsupportStickerInSMB) {
		    	
		        launchIntentToAddPackToChooser(identifier, name);
		        
		    } else if (!isWASupportInCPI) {
		    	
		        launchIntentToAddPackToSpecificPackage(identifier, name, "com.whatsapp");
		        
		    } else if (!isWAsupportStickerInSMB) {
		    	
		        launchIntentToAddPackToSpecificPackage(identifier, name, "com.whatsapp.w4b");
		        
		    } else {
		    	
		        // Centred short toast for a pack that both apps already report.
		        Toast toast = Toast.makeText(this.activity.getActivity(), R.string.details_pack_already_added, Toast.LENGTH_SHORT);
		        toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.show();
			    
		    }
    	}
	    catch(Exception e)
	    {   	
	    }
    }

    /**
     * Pinning the intent to one package skips the chooser. If that package cannot handle it, the
     * ActivityNotFoundException is caught and nothing is shown.
     */
    private void launchIntentToAddPackToSpecificPackage(String identifier, String stickerPackName, String whatsappPackageName) {
        Intent intent = createIntentToAddStickerPack(identifier, stickerPackName);
        intent.setPackage(whatsappPackageName);
        try {
            this.activity.startActivityForResult(intent, ADD_PACK);
         } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Wraps the intent in a system chooser titled "add to whatsapp", so the user picks among the
     * apps that handle it. A missing handler is ignored.
     */
    private void launchIntentToAddPackToChooser(String identifier, String stickerPackName) {
    	
        Intent intent = createIntentToAddStickerPack(identifier, stickerPackName);
        try {
            // Started through the fragment, so the result returns to that fragment with request
            // code ADD_PACK.
            this.activity.startActivityForResult(Intent.createChooser(intent, "add to whatsapp"), ADD_PACK);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Intent carrying the pack identifier and the authority of this app's sticker content provider
     * under the ENABLE_STICKER_PACK action.
     */
    @NonNull
    private Intent createIntentToAddStickerPack(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra(EXTRA_STICKER_PACK_ID, identifier);
        intent.putExtra(EXTRA_STICKER_PACK_AUTHORITY, "com.ixlenia.app.sticker.stickercontentprovider");
        // the pack name shown is a fixed localized string, not the pack's own name
        intent.putExtra(EXTRA_STICKER_PACK_NAME, Language.getString(R.string.ws_confirm1));
        return intent;
    }	
	
	class LoadImage extends AsyncTask<Object, Void, Bitmap> {
		private ImageView imv;
		private String path;
		public LoadImage(ImageView v) {
			imv=v;
			path = imv.getTag().toString();
		}
		@Override
        protected Bitmap doInBackground(Object... args) {
            Bitmap bitmap = null;
    		InputStream img;
            try {
    			img = activity.getActivity().getAssets().open(path);
        		bitmap = BitmapFactory.decodeStream(img);
        		img.close();
            } catch (IOException e) {
            }
            return bitmap;
        }   
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
		    if(!imv.getTag().toString().equals(path)) {
		       return;
		    }
            if(bitmap != null && imv != null){
            	imv.setImageBitmap(bitmap);
            }
        } 	
	}
	

}
