package com.ixlenia.app.include;

import android.view.View;
import android.view.ViewGroup;

/**
 * Shows one of the first two children of a group at a time; swap() shows the other.
 */
public class ViewSwitcher {
	private final ViewGroup group;

	public ViewSwitcher(ViewGroup group) {
		this.group = group;
		group.getChildAt(0).setVisibility(View.VISIBLE);
		group.getChildAt(1).setVisibility(View.GONE);
	}

	public void swap() {
		View first = group.getChildAt(0);
		View second = group.getChildAt(1);
		boolean firstShown = first.getVisibility() == View.VISIBLE;
		first.setVisibility(firstShown ? View.GONE : View.VISIBLE);
		second.setVisibility(firstShown ? View.VISIBLE : View.GONE);
	}
}
