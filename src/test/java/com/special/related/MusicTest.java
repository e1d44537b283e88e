/*
 * Robolectric tests that drive the game through Host's menu and act helpers, then read GameMusic's
 * static media player and shadowed sound pool to check what is heard. One checks that muting stops
 * all sound and unmuting restarts the menu track; the other checks that a run swaps tracks and
 * plays effects.
 */
package com.special.related;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.special.fy.Host;
import com.special.fy.R;

import org.junit.Test;

public class MusicTest extends Host {

    @Test
    public void theMusicButtonMutesEverySoundAndUnmutes() throws Exception {
        menu();
        act("tap 690 360");
        act("wait 1");
        assertTrue(Pause.isJingYin);
        assertNull(GameMusic.mediaPlayer);
        // Clearing the recorded plays makes the later checks see only sounds requested after
        // muting.
        shadowOf(GameMusic.soundPool).clearPlayed();
        act("tap 690 280");        // achievements, whose button would click
        act("wait 1");
        act("back");
        assertFalse(shadowOf(GameMusic.soundPool).wasResourcePlayed(R.raw.button));
        act("tap 690 200");        // a muted run: no music, no running loop
        act("wait 3");
        assertEquals(1, NinjaRushSurfaceView.status);
        assertNull(GameMusic.mediaPlayer);
        assertFalse(shadowOf(GameMusic.soundPool).wasResourcePlayed(R.raw.run));
        act("back");
        // Leaves the run and confirms, so the same menu tap can toggle sound back on.
        act("tap 590 360");
        act("wait 1");
        act("yes");
        act("wait 1");
        act("tap 690 360");
        act("wait 1");
        assertFalse(Pause.isJingYin);
        assertEquals(R.raw.menu, shadowOf(GameMusic.mediaPlayer).getSourceResId());
        assertTrue(GameMusic.mediaPlayer.isPlaying());
    }

    @Test
    public void aRunSwapsTheMenuMusicForItsOwnAndPlaysItsEffects() throws Exception {
        menu();
        assertEquals(R.raw.menu, shadowOf(GameMusic.mediaPlayer).getSourceResId());
        act("tap 690 200");
        act("wait 3");
        assertEquals(R.raw.bg, shadowOf(GameMusic.mediaPlayer).getSourceResId());
        assertTrue(GameMusic.mediaPlayer.isPlaying());
        assertTrue(shadowOf(GameMusic.soundPool).wasResourcePlayed(R.raw.run));
        // A tap during the run should request the wind effect from the sound pool.
        act("tap 400 300");
        assertTrue(shadowOf(GameMusic.soundPool).wasResourcePlayed(R.raw.wind));
    }
}
