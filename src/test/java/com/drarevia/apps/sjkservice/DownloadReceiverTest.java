/*
 * Checks, under Robolectric, which notification the download receiver posts for each progress code
 * in its broadcast. send builds one broadcast whose only varying field is progress. It lets the
 * main looper deliver the broadcast and reads back notification id 5, the same number as the
 * broadcast's id extra. target and text pull out the content intent and a title/text pair, so each
 * case is a few asserts.
 */
package com.drarevia.apps.sjkservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;

import com.drarevia.sjkpushmv.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {
	private Application app;
	private ShadowNotificationManager nm;

	@Before
	public void setUp() {
		// The receiver is registered on this application context, so the broadcasts sent below
		// reach it.
		app = RuntimeEnvironment.getApplication();
		nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// as the system delivers to the manifest's receiver
		app.registerReceiver(new DownloadReceiver(), new IntentFilter());
	}

	private Notification send(int progress) {
		app.sendBroadcast(new Intent(app, DownloadReceiver.class).putExtra("id", 5).putExtra("name", "Demo")
				.putExtra("progress", progress).putExtra("fileName", "file:///sdcard/Demo.apk").putExtra("msg", "断网"));
		// sendBroadcast is delivered on the main looper, so it has to be idled before the
		// notification can be read.
		ShadowLooper.idleMainLooper();
		return nm.getNotification(5);
	}

	private static Intent target(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static String text(Notification n) {
		// Joins title and text with a slash so one string checks both, e.g. title 点击安装 and text
		// Demo give "点击安装/Demo".
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void eachProgressCode() {
		// Code -1 is the start: the download icon, a ticker built from the name, and a content
		// intent carrying softId 5.
		Notification n = send(-1);
		assertEquals(R.drawable.app_download, n.icon);
		assertEquals("Demo开始下载了", n.tickerText);
		assertEquals(5, target(n).getIntExtra("softId", 0));

		n = send(42);
		assertEquals(R.drawable.stat_download, n.icon);
		assertEquals("文件下载", n.tickerText);

		// Code 101 points the content intent at the fileName URI as its data.
		n = send(101);
		assertEquals(R.drawable.app_downloaded_ok, n.icon);
		assertEquals("点击安装/Demo", text(n));
		assertEquals(Uri.parse("file:///sdcard/Demo.apk"), target(n).getData());

		n = send(1000);
		assertEquals("暂停中,点击查看/Demo(断网)", text(n));
		// The paused notice for 1000 must carry FLAG_NO_CLEAR.
		assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);

		// After code 9999 no notification may remain under id 5, so the paused one posted for 1000
		// has to be gone.
		assertNull(send(9999));

		// Code -2, failure, again leads back to softId 5.
		n = send(-2);
		assertEquals("Demo/下载失败,点击重试", text(n));
		assertEquals(5, target(n).getIntExtra("softId", 0));
	}
}
