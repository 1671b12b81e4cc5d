/*
 * Shows a modal dialog whose message depends on the oper_type extra and quotes a threshold read
 * through SKUtility. The activity finishes when the dialog's single button is pressed.
 */
package com.drarevia.sjkpushmv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.beltara.sjk.SKUtility;

/**
 * The reminder that SKUserService opens: oper_type 5 running apps, 6 boot apps, 7 installed apps.
 */
public class SKAlertDialogActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, which takes the installed-apps text like any value other than 5
		// or 6.
		int type = getIntent().getIntExtra("oper_type", 0);
		String text;
		if (type == 5)
			text = "正在运行的软件数量已达到" + SKUtility.GetRemind1EtFlag(this) + "个";
		else if (type == 6)
			text = "开机启动的软件数量已达到" + SKUtility.GetRemind2EtFlag(this) + "个";
		else
			text = "已安装的软件数量已达到" + SKUtility.GetRemind3EtFlag(this) + "个";
		new AlertDialog.Builder(this).setTitle("温馨提示：").setIcon(R.drawable.alertlogo)
				.setMessage(text).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).show();
	}
}
