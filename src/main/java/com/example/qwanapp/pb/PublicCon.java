/*
 * Builds text with one range of it coloured red.
 */
package com.example.qwanapp.pb;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class PublicCon
{
	// text 中 [start, end) 显示为红色
	public static CharSequence getTextStyleRed(String text, int start, int end)
	{
		SpannableString ss = new SpannableString(text);
		// start and end must lie within text; exclusive-exclusive means text inserted at either
		// edge stays uncoloured.
		ss.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
