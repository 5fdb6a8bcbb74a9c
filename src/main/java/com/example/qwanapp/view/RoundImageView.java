/*
 * Clips an ImageView's drawing to the largest circle that fits its bounds. onDraw rebuilds a
 * circular path on every draw and lets ImageView draw inside it.
 */
package com.example.qwanapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

// 圆形显示图片的 ImageView
public class RoundImageView extends ImageView
{
	private Path path = new Path();

	public RoundImageView(Context context)
	{
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float w = getWidth();
		float h = getHeight();
		// The path field is reused, so it is reset first; without this, every draw would add
		// another circle to it.
		path.reset();
		// For a 200×100 view, the circle is centred at (100, 50) with radius 50, so the wider side
		// is cropped.
		path.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		// save and restore keep the circular clip from affecting later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
