/*
 * Exercises login. With a push registration id stored first in the "context" preferences, a
 * successful login must log the device binding. It must also store the user key, the user id, the
 * order-tab flag and the raw login response in the "user" preferences. A wrong password must show
 * the server's refusal, store no user key and keep LoginAty open.
 */
package com.zenrania.qyservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrania.qyservice.activity.login.LoginAty;
import com.zenrania.qyservice.bean.LoginResponse;
import com.zenrania.qyservice.util.JsonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J3: login stores the user and binds the push registration id; a refusal is shown. */
public class LoginTest extends AppTestCase {

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void loginStoresUserAndBindsDevice() {
		// The id has to be stored before login so the binding step can read it; captureOutput
		// collects what the login prints so the bind line can be checked.
		prefs("context").edit().putString("registrationId", "reg-42").commit();
		String log = captureOutput(() -> login(USER));

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(log, log.contains("device reg-42 bound to " + USER));
		SharedPreferences user = prefs("user");
		assertEquals("uk-13800138000", user.getString("userkey", ""));
		assertEquals("1", user.getString("userId", ""));
		assertTrue(user.getBoolean("orderFragmentFlag", false));
		// loginResponse keeps the whole response as JSON, parsed back with JsonUtils.
		LoginResponse stored = JsonUtils.getResponseObject(user.getString("loginResponse", ""), LoginResponse.class);
		assertEquals("小李", stored.getNickname());
	}

	@Test
	public void wrongPasswordShowsServerRefusal() {
		LoginAty aty = launch(LoginAty.class);
		type(aty, R.id.login_username, USER);
		type(aty, R.id.login_password, "654321");
		click(aty, R.id.login_submit);

		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs("user").getString("userkey", ""));
		assertFalse(aty.isFinishing());
	}
}
