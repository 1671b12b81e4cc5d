/*
 * Performs one monitoring pass in entrypoint and then schedules the next pass. Each reminder
 * switch compares a stored count with the size of a freshly built app list and opens an alert
 * dialog whose oper_type is 5, 6 or 7. When timed cleaning is on and the current minute equals the
 * stored HH:mm value, it kills each app in the running list. Any exception skips the remaining
 * checks, but sleeptimer still schedules a broadcast to SKMonitorBootRecv, so the passes keep
 * coming; ctx must be set before entrypoint runs.
 */
package com.beltara.sjk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SKUserService
{
	public Context ctx;
	/**
	 * list1 is refilled at the start of every pass and reused by the timed clean step.
	 */
	private List<SKAppInfo> list1;
	private List<SKAppInfo> list2;
	private List<SKAppInfo> list3;
	public void entrypoint()
	{
		try
		{
			if(Build.VERSION.SDK_INT >= 8){
				SKUtility.UpdateDayTraffic(ctx);
			}
			// Check Money
			SKUtility.CheckKongMoneyTimeout(ctx);
			SKUtility.StopAlarmPending(ctx);
			list1 = SKUtility.GetAllRunningAppsList(ctx);
			if (SKUtility.GetRemind1SwFlag(ctx) == 1)
			{
				// The dialog opens only on exact equality; a stored 20 fires with 20 running apps
				// but not with 21.
				if (SKUtility.GetRemind1EtFlag(ctx) == list1.size())
				{
					Intent dialog = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("oper_type", 5);
					dialog.putExtras(bundle);
					dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					dialog.setComponent(new ComponentName("com.drarevia.sjkpushmv", "com.drarevia.sjkpushmv.SKAlertDialogActivity"));
					ctx.startActivity(dialog);
				}
			}
			
			// Because && short-circuits, haveRoot is not called when the switch is off.
			if (SKUtility.GetRemind2SwFlag(ctx) == 1 && SKUtility.haveRoot())
			{
				list2 = SKUtility.GetAllBootAppsList(ctx);
				if (SKUtility.GetRemind2EtFlag(ctx) == list2.size())
				{
					Intent dialog = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("oper_type", 6);
					dialog.putExtras(bundle);
					dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					dialog.setComponent(new ComponentName("com.drarevia.sjkpushmv", "com.drarevia.sjkpushmv.SKAlertDialogActivity"));
					ctx.startActivity(dialog);
				}
			}
			
			if (SKUtility.GetRemind3SwFlag(ctx) == 1)
			{
					list3 = SKUtility.GetAllAppsList(ctx);
					if (SKUtility.GetRemind3EtFlag(ctx) == list3.size())
					{
						Intent dialog = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("oper_type", 7);
						dialog.putExtras(bundle);
						dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						dialog.setComponent(new ComponentName("com.drarevia.sjkpushmv", "com.drarevia.sjkpushmv.SKAlertDialogActivity"));
						ctx.startActivity(dialog);
					}
			}
			
			if (SKUtility.GetTimingClean1Flag(ctx) == 1)
			{
				// This fires only when the stored hour and minute equal the current ones; a later
				// pass landing in the same minute fires again.
				if (compare_date(SKUtility.GetTimingCleanTimeFlag(ctx),System.currentTimeMillis()) == 0)
				{
					// Apps started after list1 was taken earlier in this pass are not killed.
					for (int i = 0; i < list1.size(); ++i)
					{
						SKAppInfo appinfo = list1.get(i);
						SKUtility.KillRunningApp(ctx, appinfo.packageName);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		Log.v("MOUA", "sleep 10 minutes");
		sleeptimer(1);
	}
	
	private void sleeptimer(long _mins){
		// With _mins 1 this gives 1*60*1000 = 60000 ms.
		long nexttime = _mins*60*1000;
		Intent inent = new Intent(ctx, SKMonitorBootRecv.class);
		inent.setAction("nextmonitor");
		// With request code 0 and flags 0, a matching PendingIntent is reused, so set replaces any
		// alarm already scheduled with it.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, inent, 0);
		AlarmManager alarm=(AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + nexttime,sender);
	}
	
	/**
	 * Both values are reduced to HH:mm, so only hour and minute are compared; the result is 1, -1
	 * or 0, or 2 if parsing fails, for example when the stored string is null or malformed. Stored
	 * "08:30" against 08:30:45 formats to "08:30" and returns 0.
	 */
	private int compare_date(String DATE1, Long DATE2) {
        DateFormat df = new SimpleDateFormat("HH:mm");
        
        try{
            Date dt1 = df.parse(DATE1);
            
            Date dateOld = new Date(DATE2);
            String sDateTime=df.format(dateOld); //将Date进行转换
            Date dt2 = df.parse(sDateTime);
            
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }         
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return 2;
    }	
}
