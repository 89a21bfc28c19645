package com.liu.grillivewall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part for a live wallpaper: Robolectric has no surface, so every engine gets one whose
 * canvas draws into {@link #frame}, a bitmap of the screen's size.
 */
@Implements(WallpaperService.Engine.class)
public class SurfaceShadow {

	public static Bitmap frame;

	static final SurfaceHolder HOLDER = new ShadowSurfaceView.FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			if (frame == null) {
				DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
				frame = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(frame);
		}
	};

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return HOLDER;
	}
}
