/*
 * Runs the market screens against MarketServer, which serves a temporary folder holding a
 * 300000-byte Demo.apk on a local port. The market.server property points the screens at it;
 * setting it to port 1 is used to make loads and posts fail. The tests cover comment paging and
 * reload, posting a comment, downloading through DownloadService and DownloadReceiver, and opening
 * comments from the software page. await polls up to 200 times at 50 ms, about 10 s, idling the
 * main looper between polls so results from background work reach the views.
 */
package com.drarevia.sjkpushmv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.drarevia.apps.sjkservice.*;
import com.drarevia.apps.util.*;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import market.MarketServer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String url;
	private Application app;

	@Before
	public void setUp() throws Exception {
		File folder = tmp.newFolder();
		Files.write(new File(folder, "Demo.apk").toPath(), new byte[300000]);
		// Port 0 lets the system pick a free port, read back on the next line.
		server = MarketServer.start(0, folder);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("market.server", url);
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Stopping the server and clearing the property keeps one test's server from reaching the
		// next.
		server.stop(0);
		System.clearProperty("market.server");
	}

	private static void await(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			Thread.sleep(50);
			idleMainLooper();
		}
		// Checked once more after the loop, so a timeout fails here and not silently.
		assertTrue(c.getAsBoolean());
	}

	private ActivityCommentList open(int softId) {
		return Robolectric.buildActivity(ActivityCommentList.class, new Intent(app, ActivityCommentList.class)
				.putExtra("name", "Demo").putExtra("softId", softId)).setup().get();
	}

	/**
	 * Builds the last adapter row, the footer, and reads its last child TextView, which holds the
	 * loading or failure text.
	 */
	private static String footer(ListView list) {
		ViewGroup v = (ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list);
		return ((TextView) v.getChildAt(v.getChildCount() - 1)).getText().toString();
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Posts comments c<from> to c<to> for softId 1 in that order, each with type 12 and avg 3.
	 */
	private static void seed(int from, int to) throws Exception {
		for (int n = from; n <= to; n++)
			ServerAdapter.invokeServer(List.<NameValuePair>of(new BasicNameValuePair("type", "12"),
					new BasicNameValuePair("softId", "1"), new BasicNameValuePair("avg", "3"),
					new BasicNameValuePair("message", "c" + n)), "http://client.market.example:8080/server/market");
	}

	@Test
	public void commentListLoadsPagesAndReloads() throws Exception {
		seed(1, 5);
		// With the server unreachable the first page fails and the footer shows the reload prompt.
		System.setProperty("market.server", "http://127.0.0.1:1");
		ListView failed = (ListView) open(1).findViewById(R.id.list);
		await(() -> footer(failed).equals("加载失败,点击重新加载"));
		System.setProperty("market.server", url);
		// Position 0 is the footer, as no rows loaded; clicking it reloads the first page from the
		// server now reachable again.
		failed.getAdapter().getView(0, null, failed).performClick();
		await(() -> failed.getFooterViewsCount() == 0);
		// Five comments are fewer than PAGE_SIZE 10, so the footer goes away after the single
		// page.
		assertEquals(5, failed.getCount());

		seed(6, 12);
		ListView list = (ListView) open(1).findViewById(R.id.list);
		// With 12 comments the first page holds 10 rows plus the footer, 11 in all, newest first,
		// so c12 is row 0.
		await(() -> list.getCount() == 11);
		assertEquals("c12", text(list, 0, R.id.info));
		assertEquals("正在加载...", footer(list));
		// Selecting the footer loads page 2 with the last 2 comments: 12 rows and no footer.
		list.setSelection(list.getCount() - 1);
		await(() -> list.getCount() == 12);
		// Rows recycled by the scroll show their own comments.
		assertTrue(list.getFirstVisiblePosition() > 5);
		// The row at position p must show comment c(12 - p), e.g. first visible position 6 holds
		// c6.
		for (int i = 0; i < list.getChildCount(); i++)
			assertEquals("c" + (12 - list.getFirstVisiblePosition() - i),
					((TextView) list.getChildAt(i).findViewById(R.id.info)).getText().toString());
	}

	@Test
	public void postComment() throws Exception {
		ActivityCommentList a = open(1);
		a.findViewById(R.id.btn_comment).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		View ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
		ok.performClick();
		idleMainLooper();
		// OK with no rating shows a toast and the dialog stays open; the message is checked next.
		assertEquals("请选择评分等级", getTextOfLatestToast());
		((RatingBar) d.findViewById(R.id.avg)).setRating(4);
		ok.performClick();
		idleMainLooper();
		assertEquals("请输入评论信息", getTextOfLatestToast());
		assertTrue(d.isShowing());
		((EditText) d.findViewById(R.id.message)).setText("很好用");
		System.setProperty("market.server", "http://127.0.0.1:1");
		ok.performClick();
		// A failed post keeps the dialog open, so the same OK button can be pressed again.
		await(() -> "评论失败,请稍后再试".equals(getTextOfLatestToast()));
		System.setProperty("market.server", url);
		ok.performClick();
		await(() -> "评论成功".equals(getTextOfLatestToast()));
		assertFalse(d.isShowing());
		// A successful post closes the dialog and finishes the activity.
		assertTrue(a.isFinishing());

		ListView list = (ListView) open(1).findViewById(R.id.list);
		await(() -> list.getFooterViewsCount() == 0);
		// A fresh list shows the posted comment as its only row.
		assertEquals(1, list.getCount());
		assertEquals("很好用", text(list, 0, R.id.info));
		assertEquals("游客", text(list, 0, R.id.niceName));
	}

	@Test
	public void download() throws Exception {
		ActivityCommentList a = open(1);
		assertTrue(a.findViewById(R.id.btn_download).isShown());
		a.findViewById(R.id.btn_download).performClick();
		// External storage is not mounted by default, so the first click only shows a toast and
		// starts nothing.
		assertEquals("没有发现SD卡", getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.btn_download).performClick();
		await(() -> shadowOf(app).peekNextStartedService() != null);
		Intent start = shadowOf(app).getNextStartedService();
		// The service is started with the server's file path built from the softId.
		assertEquals(url + "/files/1.apk", start.getStringExtra("path"));
		assertTrue(a.isFinishing());

		// Registered by hand so the service's progress broadcasts reach the receiver.
		app.registerReceiver(new DownloadReceiver(), new IntentFilter());
		// Robolectric only records a started service, so it is created and started here.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE));
		// Waits for notification id 1, the softId, to show the finished icon.
		await(() -> nm.getNotification(1) != null && nm.getNotification(1).icon == R.drawable.app_downloaded_ok);
		File file = new File(MarketUtils.getDownloadDir(), "Demo.apk");
		// The whole 300000-byte file must arrive in the download folder.
		assertEquals(300000, file.length());
		assertEquals(Uri.fromFile(file), shadowOf(nm.getNotification(1).contentIntent).getSavedIntent().getData());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The first broadcast is the start code -1; the last two are 100 and then 101.
		assertEquals(-1, sent.get(0).getIntExtra("progress", 0));
		assertEquals(100, sent.get(sent.size() - 2).getIntExtra("progress", 0));
		assertEquals(101, sent.get(sent.size() - 1).getIntExtra("progress", 0));

		// softId 9 has no file on the server, so the click ends in a toast.
		open(9).findViewById(R.id.btn_download).performClick();
		await(() -> "软件不存在".equals(getTextOfLatestToast()));
	}

	@Test
	public void softwarePageOpensComments() throws Exception {
		ActivitySoftwareInfo a = Robolectric.buildActivity(ActivitySoftwareInfo.class,
				new Intent(app, ActivitySoftwareInfo.class).putExtra("softId", 1)).setup().get();
		await(() -> ((TextView) a.findViewById(R.id.name)).getText().toString().equals("Demo"));
		a.findViewById(R.id.btn_comment).performClick();
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ActivityCommentList.class.getName(), next.getComponent().getClassName());
		assertEquals("Demo", next.getStringExtra("name"));
		assertEquals(1, next.getIntExtra("softId", 0));
	}
}
