package com.drarevia.sjkpushmv;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// PLACEHOLDER
public class SKNoticeService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
