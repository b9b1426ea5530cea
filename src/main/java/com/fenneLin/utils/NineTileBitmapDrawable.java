/*
 * Paints a bitmap across the whole screen, tiled in both directions when asked, then draws
 * optional left and right edge strips stacked down its bounds. SetEdgeBitmap supplies the strips,
 * and onBoundsChange pins the bounds to the display size from the stored Resources before draw
 * uses them.
 */
package com.fenneLin.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

public class NineTileBitmapDrawable extends BitmapDrawable {
	Bitmap iLeftEdgeBitmap,iRightEdgeBitmap;
	Resources iRes;
	public NineTileBitmapDrawable(Resources res, Bitmap bitmap,boolean bRepeat) {
		super(res, bitmap);
		if(bRepeat)
			this.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		iRes = res;
	}
	
	public void SetEdgeBitmap(Bitmap leftEdge,Bitmap rightEdge)
	{
		iLeftEdgeBitmap = leftEdge;
		iRightEdgeBitmap = rightEdge;
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint paint = getPaint();
		if(iLeftEdgeBitmap != null){
			Rect rect = this.getBounds();
			int offseth = iLeftEdgeBitmap.getHeight();
			// Steps by the strip's own height, so a 40 px strip in 100 px bounds is drawn at y =
			// 0, 40 and 80.
			for(int ii = 0;ii < rect.height();ii += offseth){
				canvas.drawBitmap(iLeftEdgeBitmap,0, ii, paint);
			}
		}
		
		if(iRightEdgeBitmap != null){
			Rect rect = this.getBounds();
			int offseth = iRightEdgeBitmap.getHeight();
			for(int ii = 0;ii < rect.height();ii += offseth){
				// The x offset puts the strip's right side on the bounds' right edge.
				canvas.drawBitmap(iRightEdgeBitmap,rect.right-iRightEdgeBitmap.getWidth(), ii, paint);
			}
		}
		
	}
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		int height = iRes.getDisplayMetrics().heightPixels;
		// Whatever bounds a caller sets are replaced by the display width and height.
		bounds.set(0, 0,iRes.getDisplayMetrics().widthPixels, height);
		super.onBoundsChange(bounds);
	}
	
}
