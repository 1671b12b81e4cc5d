package com.drarevia.apps.sjkservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarevia.apps.util.MarketUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String path = intent.getStringExtra("path");
		final int softId = intent.getIntExtra("softId", 0);
		final String name = intent.getStringExtra("name");
		new Thread() {
			@Override
			public void run() {
				send(softId, name, -1, null);
				try {
					URL url = new URL(path);
					// 文件名取软件名, 扩展名取下载地址的
					String file = url.getPath();
					int dot = file.lastIndexOf('.');
					File target = new File(MarketUtils.getDownloadDir(), name
							+ (dot > file.lastIndexOf('/') ? file.substring(dot) : ""));
					URLConnection conn = url.openConnection();
					// getContentLength is -1 when the server sends no length, and progress then
					// stays 0 until the 101 message.
					long length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(target);
					byte[] buf = new byte[8192];
					long done = 0;
					int n, last = -1;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						int progress = length > 0 ? (int) (done * 100 / length) : 0;
						// Only a changed percentage is broadcast, so one download sends at most
						// 101 progress updates.
						if (progress != last) {
							last = progress;
							send(softId, name, progress, null);
						}
					}
					out.close();
					in.close();
					send(softId, name, 101, "file://" + target.getAbsolutePath());
				} catch (Exception ex) {
					ex.printStackTrace();
					send(softId, name, -2, null);
				}
				// stopSelf(startId) has no effect while a later start is pending, so concurrent
				// downloads keep the service alive.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void send(int id, String name, int progress, String fileName) {
		Intent i = new Intent(this, DownloadReceiver.class);
		i.putExtra("id", id);
		i.putExtra("name", name);
		i.putExtra("progress", progress);
		i.putExtra("fileName", fileName);
		sendBroadcast(i);
	}
}
