/*
 * Follows an order through ServerTimerAty after it is opened from the unfinished list in
 * MainActivity's second tab or from UnserverAty: it is started, confirmed and finished. After each
 * step the test checks the notice text, the local state kept in OrderStateDaoImpl, and the
 * server's order lists read through backend(). The confirmStart and confirmFinish broadcasts are
 * sent by the test itself, in place of the ones the push receiver sends. The last test opens a
 * timer that is already running and checks the elapsed time.
 */
package com.zenrania.qyservice;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;

import com.zenrania.qyservice.activity.MainActivity;
import com.zenrania.qyservice.activity.home.UnserverAty;
import com.zenrania.qyservice.activity.order.ServerTimerAty;
import com.zenrania.qyservice.db.OrderStateDaoImpl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: start, the user's confirmations, finish; the running time counts from the stored start. */
public class ServerTimerTest extends AppTestCase {

	@Test
	public void serviceIsStartedConfirmedAndFinished() {
		login(USER);
		MainActivity main = launch(MainActivity.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Tab 1 holds the order lists; idle() lets its content fill in before the adapter is read.
		idle();
		ListView unfinished = main.findViewById(R.id.order_uncomplete_lv);
		View row = null;
		// getView builds each row without a recycled view; the loop stops at the first row whose
		// sn text ends with P2002, and rows without that view give null and the search goes on.
		for (int i = 0; i < unfinished.getAdapter().getCount() && row == null; i++) {
			View v = unfinished.getAdapter().getView(i, null, unfinished);
			row = v.findViewById(R.id.uncom_unserver_sn) != null && text(v, R.id.uncom_unserver_sn).endsWith("P2002") ? v : null;
		}
		// If no row matches, row stays null and the test fails here; the click is expected to
		// start ServerTimerAty, launched next with that very intent.
		row.findViewById(R.id.uncom_unserver_start).performClick();
		ServerTimerAty timer = launch(ServerTimerAty.class, shadowOf(main).getNextStartedActivity());
		assertEquals("订单编号:P2002", text(timer, R.id.server_timer_sn));
		assertEquals(View.VISIBLE, timer.findViewById(R.id.server_time_startserver).getVisibility());

		click(timer, R.id.server_time_startserver);
		assertEquals("等待用户确认开始", text(timer, R.id.server_time_notice));
		OrderStateDaoImpl states = new OrderStateDaoImpl(timer);
		assertEquals("confirmStart", states.findBySn("P2002").getState());
		// The pattern needs "status" to follow "sn" directly inside the order's JSON, and for this
		// userkey the server must now list P2002 as serviceStarted.
		assertTrue(backend("POST", "/ws/restful/order/query/pzunfinished", "userkey=uk-13800138000")
				.matches(".*\"sn\":\"P2002\",\"status\":\"serviceStarted\".*"));

		timer.sendBroadcast(new Intent("confirmStart"));
		idle();
		assertEquals("正在服务", text(timer, R.id.server_time_notice));
		assertEquals("unFinish", states.findBySn("P2002").getState());
		// Confirmation sets orderFragmentFlag in the "user" preferences, besides changing the
		// notice and the local state.
		assertTrue(timer.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("orderFragmentFlag", false));

		timer.sendBroadcast(new Intent("confirmFinish"));
		idle();
		// The finish button appears only after confirmFinish.
		assertEquals(View.VISIBLE, timer.findViewById(R.id.server_time_finishserver).getVisibility());
		click(timer, R.id.server_time_finishserver);
		assertEquals("服务已结束", text(timer, R.id.server_time_notice));
		assertEquals("finished", states.findBySn("P2002").getState());
		// Finishing moves the order to the server's finished list with the status completed.
		assertTrue(backend("POST", "/ws/restful/order/query/pzfinished", "userkey=uk-13800138000")
				.matches(".*\"sn\":\"P2002\",\"status\":\"completed\".*"));
	}

	@Test
	public void orderOpenedFromOrdersToStartKeepsItsState() {
		login(OTHER_USER);
		UnserverAty list = launch(UnserverAty.class);
		ListView orders = list.findViewById(R.id.unserver_lv);
		// Unlike the search above, this loop does not stop early and does not check for the sn
		// view; every row ending in P2101 gets clicked.
		for (int i = 0; i < orders.getAdapter().getCount(); i++) {
			View v = orders.getAdapter().getView(i, null, orders);
			if (text(v, R.id.uncom_unserver_sn).endsWith("P2101")) {
				v.findViewById(R.id.uncom_unserver_start).performClick();
			}
		}
		ServerTimerAty timer = launch(ServerTimerAty.class, shadowOf(list).getNextStartedActivity());
		assertEquals("订单编号:P2101", text(timer, R.id.server_timer_sn));
		click(timer, R.id.server_time_startserver);
		timer.sendBroadcast(new Intent("confirmStart"));
		idle();
		// Starting from UnserverAty must reach the same local state, unFinish, as starting from
		// the main tab.
		assertEquals("unFinish", new OrderStateDaoImpl(timer).findBySn("P2101").getState());
	}

	@Test
	public void runningTimeCountsFromStoredStart() {
		Intent intent = new Intent().putExtra("sn", "S3001").putExtra("hos", "省儿童医院")
				.putExtra("isStarted", true).putExtra("startTime", System.currentTimeMillis() - 3723000);
		ServerTimerAty timer = launch(ServerTimerAty.class, intent);
		// Only the prefix "01:02:0" is checked, because the displayed seconds can move on a little
		// before the text is read.
		assertTrue(text(timer, R.id.server_timer_time), text(timer, R.id.server_timer_time).startsWith("01:02:0"));
		assertEquals("正在服务", text(timer, R.id.server_time_notice));
		assertEquals("省儿童医院", text(timer, R.id.server_timer_hos));
	}
}
