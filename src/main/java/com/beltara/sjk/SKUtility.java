/*
 * Static helpers shared across the app: settings reads from one private SharedPreferences file,
 * app lists built from PackageManager and ActivityManager, notification posting, a repeating alarm
 * chain and mobile-traffic bookkeeping. For the alarm, InitAlarmPending arms a single broadcast to
 * SKMonitorBootRecv for the next configured time, FindAlarmNext rings and re-arms it, and
 * StopAlarmPending silences the ring kept in a static field. The traffic and balance helpers read
 * and commit the same preferences file. Flags and wake locks are public static fields for other
 * classes.
 */
package com.beltara.sjk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.PowerManager;

import com.drarevia.sjkpushmv.MainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SKUtility {

	public static int is_running = 0;
	public static int global_userdisplay = 0;
	public static int global_notifytype = 0;
	public static int global_enable_unreadcall = 0;
	public static int global_unreadcall_count = 0;
	public static int global_enable_unreadsms = 0;
	public static int global_unreadsms_count = 0;
	/**
	 * SKMonitorService releases this at the end of each start if it is still held.
	 */
	public static PowerManager.WakeLock monitor_wakelock = null;
	public static PowerManager.WakeLock stat_wakelock = null;
	public static List<SKAppInfo> global_list = null;

	/**
	 * Activities added through AddGlobalActivity, without duplicates; being static, they stay
	 * referenced until removed.
	 */
	private static List<Activity> global_activities = new ArrayList<Activity>();
	/**
	 * Set by FindAlarmNext so that StopAlarmPending can stop the same ringtone; replaced on each
	 * alarm.
	 */
	private static Ringtone alarm_ring = null;

	// Settings: one SharedPreferences file; the settings screen writes these keys.
	public static final String PREFS_NAME = "sk_settings";
	/**
	 * GetFlag reads these switch keys as ints, with 0 when a key is absent.
	 */
	public static final String KEY_REMIND1_SW = "remind1_sw";
	public static final String KEY_REMIND1_ET = "remind1_et";
	public static final String KEY_REMIND2_SW = "remind2_sw";
	public static final String KEY_REMIND2_ET = "remind2_et";
	public static final String KEY_REMIND3_SW = "remind3_sw";
	public static final String KEY_REMIND3_ET = "remind3_et";
	public static final String KEY_TIMING_CLEAN1 = "timing_clean1";
	public static final String KEY_TIMING_CLEAN_TIME = "timing_clean_time";
	public static final String KEY_BLOCK_UNREAD_CALL = "block_unread_call";
	public static final String KEY_BLOCK_UNREAD_SMS = "block_unread_sms";
	public static final String KEY_SOFTWARE_LOCK = "software_lock";
	/**
	 * A comma-separated list of HH:mm times, parsed by InitAlarmPending.
	 */
	public static final String KEY_ALARM_TIMES = "alarm_times";
	/**
	 * Day and month traffic each use three keys: the running byte total, the period string that
	 * total belongs to, and the last raw counter reading.
	 */
	public static final String KEY_DAY_TRAFFIC = "day_traffic";
	public static final String KEY_DAY_DATE = "day_date";
	public static final String KEY_DAY_LAST = "day_last";
	public static final String KEY_MONTH_TRAFFIC = "month_traffic";
	public static final String KEY_MONTH_DATE = "month_date";
	public static final String KEY_MONTH_LAST = "month_last";
	/**
	 * The balance and its expiry in epoch milliseconds; CheckKongMoneyTimeout removes both
	 * together.
	 */
	public static final String KEY_KONG_MONEY = "kong_money";
	public static final String KEY_KONG_MONEY_TIMEOUT = "kong_money_timeout";

	/**
	 * The alarm PendingIntent is matched on this action and component, so cancel and set in
	 * InitAlarmPending act on the same alarm.
	 */
	public static final String ACTION_ALARM_ALERT = "com.beltara.sjk.ALARM_ALERT";

	/**
	 * Every helper goes through this one private file, so a value written by one helper is seen by
	 * the others.
	 */
	private static SharedPreferences Prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A key that was never written reads as 0.
	 */
	private static int GetFlag(Context ctx, String key) {
		return Prefs(ctx).getInt(key, 0);
	}

	public static int GetRemind1SwFlag(Context ctx) { return GetFlag(ctx, KEY_REMIND1_SW); }
	public static int GetRemind1EtFlag(Context ctx) { return GetFlag(ctx, KEY_REMIND1_ET); }
	public static int GetRemind2SwFlag(Context ctx) { return GetFlag(ctx, KEY_REMIND2_SW); }
	public static int GetRemind2EtFlag(Context ctx) { return GetFlag(ctx, KEY_REMIND2_ET); }
	public static int GetRemind3SwFlag(Context ctx) { return GetFlag(ctx, KEY_REMIND3_SW); }
	public static int GetRemind3EtFlag(Context ctx) { return GetFlag(ctx, KEY_REMIND3_ET); }
	public static int GetTimingClean1Flag(Context ctx) { return GetFlag(ctx, KEY_TIMING_CLEAN1); }
	public static int GetBlockTimingUnreadCallFlag(Context ctx) { return GetFlag(ctx, KEY_BLOCK_UNREAD_CALL); }
	public static int GetBlockTimingUnreadSmsFlag(Context ctx) { return GetFlag(ctx, KEY_BLOCK_UNREAD_SMS); }
	public static int GetSoftWareLockFlag(Context ctx) { return GetFlag(ctx, KEY_SOFTWARE_LOCK); }

	/** The timed clean time, "HH:mm". */
	public static String GetTimingCleanTimeFlag(Context ctx) {
		// Empty string when the time was never set.
		return Prefs(ctx).getString(KEY_TIMING_CLEAN_TIME, "");
	}

	/** Launchable apps that are not system apps. */
	public static List<SKAppInfo> GetAllAppsList(Context ctx) {
		return GetLauncherApps(ctx, false);
	}

	/**
	 * Gives the same result as GetAllAppsList: launchable non-system apps.
	 */
	public static List<SKAppInfo> GetAllUserAppsList(Context ctx) {
		return GetLauncherApps(ctx, false);
	}

	/** Launchable system apps. */
	public static List<SKAppInfo> GetAllSystemAppsList(Context ctx) {
		return GetLauncherApps(ctx, true);
	}

	/**
	 * Returns null when name is empty or nothing matches, as FindByName does.
	 */
	public static List<SKAppInfo> GetUserAppsListByName(Context ctx, String name) {
		return FindByName(GetAllUserAppsList(ctx), name);
	}

	public static List<SKAppInfo> GetSystemAppsListByName(Context ctx, String name) {
		return FindByName(GetAllSystemAppsList(ctx), name);
	}

	/**
	 * Queries MAIN/LAUNCHER activities and keeps those whose FLAG_SYSTEM bit matches system. A
	 * package with several launcher activities is listed once, with its application label and
	 * icon.
	 */
	private static List<SKAppInfo> GetLauncherApps(Context ctx, boolean system) {
		PackageManager pm = ctx.getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		List<SKAppInfo> list = new ArrayList<SKAppInfo>();
		List<String> seen = new ArrayList<String>();
		for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
			ApplicationInfo ai = ri.activityInfo.applicationInfo;
			// An updated system app keeps FLAG_SYSTEM, so it goes to the system list.
			boolean isSystem = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			if (isSystem != system || seen.contains(ai.packageName))
				continue;
			seen.add(ai.packageName);
			SKAppInfo info = new SKAppInfo();
			info.packageName = ai.packageName;
			info.appName = ai.loadLabel(pm).toString();
			info.icon = ai.loadIcon(pm);
			list.add(info);
		}
		return list;
	}

	/** The apps whose label contains name, ignoring case; null for an empty name or no match. */
	private static List<SKAppInfo> FindByName(List<SKAppInfo> all, String name) {
		// Callers get null rather than an empty list and must check for it.
		if (name == null || name.length() == 0)
			return null;
		List<SKAppInfo> list = new ArrayList<SKAppInfo>();
		for (SKAppInfo info : all) {
			// Both strings are lower-cased for each item, so name "cam" matches the label
			// "Camera".
			if (info.appName.toLowerCase().contains(name.toLowerCase()))
				list.add(info);
		}
		return list.size() > 0 ? list : null;
	}

	/** The packages of the running app processes. */
	public static List<SKAppInfo> GetAllRunningAppsList(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<SKAppInfo> list = new ArrayList<SKAppInfo>();
		List<String> seen = new ArrayList<String>();
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, and an empty list is returned then.
		if (processes == null)
			return list;
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (p.pkgList == null)
				continue;
			// One process can host several packages, and one package can run in several processes.
			// Each package is listed once, under the name of the first process seen with it.
			for (String pkg : p.pkgList) {
				if (!seen.contains(pkg)) {
					seen.add(pkg);
					SKAppInfo info = new SKAppInfo();
					info.packageName = pkg;
					// appName holds the process name, not a label, and icon stays null.
					info.appName = p.processName;
					list.add(info);
				}
			}
		}
		return list;
	}

	/** The packages that start at boot (a BOOT_COMPLETED receiver). */
	public static List<SKAppInfo> GetAllBootAppsList(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		List<SKAppInfo> list = new ArrayList<SKAppInfo>();
		List<String> seen = new ArrayList<String>();
		for (ResolveInfo ri : pm.queryBroadcastReceivers(
				new Intent(Intent.ACTION_BOOT_COMPLETED), 0)) {
			String pkg = ri.activityInfo.packageName;
			// A package with several boot receivers is listed once, and no icon is loaded.
			if (!seen.contains(pkg)) {
				seen.add(pkg);
				SKAppInfo info = new SKAppInfo();
				info.packageName = pkg;
				info.appName = ri.activityInfo.applicationInfo.loadLabel(pm).toString();
				list.add(info);
			}
		}
		return list;
	}

	public static void KillRunningApp(Context ctx, String packageName) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		// Needs the KILL_BACKGROUND_PROCESSES permission and does not kill foreground processes.
		am.killBackgroundProcesses(packageName);
	}

	public static boolean haveRoot() {
		// Only checks whether an su file exists at two fixed paths; nothing is run.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	public static void AddGlobalActivity(Activity activity) {
		// Activity uses identity equality, so adding the same instance again does nothing.
		if (!global_activities.contains(activity))
			global_activities.add(activity);
	}

	public static void RemoveGlobalActivity(Activity activity) {
		global_activities.remove(activity);
	}

	/** Posts notification id; a touch opens MainActivity and cancels it. */
	public static void ShowNoticeNotification(Context ctx, int icon, int id, String title,
			String text) {
		NotificationManager nm = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = icon;
		notification.tickerText = title;
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent i = new Intent(ctx, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The notification id is also the request code, so each id keeps its own PendingIntent,
		// and FLAG_UPDATE_CURRENT refreshes it when that id is posted again.
		PendingIntent pi = PendingIntent.getActivity(ctx, id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(ctx, title, text, pi);
		nm.notify(id, notification);
	}

	/**
	 * Schedules the earliest coming alarm time of the settings ("HH:mm" times separated by
	 * commas), or cancels the alarm when there is none.
	 */
	public static void InitAlarmPending(Context ctx) {
		// Request code 0, component and action are the same on every call, so each call replaces
		// the earlier alarm and never adds a second one.
		Intent intent = new Intent(ctx, SKMonitorBootRecv.class);
		intent.setAction(ACTION_ALARM_ALERT);
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		long next = 0;
		// Example: at 09:30 with "08:00, 12:15", 08:00 has passed and moves to tomorrow, while
		// 12:15 today is earlier and gets armed. An entry without exactly one colon, or with a
		// non-number, is skipped.
		for (String time : Prefs(ctx).getString(KEY_ALARM_TIMES, "").split(",")) {
			String[] hm = time.trim().split(":");
			if (hm.length != 2)
				continue;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			try {
				// Calendar is lenient by default, so an hour such as 25 rolls into the next day
				// instead of throwing.
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
				c.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
			} catch (NumberFormatException e) {
				continue;
			}
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// A time at or before now moves one day ahead, so re-arming from FindAlarmNext
			// schedules the next slot.
			if (c.getTimeInMillis() <= now)
				c.add(Calendar.DAY_OF_MONTH, 1);
			// next stays 0 until the first valid time is found.
			if (next == 0 || c.getTimeInMillis() < next)
				next = c.getTimeInMillis();
		}
		if (next == 0)
			alarm.cancel(sender);
		else
			alarm.set(AlarmManager.RTC_WAKEUP, next, sender);
	}

	/** The alarm went off: rings RING_2 and schedules the next alarm time. */
	public static void FindAlarmNext(Context ctx) {
		// Null when the URI resolves to no ringtone, and then nothing plays.
		alarm_ring = RingtoneManager.getRingtone(ctx, Uri.parse(SKConstants.RING_2));
		if (alarm_ring != null)
			alarm_ring.play();
		// AlarmManager.set fires only once, so the alarm must be re-armed here to keep the chain
		// going.
		InitAlarmPending(ctx);
	}

	public static void StopAlarmPending(Context ctx) {
		// Stops only the sound; the next scheduled alarm stays armed.
		if (alarm_ring != null && alarm_ring.isPlaying())
			alarm_ring.stop();
	}

	public static void UpdateDayTraffic(Context ctx) {
		UpdateTraffic(ctx, "yyyyMMdd", KEY_DAY_TRAFFIC, KEY_DAY_DATE, KEY_DAY_LAST);
	}

	public static void UpdateMonthTraffic(Context ctx) {
		UpdateTraffic(ctx, "yyyyMM", KEY_MONTH_TRAFFIC, KEY_MONTH_DATE, KEY_MONTH_LAST);
	}

	/**
	 * Adds the mobile bytes used since the last reading to the total of the current period. The
	 * counters restart at boot, so a reading below the last one counts from zero.
	 */
	private static void UpdateTraffic(Context ctx, String period, String keyTotal,
			String keyDate, String keyLast) {
		// TrafficStats returns -1 (UNSUPPORTED) when the counters are unavailable, and clamping to
		// 0 keeps the sum non-negative.
		long reading = Math.max(TrafficStats.getMobileRxBytes(), 0)
				+ Math.max(TrafficStats.getMobileTxBytes(), 0);
		SharedPreferences prefs = Prefs(ctx);
		long last = prefs.getLong(keyLast, 0);
		// Example: with last 5,000 and reading 8,000, used is 3,000; after a reboot a reading of
		// 1,200 is below last and counts in full as 1,200.
		long used = reading >= last ? reading - last : reading;
		String today = new SimpleDateFormat(period).format(new Date());
		// When the stored period string differs from the current one, for example on a new day,
		// the total restarts from 0 before used is added.
		long total = today.equals(prefs.getString(keyDate, "")) ? prefs.getLong(keyTotal, 0) : 0;
		// Total, period and reading are committed together, so the next call measures from this
		// reading.
		prefs.edit().putLong(keyTotal, total + used).putString(keyDate, today)
				.putLong(keyLast, reading).commit();
	}

	/** Clears the paid balance once its expiry time has passed. */
	public static void CheckKongMoneyTimeout(Context ctx) {
		SharedPreferences prefs = Prefs(ctx);
		// A timeout of 0 means no expiry is set, and nothing is cleared.
		long timeout = prefs.getLong(KEY_KONG_MONEY_TIMEOUT, 0);
		if (timeout > 0 && System.currentTimeMillis() > timeout) {
			prefs.edit().remove(KEY_KONG_MONEY).remove(KEY_KONG_MONEY_TIMEOUT).commit();
		}
	}
}
