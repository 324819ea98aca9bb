/*
 * Tests the orders tab of MainActivity and its adapters. It covers the unfinished and finished
 * lists, each order's row layout and its stored state in OrderStateDaoImpl, pull to refresh, and
 * OrderDetailAty opened from either list. It also checks that the loading dialog closes after a
 * failure and that started orders show a running time. Helpers find a row by its order number,
 * read star drawables and read row times. The timer tests depend on takeTimes blanking the time
 * text, so any text seen after idleFor must have come from a later tick.
 */
package com.zenrania.qyservice;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrania.qyservice.activity.MainActivity;
import com.zenrania.qyservice.activity.home.CreditAty;
import com.zenrania.qyservice.activity.login.LoginAty;
import com.zenrania.qyservice.activity.order.OrderDetailAty;
import com.zenrania.qyservice.adapter.FinishOrderAdapter;
import com.zenrania.qyservice.adapter.UnFinishOrderAdapter;
import com.zenrania.qyservice.bean.order.FinishOrderBean;
import com.zenrania.qyservice.bean.order.UnFinishOrderBean;
import com.zenrania.qyservice.db.OrderStateDaoImpl;
import com.zenrania.qyservice.util.JsonUtils;
import com.zenrania.qyservice.view.ElveProgeressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 orders tab with its two lists, per-order states and pull to refresh; J13 order detail. */
public class OrderFragmentTest extends AppTestCase {

	/**
	 * Selects tab 1 and idles so the fragment is built and its requests have run before the caller
	 * reads the lists.
	 */
	private MainActivity ordersTab() {
		MainActivity main = launch(MainActivity.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idle();
		return main;
	}

	/** The row of the list whose order number text (in the given view) ends with sn. */
	private static View row(ListView list, int snId, String sn) {
		// Each row is built afresh with a null convertView, and rows whose layout lacks snId are
		// skipped, so one search works over lists that mix layouts; if nothing matches, the
		// failure names the order number.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (v != null && v.findViewById(snId) != null && text(v, snId).endsWith(sn)) {
				return v;
			}
		}
		throw new AssertionError(sn + " not listed");
	}

	private static int star(View row, int id) {
		// Returns the resource id the image's drawable came from, so a filled or empty star can be
		// compared against the mipmaps.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void listsShowEachOrderInItsState() {
		login(USER);
		MainActivity main = ordersTab();
		// Once loading ends the dialog must be closed.
		assertFalse(((ElveProgeressDialog) latestDialog()).isShowing());
		ListView unfinished = main.findViewById(R.id.order_uncomplete_lv);
		View started = row(unfinished, R.id.uncom_servicing_sn, "S3001");
		// A started order shows its elapsed time as hours:minutes:seconds, with the hours taking
		// two or more digits.
		assertTrue(text(started, R.id.server_time).matches("\\d{2,}:\\d{2}:\\d{2}"));
		View pending = row(unfinished, R.id.uncom_unserver_sn, "P2001");
		assertEquals("12-15 08:00", text(pending, R.id.uncom_unserver_time));
		// Each order's state is also kept locally: the started one as unFinish and the pending one
		// as unStart.
		OrderStateDaoImpl states = new OrderStateDaoImpl(main);
		assertEquals("unFinish", states.findBySn("S3001").getState());
		assertEquals("unStart", states.findBySn("P2001").getState());

		ListView finished = main.findViewById(R.id.order_complete_lv);
		View completed = row(finished, R.id.com_com_sn, "C4001");
		// A finished order without a review hides its comment block; a reviewed one shows four
		// filled stars and an empty fifth; a cancelled row uses its own com_cancle ids.
		assertEquals(View.GONE, completed.findViewById(R.id.ll_order_comment).getVisibility());
		assertEquals("￥:150元", text(completed, R.id.com_com_price));
		View reviewed = row(finished, R.id.com_com_sn, "C4002");
		assertEquals("很耐心", text(reviewed, R.id.com_com_comment));
		assertEquals(R.mipmap.star_select, star(reviewed, R.id.com_com_star4));
		assertEquals(R.mipmap.star_normal, star(reviewed, R.id.com_com_star5));
		assertEquals("2026-12-01 15:00:00", text(row(finished, R.id.com_cancle_sn, "C4003"), R.id.com_cancle_data));

		SwipeRefreshLayout refresh = main.findViewById(R.id.order_refreshlayout);
		// The refreshing state is set by hand and the fragment's onRefresh is called directly;
		// after idling, the indicator must be off and the list reloaded.
		refresh.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.OrderSPEC)).onRefresh();
		idle();
		assertFalse(refresh.isRefreshing());
		assertNotNull(row(unfinished, R.id.uncom_unserver_sn, "P2001"));
	}

	@Test
	public void detailShowsTheChosenOrderFromEitherList() {
		login(USER);
		MainActivity main = ordersTab();
		// A finished row's click starts the detail screen with the flag "finishOrder", and that
		// intent then drives which fields are shown.
		row(main.findViewById(R.id.order_complete_lv), R.id.com_com_sn, "C4001").performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("finishOrder", intent.getStringExtra("flag"));
		OrderDetailAty detail = launch(OrderDetailAty.class, intent);
		assertEquals("已完成", text(detail, R.id.od_orderstate));
		assertEquals("姓名：李娜", text(detail, R.id.od_server_name));
		assertEquals("性别：女", text(detail, R.id.od_server_sex));
		assertEquals("年龄：32", text(detail, R.id.od_server_age));
		assertEquals("性别：男", text(detail, R.id.od_patient_sex));
		assertEquals("￥:150元", text(detail, R.id.od_patient_pay));

		// For a pending order picked from the unfinished list, the server's gender and the end
		// time are hidden.
		row(main.findViewById(R.id.order_uncomplete_lv), R.id.uncom_unserver_sn, "P2001").performClick();
		OrderDetailAty pending = launch(OrderDetailAty.class, shadowOf(main).getNextStartedActivity());
		assertEquals("待服务", text(pending, R.id.od_orderstate));
		assertEquals("订单号：P2001", text(pending, R.id.od_ordersn));
		assertEquals(View.GONE, pending.findViewById(R.id.od_server_sex).getVisibility());
		assertEquals(View.GONE, pending.findViewById(R.id.od_endtime).getVisibility());
	}

	@Test
	public void failedRequestsStillCloseTheLoadingDialog() {
		login(USER);
		// Swapping the userkey after login makes the order requests fail, and the dialog must
		// still be dismissed.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("userkey", "uk-expired").commit();
		ordersTab();
		assertFalse(((ElveProgeressDialog) latestDialog()).isShowing());
	}

	@Test
	public void rowOfAnUnknownStateIsShown() {
		// A status the adapter does not know must still map to a view type below getViewTypeCount,
		// and the row still shows its order number.
		List<FinishOrderBean> orders = Arrays.asList(JsonUtils.getResponseObject(
				"{\"sn\":\"C9\",\"status\":\"refunded\"}", FinishOrderBean.class));
		FinishOrderAdapter adapter = new FinishOrderAdapter(RuntimeEnvironment.getApplication(), orders);
		assertTrue(adapter.getItemViewType(0) < adapter.getViewTypeCount());
		assertEquals("订单号：C9", text(adapter.getView(0, null, null), R.id.com_com_sn));
	}

	/** Each started row counts its own time while it is on the screen, and stops when it closes. */
	@Test
	public void startedRowsTickOnTheirOwnUntilTheScreenCloses() {
		// Two started orders, begun one and two hours ago, with their start times written in this
		// timestamp format.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<UnFinishOrderBean> orders = new ArrayList<>();
		for (long hours = 1; hours <= 2; hours++) {
			orders.add(JsonUtils.getResponseObject("{\"status\":\"serviceStarted\",\"patientGender\":\"male\",\"startTime\":\""
					+ format.format(new Date(System.currentTimeMillis() - hours * 3600000)) + "\"}", UnFinishOrderBean.class));
		}
		// CreditAty serves only as a host with a real lifecycle: the list replaces its content, so
		// the rows' counting is tied to that screen.
		ActivityController<CreditAty> screen = Robolectric.buildActivity(CreditAty.class).setup();
		ListView list = new ListView(screen.get());
		list.setAdapter(new UnFinishOrderAdapter(screen.get(), orders, true));
		screen.get().setContentView(list);
		idle();
		// The first call blanks what the initial bind wrote, so after two seconds of looper time
		// the texts come only from ticks and read 01:00:xx and 02:00:xx.
		takeTimes(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String[] running = takeTimes(list);
		assertTrue(running[0], running[0].startsWith("01:00:"));
		assertTrue(running[1], running[1].startsWith("02:00:"));

		// Once the screen is destroyed, two more seconds must leave both rows blank, which shows
		// the ticking stopped.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertArrayEquals(new String[]{"", ""}, takeTimes(list));
	}

	@Test
	@Config(qualifiers = "h2000dp")
	public void startedOrderTicksAgainAfterTheTabComesBack() {
		login(USER);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		((FragmentTabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		idle();
		// The activity is stopped, orderFragmentFlag is set while it is in the background, and it
		// is brought back; the started order's time must then tick again.
		controller.pause().stop();
		controller.get().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("orderFragmentFlag", true).commit();
		controller.restart().start().resume();
		idle();
		ListView unfinished = controller.get().findViewById(R.id.order_uncomplete_lv);
		takeTimes(unfinished);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String times = Arrays.toString(takeTimes(unfinished));
		assertTrue(times, times.matches(".*\\d{2,}:\\d{2}:\\d{2}.*"));
		controller.pause().stop().destroy();
	}

	/** The time each row shows, which is then blanked so that only a later tick fills it again. */
	private static String[] takeTimes(ListView list) {
		String[] times = new String[list.getChildCount()];
		for (int i = 0; i < times.length; i++) {
			TextView time = list.getChildAt(i).findViewById(R.id.server_time);
			// Rows whose layout has no server_time view give null and are left untouched.
			times[i] = time == null ? null : time.getText().toString();
			if (time != null) {
				time.setText("");
			}
		}
		return times;
	}

	@Test
	public void loggedOutTabOffersLogin() {
		// Without a login the orders tab offers the login prompt, and its action opens LoginAty.
		MainActivity main = ordersTab();
		assertEquals("请先登录", snackbar(main));
		main.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
		assertEquals(LoginAty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
