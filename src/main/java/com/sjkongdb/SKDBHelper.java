/*
 * Wraps one SQLite database with three tables: per-package lock rows holding a password and
 * optional question, typed block rules, and a log of blocked calls and SMS. Lock methods update or
 * query rows keyed by package name. CheckBlockRules folds every rule into one verdict for a number
 * and body. Each method opens the database through the helper. Methods that return a Cursor leave
 * closing it to the caller.
 */
package com.sjkongdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beltara.sjk.SKConstants;

import java.util.regex.Pattern;

/**
 * The app's database: the app lock table, the block rules and the blocked calls and SMS.
 */
public class SKDBHelper extends SQLiteOpenHelper {

	public static final String DATABASES_TABLE_SAFELOCK = "tbl_safelock";

	public SKDBHelper(Context context) {
		// Name and version come from SKConstants; a higher version makes the framework call
		// onUpgrade on the next open.
		super(context, SKConstants.DATABASES_NAME, null, SKConstants.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The lock table's column order is read by index: 0 _id, 2 packagename, 3 password,
		// 4 enable_question, 5 question, 6 answer, 7 lock_type.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASES_TABLE_SAFELOCK
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, enable INTEGER, packagename TEXT,"
				+ " password TEXT, enable_question INTEGER, question TEXT, answer TEXT,"
				+ " lock_type INTEGER, time INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SKConstants.DATABASES_TABLE_RULES
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, content TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + SKConstants.DATABASES_TABLE_MESSAGES
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, number TEXT,"
				+ " body TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(SKConstants.DATABASES_UPGRADE_MESSAGES);
		db.execSQL(SKConstants.DATABASES_UPGRADE_RULES);
		// After the two upgrade statements, onCreate recreates whichever tables are then missing;
		// IF NOT EXISTS leaves any that are still present untouched.
		onCreate(db);
	}

	public Cursor SelectSafelockListRecordEnable() {
		return getReadableDatabase().query(DATABASES_TABLE_SAFELOCK, null, "enable = 1",
				null, null, null, "_id");
	}

	public Cursor SelectSafelockListRecordEnabledByType(int type) {
		return getReadableDatabase().query(DATABASES_TABLE_SAFELOCK, null,
				"enable = 1 AND lock_type = ?", new String[] { String.valueOf(type) },
				null, null, "_id");
	}

	public boolean CheckSafeLockMessagePasswordEnabled(String packagename) {
		return exists("enable = 1 AND packagename = ?", packagename);
	}

	/**
	 * Ignores enable, so a disabled row's password still matches.
	 */
	public boolean CheckSafeLockMessagePassword(String packagename, String password) {
		return exists("packagename = ? AND password = ?", packagename, password);
	}

	public void UpdateSafeLockMessageEnable(String packagename, int enable, long time) {
		ContentValues values = new ContentValues();
		values.put("enable", enable);
		values.put("time", time);
		// Changes every row for the package; when there is none, nothing changes and nothing is
		// inserted.
		getWritableDatabase().update(DATABASES_TABLE_SAFELOCK, values, "packagename = ?",
				new String[] { packagename });
	}

	/**
	 * Updates the package's row, or inserts one; either way the package becomes locked.
	 */
	public void UpdateorInsertSafeLockMessagePassword(String packagename, String password,
			int type, int enable_question, String question, String answer, long time) {
		ContentValues values = new ContentValues();
		values.put("enable", 1);
		values.put("packagename", packagename);
		values.put("password", password);
		values.put("enable_question", enable_question);
		values.put("question", question);
		values.put("answer", answer);
		values.put("lock_type", type);
		values.put("time", time);
		SQLiteDatabase db = getWritableDatabase();
		// Updating first and inserting only when no row changed keeps one row per package for
		// calls through this method. A second call for the same package leaves that call's values.
		if (db.update(DATABASES_TABLE_SAFELOCK, values, "packagename = ?",
				new String[] { packagename }) == 0) {
			db.insert(DATABASES_TABLE_SAFELOCK, null, values);
		}
	}

	/**
	 * Whether the rules block a call or SMS from number; body is null for a call. A trusted
	 * number always passes; an only-trusted rule blocks every other number.
	 */
	public boolean CheckBlockRules(String number, String body) {
		Cursor c = getReadableDatabase().query(SKConstants.DATABASES_TABLE_RULES,
				new String[] { "type", "content" }, null, null, null, null, null);
		boolean trusted = false, onlyTrusted = false, blocked = false;
		while (c.moveToNext()) {
			int type = c.getInt(0);
			String content = c.getString(1);
			// A null content skips the rule, even an only-trusted one.
			if (content == null)
				continue;
			switch (type) {
			case SKConstants.TYPE_TRUSTED_NUMBER:
				trusted |= content.equals(number);
				break;
			case SKConstants.TYPE_ONLY_TRUSTED_NUMBER:
				onlyTrusted = true;
				break;
			case SKConstants.TYPE_BLOCKED_NUMBER:
				blocked |= content.equals(number);
				break;
			case SKConstants.TYPE_BLOCKED_NUMBER_REGEXP:
				// The number wildcard must cover the whole number (matches), while the keyword
				// wildcard below may hit anywhere in the body (find).
				blocked |= number != null && wildcard(content).matcher(number).matches();
				break;
			case SKConstants.TYPE_BLOCKED_KEYWORD:
				// A null body, as for a call, leaves both keyword rules out.
				blocked |= body != null && body.contains(content);
				break;
			case SKConstants.TYPE_BLOCKED_KEYWORD_REGEXP:
				blocked |= body != null && wildcard(content).matcher(body).find();
				break;
			}
		}
		c.close();
		// A trusted match overrides everything, so a number that is both trusted and blocked
		// passes. Otherwise any only-trusted rule, or any block hit, blocks.
		return !trusted && (onlyTrusted || blocked);
	}

	public void InsertBlockedMessage(int type, String number, String body, long time) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("number", number);
		values.put("body", body);
		values.put("time", time);
		getWritableDatabase().insert(SKConstants.DATABASES_TABLE_MESSAGES, null, values);
	}

	private boolean exists(String selection, String... args) {
		Cursor c = getReadableDatabase().query(DATABASES_TABLE_SAFELOCK, new String[] { "_id" },
				selection, args, null, null, null);
		// Only the lock table is searched.
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	/** A wildcard pattern: '*' any run of characters, '?' one character. */
	private static Pattern wildcard(String pattern) {
		StringBuilder regex = new StringBuilder();
		for (char ch : pattern.toCharArray()) {
			// Characters other than the two wildcards are quoted, so '.' or '+' in a rule match
			// only themselves: "13?5*" becomes quoted 1, quoted 3, '.', quoted 5, '.*'.
			if (ch == '*')
				regex.append(".*");
			else if (ch == '?')
				regex.append('.');
			else
				regex.append(Pattern.quote(String.valueOf(ch)));
		}
		// DOTALL lets '*' and '?' also cross line breaks in an SMS body.
		return Pattern.compile(regex.toString(), Pattern.DOTALL);
	}
}
