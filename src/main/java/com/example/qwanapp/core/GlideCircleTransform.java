/*
 * A Glide transformation that crops the image to its central square and paints that square as a
 * circle. It can also draw a ring borderWidth dp wide in borderColor. getId folds the border
 * settings into the cache key.
 */
package com.example.qwanapp.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

// 裁成圆形，可带边框（边框宽度单位 dp）
public class GlideCircleTransform extends BitmapTransformation
{
	private int borderWidth;
	private int borderColor;
	private float density;

	public GlideCircleTransform(Context context)
	{
		this(context, 0, 0);
	}

	public GlideCircleTransform(Context context, int borderWidth, int borderColor)
	{
		super(context);
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
	{
		// This is a centre crop. A 300x200 image gives size 200, x 50 and y 0, so 50 px are cut
		// from each side.
		int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
		int x = (toTransform.getWidth() - size) / 2;
		int y = (toTransform.getHeight() - size) / 2;
		Bitmap squared = Bitmap.createBitmap(toTransform, x, y, size, size);

		// A pooled bitmap of the right size is reused when one is free; otherwise a new one is
		// allocated.
		Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
		if (result == null)
		{
			result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		// The CLAMP shader paints the square beneath the circle, and anti-aliasing smooths the
		// edge.
		paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);

		if (borderWidth > 0)
		{
			// Converts dp to px. A borderWidth of 2 at density 3 gives a 6 px stroke.
			float stroke = borderWidth * density;
			Paint borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(stroke);
			// A stroke is centred on its path, so shrinking the radius by half the stroke keeps
			// the whole ring inside the bitmap.
			canvas.drawCircle(r, r, r - stroke / 2, borderPaint);
		}
		return result;
	}

	@Override
	public String getId()
	{
		// Different border settings give different ids, so Glide caches each variant separately.
		return getClass().getName() + borderWidth + "_" + borderColor;
	}
}
