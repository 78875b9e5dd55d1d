/*
 * Draws a rotating radar-style scan inside a square sized to the screen's smaller side. A
 * translucent ring, a white sweep-gradient ring and a small dot are drawn through one shared
 * Matrix. A Handler loop turns the matrix by one degree every timeMilles ms and redraws. The loop
 * starts in the constructor, and the host calls onPause, onResume and onDestroy to stop and
 * restart it.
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

public class ScanView extends View{
	private Paint mCiclePaint;
	private Paint mProgressPaint;
	private Paint mPointPaint;
	private int width;
	private Matrix mMatrix;
	private int height;
	/**
	 * Delay in ms between one-degree steps, read on every repost, so setTimeMilles changes the
	 * speed from the next tick on.
	 */
	private int timeMilles=30;
	Handler handler=new Handler();
	Runnable run;
	
	public ScanView(Context context) {
		super(context);
		initPaint();
	}
	
	public ScanView(Context context,AttributeSet art) {
		super(context,art);
		initPaint();
	}
	

	public ScanView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint(){
		// The side of the square is the smaller screen dimension minus 20 px: 1080x1920 gives 1060
		// and 1900, and both become 1060.
		width=getResources().getDisplayMetrics().widthPixels-20;
		height=getResources().getDisplayMetrics().heightPixels-20;
		if(height>width){
			height=width;
		}else{
			width=height;
		}
		mCiclePaint =new Paint();
		mCiclePaint.setColor(Color.parseColor("#AAFFFFFF"));
		mCiclePaint.setStrokeWidth(5);
		mCiclePaint.setStyle(Paint.Style.STROKE);
		mCiclePaint.setStrokeCap(Paint.Cap.ROUND);;
		mCiclePaint.setStrokeJoin(Paint.Join.ROUND);;
		mCiclePaint.setAntiAlias(true);
		
		mProgressPaint =new Paint();
		mProgressPaint.setColor(Color.WHITE);
		mProgressPaint.setAntiAlias(true);
		mProgressPaint.setStrokeWidth(8);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);;
		mProgressPaint.setStrokeJoin(Paint.Join.ROUND);;
		//扫描图案
		Shader mShader = new SweepGradient (width/2, height/2, 0,Color.parseColor("#FFFFFF")) ;
		// The gradient is centred on the square and fades from transparent at 0 degrees round to
		// white, which gives the scan sweep once it is rotated.
		mProgressPaint.setShader(mShader);
		
		mPointPaint =new Paint();
		mPointPaint.setColor(Color.WHITE);
		mPointPaint.setAntiAlias(true);
		
		mMatrix=new Matrix();
		
		run=new Runnable() {
			
			@Override
			public void run() {
				// Rotates about (width/2, width/2), the centre because width equals height; the
				// rotation adds up, so 360 ticks make a full turn, about 10.8 s at 30 ms.
				mMatrix.postRotate(1f, width/2, width/2);
				invalidate();
				handler.postDelayed(this,getTimeMilles());
			}
		};
		// The loop runs from construction on, before the view is attached; onPause and onDestroy
		// stop it by clearing every message on this handler.
		handler.postDelayed(run,getTimeMilles());
		
				
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void onPause(){
		handler.removeCallbacksAndMessages(null);
	}
	
	public void onResume(){
		handler.postDelayed(run,getTimeMilles());
	}
	
	public void onDestroy(){
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Applying the accumulated matrix first rotates everything drawn after it, the dot
		// included.
		canvas.concat(mMatrix);
		canvas.drawCircle(width/2, width/2, width/2-5, mCiclePaint);
		canvas.drawCircle(width/2, width/2, width/2-5, mProgressPaint);
		// A 10 px dot near the right edge of the ring, which circles with the sweep.
		canvas.drawCircle(width-5, width/2-5,10, mPointPaint);
		super.onDraw(canvas);
	}

	public int getTimeMilles() {
		return timeMilles;
	}

	public void setTimeMilles(int timeMilles) {
		this.timeMilles = timeMilles;
	}
	
}
