package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * The signature pad of ActivitySignatureScreen. mBitmap starts as a copy of the background, and
 * each finger stroke is drawn onto it through mCanvas, so mBitmap is what gets stored.
 */
class SignatureView extends View {

	Bitmap mBitmap = null;
	Canvas mCanvas = null;
	/** Set once a stroke has been drawn; the screen's Clear resets it. */
	boolean isSign = false;

	private Path mPath = new Path();
	private Paint mPaint = new Paint();
	private float mX, mY;

	SignatureView(Context context, Bitmap background) {
		super(context);
		mBitmap = background.copy(Bitmap.Config.ARGB_8888, true);
		mCanvas = new Canvas(mBitmap);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPath.reset();
			mPath.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(x, y);
			mCanvas.drawPath(mPath, mPaint);
			mPath.reset();
			isSign = true;
			break;
		default:
			return false;
		}
		mX = x;
		mY = y;
		invalidate();
		return true;
	}
}
