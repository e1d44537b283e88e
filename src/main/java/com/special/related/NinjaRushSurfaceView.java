/*
 * Runs the whole game on one SurfaceView. A worker thread, started with each surface, runs logic
 * and then drawing about every 50 ms. The static status chooses which screen those steps and the
 * touch and back-key handlers serve. The running screen lives here: the role falls with a gravity
 * of 2 per frame onto a ground strip, and one dagger slides in from the right and wraps around.
 * Touching the dagger ends the run, records the distance and stops the audio. Menu, pause overlay
 * and game-over screen are delegate objects built on the first surface.
 */
package com.special.related;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.special.fy.R;
import com.special.fy.UserAchieve;
import com.special.fy.YActivity;

public class NinjaRushSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	public static int screenW, screenH;
	public static int status;			// 0 主菜单，-1 新的一局，1 游戏中，2 暂停，3 游戏结束
	public static boolean flag;			// 游戏线程运行标识

	/**
	 * Sizes are in pixels; the role's left edge is fixed at ROLE_X, and only the dagger moves
	 * sideways.
	 */
	private static final int GROUND_H = 60, ROLE_X = 100, ROLE_W = 40, ROLE_H = 60;
	private static final int DAGGER_W = 30, DAGGER_H = 30, DAGGER_SPEED = 12, JUMP_SPEED = 22;

	private SurfaceHolder sfh;
	private Paint paint;
	private Game_Menu gameMenu;
	private Pause pause;
	private Game_Over gameOver;
	private Thread th;
	private int roleY, roleSpeed, daggerX;	// 角色纵坐标与速度，地面匕首横坐标
	private boolean isRunSound;				// 跑步音效是否在播放

	public NinjaRushSurfaceView(Context context) {
		super(context);
		sfh = getHolder();
		sfh.addCallback(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		setFocusable(true);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The size is read here, once the view has one. Status is set to 0 only for the first
		// surface, so a surface created again later carries on with the current screen.
		screenW = getWidth();
		screenH = getHeight();
		if (gameMenu == null) {
			BitmapFactory.Options ops = new BitmapFactory.Options();
			gameMenu = new Game_Menu(getContext(), ops);
			pause = new Pause(getContext(), ops);
			gameOver = new Game_Over(getContext(), ops);
			status = 0;
		}
		// A new thread is started for each created surface; surfaceDestroyed clears flag and joins
		// it before the canvas goes away.
		flag = true;
		th = new Thread(this);
		th.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		flag = false;
		try {
			th.join();			// 画布销毁前停止绘制
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		// Pacing: a frame that took 20 ms sleeps 30 ms, while one that took 60 ms goes straight
		// on, so the loop never runs faster than 20 frames a second.
		while (flag) {
			long start = System.currentTimeMillis();
			logic();
			myDraw();
			long time = System.currentTimeMillis() - start;
			try {
				if (time < 50) {
					Thread.sleep(50 - time);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void logic() {
		switch (status) {
			case 0:
				gameMenu.logic();
				break;
			// The run is reset and moves on to 1 in the same tick; myDraw has no case for -1, so
			// this state is never drawn.
			case -1:			// 新的一局
				Pause.currentmeter = 0;
				roleY = screenH - GROUND_H - ROLE_H;
				roleSpeed = 0;
				daggerX = screenW;
				// When muted, no new player is made and startMusic refuses to start.
				if (!Pause.isJingYin) {
					GameMusic.inItMusic(R.raw.bg);
				}
				GameMusic.startMusic();
				status = 1;
				break;
			case 1:
				// One meter per frame: at 20 frames a second, 100 m takes about 5 s.
				Pause.currentmeter++;
				if (!isRunSound) {
					GameMusic.playSound(R.raw.run, -1);
					isRunSound = true;
				}
				// Position moves by the speed, then the speed grows by 2. A jump at -22 rises
				// 22+20+…+2 = 132 px over 11 frames and falls back by the same steps. The clamp
				// lands it exactly on the ground, which the jump check compares against.
				roleY += roleSpeed;
				roleSpeed += 2;
				if (roleY >= screenH - GROUND_H - ROLE_H) {
					roleY = screenH - GROUND_H - ROLE_H;
					roleSpeed = 0;
				}
				daggerX -= DAGGER_SPEED;
				if (daggerX < -DAGGER_W) {
					daggerX = screenW;
				}
				// Uses the dagger's bounding box rather than its triangle; Rect.intersects is
				// strict, so boxes that only touch at an edge do not count.
				if (Rect.intersects(new Rect(ROLE_X, roleY, ROLE_X + ROLE_W, roleY + ROLE_H),
						new Rect(daggerX, screenH - GROUND_H - DAGGER_H, daggerX + DAGGER_W, screenH - GROUND_H))) {
					// The distance and the best are stored and the audio stopped before status
					// becomes 3.
					Game_Over.latestmeter = Pause.currentmeter;
					UserAchieve.saveAchive(YActivity.activity);
					GameMusic.releaseRun();
					GameMusic.releaseWind();
					GameMusic.releaseMusic();
					isRunSound = false;
					status = 3;
				}
				break;
			case 3:
				gameOver.logic();
				break;
		}
	}

	private void myDraw() {
		Canvas canvas = null;
		try {
			// lockCanvas may return null when there is no surface, and then the frame is skipped.
			// The canvas is posted in finally even if drawing throws, so the surface is never left
			// locked.
			canvas = sfh.lockCanvas();
			if (canvas != null) {
				switch (status) {
					case 0:
						gameMenu.draw(canvas, paint);
						break;
					case 1:
						drawRun(canvas);
						break;
					case 2:
						// When paused, the frozen running scene is drawn under the pause overlay.
						drawRun(canvas);
						pause.draw(canvas, paint);
						break;
					case 3:
						gameOver.draw(canvas, paint);
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (canvas != null) {
				sfh.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * 绘制奔跑画面：天空、地面、角色、匕首与米数
	 */
	private void drawRun(Canvas canvas) {
		int groundY = screenH - GROUND_H;
		canvas.drawColor(0xff87ceeb);
		paint.setColor(0xff6b4226);
		canvas.drawRect(0, groundY, screenW, screenH, paint);
		paint.setColor(0xff202020);
		canvas.drawRect(ROLE_X, roleY, ROLE_X + ROLE_W, roleY + ROLE_H, paint);
		paint.setColor(0xffc0c0c0);
		Path path = new Path();
		path.moveTo(daggerX, groundY);
		path.lineTo(daggerX + DAGGER_W / 2, groundY - DAGGER_H);
		path.lineTo(daggerX + DAGGER_W, groundY);
		path.close();
		canvas.drawPath(path, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(30);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(Pause.currentmeter + "米", 20, 40, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (status) {
			case 0:
				gameMenu.onTouchEvent(event);
				break;
			case 1:			// 在地面上时点击跳跃
				// A jump needs the role exactly on the ground, so there is no second jump in the
				// air; equality holds because landing clamps roleY.
				if (event.getAction() == MotionEvent.ACTION_DOWN && roleY == screenH - GROUND_H - ROLE_H) {
					roleSpeed = -JUMP_SPEED;
					GameMusic.playSound(R.raw.wind, 0);
				}
				break;
			case 2:
				pause.onTouchEvent(event);
				break;
			case 3:
				gameOver.onTouchEvent(event);
				break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (status) {
				case 0:
					gameMenu.onKeyDown();
					break;
				case 1:			// 暂停
					// Pausing stops the music and the running loop; clearing isRunSound makes
					// logic start the loop again on the next running frame.
					YActivity.onPauseYY();
					GameMusic.releaseRun();
					isRunSound = false;
					status = 2;
					break;
				case 2:
					pause.onKeyDown();
					break;
				case 3:
					Pause.backMenu();
					break;
			}
			// Back is always consumed, so the activity never finishes through it; leaving goes
			// through the screens' own handlers.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
