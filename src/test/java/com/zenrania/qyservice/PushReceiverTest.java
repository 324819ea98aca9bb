/*
 * Drives the app's push receiver by sending JPush action broadcasts through the Robolectric
 * application, then checks what the receiver leaves behind: shared preferences, started
 * activities, toasts, rows read back through the DAO classes, and further broadcasts. push()
 * carries every case, and message() wraps the custom-message form, where the type and the JSON
 * payload travel as two extras. topActivity() sets which of the app's screens counts as
 * foreground, and the tests use it to choose which refresh broadcast to expect. broadcasts() reads
 * back every broadcast sent so far, so a check covers the whole test and not only the latest push.
 */
package com.zenrania.qyservice;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenrania.qyservice.activity.MainActivity;
import com.zenrania.qyservice.activity.order.ServerTimerAty;
import com.zenrania.qyservice.activity.order.UngetAty;
import com.zenrania.qyservice.bean.order.OrderStateBean;
import com.zenrania.qyservice.bean.order.UngetOrderBean;
import com.zenrania.qyservice.db.OrderStateDaoImpl;
import com.zenrania.qyservice.db.StarttimeDaoImpl;
import com.zenrania.qyservice.db.UngetDaoImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: each push the service broadcasts to the manifest's MyJpushReceiver. */
public class PushReceiverTest extends AppTestCase {
	/**
	 * The Robolectric application: the broadcasts, the preferences and the shadows all go through
	 * it, so the test reads the same state the receiver writes.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private void push(String action, Intent extras) {
		// Intent.setAction returns the same intent, so the action and the extras go out in one
		// broadcast; idle() follows, so the assertions run after delivery.
		app.sendBroadcast(extras.setAction(action));
		idle();
	}

	private void message(String type, String json) {
		push(JPushInterface.ACTION_MESSAGE_RECEIVED,
				new Intent().putExtra(JPushInterface.EXTRA_MESSAGE, type).putExtra(JPushInterface.EXTRA_EXTRA, json));
	}

	/** The task list ActivityUtils reads: the given activity of this app on top, or none. */
	private void topActivity(Class<?> cls) {
		// An empty list stands for no task at all, so no screen of this app is in front.
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
		if (cls != null) {
			ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
			// The component uses this app's package and the class's full name, the same pair a
			// check on the running task's top activity would compare.
			info.topActivity = new ComponentName(app.getPackageName(), cls.getName());
			tasks.add(info);
		}
		// Replaces the task list the ActivityManager shadow reports; each call overwrites the
		// previous setting.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<>();
		// The shadow keeps every intent sent through the application in send order, including the
		// push broadcasts themselves.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			actions.add(i.getAction());
		}
		return actions;
	}

	@Test
	public void registrationAndNotifications() {
		push(JPushInterface.ACTION_REGISTRATION_ID, new Intent().putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-7"));
		// The receiver is expected to save the registration id under "registrationId" in the
		// "context" preferences; the "" default makes a missing value fail the check.
		assertEquals("reg-7", app.getSharedPreferences("context", Context.MODE_PRIVATE).getString("registrationId", ""));

		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, new Intent().putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 3));
		push(JPushInterface.ACTION_CONNECTION_CHANGE, new Intent().putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
		// Neither a received notification nor a connection change may start an activity; null
		// means nothing was queued.
		assertNull(shadowOf(app).getNextStartedActivity());

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, new Intent().putExtra(JPushInterface.EXTRA_ALERT, "新订单"));
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("新订单", opened.getStringExtra(JPushInterface.EXTRA_ALERT));
		// Masking with the flag checks only that NEW_TASK is set, whatever other flags the intent
		// carries; Android requires it when an activity is started from a non-Activity context
		// such as a receiver.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void pendingAcceptOrderIsStoredCountedAndAnnounced() {
		// Puts a userkey into the "user" preferences before the push, as a signed-in session
		// would; commit() writes synchronously.
		app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userkey", "uk-13800138000").commit();
		topActivity(MainActivity.class);
		message("pendingAccept", "{\"sn\":\"N5001\",\"hospitalName\":\"市中医院\",\"patientGender\":\"male\"}");
		List<UngetOrderBean> stored = new UngetDaoImpl(app).query();
		// get(0) is N5001 because this is the only order stored at this point.
		assertEquals("N5001", stored.get(0).getSn());
		assertEquals("市中医院", stored.get(0).getHospitalName());
		// The count in the "message" preferences goes 0 to 1 here, to 2 after N5002 below, and
		// stays at 2 for the push that has no sn.
		assertEquals(1, app.getSharedPreferences("message", Context.MODE_PRIVATE).getInt("ordercount", 0));
		assertEquals("有待抢订单，请查看", ShadowToast.getTextOfLatestToast());
		assertTrue(broadcasts().contains("refreshOrderNotice"));

		// With UngetAty in front, the test expects "refreshList" instead.
		topActivity(UngetAty.class);
		message("pendingAccept", "{\"sn\":\"N5002\"}");
		assertTrue(broadcasts().contains("refreshList"));
		assertEquals(2, app.getSharedPreferences("message", Context.MODE_PRIVATE).getInt("ordercount", 0));

		// A pendingAccept payload without an sn is expected to be dropped: no row is stored and
		// the count does not move.
		message("pendingAccept", "{\"hospitalName\":\"市中医院\"}");
		assertEquals(2, new UngetDaoImpl(app).query().size());
		assertEquals(2, app.getSharedPreferences("message", Context.MODE_PRIVATE).getInt("ordercount", 0));
	}

	@Test
	public void serviceProgressPushes() {
		message("pendingStartService", "{\"sn\":\"P2001\"}");
		assertEquals("恭喜，订单成功，请联系用户", ShadowToast.getTextOfLatestToast());

		// Formatted in the default time zone, as the stored confirm time is compared by its date
		// prefix.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		message("serviceStarted", "{\"sn\":\"S7001\",\"confirmTime\":\"2026-01-01 08:00:00\"}");
		// The payload's confirmTime lies on a past day, yet the stored time must start with
		// today's date, so the test expects the receiver to record the time of arrival rather than
		// copy the payload.
		assertTrue(new StarttimeDaoImpl(app).findBySn("S7001").getConfirmTime().startsWith(today));
		assertTrue(broadcasts().contains("confirmStart"));
		message("serviceStarted", "{\"sn\":\"S7002\"}");
		// A serviceStarted push without confirmTime is expected to store nothing; the assertion
		// relies on findBySn giving a bean with a null sn, not null, for an unknown order.
		assertNull(new StarttimeDaoImpl(app).findBySn("S7002").getSn());

		OrderStateBean state = new OrderStateBean();
		state.setSn("S7001");
		state.setState("unFinish");
		// Seeds a local state row for S7001, so the completed push has a row to update.
		new OrderStateDaoImpl(app).insert(state);
		topActivity(null);
		message("completed", "{\"sn\":\"S7001\",\"completeTime\":\"2026-01-01 10:00:00\"}");
		assertEquals("confirmFinish", new OrderStateDaoImpl(app).findBySn("S7001").getState());
		assertEquals("用户结束服务，请进入计时界面确认", ShadowToast.getTextOfLatestToast());
		// No screen in front means no confirmFinish broadcast; the state change and the toast
		// above are the only expected effects.
		assertTrue(!broadcasts().contains("confirmFinish"));

		topActivity(ServerTimerAty.class);
		message("completed", "{\"sn\":\"S7001\",\"completeTime\":\"2026-01-01 10:00:00\"}");
		// Each call builds a fresh list; the subList compares only the most recent broadcast,
		// which must be confirmFinish now that ServerTimerAty is on top.
		assertEquals(Collections.singletonList("confirmFinish"),
				broadcasts().subList(broadcasts().size() - 1, broadcasts().size()));
	}
}
