/*
 * Base class for the game tests and the start command, running the app under Robolectric with
 * native graphics. It gives the game's SurfaceView a holder backed by a bitmap the size of the
 * view. It paces the game thread with two semaphores: the game posts a frame, then blocks until
 * the test thread releases the next one. Around that, it keeps a stack of activities started in
 * front of the game, replays touches, back presses and dialog answers, saves screenshots, and
 * turns a text line into one of these actions. open and close wrap each test, so every test gets a
 * fresh activity and audio state.
 */
package com.special.fy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.special.related.GameMusic;
import com.special.related.Game_Menu;
import com.special.related.Pause;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of Android under Robolectric, for the tests and the start command: the
 * window's surface that Robolectric's SurfaceView stand-in lacks (a canvas over a bitmap of the
 * view's size, one frame at a time, like a display), media info for the raw sounds, touches, the
 * back key, answers to dialogs, and started activities opened in front. It calls nothing in the
 * game but what Android would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Host {

    /** SurfaceView's window surface, given to the view as its holder. */
    @Implements(SurfaceView.class)
    public static class Window extends ShadowSurfaceView {
        /**
         * One holder per shadowed view, which tests reach through Shadow.extract.
         */
        final Screen screen = new Screen();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // With getHolder replaced, the game's addCallback, lockCanvas and unlockCanvasAndPost
            // all land on this Screen.
            return screen;
        }
    }

    /** A surface that hands out its bitmap and, once a frame is posted, holds the drawer until the next frame. */
    static class Screen implements SurfaceHolder {
        /**
         * A copy-on-write list, so iterating it while a callback is added or removed does not
         * throw.
         */
        final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        /**
         * posted counts the frames the game has finished, and next lets the game go on after one.
         * Both start at 0, so the first post blocks until the test asks for a frame.
         */
        final Semaphore next = new Semaphore(0), posted = new Semaphore(0);
        volatile Bitmap bitmap;
        volatile Thread drawer;

        public void addCallback(Callback callback) { callbacks.add(callback); }
        public void removeCallback(Callback callback) { callbacks.remove(callback); }
        /**
         * No bitmap means no surface: lockCanvas returns null and the game skips drawing.
         */
        public Canvas lockCanvas() { Bitmap b = bitmap; return b == null ? null : new Canvas(b); }
        public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        /**
         * Handshake: tell the test that a frame is done, then wait for next. After hide the bitmap
         * is null, so the game thread no longer waits and surfaceDestroyed's join can end.
         */
        public void unlockCanvasAndPost(Canvas canvas) {
            drawer = Thread.currentThread();
            posted.release();
            if (bitmap != null) next.acquireUninterruptibly();
        }
        public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        public Surface getSurface() { return null; }
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
    }

    /**
     * game is the game activity, and front holds the activities started over it, newest first.
     * dialog is the last dialog seen showing, and exited records a dialog answer that tried to end
     * the process.
     */
    static ActivityController<YActivity> game;
    static final Deque<ActivityController<? extends Activity>> front = new ArrayDeque<>();
    static View view;
    static Screen screen;
    static Dialog dialog;
    static boolean exited;

    @Before
    public void open() throws Exception {
        // A new process: the state a test left behind is dropped.
        GameMusic.releaseMusic();
        GameMusic.releaseSound();
        Pause.isJingYin = false;
        Pause.currentmeter = 0;
        exited = false;
        dialog = null;
        // Robolectric's MediaPlayer needs media info for a data source before MediaPlayer.create
        // can prepare it. Every raw resource gets one under its android.resource URI: 1000 ms
        // long, with no preparation delay.
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.special.fy/" + f.getInt(null)),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // setup takes the activity from create to visible, so the view has its size; the surface
        // comes only with show.
        game = Robolectric.buildActivity(YActivity.class).setup();
        view = ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        screen = ((Window) Shadow.extract(view)).screen;
        show();
    }

    @After
    public void close() {
        while (!front.isEmpty()) front.pop().pause().stop().destroy();
        hide();
        game.pause().stop().destroy();
    }

    /** The window gives the view its surface and shows the first frame. */
    static void show() {
        // Permits left over from an earlier surface would let the game or the test run a frame
        // ahead, so both are cleared first.
        screen.next.drainPermits();
        screen.posted.drainPermits();
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        screen.bitmap = b;
        // surfaceCreated starts the game thread, and posted then waits for its first frame, so
        // show returns with one frame drawn.
        for (SurfaceHolder.Callback c : screen.callbacks) {
            c.surfaceCreated(screen);
            c.surfaceChanged(screen, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        }
        posted();
    }

    static void hide() {
        // A second call finds no bitmap and does nothing.
        if (screen.bitmap == null) return;
        // The bitmap goes first so the game thread stops after its current post. The extra permit
        // frees it if it is blocked now, and surfaceDestroyed then joins it.
        screen.bitmap = null;
        screen.next.release();
        for (SurfaceHolder.Callback c : screen.callbacks) c.surfaceDestroyed(screen);
    }

    /** One frame passes: the game draws it, then the main thread runs what was posted to it. */
    static void frame() {
        // With no surface, as while another activity is in front, only the main looper runs.
        if (screen.bitmap != null) {
            screen.next.release();
            posted();
        } else {
            idle();
        }
    }

    static void posted() {
        try {
            // Ten seconds without a post fails the test instead of hanging it.
            if (!screen.posted.tryAcquire(10, TimeUnit.SECONDS)) throw new AssertionError("the game drew no frame");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    static void idle() {
        // Runs 50 ms of the main looper's clock, the game's frame time, so posted messages,
        // dialogs and activity starts take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a newly shown dialog is recorded, so dialog remains the one that answers and back
        // act on.
        if (d != dialog && d != null && d.isShowing()) {
            dialog = d;
            System.out.println("dialog: " + shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage());
        }
        Activity top = front.isEmpty() ? game.get() : front.peek().get();
        Intent started = shadowOf(top).getNextStartedActivity();
        // A started activity is pushed in front. The one below is paused and stopped, and if it is
        // the game, its surface is taken away in between, as for a window going behind.
        if (started != null) {
            System.out.println("activity started: " + started.getComponent().getShortClassName());
            ActivityController<? extends Activity> c = front.isEmpty() ? game : front.peek();
            c.pause();
            if (front.isEmpty()) hide();
            c.stop();
            try {
                front.push(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        } else if (top.isFinishing() && !front.isEmpty()) {
            System.out.println("activity closed: " + top.getLocalClassName());
            front.pop().pause().stop().destroy();
            (front.isEmpty() ? game : front.peek()).restart().resume();
            if (front.isEmpty()) show();
        }
    }

    static void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        // Both times are now, so each touch is a single event with no duration; it goes to the
        // front activity, and the looper runs afterwards.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        (front.isEmpty() ? game.get() : front.peek().get()).dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    static void back() {
        // A key press is a down and an up; a showing dialog receives them before any activity, as
        // its window is on top.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
            if (dialog != null && dialog.isShowing()) dialog.dispatchKeyEvent(e);
            else (front.isEmpty() ? game.get() : front.peek().get()).dispatchKeyEvent(e);
        }
        idle();
    }

    /** Presses a button of the dialog on screen; the game may exit the process through it. */
    @SuppressWarnings("removal")
    static void answer(int which) {
        // For the click, a security manager turns System.exit into a SecurityException and allows
        // everything else, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) {}
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            ((AlertDialog) dialog).getButton(which).performClick();
            idle();
        } catch (RuntimeException e) {
            // The exception may arrive wrapped, so the whole cause chain is searched; anything
            // else is rethrown.
            for (Throwable t = e; t != null; t = t.getCause()) exited |= t instanceof SecurityException;
            if (!exited) throw e;
            System.out.println("process exited");
        } finally {
            // Removed in every case, so later code runs without the manager.
            System.setSecurityManager(null);
        }
    }

    /** The screen as it is now, the game's surface or the activity in front, with a dialog over it. */
    static void shot(String name) throws IOException {
        Bitmap b;
        if (front.isEmpty()) {
            // A copy, so the saved image stays as it is at this moment.
            b = screen.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            View decor = front.peek().get().getWindow().getDecorView();
            b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(b));
        }
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            Canvas c = new Canvas(b);
            // The dialog's window is drawn centred over the screen.
            c.translate((b.getWidth() - decor.getWidth()) / 2f, (b.getHeight() - decor.getHeight()) / 2f);
            decor.draw(c);
        }
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: target/" + name + ".png");
    }

    /** Frames pass until the condition holds. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        // The condition is checked before each frame, giving up after 300 frames, which is 15 s of
        // game time at 50 ms a frame.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 300) throw new AssertionError("the game never got there");
            frame();
        }
    }

    /** Frames pass until the logo, where it shows, has made way for the main menu. */
    protected static void menu() {
        waitFor(() -> Game_Menu.state == Game_Menu.STATE_MAIN);
    }

    /** One action of the start command's file. */
    protected static void act(String line) throws IOException {
        // Words are split on runs of whitespace; a blank line gives one empty word and does
        // nothing.
        String[] w = line.trim().split("\\s+");
        System.out.println("> " + line.trim());
        switch (w[0]) {
            case "tap":
                // One frame passes between down and up, so the game runs a frame with the press
                // held.
                touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                frame();
                touch(MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                break;
            case "down":
                touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                break;
            case "up":
                touch(MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                break;
            case "back":
                back();
                break;
            case "wait":
                // wait n lets n frames pass, each 50 ms of game time.
                for (int i = Integer.parseInt(w[1]); i > 0; i--) frame();
                break;
            case "shot":
                shot(w[1]);
                break;
            case "yes":
                answer(AlertDialog.BUTTON_POSITIVE);
                break;
            case "no":
                answer(AlertDialog.BUTTON_NEGATIVE);
                break;
            default:
                if (!w[0].isEmpty()) throw new IllegalArgumentException("unknown action: " + line);
        }
    }
}
