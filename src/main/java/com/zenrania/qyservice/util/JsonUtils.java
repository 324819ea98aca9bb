/*
 * Parses JSON with Gson into a given class or into a list of HospitalBean, returning null after
 * printing the stack trace when parsing throws. The list overload passes a TypeToken type, because
 * a class literal cannot carry the element type.
 */
package com.zenrania.qyservice.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrania.qyservice.bean.hospital.HospitalBean;

import java.util.List;

public class JsonUtils {

	public static <T> T getResponseObject(String responseString, Class<T> t) {
		Gson gson = new Gson();
		T t1 = null;
		try {
			
			t1 = gson.fromJson(responseString, t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t1;
	}

	public static List<HospitalBean>  getResponseObject(String responseString) {
		Gson gson = new Gson();
		List<HospitalBean> t1 = null;
		try {
			t1 = gson.fromJson(responseString, new TypeToken<List<HospitalBean>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t1;
	}
}
