package com.zenrania.qyservice;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting (robolectric.properties): lets the framework's own TabHost run, as on a device.
 * Robolectric's default shadows keep the indicators off the TabWidget and calls the tab listener
 * again for the tab already shown.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
