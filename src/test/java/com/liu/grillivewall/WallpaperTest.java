/*
 * Drives the base class's engine directly: what one frame draws, how frames repeat while visible
 * and stop when hidden, and how two engines share the service. It also checks which sprites each
 * kind and size loads, how sprites bounce at the edges, how double taps switch the background, and
 * that the generated resource IDs still resolve. set and get reach the service's per-sprite
 * fields, such as bubbleX3, by reflection.
 */
package com.liu.grillivewall;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

public class WallpaperTest extends EngineTestBase {

	void set(String field, int sprite, int value) {
		ReflectionHelpers.setField(service, field + sprite, value);
	}

	int get(String field, int sprite) {
		return ReflectionHelpers.getField(service, field + sprite);
	}

	/** Puts the five moving sprites in a row near the bottom, away from the fixed one. */
	void placeSprites() {
		// x runs 2, 64, 126, 188, 250 and y alternates 390 and 320; with 64-pixel sprites each
		// centre is at x + 32, y + 32.
		for (int i = 1; i <= 5; i++) {
			set("bubbleX", i, 2 + (i - 1) * 62);
			set("bubbleY", i, i % 2 == 0 ? 320 : 390);
		}
	}

	@Test
	public void drawsBackgroundFixedSpriteNameAndMovingSprites() {
		placeSprites();
		engine.onVisibilityChanged(true);
		frames(0);
		assertEquals(A1, px(w - 1, h - 1));
		assertEquals(BUBBLES[5], px(w / 2 - 50 + 32, h / 2 - 90 + 32));
		assertTrue(count(Color.RED, w / 2 - 20, h / 2 - 45, w / 2 + 40, h / 2 - 15) > 20);
		// Sprite i + 1 draws BUBBLES[order[i]]: sprite 2, at (64, 320), shows BUBBLES[0] at (96,
		// 352).
		int[] order = { 1, 0, 2, 3, 4 };
		for (int i = 0; i < 5; i++) {
			assertEquals(BUBBLES[order[i]], px(2 + i * 62 + 32, (i % 2 == 1 ? 320 : 390) + 32));
		}
	}

	@Test
	public void framesRepostEvery10msWhileVisibleAndStopWhenHidden() {
		WallpaperSettingsActivity.sudu = 1;
		service.bubbleX1 = 100;
		service.bubbleY1 = 200;
		engine.onVisibilityChanged(true);
		frames(100);
		// With sudu 1, sprite 1 moves from 200 to 211 in 100 ms; once hidden, 100 more ms leave it
		// there.
		assertEquals(211, service.bubbleY1);
		engine.onVisibilityChanged(false);
		frames(100);
		assertEquals(211, service.bubbleY1);
	}

	@Test
	public void hidingThePreviewKeepsTheInstalledWallpaperMoving() {
		WallService.MyEngine preview = (WallService.MyEngine) service.onCreateEngine();
		preview.onCreate(SurfaceShadow.HOLDER);
		WallpaperSettingsActivity.sudu = 1;
		service.bubbleX1 = 100;
		service.bubbleY1 = 200;
		engine.onVisibilityChanged(true);
		preview.onVisibilityChanged(true);
		preview.onVisibilityChanged(false);
		frames(100);
		// Hiding the preview engine does not stop the other engine's frames: sprite 1 still ends
		// at 211.
		assertEquals(211, service.bubbleY1);
	}

	@Test
	public void everyKindAndSizeLoadsItsSprites() {
		String[] kinds = { "paopao", "yinghua", "xingxing" };
		int[] first = { BUBBLES[1], Color.rgb(255, 105, 180), Color.rgb(230, 160, 0) };
		String[] sizes = { "big", "media", "small" };
		int[] side = { 96, 64, 48 };
		for (int k = 0; k < 3; k++) {
			for (int s = 0; s < 3; s++) {
				// Cleared so that showing the engine loads the sprites again for this kind and
				// size.
				service.bubbleBitmap = null;
				WallpaperSettingsActivity.spriteKind = kinds[k];
				WallpaperSettingsActivity.spriteSize = sizes[s];
				engine.onVisibilityChanged(true);
				engine.onVisibilityChanged(false);
				Bitmap[] all = { service.bubbleBitmap, service.bubbleBitmap1, service.bubbleBitmap2,
						service.bubbleBitmap3, service.bubbleBitmap4, service.bubbleBitmap5 };
				for (Bitmap b : all) {
					assertEquals(kinds[k] + sizes[s], side[s], b.getWidth());
				}
				assertEquals(first[k], all[0].getPixel(side[s] / 2, side[s] / 2));
			}
		}
	}

	@Test
	public void spritesBounceOffEachEdge() {
		engine.onVisibilityChanged(true);
		engine.onVisibilityChanged(false);
		int top = service.statusBarHeight;
		assertTrue(top > 0);
		// x, y, x speed, y speed -> x speed, y speed after one frame
		int[][] cases = { { -3, 200, -4, 5, 4, 5 }, { w - 64, 200, 3, 5, -3, 5 },
				{ 100, top, 2, -5, 2, 5 }, { 100, h - 64, 2, 5, 2, -5 }, { 100, 200, -2, -5, -2, -5 },
				{ -3, top - 10, -4, -5, 4, -5 } };
		// Each row goes to all five sprites before one drawBitmap, and the new x speed moves them
		// in that same frame: -3 + 4 = 1 in the first row. The last row keeps its y speed of -5
		// above the top line while its x speed still flips.
		for (int[] c : cases) {
			for (int i = 1; i <= 5; i++) {
				set("bubbleX", i, c[0]);
				set("bubbleY", i, c[1]);
				set("bubbleXSpeed", i, c[2]);
				set("bubbleYSpeed", i, c[3]);
			}
			engine.drawBitmap();
			for (int i = 1; i <= 5; i++) {
				assertEquals(c[4], get("bubbleXSpeed", i));
				assertEquals(c[5], get("bubbleYSpeed", i));
				assertEquals(c[0] + c[4], get("bubbleX", i));
			}
		}
	}

	void tap() {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void doubleTapSwitchesBackgroundAndWraps() throws Exception {
		engine.onVisibilityChanged(true);
		tap();
		tap();
		frames(20);
		assertEquals(1, service.pictureIndex);
		assertEquals(A2, px(w - 1, h - 1));
		tap();
		// Taps 600 ms apart do not switch the picture.
		Thread.sleep(600);
		tap();
		assertEquals(1, service.pictureIndex);
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("双击可切换图片哦", ShadowToast.getTextOfLatestToast());
		// From 7 a double tap wraps to 0.
		service.pictureIndex = 7;
		tap();
		tap();
		assertEquals(0, service.pictureIndex);
	}

	@Test
	public void everyResourceThatExistsKeepsItsCommittedId() throws Exception {
		Resources res = service.getResources();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				try {
					// IDs that do not resolve throw NotFoundException and are skipped; the rest
					// must keep their field's name and type, and exactly 40 must resolve.
					assertEquals(field.getName(), res.getResourceEntryName(field.getInt(null)));
					assertEquals(type.getSimpleName(), res.getResourceTypeName(field.getInt(null)));
					found++;
				} catch (Resources.NotFoundException absent) {
				}
			}
		}
		assertEquals(40, found);
	}
}
