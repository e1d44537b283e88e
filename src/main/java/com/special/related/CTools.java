/*
 * Drawing helpers. One loads a bitmap from the assets of the running activity. The other lays out
 * text in a clipped box, where the shared offset strY scrolls tall text a small step on each call,
 * so the caller's frame loop drives the scroll.
 */
package com.special.related;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.special.fy.YActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CTools {
	public static int strY;			// 文字滚动的偏移

	/**
	 * 从 assets 读取图片，打不开时返回 null
	 */
	public static Bitmap initBitmap(String name) {
		try {
			InputStream is = YActivity.activity.getAssets().open(name);
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			return bmp;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 在 x, y, w, h 框内绘制文字：'^' 换行，超过宽度 w 的行在字之间折行，框外不绘制。
	 * b 为 true 且文字高于 h 时，每次调用上移一步，全部移出后从头开始。
	 */
	public static void drawStr(int x, int y, int w, int h, String str, Canvas canvas, Paint paint, boolean b) {
		// Lines are filled greedily: a character joins the current line unless it would make the
		// line wider than w. An empty line still takes its first character, even if that character
		// alone is wider.
		ArrayList<String> lines = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '^') {
				lines.add(line.toString());
				line.setLength(0);
				continue;
			}
			if (line.length() > 0 && paint.measureText(line.toString() + c) > w) {
				lines.add(line.toString());
				line.setLength(0);
			}
			line.append(c);
		}
		lines.add(line.toString());
		int lineH = (int) paint.getFontSpacing();
		// Subtracting the negative ascent puts the first baseline where the glyph tops sit at y.
		int tempY = y - (int) paint.ascent();
		// Example: 4 lines of 25 px in a 75 px box move up 2 px per call, and once the offset
		// passes 100 it goes back to 0.
		if (b && lines.size() * lineH > h) {
			tempY -= strY;
			strY += 2;
			if (strY > lines.size() * lineH) {
				strY = 0;
			}
		}
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
		for (int i = 0; i < lines.size(); i++) {
			canvas.drawText(lines.get(i), x, tempY + i * lineH, paint);
		}
		canvas.restore();
	}
}
