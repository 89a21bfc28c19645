/*
 * Tests the push-ad code under Robolectric against a local HTTP server: setup, the push service
 * and its download queue, the boot restart, the ad page activity, notifications and resumable
 * downloads. setUp initializes MainManager with ids and custom component names. The server answers
 * any path starting with /app with the app's own resource APK, or with a 1x1 magenta PNG when the
 * path ends in .png, and returns 404 for every other path. It honours a Range header and, when cut
 * is set, stops after that many bytes to simulate a broken connection.
 */
package com.jalvaria.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.liu.grillivewall.MyActivity;
import com.liu.grillivewall.MyReceiver;
import com.liu.grillivewall.MyService;
import com.liu.grillivewall.WallpaperSettingsActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushAdTest {

	/**
	 * The package of the host app whose MyActivity, MyService and MyReceiver the SDK is pointed
	 * at.
	 */
	static final String PKG = "com.liu.grillivewall";
	final Application app = RuntimeEnvironment.getApplication();
	final PrefsStore prefs = new PrefsStore(app);
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	HttpServer server;
	String base;
	byte[] apk, icon;
	/**
	 * Both are volatile because the server's handler thread reads cut and writes range, while the
	 * test thread does the reverse.
	 */
	volatile String range;
	volatile int cut;

	@Before
	public void setUp() throws Exception {
		// Mounted storage is the starting state for every test; tests that need no SD card switch
		// it off themselves.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainManager.init(app, "app1", "ch1");
		MainManager.setCustomActivity(PKG + ".MyActivity");
		MainManager.setCustomService(PKG + ".MyService");
		MainManager.setCustomReceiver(PKG + ".MyReceiver");
		// the app's own resource package is a real APK for the package manager
		apk = Files.readAllBytes(Paths.get("target/aapt/resources.ap_"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A single magenta pixel, 0xffff00ff, lets iconPixel tell the downloaded icon apart from
		// any other.
		Bitmap.createBitmap(new int[] { 0xffff00ff }, 1, 1, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, png);
		icon = png.toByteArray();
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String r = ex.getRequestHeaders().getFirst("Range");
			// The body is chosen before the path check, so /app-icon.png gets the PNG and
			// /app-1.apk gets the APK.
			byte[] body = ex.getRequestURI().getPath().endsWith(".png") ? icon : apk;
			if (!ex.getRequestURI().getPath().startsWith("/app")) {
				ex.sendResponseHeaders(404, -1);
			} else if (r == null) {
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			} else {
				range = r;
				// Takes the digits between the six-character "bytes=" prefix and the dash, e.g.
				// 5000 from "bytes=5000-".
				int from = Integer.parseInt(r.substring(6, r.indexOf('-')));
				// A length of 0 makes the server send the body chunked, so the response can stop
				// early without a length mismatch.
				ex.sendResponseHeaders(206, 0);
				OutputStream os = ex.getResponseBody();
				// With cut = 5000 and from = 0 it writes bytes 0 to 4999; with cut = 0 it writes
				// from the offset to the end.
				os.write(body, from, (cut > 0 ? cut : body.length) - from);
				os.flush();
				if (cut > 0) {
					// Throwing after the flush drops the connection, so the client gets the first
					// bytes and then a failed read.
					throw new RuntimeException("connection cut");
				}
			}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 200 times at 50 ms, about ten seconds in all, then checks once more so that
		// a timeout fails the assertion.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	static String toast() {
		// Toasts go through the main looper, so pending work runs before the latest toast is read.
		shadowOf(getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	File downloaded(String name) {
		// Downloads land in the download folder of external storage, under the file name passed to
		// resumeDownload.
		return new File(Environment.getExternalStorageDirectory(), "download/" + name);
	}

	Intent saved(Notification n) {
		// Reads back the notification's pending intent through its shadow to check where a tap
		// would lead.
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/**
	 * init must store the ids and reject a null context, a blank app id, an empty channel id and a
	 * service class that does not exist. Opening the settings screen must then overwrite app_id
	 * with "YOUR_APP_ID", record the custom activity under "can" and start MyService.
	 */
	@Test
	public void setUpStoresIdsChecksArgumentsAndStartsThePushService() {
		assertEquals("app1", prefs.getString("app_id", null));
		assertEquals("ch1", prefs.getString("channel_id", null));
		assertThrows(IllegalArgumentException.class, () -> MainManager.init(null, "a", "c"));
		assertThrows(IllegalArgumentException.class, () -> MainManager.init(app, " ", "c"));
		assertThrows(IllegalArgumentException.class, () -> MainManager.init(app, "a", ""));
		assertThrows(IllegalArgumentException.class, () -> MainManager.setCustomService(PKG + ".Nothing"));

		Robolectric.buildActivity(WallpaperSettingsActivity.class).setup();
		assertEquals("YOUR_APP_ID", prefs.getString("app_id", null));
		assertEquals(PKG + ".MyActivity", prefs.getString("can", null));
		assertEquals(new ComponentName(app, MyService.class),
				shadowOf(app).getNextStartedService().getComponent());
	}

	/**
	 * Queues one download and starts MyService with the "nrl" extra. The service must flag itself
	 * as started, the worker must fetch the APK and remove ad id 31 from downloadingIds, and the
	 * saved ad must appear as notification 21.
	 */
	@Test
	public void pushServiceMarksItselfRunsQueuedDownloadsAndShowsTheSavedAd() throws Exception {
		saveAd(base + "/app-icon.png");
		AdInfo info = new AdInfo("com.q", "31", "Q", base + "/app-q.apk", "m", "t", "0");
		info.downloader = new DownloadTask(app, info.downUrl, "Q", "Q", "");
		// The id is added by hand before queueing, as a caller would add it, so the wait below
		// sees the worker remove it.
		MainService.downloadingIds.add("31");
		MainService.downloadQueue.add(info);
		Robolectric.buildService(MyService.class, new Intent().putExtra("nrl", "nrl")).create()
				.startCommand(0, 1);

		assertEquals("true", prefs.getString("service_started", null));
		waitFor(() -> !MainService.downloadingIds.contains("31"));
		assertArrayEquals(apk, Files.readAllBytes(downloaded("com.q.apk").toPath()));
		waitFor(() -> shadowOf(nm).getNotification(21) != null);
	}

	/**
	 * The first broadcast arrives before "service_started" is set and must start nothing. The
	 * second must start MyService exactly once, after 40 seconds rather than 39, in real time.
	 */
	@Test
	public void bootRestartsTheServiceAfter40sOnlyWhenItRanBefore() throws Exception {
		new MyReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		prefs.putString("service_started", "true");
		new MyReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The checks at 39 and 41 seconds bracket the 40-second delay.
		Thread.sleep(39000);
		assertNull(shadowOf(app).peekNextStartedService());
		Thread.sleep(2000);
		assertEquals(PKG + ".MyService", shadowOf(app).getNextStartedService().getComponent().getClassName());
		// No second start is pending, so the first broadcast scheduled none.
		assertNull(shadowOf(app).peekNextStartedService());
	}

	MyActivity page(Intent intent) {
		// Builds MyActivity through create, start and resume with the given intent.
		return Robolectric.buildActivity(MyActivity.class, intent).setup().get();
	}

	ViewGroup mainLayout(Activity a) {
		// The activity's first content child is its main layout, and that layout's first child is
		// the WebView; the tests below rely on this order.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	WebView web(Activity a) {
		return (WebView) mainLayout(a).getChildAt(0);
	}

	@Test
	public void adPageFromNotificationsCancelsThemCountsAndLoads() {
		nm.notify(5, new Notification());
		nm.notify(6, new Notification());
		prefs.putString("anncc", "2");
		MyActivity a = page(new Intent(app, MyActivity.class).putExtra("notification_flag", "no_get")
				.putExtra("no_app_url", base + "/page").putExtra("no_id", 5));
		assertNull(shadowOf(nm).getNotification(5));
		assertEquals("1", prefs.getString("anncc", null));
		assertEquals("1", prefs.getString("anndc", null));
		assertEquals(base + "/page", shadowOf(web(a)).getLastLoadedUrl());

		a = page(new Intent(app, MyActivity.class).putExtra("notification_flag", "no_third")
				.putExtra("ex_app_url", base + "/again").putExtra("packagename", "com.q")
				.putExtra("notification_id", 6));
		assertNull(shadowOf(nm).getNotification(6));
		assertEquals(base + "/again", shadowOf(web(a)).getLastLoadedUrl());
	}

	@Test
	public void adPageLinksReturnAndRemindLater() {
		MyActivity a = page(new Intent(app, MyActivity.class).putExtra("notification_flag", "no_get")
				.putExtra("no_app_url", base + "/page").putExtra("no_id", 8).putExtra("no_ad_name", "N")
				.putExtra("no_ad_text", "T").putExtra("no_icon_url", base + "/i.png"));
		WebViewClient client = shadowOf(web(a)).getWebViewClient();
		client.shouldOverrideUrlLoading(web(a), "dianjoy:delay");
		// -1 is DialogInterface.BUTTON_POSITIVE.
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("N", prefs.getString("ad_name", null));
		assertEquals(base + "/page", prefs.getString("ad_url", null));
		assertEquals("8", prefs.getString("ad_no_id", null));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// Only a lower bound on the trigger time is checked.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 14 * 60 * 1000);
		Intent in = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("nrl", in.getStringExtra("nrl"));
		assertEquals(PKG + ".MyService", in.getComponent().getClassName());

		client.shouldOverrideUrlLoading(web(a), "dianjoy:return");
		assertTrue(a.isFinishing());
	}

	@Test
	public void downloadListenerBranches() {
		MyActivity a = page(new Intent(app, MyActivity.class));
		WebView w = web(a);
		DownloadListener dl = shadowOf(w).getDownloadListener();
		WebViewClient client = shadowOf(w).getWebViewClient();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// The listener's arguments stay the same throughout; what it does depends on the storage
		// state and on the last link passed to shouldOverrideUrlLoading.
		dl.onDownloadStart("u", "", "", "", 0);
		assertEquals("无SD卡！", toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dl.onDownloadStart("u", "", "", "", 0);
		assertEquals("暂时无法提供下载，请稍后再试。", toast());

		client.shouldOverrideUrlLoading(w, base + "/app.apk?pack_name=com.have&ad_id=1&ad_name=H");
		ComponentName launcher = new ComponentName("com.have", "com.have.Main");
		// Registering a launcher activity for com.have makes the package look installed, so the
		// listener must start it instead of downloading.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
		dl.onDownloadStart("u", "", "", "", 0);
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());

		// The ad name is percent-encoded UTF-8, and md5, token and add_kj ride along as query
		// parameters.
		client.shouldOverrideUrlLoading(w, base + "/app-n.apk?pack_name=com.n&ad_id=77&ad_name=%E5%BA%94%E7%94%A8&md5=m&token=t&add_kj=1");
		// With ad 77 marked as downloading, the click must only show a toast.
		MainService.downloadingIds.add("77");
		dl.onDownloadStart("u", "", "", "", 0);
		assertEquals("应用正在下载,请稍候....", toast());
		MainService.downloadingIds.remove("77");
		// The queued download must lower "anndc" from 3 to 2 and post exactly one new
		// notification.
		prefs.putString("anndc", "3");
		int before = nm.getActiveNotifications().length;
		dl.onDownloadStart("u", "", "", "", 0);
		assertEquals("应用已加入下载队列...请稍候...", toast());
		assertEquals("2", prefs.getString("anndc", null));
		assertEquals(before + 1, nm.getActiveNotifications().length);
	}

	@Test
	public void backTwiceClosesAndLoadErrorShowsErrorView() {
		MyActivity a = page(new Intent(app, MyActivity.class));
		// the key listener that the page's WebView hands its keys to
		View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web(a), "mListenerInfo"), "mOnKeyListener");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		keys.onKey(web(a), KeyEvent.KEYCODE_BACK, back);
		assertEquals("请再按一次返回关闭", toast());
		assertFalse(a.isFinishing());
		keys.onKey(web(a), KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());

		a = page(new Intent(app, MyActivity.class));
		// -2 is WebViewClient.ERROR_HOST_LOOKUP.
		shadowOf(web(a)).getWebViewClient().onReceivedError(web(a), -2, "down", base);
		assertEquals(View.INVISIBLE, web(a).getVisibility());
		ViewGroup error = (ViewGroup) mainLayout(a).getChildAt(mainLayout(a).getChildCount() - 1);
		error.getChildAt(2).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		error.getChildAt(1).performClick();
		assertTrue(a.isFinishing());
	}

	void saveAd(String iconUrl) {
		// Stores a remind-later ad whose notification id is 21, with the page URL served by the
		// local server.
		prefs.putString("icon_url", iconUrl);
		prefs.putString("ad_name", "Ad");
		prefs.putString("ad_text", "Text");
		prefs.putString("ad_url", base + "/page");
		prefs.putString("ad_no_id", "21");
	}

	int iconPixel() {
		// Inflates the notification's RemoteViews and returns the centre pixel of the first bitmap
		// image found in them.
		View v = shadowOf(nm).getNotification(21).contentView.apply(app, null);
		Bitmap b = find(v);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Searches depth first and returns null when no ImageView holds a BitmapDrawable.
	 */
	static Bitmap find(View v) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
			return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Bitmap b = find(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void remindLaterNotificationOpensAdPageWithCachedOrAppIcon() {
		saveAd(base + "/app-icon.png");
		new PushAdManager(app).saveParams();
		AdNotificationManager.getInstance(app).showNativePushAd(app);
		Notification n = shadowOf(nm).getNotification(21);
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		Intent in = saved(n);
		assertEquals(PKG + ".MyActivity", in.getComponent().getClassName());
		assertEquals("no_get", in.getStringExtra("notification_flag"));
		assertEquals(base + "/page", in.getStringExtra("no_app_url"));
		assertEquals(21, in.getIntExtra("no_id", 0));
		assertEquals(0xffff00ff, iconPixel());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		saveAd(base + "/app-other.png");
		prefs.putString("clearable", "1");
		AdNotificationManager.getInstance(app).showNativePushAd(app);
		assertEquals(0, shadowOf(nm).getNotification(21).flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(0xff228b22, iconPixel());
		new PushAdManager(app).saveParams();
		AdNotificationManager.getInstance(app).showNativePushAd(app);
		assertEquals(0xffff00ff, iconPixel());
	}

	@Test
	public void downloadShowsProgressThenInstallPrompt() throws Exception {
		String url = base + "/app-1.apk";
		DownloadTask task = new DownloadTask(app, url, "A", "A", "");
		assertTrue(task.resumeDownload(true, "com.a.apk", "A", "com.a", "1", "t"));
		assertArrayEquals(apk, Files.readAllBytes(downloaded("com.a.apk").toPath()));
		assertEquals(0, AdDatabase.getInstance(app).getTotalLength(url));
		// The notification id is looked up under the host package's name.
		int id = DownloadTask.getNotifyIds().get(PKG);
		Intent install = saved(shadowOf(nm).getNotification(id));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
	}

	@Test
	public void interruptedDownloadKeepsItsPlaceAndResumesWithRange() throws Exception {
		String url = base + "/app-2.apk";
		cut = 5000;
		DownloadTask task = new DownloadTask(app, url, "B", "B", "");
		task.setCurrentPageUrl(base + "/page");
		assertFalse(task.resumeDownload(true, "com.b.apk", "B", "com.b", "2", "t"));
		assertEquals(5000, AdDatabase.getInstance(app).getLastPosition(url));
		assertEquals(apk.length, AdDatabase.getInstance(app).getTotalLength(url));
		int id = AdDatabase.getInstance(app).getNoId(url);
		Intent back = saved(shadowOf(nm).getNotification(id));
		assertEquals("no_third", back.getStringExtra("notification_flag"));
		assertEquals(base + "/page", back.getStringExtra("ex_app_url"));
		assertEquals("com.b", back.getStringExtra("packagename"));
		assertEquals(PKG + ".MyActivity", back.getComponent().getClassName());

		// cut must be cleared before the retry, or the server would break the connection again.
		cut = 0;
		assertTrue(new DownloadTask(app, url, "B", "B", "").resumeDownload(true, "com.b.apk", "B", "com.b", "2", "t"));
		assertEquals("bytes=5000-" + apk.length, range);
		assertArrayEquals(apk, Files.readAllBytes(downloaded("com.b.apk").toPath()));
	}

	@Test
	public void downloadFailsOnMissingFileAndRefusesPathsOutsideTheFolder() {
		DownloadTask task = new DownloadTask(app, base + "/gone.apk", "C", "C", "");
		assertFalse(task.resumeDownload(true, "com.c.apk", "C", "com.c", "3", "t"));
		assertEquals("no_third", saved(shadowOf(nm).getNotification(AdDatabase.getInstance(app)
				.getNoId(base + "/gone.apk"))).getStringExtra("notification_flag"));
		task = new DownloadTask(app, base + "/app-3.apk", "D", "D", "");
		assertFalse(task.resumeDownload(true, "../evil.apk", "D", "com.d", "4", "t"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "evil.apk").exists());
	}

	@Test
	public void adInfo2RoundTrips() {
		NotificationAdInfo ad = new NotificationAdInfo("i", "n", "t", "u", "0", "act", 7, "1");
		NotificationAdInfo back = NotificationAdInfo.parse(ad.toString());
		assertEquals(ad.toString(), back.toString());
		assertEquals(7, back.noId);
		assertNull(NotificationAdInfo.parse("a$#b$#c"));
	}
}
