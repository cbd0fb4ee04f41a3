/*
 * Draws the row of page dots for ViewFlow, which calls setPosition on every page change.
 */
package com.game.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of a ViewFlow, the current page filled.
 */
public class CircleFlowIndicator extends View {
	private int mPosition;
	private int mCount;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setPosition(int position, int count) {
		mPosition = position;
		mCount = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is a quarter of the height, the centres are three radii apart, and the row is
		// centred. For example, height 20, width 100 and three pages give radius 5, step 15 and
		// centres at 35, 50 and 65.
		float r = getHeight() / 4f;
		float step = r * 3;
		float x = (getWidth() - step * (mCount - 1)) / 2;
		for (int i = 0; i < mCount; i++) {
			mPaint.setStyle(i == mPosition ? Paint.Style.FILL : Paint.Style.STROKE);
			mPaint.setColor(i == mPosition ? Color.WHITE : Color.LTGRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, r, mPaint);
		}
	}
}
