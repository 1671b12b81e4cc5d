package com.beltara.sjk;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * The background monitor. Each start runs one monitor pass; SKUserService schedules the next
 * one with a "nextmonitor" alarm.
 */
public class SKMonitorService extends Service {

	// Screen on and off can only be received by a registered receiver.
	private SKMonitorBootRecv screenRecv = new SKMonitorBootRecv();

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenRecv, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SKUserService userService = new SKUserService();
		userService.ctx = this;
		userService.entrypoint();
		if (SKRedLogThread.is_start_running == 0) {
			SKRedLogThread thread = new SKRedLogThread();
			thread.setContext(this);
			thread.start();
		}
		if (SKUtility.monitor_wakelock != null && SKUtility.monitor_wakelock.isHeld())
			SKUtility.monitor_wakelock.release();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(screenRecv);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
