/*
 * Sends HTTP GET and POST requests with HttpURLConnection and returns the response body as one
 * string. It also turns a bean into a URL-encoded query string through reflection. On failure the
 * request methods print the stack trace and return the empty string. Each call opens and
 * disconnects its own connection, and no state is shared.
 */
package com.zenrania.qyservice.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {
	
	
	/**
	 * For a status of 400 or above, getInputStream throws IOException, so such responses also end
	 * in the empty string.
	 */
	public static String getResponseString(Context context, String Url) {
		HttpURLConnection httpConnection = null;
		String responseStr = "";
		try {
			URL mUrl = new URL(Url);
			httpConnection = (HttpURLConnection) mUrl.openConnection();
			httpConnection.setConnectTimeout(10000);
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			InputStream input = httpConnection.getInputStream();
			BufferedReader bd = new BufferedReader(new InputStreamReader(input));
			StringBuffer inbuffer = new StringBuffer();
			String str = null;
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while ((str = (bd.readLine())) != null) {
				inbuffer.append(str);
			}
			input.close();
			bd.close();
			httpConnection.disconnect();
			int code = httpConnection.getResponseCode();
			if (code == HttpURLConnection.HTTP_INTERNAL_ERROR || code == HttpURLConnection.HTTP_VERSION) {
				Log.i("xxx", "服务端跪了");
			}
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				Log.i("xxx", "请求地址不存在");
			}
			responseStr = inbuffer.toString();
		} catch (MalformedURLException e1) {
			
			e1.printStackTrace();
		} catch (ProtocolException e1) {
			
			e1.printStackTrace();
		} catch (IOException e1) {
			
			e1.printStackTrace();
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		
		return responseStr;
	}
	
	/**
	 * Sends params as the raw UTF-8 body and returns the body only on HTTP 200. Any other status,
	 * or any exception, including a null params, yields the empty string.
	 */
	public static String postResponseString(String reqUrl, String params) {
		String responseStr = "";
		HttpURLConnection httpConnection = null;
		try {
			URL url = new URL(reqUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setConnectTimeout(10000);
			httpConnection.setRequestMethod("POST");
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.setUseCaches(false);
			DataOutputStream localFileOutputStream = new DataOutputStream(httpConnection.getOutputStream());
			localFileOutputStream.write(params.getBytes("UTF-8"));
			localFileOutputStream.flush();
			localFileOutputStream.close();
			int code = httpConnection.getResponseCode();
			if (code == HttpURLConnection.HTTP_INTERNAL_ERROR || code == HttpURLConnection.HTTP_VERSION) {
				Log.i("xxx", "服务端跪了");
			}
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				Log.i("xxx", "请求地址不存在");
			}
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				
				StringBuffer strBuffer=new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
				String str = null;
				while ((str = in.readLine()) != null) {
					strBuffer.append(str);
				}
				responseStr= strBuffer.toString();
				in.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		return responseStr;
	}
	
	
	
	// 使用反射把bean变成url参数
	public static String bean2Paramter(Object obj) throws IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		// getDeclaredMethods gives only the bean's own methods, in no fixed order, so inherited
		// getters are skipped and parameter order may vary.
		Method[] methods = obj.getClass().getDeclaredMethods();
		for (Method m : methods) {
			// Every method starting with get counts as a getter. One that takes arguments makes
			// invoke throw, and one named just get throws at substring(3, 4).
			if (!m.getName().startsWith("get")) {
				continue;
			}
			// For getPhoneNumber this appends phoneNumber=.
			sb.append(m.getName().substring(3, 4).toLowerCase() + m.getName().substring(4) + "=");
			// The value "a b&c" is encoded as a+b%26c, and null becomes an empty value.
			Object value = m.invoke(obj);
			// 值为null时留空，其余按UTF-8做URL编码
			sb.append((value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8")) + "&");

		}
		// 删除最后一个字符，即最后的符号&
		if (sb.length() > 0) {
			// Removes the trailing &; a bean with no getters gives the empty string.
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	
}
