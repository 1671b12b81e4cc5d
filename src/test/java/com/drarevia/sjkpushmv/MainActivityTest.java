/*
 * Checks MainActivity's wiring. Starting it starts SKMonitorService. btn_lock opens
 * SKSafelockPicMediaActivity with tab_first 1 until a lock is stored. btn_calendar launches an
 * ACTION_PICK whose result is written into text_date.
 */
package com.drarevia.sjkpushmv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.beltara.sjk.*;
import com.sjkongdb.SKDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsMonitorAndOpensLockAndDatePicker() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(main);
		// The monitor service is started while the activity is set up, before any click.
		Intent service = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(SKMonitorService.class.getName(), service.getComponent().getClassName());

		main.findViewById(R.id.btn_lock).performClick();
		Intent lock = shadow.getNextStartedActivity();
		assertEquals(SKSafelockPicMediaActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(1, lock.getIntExtra("tab_first", -1));
		// With an app locked, a new process locks with the stored password.
		new SKDBHelper(main).UpdateorInsertSafeLockMessagePassword("com.a", "1", 3, 0, "", "", 0);
		// The static flag is reset, so the missing tab_first on the second activity can only come
		// from the stored lock row.
		SKSettingData.SWITCH_LOCK_PHOTO = 0;
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.btn_lock).performClick();
		assertFalse(shadowOf(again).getNextStartedActivity().hasExtra("tab_first"));

		main.findViewById(R.id.btn_calendar).performClick();
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Month extra 11 is 0-based, so the text must show month 12.
		Intent result = new Intent().putExtra("year", 2026).putExtra("month", 11)
				.putExtra("day", 18).putExtra("flag", true).putExtra("index", 1);
		// Hands the result back through onActivityResult as the picker would.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, result);
		assertEquals("选择的日期：2026-12-18",
				((TextView) main.findViewById(R.id.text_date)).getText().toString());
	}
}
