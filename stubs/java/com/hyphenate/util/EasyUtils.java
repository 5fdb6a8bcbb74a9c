// Stand-in for the Hyphenate chat SDK (not available here): tells whether the app's task holds one activity.
package com.hyphenate.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EasyUtils
{
	public static boolean isSingleActivity(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		return !tasks.isEmpty() && tasks.get(0).numActivities == 1;
	}
}
