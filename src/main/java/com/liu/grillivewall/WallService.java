/*
 * Runs a live wallpaper that paints a full-screen background picture and up to five sprites
 * (bubbles, flowers or stars) that drift and bounce inside the screen. WallService gives the
 * system a MyEngine, and the engine keeps all its animation state in the service's fields. When
 * the wallpaper becomes visible, it reads speed, sprite kind and size from
 * WallpaperSettingsActivity, loads the sprite bitmaps and posts a runnable to the handler. Each
 * run of drawBitmap paints one frame, moves the sprites and reposts itself after 10 ms until the
 * wallpaper is hidden. A quick double tap steps to the next background in pictures.
 */
package com.liu.grillivewall;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.liu.image.ImageActivity;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Random;

public class WallService extends WallpaperService {

	private MyEngine engine;
	int[] pictures;
	/**
	 * Index into pictures of the current background; a double tap advances it, and it wraps back
	 * to 0 after the last entry.
	 */
	int pictureIndex = 0;
	int[] flowerPictures, starPictures, pictures3;
	Paint paintBitmap;
	/**
	 * Counts taps within the current pair: 1 after the first release, then reset to 0 on the
	 * second, whether or not the pair was fast enough.
	 */
	int clickCount = 0;
	long firstClick = 0, secondClick = 0;
	SurfaceHolder surfaceHolder;
	Bitmap bubbleBitmap, bubbleBitmap1, bubbleBitmap2, bubbleBitmap3,
			bubbleBitmap4, bubbleBitmap5;
	DisplayMetrics displayMetrics;
	Matrix matrix;
	int bubbleX1, bubbleX2, bubbleX3, bubbleX4, bubbleX5;
	int bubbleY1, bubbleY2, bubbleY3, bubbleY4, bubbleY5;
	int offsetX, offsetY;
	int bubbleXSpeed1, bubbleXSpeed2, bubbleXSpeed3, bubbleXSpeed4,
			bubbleXSpeed5;
	int bubbleYSpeed1, bubbleYSpeed2, bubbleYSpeed3, bubbleYSpeed4,
			bubbleYSpeed5;
	/**
	 * Created on the thread that builds the service, so the frame runnable runs drawBitmap on that
	 * thread's looper.
	 */
	Handler handler = new Handler();
	int screenHeight, screenWidth;
	Paint paintText;
	float rate;
	/**
	 * Stays 0 if the reflective lookup in readStatusBarHeight fails, and then sprites bounce off
	 * the very top of the screen instead of below the status bar.
	 */
	int statusBarHeight;
	/**
	 * Starts at 1, so the double-tap hint toast shows on the first three taps only.
	 */
	int tapCount = 1;
	/**
	 * When true, drawBitmap takes its background from ImageActivity instead of the built-in
	 * pictures.
	 */
	public static boolean useOwnPicture = false;
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		System.out.println("service onDestroy");
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		// Each call replaces the stored engine, and every engine reads and writes the same service
		// fields.
		engine = new MyEngine();
		return engine;
	}

	class MyEngine extends Engine {
		/**
		 * Mirrors this engine's visibility; drawBitmap reschedules itself only while this is true,
		 * so a preview engine that is hidden does not stop the installed one.
		 */
		boolean visible;
		/**
		 * Draws one frame; drawBitmap reposts this same runnable, so removing it from the handler
		 * stops the animation.
		 */
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				drawBitmap();
			}
		};

		public MyEngine() {
			// Resolved once here, before any surface exists; the value is the top bounce limit for
			// every later frame.
			readStatusBarHeight();
			pictures = new int[] { R.drawable.a1, R.drawable.a2, R.drawable.a3,
					R.drawable.a10, R.drawable.a5, R.drawable.a6, R.drawable.a7, R.drawable.a8 };
			flowerPictures = new int[] { R.drawable.flower1, R.drawable.flower2,
					R.drawable.flower3, R.drawable.flower4, R.drawable.flower5,
					R.drawable.flower5 };
			starPictures = new int[] { R.drawable.star1, R.drawable.star2,
					R.drawable.star1, R.drawable.star2, R.drawable.star1,
					R.drawable.star2 };
			// nextInt(width - 64) yields 0 to width - 65, e.g. 0..1015 on a 1080-pixel-wide
			// screen, so a 64-pixel sprite starts fully on screen; each call needs the width and
			// height to exceed 64, or nextInt throws.
			displayMetrics = getResources().getDisplayMetrics();
			// 随机生成泡泡的坐标，必须在0到屏幕宽高-64的范围内
			bubbleX1 = (new Random()).nextInt(displayMetrics.widthPixels - 64);
			bubbleY1 = (new Random()).nextInt(displayMetrics.heightPixels - 64);
			bubbleX2 = (new Random()).nextInt(displayMetrics.widthPixels - 64);
			bubbleY2 = (new Random()).nextInt(displayMetrics.heightPixels - 64);
			bubbleX3 = (new Random()).nextInt(displayMetrics.widthPixels - 64);
			bubbleY3 = (new Random()).nextInt(displayMetrics.heightPixels - 64);
			bubbleX4 = (new Random()).nextInt(displayMetrics.widthPixels - 64);
			bubbleY4 = (new Random()).nextInt(displayMetrics.heightPixels - 64);
			bubbleX5 = (new Random()).nextInt(displayMetrics.widthPixels - 64);
			bubbleY5 = (new Random()).nextInt(displayMetrics.heightPixels - 64);
			// Screen size is read only here, so the bounce bounds and background scale keep these
			// values for the engine's lifetime.
			screenHeight = displayMetrics.heightPixels;
			screenWidth = displayMetrics.widthPixels;

			// Paint for the name text drawn near mid-screen when the settings flag
			// showSpritesAndName is on.
			paintText = new Paint();
			paintText.setTextSize(24);
			paintText.setColor(Color.RED);
			paintText.setStrokeWidth(4);
			paintText.setAntiAlias(true);
			paintText
					.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		}

		@Override
		public void onCreate(SurfaceHolder holder) {
			super.onCreate(holder);
			// Without this the engine gets no onTouchEvent calls, and the double tap could never
			// switch pictures.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {

			System.out.println("onDestroy");
			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// Sets this engine's flag that drawBitmap checks before it posts the next frame.
			this.visible = visible;
			System.out.println("onvisible");
			if (visible) {
				// 随机生成泡泡移动方向
				Random random = new Random();
				// Every sprite gets the same vertical speed from the settings' sudu. The
				// horizontal speed below is that value times a random factor in [-2, 2), e.g. sudu
				// 5 with nextFloat 0.75 gives (int)(5 * 0.25 * 4) = 5, and with 0.25 gives -5.
				// Speeds and bitmaps are chosen again each time the wallpaper becomes visible, but
				// positions carry over.
				bubbleYSpeed1 = WallpaperSettingsActivity.sudu;
				bubbleYSpeed2 = WallpaperSettingsActivity.sudu;
				bubbleYSpeed3 = WallpaperSettingsActivity.sudu;
				bubbleYSpeed4 = WallpaperSettingsActivity.sudu;
				bubbleYSpeed5 = WallpaperSettingsActivity.sudu;
				bubbleXSpeed1 = (int) (bubbleYSpeed1
						* (random.nextFloat() - 0.5) * 4.0);
				bubbleXSpeed2 = (int) (bubbleYSpeed2
						* (random.nextFloat() - 0.5) * 4.0);
				bubbleXSpeed3 = (int) (bubbleYSpeed3
						* (random.nextFloat() - 0.5) * 4.0);
				bubbleXSpeed4 = (int) (bubbleYSpeed4
						* (random.nextFloat() - 0.5) * 4.0);
				bubbleXSpeed5 = (int) (bubbleYSpeed5
						* (random.nextFloat() - 0.5) * 4.0);
				// spriteKind picks the sprite family and spriteSize its size: big scales the drawable
				// by 1.5, small by 0.75, and media loads the PNG unscaled from the class resources.
				// Any other value leaves the six sprite bitmaps as they were.
				if (WallpaperSettingsActivity.spriteKind.equals("paopao")) {
					if (WallpaperSettingsActivity.spriteSize.equals("big")) {
						bubbleBitmap = imageScale(getResources(),
								R.drawable.bubble2, 1.5f, 1.5f);
						bubbleBitmap1 = imageScale(getResources(),
								R.drawable.bubble1, 1.5f, 1.5f);
						bubbleBitmap2 = imageScale(getResources(),
								R.drawable.bubble3, 1.5f, 1.5f);
						bubbleBitmap3 = imageScale(getResources(),
								R.drawable.bubble4, 1.5f, 1.5f);
						bubbleBitmap4 = imageScale(getResources(),
								R.drawable.bubble5, 1.5f, 1.5f);
						bubbleBitmap5 = imageScale(getResources(),
								R.drawable.bubble6, 1.5f, 1.5f);
					} else if (WallpaperSettingsActivity.spriteSize
							.equals("media")) {
						bubbleBitmap = decodeClassResource("/res/drawable/bubble2.png");
						bubbleBitmap1 = decodeClassResource("/res/drawable/bubble1.png");
						bubbleBitmap2 = decodeClassResource("/res/drawable/bubble3.png");
						bubbleBitmap3 = decodeClassResource("/res/drawable/bubble4.png");
						bubbleBitmap4 = decodeClassResource("/res/drawable/bubble5.png");
						bubbleBitmap5 = decodeClassResource("/res/drawable/bubble6.png");
					} else if (WallpaperSettingsActivity.spriteSize
							.equals("small")) {

						bubbleBitmap = imageScale(getResources(),
								R.drawable.bubble2, 0.75f, 0.75f);
						bubbleBitmap1 = imageScale(getResources(),
								R.drawable.bubble1, 0.75f, 0.75f);
						bubbleBitmap2 = imageScale(getResources(),
								R.drawable.bubble3, 0.75f, 0.75f);
						bubbleBitmap3 = imageScale(getResources(),
								R.drawable.bubble4, 0.75f, 0.75f);
						bubbleBitmap4 = imageScale(getResources(),
								R.drawable.bubble5, 0.75f, 0.75f);
						bubbleBitmap5 = imageScale(getResources(),
								R.drawable.bubble6, 0.75f, 0.75f);
					}
				} else if (WallpaperSettingsActivity.spriteKind
						.equals("yinghua")) {

					if (WallpaperSettingsActivity.spriteSize.equals("big")) {
						bubbleBitmap = imageScale(getResources(),
								R.drawable.flower1, 1.5f, 1.5f);
						bubbleBitmap1 = imageScale(getResources(),
								R.drawable.flower2, 1.5f, 1.5f);
						bubbleBitmap2 = imageScale(getResources(),
								R.drawable.flower3, 1.5f, 1.5f);
						bubbleBitmap3 = imageScale(getResources(),
								R.drawable.flower4, 1.5f, 1.5f);
						bubbleBitmap4 = imageScale(getResources(),
								R.drawable.flower5, 1.5f, 1.5f);
						bubbleBitmap5 = imageScale(getResources(),
								R.drawable.flower5, 1.5f, 1.5f);
					} else if (WallpaperSettingsActivity.spriteSize
							.equals("media")) {
						bubbleBitmap = decodeClassResource("/res/drawable/flower1.png");
						bubbleBitmap1 = decodeClassResource("/res/drawable/flower2.png");
						bubbleBitmap2 = decodeClassResource("/res/drawable/flower3.png");
						bubbleBitmap3 = decodeClassResource("/res/drawable/flower4.png");
						bubbleBitmap4 = decodeClassResource("/res/drawable/flower5.png");
						bubbleBitmap5 = decodeClassResource("/res/drawable/flower5.png");
					} else if (WallpaperSettingsActivity.spriteSize
							.equals("small")) {

						bubbleBitmap = imageScale(getResources(),
								R.drawable.flower1, 0.75f, 0.75f);
						bubbleBitmap1 = imageScale(getResources(),
								R.drawable.flower2, 0.75f, 0.75f);
						bubbleBitmap2 = imageScale(getResources(),
								R.drawable.flower3, 0.75f, 0.75f);
						bubbleBitmap3 = imageScale(getResources(),
								R.drawable.flower4, 0.75f, 0.75f);
						bubbleBitmap4 = imageScale(getResources(),
								R.drawable.flower5, 0.75f, 0.75f);
						bubbleBitmap5 = imageScale(getResources(),
								R.drawable.flower5, 0.75f, 0.75f);
					}
				} else if (WallpaperSettingsActivity.spriteKind
						.equals("xingxing")) {
					// The star set alternates star1 and star2 across the six slots, and the flower
					// set repeats flower5 in the last two.
					if (WallpaperSettingsActivity.spriteSize.equals("big")) {
						bubbleBitmap = imageScale(getResources(),
								R.drawable.star1, 1.5f, 1.5f);
						bubbleBitmap1 = imageScale(getResources(),
								R.drawable.star2, 1.5f, 1.5f);
						bubbleBitmap2 = imageScale(getResources(),
								R.drawable.star1, 1.5f, 1.5f);
						bubbleBitmap3 = imageScale(getResources(),
								R.drawable.star2, 1.5f, 1.5f);
						bubbleBitmap4 = imageScale(getResources(),
								R.drawable.star1, 1.5f, 1.5f);
						bubbleBitmap5 = imageScale(getResources(),
								R.drawable.star2, 1.5f, 1.5f);
					} else if (WallpaperSettingsActivity.spriteSize
							.equals("media")) {
						bubbleBitmap = decodeClassResource("/res/drawable/star1.png");
						bubbleBitmap1 = decodeClassResource("/res/drawable/star2.png");
						bubbleBitmap2 = decodeClassResource("/res/drawable/star1.png");
						bubbleBitmap3 = decodeClassResource("/res/drawable/star2.png");
						bubbleBitmap4 = decodeClassResource("/res/drawable/star1.png");
						bubbleBitmap5 = decodeClassResource("/res/drawable/star2.png");
					} else if (WallpaperSettingsActivity.spriteSize
							.equals("small")) {
						bubbleBitmap = imageScale(getResources(),
								R.drawable.star1, 0.75f, 0.75f);
						bubbleBitmap1 = imageScale(getResources(),
								R.drawable.star2, 0.75f, 0.75f);
						bubbleBitmap2 = imageScale(getResources(),
								R.drawable.star1, 0.75f, 0.75f);
						bubbleBitmap3 = imageScale(getResources(),
								R.drawable.star2, 0.75f, 0.75f);
						bubbleBitmap4 = imageScale(getResources(),
								R.drawable.star1, 0.75f, 0.75f);
						bubbleBitmap5 = imageScale(getResources(),
								R.drawable.star2, 0.75f, 0.75f);
					}
				}
				// Starts the frame loop at once; each drawBitmap call keeps it going.
				handler.post(runnable);
			} else {
				// Cancels the pending frame; since visible is now false, drawBitmap posts no
				// further frames.
				handler.removeCallbacks(runnable);

			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// Kept in the shared field, though drawBitmap fetches the holder again itself on every
			// frame.
			surfaceHolder = holder;
			System.out.println("onSurfaceChanged");

			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int x, int y) {
			System.out.println("onOffsetsChanged");
			// Only the pixel offset x is stored; the other offsets are just passed on to the
			// superclass.
			offsetX = x;
			super.onOffsetsChanged(xOffset, yOffset, xStep, yStep, x, y);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			System.out.println("onSurfaceDestroyed");
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (tapCount < 4) {
					Toast.makeText(WallService.this, "双击可切换图片哦", Toast.LENGTH_SHORT)
							.show();
				}
				tapCount++;
				clickCount++;
				// Taps are paired strictly: the first release stamps firstClick and the second
				// closes the pair. Releases at 1000 and 1300 ms advance the picture, while 1000
				// and 1800 ms only reset the count, and the next tap starts a new pair.
				if (clickCount == 1) {
					firstClick = System.currentTimeMillis();
				} else if (clickCount == 2) {
					secondClick = System.currentTimeMillis();
					clickCount = 0;
					if (secondClick - firstClick < 500) {
						pictureIndex++;
						// Wraps after the last of the eight entries, e.g. index 7 goes back to 0.
						if (pictureIndex > pictures.length - 1) {
							pictureIndex = 0;
						}
					}
				}
				break;
			}
			super.onTouchEvent(event);
		}

		public void readStatusBarHeight() {
			try {
				// Reads the status_bar_height dimension id by reflection, then converts it to
				// pixels with this service's resources; any failure is printed and leaves
				// statusBarHeight at 0.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = getResources().getDimensionPixelSize(x);
				System.out.println(statusBarHeight);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * Decodes the drawable id and returns a filtered copy scaled by x and y, e.g. a 64x64
		 * image becomes 96x96 at 1.5 and 48x48 at 0.75.
		 */
		public Bitmap imageScale(Resources res, int id, float x, float y) {
			Matrix matrix = new Matrix();
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
			matrix.postScale(x, y);
			return Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}

		/**
		 * Decodes a PNG from the class resources unscaled and closes its stream.
		 */
		Bitmap decodeClassResource(String name) {
			InputStream in = getClass().getResourceAsStream(name);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				try {
					if (in != null) in.close();
				} catch (IOException e) {
				}
			}
		}

		public void drawBitmap() {
			// lockCanvas can return null when the surface is not ready; the drawing below is then
			// skipped, but the background is still decoded and scaled.
			surfaceHolder = getSurfaceHolder();
			Canvas canvas = surfaceHolder.lockCanvas();

			Bitmap bitmap = null;
			// Picks the background source: a built-in picture chosen by pictureIndex, or
			// ImageActivity's bitmap when the static flag useOwnPicture is set.
			if(!useOwnPicture){
				bitmap = BitmapFactory.decodeResource(getResources(),
						pictures[pictureIndex]);
			}else{
				bitmap = ImageActivity.bitmap;
			}
			Matrix matrix = new Matrix();
			// Stretches the background to exactly the screen size without keeping its aspect, e.g.
			// a 540x960 picture on a 1080x1920 screen scales by 2.0 both ways.
			matrix.postScale(screenWidth * 1.0f / bitmap.getWidth(),
					screenHeight * 1.0f / bitmap.getHeight());
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			if (canvas != null) {
				// CLEAR wipes the previous frame before the background is drawn over the full
				// canvas.
				paintBitmap = new Paint();
				paintBitmap.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.CLEAR));
				canvas.drawPaint(paintBitmap);
				paintBitmap.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC));
				canvas.drawBitmap(scaledBitmap, 0, 0, null);

				// bubbleBitmap5 is drawn every frame at a fixed spot, 50 px left of and 90 px
				// above mid-screen, whether or not the moving sprites are on.
				canvas.drawBitmap(bubbleBitmap5, screenWidth / 2 - 50,
						screenHeight / 2 - 90, null);
				// The settings flag gates both the name text and the five moving sprites; with it
				// off, only the background and the fixed sprite appear, and sprite positions stay
				// frozen.
				if (WallpaperSettingsActivity.showSpritesAndName) {

					if (WallpaperSettingsActivity.displayName == null) {
						canvas.drawText("某某", screenWidth / 2 - 20,
								screenHeight / 2 - 20, paintText);
					} else {
						canvas.drawText(WallpaperSettingsActivity.displayName,
								screenWidth / 2 - 20, screenHeight / 2 - 20,
								paintText);
					}

					// 判斷泡泡是否超出屏幕的左右边界，如果超出就反弹
					if (bubbleX1 > 0 && bubbleX1 < screenWidth - 64) {
						// 判斷泡泡上下移動是否超出屏幕上下边界，如果超出就挪到屏幕上下反弹

						if (bubbleY1 > statusBarHeight
								&& bubbleY1 < screenHeight - 64) {
							// 泡泡本来的方向也不需要改變
						} else {
							// 泡泡超出屏幕上下边界了，需要改變方向
							if (bubbleY1 <= statusBarHeight) {
								// 本来向上运动，超出屏幕边界并需要拉回来
								bubbleYSpeed1 = Math.abs(bubbleYSpeed1);
							} else {
								// The bottom limit is screenHeight - 64, the same 64-pixel
								// allowance used for the start positions.
								bubbleYSpeed1 = -Math.abs(bubbleYSpeed1);
							}
						}
					} else {
						// 超出屏幕了，反弹X的速度
						if (bubbleX1 <= 0) {
							// Math.abs instead of plain negation keeps the direction pointing
							// inward even if the sprite stays out of bounds for several frames.
							bubbleXSpeed1 = Math.abs(bubbleXSpeed1);
						} else {
							bubbleXSpeed1 = -Math.abs(bubbleXSpeed1);

						}
					}
					// 绘制泡泡
					canvas.drawBitmap(bubbleBitmap, bubbleX1, bubbleY1, null);
					// The sprite is drawn at its old position and then moved, so it can end up to
					// one step past a bound; the next frame turns it back, e.g. X at -3 with speed
					// -4 gets speed 4 and moves to 1. The Y bounds are checked only on frames
					// where X is inside, so a frame at a side wall defers the vertical check.
					bubbleX1 += bubbleXSpeed1;
					bubbleY1 += bubbleYSpeed1;

					// The second sprite follows the same rules as the first but draws
					// bubbleBitmap1; sprites 3 to 5 follow with bubbleBitmap2 to bubbleBitmap4.
					if (bubbleX2 > 0 && bubbleX2 < screenWidth - 64) {
						// 判斷泡泡上下移動是否超出屏幕上下边界，如果超出就挪到屏幕上下反弹

						if (bubbleY2 > statusBarHeight
								&& bubbleY2 < screenHeight - 64) {
							// 泡泡本来的方向也不需要改變
						} else {
							// 泡泡超出屏幕上下边界了，需要改變方向
							if (bubbleY2 <= statusBarHeight) {
								// 本来向上运动，超出屏幕边界并需要拉回来
								bubbleYSpeed2 = Math.abs(bubbleYSpeed2);
							} else {
								bubbleYSpeed2 = -Math.abs(bubbleYSpeed2);
							}
						}
					} else {
						// 超出屏幕了，反弹X的速度
						if (bubbleX2 <= 0) {
							bubbleXSpeed2 = Math.abs(bubbleXSpeed2);
						} else {
							bubbleXSpeed2 = -Math.abs(bubbleXSpeed2);
						}
					}
					// 绘制泡泡
					canvas.drawBitmap(bubbleBitmap1, bubbleX2, bubbleY2, null);
					bubbleX2 += bubbleXSpeed2;
					bubbleY2 += bubbleYSpeed2;

					if (bubbleX3 > 0 && bubbleX3 < screenWidth - 64) {
						// 判斷泡泡上下移動是否超出屏幕上下边界，如果超出就挪到屏幕上下反弹

						if (bubbleY3 > statusBarHeight
								&& bubbleY3 < screenHeight - 64) {
							// 泡泡本来的方向也不需要改變
						} else {
							// 泡泡超出屏幕上下边界了，需要改變方向
							if (bubbleY3 <= statusBarHeight) {
								// 本来向上运动，超出屏幕边界并需要拉回来
								bubbleYSpeed3 = Math.abs(bubbleYSpeed3);
							} else {
								bubbleYSpeed3 = -Math.abs(bubbleYSpeed3);
							}
						}
					} else {
						// 超出屏幕了，反弹X的速度
						if (bubbleX3 <= 0) {
							bubbleXSpeed3 = Math.abs(bubbleXSpeed3);
						} else {
							bubbleXSpeed3 = -Math.abs(bubbleXSpeed3);

						}
					}
					// 绘制泡泡
					canvas.drawBitmap(bubbleBitmap2, bubbleX3, bubbleY3, null);
					bubbleX3 += bubbleXSpeed3;
					bubbleY3 += bubbleYSpeed3;

					if (bubbleX4 > 0 && bubbleX4 < screenWidth - 64) {
						// 判斷泡泡上下移動是否超出屏幕上下边界，如果超出就挪到屏幕上下反弹

						if (bubbleY4 > statusBarHeight
								&& bubbleY4 < screenHeight - 64) {
							// 泡泡本来的方向也不需要改變
						} else {
							// 泡泡超出屏幕上下边界了，需要改變方向
							if (bubbleY4 <= statusBarHeight) {
								// 本来向上运动，超出屏幕边界并需要拉回来
								bubbleYSpeed4 = Math.abs(bubbleYSpeed4);
							} else {
								bubbleYSpeed4 = -Math.abs(bubbleYSpeed4);
							}
						}
					} else {
						// 超出屏幕了，反弹X的速度
						if (bubbleX4 <= 0) {
							bubbleXSpeed4 = Math.abs(bubbleXSpeed4);
						} else {
							bubbleXSpeed4 = -Math.abs(bubbleXSpeed4);

						}
					}
					// 绘制泡泡
					canvas.drawBitmap(bubbleBitmap3, bubbleX4, bubbleY4, null);
					bubbleX4 += bubbleXSpeed4;
					bubbleY4 += bubbleYSpeed4;

					if (bubbleX5 > 0 && bubbleX5 < screenWidth - 64) {
						// 判斷泡泡上下移動是否超出屏幕上下边界，如果超出就挪到屏幕上下反弹

						if (bubbleY5 > statusBarHeight
								&& bubbleY5 < screenHeight - 64) {
							// 泡泡本来的方向也不需要改變
						} else {
							// 泡泡超出屏幕上下边界了，需要改變方向
							if (bubbleY5 <= statusBarHeight) {
								// 本来向上运动，超出屏幕边界并需要拉回来
								bubbleYSpeed5 = Math.abs(bubbleYSpeed5);
							} else {
								bubbleYSpeed5 = -Math.abs(bubbleYSpeed5);
							}
						}
					} else {
						// 超出屏幕了，反弹X的速度
						if (bubbleX5 <= 0) {
							bubbleXSpeed5 = Math.abs(bubbleXSpeed5);
						} else {
							bubbleXSpeed5 = -Math.abs(bubbleXSpeed5);

						}
					}
					// 绘制泡泡
					canvas.drawBitmap(bubbleBitmap4, bubbleX5, bubbleY5, null);
					bubbleX5 += bubbleXSpeed5;
					bubbleY5 += bubbleYSpeed5;
				}
			}
			try {
				// Posting shows the frame; any exception here is swallowed, so the reschedule
				// below still runs.
				surfaceHolder.unlockCanvasAndPost(canvas);
			} catch (Exception e) {
			}
			if (visible) {
				// Waits about 10 ms between frames; each sprite moves its speed in pixels per
				// frame, so its real speed also depends on how long a frame takes to draw.
				handler.postDelayed(runnable, 10);
			}

		}

	}
}
