/*
 * Robolectric tests check SKDBHelper's block-rule verdicts and lock-table upsert, and SKUtility's
 * next-alarm and daily-traffic calculations. Each test writes preferences or rules and reads back
 * the result.
 */
package com.beltara.sjk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;

import com.sjkongdb.SKDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
	private Application app = RuntimeEnvironment.getApplication();
	private SKDBHelper db = new SKDBHelper(app);
	private SharedPreferences prefs = app.getSharedPreferences(SKUtility.PREFS_NAME, 0);

	private void rule(int type, String content) {
		db.getWritableDatabase().execSQL("INSERT INTO tbl_rules (type, content) VALUES (?, ?)", new Object[] { type, content });
	}

	@Test
	public void blockRules() {
		assertFalse(db.CheckBlockRules("10086", "hello"));
		rule(SKConstants.TYPE_BLOCKED_NUMBER, "10086");
		rule(SKConstants.TYPE_BLOCKED_NUMBER_REGEXP, "1390000?1*");
		rule(SKConstants.TYPE_BLOCKED_KEYWORD, "loan");
		rule(SKConstants.TYPE_BLOCKED_KEYWORD_REGEXP, "win*prize");
		rule(SKConstants.TYPE_TRUSTED_NUMBER, "13900000123");
		assertTrue(db.CheckBlockRules("10086", null));
		assertFalse(db.CheckBlockRules("100861", null));
		// 1390000515 fits as 1390000, then 5 for '?', 1, then 5 for '*'; the leading 2 in the next
		// number breaks the whole-number match.
		assertTrue(db.CheckBlockRules("1390000515", null));
		assertFalse(db.CheckBlockRules("21390000515", null));
		// This trusted number also fits the number wildcard and the body holds loan, yet trust
		// wins.
		assertFalse(db.CheckBlockRules("13900000123", "cheap loan"));
		assertTrue(db.CheckBlockRules("555", "cheap loan today"));
		assertTrue(db.CheckBlockRules("555", "you win a big prize!"));
		// The keyword wildcard keeps order: win must come before prize.
		assertFalse(db.CheckBlockRules("555", "prize to win"));
		assertFalse(db.CheckBlockRules("555", null));
		rule(SKConstants.TYPE_ONLY_TRUSTED_NUMBER, "");
		// Once an only-trusted rule exists, any untrusted number is blocked whatever the body.
		assertTrue(db.CheckBlockRules("555", "hi"));
		assertFalse(db.CheckBlockRules("13900000123", "hi"));
	}

	@Test
	public void lockTableInsertOrUpdateAndEnable() {
		db.UpdateorInsertSafeLockMessagePassword("com.a", "111", 3, 0, "", "", 1);
		// The second call updates the same row, so one row remains and the first password no
		// longer matches.
		db.UpdateorInsertSafeLockMessagePassword("com.a", "222", 3, 1, "q", "a", 2);
		assertEquals(1, db.SelectSafelockListRecordEnabledByType(3).getCount());
		assertTrue(db.CheckSafeLockMessagePassword("com.a", "222"));
		assertFalse(db.CheckSafeLockMessagePassword("com.a", "111"));
		db.UpdateSafeLockMessageEnable("com.a", 0, 3);
		assertFalse(db.CheckSafeLockMessagePasswordEnabled("com.a"));
		assertEquals(0, db.SelectSafelockListRecordEnable().getCount());
		db.UpdateorInsertSafeLockMessagePassword("com.a", "333", 3, 0, "", "", 4);
		assertTrue(db.CheckSafeLockMessagePasswordEnabled("com.a"));
	}

	private long alarmIn(String times) {
		prefs.edit().putString(SKUtility.KEY_ALARM_TIMES, times).commit();
		SKUtility.InitAlarmPending(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// Minutes until the next alarm, rounded by adding half a minute before dividing; -1 when
		// nothing was scheduled.
		return alarm == null ? -1 : (alarm.triggerAtTime - System.currentTimeMillis() + 30000) / 60000;
	}

	private static String hm(long offsetMinutes) {
		return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + offsetMinutes * 60000));
	}

	@Test
	public void alarmNextTime() {
		// The earlier of the two times wins at 120 minutes; the delta of 1 absorbs the seconds
		// that HH:mm drops.
		assertEquals(120, alarmIn(hm(180) + "," + hm(120)), 1);
		// A time an hour past rolls to tomorrow: 1440 - 60 = 1380 minutes.
		assertEquals(24 * 60 - 60, alarmIn(hm(-60)), 1);
		assertEquals(-1, alarmIn(""));
	}

	@Test
	public void trafficDayChangeAndRestart() {
		ShadowTrafficStats.setMobileRxBytes(1000);
		ShadowTrafficStats.setMobileTxBytes(0);
		SKUtility.UpdateDayTraffic(app);
		ShadowTrafficStats.setMobileRxBytes(1500);
		SKUtility.UpdateDayTraffic(app);
		// 1500 is the first reading of 1000 plus the 500 gained since.
		assertEquals(1500, prefs.getLong(SKUtility.KEY_DAY_TRAFFIC, 0));
		ShadowTrafficStats.setMobileRxBytes(200);
		SKUtility.UpdateDayTraffic(app);
		// A reading below the last one, 200 after 1500, is taken as a counter restart and added
		// whole: 1500 + 200 = 1700.
		assertEquals(1700, prefs.getLong(SKUtility.KEY_DAY_TRAFFIC, 0));
		// A stored day other than today starts a new total, counting only the 250 - 200 = 50
		// gained since the last reading.
		prefs.edit().putString(SKUtility.KEY_DAY_DATE, "20000101").commit();
		ShadowTrafficStats.setMobileRxBytes(250);
		SKUtility.UpdateDayTraffic(app);
		assertEquals(50, prefs.getLong(SKUtility.KEY_DAY_TRAFFIC, 0));
	}
}
