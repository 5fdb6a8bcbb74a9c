package com.example.qwanapp.activity;

import android.app.Application;
import android.os.StrictMode;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	/** Screen width in px, set when the application starts. */
	public static int screenWidth;

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The camera and crop intents hand file:// Uris to other apps.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** Image options showing the given drawable while loading and when the image is missing. */
	public DisplayImageOptions getOptions(int drawableRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes)
				.showImageOnFail(drawableRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
