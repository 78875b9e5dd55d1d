/*
 * Draws a circular humidity gauge: a pale disc, a gradient arc whose sweep is the progress (0 to
 * 100) as a share of 360 degrees, a bitmap turned to follow the progress, and text showing the
 * whole-number value with "%HR". The animation methods use a nineoldandroids ObjectAnimator on the
 * property "currentProgress", which calls setCurrentProgress on every frame. That setter notifies
 * onProgressListener and invalidates the view, so onDraw always renders the latest value. onLayout
 * fixes the square side used for drawing and builds the sweep gradient once.
 */
package com.cy.mmzl.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.cy.mmzl.R;
import com.fz.utils.DensityUtils;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 
 *         圆形进度条控件
 * 
 */
public class ProgressBar extends View{
	
	private Paint mCiclePaint;
	private Paint mProgressPaint;
	//圆环的宽度
	private int mProgressStrokeWidth=18;
	//总时间
	private long totalDuration=6000;	
	//开始的角度
	private float startAngle = 270;
	//当前的进度值
	private float currentProgress = 0;
	/**
	 * Reused and refilled on every draw to avoid allocating in onDraw.
	 */
	private RectF oval;
	// 控件宽高
	private int width = 0;
	private int height = 0;
	private Paint tipsPaint;
	private Paint humidityPaint;
	private Bitmap motherBitmap;
	/**
	 * Created lazily from the oval of the first draw and never recomputed afterwards.
	 */
	private RectF bmpRec;
	
	public ProgressBar(Context context) {
		super(context);
		initPaint();
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();

	}

	public ProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();

	}

	private void initPaint() {
		oval=new RectF();
		
		mCiclePaint = new Paint();
		mCiclePaint.setColor(Color.parseColor("#ECEDF3"));
		mCiclePaint.setStrokeWidth(mProgressStrokeWidth);
		mCiclePaint.setStyle(Paint.Style.FILL);
		mCiclePaint.setStrokeCap(Paint.Cap.ROUND);
		mCiclePaint.setStrokeJoin(Paint.Join.ROUND);
		mCiclePaint.setAntiAlias(true);
		
		mProgressPaint = new Paint();
		mProgressPaint.setColor(Color.WHITE);
		mProgressPaint.setAntiAlias(true);
		mProgressPaint.setStrokeWidth(mProgressStrokeWidth);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setStrokeJoin(Paint.Join.ROUND);
		
		tipsPaint=new Paint();
		tipsPaint.setColor(getResources().getColor(R.color.grey_normal));
		tipsPaint.setTextSize(DensityUtils.dip2px(getContext(), 14));
		tipsPaint.setAntiAlias(true);
		
		humidityPaint=new Paint();
		humidityPaint.setColor(Color.parseColor("#526375"));
		humidityPaint.setTextSize(DensityUtils.dip2px(getContext(), 105));
		humidityPaint.setTextScaleX(0.6f);
		humidityPaint.setAntiAlias(true);
		humidityPaint.setTypeface(Typeface.SANS_SERIF);
		
		motherBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.img_monitor);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		width = getWidth();
		height = getHeight();
		// Drawing uses a square with the smaller side, anchored at the top-left; for example, a
		// 400x300 view draws in a 300x300 area.
		if (width != height) {
			int min = Math.min(width, height);
			width = min;
			height = min;
		}
		
		/**
		 * 设置渐变色，绕着圆心旋转渐变
		 */
		if (mProgressPaint.getShader() == null) {
			Shader mShader =  new SweepGradient(width/2 , width/2 , new int[] { Color.rgb(176, 138, 213), Color.rgb(164, 171, 241),
																				Color.rgb(135, 185, 246), Color.rgb(229, 149, 212),}, new float[] { 0.25f, 0.5f, 0.75f, 1f });
			mProgressPaint.setShader(mShader);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(width / 2, width / 2, width / 2, mCiclePaint);
		// Each side is inset by stroke width + 3 px, so the stroke stays inside the disc; with a
		// stroke of 18 and a width of 300, the oval spans 21..279.
		oval.left = getProgressStrokeWidth()+3;
		oval.top = getProgressStrokeWidth()+3;
		oval.right = width- getProgressStrokeWidth()-3;
		oval.bottom = height- getProgressStrokeWidth() - 3;
		//画布旋转
		canvas.save();
		canvas.rotate(startAngle, width/2, width/2);
		// 圆弧
		if(getCurrentProgress()!=0)
		    canvas.drawArc(oval, 3, getCurrentProgress() / 100 * 360 - 1, false, mProgressPaint);
		if(bmpRec==null) 
			bmpRec=new RectF(oval.left+4, oval.top+4, oval.right-4, oval.bottom-4);
		//图片绕着控件中央旋转
		canvas.rotate(startAngle + getCurrentProgress() / 100 * 360-55, width/2, width/2);
		canvas.drawBitmap(motherBitmap,null,bmpRec, null);
		//恢复上一个旋转
		canvas.restore();
		// 绘制文字要在canvas.restore()以后，否则绘制到View被旋转，不利于书写
		String tip="当前湿度";
		float drawTipWidth=tipsPaint.measureText(tip);
		// The tip is centred horizontally on the oval, with its baseline 9 px above the first
		// quarter of the oval's height.
		canvas.drawText(tip, ((oval.right-oval.left)/2f)+oval.left-drawTipWidth/2, ((oval.bottom-oval.top)/4f)+oval.top-9,tipsPaint);
		
		// The value is truncated rather than rounded; for example, 67.8 shows as "67".
		float drawWidth=humidityPaint.measureText(String.valueOf((int) getCurrentProgress()));
		// The number is shifted left by a sixth of its width, so it ends at centre + w/2 - w/6.
		// "%HR" starts at centre + w/2 - w/7, which is w/42 past the end of the number.
		canvas.drawText(String.valueOf((int) getCurrentProgress()), ((oval.right-oval.left)/2f)+oval.left-drawWidth/2-drawWidth/6, ((oval.bottom-oval.top)/2f)+oval.top+DensityUtils.dip2px(getContext(), 45.0f),humidityPaint);
		canvas.drawText("%HR", ((oval.right-oval.left)/2f)+oval.left+drawWidth/2-drawWidth/7, ((oval.bottom-oval.top)/2f)+oval.top+DensityUtils.dip2px(getContext(), 45.0f),tipsPaint);

		super.onDraw(canvas);
	}
	
	/**
	 * 从头到offset开始动画
	 * @param offset
	 */
	public void startProgress(int offset){
		//1.设置旋转一周的总时间,2.设置动画效果,3.设置ofset
		ObjectAnimator animatorProgress = ObjectAnimator.ofFloat(this, "currentProgress",0f,Math.min(offset, 100));
		animatorProgress.setInterpolator(new LinearInterpolator());
		animatorProgress.setDuration((long) ((getTotalDuration()/100f)*Math.min(offset, 100)));
		animatorProgress.start();
	}
	
	/**
	 * 从当前进度到目标进度
	 * @param progress
	 */
	public void setProgress(int progress){
		// The target is not clamped, and the duration is proportional to the distance; for
		// example, going from 20 to 70 with 6000 ms takes 3000 ms.
		ObjectAnimator animatorProgress = ObjectAnimator.ofFloat(this, "currentProgress",getCurrentProgress(),progress);
		animatorProgress.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorProgress.setDuration((long) ((Math.abs(getCurrentProgress()-progress)/100f)*getTotalDuration()));
		animatorProgress.start();
	}
	
	public int getProgressStrokeWidth() {
		return mProgressStrokeWidth;
	}

	public void setProgressStrokeWidth(int mProgressStrokeWidth) {
		this.mProgressStrokeWidth = mProgressStrokeWidth;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
		postInvalidate();
	}

	public float getProgress(){
		return getCurrentProgress();
	}
	
	/**
	 * Unlike the int overload, this sets the value at once without animating; Java selects the
	 * overload from the argument type.
	 */
	public void setProgress(float progress){
		setCurrentProgress(progress);
	}

	public float getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(float currentProgress) {
		this.currentProgress = currentProgress;
		// Runs on every animation frame, so onProgress fires repeatedly during an animation, and
		// onProgressEnd fires on each set at or above 100.
		if(currentProgress>=100){
			if(onProgressListener!=null)onProgressListener.onProgressEnd();
		}else{
			if(onProgressListener!=null)onProgressListener.onProgress(currentProgress);
		}
		invalidate();
	}

	public onProgressListener getOnProgressListener() {
		return onProgressListener;
	}

	public void setOnProgressListener(onProgressListener onProgressListener) {
		this.onProgressListener = onProgressListener;
	}

	private onProgressListener onProgressListener;
	
	public interface onProgressListener{
		public void onProgress(float progress);
		public void onProgressEnd();
	}
	
}
