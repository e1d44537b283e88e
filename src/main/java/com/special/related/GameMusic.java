/*
 * Holds all audio as static state. There is one looping MediaPlayer for background music, replaced
 * whenever a new track is set up, and a SoundPool of short effects, all loaded on the first effect
 * played. The latest stream of each effect is kept by resource id, so the running and wind loops
 * can be stopped later. The mute flag in Pause blocks both new effects and starting the music.
 */
package com.special.related;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.special.fy.R;
import com.special.fy.YActivity;

/**
 * 背景音乐与音效
 */
public class GameMusic {
	public static MediaPlayer mediaPlayer;			// 唯一的背景音乐播放器
	static SoundPool soundPool;
	private static SparseIntArray soundIds;			// 资源 id -> SoundPool 音效 id
	private static SparseIntArray streamIds;		// 资源 id -> 最近一次播放的流 id

	/**
	 * 播放音效，loop 为 SoundPool 的循环次数（0 一次，-1 直到停止）；静音时不播放
	 */
	public static void playSound(int resId, int loop) {
		if (Pause.isJingYin) {
			return;
		}
		if (soundPool == null) {
			// 音效须先载入才能播放，所以一次全部载入
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			soundIds = new SparseIntArray();
			streamIds = new SparseIntArray();
			int[] res = { R.raw.button, R.raw.run, R.raw.wind };
			for (int i = 0; i < res.length; i++) {
				soundIds.put(res[i], soundPool.load(YActivity.activity, res[i], 1));
			}
		}
		// Only the latest stream id per effect is kept, so stopSound reaches only that one; an
		// effect not in the table gives sound id 0.
		streamIds.put(resId, soundPool.play(soundIds.get(resId), 1, 1, 0, loop, 1));
	}

	private static void stopSound(int resId) {
		if (soundPool != null) {
			soundPool.stop(streamIds.get(resId));
		}
	}

	/**
	 * 释放当前播放器，并生成循环播放 resId 的播放器
	 */
	public static void inItMusic(int resId) {
		// Releasing first leaves at most one player alive.
		releaseMusic();
		mediaPlayer = MediaPlayer.create(YActivity.activity, resId);
		mediaPlayer.setLooping(true);
	}

	public static void startMusic() {
		if (!Pause.isJingYin && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public static void releaseMusic() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public static void releaseSound() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	/**
	 * 停止跑步的循环音效
	 */
	public static void releaseRun() {
		stopSound(R.raw.run);
	}

	/**
	 * 停止跳跃的风声
	 */
	public static void releaseWind() {
		stopSound(R.raw.wind);
	}
}
