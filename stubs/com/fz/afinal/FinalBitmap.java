// Stands in for the maker's asynchronous image loader (com.fz library), done by universal-image-loader.
package com.fz.afinal;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fz.afinal.bitmap.display.Displayer;
import com.fz.afinal.bitmap.display.SimpleDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** Loads an http(s) URL or a file path into an ImageView off the main thread, with placeholders. */
public class FinalBitmap {
	private Displayer displayer = new SimpleDisplayer();
	private int loadingImage;
	private int failImage;

	private FinalBitmap(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configDisplayer(Displayer displayer) {
		this.displayer = displayer;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		failImage = resId;
		return this;
	}

	public void display(View imageView, String uri) {
		if (uri != null && uri.startsWith("/")) {
			uri = "file://" + uri;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
				.showImageForEmptyUri(failImage).showImageOnFail(failImage).cacheInMemory(true).cacheOnDisk(true)
				.displayer(displayer).build();
		ImageLoader.getInstance().displayImage(uri, (ImageView) imageView, options);
	}
}
