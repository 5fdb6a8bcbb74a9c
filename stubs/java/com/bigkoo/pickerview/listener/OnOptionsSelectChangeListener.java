// Stand-in for Android-PickerView's listener (the library is not available here): told the
// current index of each column whenever the user turns a column.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener
{
	void onOptionsSelectChanged(int options1, int options2, int options3);
}
