/*
 * Plain JUnit tests of the util classes that run without a Robolectric runner or AppTestCase:
 * phone, code and password validation, MD5, timer formatting and time parsing, JSON mapping, and
 * form-encoding a bean. Each assertion pairs one input with the exact expected result, so together
 * they pin down the ranges and the order in which these methods check their input.
 */
package com.zenrania.qyservice;

import com.zenrania.qyservice.bean.StartTimeBean;
import com.zenrania.qyservice.bean.hospital.HospitalBean;
import com.zenrania.qyservice.bean.order.FinishOrderBean;
import com.zenrania.qyservice.util.HttpUtils;
import com.zenrania.qyservice.util.JsonUtils;
import com.zenrania.qyservice.util.MD5;
import com.zenrania.qyservice.util.TimeUtils;
import com.zenrania.qyservice.util.ValidateUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J18: the rules of util/ that need no Android. */
public class RulesTest {

	@Test
	public void phoneFormat() {
		// Eleven-digit mobile numbers pass, and so do longer numbers that end in one after an 86
		// or 17951 lead.
		for (String ok : new String[]{"13800138000", "15012345678", "17712345678", "8618912345678", "1795114712345678"}) {
			assertTrue(ok, ValidateUtils.validatePhone(ok));
		}
		// Refused: a second digit of 2, ten digits, the 154 and 146 prefixes, and a letter.
		for (String bad : new String[]{"12800138000", "1380013800", "15412345678", "14612345678", "1380013800a"}) {
			assertFalse(bad, ValidateUtils.validatePhone(bad));
		}
	}

	@Test
	public void usernameAndCodeMessages() {
		// Checks run in this order: empty phone, then empty or null code, then phone format, then
		// code format; five digits fail, and "" means valid.
		assertEquals("手机号码不能为空", ValidateUtils.validateUsernameAndCode("", "123456"));
		assertEquals("验证码不能为空", ValidateUtils.validateUsernameAndCode("13800138000", null));
		assertEquals("手机号码不符合规范", ValidateUtils.validateUsernameAndCode("12800138000", "123456"));
		assertEquals("验证码不符合规范", ValidateUtils.validateUsernameAndCode("13800138000", "12345"));
		assertEquals("", ValidateUtils.validateUsernameAndCode("13800138000", "123456"));
	}

	@Test
	public void passwordRules() {
		// Emptiness is checked before equality, and equality before length, so the equal pair
		// "abc12" reaches the length rule; lengths 5 and 14 fail and 13 passes.
		assertEquals("密码不能为空", ValidateUtils.validatePassword("", "abc123"));
		assertEquals("确认密码不能为空", ValidateUtils.validatePassword("abc123", ""));
		assertEquals("两次输入密码不一致", ValidateUtils.validatePassword("abc123", "abc124"));
		assertEquals("密码长度必须为6-13位", ValidateUtils.validatePassword("abc12", "abc12"));
		assertEquals("密码长度必须为6-13位", ValidateUtils.validatePassword("abcdefghij1234", "abcdefghij1234"));
		assertEquals("", ValidateUtils.validatePassword("abcdefghij123", "abcdefghij123"));
	}

	@Test
	public void md5IsLowercaseHex() {
		// The digest is 32 lowercase hex characters.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.getMessageDigest("123456".getBytes()));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMessageDigest(new byte[0]));
	}

	@Test
	public void timeCountAndStartTime() throws Exception {
		// The input is in milliseconds and is truncated: 999 ms gives zero; 3723000 ms is 3723 s,
		// which is 1 h 2 min 3 s; 360059000 ms is 100 h and 59 s, so the hours field is not capped
		// at two digits or at 24.
		assertEquals("00:00:00", TimeUtils.showTimeCount(999));
		assertEquals("01:02:03", TimeUtils.showTimeCount(3723000));
		assertEquals("100:00:59", TimeUtils.showTimeCount(360059000L));
		// getStartTime parses the "yyyy-MM-dd HH:mm:ss" pattern in the default time zone to epoch
		// milliseconds; any other layout, or null, gives 0.
		long expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-17 08:05:00").getTime();
		assertEquals(expected, TimeUtils.getStartTime("2026-12-17 08:05:00"));
		assertEquals(0, TimeUtils.getStartTime("17/12/2026"));
		assertEquals(0, TimeUtils.getStartTime(null));
	}

	@Test
	public void jsonReadsBeansListsAndRejectsGarbage() {
		FinishOrderBean order = JsonUtils.getResponseObject("{\"sn\":\"C1\",\"serverAge\":32,\"amount\":150.5}", FinishOrderBean.class);
		// JSON numbers land in String fields as their text, so 32 becomes "32" and 150.5 becomes
		// "150.5".
		assertEquals("32", order.getServerAge());
		assertEquals("150.5", order.getAmount());
		assertNull(JsonUtils.getResponseObject("<html>", FinishOrderBean.class));
		// The one-argument form reads a top-level array into HospitalBean items; an object at the
		// top, even one holding an empty list, gives null.
		List<HospitalBean> list = JsonUtils.getResponseObject("[{\"id\":\"1\",\"name\":\"市中医院\"}]");
		assertEquals("市中医院", list.get(0).getName());
		assertNull(JsonUtils.getResponseObject("{\"content\":[]}"));
	}

	@Test
	public void beanToUrlParameters() throws Exception {
		StartTimeBean bean = new StartTimeBean();
		bean.setSn("S1");
		bean.setConfirmTime("now");
		String params = HttpUtils.bean2Paramter(bean);
		// Fields are joined with & in no fixed order, so both orders are accepted.
		assertTrue(params, params.equals("sn=S1&confirmTime=now") || params.equals("confirmTime=now&sn=S1"));
		bean.setSn(null);
		bean.setConfirmTime("2026-12-17 08:00&x=1");
		params = HttpUtils.bean2Paramter(bean);
		// A null field becomes an empty value ("sn="), and values are form-encoded (space to +,
		// ':' to %3A, '&' to %26, '=' to %3D), so "&x=1" stays inside confirmTime's value.
		assertTrue(params, params.equals("sn=&confirmTime=2026-12-17+08%3A00%26x%3D1")
				|| params.equals("confirmTime=2026-12-17+08%3A00%26x%3D1&sn="));
	}
}
