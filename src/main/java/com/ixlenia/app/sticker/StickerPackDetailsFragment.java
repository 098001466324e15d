/*
 * Builds one pack's detail view: name and publisher, converted to simplified characters when that
 * language is set, a row of sticker images loaded from assets, an add button and a back button.
 * The pack and the flag travel only through the fragment arguments, which onCreateView reads back,
 * so the view still works after the framework re-creates the fragment through the empty
 * constructor. Back either finishes the hosting details activity or swaps tab_3 to the category
 * list or to the top list.
 */
package com.ixlenia.app.sticker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlenia.app.Global;
import com.ixlenia.app.R;
import com.ixlenia.app.include.Language;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One pack's name, publisher and stickers, with the rows' add action and a back button to the
 * category list (fromCategory) or the top list.
 */
public class StickerPackDetailsFragment extends Fragment {
	private StickerPack pack;
	private boolean fromCategory;

	/**
	 * Needed when the framework re-creates the fragment; the pack then comes from the saved
	 * arguments.
	 */
	public StickerPackDetailsFragment() {
	}

	/** Kept as arguments, so the framework can re-create this fragment with them. */
	public StickerPackDetailsFragment(StickerPack pack, boolean fromCategory) {
		Bundle args = new Bundle();
		args.putSerializable("pack", pack);
		args.putBoolean("fromCategory", fromCategory);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read here rather than kept from the constructor, since a re-created instance has only
		// its arguments.
		pack = (StickerPack) getArguments().getSerializable("pack");
		fromCategory = getArguments().getBoolean("fromCategory");
		View root = inflater.inflate(R.layout.sticker_pack_details, container, false);
		boolean simplified = Language.getLang() == Global.LANG_ZHS;
		((TextView) root.findViewById(R.id.details_name)).setText(simplified ? Language.big5ToGb(pack.name) : pack.name);
		((TextView) root.findViewById(R.id.details_publisher)).setText(simplified ? Language.big5ToGb(pack.publisher) : pack.publisher);

		// An adapter over an empty list, used only for its add call.
		final StickerAdapterSub adapter = new StickerAdapterSub(this, new ArrayList<StickerPack>());
		LinearLayout stickers = (LinearLayout) root.findViewById(R.id.details_stickers);
		for (Sticker sticker : pack.getStickers()) {
			ImageView image = new ImageView(getActivity());
			// Width 0 with weight 1 splits the row equally among the stickers; the height is 160
			// pixels.
			stickers.addView(image, new LinearLayout.LayoutParams(0, 160, 1));
			ImageLoader.getInstance().displayImage("assets://" + pack.identifier + "/" + sticker.imageFileName, image);
		}
		root.findViewById(R.id.details_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.addStickerPackToWhatsApp(pack.identifier, pack.name);
			}
		});
		root.findViewById(R.id.details_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof StickerPackDetailsActivity) {
					getActivity().finish();
				} else if (fromCategory) {
					// Integer division drops the last digit to give the category: identifier "23"
					// gives 23 / 10 * 10 = 20. A non-numeric identifier throws
					// NumberFormatException.
					int category = Integer.parseInt(pack.identifier) / 10 * 10;
					getFragmentManager().beginTransaction().replace(R.id.tab_3, new StickerFragmentSub(category), "1").commit();
				} else {
					getFragmentManager().beginTransaction().replace(R.id.tab_3, new StickerFragment(), "1").commit();
				}
			}
		});
		return root;
	}
}
