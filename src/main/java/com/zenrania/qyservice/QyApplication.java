/*
 * Runs before any activity when the process starts, so the shared ImageLoader singleton gets its
 * default configuration once.
 */
package com.zenrania.qyservice;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class QyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 头像由ImageLoader加载，使用前须初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
