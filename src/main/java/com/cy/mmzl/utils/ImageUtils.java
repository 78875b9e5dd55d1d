/*
 * Loads an image from a URL into a view, with a placeholder shown while loading and on failure.
 * Three methods use the shared Universal Image Loader instance with memory and disk caching, and
 * two of those crop the image to a circle. loadnetImage instead builds a FinalBitmap from the
 * view's context.
 */
package com.cy.mmzl.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cy.mmzl.R;
import com.fz.afinal.FinalBitmap;
import com.fz.afinal.bitmap.display.SimpleDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageUtils {
    /**
     * 加载图片
     */
    public static void loadImage(View mImg, String mImgUrl) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .showImageOnLoading(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).build();
        ImageLoader.getInstance().displayImage(mImgUrl, (ImageView) mImg, options);
    }
    /**
     * Accepts any View without a cast. It creates a new FinalBitmap from the view's context on
     * every call, with load_default as both the loading and the failure image.
     */
    public static void loadnetImage(View mImg, String mImgUrl) {
        Context context = mImg.getContext();
        FinalBitmap fb = FinalBitmap.create(context);
        fb.configDisplayer(new SimpleDisplayer());
        fb.configLoadfailImage(R.drawable.load_default);
        fb.configLoadingImage(R.drawable.load_default);
        fb.display(mImg, mImgUrl);
    }


    /**
     * A corner radius of 999 exceeds half of typical avatar sizes, so the image is drawn as a
     * circle. resetViewBeforeLoading clears the previous picture before loading, and the baby-head
     * drawable also covers an empty URL.
     */
    public static void loadCicleImage(View mImg, String mImgUrl) {

        DisplayImageOptions options = new DisplayImageOptions.Builder().
                cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(999))
                .showImageOnFail(R.drawable.ic_baby_head)
                .showImageOnLoading(R.drawable.ic_baby_head)
                .showImageForEmptyUri(R.drawable.ic_baby_head)
                .build();
        ImageLoader.getInstance().displayImage(mImgUrl, (ImageView) mImg, options);
    }

    /**
     * Same circular loading, but the caller passes a drawable resource ID that is shown while
     * loading and on failure.
     */
    public static void loadCicleImage(View mImg, String mImgUrl,int defaultImg) {

        DisplayImageOptions options = new DisplayImageOptions.Builder().
                cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(999))
                .showImageOnFail(defaultImg)
                .showImageOnLoading(defaultImg)
                .showImageOnFail(defaultImg)
                .build();
        ImageLoader.getInstance().displayImage(mImgUrl, (ImageView) mImg, options);
    }
}
