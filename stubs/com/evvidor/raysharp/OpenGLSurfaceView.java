/*
 * Stand-in for the renderer of played-back video: a plain view, not a renderer. It shows that
 * frames arrive (a filled area with the count of frames drawn) and is blank once cleared.
 */
package com.evvidor.raysharp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class OpenGLSurfaceView extends View {
	private final int mViewId;
	private volatile boolean mClear = true;
	private volatile int mFrames = 0;
	private final Paint mPaint = new Paint();

	public OpenGLSurfaceView(Context context, int viewId) {
		super(context);
		mViewId = viewId;
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(24);
	}

	public void setClearFlag(boolean clear) {
		mClear = clear;
		if (clear) mFrames = 0;
		postInvalidate();
	}

	/** One frame arrived. */
	public void DrawFrame() {
		if (mClear) return;
		mFrames++;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mClear) return;
		canvas.drawColor(Color.rgb(40, 70, 120));
		canvas.drawText("view " + mViewId + ": frame " + mFrames, 16, 40, mPaint);
	}
}
