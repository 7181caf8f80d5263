/*
 * Custom view that draws a circular progress indicator: a background ring, a progress arc over it,
 * and the percentage as centered text. setProgress stores the value and requests a redraw. onDraw
 * derives every size from the view's current width and height.
 */
package com.normero.wordstonehd.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形下载进度条：灰色圆环上画出已下载的弧，中间显示百分比
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int progress = 0;//0~100

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * postInvalidate redraws on the main thread, so this may be called from any thread.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring is a tenth of the shorter side, and the radius is pulled in by half the ring
		// width because a stroke is centered on its path. For a 200 x 100 view, ringWidth is 10
		// and radius is 45, so the ring's outer edge touches the view edge.
		float ringWidth = Math.min(getWidth(), getHeight()) / 10f;
		float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;

		// 圆环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(Color.parseColor("#dddddd"));
		canvas.drawCircle(cx, cy, radius, paint);

		// 进度弧，从12点方向顺时针
		paint.setColor(Color.parseColor("#84b5d4"));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The sweep is progress as a share of 360 degrees, so progress 25 sweeps 90 degrees from
		// the -90 start angle.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);

		// 百分比
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setTextSize(radius / 2);
		String text = progress + "%";
		// The text is shifted left by half its measured width to center it, and the baseline is
		// moved down a third of the text size to center it roughly on cy.
		canvas.drawText(text, cx - paint.measureText(text) / 2, cy + paint.getTextSize() / 3, paint);
	}
}
