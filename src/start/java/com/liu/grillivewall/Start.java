/*
 * Drives the wallpaper service by hand under Robolectric. It creates the engine, gives it the fake
 * surface from SurfaceShadow, makes it visible and advances the main looper so that work queued
 * there runs, saving the frame after each step. It then sends two taps, saves the frame again and
 * hides the engine. Last, it renders the settings activity's decor view into a bitmap saved as
 * settings.png.
 */
package com.liu.grillivewall;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app with Robolectric as its Android host: the live wallpaper through its service and
 * engine, then its settings screen. Frames and screens are saved as PNG files under target/start.
 * Run it with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceShadow.class)
public class Start {

	static final File OUT = new File("target/start");

	@Test
	public void start() throws Exception {
		OUT.mkdirs();
		WallService service = Robolectric.setupService(WallService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(SurfaceShadow.HOLDER);
		DisplayMetrics dm = service.getResources().getDisplayMetrics();
		// The surface size comes from the same display metrics that SurfaceShadow uses to allocate
		// frame, so the engine and the bitmap agree on dimensions.
		engine.onSurfaceChanged(SurfaceShadow.HOLDER, PixelFormat.RGBA_8888, dm.widthPixels,
				dm.heightPixels);
		engine.onVisibilityChanged(true);
		for (int i = 1; i <= 3; i++) {
			// Robolectric's main looper is paused, so only idleFor runs the tasks queued on it;
			// each pass moves the clock forward by 200 ms.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
			save(SurfaceShadow.frame, "wallpaper-" + i + ".png");
		}
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			// Both down/up pairs share one timestamp and one point, so the two taps look like a
			// single quick double tap.
			engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
			engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 160, 200, 0));
		}
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		save(SurfaceShadow.frame, "wallpaper-after-double-tap.png");
		engine.onVisibilityChanged(false);

		Activity settings = Robolectric.buildActivity(WallpaperSettingsActivity.class).setup().get();
		View screen = settings.getWindow().getDecorView();
		// Uses the size that setup() gave the decor view, so draw renders the whole screen into
		// shot.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		save(shot, "settings.png");
		System.out.println("PNG files written to " + OUT.getAbsolutePath());
	}

	static void save(Bitmap bitmap, String name) throws Exception {
		// Each run overwrites the files of the same name.
		FileOutputStream out = new FileOutputStream(new File(OUT, name));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
