/*
 * End-to-end tests driven through Host. Each test opens a fresh activity whose surface is an
 * 800×480 bitmap. It then scripts taps, waits and back presses, with one game frame per wait. It
 * checks the static game state, the stored preferences, the music players and the shown text.
 * Coordinates are screen pixels of the menu, pause, game-over and help buttons, and a run left
 * alone ends on the first dagger.
 */
package com.special.fy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.special.related.CTools;
import com.special.related.GameMusic;
import com.special.related.Game_Menu;
import com.special.related.Game_Over;
import com.special.related.NinjaRushSurfaceView;
import com.special.related.Pause;
import com.special.related.XPay;

import org.junit.Test;

public class GameTest extends Host {

    /**
     * Waits for the main menu, taps the start button and lets frames pass until the run has begun.
     */
    static void play() throws Exception {
        menu();
        act("tap 690 200");
        waitFor(() -> NinjaRushSurfaceView.status == 1);
    }

    @Test
    public void startShowsTheMenuOnTheWholeLandscapeScreenWithItsMusic() {
        assertSame(game.get(), YActivity.activity);
        assertEquals(800, NinjaRushSurfaceView.screenW);
        assertEquals(480, NinjaRushSurfaceView.screenH);
        menu();
        frame();
        assertEquals(0xff3a6ea5, screen.bitmap.getPixel(300, 300));    // initbg
        assertTrue(GameMusic.mediaPlayer.isPlaying());
    }

    @Test
    public void theRunCountsUpUntilADaggerEndsIt() throws Exception {
        play();
        // Five waited frames must add exactly five meters, one per logic step.
        int meter = Pause.currentmeter;
        act("wait 5");
        assertEquals(meter + 5, Pause.currentmeter);
        waitFor(() -> NinjaRushSurfaceView.status == 3);
        // The first run of a test, left alone, ends on the dagger. The stored best then equals
        // this run, and the music player has been released.
        assertTrue(Game_Over.latestmeter > meter + 5);
        assertEquals(Pause.currentmeter, Game_Over.latestmeter);
        assertEquals(Game_Over.latestmeter, game.get().getSharedPreferences("yy_achieve", 0).getInt("meter", 0));
        assertNull(GameMusic.mediaPlayer);
    }

    @Test
    public void aJumpClearsTheDagger() throws Exception {
        play();
        // The dagger starts at x 800 and moves 12 px a frame, so after 45 frames it is near x 260.
        // A jump then, about 132 px high, is in the air while the dagger passes x 100 to 140, and
        // 76 frames bring the count past 70.
        act("wait 45");
        act("tap 400 300");
        act("wait 30");
        assertEquals(1, NinjaRushSurfaceView.status);
        assertTrue(Pause.currentmeter > 70);
    }

    @Test
    public void backPausesTheRunAndResumesItWhereItStood() throws Exception {
        play();
        act("wait 5");
        act("back");
        act("wait 3");
        assertEquals(2, NinjaRushSurfaceView.status);
        // Pausing has stopped the music, and the meter count stands still from here on.
        assertFalse(GameMusic.mediaPlayer.isPlaying());
        int meter = Pause.currentmeter;
        act("down 210 360");       // resume pressed, then released outside every button
        act("wait 1");
        act("up 50 50");
        act("wait 1");
        act("tap 400 240");        // the sound switch still answers
        act("wait 1");
        assertTrue(Pause.isJingYin);
        act("tap 400 240");
        act("wait 1");
        assertFalse(Pause.isJingYin);
        act("tap 400 360");        // help, whose back key returns to the overlay
        act("wait 2");
        act("back");
        act("wait 2");
        assertEquals(2, NinjaRushSurfaceView.status);
        act("back");
        act("wait 3");
        assertEquals(1, NinjaRushSurfaceView.status);
        assertTrue(GameMusic.mediaPlayer.isPlaying());
        // Three frames after resuming add exactly three meters, so the pause cost nothing.
        assertEquals(meter + 3, Pause.currentmeter);
    }

    @Test
    public void backToMenuFromThePauseAsksFirst() throws Exception {
        play();
        act("back");
        // The pause overlay's menu button asks first: no keeps the pause, and yes goes to the menu
        // with the menu track playing.
        act("tap 590 360");
        act("wait 1");
        act("no");
        act("wait 1");
        assertEquals(2, NinjaRushSurfaceView.status);
        act("tap 590 360");
        act("wait 1");
        act("yes");
        act("wait 1");
        assertEquals(0, NinjaRushSurfaceView.status);
        assertEquals(R.raw.menu, shadowOf(GameMusic.mediaPlayer).getSourceResId());
        assertTrue(GameMusic.mediaPlayer.isPlaying());
    }

    @Test
    public void gameOverTriesAgainFromZeroAndItsBackKeyGoesToTheMenu() throws Exception {
        play();
        waitFor(() -> NinjaRushSurfaceView.status == 3);
        // Try again starts a new run from 0, and exactly one running frame has counted since.
        act("tap 150 440");
        act("wait 2");
        assertEquals(1, NinjaRushSurfaceView.status);
        assertEquals(1, Pause.currentmeter);
        waitFor(() -> NinjaRushSurfaceView.status == 3);
        // Back on the game-over screen also asks before going to the menu.
        act("back");
        act("yes");
        act("wait 1");
        assertEquals(0, NinjaRushSurfaceView.status);
    }

    /**
     * Reads the first view in the front activity's content, which the achievement screen fills
     * with its single TextView.
     */
    static String achievements() {
        return ((TextView) ((ViewGroup) front.peek().get().findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void achievementsShowTheBestDistanceThatAShorterRunKeeps() throws Exception {
        // A first run sets the best. A short second run, left early through the pause menu, must
        // leave the shown best unchanged.
        play();
        waitFor(() -> NinjaRushSurfaceView.status == 3);
        int best = Game_Over.latestmeter;
        act("tap 400 440");
        assertEquals("最远距离：" + best + "米", achievements());
        act("back");
        // Back finishes the achievement activity, and Host puts the game back in front with its
        // surface.
        assertTrue(front.isEmpty());
        act("back");
        act("yes");
        act("tap 690 200");
        act("wait 5");
        act("back");
        act("tap 590 360");
        act("wait 1");
        act("yes");
        act("tap 690 280");
        act("wait 1");
        assertEquals("最远距离：" + best + "米", achievements());
    }

    @Test
    public void helpScrollsAndBackLeavesIt() throws Exception {
        menu();
        act("tap 90 440");
        act("wait 10");
        // The help text scrolls through the shared CTools.strY, and leaving help is expected to
        // reset it.
        assertEquals(Game_Menu.STATE_HELP, Game_Menu.state);
        assertTrue(CTools.strY > 0);
        act("back");
        assertEquals(Game_Menu.STATE_MAIN, Game_Menu.state);
        assertEquals(0, CTools.strY);
    }

    @Test
    public void quitAsksThenStopsTheLoopAndReleasesTheSounds() throws Exception {
        menu();
        act("back");
        act("wait 1");
        act("no");
        act("wait 1");
        // No keeps the loop running; after that, the quit button and yes end the process, and the
        // loop flag and the player are cleared.
        assertTrue(NinjaRushSurfaceView.flag);
        act("tap 690 440");
        act("wait 1");
        act("yes");
        assertTrue(exited);
        assertFalse(NinjaRushSurfaceView.flag);
        assertNull(GameMusic.mediaPlayer);
    }

    @Test
    public void xPayPausesTheMusicAndKeepsTheBloodAcrossARestart() throws Exception {
        menu();
        XPay.setPay(XPay.TYPE_2);
        // Choosing a pay type pauses the music. The bought count survives a restart through its
        // file, and reading with no file leaves the value as it is.
        assertFalse(GameMusic.mediaPlayer.isPlaying());
        XPay.buyBloodNum = 3;
        XPay.readBlood();            // no file yet
        assertEquals(3, XPay.buyBloodNum);
        XPay.saveBlood();
        close();
        XPay.buyBloodNum = 0;
        open();
        XPay.readBlood();
        assertEquals(3, XPay.buyBloodNum);
    }
}
