/*
 * Detail screen for one app. On create, a worker thread fetches the record for the softId extra
 * and posts the outcome to a main-thread handler, which either shows the name or toasts an error
 * text. The comment button opens ActivityCommentList with the loaded name, the softId and a userId
 * of 0. name stays null until a fetch succeeds, so a click before then passes null.
 */
package com.drarevia.sjkpushmv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevia.apps.util.ServerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivitySoftwareInfo extends Activity implements View.OnClickListener {

	private int softId;
	private String name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_software_info);
		// Defaults to 0 when the extra is missing.
		softId = getIntent().getIntExtra("softId", 0);
		findViewById(R.id.btn_comment).setOnClickListener(this);
		new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("type", "11"));
					params.add(new BasicNameValuePair("softId", String
							.valueOf(softId)));
					JSONObject obj = new JSONObject(ServerAdapter.invokeServer(
							params, "http://client.market.example:8080/server/market"));
					// what 0 carries an error text and what 1 the name, so the worker thread never
					// touches views itself.
					if (obj.getInt("result") == 0)
						handler.sendMessage(handler.obtainMessage(0,
								obj.getString("msg")));
					else
						handler.sendMessage(handler.obtainMessage(1, obj
								.getJSONObject("data").getString("name")));
				} catch (Exception ex) {
					ex.printStackTrace();
					handler.sendMessage(handler.obtainMessage(0, "加载出错,请稍后再试"));
				}
			}
		}.start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Kept for onClick, which forwards it to the comment list.
				name = msg.obj.toString();
				((TextView) findViewById(R.id.name)).setText(name);
			} else {
				Toast.makeText(ActivitySoftwareInfo.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		Intent i = new Intent(this, ActivityCommentList.class);
		i.putExtra("name", name);
		i.putExtra("softId", softId);
		i.putExtra("userId", 0);
		startActivityForResult(i, 0);
	}
}
