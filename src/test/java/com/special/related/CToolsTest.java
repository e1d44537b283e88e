/*
 * Unit tests of CTools that use a canvas recording each drawn line and its baseline instead of
 * painting. They check line breaking at carets and by width, the scroll step and its wrap, and
 * asset loading through the activity that Host opens.
 */
package com.special.related;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.special.fy.Host;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CToolsTest extends Host {

    /** Keeps the lines drawn and where. */
    static class Lines extends Canvas {
        final List<String> text = new ArrayList<>();
        final List<Float> y = new ArrayList<>();

        @Override
        public void drawText(String s, float x, float y, Paint paint) {
            text.add(s);
            this.y.add(y);
        }
    }

    @Test
    public void linesBreakAtCaretsAndWhereTheyGetTooWide() {
        Paint paint = new Paint();
        paint.setTextSize(20);
        Lines canvas = new Lines();
        // The width fits 3.5 characters, so 一二三四五 breaks after three. The leading caret gives an
        // empty first line.
        CTools.drawStr(10, 50, (int) (paint.measureText("字") * 3.5f), 400, "^一二三四五^六", canvas, paint, false);
        assertEquals(Arrays.asList("", "一二三", "四五", "六"), canvas.text);
        assertEquals(50 - paint.ascent(), canvas.y.get(0), 1);
        assertEquals(paint.getFontSpacing(), canvas.y.get(3) - canvas.y.get(2), 1);
    }

    @Test
    public void aTallTextScrollsUpAndStartsOver() {
        Paint paint = new Paint();
        paint.setTextSize(20);
        int lineH = (int) paint.getFontSpacing();
        // strY is shared static state, so it is zeroed first. It must stay 0: three lines fit a
        // box three lines tall, and the four-line call has scrolling off.
        CTools.strY = 0;
        CTools.drawStr(0, 0, 500, lineH * 3, "一^二^三", new Lines(), paint, true);
        CTools.drawStr(0, 0, 500, lineH * 3, "一^二^三^四", new Lines(), paint, false);
        assertEquals(0, CTools.strY);
        Lines canvas = new Lines();
        int calls = 0;
        do {
            CTools.drawStr(0, 0, 500, lineH * 3, "一^二^三^四", canvas, paint, true);
            calls++;
        } while (CTools.strY > 0);
        // A step of 2 a call; it starts over once all four lines have passed the top.
        assertEquals(2, canvas.y.get(0) - canvas.y.get(4), 0.1);
        // Example: with lineH 26, strY reaches 104 after 52 calls, and the 53rd call takes it to
        // 106, past 104, and resets it; that is 53 calls.
        assertEquals(4 * lineH / 2 + 1, calls);
    }

    @Test
    public void anAssetGivesItsBitmapAndAMissingOneNull() {
        // tip.png is a 300 px wide asset. A missing name makes open throw an IOException, and
        // initBitmap returns null for it.
        assertEquals(300, CTools.initBitmap("tip.png").getWidth());
        assertNull(CTools.initBitmap("none.png"));
    }
}
