/*
 * Checks an incoming SMS broadcast against the block rules. Each PDU is decoded with the intent's
 * format, or 3GPP when that extra is absent, and the bodies are joined in order. The sender and
 * the whole body go to the rules, and a blocked message is stored with the current time.
 */
package com.beltara.sjk;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.sjkongdb.SKDBHelper;

public class SKMonitorHandleSms {

	/**
	 * Reads the SMS of the intent; when the rules block its sender or body, records it and
	 * returns true.
	 */
	public static boolean SmsCheckDeal(Context context, Intent intent) {
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus == null || pdus.length == 0)
			return false;
		String format = intent.getStringExtra("format");
		String number = null;
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu,
					format == null ? "3gpp" : format);
			// This is overwritten on each pass, so the sender of the last PDU is the one checked
			// and stored.
			number = sms.getOriginatingAddress();
			body.append(sms.getMessageBody());
		}
		SKDBHelper db = new SKDBHelper(context);
		boolean blocked = db.CheckBlockRules(number, body.toString());
		if (blocked)
			db.InsertBlockedMessage(SKConstants.BLOCK_TYPE_SMS, number, body.toString(),
					System.currentTimeMillis());
		db.close();
		return blocked;
	}
}
