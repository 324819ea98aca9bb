/*
 * Robolectric tests of the Android helpers in util, run against the stub backend that AppTestCase
 * starts. They check that the HTTP helpers return the body on success and an empty string on a
 * refusal or a failed connection. They check that JSON saved in preferences reads back into a bean
 * and can be cleared. They check that the running-task checks follow the top activity of a
 * shadowed task list, and that network status follows the shadowed active network.
 */
package com.zenrania.qyservice;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zenrania.qyservice.activity.order.UngetAty;
import com.zenrania.qyservice.bean.StartTimeBean;
import com.zenrania.qyservice.util.ActivityUtils;
import com.zenrania.qyservice.util.Constants;
import com.zenrania.qyservice.util.HttpUtils;
import com.zenrania.qyservice.util.NetworkHelper;
import com.zenrania.qyservice.util.SharepreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the util/ helpers that work on Android: HTTP, preferences, running tasks, network. */
public class AndroidUtilTest extends AppTestCase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void httpGivesBodyOrEmptyOnRefusalAndFailure() {
		// Expects the stub backend to answer "true" for the seeded USER phone.
		assertTrue(HttpUtils.getResponseString(app, Constants.URL_ISPHONE + USER).equals("true"));
		assertTrue(HttpUtils.postResponseString(Constants.URL_COMMENT_HOS, "userkey=uk-13900139000").equals("[]"));
		// An unknown userkey makes the stub refuse, and the helper turns that refusal into "".
		assertEquals("", HttpUtils.postResponseString(Constants.URL_ROB_ORDER, "userkey=nobody&sn=A1001"));
		// Nothing listens on port 1 of the loopback address, so the connection fails and the
		// helper returns "".
		assertEquals("", HttpUtils.getResponseString(app, "http://127.0.0.1:1/fushou/ws/userLogin"));
	}

	@Test
	public void preferencesStoreReadAndRelease() {
		SharepreferenceHelper helper = new SharepreferenceHelper();
		helper.saveResponseString(app, "user", "start", "{\"sn\":\"S1\",\"confirmTime\":\"now\"}");
		assertEquals("S1", helper.getResponseObject(app, "user", "start", StartTimeBean.class).getSn());
		// A key that was never saved gives null rather than an empty bean.
		assertNull(helper.getResponseObject(app, "user", "missing", StartTimeBean.class));
		// The string overload parses its argument directly, and malformed JSON comes back as null,
		// not as an exception.
		assertNull(helper.getResponseObject("not json", StartTimeBean.class));
		helper.releasePreference(app, "user");
		// Releasing the preference file empties it entirely.
		assertTrue(app.getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void runningTasksAndNetwork() {
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		info.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow reports a single task whose top activity belongs to another package, so both
		// checks below must be false.
		shadowOf(am).setTasks(Collections.singletonList(info));
		assertFalse(ActivityUtils.isApplicationRunning(app, app.getPackageName()));
		assertFalse(ActivityUtils.isClsRunning(app, UngetAty.class.getName()));
		// The list holds this same info object, so changing its top activity changes what the
		// shadow reports, without calling setTasks again.
		info.topActivity = new ComponentName(app.getPackageName(), UngetAty.class.getName());
		assertTrue(ActivityUtils.isApplicationRunning(app, app.getPackageName()));
		assertTrue(ActivityUtils.isClsRunning(app, UngetAty.class.getName()));

		// Robolectric starts with a connected active network, which is then cleared to null.
		assertTrue(NetworkHelper.isNetWorkConnect(app));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(NetworkHelper.isNetWorkConnect(app));
	}
}
