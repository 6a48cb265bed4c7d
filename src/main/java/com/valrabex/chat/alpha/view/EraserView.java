/*
 * Scratch card overlay: an offscreen bitmap filled with a solid colour is drawn over whatever lies
 * beneath, and finger strokes are painted into it in CLEAR mode, which punches transparent holes.
 * onSizeChanged creates the bitmap, onTouchEvent draws into it, and onDraw copies it to the
 * screen. When the finger lifts, the callback gets the sampled cleared share. Touches are ignored
 * until the view has a size.
 */
package com.valrabex.chat.alpha.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scratch-off overlay: a solid layer that the finger wipes away. After each stroke it reports the
 * cleared share of its area, 0 to 1.
 */
public class EraserView extends View {

	public interface OnClearedPercentage {
		void onCleared(float percentage);
	}

	private static final int COVER = Color.rgb(200, 10, 10);

	private OnClearedPercentage callback;
	private Bitmap layer;
	private Canvas layerCanvas;
	private final Paint erasePaint = new Paint();
	private final Paint bitmapPaint = new Paint(Paint.DITHER_FLAG);
	private final Path path = new Path();

	public EraserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupDrawing();
	}

	public void EraserViewConfigCallback(OnClearedPercentage callback) {
		this.callback = callback;
	}

	/**
	 * Sets up the eraser and covers the whole view again.
	 */
	public void setupDrawing() {
		erasePaint.setAntiAlias(true);
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeJoin(Paint.Join.ROUND);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		// The stroke width scales with density, so a density of 3 gives a 120 px wide eraser.
		erasePaint.setStrokeWidth(40 * getResources().getDisplayMetrics().density);
		// CLEAR sets the pixels it touches to zero alpha, and getClearedFraction counts exactly
		// those pixels.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		path.reset();
		// Before the first size change there is no bitmap to cover, and onSizeChanged fills the
		// new one itself.
		if (layerCanvas != null)
			layerCanvas.drawColor(COVER);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0)
			return;
		// Every resize makes a new, fully covered layer, so earlier scratches are lost.
		layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		layerCanvas = new Canvas(layer);
		layerCanvas.drawColor(COVER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (layer != null)
			canvas.drawBitmap(layer, 0, 0, bitmapPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (layerCanvas == null)
			return false;
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			path.lineTo(x, y);
			// The whole path since the touch went down is drawn again on each move; clearing
			// pixels a second time changes nothing.
			layerCanvas.drawPath(path, erasePaint);
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			layerCanvas.drawPath(path, erasePaint);
			path.reset();
			if (callback != null)
				callback.onCleared(getClearedFraction());
			break;
		default:
			// Other actions, such as cancel, are not consumed and cause no redraw.
			return false;
		}
		invalidate();
		return true;
	}

	/**
	 * Share of transparent pixels, sampled on a grid of about 100 x 100 points.
	 */
	float getClearedFraction() {
		int w = layer.getWidth(), h = layer.getHeight();
		// For a view 1080 px wide the step is 10, so samples are taken at x = 5, 15, ..., 1075,
		// which is 108 columns. Below 100 px the step is 1 and every pixel is sampled.
		int stepX = Math.max(1, w / 100), stepY = Math.max(1, h / 100);
		int total = 0, clear = 0;
		for (int y = stepY / 2; y < h; y += stepY) {
			for (int x = stepX / 2; x < w; x += stepX) {
				total++;
				if (Color.alpha(layer.getPixel(x, y)) == 0)
					clear++;
			}
		}
		return total == 0 ? 0 : (float) clear / total;
	}
}
