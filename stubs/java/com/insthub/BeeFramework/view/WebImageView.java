// Stand-in for the app's BeeFramework web image view: a plain ImageView (images are loaded into it by Glide).
package com.insthub.BeeFramework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WebImageView extends ImageView
{
	public WebImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
