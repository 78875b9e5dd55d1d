/*
 * Draws a rotating radar sweep: a circle filled with a sweep gradient that runs from transparent
 * to grey around the screen centre. The view sizes itself to the full display, and a Handler loop
 * turns a shared Matrix by 10 degrees and invalidates the view. onDraw applies that accumulated
 * matrix to the canvas before drawing the circle, so the gradient appears to spin.
 */
package com.cy.mmzl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class RadarView extends View {
	private int width;
	private int height;
	private Paint mCiclePaint;
	private Matrix mMatrix;
	public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}
	
	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public RadarView(Context context) {
		super(context);
		initPaint();
	}
	
	/**
	 * Field initializers run before the constructor body, so the handler already exists when
	 * initPaint posts to it.
	 */
	Handler handler=new Handler();
	
	private void initPaint() {
		// The size comes from the display metrics, not from layout, so the view always claims the
		// full screen in pixels.
		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;

		mCiclePaint = new Paint();
		mCiclePaint.setAntiAlias(true);

		/**
		 * 设置渐变色，绕着屏幕中心旋转渐变
		 */
		Shader mShader = new SweepGradient(width / 2, height / 2, 0x00000000, Color.parseColor("#AAAAAA"));
		mCiclePaint.setShader(mShader);
		mMatrix = new Matrix();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// postRotate adds to the previous rotation; 36 ticks, about 7.2 seconds, make one
				// full turn.
				mMatrix.postRotate(10f, width / 2, height / 2);
				invalidate();
				// Inside the Runnable, this call resolves to the view's own postDelayed, so later
				// ticks run through the view's message queue.
				postDelayed(this, 200);//每隔200毫秒旋转10度
			}
		}, 200);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs entirely.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//调用这个方法后，后面画的画布就是已经旋转之后的画布，默认的坐标轴也已经变换，
		canvas.concat(mMatrix);
		// The radius is 7/16 of the screen height; for example, a height of 1920 gives 840.
		canvas.drawCircle(width/2, height/2, height*7/16, mCiclePaint);
	}

}
