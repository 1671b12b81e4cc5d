/*
 * Robolectric tests drive SKMonitorBootRecv by calling onReceive directly, then check what it left
 * behind: started services and activities, scheduled alarms, notifications, blocked-message rows,
 * SharedPreferences values and SKUtility's static fields. Some tests then run the queued service
 * by hand and assert its effects in a second step.
 */
package com.beltara.sjk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.media.*;
import android.net.Uri;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.drarevia.sjkpushmv.SKAlertDialogActivity;
import com.drarevia.sjkpushmv.SKNoticeService;
import com.sjkongdb.SKDBHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
	private Application app;
	private SKDBHelper db;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = new SKDBHelper(app);
		prefs = app.getSharedPreferences(SKUtility.PREFS_NAME, 0);
		// The call and SMS tests rely on these rules: 10086 is blocked, 10010 passes, and a body
		// containing fapiao is blocked.
		db.getWritableDatabase().execSQL("INSERT INTO tbl_rules (type, content) VALUES (0, '10086'), (1, '10010'), (5, 'fapiao')");
	}

	private void receive(Intent intent) {
		// Calls the receiver synchronously on the test thread, with no broadcast dispatch.
		new SKMonitorBootRecv().onReceive(app, intent);
	}

	private Intent nextService() {
		return shadowOf(app).getNextStartedService();
	}

	private long blockedCount() {
		return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), SKConstants.DATABASES_TABLE_MESSAGES);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class));
	}

	@Test
	public void bootUpdatesTrafficChecksExpiryStartsMonitorAndAlarm() {
		prefs.edit().putString(SKUtility.KEY_ALARM_TIMES, "07:30")
				.putLong(SKUtility.KEY_KONG_MONEY, 50).putLong(SKUtility.KEY_KONG_MONEY_TIMEOUT, 1000).commit();
		// Mobile received plus sent bytes, 300 + 200, are expected to appear in KEY_MONTH_TRAFFIC
		// as 500 after boot.
		ShadowTrafficStats.setMobileRxBytes(300);
		ShadowTrafficStats.setMobileTxBytes(200);
		receive(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(500, prefs.getLong(SKUtility.KEY_MONTH_TRAFFIC, 0));
		// With the stored timeout of 1000, the boot handler is expected to remove KEY_KONG_MONEY.
		assertFalse(prefs.contains(SKUtility.KEY_KONG_MONEY));
		assertEquals(SKMonitorService.class.getName(), nextService().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals("com.beltara.sjk.ALARM_ALERT", shadowOf(alarm.operation).getSavedIntent().getAction());
	}

	private Intent ringing(String number) {
		return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
	}

	@Test
	public void blockedCallNotifiesRecordsAndResetsUnreadCount() throws Exception {
		// From Android 9 the call's number comes only to apps that may read the call log.
		assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.READ_CALL_LOG));
		// Turns the unread-call reminder on, so the blocked call copies it into
		// global_enable_unreadcall.
		prefs.edit().putInt(SKUtility.KEY_BLOCK_UNREAD_CALL, 1).commit();
		SKUtility.global_unreadcall_count = 5;
		// An unlisted number and 10010 both pass: no row is logged and no service starts.
		receive(ringing("13800000000"));
		receive(ringing("10010"));
		assertEquals(0, blockedCount());
		assertNull(nextService());
		// The blocked number logs one row, posts notification 1 and starts SKNoticeService; by
		// this point the unread count of 5 has been reset to 0.
		receive(ringing("10086"));
		assertEquals(1, blockedCount());
		assertNotNull(notifications().getNotification(1));
		Intent notice = nextService();
		assertEquals(SKNoticeService.class.getName(), notice.getComponent().getClassName());
		assertEquals(1, SKUtility.global_enable_unreadcall);
		assertEquals(0, SKUtility.global_unreadcall_count);
		// Running the queued notice once adds one unread call; this needs both the call notify
		// type and the enabled reminder.
		Robolectric.buildService(SKNoticeService.class, notice).create().startCommand(0, 1);
		assertEquals(1, SKUtility.global_unreadcall_count);
	}

	/** A GSM SMS-DELIVER PDU from a national number with a 7-bit text. */
	private static byte[] pdu(String number, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0); out.write(4); out.write(number.length()); out.write(0x81);
		// Digits go two per byte, low nibble first, padded with F when their count is odd: "123"
		// becomes "123F" and is written as 0x21, 0xF3.
		String digits = number.length() % 2 == 1 ? number + "F" : number;
		for (int i = 0; i < digits.length(); i += 2)
			out.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
		out.write(0); out.write(0);
		out.writeBytes(new byte[] { 0x62, 0x21, (byte) 0x81, 0x32, 0, 0, 0 });
		// The length is written as a count of characters, and each character then takes 7 bits.
		out.write(text.length());
		int bits = 0, acc = 0;
		for (char c : text.toCharArray()) {
			// Each character's 7 bits go above the bits already held, and full bytes leave from
			// the bottom. "hi" holds 0x68 in 7 bits, then 0x34E8 in 14 bits, and writes 0xE8; the
			// leftover 0x34 is written after the loop.
			acc |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) { out.write(acc & 0xff); acc >>= 8; bits -= 8; }
		}
		if (bits > 0) out.write(acc);
		return out.toByteArray();
	}

	private int deliverSms(String number, String text) {
		final int[] later = { 0 };
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Below default priority, so this ordered broadcast reaches the counter only after
		// higher-priority receivers have run without aborting it.
		filter.setPriority(-1);
		BroadcastReceiver inbox = new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) { later[0]++; }
		};
		app.registerReceiver(inbox, filter);
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu(number, text) }).putExtra("format", "3gpp"), null);
		// Delivers the queued broadcast before the count is read: 1 means the SMS went through, 0
		// that an earlier receiver aborted it.
		ShadowLooper.idleMainLooper();
		app.unregisterReceiver(inbox);
		return later[0];
	}

	@Test
	public void blockedSmsIsAbortedNotifiedAndRecorded() {
		assertEquals(1, deliverSms("13900000000", "see you at noon"));
		assertEquals(0, blockedCount());
		// A fapiao body is aborted before the inbox, posts notification 2, starts the notice
		// service and stores the body under the sender's number.
		assertEquals(0, deliverSms("13900000000", "cheap fapiao here"));
		assertNotNull(notifications().getNotification(2));
		assertEquals(SKNoticeService.class.getName(), nextService().getComponent().getClassName());
		assertEquals("cheap fapiao here", DatabaseUtils.stringForQuery(db.getReadableDatabase(),
				"SELECT body FROM messages WHERE type = ? AND number = ?", new String[] { "1", "13900000000" }));
	}

	@Test
	public void monitorPassRemindsCleansAndSchedulesNext() throws Exception {
		ActivityManager am = app.getSystemService(ActivityManager.class);
		// With one fake process and KEY_REMIND1_ET set to 1, the pass is expected to start the
		// running-apps reminder and kill this package.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo("com.example.game", 1, new String[] { "com.example.game" });
		shadowOf(am).setProcesses(Arrays.asList(p));
		// The installed-app count becomes the installed reminder's threshold, so that reminder is
		// expected too.
		int installed = SKUtility.GetAllAppsList(app).size();
		while (System.currentTimeMillis() % 60000 > 55000) Thread.sleep(500); // keep the clean minute
		prefs.edit().putInt(SKUtility.KEY_REMIND1_SW, 1).putInt(SKUtility.KEY_REMIND1_ET, 1)
				.putInt(SKUtility.KEY_REMIND3_SW, 1).putInt(SKUtility.KEY_REMIND3_ET, installed).putInt(SKUtility.KEY_TIMING_CLEAN1, 1)
				.putString(SKUtility.KEY_TIMING_CLEAN_TIME, new SimpleDateFormat("HH:mm").format(new Date())).commit();
		receive(new Intent("nextmonitor"));
		// The nextmonitor broadcast is expected to take a wake lock and start SKMonitorService;
		// the service pass releases the lock.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		Intent start = nextService();
		assertEquals(SKMonitorService.class.getName(), start.getComponent().getClassName());
		long before = System.currentTimeMillis();
		Robolectric.buildService(SKMonitorService.class, start).create().startCommand(0, 1);
		assertFalse(lock.isHeld());
		Intent remind = shadowOf(app).getNextStartedActivity();
		assertEquals(SKAlertDialogActivity.class.getName(), remind.getComponent().getClassName());
		assertEquals(7, remind.getIntExtra("oper_type", 0));
		assertEquals(5, shadowOf(app).getNextStartedActivity().getIntExtra("oper_type", 0));
		// The shadow records the package passed to killBackgroundProcesses, here the fake
		// process's package.
		assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
		ShadowAlarmManager.ScheduledAlarm next = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals("nextmonitor", shadowOf(next.operation).getSavedIntent().getAction());
		assertTrue(Math.abs(next.triggerAtTime - before - 60000) < 5000);
	}

	@Test
	public void screenStateStatLockSentSmsAndServiceRunning() {
		Robolectric.buildService(SKMonitorService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertEquals(0, SKUtility.is_running);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertEquals(1, SKUtility.is_running);
		receive(new Intent("nexttime"));
		assertTrue(SKUtility.stat_wakelock.isHeld());
		receive(new Intent(SKConstants.REDLOG_SMSSEND));
		assertTrue(notifications().getAllNotifications().isEmpty());
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, SKMonitorService.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(info));
		// isServiceRunning matches by class name against the shadow's running-service list, so
		// only SKMonitorService is found.
		assertTrue(SKMonitorBootRecv.isServiceRunning(app, SKMonitorService.class.getName()));
		assertFalse(SKMonitorBootRecv.isServiceRunning(app, SKNoticeService.class.getName()));
	}

	@Test
	public void alarmRingsSchedulesNextAndMonitorPassStopsIt() throws Exception {
		app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// Gives the shadow media player a 60-second entry for the RING_2 source so the ringtone
		// can play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SKConstants.RING_2)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		prefs.edit().putString(SKUtility.KEY_ALARM_TIMES, "06:00").commit();
		receive(new Intent(SKUtility.ACTION_ALARM_ALERT));
		// alarm_ring is private and static, so it is read by reflection with a null receiver.
		Field field = SKUtility.class.getDeclaredField("alarm_ring");
		field.setAccessible(true);
		Ringtone ring = (Ringtone) field.get(null);
		assertTrue(ring.isPlaying());
		assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
		Robolectric.buildService(SKMonitorService.class).create().startCommand(0, 1);
		assertFalse(ring.isPlaying());
	}
}
