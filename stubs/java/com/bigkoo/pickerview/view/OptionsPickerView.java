// Stand-in for Android-PickerView's options picker (the library is not available here): a dialog at
// the bottom of the screen with a title bar (cancel, title, confirm) and up to three NumberPicker
// columns. The columns are either linked (setPicker: the second and third lists depend on the
// choice in the columns before) or separate (setNPicker: a null list hides its column).
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView
{
	private final OnOptionsSelectListener selectListener;
	private final OnOptionsSelectChangeListener changeListener;
	private final boolean[] cyclic;
	private final Dialog dialog;
	private final LinearLayout[] columns = new LinearLayout[3];
	private final NumberPicker[] pickers = new NumberPicker[3];
	private final int[] selected = new int[3];

	private boolean linked;
	private List<?> options1;
	private List<? extends List<?>> linked2;
	private List<? extends List<? extends List<?>>> linked3;
	private List<?> separate2;
	private List<?> separate3;

	public OptionsPickerView(Context context, OnOptionsSelectListener selectListener,
			OnOptionsSelectChangeListener changeListener, String titleText, int contentTextSize, int dividerColor,
			int bgColor, int titleBgColor, int cancelColor, int submitColor, boolean[] cyclic, String[] labels)
	{
		this.selectListener = selectListener;
		this.changeListener = changeListener;
		this.cyclic = cyclic;
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(context);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setBackgroundColor(titleBgColor);
		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setTextColor(cancelColor);
		cancel.setTextSize(16);
		cancel.setPadding(pad, pad, pad, pad);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		TextView title = new TextView(context);
		title.setText(titleText);
		title.setTextSize(16);
		title.setGravity(Gravity.CENTER);
		TextView submit = new TextView(context);
		submit.setText("确定");
		submit.setTextColor(submitColor);
		submit.setTextSize(16);
		submit.setPadding(pad, pad, pad, pad);
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				selectListener.onOptionsSelect(selected[0], selected[1], selected[2], v);
				dismiss();
			}
		});
		titleBar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		titleParams.gravity = Gravity.CENTER_VERTICAL;
		titleBar.addView(title, titleParams);
		titleBar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		View divider = new View(context);
		divider.setBackgroundColor(dividerColor);
		root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheels.setBackgroundColor(bgColor);
		wheels.setPadding(pad, pad, pad, pad);
		for (int i = 0; i < 3; i++)
		{
			final int col = i;
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.HORIZONTAL);
			columns[i].setGravity(Gravity.CENTER);
			pickers[i] = new NumberPicker(context);
			pickers[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// Before Android Q, NumberPicker has no setTextSize, so contentTextSize reaches only
			// the labels there; the library's own wheel view applies it on every version.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			{
				pickers[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentTextSize,
						context.getResources().getDisplayMetrics()));
			}
			pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
			{
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal)
				{
					columnChanged(col, newVal);
				}
			});
			columns[i].addView(pickers[i]);
			TextView label = new TextView(context);
			label.setText(labels[i]);
			label.setTextSize(contentTextSize);
			label.setVisibility(labels[i] == null ? View.GONE : View.VISIBLE);
			columns[i].addView(label);
			columns[i].setVisibility(View.GONE);
			wheels.addView(columns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	// Linked lists: the second list is indexed by the first choice, the third by the first two.
	public void setPicker(List<?> options1, List<? extends List<?>> options2, List<? extends List<? extends List<?>>> options3)
	{
		linked = true;
		this.options1 = options1;
		linked2 = options2;
		linked3 = options3;
		refresh(0);
	}

	// Separate lists; a null list hides its column.
	public void setNPicker(List<?> options1, List<?> options2, List<?> options3)
	{
		linked = false;
		this.options1 = options1;
		separate2 = options2;
		separate3 = options3;
		refresh(0);
	}

	public void setSelectOptions(int option1)
	{
		selected[0] = option1;
		refresh(0);
	}

	public void setSelectOptions(int option1, int option2)
	{
		selected[0] = option1;
		selected[1] = option2;
		refresh(0);
	}

	public void setSelectOptions(int option1, int option2, int option3)
	{
		selected[0] = option1;
		selected[1] = option2;
		selected[2] = option3;
		refresh(0);
	}

	/**
	 * Shows a real Dialog, which tests reach via ShadowDialog; the library by default adds the
	 * picker to the activity's decor view and uses a dialog only when the builder sets isDialog.
	 */
	public void show()
	{
		dialog.show();
	}

	public boolean isShowing()
	{
		return dialog.isShowing();
	}

	public void dismiss()
	{
		dialog.dismiss();
	}

	private void columnChanged(int col, int value)
	{
		selected[col] = value;
		if (linked)
		{
			refresh(col + 1);
		}
		if (changeListener != null)
		{
			changeListener.onOptionsSelectChanged(selected[0], selected[1], selected[2]);
		}
	}

	private List<?> itemsOf(int col)
	{
		if (col == 0)
		{
			return options1;
		}
		if (!linked)
		{
			return col == 1 ? separate2 : separate3;
		}
		if (col == 1)
		{
			return linked2 == null || selected[0] >= linked2.size() ? null : linked2.get(selected[0]);
		}
		if (linked3 == null || selected[0] >= linked3.size() || selected[1] >= linked3.get(selected[0]).size())
		{
			return null;
		}
		return linked3.get(selected[0]).get(selected[1]);
	}

	// Reloads the columns from col on, keeping each choice within its list.
	private void refresh(int col)
	{
		for (int i = col; i < 3; i++)
		{
			List<?> items = itemsOf(i);
			if (items == null)
			{
				columns[i].setVisibility(View.GONE);
				selected[i] = 0;
				continue;
			}
			columns[i].setVisibility(View.VISIBLE);
			String[] texts = new String[Math.max(1, items.size())];
			texts[0] = "";
			for (int j = 0; j < items.size(); j++)
			{
				texts[j] = String.valueOf(items.get(j));
			}
			selected[i] = Math.max(0, Math.min(selected[i], texts.length - 1));
			NumberPicker picker = pickers[i];
			picker.setDisplayedValues(null);
			picker.setMinValue(0);
			picker.setMaxValue(texts.length - 1);
			picker.setDisplayedValues(texts);
			picker.setWrapSelectorWheel(cyclic[i]);
			picker.setValue(selected[i]);
		}
	}
}
