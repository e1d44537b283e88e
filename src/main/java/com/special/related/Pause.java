/*
 * Draws a pause overlay on a dimmed screen with two pages. The main page shows the current
 * distance, a sound toggle and a row of resume, help and back-to-menu buttons; the help page shows
 * text and a back button. onTouchEvent only records the touch. The hit tests and actions run
 * inside drawMain and drawHelp on the next draw call, using the stored point, isUp and the isOnes
 * latch, and reSet clears the point so an action fires once. The static backMenu and logicBackMenu
 * are also called from Game_Over to confirm and perform a return to the main menu.
 */
package com.special.related;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.special.fy.R;
import com.special.fy.UserAchieve;
import com.special.fy.YActivity;

public class Pause {

	public static final byte STATE_MAIN = 0;
	public static final byte STATE_HELP = 2;
	
    /**
     * The last touch point and whether it came from ACTION_UP; reSet moves the point to 0,0 so
     * later frames miss every button.
     */
    private int pointX, pointY;
    /**
     * isOnes limits the click sound and the mute toggle to once per press.
     */
    private boolean isUp, isOnes;
    private Bitmap background;
    /**
     * Pairs of up and down images: index 2*i is the idle image and 2*i+1 the pressed one for
     * button i, where 0 is resume, 1 is help and 2 is back to menu.
     */
    private Bitmap[] menu;
    
    private Bitmap bmpSound;

    private Bitmap[] back;
    private byte state;
    private Bitmap[] buy;
    
    /**
     * isJingYin is the mute flag; it is read by drawMain, go and logicBackMenu.
     */
    public static int currentmeter;												// 当前的米数
	public static boolean isJingYin;
    
    public Pause(Context _context, BitmapFactory.Options ops) {


        background = BitmapFactory.decodeResource(_context.getResources(), R.drawable.help_ground,ops);
        menu = new Bitmap[6];
        for (byte i = 0; i < menu.length; i++) {
            // -99 is only an initial value, because every index from 0 to 5 matches a case.
            int temp = -99;
            switch (i) {
                case 0:
                	temp = R.drawable.go_up;
                    break;
                case 1:
                	temp = R.drawable.go_down;
                    break;
                case 2:
                	temp = R.drawable.help_up;
                    break;
                case 3:
                	temp = R.drawable.help_down;
                	break;
                case 4:
                	temp = R.drawable.back_menu_up;
                	break;
                case 5:
                	temp = R.drawable.back_menu_down;
                	break;
            }
            menu[i] = BitmapFactory.decodeResource(_context.getResources(), temp, ops);
        }

        bmpSound = BitmapFactory.decodeResource(_context.getResources(), R.drawable.voice, ops);
        
        back = new Bitmap[2];
        back[0] = BitmapFactory.decodeResource(_context.getResources(), R.drawable.back_up, ops);
        back[1] = BitmapFactory.decodeResource(_context.getResources(), R.drawable.back_down, ops);

    	buy = new Bitmap[2];
    	buy[0] = BitmapFactory.decodeResource(_context.getResources(), R.drawable.buy_up, ops);
    	buy[1] = BitmapFactory.decodeResource(_context.getResources(), R.drawable.buy_down, ops);
    	
    	state = STATE_MAIN;
    }

    public void draw(Canvas canvas, Paint paint) {

        // Half-transparent black dims whatever was drawn before the panel goes on top.
        canvas.drawColor(0x88000000);
        switch (state) {
            case STATE_MAIN:
                drawMain(canvas, paint);
                break;
            case STATE_HELP:
                drawHelp(canvas, paint);
                break;
        }

    }

    private void drawMain(Canvas canvas, Paint paint) {

        int tempW = background.getWidth();
        int tempH = background.getHeight();
        int tempX = (NinjaRushSurfaceView.screenW - tempW) >> 1;
        int tempY = (NinjaRushSurfaceView.screenH - tempH) >> 1;
        Rect tempRect = new Rect(tempX, tempY, tempX + tempW, tempY + tempH);
        canvas.drawBitmap(background, null, tempRect, paint);

		tempX = NinjaRushSurfaceView.screenW>>1;
		tempY = tempY + 75;
		paint.setColor(Color.RED);
		paint.setTextSize(40);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("你跑了" + currentmeter + "米", tempX, tempY, paint);
        
        //声音判断
        int tempW1 = bmpSound.getWidth() >> 1;
        tempH = bmpSound.getHeight();
        tempX = (NinjaRushSurfaceView.screenW - tempW1) >> 1;
        tempY = (NinjaRushSurfaceView.screenH - tempH) >> 1;
        tempRect.set(tempX, tempY, tempX + tempW1, tempY + tempH);
        canvas.save();
        canvas.clipRect(tempRect);
        canvas.drawBitmap(bmpSound, tempX - (isJingYin == false ? 0 : tempW1), tempY, paint);
        canvas.restore();
        // The mute flag flips as soon as the stored point is inside the icon, which is on press.
        // isOnes keeps it from flipping again on every frame while the finger is held, and the
        // release clears both the latch and the point.
        if (tempRect.contains(this.pointX, this.pointY)) {
            if (this.isOnes == false) {
                isOnes = true;
                isJingYin = !isJingYin;
                GameMusic.playSound(R.raw.button, 0);
            }
            if (isUp == true) {
                isOnes = false;
                reSet();
            }
        }

        int tempW2 = menu[0].getWidth();
        tempH = menu[0].getHeight();
        // The buttons are spaced within the panel, not the screen, using four gaps of (panel width
        // − 3 × button width) / 4. A 600-wide panel with 150-wide buttons gives gaps of 37 after
        // integer division, and the row sits 30 pixels above the panel's bottom edge.
        int tempSpaceW = (background.getWidth() - tempW2 * 3) / 4;
        tempX = ((NinjaRushSurfaceView.screenW - background.getWidth()) >> 1) + tempSpaceW;
        tempY = ((NinjaRushSurfaceView.screenH - background.getHeight()) >> 1)+ background.getHeight() - tempH - 30;

        for (byte i = 0; i < menu.length / 2; i++) {
            tempRect.set(tempX, tempY, tempX + tempW2, tempY + tempH);
            boolean tempB = tempRect.contains(this.pointX, this.pointY);
            // A button shows its pressed image whenever the stored point lies on it, including
            // while the finger is still down.
            canvas.drawBitmap(menu[i * 2 + (tempB == true ? 1 : 0)], null, tempRect, paint);
            if (tempB == true) {
                if (this.isOnes == false) {
                    GameMusic.playSound(R.raw.button, 0);
                    this.isOnes = true;
                }
                // Actions fire only on a release inside the button; reSet then clears the point so
                // the same release is not handled again on the next frame.
                if (isUp == true) {
                    switch (i) {
                        case 0:{
                            go();
                        }
                            break;
                        case 1:
                        	state = STATE_HELP;
                            break;
                        case 2:
                            backMenu();
                            break;
                    }
                    isOnes = false;
                    reSet();
                }
            }
            tempX += tempW2 + tempSpaceW;
        }
    }

    private void drawHelp(Canvas canvas, Paint paint) {
    	int tempW = background.getWidth();
    	int tempH = background.getHeight();
        int tempX = (NinjaRushSurfaceView.screenW - tempW) >> 1;
        int tempY = (NinjaRushSurfaceView.screenH - tempH) >> 1;
        Rect tempRect = new Rect(tempX, tempY, tempX + tempW, tempY + tempH);
        canvas.drawBitmap(background, null, tempRect, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(25);
        paint.setTextAlign(Paint.Align.LEFT);
        // Game_Menu.strHelp is laid out inside the panel, inset 30 pixels from the left and 40
        // from the top.
        CTools.drawStr(tempX + 30, tempY + 40, tempW - 40, tempH - 80, Game_Menu.strHelp, canvas, paint, true);
        
        // The back button is anchored to the screen's bottom-right corner and drawn 10 pixels
        // narrower than its bitmap.
        tempW = this.back[0].getWidth() - 10;
        tempH = this.back[0].getHeight();
        tempX = NinjaRushSurfaceView.screenW - tempW;
        tempY = NinjaRushSurfaceView.screenH - tempH;
        tempRect.set(tempX, tempY, tempX+tempW, tempY+tempH);
        boolean tempB = tempRect.contains(this.pointX, this.pointY);
        canvas.drawBitmap(this.back[tempB == true ? 1 : 0], null, tempRect, paint);
        if(tempB == true){
        	if(this.isOnes == false){
        		GameMusic.playSound(R.raw.button, 0);
        		this.isOnes = true;
        	}
        	if(this.isUp == true){
        		state = STATE_MAIN;
        		isOnes = false; 
        		// CTools.strY is reset along with the switch back to the main page, the same as in
        		// onKeyDown.
        		CTools.strY = 0;
        		reSet();
        	}
        }    
    }
    
    private void go() {//game
        // The background track is set up only when sound is on; startMusic and setting status to 1
        // happen either way.
        if (isJingYin == false) {
        	GameMusic.inItMusic(R.raw.bg);
        }
        GameMusic.startMusic();
        NinjaRushSurfaceView.status = 1;
    }

    /**
     * Stores the latest point. A move leaves isUp false, so an action fires only on the frame
     * after ACTION_UP.
     */
    public void onTouchEvent(MotionEvent event) {

        this.pointX = (int) event.getX();
        this.pointY = (int) event.getY();
        this.isUp = event.getAction() == MotionEvent.ACTION_UP;
        // A new press clears the latch that a release outside every button leaves set.
        if (event.getAction() == MotionEvent.ACTION_DOWN) this.isOnes = false;
    }

    /**
     * Mirrors the buttons: on the main page it resumes like the resume button, and on the help
     * page it returns to the main page with the same resets as the back button.
     */
    public void onKeyDown() {
        switch (state) {
            case STATE_MAIN:// game
            	go();
                break;
            case STATE_HELP:// main
                state = STATE_MAIN;
                isOnes = false;
                CTools.strY = 0;
                reSet();
                break;
        }
    }

    public static void backMenu() {
        // AlertDialog must be built and shown on the UI thread, so the dialog is posted through
        // runOnUiThread. The positive button runs logicBackMenu, while the negative button has no
        // listener and only closes the dialog.
        YActivity.activity.runOnUiThread(new Runnable() {
            public void run() {
            	new AlertDialog.Builder(YActivity.activity)
            		.setTitle("温馨提示").setMessage("是否返回主菜单？")
            		.setPositiveButton("是", 
            				new DialogInterface.OnClickListener() {
            					public void onClick(DialogInterface dialog, int which) {
            						logicBackMenu();
            					}
            				})
            		.setNegativeButton("否", null).show();
            }
        });
    }

    public static void logicBackMenu() {
        // Sets status to 0 and saves achievements, then points Game_Menu.menu[4] and [5] at the
        // music images that match the mute flag.
        NinjaRushSurfaceView.status = 0;
        UserAchieve.saveAchive(YActivity.activity);
        if (isJingYin == true) {
        	Game_Menu.menu[4] = Game_Menu.music[2];
        	Game_Menu.menu[5] = Game_Menu.music[3];
        	Game_Menu.MusicOFF();
        } else {
            // Any existing player is released and set to null before MusicON runs.
            if (GameMusic.mediaPlayer != null) {
                GameMusic.mediaPlayer.release();
                GameMusic.mediaPlayer = null;
            }
            Game_Menu.menu[4] = Game_Menu.music[0];
        	Game_Menu.menu[5] = Game_Menu.music[1];
            Game_Menu.MusicON();
        }
    }

    private void reSet() {
        this.isUp = false;
        this.pointX = 0;
        this.pointY = 0;
    }

    /**
     * Drops the bitmap references without recycling them; draw dereferences these fields, so the
     * instance must not be drawn after this.
     */
    public void free(){
        background = null;
        if(menu != null){
        	for(byte i=0; i < menu.length; i++){
        		menu[i] = null;
        	}
        	menu = null;
        }
        if(buy != null){
        	for(byte i=0; i < buy.length; i++){
        		buy[i] = null;
        	}
        	buy = null;
        }
        bmpSound = null;
        if(back != null){
        	for(byte i=0; i < back.length; i++){
        		back[i] = null;
        	}
        	back = null;
        }
    }
}
