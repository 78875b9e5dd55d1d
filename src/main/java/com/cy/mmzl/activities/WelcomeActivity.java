/*
 * Runs a full-screen, swipeable intro of three images, each filling the screen. Tapping the last
 * image opens the main screen when the user is logged in, or the login screen with type 0
 * otherwise. MyAdapter pages over the image views built in fzOnCreate, and MyTransformer animates
 * the pages while swiping.
 */
package com.cy.mmzl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cy.mmzl.R;
import com.fz.afinal.annotation.view.ViewInject;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends MotherActivity{

	@ViewInject(id=R.id.loading_pager)
	private ViewPager mPager;
	private List<ImageView> mView;

	
	/**
	 * Each drawable becomes one page, and only the page for the last entry reacts to taps.
	 */
	private int[] imgdata = {R.drawable.img_loading1,R.drawable.img_loading2,R.drawable.img_loading3};
	
	@Override
	protected void fzOnCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
	
		mView = new ArrayList<ImageView>();
		for (int i=0; i<imgdata.length; i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(imgdata[i]);
			mView.add(iv);
			if (i==imgdata.length-1) {
				iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The login state is checked at tap time, not when the pages are built.
						if(MyApplication.getInstance().isLogin()){
							//跳转主界面
							startActivity(MainActivity.class, true);
						}else{
							//跳转登录界面
							Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
							intent.putExtra("type", 0);
							startActivity(intent, true);
						}
					}
				});
			}
		}
		mPager.setPageTransformer(true, new MyTransformer());
		mPager.setAdapter(new MyAdapter());
	}
	
	/**
	 * The pages are the prebuilt image views, so each view serves as its own page key.
	 * instantiateItem adds the view and returns it, isViewFromObject checks identity, and
	 * destroyItem removes it from the container.
	 */
	private class MyAdapter extends PagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mView.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mView.get(position), 0);
			return mView.get(position);
		}
		@Override
		public int getCount() {
			return mView.size();
		}

		@Override
		public boolean isViewFromObject(View observer, Object object) {
			return observer== object;
		}
	}
	
	/**
	 * Gives a depth effect: a page moving left slides normally, while a page coming in from the
	 * right stays in place under it, fading and shrinking.
	 */
	class MyTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.75f;

		@Override
		public void transformPage(View view, float position) {
			int pageWidth = view.getWidth();
			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				ViewHelper.setAlpha(view, 0);

			} else if (position <= 0) { // [-1,0]
				// Keep this page unscaled and in place.
				ViewHelper.setAlpha(view, 1);
				ViewHelper.setTranslationX(view, 0);
				ViewHelper.setScaleX(view, 1);
				ViewHelper.setScaleY(view, 1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.

				ViewHelper.setAlpha(view, 1 - position);

				// Counteract the default slide transition
				ViewHelper.setTranslationX(view, pageWidth * -position);
				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE
						+ (1 - MIN_SCALE) * (1 - position);
				// At position 0.5 the page has alpha 0.5 and a translation of minus half its
				// width, which cancels the slide, and its scale is 0.75 + 0.25 × 0.5 = 0.875. At
				// position 1 it reaches alpha 0 and scale 0.75.
				ViewHelper.setScaleX(view, scaleFactor);
				ViewHelper.setScaleY(view, scaleFactor);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				ViewHelper.setAlpha(view, 0);
			}
		}
	}
	
}
