/*
 * Saves strings in private SharedPreferences files and reads them back as objects parsed by Gson.
 * The typed read only works if the saved value is JSON. Instances hold no state, and each call
 * opens the named file again.
 */
package com.zenrania.qyservice.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SharepreferenceHelper {
	public void saveResponseString(Context context, String spName, String key, String value) {
		SharedPreferences spf = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public <T> T getResponseObject(Context context, String spName, String key, Class<T> t) {
		SharedPreferences spf = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		String responseString = spf.getString(key, "");
		// A missing key yields the "" default, so null is returned without calling Gson.
		if (responseString == "") {
			return null;
		}
		Gson gson = new Gson();
		// Unlike the String overload below, a parse error here reaches the caller.
		return gson.fromJson(responseString, t);
	}

	public <T> T getResponseObject(String responseString, Class<T> t) {
		Gson gson = new Gson();
		T t1 = null;
		try {
			t1 = gson.fromJson(responseString, t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t1;
	}

	public void releasePreference(Context context,String spName) {
		SharedPreferences spf = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		// Removes every key in the named file; commit writes synchronously.
		editor.clear().commit();
	}
}
