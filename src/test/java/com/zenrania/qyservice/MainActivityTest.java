/*
 * Covers MainActivity's tab host and what surrounds it. Tapping the second tab updates
 * Constants.CURRENT_TAB, the icon selection and the label colour, and posting an Integer on the
 * default EventBus switches tabs back. With no active network, a Snackbar appears whose action
 * opens the wireless settings. Back must be pressed twice before the activity finishes.
 */
package com.zenrania.qyservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenrania.qyservice.activity.MainActivity;
import com.zenrania.qyservice.activity.home.HomeFragment;
import com.zenrania.qyservice.activity.order.OrderFragment;
import com.zenrania.qyservice.util.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: tabs, tab switching through a tap and through EventBus, the no-network Snackbar, Back twice. */
public class MainActivityTest extends AppTestCase {

	@Test
	public void tabsRestyleAndSwitchOnEvent() {
		MainActivity main = launch(MainActivity.class);
		FragmentTabHost host = main.findViewById(android.R.id.tabhost);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.HOMESPEC) instanceof HomeFragment);
		assertNull(snackbar(main));

		// Index 1 is the order tab; idle() lets the tab-change handling run before its restyling
		// is checked.
		host.getTabWidget().getChildTabViewAt(1).performClick();
		idle();
		assertEquals(1, Constants.CURRENT_TAB);
		assertTrue(main.findViewById(R.id.order_tab_iv).isSelected());
		assertFalse(main.findViewById(R.id.home_tab_iv).isSelected());
		int primary = main.getResources().getColor(R.color.primary_color);
		assertEquals(primary, ((TextView) main.findViewById(R.id.order_tab_tv)).getCurrentTextColor());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity.OrderSPEC) instanceof OrderFragment);

		// The int 0 is autoboxed and posted on the default EventBus; the tab with that index is
		// selected, shown both by the host and by CURRENT_TAB.
		EventBus.getDefault().post(0);
		idle();
		assertEquals(0, host.getCurrentTab());
		assertEquals(0, Constants.CURRENT_TAB);
		assertEquals(primary, ((TextView) main.findViewById(R.id.home_tab_tv)).getCurrentTextColor());
	}

	@Test
	public void withoutNetworkSnackbarOpensWirelessSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection when it starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = launch(MainActivity.class);
		assertEquals(main.getString(R.string.netWorkFail), snackbar(main));

		// The Snackbar's action view is found through the design library's id on the decor view.
		main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainActivity main = launch(MainActivity.class);
		// The first Back only toasts and keeps the activity; the second comes at once, inside the
		// interval, and finishes it.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
