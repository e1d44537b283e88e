/*
 * Runs the game's start menu as a small state machine held in the static state field: a timed logo
 * screen, then a main screen, plus help and about overlays. A surface view is expected to call
 * draw() every frame and forward touches to onTouchEvent(), which only records the point and
 * whether it was a release. Each draw pass then hit-tests every visible button against that point,
 * swaps to its pressed image, and plays a click once per press. On release it acts and calls
 * reSet(). Background music and the exit dialog are static helpers shared with other screens
 * through GameMusic and YActivity.
 */
package com.special.related;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.special.fy.R;
import com.special.fy.UserAchieve;
import com.special.fy.YActivity;

import java.io.IOException;
import java.io.InputStream;

public class Game_Menu 
{
    /**
     * Current screen, one of the STATE_ constants; static, so other classes can read it and every
     * instance shares it.
     */
    public static byte state;			// 游戏主界面状态				
    /**
     * Four buttons stored as up/down pairs: image 2k is the normal look of button k and 2k+1 its
     * pressed look. Slots 4 and 5 alias entries of music instead of owning bitmaps.
     */
    public static Bitmap[] menu;		// 菜单
    private static Context context;
    /**
     * Sound-toggle images in the order on-up, on-down, off-up, off-down; the constructor and the
     * toggle copy a pair of them into menu[4] and menu[5].
     */
    public static Bitmap[] music;
    public static final byte STATE_MAIN = 0;
    public static final byte STATE_HELP = 2;
    public static final byte STATE_ABOUT = 4;
    public static final byte STATE_LOGO = 6;

    /**
     * Static, so the logo shows only for the first Game_Menu built in the process; drawLogo clears
     * it.
     */
    public static boolean isFirst = true;	// 标记是否是第一次游戏

    private Bitmap bmpGround;			// 主背景
    private Bitmap helpGround;			// 帮助背景
    /**
     * Help, about and more-game buttons as up/down pairs, indexed like menu.
     */
    private Bitmap[] helpAboutMore;
    private Bitmap[] back;
    private Matrix matrix;
    private Rect rectGround;
    /**
     * Last touch point; the draw methods hit-test against it on the next frame.
     */
    private int pointX;
    private int pointY;
    /**
     * True only when the last event was ACTION_UP; a button acts only on a release inside it.
     */
    private boolean isUp;
    private boolean isOnes;			// 标记是否为按下后的第一运行，主要为了播放音效

    /**
     * Static frame counter for the logo; it is never reset, so a later logo pass would not restart
     * the count.
     */
    private static byte logoCount;

    /**
     * Draws one logo frame. The counter is post-incremented, so the comparison sees its old value:
     * it first exceeds 45 on the 47th call. At that point the state flips to main and draw() stops
     * routing here from the next frame.
     */
    public static void drawLogo(Canvas canvas, Paint paint){
        if(logoCount++ > 45){
            bmpLogo_CP = null;
            isFirst = false;
            state = STATE_MAIN;
        }
        // Loads the image lazily on the first call. It is reloaded right after being cleared
        // above, so the closing frame still has a bitmap to draw.
        if(bmpLogo_CP == null){
            bmpLogo_CP = CTools.initBitmap("tip.png");
        }
        // Subtraction binds tighter than >>, so this centers the image; for example, with an
        // 800-wide screen and a 300-wide image, (800-300)>>1 = 250.
        int tempX = NinjaRushSurfaceView.screenW-bmpLogo_CP.getWidth()>>1;
        int tempY = NinjaRushSurfaceView.screenH-bmpLogo_CP.getHeight()>>1;
        canvas.drawBitmap(bmpLogo_CP, tempX, tempY, paint);
    }

    private static Bitmap bmpLogo_CP;

    /**
     * 游戏帮助内容
     */
    public static String strHelp = "^操作帮助:^^1.点击“飞镖按键”发射飞镖。^^2.触摸屏幕进行跳跃，连续点击可实现二段跳跃。^^3.点击屏幕后向右滑动，可进行加速。^^4.拾一定数量“飞镖”后会自动施放特殊技技能。^^5.拾取“生命”后可增加一次被攻击次数。^^6.地面有凸起的匕首，若不小心躲避会对角色造成伤害。^^7.黑衣武士为敌对势力怪物，若不使用飞镖将其击倒，触碰后即会对角色造成伤害。";
    /**
     * 关于我们
     */
    private String strAbout = "^发行商:样例互娱（样例）工作室^^版本:V1.0^^客服电话:000-00000000^^客服邮箱:support@mail.example^^样例互娱为"+YActivity.activity.getString(R.string.app_name)+"的软件著作权人，样例互娱授权样例互娱在中国大陆从事本游戏的商业运营，样例互娱同时负责处理本游戏运营的相关客户服务及技术支持";
    private Bitmap gameName;


    /**
     * Loads every menu bitmap with the given decode options and picks the start state. It also
     * stores the context statically, which MusicON() needs, so it must run before any MusicON
     * call.
     */
    public Game_Menu(Context _context, BitmapFactory.Options ops) 
    {
        context = _context;

        // 初始化主界面背景图片
        bmpGround = BitmapFactory.decodeResource(context.getResources(), R.drawable.initbg, ops);
        // 初始化帮助背景图片
        helpGround = BitmapFactory.decodeResource(context.getResources(), R.drawable.help_ground, ops);
        // 初始化声音图片
        music = new Bitmap[4];
        music[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_on_up, ops);
        music[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_on_down, ops);
        music[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_off_up, ops);
        music[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_off_down, ops);
        // 初始化主界面菜单图片
        menu = new Bitmap[8];
        for(byte i=0;i<menu.length;i++)
        {
            // Cases 4 and 5 leave this placeholder unused, because the test below skips decoding
            // for them.
            int temp = -99;
            switch(i)
            {
                case 0:
                    temp = R.drawable.play_up;			// 开始游戏
                    break;
                case 1:
                    temp = R.drawable.play_down;
                    break;
                case 2:
                    temp = R.drawable.achi_up;			// 成就
                    break;
                case 3:
                    temp = R.drawable.achi_down;
                    break;
                case 4:
                    // Pause.isJingYin true means sound is off: the off images are shown and the
                    // music is not started below.
                    menu[i] = music [Pause.isJingYin?2:0];	// 背景音乐开关
                    break;
                case 5:
                    menu[i] = music [Pause.isJingYin?3:1];	// 背景音乐开关
                    break;
                case 6:
                    temp = R.drawable.over_quit_up;		// 退出游戏
                    break;
                case 7:
                    temp = R.drawable.over_quit_down;
                    break;
            }
            if(i!=4&&i!=5)			// 音乐开关图片已从 music 中取得
            {
                menu[i] = BitmapFactory.decodeResource(context.getResources(), temp, ops);
            }
        }
        helpAboutMore = new Bitmap[6];
        for(byte i=0;i<helpAboutMore.length;i++)
        {
            int temp = 0;
            switch(i)
            {
                case 0:
                    temp = R.drawable.help_up;
                    break;
                case 1:
                    temp = R.drawable.help_down;
                    break;
                case 2:
                    temp = R.drawable.about_up;
                    break;
                case 3:
                    temp = R.drawable.about_down;
                    break;
                case 4:
                    temp = R.drawable.moregame_up;
                    break;
                case 5:
                    temp = R.drawable.moregame_down;
                    break;
            }
            helpAboutMore[i] = BitmapFactory.decodeResource(context.getResources(), temp, ops);
        }
        back = new Bitmap[2];
        back[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.back_up, ops);
        back[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.back_down, ops);
        // Starts the menu loop unless sound is muted.
        if(!Pause.isJingYin)
            MusicON();		// 开启音乐
        state = STATE_MAIN;		// 初始情况为主界面
        // The first menu shown in the process opens on the logo instead of the main screen.
        if(isFirst)
            state = STATE_LOGO;
        matrix = new Matrix();
        rectGround = new Rect(0,0,NinjaRushSurfaceView.screenW,NinjaRushSurfaceView.screenH);
        // The title image comes from the assets folder, not the resources. On an IOException,
        // gameName stays null.
        try{
        	 InputStream is = YActivity.activity.getAssets().open("OpeningAnimation/g_game_title.png");
             gameName = BitmapFactory.decodeStream(is);
             is.close();
        }catch (IOException e) {
			e.printStackTrace();
		}
    }

    public void draw(Canvas canvas,Paint paint)
    {
        // The logo replaces the whole frame, so neither the background nor the title is drawn
        // beneath it.
        if(state == STATE_LOGO){
            drawLogo(canvas, paint);
            return;
        }
    	//绘制菜单背景
        canvas.drawBitmap(bmpGround, null, rectGround, paint);
        //绘制游戏名
        canvas.save();
        // Title coordinates are laid out for an 800x480 design. For example, on 1280x720 the scale
        // is 1.6 by 1.5, so (40,30) lands at (64,45). save/restore keeps this scale from affecting
        // the buttons drawn afterwards.
        canvas.scale(rectGround.right/800f, rectGround.bottom/480f);
        canvas.drawBitmap(gameName, 40, 30, paint);
        canvas.restore();
        switch(state)
        {
            case STATE_MAIN:			//进入菜单第一层	
                drawMain(canvas, paint);
                break;
            case STATE_HELP:
                drawHelp(canvas, paint);
                break;
            case STATE_ABOUT:
                drawAbout(canvas, paint);
                break;
        }
    }

    /**
     * Lays out the four main buttons as a right-aligned column, then the help row at the bottom
     * left, handling hover and release for each.
     */
    private void drawMain(Canvas canvas, Paint paint) {
        int tempW = menu[0].getWidth();
        int tempH = menu[0].getHeight();
        int tempX = NinjaRushSurfaceView.screenW-tempW-10;
        // The column starts four button-heights above the bottom and moves down one height per
        // button. For example, with screenH 480 and height 80, the rows sit at y = 160, 240, 320
        // and 400, ending at the screen edge. Every button is assumed to be as big as menu[0].
        int tempY = NinjaRushSurfaceView.screenH-tempH*4;
        Rect tempRect = new Rect(tempX,tempY,tempX+tempW,tempY+tempH);
        for(byte i=0;i<menu.length/2;i++)
        {
            // The rotation and scale only tilt and size the drawn image; hit-testing below still
            // uses the untransformed rectangle.
            matrix.setTranslate(tempX, tempY);
            switch(i)
            {
                case 0:
                    matrix.postRotate(-5, tempW/2+tempX, tempH/2+tempY);
                    matrix.postScale(1.04f,1.04f,tempX+tempW,tempY);
                    break;
                case 1:
                    matrix.postRotate(3, tempW/2+tempX, tempH/2+tempY);
                    matrix.postScale(0.85f,0.85f,tempX+tempW,tempY+tempH);
                    break;
                case 2:
                    matrix.postRotate(-4, tempW/2+tempX, tempH/2+tempY);
                    matrix.postScale(0.9f,0.9f,tempX+tempW,tempY+tempH);
                    break;
                case 3:
                    matrix.postScale(0.95f,0.95f,tempW/2+tempX,tempH/2+tempY);
                    break;
            }
            tempRect.set(tempX,tempY,tempX+tempW,tempY+tempH);
            // Pressed means the stored touch point lies inside this button's rectangle, which
            // holds both while the finger is down and on the release frame.
            boolean tempB = tempRect.contains(pointX, pointY);
            canvas.drawBitmap(menu[i*2+(tempB?1:0)], matrix, paint);
            // isOnes 保证按住期间选中音效只播放一次
            if(tempB)
            {
                // isOnes latches after the first hovered frame, so holding a finger on a button
                // clicks only once.
                if(!isOnes)
                {
                    // 播放选中音效
                    GameMusic.playSound(R.raw.button, 0);
                    isOnes = true;
                }
                if(isUp)
                {
                    switch(i)
                    {
                        case 0:
                            // -1 is read by NinjaRushSurfaceView to leave the menu and start play.
                            NinjaRushSurfaceView.status = -1;	// 开始游戏
                            break;
                        case 1:
                            Intent intent=new Intent(context,UserAchieve.class);
                            context.startActivity(intent);		// 成就
                            break;
                        case 2:
                            // Flips mute, then repoints slots 4 and 5 at the matching pair of
                            // music images so the button shows the new setting from the next
                            // frame.
                            Pause.isJingYin = !Pause.isJingYin;	// 背景音乐开关
                            if(Pause.isJingYin)
                            {
                                menu[4] = music[2];			// 关闭音乐 的显示图片
                                menu[5] = music[3];
                                MusicOFF();
                            }else
                            {
                                menu[4] = music[0];			// 开启音乐 的显示图片
                                menu[5] = music[1];
                                MusicON();
                            }
                            break;
                        case 3:							// 退出游戏
                            outGame();
                            break;
                    }
                    isOnes = false;
                    // Clearing the point and the release flag stops the same release from
                    // triggering another button later in this loop or on the next frame.
                    reSet();
                }
            }
            tempY+=tempH;
        }
        tempX = 10;
        tempY = NinjaRushSurfaceView.screenH-helpAboutMore[0].getHeight()-10;
        for(byte i=0;i<helpAboutMore.length/2;i++)
        {
            // Index 1 skips the whole step, including the tempX advance, so the pair after it
            // starts where it would have started.
            if(i==1)
                continue;
            tempW = helpAboutMore[i*2].getWidth();
            tempH = helpAboutMore[i*2].getHeight();
            matrix.setTranslate(tempX, tempY);
            switch(i)
            {
                case 0:
                    matrix.postRotate(-4, tempW/2+tempX, tempH/2+tempY);
                    break;
                case 1:
                    matrix.postRotate(3, tempW/2+tempX, tempH/2+tempY);
                    matrix.postScale(0.9f, 0.9f, tempX+tempW, tempY+tempH);
                    break;
            }
            tempRect.set(tempX,tempY,tempX+tempW,tempY+tempH);
            boolean tempB = tempRect.contains(pointX, pointY);
            // Index 2 gets a rectangle but leaves before drawing or acting, so only index 0 is
            // drawn and handled in this row.
            if(i==2)continue;
            canvas.drawBitmap(helpAboutMore[i*2+(tempB?1:0)], matrix, paint);
            if(tempB)
            {
                if(!isOnes)
                {
                    GameMusic.playSound(R.raw.button, 0);
                    isOnes = true;
                }
                if(isUp)
                {
                    switch(i)
                    {
                        case 0:
                            state = STATE_HELP;
                            break;
                        case 1:
                            state = STATE_ABOUT;
                            break;
                    }
                    isOnes = false;
                    reSet();
                }
            }
            tempX +=tempW;
        }
    }

    /**
     * Back-key handling: on the main screen it asks to quit; from help or about it returns to the
     * main screen, resetting the same state as the on-screen back button.
     */
    public void onKeyDown()
    {
        switch(state)
        {
            case STATE_MAIN:
                outGame();
                break;
            case STATE_HELP:
            case STATE_ABOUT:
                state = STATE_MAIN;
                isOnes = false;
                CTools.strY = 0;
                reSet();
                break;
        }
    }

    /**
     * Pauses through YActivity first, then asks for confirmation. AlertDialog must be built on the
     * UI thread, so the dialog is posted there whatever thread calls this.
     */
    public static void outGame()
    {
        YActivity.onPauseYY();
        YActivity.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(YActivity.activity).setTitle("警告")
                        .setMessage("是否退出游戏？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming stops the surface loop flag and releases every GameMusic
                        // player before ending the process.
                        NinjaRushSurfaceView.flag = false;
                        GameMusic.releaseMusic();
                        GameMusic.releaseSound();
                        GameMusic.releaseRun();
                        GameMusic.releaseWind();
                        System.exit(0);
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining resumes only when status is 1; in any other status nothing is
                        // resumed here.
                        switch(NinjaRushSurfaceView.status)
                        {
                            case 1:
                                YActivity.onResumeYY();
                                break;
                        }
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Returning true consumes every key, including back, so only the two
                        // buttons can close the dialog.
                        return true;
                    }
                }).show();
            }
        });
    }

    private void drawHelp(Canvas canvas, Paint paint) {
        // 0x88 in the alpha byte darkens the menu behind the panel to about half brightness.
        canvas.drawColor(0x88000000);// 遮罩
        int tempW = helpGround.getWidth();
        int tempH = helpGround.getHeight();
        int tempX = NinjaRushSurfaceView.screenW-tempW>>1;
        int tempY = NinjaRushSurfaceView.screenH-tempH>>1;
        Rect tempRect = new Rect(tempX,tempY,tempX+tempW,tempY+tempH);
        canvas.drawBitmap(helpGround, null, tempRect, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(25);			// 设置字体颜色、大小以及对齐方式
        paint.setTextAlign(Align.LEFT);
        // The text box is inset 30 from the left and 40 from the top, and is 40 narrower and 80
        // shorter than the panel; the last argument is passed straight to CTools.drawStr.
        CTools.drawStr(tempX+30, tempY+40, tempW-40, tempH-80, strHelp, canvas, paint, true);	// 绘制帮助内容
        tempW = back[0].getWidth()-10;
        tempH = back[0].getHeight();
        // The back button is drawn into a rectangle 10 pixels narrower than its bitmap, so it is
        // squeezed slightly and sits flush with the bottom-right corner.
        tempX = NinjaRushSurfaceView.screenW-tempW;
        tempY = NinjaRushSurfaceView.screenH-tempH;
        tempRect.set(tempX,tempY,tempX+tempW,tempY+tempH);
        boolean tempB = tempRect.contains(pointX, pointY);
        canvas.drawBitmap(back[tempB?1:0], null, tempRect, paint);
        if(tempB)
        {
            if(!isOnes)
            {
                GameMusic.playSound(R.raw.button, 0);
                isOnes = true;
            }
            if(isUp)
            {
                // Release on back returns to the main screen and zeroes CTools.strY, as onKeyDown
                // does.
                state = STATE_MAIN;
                isOnes = false;
                CTools.strY = 0;
                reSet();
            }
        }
    }
    /**
     * Same layout and back handling as drawHelp, but with the about text and a box 60 narrower
     * than the panel instead of 40.
     */
    private void drawAbout(Canvas canvas, Paint paint) {
        canvas.drawColor(0x88000000);// 遮罩
        int tempW = helpGround.getWidth();
        int tempH = helpGround.getHeight();
        int tempX = NinjaRushSurfaceView.screenW-tempW>>1;
        int tempY = NinjaRushSurfaceView.screenH-tempH>>1;
        Rect tempRect = new Rect(tempX,tempY,tempX+tempW,tempY+tempH);
        canvas.drawBitmap(helpGround, null, tempRect, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(25);
        paint.setTextAlign(Align.LEFT);
        CTools.drawStr(tempX+30, tempY+40, tempW-60, tempH-80, strAbout, canvas, paint, true);
        tempW = back[0].getWidth()-10;
        tempH = back[0].getHeight();
        tempX = NinjaRushSurfaceView.screenW-tempW;
        tempY = NinjaRushSurfaceView.screenH-tempH;
        tempRect.set(tempX,tempY,tempX+tempW,tempY+tempH);
        boolean tempB = tempRect.contains(pointX, pointY);
        canvas.drawBitmap(back[tempB?1:0], null, tempRect, paint);
        if(tempB)
        {
            if(!isOnes)
            {
                GameMusic.playSound(R.raw.button, 0);
                isOnes = true;
            }
            if(isUp)
            {
                state = STATE_MAIN;
                isOnes = false;
                CTools.strY = 0;
                reSet();
            }
        }
    }
	
    /**
     * 游戏主菜单逻辑
     */
    public void logic() 
    {
    }
	
	
    /**
     * 主界面触屏事件回调方法
     */
    public void onTouchEvent(MotionEvent event) 
    {
        // Coordinates are truncated to whole pixels to match the integer Rect hit tests.
        pointX=(int)event.getX();
        pointY=(int)event.getY();
        isUp = event.getAction()==MotionEvent.ACTION_UP;
        // A new press clears the latch that a release outside every button leaves set.
        if(event.getAction()==MotionEvent.ACTION_DOWN) isOnes = false;
    }
	
    /**
     * 重置Menu状态
     */
    private void reSet()
    {
        // Called after every button action so the stored release is consumed once and the point no
        // longer matches a button.
        isUp = false;
        pointX = pointY = 0;
    }

    /**
     * 开启背景音乐
     */
    public static void MusicON() 
    {
        // Creates the shared looping player on first use or after MusicOFF; otherwise it resumes
        // the existing one.
        if(GameMusic.mediaPlayer==null)
        {
            GameMusic.mediaPlayer =MediaPlayer.create(context, R.raw.menu);
            GameMusic.mediaPlayer.setLooping(true);
        }
        GameMusic.mediaPlayer.start();
    }
	
    /**
     * 关闭背景音乐
     */
    public static void MusicOFF() 
    {
        // Releases the player and nulls it, so the next MusicON builds a new one instead of
        // restarting a released player.
        if(GameMusic.mediaPlayer!=null)
        {
            GameMusic.mediaPlayer.stop();
            GameMusic.mediaPlayer.release();
            GameMusic.mediaPlayer = null;
        }
    }

    /**
     * 卸载当前主菜单资源
     */
    public void free() 
    {
        // Drops references so the bitmaps can be collected. menu and music are static, so this
        // clears them for every instance, and draw() must not run again on this menu afterwards.
        bmpGround = null;
        helpGround = null;
        if(menu!=null){
            for(byte i=0;i<menu.length;i++){
                menu[i] = null;
            }
            menu = null;
        }
        // Clearing music also covers menu[4] and menu[5], which only alias its entries.
        if(music!=null){
            for(byte i=0;i<music.length;i++){
                music[i] = null;
            }
            music = null;
        }
        if(helpAboutMore!=null){
            for(byte i=0;i<helpAboutMore.length;i++){
                helpAboutMore[i] = null;
            }
            helpAboutMore = null;
        }
        if(back!=null){
            for(byte i=0;i<back.length;i++){
                back[i] = null;
            }
            back = null;
        }
        if(matrix!=null){
            matrix.reset();
            matrix = null;
        }
        rectGround = null;
        gameName = null;
    }
}
