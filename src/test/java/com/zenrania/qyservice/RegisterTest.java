/*
 * Walks through registration on the two register screens: leaving the phone field runs the
 * availability check, the six-digit code is read from the captured console output, and the
 * password screen is launched with the intent the first screen started. The second test covers a
 * phone that already belongs to USER and a code that does not match.
 */
package com.zenrania.qyservice;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import com.zenrania.qyservice.activity.login.RegisterPasswordAty;
import com.zenrania.qyservice.activity.login.RegisterUsernameAty;
import com.zenrania.qyservice.util.MD5;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: phone check, SMS code, code check, password rules and registration. */
public class RegisterTest extends AppTestCase {

	/** Types the phone and leaves the field, which asks the server whether it is taken. */
	private static void enterPhone(RegisterUsernameAty aty, String phone) {
		type(aty, R.id.register_username, phone);
		// R.id.register_username names the TextInputLayout, not the field, so the EditText is
		// fetched from it.
		EditText edit = ((TextInputLayout) aty.findViewById(R.id.register_username)).getEditText();
		// Calls the listener directly with hasFocus false, the same call Android makes when focus
		// leaves the field.
		edit.getOnFocusChangeListener().onFocusChange(edit, false);
		idle();
	}

	@Test
	public void registersWithTheSmsCode() {
		String phone = "13812345678";
		RegisterUsernameAty aty = launch(RegisterUsernameAty.class);
		enterPhone(aty, phone);
		assertEquals(View.VISIBLE, aty.findViewById(R.id.register_getcode).getVisibility());

		String log = captureOutput(() -> click(aty, R.id.register_getcode));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// group(1) takes the six digits after the label, so a printed line ending "验证码 042917"
		// yields "042917".
		Matcher m = Pattern.compile("SMS to " + phone + ": 验证码 (\\d{6})").matcher(log);
		// Passing the log as the message shows the printed output when no code line is found.
		assertTrue(log, m.find());
		type(aty, R.id.register_validecode, m.group(1));
		click(aty, R.id.register_nextstep);

		Intent next = shadowOf(aty).getNextStartedActivity();
		assertEquals(RegisterPasswordAty.class.getName(), next.getComponent().getClassName());
		assertEquals(phone, next.getStringExtra("phone"));
		// The password screen gets the phone only through this intent's "phone" extra.
		RegisterPasswordAty password = launch(RegisterPasswordAty.class, next);
		type(password, R.id.register_password, "abc123");
		type(password, R.id.register_repassword, "abc124");
		click(password, R.id.register_complete);
		// Mismatched passwords are refused with a snackbar before anything is sent.
		assertEquals("两次输入密码不一致", snackbar(password));

		type(password, R.id.register_repassword, "abc123");
		click(password, R.id.register_complete);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(password.isFinishing());
		String md5 = MD5.getMessageDigest("abc123".getBytes());
		// The account is checked by logging in with the lowercase-hex MD5 of the password, which
		// is the form the login request uses.
		assertTrue(backend("GET", "/ws/userLogin?username=" + phone + "&password=" + md5, null).contains("\"success\""));
	}

	@Test
	public void takenPhoneAndWrongCodeAreRefused() {
		RegisterUsernameAty aty = launch(RegisterUsernameAty.class);
		enterPhone(aty, USER);
		assertEquals("手机号码被注册", ((TextInputLayout) aty.findViewById(R.id.register_username)).getError());
		// After the taken-phone error, the get-code button is hidden (INVISIBLE, not GONE), so no
		// code can be asked for.
		assertEquals(View.INVISIBLE, aty.findViewById(R.id.register_getcode).getVisibility());

		enterPhone(aty, "13812340000");
		type(aty, R.id.register_validecode, "000000");
		click(aty, R.id.register_nextstep);
		assertEquals("验证码错误", snackbar(aty));
		// A wrong code keeps the user on this screen, so no activity is started.
		assertEquals(null, shadowOf(aty).getNextStartedActivity());
	}
}
