package com.beltara.sjk;

import android.content.Context;
import android.content.Intent;

// PLACEHOLDER
public class SKMonitorHandleSms {
	public static boolean SmsCheckDeal(Context context, Intent intent) {
		return false;
	}
}
