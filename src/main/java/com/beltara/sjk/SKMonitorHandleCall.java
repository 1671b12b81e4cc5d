/*
 * Decides whether an incoming call is blocked. Only a ringing-state broadcast that carries a
 * number is checked. The database rules judge the number, and a blocked call is ended and stored
 * with the current time. The helper is opened for each call and closed before returning.
 */
package com.beltara.sjk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sjkongdb.SKDBHelper;

public class SKMonitorHandleCall {

	/**
	 * Ends a ringing call whose number the rules block and records it; true when blocked.
	 */
	public static boolean CallCheckDeal(Context context, Intent intent) {
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		if (!TelephonyManager.EXTRA_STATE_RINGING.equals(
				intent.getStringExtra(TelephonyManager.EXTRA_STATE)) || number == null)
			return false;
		SKDBHelper db = new SKDBHelper(context);
		// A call has no text, so the body argument is null.
		boolean blocked = db.CheckBlockRules(number, null);
		if (blocked) {
			// TelecomManager.endCall exists only from API 28, so on older releases the call is
			// still recorded but is not ended here.
			if (Build.VERSION.SDK_INT >= 28) {
				try {
					((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
				} catch (SecurityException e) {
					Log.e(SKConstants.LOGTAG, "endCall refused");
				}
			}
			db.InsertBlockedMessage(SKConstants.BLOCK_TYPE_CALL, number, null,
					System.currentTimeMillis());
		}
		db.close();
		return blocked;
	}
}
