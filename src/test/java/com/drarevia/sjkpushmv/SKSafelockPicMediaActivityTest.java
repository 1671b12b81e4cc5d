/*
 * Covers the app-lock list screen. Tab 1 shows user apps and tab 2 system apps, both without the
 * locked ones, and tab 3 the locked apps. The tests cover check marks, select all, search, a first
 * lock with a new password, locking with the stored password, unlocking by text or pattern, a
 * forgotten password, the back key, and the log watcher with its lock screen. setUp installs two
 * user and two system fake apps; the app's own package SELF also shows as a user app.
 */
package com.drarevia.sjkpushmv;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.*;
import android.widget.*;

import com.beltara.sjk.*;
import com.sjkongdb.SKDBHelper;

import java.io.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SKSafelockPicMediaActivityTest {
	private static final String NOTES = "com.u.notes", MAPS = "com.u.maps", GALLERY = "com.s.gallery",
			CAMERA = "com.s.camera", SELF = "com.drarevia.sjkpushmv";
	private Application app;
	private SKDBHelper db;
	private SKSafelockPicMediaActivity a;
	private ListView lv;

	@Before
	public void setUp() {
		// Both statics are reset before each test so nothing from an earlier test leaks in.
		SKUtility.global_list = null;
		SKSettingData.SWITCH_LOCK_PHOTO = 0;
		app = RuntimeEnvironment.getApplication();
		db = new SKDBHelper(app);
		AppStart.install(NOTES, "Notes", 0);
		AppStart.install(MAPS, "Maps", 0);
		AppStart.install(GALLERY, "Gallery", ApplicationInfo.FLAG_SYSTEM);
		AppStart.install(CAMERA, "Camera", ApplicationInfo.FLAG_SYSTEM);
	}

	/**
	 * Stores a lock with security question 宠物? and answer cat, which job7 uses.
	 */
	private void lock(String pkg, String pw) {
		db.UpdateorInsertSafeLockMessagePassword(pkg, pw, 3, 1, "宠物?", "cat", 0);
	}

	private boolean locked(String pkg) {
		return db.CheckSafeLockMessagePasswordEnabled(pkg);
	}

	/**
	 * Waits up to 5 s, idling the main looper, until the loading view is GONE, then asserts it is.
	 */
	private void open(Intent i) {
		a = Robolectric.buildActivity(SKSafelockPicMediaActivity.class, i).setup().get();
		long end = System.currentTimeMillis() + 5000;
		while (a.findViewById(R.id.loading).getVisibility() != View.GONE && System.currentTimeMillis() < end)
			ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
		lv = (ListView) a.findViewById(R.id.ListViewSpeedList);
	}

	private <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private List<String> shown() {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			l.add(((SKAppInfo) lv.getAdapter().getItem(i)).packageName);
		return l;
	}

	/**
	 * One digit per row in adapter order, e.g. "010" means only the second row is checked.
	 */
	private String checks() {
		String s = "";
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			s += ((SKAppInfo) lv.getAdapter().getItem(i)).checked;
		return s;
	}

	/**
	 * Clicks a fresh row for the package's position and returns that row, so the caller can read
	 * the mark redrawn into it.
	 */
	private View check(String pkg) {
		int pos = shown().indexOf(pkg);
		View row = lv.getAdapter().getView(pos, null, lv);
		lv.performItemClick(row, pos, pos);
		return row;
	}

	private void type(Window w, int id, String text) {
		((EditText) w.findViewById(id)).setText(text);
	}

	private void ok(Activity x) {
		x.findViewById(R.id.btn_ok).performClick();
	}

	private AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The latest dialog's custom view is a TextView holding the notice.
	 */
	private String notice() {
		return ((TextView) shadowOf(dialog()).getView()).getText().toString();
	}

	private Intent next(Activity x, Class<?> c) {
		Intent i = shadowOf(x).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Locked MAPS and CAMERA leave tabs 1 and 2 and appear in tab 3.
	 */
	@Test
	public void job1_opens() {
		lock(MAPS, "1");
		lock(CAMERA, "1");
		open(null);
		assertEquals(asList(NOTES, SELF), shown());
		click(R.id.taskbtn_2);
		assertEquals(asList(GALLERY), shown());
		click(R.id.taskbtn_3);
		assertEquals(asList(MAPS, CAMERA), shown());
		for (String p : asList(GALLERY, CAMERA))
			shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
					new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), p);
		// Reopening with the launcher entries of both system apps removed must still finish
		// loading, though CAMERA stays locked in the database.
		open(null);
	}

	@Test
	public void job2_firstLock() {
		open(new Intent().putExtra("tab_first", 1));
		click(R.id.btn_share);
		// Sharing with nothing checked only shows a notice.
		assertEquals("您还未选择要加密的软件", notice());
		check(NOTES);
		check(MAPS);
		click(R.id.btn_share);
		Activity f = start(SKSafelockLockFirstActivity.class, next(a, SKSafelockLockFirstActivity.class));
		ok(f);
		// An empty password is refused and locks nothing.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(locked(NOTES));
		type(f.getWindow(), R.id.edit_password, "1234");
		ok(f);
		assertTrue(db.CheckSafeLockMessagePassword(NOTES, "1234") && db.CheckSafeLockMessagePassword(MAPS, "1234"));
		// The first lock sets SWITCH_LOCK_PHOTO to 1 and returns to the list without tab_first.
		assertEquals(1, SKSettingData.SWITCH_LOCK_PHOTO);
		Intent back = next(f, SKSafelockPicMediaActivity.class);
		assertFalse(back.hasExtra("tab_first"));
		open(back);
		click(R.id.taskbtn_3);
		assertEquals(asList(NOTES, MAPS), shown());
	}

	/**
	 * With a lock stored, btn_share locks checked apps on both tabs with the stored password 1234,
	 * with no password screen.
	 */
	@Test
	public void job3_directLock() {
		lock(NOTES, "1234");
		open(null);
		check(MAPS);
		click(R.id.btn_share);
		assertEquals("加密成功！", notice());
		click(R.id.taskbtn_2);
		check(GALLERY);
		click(R.id.btn_share);
		assertEquals("加密成功！", notice());
		assertTrue(db.CheckSafeLockMessagePassword(MAPS, "1234") && db.CheckSafeLockMessagePassword(GALLERY, "1234"));
		click(R.id.taskbtn_3);
		assertEquals(asList(NOTES, MAPS, GALLERY), shown());
	}

	@Test
	public void job4_selectAllAndRowToggle() {
		lock(CAMERA, "1");
		open(null);
		// Each tab is paired with its select-all button: selbtn_3 on tabs 1 and 2, selbtn_33 on
		// tab 3. A second click clears the marks again.
		int[][] tabs = { { R.id.taskbtn_1, R.id.selbtn_3 }, { R.id.taskbtn_2, R.id.selbtn_3 },
				{ R.id.taskbtn_3, R.id.selbtn_33 } };
		for (int[] t : tabs) {
			click(t[0]);
			click(t[1]);
			assertTrue(checks().matches("1+"));
			click(t[1]);
			assertTrue(checks().matches("0+"));
		}
		click(R.id.taskbtn_1);
		ImageView mark = (ImageView) check(MAPS).findViewById(R.id.item_check);
		// Tab 1 holds NOTES, MAPS and SELF, as CAMERA is locked, so checking MAPS gives "010" and
		// a second click "000".
		assertEquals("010", checks());
		assertEquals(R.drawable.check_on, shadowOf(mark.getDrawable()).getCreatedFromResId());
		check(MAPS);
		assertEquals("000", checks());
	}

	@Test
	public void job5_search() {
		open(null);
		EditText box = (EditText) a.findViewById(R.id.textViewSpeedProcessCount);
		box.setText("ote");
		// Typing filters the list by label as the text changes: "ote" leaves Notes.
		assertEquals(asList(NOTES), shown());
		box.setText("");
		assertEquals(asList(NOTES, MAPS, SELF), shown());
		box.setText("zzz");
		click(R.id.software_search_btn);
		assertEquals("没有这个应用程序", notice());
		click(R.id.taskbtn_2);
		box.setText("GAL");
		// The search button matches "GAL" against Gallery, so case is ignored there.
		click(R.id.software_search_btn);
		assertEquals(asList(GALLERY), shown());
		box.setText("");
		assertEquals(asList(GALLERY, CAMERA), shown());
		click(R.id.taskbtn_1);
		assertEquals(asList(NOTES, MAPS, SELF), shown());
	}

	@Test
	public void job6_unlockWithTextPassword() {
		lock(NOTES, "1234");
		lock(GALLERY, "1234");
		SKSettingData.SWITCH_LOCK_PHOTO = 1;
		open(null);
		click(R.id.taskbtn_3);
		check(NOTES);
		click(R.id.unlock_password1);
		type(dialog().getWindow(), R.id.editAleryDialog, "9");
		press();
		// A wrong password shows a notice and keeps the lock.
		assertEquals("密码错误", notice());
		assertTrue(locked(NOTES));
		click(R.id.unlock_password1);
		type(dialog().getWindow(), R.id.editAleryDialog, "1234");
		// The correct text unlocks with no press of OK.
		assertEquals("解锁成功", notice());
		assertFalse(locked(NOTES));
		assertEquals(asList(GALLERY), shown());
		check(GALLERY);
		click(R.id.unlock_password1);
		type(dialog().getWindow(), R.id.editAleryDialog, "1234");
		// Unlocking the last locked app puts SWITCH_LOCK_PHOTO back to 0, so the next lock asks
		// for a new password again.
		assertEquals(0, SKSettingData.SWITCH_LOCK_PHOTO);
		click(R.id.taskbtn_1);
		check(MAPS);
		click(R.id.btn_share);
		next(a, SKSafelockLockFirstActivity.class);
	}

	/**
	 * Points 0 to 8 sit on a 3x3 grid of 100 px cells, point p at column p % 3 and row p / 3, e.g.
	 * 5 is drawn at (250, 150). UP at (0, 0) ends the stroke.
	 */
	private void draw(NinePointLineView nine, int... points) {
		for (int i = 0; i < points.length; i++)
			nine.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, 50 + points[i] % 3 * 100, 50 + points[i] / 3 * 100, 0));
		nine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Draws a stroke 4, 8 first; the asserts require that only the later stroke decides.
	 */
	private void unlockByPattern(int... points) {
		click(R.id.unlock_password1);
		NinePointLineView nine = (NinePointLineView) dialog().findViewById(R.id.nine_view);
		nine.layout(0, 0, 300, 300);
		draw(nine, 4, 8);
		draw(nine, points);
		press();
	}

	@Test
	public void job6_unlockWithPattern() {
		// With this preference at 1 the unlock dialog holds the nine_view pattern pad.
		app.getSharedPreferences(SKUtility.PREFS_NAME, 0).edit().putInt(SKUtility.KEY_SOFTWARE_LOCK, 1).commit();
		lock(NOTES, "1235");
		open(null);
		click(R.id.taskbtn_3);
		check(NOTES);
		unlockByPattern(0, 3, 6);
		assertEquals("密码错误", notice());
		assertTrue(locked(NOTES));
		PrintStream so = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		// Points 0, 1, 2, 4 unlock the password 1235, each digit being the point plus one.
		unlockByPattern(0, 1, 2, 4);
		System.setOut(so);
		// System.out is captured while unlocking so the password must not appear in it.
		assertFalse(out.toString().contains("1235"));
		assertEquals("解锁成功", notice());
		assertFalse(locked(NOTES));
	}

	@Test
	public void job7_forgotPassword() {
		lock(NOTES, "1234");
		lock(GALLERY, "1234");
		open(null);
		click(R.id.taskbtn_3);
		click(R.id.forget_password);
		Activity l = start(SKSafelockLockLostPasswordActivity.class,
				next(a, SKSafelockLockLostPasswordActivity.class));
		assertEquals("密保问题：宠物?", "" + ((TextView) l.findViewById(R.id.text_question)).getText());
		type(l.getWindow(), R.id.edit_answer, "dog");
		ok(l);
		assertEquals("答案错误", ShadowToast.getTextOfLatestToast());
		assertTrue(locked(NOTES));
		type(l.getWindow(), R.id.edit_answer, "cat");
		ok(l);
		// The right answer unlocks every locked app and returns to the list with tab_first 1.
		assertFalse(locked(NOTES) || locked(GALLERY));
		assertEquals(1, next(l, SKSafelockPicMediaActivity.class).getIntExtra("tab_first", 0));
		db.UpdateorInsertSafeLockMessagePassword(MAPS, "1", 3, 0, "", "", 0);
		// A lock stored with an empty question shows the no-question text; pktname selects the
		// package.
		l = start(SKSafelockLockLostPasswordActivity.class, new Intent().putExtra("pktname", MAPS));
		assertEquals("您没有设置密保问题", "" + ((TextView) l.findViewById(R.id.text_question)).getText());
	}

	private void assertBackToMain() {
		// Both the back key and btn_back open MainActivity with tab_index 2 and finish the list.
		assertEquals(2, next(a, MainActivity.class).getIntExtra("tab_index", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void job8_backReturnsToMain() {
		open(null);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertBackToMain();
		open(null);
		click(R.id.btn_back);
		assertBackToMain();
	}

	@Test
	public void job9_watcherAndLockScreen() {
		lock(NOTES, "1234");
		lock(MAPS, "1234");
		// MAPS keeps its password but is disabled, so the watcher must ignore it.
		db.UpdateSafeLockMessageEnable(MAPS, 0, 0);
		SKRedLogThread t = new SKRedLogThread();
		t.setContext(app);
		// A START line for the locked, enabled NOTES gives 3. The disabled app and a line that is
		// not a START both give -1.
		assertEquals(3, t.isContainLock("START com.u.notes/.Main"));
		assertEquals(-1, t.isContainLock("START com.u.maps/.Main"));
		assertEquals(-1, t.isContainLock("Displayed com.x/.Main"));
		// cur_packagename is read after these calls and passed to the lock screen as pktname.
		Intent i = new Intent().putExtra("tab_index", 3).putExtra("pktname", SKRedLogThread.cur_packagename);
		Activity p = start(SKSafelockPasswdActivity.class, i);
		type(p.getWindow(), R.id.edit_password, "0");
		ok(p);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password keeps the lock screen open.
		assertFalse(p.isFinishing());
		type(p.getWindow(), R.id.edit_password, "1234");
		ok(p);
		assertTrue(p.isFinishing());
		p = start(SKSafelockPasswdActivity.class, i);
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the lock screen starts a HOME intent.
		assertTrue(shadowOf(p).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
