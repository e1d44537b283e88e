/*
 * Shows the game's surface view full screen and stores itself in the static activity field, which
 * the other classes use as their Context for assets, sounds and preferences. The back key is
 * passed to the view. Two static helpers pause and restart the background music.
 */
package com.special.fy;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.special.related.GameMusic;
import com.special.related.NinjaRushSurfaceView;

public class YActivity extends Activity {
	public static YActivity activity;
	private NinjaRushSurfaceView view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		view = new NinjaRushSurfaceView(this);
		setContentView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return view.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 暂停背景音乐
	 */
	public static void onPauseYY() {
		if (GameMusic.mediaPlayer != null && GameMusic.mediaPlayer.isPlaying()) {
			GameMusic.mediaPlayer.pause();
		}
	}

	/**
	 * 继续背景音乐
	 */
	public static void onResumeYY() {
		// Restarts only the existing player, and only when sound is on; it never creates a player.
		GameMusic.startMusic();
	}
}
