/*
 * Drives WallpaperSettingsActivity as a user would, opening it from the wallpaper's declared
 * settings entry and clicking preferences and dialogs. It then checks the statics, toasts and
 * launches it leaves, and the frames the base class's engine draws. The own-picture tests follow
 * the points-gated path from the picture preference through the gallery pick and the picture
 * screen to the wallpaper background.
 */
package com.liu.grillivewall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.widget.ImageView;

import com.liu.image.ImageActivity;

import net.dratazo.wll.all.Points;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

public class SettingsTest extends EngineTestBase {

	WallpaperSettingsActivity settings;

	/** Opens the settings the way the wallpaper's settings entry does. */
	void open() throws Exception {
		// The wallpaper service is found by the wallpaper service action and its meta-data read
		// into WallpaperInfo, so the test fails if the declared settings activity is missing or is
		// not WallpaperSettingsActivity.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		WallpaperInfo info = new WallpaperInfo(RuntimeEnvironment.getApplication(), pm.queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		Intent intent = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
		settings = (WallpaperSettingsActivity) Robolectric.buildActivity(
				Class.forName(info.getSettingsActivity()).asSubclass(Activity.class), intent).setup().get();
	}

	Preference click(String key) {
		Preference p = settings.findPreference(key);
		p.performClick(settings.getPreferenceScreen());
		// Idling lets the dialogs and toasts the click posts appear before the caller inspects
		// them.
		shadowOf(getMainLooper()).idle();
		return p;
	}

	void choose(String key, int index) {
		click(key);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(getMainLooper()).idle();
	}

	void confirm(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void opensWithCurrentValuesAndChangesWhatTheWallpaperDraws() throws Exception {
		open();
		assertEquals("10", ((ListPreference) settings.findPreference("listpreference1")).getValue());
		assertEquals("paopao", ((ListPreference) settings.findPreference("listpreference2")).getValue());
		assertEquals("media", ((ListPreference) settings.findPreference("listpreference3")).getValue());

		choose("listpreference1", 2);
		choose("listpreference2", 2);
		choose("listpreference3", 0);
		EditTextPreference name = (EditTextPreference) click("editText");
		name.getEditText().setText("WWWWWWWWWW");
		confirm(AlertDialog.BUTTON_POSITIVE);
		engine.onVisibilityChanged(true);
		frames(0);
		// Index 2 of the speed list gives sprite 1 a y speed of 15, index 0 of the size list gives
		// 96-pixel sprites, and index 2 of the kind list gives the gold centre WallpaperTest
		// expects of xingxing.
		assertEquals(15, service.bubbleYSpeed1);
		assertEquals(96, service.bubbleBitmap.getWidth());
		assertEquals(Color.rgb(230, 160, 0), service.bubbleBitmap.getPixel(48, 48));
		// The ten-letter name reaches right of w/2 + 60, past the band WallpaperTest checks with
		// the default name.
		assertTrue(count(Color.RED, w / 2 + 60, h / 2 - 45, w - 1, h / 2 - 15) > 20);
		engine.onVisibilityChanged(false);

		click("livewallpaper_movement");
		// After the movement preference is clicked, 50 ms of frames leave sprite 1 where it was
		// and put no red in the name band.
		int x = service.bubbleX1, y = service.bubbleY1;
		engine.onVisibilityChanged(true);
		frames(50);
		assertEquals(0, count(Color.RED, w / 2 - 20, h / 2 - 45, w - 1, h / 2 - 15));
		assertEquals(x, service.bubbleX1);
		assertEquals(y, service.bubbleY1);
	}

	@Test
	public void builtInPictureTurnsOwnPictureOff() throws Exception {
		WallService.useOwnPicture = true;
		open();
		click("picture2");
		assertFalse(WallService.useOwnPicture);
		assertEquals("已使用自带壁纸，可返回壁纸界面查看", ShadowToast.getTextOfLatestToast());
	}

	Intent pick() {
		// Takes the next launch off the activity's queue, so each call consumes one launch and
		// requires it to be a pick.
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		return pick;
	}

	@Test
	public void ownPictureFollowsThePointsTiers() throws Exception {
		open();
		Points.setBalance(5);
		click("picture");
		// With 5 points the dialog says the points are short, and confirming opens UserActivity,
		// with nothing launched after it.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("您的积分为:5，积分不足"));
		confirm(AlertDialog.BUTTON_POSITIVE);
		assertEquals(UserActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(settings).getNextStartedActivity());

		Points.setBalance(50);
		click("picture");
		confirm(AlertDialog.BUTTON_POSITIVE);
		pick();
		click("picture");
		// At 50 points confirming leads to the pick, and the next dialog reports 40, so 10 points
		// were spent: 50 - 10 = 40.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("您的积分为:40，"));

		Points.setBalance(150);
		click("picture");
		// Above 120 points a toast replaces the dialog and the pick starts without a confirm.
		assertEquals("您的积分已超过120分，已帮你去除广告", ShadowToast.getTextOfLatestToast());
		pick();
	}

	@Test
	public void pickedPictureBecomesTheWallpaper() throws Exception {
		open();
		Points.setBalance(150);
		click("picture");
		// the gallery holds the picture
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "mine.png");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = settings.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		OutputStream out = settings.getContentResolver().openOutputStream(uri);
		Bitmap.createBitmap(new int[] { Color.MAGENTA }, 1, 1, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The settings answer the pick result by starting the picture screen with a picturePath
		// extra that names an existing file.
		shadowOf(settings).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(uri));
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertTrue(new File(open.getStringExtra("picturePath")).isFile());

		ImageActivity image = (ImageActivity) Robolectric.buildActivity(
				Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
		ImageView view = image.findViewById(R.id.imageview);
		assertEquals(Color.MAGENTA, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0));
		// button1 sets the picture: the screen finishes, the flag turns on, and the next frame
		// takes its bottom-right pixel from the 1x1 magenta picture.
		image.findViewById(R.id.button1).performClick();
		assertTrue(image.isFinishing());
		assertEquals("已设为壁纸，可返回壁纸界面查看", ShadowToast.getTextOfLatestToast());
		assertTrue(WallService.useOwnPicture);
		engine.onVisibilityChanged(true);
		frames(0);
		assertEquals(Color.MAGENTA, px(w - 1, h - 1));
	}

	@Test
	public void pickedUriWithoutAFileSaysItCannotBeRead() throws Exception {
		open();
		Points.setBalance(150);
		click("picture");
		// An id under the gallery URI that was never inserted, so nothing can be read from it.
		Uri gone = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "404");
		shadowOf(settings).receiveResult(pick(), Activity.RESULT_OK, new Intent().setData(gone));
		Robolectric.buildActivity(ImageActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
		assertEquals("无法读取这张图片", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureThatDoesNotDecodeChangesNothing() {
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class,
				new Intent().putExtra("picturePath", "/nowhere.png")).setup().get();
		assertEquals("无法读取这张图片", ShadowToast.getTextOfLatestToast());
		// With no picture loaded, the set button leaves the flag as setUp set it and keeps the
		// screen open.
		image.findViewById(R.id.button1).performClick();
		assertFalse(WallService.useOwnPicture);
		assertFalse(image.isFinishing());
	}
}
