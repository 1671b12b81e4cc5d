package com.drarevia.apps.sjkservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// PLACEHOLDER
public class DownloadService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
