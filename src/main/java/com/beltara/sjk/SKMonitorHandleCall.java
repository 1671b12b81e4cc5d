package com.beltara.sjk;

import android.content.Context;
import android.content.Intent;

// PLACEHOLDER
public class SKMonitorHandleCall {
	public static boolean CallCheckDeal(Context context, Intent intent) {
		return false;
	}
}
