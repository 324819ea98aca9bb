/*
 * Tests taking orders in UngetAty and listing orders to start in UnserverAty, checking each step
 * against the backend. A successful grab must show a success dialog, remove the row and add the
 * order to the user's pendingstart list. If another user accepts the order first, the grab fails,
 * and a refreshList broadcast reloads the list to match the server's pendingaccept page. Helpers
 * read the latest AlertDialog's title and the first row's order number.
 */
package com.zenrania.qyservice;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.zenrania.qyservice.activity.home.UnserverAty;
import com.zenrania.qyservice.activity.order.OrderDetailAty;
import com.zenrania.qyservice.activity.order.UngetAty;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 orders to grab, J11 orders to start. */
public class OrderListsTest extends AppTestCase {

	private static String dialogTitle() {
		// The title is read through appcompat's alertTitle id on the dialog's decor view.
		return text(((AlertDialog) latestDialog()).getWindow().getDecorView(), android.support.v7.appcompat.R.id.alertTitle);
	}

	private static String firstSn(ListView list) {
		// Strips the label prefix so the number can be matched against server JSON; the row text
		// is expected to start with that prefix.
		return text(list.getAdapter().getView(0, null, list), R.id.unget_sn).substring("订单号:".length());
	}

	@Test
	public void grabbedOrderBecomesTheUsers() {
		login(USER);
		UngetAty aty = launch(UngetAty.class);
		ListView list = aty.findViewById(R.id.unget_lv);
		int before = list.getAdapter().getCount();
		assertTrue(before > 0);
		View row = list.getAdapter().getView(0, null, list);
		String sn = firstSn(list);

		row.findViewById(R.id.unget_get).performClick();
		idle();
		assertEquals("抢单成功", dialogTitle());
		assertEquals(before - 1, list.getAdapter().getCount());
		String mine = backend("POST", "/ws/restful/order/query/pendingstart", "userkey=uk-13800138000");
		assertTrue(mine, mine.contains("\"sn\":\"" + sn + "\""));
	}

	@Test
	public void orderTakenMeanwhileFailsAndRefreshReloads() {
		login(USER);
		UngetAty aty = launch(UngetAty.class);
		ListView list = aty.findViewById(R.id.unget_lv);
		View row = list.getAdapter().getView(0, null, list);
		String sn = firstSn(list);
		// A second user key accepts the order directly on the server, so the app's later tap finds
		// it already taken.
		assertTrue(backend("POST", "/ws/restful/order/accept", "userkey=uk-13900139000&sn=" + sn).contains("success"));

		row.findViewById(R.id.unget_get).performClick();
		idle();
		assertEquals("抢单失败", dialogTitle());

		aty.sendBroadcast(new Intent("refreshList"));
		idle();
		String waiting = backend("POST", "/ws/restful/order/query/pendingaccept", "userkey=uk-13800138000&pageNumber=1&pageSize=5");
		// The "sn" keys are counted by splitting: n keys give n + 1 pieces, for example two keys
		// give three pieces and a count of 2.
		int count = waiting.split("\"sn\"").length - 1;
		assertTrue(count > 0);
		assertEquals(count, list.getAdapter().getCount());
		assertTrue(!sn.equals(firstSn(list)));
	}

	@Test
	public void ordersToStartAreListedAndOpenDetail() {
		login(USER);
		UnserverAty aty = launch(UnserverAty.class);
		ListView list = aty.findViewById(R.id.unserver_lv);
		View row = null;
		// The loop stops at the first matching row; with no match, row stays null and the asserts
		// below fail.
		for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
			View v = list.getAdapter().getView(i, null, list);
			row = text(v, R.id.uncom_unserver_sn).equals("订单号：P2001") ? v : null;
		}
		assertEquals("赵敏", text(row, R.id.uncom_unserver_name));
		assertEquals("女", text(row, R.id.uncom_unserver_gender));
		assertEquals("备注：无", text(row, R.id.uncom_unserver_note));
		assertEquals("2026-12-18 09:30:00", text(row, R.id.uncom_unserver_time));

		row.performClick();
		Intent detail = shadowOf(aty).getNextStartedActivity();
		assertEquals(OrderDetailAty.class.getName(), detail.getComponent().getClassName());
		assertEquals("unfinishOrder", detail.getStringExtra("flag"));
	}
}
