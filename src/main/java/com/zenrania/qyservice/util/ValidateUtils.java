/*
 * Checks login and registration input, returning a boolean or a Chinese error message, where the
 * empty string means valid. validateUsernameAndCode rules out null and empty input before calling
 * validatePhone, because matcher would throw on null.
 */
package com.zenrania.qyservice.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtils {
	/**
	 * 验证手机号码是否合法
	 * @param phone 要验证的手机号码 
	 * @return true代表合法
	 */
	public static boolean validatePhone(String phone) {
		// An optional prefix 0, 86 or 17951, then a listed three-digit prefix and eight digits.
		// For example, 8613812345678 splits as 86, 138, 12345678.
		String regExp = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
		Pattern pattern = Pattern.compile(regExp);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
	
	/**
	 * 验证用户名和验证码是否合法
	 * @param phone 要验证的手机号码 
	 * @param code 要验证的验证码
	 * @return 空字符串代表合法，否则为错误提示
	 */
	public static String validateUsernameAndCode(String phone,String code) {
		if (null == phone || phone.equals("")) {
			return "手机号码不能为空";
		}else if (null == code || code.equals("")) {
			return "验证码不能为空";
		}
		if (!validatePhone(phone)) {
			return "手机号码不符合规范";
		}
		// Only the length is checked, so any six characters pass.
		if (code.length()!=6) {
			return "验证码不符合规范";
		}
		return "";
	}
	
	/**
	 * 验证注册密码
	 * @param password 密码
	 * @param repassword 确认密码
	 * @return 空字符串代表合法，否则为错误提示
	 */
	public static String validatePassword(String password,String repassword) {
		if (null == password || password.equals("")) {
			return "密码不能为空";
		}else if (null == repassword || repassword.equals("")) {
			return "确认密码不能为空";
		}
		if (password.length()!=repassword.length()||!password.equals(repassword)) {
			return "两次输入密码不一致";
		}
		// The range is 6 to 13 inclusive and is checked after equality, so a mismatch is reported
		// first.
		if (password.length()<6 ||  password.length()>13) {
			return "密码长度必须为6-13位";
		}
		return "";
	}
}
