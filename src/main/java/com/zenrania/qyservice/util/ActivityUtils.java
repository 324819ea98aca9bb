/*
 * Checks what is on screen by asking ActivityManager for running tasks and comparing each task's
 * top activity with a package name or a class name.
 */
package com.zenrania.qyservice.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class ActivityUtils {

	/**
	 * 获取运行的Activity是否是自己的界面
	 */
	public static boolean isApplicationRunning(Context context, String packageName) {
		
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most one task is requested, and the list comes most recent first, so only the
		// foreground task's top activity is compared.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			//应用程序位于堆栈的顶层
			if(TextUtils.equals(tasksInfo.get(0).topActivity.getPackageName(), packageName)){
				return true;
			}
		}
		return false;
	}

	
	
	
	/**
	 * 用于判断当前activity是否在最上面
	 */
	public static boolean isClsRunning(Context context, String cls) {
		
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		// Up to 100 tasks are scanned, so this is true when cls is the top activity of any of this
		// app's tasks, not only the foreground one; cls must be a fully qualified class name.
		List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(100);
		for(ActivityManager.RunningTaskInfo info : tasksInfo){
			if(TextUtils.equals(info.topActivity.getPackageName(), context.getPackageName())){
				if(TextUtils.equals(info.topActivity.getClassName(), cls)){
					return true;
				}
			}
		}

		return false;
	}
	
}
