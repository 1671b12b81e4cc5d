/*
 * Dispatches each received broadcast by its action string. At boot it updates the monthly traffic,
 * checks the timeout, starts SKMonitorService and sets up the alarms. For a phone-state change or
 * an incoming SMS it asks SKMonitorHandleCall or SKMonitorHandleSms whether the event was
 * intercepted; only then does it post a notice, start SKNoticeService and possibly reset the
 * unread counters. The alarm actions take wake locks or restart the monitor, and screen on/off
 * toggles a running flag. All results pass through static fields of SKUtility, not through return
 * values.
 */
package com.beltara.sjk;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.drarevia.sjkpushmv.R;

import java.util.List;

public class SKMonitorBootRecv extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, final Intent  intent) {
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){
			Log.v("MOUA", "ACTION_BOOT_COMPLETED");

			// These two updates run synchronously inside onReceive, before the monitor service is
			// asked to start.
			SKUtility.UpdateMonthTraffic(context);

			SKUtility.CheckKongMoneyTimeout(context);

			Intent inten = new Intent(context, SKMonitorService.class);
			inten.setAction("com.beltara.sjk.SKMonitorService");
			context.startService(inten);

			SKUtility.InitAlarmPending(context);//初始化闹钟，开机时进行开启所有
		} else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
			Log.d(SKConstants.LOGTAG, "Action: phone ");
			// A true result means the call was intercepted; a false result leaves the broadcast
			// with no further action.
			if(SKMonitorHandleCall.CallCheckDeal(context, intent)){
				SKUtility.ShowNoticeNotification(context,R.drawable.a1,1,"手机控骚扰电话拦截","有新的拦截电话，点击查看");
				// The notify type, 1 for a call and 2 for an SMS, is written to a shared static
				// just before SKNoticeService is started.
				SKUtility.global_notifytype = 1;//call
				Intent intent1 = new Intent();
				// The explicit component names the service by its package and class strings, so it
				// is reached even though it lives outside com.beltara.sjk.
				intent1.setComponent(new ComponentName("com.drarevia.sjkpushmv","com.drarevia.sjkpushmv.SKNoticeService"));
				intent1.setAction("com.drarevia.sjkpushmv.SKNoticeService");
				context.startService(intent1);
				// Only when the timing flag equals 1 is unread tracking switched on, with its
				// counter reset to 0.
				if(SKUtility.GetBlockTimingUnreadCallFlag(context) == 1) {
					SKUtility.global_enable_unreadcall = 1;
					SKUtility.global_unreadcall_count = 0;
				}
			}
		}  else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			Log.d(SKConstants.LOGTAG, "Action: sms");
			if(SKMonitorHandleSms.SmsCheckDeal(context, intent)){
				Log.d(SKConstants.LOGTAG, "abortBroadcast sms deal");
				// abortBroadcast stops an ordered broadcast from reaching lower-priority
				// receivers, which keeps a blocked SMS from being delivered further.
				abortBroadcast();
				SKUtility.ShowNoticeNotification(context, R.drawable.a1, 2,
						"手机控骚扰短信拦截", "有新的拦截短信，点击查看");
				SKUtility.global_notifytype = 2;//sms
				Intent intent1 = new Intent();
				intent1.setComponent(new ComponentName("com.drarevia.sjkpushmv",
						"com.drarevia.sjkpushmv.SKNoticeService"));
				intent1.setAction("com.drarevia.sjkpushmv.SKNoticeService");
				context.startService(intent1);
				if (SKUtility.GetBlockTimingUnreadSmsFlag(context) == 1) {
					SKUtility.global_enable_unreadsms = 1;
					SKUtility.global_unreadsms_count = 0;
				}
			}
		} else if (intent.getAction().equals("nextmonitor")) { //服务激活管理器
			// The partial wake lock keeps the CPU awake after onReceive returns. Each new
			// broadcast replaces the stored lock, and this method never releases it.
			SKUtility.monitor_wakelock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mservice");//服务激活管理
			SKUtility.monitor_wakelock.acquire();

			Log.v("MOUA", "ACTION_NEXTTIME");
			Intent inten = new Intent(context, SKMonitorService.class);
			inten.setAction("com.beltara.sjk.SKMonitorService");
			context.startService(inten);
		} else if(intent.getAction().equals("nexttime")) { //统计服务激活
			// This action only takes the statistics wake lock and starts nothing.
			SKUtility.stat_wakelock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pservice");//统计事件激活
			SKUtility.stat_wakelock.acquire();
			Log.e("MOUA", "wakelock.acquire");
		} else if (intent.getAction().equals("com.beltara.sjk.ALARM_ALERT")) {
				Log.v("MOUA", "com.beltara.sjk.ALARM_ALERT");
				SKUtility.FindAlarmNext(context);
		}else if(intent.getAction().equals(SKConstants.REDLOG_SMSSEND)){
			Log.e(SKConstants.LOGTAG, "Action: message sent!");
		}else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
			Log.e(SKConstants.LOGTAG, "Action: SCREEN_OFF!");
			// is_running is set to 0 when the screen turns off and 1 when it turns on.
			SKUtility.is_running = 0;
		}else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
			Log.e(SKConstants.LOGTAG, "Action: SCREEN_ON!");
			SKUtility.is_running = 1;
		}
	}
	
	/**
	 * Looks at no more than 30 running services and compares the fully qualified class name. It
	 * returns false for an empty list, and also when the service is not among those 30 entries.
	 */
	public static boolean isServiceRunning(Context mContext,String className) {
		  boolean isRunning = false;
		  ActivityManager activityManager =
			      (ActivityManager)
			          mContext.getSystemService(Context.ACTIVITY_SERVICE);
		  List<ActivityManager.RunningServiceInfo> serviceList
		      = activityManager.getRunningServices(30);
		  // An empty list returns false at once, before the loop.
		  if (!(serviceList.size()>0)) {
		    return false;
		  }
		  for (int i=0; i<serviceList.size(); i++) {
			  if (serviceList.get(i).service.getClassName().equals(className)) {
			      isRunning = true;
			      break;
			  }
		  }
		  return isRunning;
		}

}
