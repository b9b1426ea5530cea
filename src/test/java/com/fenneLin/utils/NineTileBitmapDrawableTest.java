/*
 * Checks NineTileBitmapDrawable in native graphics mode. Tiling gives an X repeat mode, bounds are
 * forced to the whole display, and drawing puts the edge bitmaps down both sides with the tiled
 * centre between them.
 */
package com.fenneLin.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NineTileBitmapDrawableTest {

	private static Bitmap solid(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	@Test
	public void spansTheDisplayTilesAndDrawsBothEdges() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int w = res.getDisplayMetrics().widthPixels, h = res.getDisplayMetrics().heightPixels;
		NineTileBitmapDrawable d = new NineTileBitmapDrawable(res, solid(4, 4, Color.BLUE), true);
		assertEquals(Shader.TileMode.REPEAT, d.getTileModeX());
		assertNull(new NineTileBitmapDrawable(res, solid(4, 4, Color.BLUE), false).getTileModeX());
		d.SetEdgeBitmap(solid(3, 7, Color.RED), solid(3, 7, Color.GREEN));
		// The requested bounds are ignored; getBounds reports the full display size instead.
		d.setBounds(10, 20, 30, 40);
		assertEquals(new Rect(0, 0, w, h), d.getBounds());

		Bitmap out = solid(w, h, Color.BLACK);
		d.draw(new Canvas(out));
		// x 1 and w - 2 fall inside the 3-pixel red and green edges. Checking the top, middle and
		// bottom rows shows each edge covers the full height.
		for (int y : new int[] {0, h / 2, h - 1}) {
			assertEquals(Color.RED, out.getPixel(1, y));
			assertEquals(Color.GREEN, out.getPixel(w - 2, y));
			assertEquals(Color.BLUE, out.getPixel(w / 2, y));
		}
	}
}
