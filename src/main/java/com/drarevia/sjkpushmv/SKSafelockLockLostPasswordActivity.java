/*
 * Looks up the question and answer once in onCreate. On confirm it compares the typed answer; on a
 * match it disables the lock row of every listed app, turns the photo lock switch off and returns
 * to SKSafelockPicMediaActivity.
 */
package com.drarevia.sjkpushmv;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltara.sjk.SKSettingData;
import com.beltara.sjk.SKUtility;
import com.sjkongdb.SKDBHelper;

/**
 * Forgotten password: the right answer to pktname's security question unlocks every app in
 * SKUtility.global_list.
 */
public class SKSafelockLockLostPasswordActivity extends Activity implements View.OnClickListener {

	private EditText editAnswer;
	private String answer = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safelock_lost_password);
		editAnswer = (EditText) findViewById(R.id.edit_answer);
		String pktname = getIntent().getStringExtra("pktname");
		String question = null;
		// Columns 2 packagename, 4 enable_question, 5 question, 6 answer.
		SKDBHelper db = new SKDBHelper(this);
		Cursor c = db.SelectSafelockListRecordEnable();
		// Only enabled rows for this package with enable_question 1 count; if several match, the
		// one with the highest _id wins, because rows come in _id order and later ones overwrite.
		while (c.moveToNext()) {
			if (c.getString(2).equals(pktname) && c.getInt(4) == 1) {
				question = c.getString(5);
				answer = c.getString(6);
			}
		}
		c.close();
		db.close();
		((TextView) findViewById(R.id.text_question))
				.setText(question == null ? "您没有设置密保问题" : "密保问题：" + question);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	public void onClick(View v) {
		// With no question found, answer stays null and no input equals it, so every try shows the
		// error.
		if (!editAnswer.getText().toString().trim().equals(answer)) {
			Toast.makeText(this, "答案错误", Toast.LENGTH_SHORT).show();
			return;
		}
		SKDBHelper db = new SKDBHelper(this);
		for (int i = 0; i < SKUtility.global_list.size(); i++) {
			db.UpdateSafeLockMessageEnable(SKUtility.global_list.get(i).packageName, 0,
					System.currentTimeMillis());
		}
		db.close();
		SKSettingData.SWITCH_LOCK_PHOTO = 0;
		Intent intent = new Intent(this, SKSafelockPicMediaActivity.class);
		intent.putExtra("tab_index", getIntent().getIntExtra("tab_index", -1));
		intent.putExtra("tab_first", 1);
		// CLEAR_TOP brings back an existing SKSafelockPicMediaActivity in this task and closes the
		// screens above it; tab_first goes along with it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}
}
