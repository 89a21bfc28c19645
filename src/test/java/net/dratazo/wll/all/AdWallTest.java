/*
 * Tests the ad-wall points layer the settings use: AWManager's set-up, calls made before it that
 * wait in TaskQueue and run once it is done, opening the offers screen, and FileHelper's image
 * cache and command runner. The test class is every notifier, so each callback appends a line to
 * heard and a test compares the whole sequence.
 */
package net.dratazo.wll.all;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.liu.grillivewall.UserActivity;

import net.dratazo.wll.all.core.AppContext;
import net.dratazo.wll.all.task.ActionTask;
import net.dratazo.wll.all.task.TaskQueue;
import net.dratazo.wll.all.util.ActionNames;
import net.dratazo.wll.all.util.FileHelper;
import net.dratazo.wll.all.util.NameEncoder;
import net.dratazo.wll.all.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdWallTest implements IAdWallGetPointsNotifier, IAdWallSpendPointsNotifier,
		IAdWallAwardPointsNotifier, IAdWallShowAppsNotifier {

	final Application app = RuntimeEnvironment.getApplication();
	final List<String> heard = new ArrayList<String>();

	public void onReceivePoints(String currency, Integer points) {
		heard.add("points " + points);
	}

	public void onFailReceivePoints() {
		heard.add("no points");
	}

	public void onSpendPoints(String currency, Integer points) {
		heard.add("left " + points);
	}

	public void onFailSpendPoints() {
		heard.add("not spent");
	}

	public void onAwardPoints(String currency, Integer points) {
		heard.add("awarded " + points);
	}

	public void onFailAwardPoints() {
		heard.add("not awarded");
	}

	public void onShowApps() {
		heard.add("shown");
	}

	public void onDismissApps() {
		heard.add("dismissed");
	}

	void setUp() {
		// The activity name is stored before init, which runs the calls waiting in the queue.
		AWManager.setUserActivity(app, UserActivity.class.getName());
		AWManager.init(app, "id1", "secret1", true);
	}

	@Test
	public void setUpStoresIdsAndActivity() {
		setUp();
		assertEquals("id1", Prefs.getAppProdId(app));
		assertEquals("secret1", Prefs.getAppSecret(app));
		assertTrue(Prefs.isTestMode(app));
		assertEquals(UserActivity.class.getName(), Prefs.getActivityName(app));
		assertSame(app, AppContext.getInstance().getContext());
	}

	@Test
	public void callsBeforeInitRunAfterItInOrderOncePerAction() {
		// ready is static, so it is cleared to make the calls below wait.
		AW.ready = false;
		Points.setBalance(30);
		assertFalse(AW.getPoints(this));
		assertFalse(AW.spendPoints(50, this));
		assertFalse(AW.getPoints(null));
		assertFalse(AW.awardPoints(5, this));
		// Four calls give three tasks: the repeated getPoints adds none.
		assertEquals(3, TaskQueue.getInstance().size());
		setUp();
		assertEquals(0, TaskQueue.getInstance().size());
		assertTrue(AW.spendPoints(10, this));
		// Replayed in queue order: 30 points are heard, 50 cannot be spent from 30, and the award
		// fails. The direct spend of 10 then leaves 30 - 10 = 20.
		assertEquals(Arrays.asList("points 30", "not spent", "not awarded", "left 20"), heard);
		// An action with no handler makes execute return false.
		assertFalse(new ActionTask("noSuchAction", null, this).execute());
	}

	@Test
	public void callQueuedWhileTheQueueRunsIsKept() throws Exception {
		final CountDownLatch running = new CountDownLatch(1), added = new CountDownLatch(1);
		AW.ready = false;
		Points.setBalance(7);
		// This notifier blocks inside the replay until the main thread has queued another task, so
		// that task is added while runAll is still running.
		AW.getPoints(new IAdWallGetPointsNotifier() {
			public void onReceivePoints(String currency, Integer points) {
				running.countDown();
				try {
					added.await(1, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}

			public void onFailReceivePoints() {
			}
		});
		// init runs on its own thread because its replay blocks in the callback above.
		Thread init = new Thread() {
			public void run() {
				setUp();
			}
		};
		init.start();
		running.await();
		TaskQueue.getInstance().add(new ActionTask(ActionNames.getInstance().getGetPointsAction(), this, null));
		added.countDown();
		init.join();
		// The task added mid-run survives the run even though its action matches the running
		// one's, and the next runAll delivers 7 points to this test.
		assertEquals(1, TaskQueue.getInstance().size());
		TaskQueue.getInstance().runAll();
		assertEquals(Arrays.asList("points 7"), heard);
	}

	@Test
	public void showAppOffersOpensTheUserActivity() {
		setUp();
		assertTrue(AW.showAppOffers(this));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
		// The start goes through the application context, which requires FLAG_ACTIVITY_NEW_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertEquals(Arrays.asList("shown"), heard);
		assertFalse(Robolectric.buildActivity(UserActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void fileHelperReadsCachedImagesAndRunsCommands() throws Exception {
		setUp();
		String url = "http://Example.com/Pic.png";
		for (String state : new String[] { Environment.MEDIA_MOUNTED, Environment.MEDIA_REMOVED }) {
			ShadowEnvironment.setExternalStorageState(state);
			// The cache file is named from the lower-cased URL, so in both storage states a lookup
			// that differs only in case still finds it.
			File file = new File(FileHelper.getImageDir(), NameEncoder.encode(url.toLowerCase()) + ".dat");
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(new int[] { Color.BLUE }, 1, 1, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			assertEquals(Color.BLUE, FileHelper.loadBitmap("http://example.com/PIC.png").getPixel(0, 0));
			file.delete();
			// Once the file is gone the same URL gives null.
			assertNull(FileHelper.loadBitmap(url));
		}
		// With storage removed, the last state set, the base directory lies under the app's cache
		// directory.
		assertTrue(FileHelper.getBaseDir().getPath().startsWith(app.getCacheDir().getPath()));
		assertNull(FileHelper.loadBitmap(null));
		assertNull(FileHelper.loadBitmap(""));
		// The result holds standard error, then an empty line, then standard output.
		assertEquals("err\n\nout\n", FileHelper.runCommand(new String[] { "sh", "-c", "echo out; echo err >&2" }));
	}
}
