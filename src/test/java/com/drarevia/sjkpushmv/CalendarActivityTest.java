/*
 * Drives CalendarActivity, started with ACTION_PICK, through its month buttons, taps on its grid
 * and the back key. It checks the year-month title on btCenter and the result the activity
 * returns. setUp lays the CalendarView out at 700x600, so touch can hit a cell by index: seven
 * columns and six rows of 100 px, cells 0 to 41.
 */
package com.drarevia.sjkpushmv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.Button;

import java.util.Calendar;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
	private CalendarActivity activity;
	private CalendarView view;
	private Button center, left, right;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(CalendarActivity.class, new Intent(Intent.ACTION_PICK)).setup().get();
		view = (CalendarView) activity.findViewById(R.id.calendar);
		view.layout(0, 0, 700, 600);
		center = (Button) activity.findViewById(R.id.btCenter);
		left = (Button) activity.findViewById(R.id.btnLeft);
		right = (Button) activity.findViewById(R.id.btRight);
	}

	private void touch(int cell) {
		// Maps a cell index to its centre, e.g. cell 14 is column 0, row 2, so (50, 250), and cell
		// 41 is column 6, row 5, so (650, 550).
		float x = cell % 7 * 100 + 50, y = cell / 7 * 100 + 50;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void buttonsChangeMonthAcrossYearEnd() {
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), center.getText().toString());
		// Steps back until January, so that one more left click has to cross into the previous
		// year's December and a right click back into January.
		while (view.getMonth() != 0)
			left.performClick();
		int year = view.getYear();
		left.performClick();
		assertEquals((year - 1) + "-12", center.getText().toString());
		right.performClick();
		assertEquals(year + "-1", center.getText().toString());
	}

	@Test
	public void touchChangesMonthOrPicksDay() {
		// Skips months whose getDate falls on a Sunday; the asserts below expect cell 0 then to
		// belong to the month before.
		while (view.getDate().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			right.performClick();
		int year = view.getYear(), month = view.getMonth();
		touch(0);
		// (month + 11) % 12 is the previous month with wrap-around, e.g. 0 gives 11.
		assertEquals((month + 11) % 12, view.getMonth());
		assertEquals(view.getYear() + "-" + (view.getMonth() + 1), center.getText().toString());
		assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith(" " + view.getYear()));
		// Cell 41 is expected to lie in the following month, which brings the calendar back to the
		// starting month.
		touch(41);
		assertEquals(year + "-" + (month + 1), center.getText().toString());
		touch(14);
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(year, result.getIntExtra("year", 0));
		assertEquals(month, result.getIntExtra("month", -1));
		// The picked day follows from the weekday of getDate, e.g. DAY_OF_WEEK 3 gives 16 - 3 =
		// 13.
		assertEquals(16 - view.getDate().get(Calendar.DAY_OF_WEEK), result.getIntExtra("day", 0));
		assertTrue(result.getBooleanExtra("flag", false));
		// A picked day returns index 1; the back key below returns index 2. Both set flag and
		// finish the activity.
		assertEquals(1, result.getIntExtra("index", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backReturnsIndexTwo() {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(result.getBooleanExtra("flag", false));
		assertEquals(2, result.getIntExtra("index", 0));
		assertTrue(activity.isFinishing());
	}
}
