/*
 * Reads the lock flag once in onCreate and hides whichever input it does not use, so onClick must
 * read the same one. On confirm it stores one enabled row per listed app through SKDBHelper, sets
 * the photo lock switch and hands over to SKSafelockPicMediaActivity with tab_index forwarded.
 */
package com.drarevia.sjkpushmv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beltara.sjk.SKConstants;
import com.beltara.sjk.SKSettingData;
import com.beltara.sjk.SKUtility;
import com.sjkongdb.SKDBHelper;

/**
 * First lock: sets the password (text, or a pattern when the lock flag is not 0) and an optional
 * security question for every app in SKUtility.global_list.
 */
public class SKSafelockLockFirstActivity extends Activity implements View.OnClickListener {

	private EditText editPassword;
	private EditText editQuestion;
	private EditText editAnswer;
	private NinePointLineView nine;
	private int lock_flag;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safelock_lock_first);
		editPassword = (EditText) findViewById(R.id.edit_password);
		editQuestion = (EditText) findViewById(R.id.edit_question);
		editAnswer = (EditText) findViewById(R.id.edit_answer);
		nine = (NinePointLineView) findViewById(R.id.nine_view);
		lock_flag = SKUtility.GetSoftWareLockFlag(this);
		if (lock_flag == 0) {
			nine.setVisibility(View.GONE);
		} else {
			editPassword.setVisibility(View.GONE);
		}
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	public void onClick(View v) {
		// The password is kept as typed while question and answer are trimmed; the lock screen
		// compares it untrimmed as well.
		String password = lock_flag == 0 ? editPassword.getText().toString() : nine.getpassword();
		// An empty field, or a pattern with no dots joined, stops here before anything is written.
		if (password.equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String question = editQuestion.getText().toString().trim();
		String answer = editAnswer.getText().toString().trim();
		SKDBHelper db = new SKDBHelper(this);
		for (int i = 0; i < SKUtility.global_list.size(); i++) {
			// A blank question stores enable_question 0, and the lost-password screen skips such
			// rows when it looks up a question.
			db.UpdateorInsertSafeLockMessagePassword(SKUtility.global_list.get(i).packageName,
					password, SKConstants.SAFELOCK_TYPE_PHOTO, question.equals("") ? 0 : 1,
					question, answer, System.currentTimeMillis());
		}
		db.close();
		SKSettingData.SWITCH_LOCK_PHOTO = 1;
		Intent intent = new Intent(this, SKSafelockPicMediaActivity.class);
		// -1 when the caller gave no tab_index.
		intent.putExtra("tab_index", getIntent().getIntExtra("tab_index", -1));
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}
}
