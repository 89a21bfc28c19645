/*
 * Base for Robolectric tests of the live wallpaper: before each test it resets the static settings
 * to their defaults, clears the captured frame, and creates the service and one engine attached to
 * SurfaceShadow's holder. Tests then advance the main looper to draw, and read SurfaceShadow.frame
 * through px and count.
 */
package com.liu.grillivewall;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** A wallpaper engine that the host has brought up with the settings' defaults. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceShadow.class)
public abstract class EngineTestBase {
	static final int A1 = Color.rgb(250, 240, 200), A2 = Color.rgb(200, 240, 200);
	static final int[] BUBBLES = { Color.rgb(40, 120, 255), Color.rgb(80, 170, 255), Color.rgb(0, 80, 200),
			Color.rgb(120, 200, 255), Color.rgb(30, 60, 160), Color.rgb(0, 150, 220) };
	WallService service;
	WallService.MyEngine engine;
	int w, h;

	@Before
	public void setUp() {
		// These settings are static, so each test starts from these values rather than whatever an
		// earlier test left.
		WallpaperSettingsActivity.sudu = 10;
		WallpaperSettingsActivity.spriteKind = "paopao";
		WallpaperSettingsActivity.spriteSize = "media";
		WallpaperSettingsActivity.showSpritesAndName = true;
		WallpaperSettingsActivity.displayName = null;
		WallService.useOwnPicture = false;
		SurfaceShadow.frame = null;
		service = Robolectric.setupService(WallService.class);
		engine = (WallService.MyEngine) service.onCreateEngine();
		engine.onCreate(SurfaceShadow.HOLDER);
		w = service.screenWidth;
		h = service.screenHeight;
	}

	static void frames(int ms) {
		// Runs the main-looper tasks due within ms; frames(0) runs only what is already due.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static int px(int x, int y) {
		// Throws NullPointerException if nothing was drawn since setUp cleared the frame.
		return SurfaceShadow.frame.getPixel(x, y);
	}

	static int count(int color, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				n += px(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

}
