// Stand-in for Android-PickerView's options picker builder (the library is not available here):
// collects the title, labels, colours and sizes and builds the OptionsPickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder
{
	private final Context context;
	private final OnOptionsSelectListener selectListener;
	private OnOptionsSelectChangeListener changeListener;
	private String titleText = "";
	private int contentTextSize = 18;
	private int dividerColor = 0xFFD5D5D5;
	private int bgColor = 0xFFFFFFFF;
	private int titleBgColor = 0xFFF5F5F5;
	private int cancelColor = 0xFF666666;
	private int submitColor = 0xFF057DFF;
	private boolean cyclic1;
	private boolean cyclic2;
	private boolean cyclic3;
	private String label1;
	private String label2;
	private String label3;

	public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener)
	{
		this.context = context;
		selectListener = listener;
	}

	public OptionsPickerBuilder setOptionsSelectChangeListener(OnOptionsSelectChangeListener listener)
	{
		changeListener = listener;
		return this;
	}

	public OptionsPickerBuilder setTitleText(String text)
	{
		titleText = text;
		return this;
	}

	// In sp.
	public OptionsPickerBuilder setContentTextSize(int size)
	{
		contentTextSize = size;
		return this;
	}

	public OptionsPickerBuilder setDividerColor(int color)
	{
		dividerColor = color;
		return this;
	}

	public OptionsPickerBuilder setBgColor(int color)
	{
		bgColor = color;
		return this;
	}

	public OptionsPickerBuilder setTitleBgColor(int color)
	{
		titleBgColor = color;
		return this;
	}

	public OptionsPickerBuilder setCancelColor(int color)
	{
		cancelColor = color;
		return this;
	}

	public OptionsPickerBuilder setSubmitColor(int color)
	{
		submitColor = color;
		return this;
	}

	public OptionsPickerBuilder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3)
	{
		this.cyclic1 = cyclic1;
		this.cyclic2 = cyclic2;
		this.cyclic3 = cyclic3;
		return this;
	}

	public OptionsPickerBuilder setLabels(String label1, String label2, String label3)
	{
		this.label1 = label1;
		this.label2 = label2;
		this.label3 = label3;
		return this;
	}

	/**
	 * The stub's builder has only these settings; the library's builder also offers options such
	 * as typefaces, gravity, outside-cancel and a custom layout.
	 */
	public OptionsPickerView build()
	{
		return new OptionsPickerView(context, selectListener, changeListener, titleText, contentTextSize, dividerColor,
				bgColor, titleBgColor, cancelColor, submitColor, new boolean[] { cyclic1, cyclic2, cyclic3 },
				new String[] { label1, label2, label3 });
	}
}
