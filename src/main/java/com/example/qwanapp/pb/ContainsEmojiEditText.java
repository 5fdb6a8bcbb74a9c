/*
 * An EditText that drops emoji-like code points from whatever is typed or pasted, by adding one
 * extra input filter in every constructor while keeping the filters already set.
 */
package com.example.qwanapp.pb;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

// 不能输入表情的 EditText
public class ContainsEmojiEditText extends EditText
{
	public ContainsEmojiEditText(Context context)
	{
		super(context);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// 保留布局中已有的过滤器（如 maxLength）
		InputFilter[] old = getFilters();
		InputFilter[] filters = new InputFilter[old.length + 1];
		System.arraycopy(old, 0, filters, 0, old.length);
		filters[old.length] = new EmojiFilter();
		setFilters(filters);
	}

	private static boolean isEmoji(int cp)
	{
		// Any code point above 0xFFFF, outside the Basic Multilingual Plane, counts, plus the
		// listed range and three single values.
		return cp > 0xFFFF
				|| (cp >= 0x2600 && cp <= 0x27BF)
				|| cp == 0x200D || cp == 0x20E3 || cp == 0xFE0F;
	}

	private static class EmojiFilter implements InputFilter
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			StringBuilder sb = new StringBuilder();
			boolean changed = false;
			int i = start;
			while (i < end)
			{
				// Walks by code point so a surrogate pair is kept or dropped as a whole; for the
				// input a, one supplementary character, b, the result is ab.
				int cp = Character.codePointAt(source, i);
				int len = Character.charCount(cp);
				if (isEmoji(cp))
				{
					changed = true;
				}
				else
				{
					sb.append(source, i, i + len);
				}
				i += len;
			}
			// Null tells the framework to accept the input unchanged with its spans; a rebuilt
			// String carries no spans.
			return changed ? sb.toString() : null;
		}
	}
}
