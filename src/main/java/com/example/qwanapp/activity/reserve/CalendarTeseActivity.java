/*
 * Lists sixty days starting today as tappable rows and lets the user toggle any number of them,
 * with chosen rows shown in red. Days passed in the date extra start out selected. With a
 * bookDates extra only the days it names are shown. Confirm refuses an empty choice and otherwise
 * returns the sorted list in date with result code 2.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.pb.DateUtils;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * 选择服务日期(可多选)：今天起60天(给了 bookDates 时只列其中的日期)，返回 date (ArrayList<Date>)
 */
public class CalendarTeseActivity extends BaseActivity implements View.OnClickListener {
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	private ArrayList<Date> date = new ArrayList<Date>();
	private LinearLayout calendar_days;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendartese);

		// May be null when the caller passes no earlier choice.
		ArrayList<Date> chosen = (ArrayList<Date>) getIntent().getSerializableExtra("date");
		// 线路服务可预约的日期(逗号分隔)
		String bookDates = getIntent().getStringExtra("bookDates");
		((TextView) findViewById(R.id.top_view_title)).setText("选择日期");
		TextView top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);
		ImageView top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		calendar_days = (LinearLayout) findViewById(R.id.calendar_days);
		Calendar day = Calendar.getInstance();
		// Each row's Date is midnight of its day, and that same object is what date stores, so
		// equals finds it again when toggling.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 60; i++) {
			Date d = day.getTime();
			TextView tv = new TextView(this);
			tv.setPadding(40, 30, 40, 30);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEK.
			tv.setText(DateUtils.dateToString(d) + " " + WEEK[day.get(Calendar.DAY_OF_WEEK) - 1]);
			tv.setTag(d);
			tv.setOnClickListener(this);
			// Hidden rows are still built, so there are always 60 rows.
			tv.setVisibility(bookDates == null || Arrays.asList(bookDates.split(",")).contains(DateUtils.dateToString(d)) ? View.VISIBLE : View.GONE);
			calendar_days.addView(tv);
			if (chosen != null) {
				for (Date c : chosen) {
					// Matched by formatted day rather than by Date equals, since the caller's
					// dates may carry a time of day; the row's own Date is what gets stored.
					if (DateUtils.dateToString(c).equals(DateUtils.dateToString(d))) {
						date.add(d);
					}
				}
			}
			show(tv);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private void show(TextView tv) {
		boolean on = date.contains(tv.getTag());
		tv.setBackgroundColor(getResources().getColor(on ? R.color.color_red : R.color.white));
		tv.setTextColor(getResources().getColor(on ? R.color.white : R.color.color_gray_3));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.top_view_true:
			if (date.isEmpty()) {
				ToastView toast = new ToastView(this, "请选择服务日期");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// Taps append in click order, so sorting returns the days earliest first.
			Collections.sort(date);
			Intent intent = new Intent();
			intent.putExtra("date", date);
			setResult(2, intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			// Day rows have no id, so their clicks land here; the tag holds the row's Date.
			Date d = (Date) v.getTag();
			// remove returns false when the day was not chosen, so one tap adds the day and the
			// next removes it.
			if (!date.remove(d)) {
				date.add(d);
			}
			show((TextView) v);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		return true;
	}
}
