/*
 * Keeps the best distance in the private preferences file "yy_achieve" under the key "meter".
 * saveAchive raises it when Pause.currentmeter beats it. The activity shows it as a single centred
 * text view, with 0 when nothing has been saved yet.
 */
package com.special.fy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.special.related.Pause;

/**
 * 成就：显示保存的最远距离
 */
public class UserAchieve extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setTextSize(30);
		tv.setGravity(Gravity.CENTER);
		tv.setText("最远距离：" + getSharedPreferences("yy_achieve", MODE_PRIVATE).getInt("meter", 0) + "米");
		setContentView(tv);
	}

	/**
	 * 保存的最远距离与 Pause.currentmeter 取大者
	 */
	public static void saveAchive(Context context) {
		SharedPreferences sp = context.getSharedPreferences("yy_achieve", Context.MODE_PRIVATE);
		// Only a strictly longer run is written, so an equal or shorter one leaves the best as it
		// is; commit writes synchronously.
		if (Pause.currentmeter > sp.getInt("meter", 0)) {
			sp.edit().putInt("meter", Pause.currentmeter).commit();
		}
	}
}
