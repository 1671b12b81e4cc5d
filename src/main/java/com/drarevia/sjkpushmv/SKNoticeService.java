package com.drarevia.sjkpushmv;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

import com.beltara.sjk.SKConstants;
import com.beltara.sjk.SKUtility;

/**
 * The notice of a new blocked call (global_notifytype 1) or SMS (2): rings once and counts it as
 * unread while that kind's unread reminder is on.
 */
public class SKNoticeService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Ringtone ring = RingtoneManager.getRingtone(this, Uri.parse(SKConstants.RING_1));
		if (ring != null)
			ring.play();
		if (SKUtility.global_notifytype == 1 && SKUtility.global_enable_unreadcall == 1)
			SKUtility.global_unreadcall_count++;
		else if (SKUtility.global_notifytype == 2 && SKUtility.global_enable_unreadsms == 1)
			SKUtility.global_unreadsms_count++;
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
