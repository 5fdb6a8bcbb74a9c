/*
 * Counts down on a TextView, showing whole seconds left and disabling clicks while it runs, then
 * re-enabling clicks and showing the retry text when time runs out. The caller supplies the total
 * time and tick interval and must call start().
 */
package com.example.qwanapp.pb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.example.qwanapp.R;

public class TimeCount extends CountDownTimer
{
	public TextView textView;
	public Context context;
	Resources resource;

	public TimeCount(long millisInFuture, long countDownInterval, TextView textView, Context context)
	{
		super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		this.textView = textView;
		this.context = context;
		resource = context.getResources();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onTick(long millisUntilFinished)
	{
		textView.setClickable(false);
		// Integer division drops the remainder, so 59999 ms left shows as "59秒".
		textView.setText(millisUntilFinished / 1000 + "秒");
		Drawable bac = resource.getDrawable(R.drawable.red_angular);
		textView.setBackgroundDrawable(bac);
		textView.setTextColor(resource.getColor(R.color.color_red));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onFinish()
	{
		textView.setText("重新获取验证码");
		// Clicks are turned back on only when the count ends normally; cancel() skips onFinish, so
		// the view stays unclickable.
		textView.setClickable(true);
		Drawable bac = resource.getDrawable(R.drawable.red_angular);
		textView.setBackgroundDrawable(bac);
		textView.setTextColor(resource.getColor(R.color.color_red));
	}
}
