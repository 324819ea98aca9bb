/*
 * Reports whether the device has an active network that is connected.
 */
package com.zenrania.qyservice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	/**
	 * 是否连接了网络
	 */
	public static boolean isNetWorkConnect(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// When there is no active network the info is null, and that counts as not connected, as
		// the test checks.
		return info != null && info.isConnected();
	}
}
