package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), an outside service
 * that no public registry serves. It sends nothing anywhere: it only logs what it is given.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}
}
