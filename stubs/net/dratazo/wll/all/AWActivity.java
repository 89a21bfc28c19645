/*
 * Stand-in for the ad-wall service's offers screen, which is not rebuilt here (see README).
 */
package net.dratazo.wll.all;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AWActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setText("暂无可以赚取积分的应用");
		setContentView(tv);
	}
}
