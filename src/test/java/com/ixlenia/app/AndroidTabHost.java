package com.ixlenia.app;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Host's part: Robolectric's TabHost tells its listener of every setCurrentTab, where Android's
 * TabHost returns when the tab is already the current one (the first tab from the first addTab).
 */
@Implements(TabHost.class)
public class AndroidTabHost extends ShadowTabHost {
	@Implementation
	@Override
	protected void setCurrentTab(int index) {
		if (index != getCurrentTab()) {
			super.setCurrentTab(index);
		}
	}
}
