/*
 * Shows the end-of-run screen: a full-screen background, the distance from latestmeter as centered
 * text, and three buttons in a row along the bottom. The constructor decodes the bitmaps and
 * computes the button rectangles once. draw picks an up or down image for each button from the
 * pressed flags, and onTouchEvent sets those flags on a press and acts on the release.
 */
package com.special.related;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.special.fy.R;
import com.special.fy.UserAchieve;

public class Game_Over {
	/**
	 * Pressed flags for the exit, retry and achievement buttons; set on ACTION_DOWN inside a
	 * button and all cleared on any ACTION_UP.
	 */
	private boolean isexit, istry, isachi;
	private Bitmap bmpbg, bmpover_achi_down, bmpover_achi_up, bmpover_quit_down, bmpover_quit_up,
	bmpover_try_up, bmpover_try_down;
	private Rect exit_rect, achi_rect, try_rect;
	private Context context;
	
	public static int latestmeter; 
	
	public Game_Over(Context _context, BitmapFactory.Options ops){
		context = _context;
		bmpbg = BitmapFactory.decodeResource(_context.getResources(), R.drawable.b_page, ops);
		bmpover_achi_down = BitmapFactory.decodeResource(_context.getResources(), R.drawable.over_achi_down, ops);
		bmpover_achi_up = BitmapFactory.decodeResource(_context.getResources(), R.drawable.over_achi_up, ops);
		bmpover_quit_down = BitmapFactory.decodeResource(_context.getResources(), R.drawable.back_menu_down, ops);
		bmpover_quit_up = BitmapFactory.decodeResource(_context.getResources(), R.drawable.back_menu_up, ops);
		bmpover_try_down = BitmapFactory.decodeResource(_context.getResources(), R.drawable.over_try_down, ops);
		bmpover_try_up = BitmapFactory.decodeResource(_context.getResources(), R.drawable.over_try_up, ops);
		
		// All three rectangles take the achievement button's size, with the width cut to a third
		// of the screen when three do not fit; the spare width splits into four equal gaps. For
		// screenW 800 and width 200 the gap is 50, giving retry 50–250, achievements 300–500 and
		// exit 550–750. For screenW 480 the width becomes 160 and the gaps 0.
		int tempW = bmpover_achi_down.getWidth();
		int tempH = bmpover_achi_down.getHeight();
		if(NinjaRushSurfaceView.screenW - tempW * 3 < 0){
			tempW = NinjaRushSurfaceView.screenW / 3;
		}
		int tempSpaceW = ( NinjaRushSurfaceView.screenW - tempW * 3 ) / 4;
		int tempX = tempSpaceW;
		// The buttons sit flush with the bottom edge and keep their bitmap height.
		int tempY = NinjaRushSurfaceView.screenH - tempH;
		try_rect = new Rect(tempX, tempY, tempX + tempW, tempY + tempH);
		tempX += tempW + tempSpaceW;
		achi_rect = new Rect(tempX, tempY, tempX + tempW, tempY + tempH);
		tempX += tempW + tempSpaceW;
		exit_rect = new Rect(tempX, tempY, tempX + tempW, tempY + tempH);
	}
	
	public void draw(Canvas canvas, Paint paint){
		canvas.drawBitmap(bmpbg, null, new Rect(0, 0, NinjaRushSurfaceView.screenW, NinjaRushSurfaceView.screenH), paint);
		canvas.save();
		paint.setTextSize(40);
		paint.setColor(Color.BLACK);
		// canvas.save and restore do not touch Paint, so the alignment is saved and restored by
		// hand; the color and text size set here stay on the shared paint.
		Paint.Align tempAlign = paint.getTextAlign();
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("你跑了  " + latestmeter + "  米", NinjaRushSurfaceView.screenW>>1, (NinjaRushSurfaceView.screenH>>1) + 10, paint);
		canvas.restore();
		paint.setTextAlign(tempAlign);
		
		if(!isexit){
			canvas.drawBitmap(bmpover_quit_up, null, exit_rect, paint);
		}else{
			canvas.drawBitmap(bmpover_quit_down, null, exit_rect, paint);
		}
		if(!istry){
			canvas.drawBitmap(bmpover_try_up, null, try_rect, paint);
		}else{
			canvas.drawBitmap(bmpover_try_down, null, try_rect, paint);
		}
		if(!isachi){
			canvas.drawBitmap(bmpover_achi_up, null, achi_rect, paint);
		}else{
			canvas.drawBitmap(bmpover_achi_down, null, achi_rect, paint);
		}
	}
	
	public void logic(){
		
	}
	
	public void onTouchEvent(MotionEvent event){
		int x = (int)event.getX();
		int y = (int)event.getY();
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			if(exit_rect.contains(x, y)){
				isexit = true;
				GameMusic.playSound(R.raw.button, 0);
			}else if(try_rect.contains(x, y)){
				istry = true;
				GameMusic.playSound(R.raw.button, 0);
			}else if(achi_rect.contains(x, y)){
				isachi = true;
				GameMusic.playSound(R.raw.button, 0);
			}
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			// The action depends on where the finger is lifted, not where it went down, so
			// pressing one button and releasing on another triggers the second.
			if(exit_rect.contains(x, y)){
				Pause.backMenu();
			}else if(try_rect.contains(x, y)){
				NinjaRushSurfaceView.status = -1;
			}else if(achi_rect.contains(x, y)){
				Intent intent = new Intent(context, UserAchieve.class);
				context.startActivity(intent);
			}
			// The flags are cleared on every release, even one outside all buttons, so no button
			// stays drawn pressed.
			isexit = false;
			istry = false;
			isachi = false;
		}
	}
}
