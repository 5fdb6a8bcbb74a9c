/*
 * Loads a center-cropped thumbnail into an ImageView with Glide, showing a placeholder until it
 * arrives; being Serializable lets it travel as an intent extra.
 */
package com.example.qwanapp.photo.engine;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.qwanapp.R;

import java.io.Serializable;

// 选图页用 Glide 加载缩略图
public class GlideEngine implements Serializable
{
	public void displayImage(Uri uri, ImageView imageView)
	{
		Glide.with(imageView.getContext())
				.load(uri)
				.centerCrop()
				.placeholder(R.drawable.default_image)
				.into(imageView);
	}
}
