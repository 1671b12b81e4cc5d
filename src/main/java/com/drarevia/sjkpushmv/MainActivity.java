/*
 * On create it counts the enabled safelock records to set SWITCH_LOCK_PHOTO, then starts
 * SKMonitorService. The lock button adds tab_first when no lock exists yet. The calendar button
 * waits for a picked date and prints it only when the result carries index 1.
 */
package com.drarevia.sjkpushmv;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltara.sjk.SKMonitorService;
import com.beltara.sjk.SKSettingData;
import com.sjkongdb.SKDBHelper;

/**
 * The launcher screen: starts the background monitor and opens the app lock and the date picker.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_DATE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.btn_lock).setOnClickListener(this);
		findViewById(R.id.btn_calendar).setOnClickListener(this);
		SKDBHelper db = new SKDBHelper(this);
		Cursor locked = db.SelectSafelockListRecordEnable();
		// Recomputed on every onCreate from the enabled lock records and read again in onClick.
		SKSettingData.SWITCH_LOCK_PHOTO = locked.getCount() > 0 ? 1 : 0;
		locked.close();
		db.close();

		Intent inten = new Intent(this, SKMonitorService.class);
		// The explicit component is what selects the service; the action is set as well.
		inten.setAction("com.beltara.sjk.SKMonitorService");
		startService(inten);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_lock) {
			Intent intent = new Intent(this, SKSafelockPicMediaActivity.class);
			// The first lock sets the password.
			if (SKSettingData.SWITCH_LOCK_PHOTO == 0)
				intent.putExtra("tab_first", 1);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, CalendarActivity.class);
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(intent, REQUEST_DATE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The added 1 turns a zero-based month into a display month, so month 0 prints as 1.
		if (requestCode == REQUEST_DATE && resultCode == RESULT_OK && data != null
				&& data.getIntExtra("index", 0) == 1) {
			((TextView) findViewById(R.id.text_date)).setText("选择的日期："
					+ data.getIntExtra("year", 0) + "-" + (data.getIntExtra("month", 0) + 1)
					+ "-" + data.getIntExtra("day", 0));
		}
	}
}
