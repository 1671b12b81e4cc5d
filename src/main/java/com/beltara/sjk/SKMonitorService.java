package com.beltara.sjk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// PLACEHOLDER: behaviour comes with the background issue.
public class SKMonitorService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
