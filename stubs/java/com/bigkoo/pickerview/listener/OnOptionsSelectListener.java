// Stand-in for Android-PickerView's listener (the library is not available here): told the chosen
// index of each column when the user confirms.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener
{
	void onOptionsSelect(int options1, int options2, int options3, View v);
}
