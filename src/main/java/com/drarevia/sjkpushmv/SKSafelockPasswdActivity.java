/*
 * Chooses its input the same way as the first-lock screen and checks the entry against the stored
 * row for the pktname extra. A match finishes this screen so the locked app shows again; a miss
 * only shows a toast.
 */
package com.drarevia.sjkpushmv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beltara.sjk.SKUtility;
import com.sjkongdb.SKDBHelper;

/**
 * The lock screen over a locked app (pktname): the right password closes it so the app shows;
 * Back goes to the home screen so the app stays hidden.
 */
public class SKSafelockPasswdActivity extends Activity implements View.OnClickListener {

	private EditText editPassword;
	private NinePointLineView nine;
	private int lock_flag;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safelock_passwd);
		editPassword = (EditText) findViewById(R.id.edit_password);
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
		// Not trimmed, matching how the first-lock screen stored it.
		String password = lock_flag == 0 ? editPassword.getText().toString() : nine.getpassword();
		SKDBHelper db = new SKDBHelper(this);
		// The check matches package and password only, whether or not the row is enabled.
		boolean right = db.CheckSafeLockMessagePassword(getIntent().getStringExtra("pktname"),
				password);
		db.close();
		if (right) {
			finish();
		} else {
			Toast.makeText(this, "密码错误", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
			finish();
			// Returning true keeps the default back handling from also running after the home
			// launch.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
