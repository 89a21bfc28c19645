/*
 * Shows the picture whose path arrives in the "picturePath" extra. The button hands the decoded
 * bitmap to WallService through the static bitmap field and sets WallService.useOwnPicture. If the
 * file cannot be read, bm stays null: the view stays empty, and both opening the screen and
 * pressing the button only show a toast.
 */
package com.liu.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.liu.grillivewall.R;
import com.liu.grillivewall.WallService;

/**
 * Shows the picture picked in the gallery; its button makes it the wallpaper's background.
 */
public class ImageActivity extends Activity {

	/**
	 * The picture that WallService draws as its background while WallService.useOwnPicture is true.
	 */
	public static Bitmap bitmap;
	Bitmap bm;
	ImageView imageView;
	Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageactivity);
		imageView = (ImageView) findViewById(R.id.imageview);
		button = (Button) findViewById(R.id.button1);
		// decodeFile returns null for a missing path or a file that is not an image, which is what
		// the null checks below depend on.
		bm = BitmapFactory.decodeFile(getIntent().getStringExtra("picturePath"));
		if (bm == null) {
			Toast.makeText(this, "无法读取这张图片", Toast.LENGTH_SHORT).show();
		} else {
			imageView.setImageBitmap(bm);
		}
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bm == null) {
					Toast.makeText(ImageActivity.this, "无法读取这张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				bitmap = bm;
				WallService.useOwnPicture = true;
				Toast.makeText(ImageActivity.this, "已设为壁纸，可返回壁纸界面查看", Toast.LENGTH_SHORT).show();
				// Closing the screen returns to whatever opened it, now with the new background in
				// place.
				finish();
			}
		});
	}
}
