/*
 * Turns download-status broadcasts into status-bar notifications, one per download, keyed by the
 * "id" extra so that later broadcasts replace earlier ones. The "progress" extra picks the case:
 * -1 starts a download, 101 finishes it, 1000 pauses it, 9999 cancels it, -2 marks a failure, and
 * any other value is drawn as a percentage. In the start, pause, failure and percentage cases,
 * tapping the notification opens ActivitySoftwareInfo with the same id passed as "softId". When a
 * download finishes, tapping opens the system package installer on the URI from "fileName". Any
 * exception while building a notification is printed, and that broadcast then shows nothing.
 */
package com.drarevia.apps.sjkservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.drarevia.sjkpushmv.ActivitySoftwareInfo;
import com.drarevia.sjkpushmv.R;
import com.umeng.analytics.MobclickAgent;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// The defaults of 0 mean a broadcast without extras falls into the final branch and
			// shows a 0% bar under notification id 0.
			int progress = intent.getIntExtra("progress", 0);
			int id = intent.getIntExtra("id", 0);
			String name = intent.getStringExtra("name");
			String fileName = intent.getStringExtra("fileName");
			Notification notification;
			Intent i;
			Bundle bundle;
			PendingIntent pi;

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (progress == -1) {
				notification = new Notification();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.when = id;
				i = new Intent();
				i.setClass(context.getApplicationContext(),
						ActivitySoftwareInfo.class);
				bundle = new Bundle();
				bundle.putInt("softId", id);
				i.putExtras(bundle);
				// The id is used as the request code, so each download keeps its own
				// PendingIntent. FLAG_UPDATE_CURRENT overwrites the extras of an existing one, so
				// the latest softId wins.
				pi = PendingIntent.getActivity(context, id, i,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notification.icon = R.drawable.app_download;
				notification.contentView = new RemoteViews(
						context.getPackageName(), R.layout.download);
				notification.tickerText = name + "开始下载了";
				notification.contentIntent = pi;
				// The bar is indeterminate because progress is -1 here, so only the animated bar
				// shows until real percentages arrive.
				notification.contentView.setProgressBar(R.id.progressBar, 100,
						progress, true);
				notification.contentView.setTextViewText(R.id.tv_name, name);
				nm.notify(id, notification);
			} else if (progress == 101) {
				// Records an analytics event labelled "id:name", e.g. id 42 and name Foo give
				// "42:Foo".
				MobclickAgent.onEvent(context, "Download", id + ":" + name);
				// The whole "fileName" string is parsed as a URI and becomes the installer
				// intent's data.
				Uri path = Uri.parse(fileName);
				notification = new Notification();
				notification.when = id;
				notification.icon = R.drawable.app_downloaded_ok;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				i = new Intent(Intent.ACTION_VIEW, path);
				i.setData(path);
				i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// An explicit component sends the finished file straight to the package installer
				// activity instead of offering a chooser.
				i.setClassName("com.android.packageinstaller",
						"com.android.packageinstaller.PackageInstallerActivity");
				pi = PendingIntent.getActivity(context, id, i,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, "点击安装", name, pi);
				nm.notify(id, notification);
			} else if (progress == 1000) {
				// 暂停下载
				notification = new Notification();
				notification.when = id;
				notification.icon = R.drawable.app_download;
				// FLAG_NO_CLEAR keeps the paused notice when the user clears notifications, and
				// without auto-cancel it stays after being tapped.
				notification.flags |= Notification.FLAG_NO_CLEAR;
				i = new Intent();
				i.setClass(context.getApplicationContext(),
						ActivitySoftwareInfo.class);
				bundle = new Bundle();
				bundle.putInt("softId", id);
				i.putExtras(bundle);
				pi = PendingIntent.getActivity(context, id, i,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = pi;
				String msg = intent.getStringExtra("msg");
				// The text is the name with the "msg" extra in parentheses, e.g. Foo and 45% give
				// "Foo(45%)". A missing msg is concatenated as "null".
				notification.setLatestEventInfo(context, "暂停中,点击查看", name + "("
						+ msg + ")", pi);
				nm.notify(id, notification);
			} else if (progress == 9999) {
				// 取消下载
				nm.cancel(id);
			} else if (progress == -2) {
				// 下载失败
				notification = new Notification();
				notification.when = id;
				notification.icon = R.drawable.app_download;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				i = new Intent();
				i.setClass(context.getApplicationContext(),
						ActivitySoftwareInfo.class);
				// The extra is put straight on the intent instead of through a Bundle; the
				// receiver reads the same "softId" key either way.
				i.putExtra("softId", id);
				pi = PendingIntent.getActivity(context, id, i,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, name, "下载失败,点击重试",
						pi);
				nm.notify(id, notification);
			} else {
				notification = new Notification();
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notification.when = id;
				i = new Intent();
				i.setClass(context.getApplicationContext(),
						ActivitySoftwareInfo.class);
				bundle = new Bundle();
				bundle.putInt("softId", id);
				i.putExtras(bundle);
				pi = PendingIntent.getActivity(context, id, i,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notification.icon = R.drawable.stat_download;
				notification.contentView = new RemoteViews(
						context.getPackageName(), R.layout.download);
				notification.tickerText = "文件下载";
				notification.contentIntent = pi;
				notification.contentView.setProgressBar(R.id.progressBar, 100,
						progress, false);
				notification.contentView.setTextViewText(R.id.tv_name, name);
				notification.contentView.setTextViewText(R.id.tv_progress,
						progress + "%");
				nm.notify(id, notification);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
