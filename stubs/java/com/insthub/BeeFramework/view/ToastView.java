// Stand-in for the app's BeeFramework toast: a short android.widget.Toast with the given text.
package com.insthub.BeeFramework.view;

import android.content.Context;
import android.widget.Toast;

public class ToastView
{
	private final Toast toast;

	public ToastView(Context context, String text)
	{
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public void setGravity(int gravity, int xOffset, int yOffset)
	{
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void show()
	{
		toast.show();
	}
}
