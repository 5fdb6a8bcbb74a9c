/*
 * Collects a rental start time and a rental length through two option pickers and returns them to
 * the caller. The start time is picked as AM/PM, hour 1–12 and minute, shown as text and also
 * turned into a 24-hour "HH:mm" string in mData. The length is picked as 0–24 whole hours plus 0
 * or 30 minutes, shown as text and stored as a decimal in hour. Wheel indices arrive as extras and
 * are restored into the pickers. The display texts received at start are kept apart from the
 * current ones, so leaving can warn about unsaved changes, and done refuses to return until both
 * values are picked.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.qwanapp.R;
import com.example.qwanapp.pb.ShareDialog;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;

public class LongTimeActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView top_view_back;// 返回
	private TextView top_view_title;
	private TextView top_view_true;// 完成
	private TextView timestart_choose, longtime_choose;
	/**
	 * pvOptionsOne picks the start time from the one*_list wheels, and pvOptionsTwo picks the
	 * length from the two*_list wheels.
	 */
	OptionsPickerView pvOptionsOne, pvOptionsTwo;
	ArrayList<String> one1_list = new ArrayList<String>();
	ArrayList<String> one2_list = new ArrayList<String>();
	ArrayList<String> one3_list = new ArrayList<String>();
	ArrayList<String> two1_list = new ArrayList<String>();
	ArrayList<String> two2_list = new ArrayList<String>();
	private LinearLayout timestart_layout, longtime_layout;
	/**
	 * Wheel indices, returned to the caller and restored into the pickers on the next visit.
	 */
	int startItemOne, startItemTwo, startItemThree;
	int longItemOne, longItemTwo;
	public String schedule;
	/**
	 * The *_get texts hold what was received at start and the *_set texts the current values; the
	 * placeholder "请选择" in a *_set field means nothing is picked yet.
	 */
	String time_one_get, time_two_get;
	String time_one_set, time_two_set;
	/**
	 * mData holds the start in 24-hour form, such as "15:30", and hour holds the length in hours,
	 * such as 2.5.
	 */
	String mData;
	double hour;
	private ShareDialog dialog;
	private TextView longtime_schedule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_longtime);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		schedule = intent.getStringExtra("schedule");
		startItemOne = intent.getIntExtra("startItemOne", 0);
		// Default hour index 8 selects "9" in one2_list, so a fresh picker opens at 上午 9:00.
		startItemTwo = intent.getIntExtra("startItemTwo", 8);
		startItemThree = intent.getIntExtra("startItemThree", 0);
		longItemOne = intent.getIntExtra("longItemOne", 0);
		longItemTwo = intent.getIntExtra("longItemTwo", 0);
		time_one_get = intent.getStringExtra("time_one_set");
		time_two_get = intent.getStringExtra("time_two_set");
		mData = intent.getStringExtra("mData");
		hour = intent.getDoubleExtra("hour", 0);

		// Absent or empty texts become the placeholder, which the done button tests for.
		if ("".equals(time_one_get) || time_one_get == null) {
			time_one_get = "请选择";
		}
		if ("".equals(time_two_get) || time_two_get == null) {
			time_two_get = "请选择";
		}
		time_one_set = time_one_get;
		time_two_set = time_two_get;

		dialog = new ShareDialog(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("租期时长");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);

		timestart_layout = (LinearLayout) findViewById(R.id.timestart_layout);

		timestart_choose = (TextView) findViewById(R.id.timestart_choose);
		timestart_choose.setText(time_one_get);

		longtime_layout = (LinearLayout) findViewById(R.id.longtime_layout);

		longtime_schedule = (TextView) findViewById(R.id.longtime_schedule);

		// The schedule note is shown only when a non-empty schedule was passed.
		if (schedule.isEmpty()) {
			longtime_schedule.setVisibility(View.GONE);
		} else {
			longtime_schedule.setVisibility(View.VISIBLE);
			longtime_schedule.setText("*服务档期：" + schedule);

		}
		longtime_choose = (TextView) findViewById(R.id.longtime_choose);
		longtime_choose.setText(time_two_get);
		timestart_layout.setOnClickListener(this);
		longtime_layout.setOnClickListener(this);

		one1_list.add("上午");
		one1_list.add("下午");
		// Hours run 1 to 12 with no padding. Minutes run 00 to 59, padded to two digits, so each
		// minute index equals the minute.
		for (int i = 1; i <= 12; i++) {
			one2_list.add(i + "");
		}
		for (int i = 0; i <= 59; i++) {
			if (i < 10) {
				one3_list.add("0" + i);
			} else {
				one3_list.add(i + "");
			}
		}

		// Lengths run from 0 to 24 whole hours (25 entries), so the index equals the hour count;
		// the second wheel adds 0 or 30 minutes.
		for (int i = 0; i <= 24; i++) {
			two1_list.add(i + "小时");
		}

		two2_list.add("00分钟");
		two2_list.add("30分钟");

		// 选项选择器
		pvOptionsOne = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				startItemOne = options1;
				startItemTwo = option2;
				startItemThree = options3;
				// The display keeps the 12-hour form: indices 1, 2, 30 give "下午 3:30".
				time_one_set = one1_list.get(options1) + " " + one2_list.get(option2) + ":" + one3_list.get(options3);
				timestart_choose.setText(time_one_set);
				// In the morning the hour is used as is, padded below 10, so 9:05 becomes "09:05"
				// and 12 stays "12".
				if (options1 == 0) {
					if (Integer.parseInt(one2_list.get(option2)) < 10) {
						mData = "0" + one2_list.get(option2) + ":" + one3_list.get(options3);
					} else {
						mData = one2_list.get(option2) + ":" + one3_list.get(options3);
					}
				} else {
					// In the afternoon 12 is added, so 3:30 gives "15:30"; hour 12 gives 24, which
					// is written as "00".
					if (options1 == 1) {
						int h = Integer.parseInt(one2_list.get(option2)) + 12;
						if (h == 24) {
							mData = "00" + ":" + one3_list.get(options3);
						} else {
							mData = h + ":" + one3_list.get(options3);
						}
					}
				}
			}
		}).setTitleText("选择开始时间").setContentTextSize(18).setDividerColor(getResources().getColor(R.color.color_line))
				.setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE)
				.setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED).setCyclic(false, false, false).build();
		pvOptionsOne.setNPicker(one1_list, one2_list, one3_list);
		pvOptionsOne.setSelectOptions(startItemOne, startItemTwo, startItemThree);

		// 选项选择器
		pvOptionsTwo = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				longItemOne = options1;
				longItemTwo = option2;
				// Minute index 0 reuses the wheel text, so index 2 gives "2小时" and 2.0. Index 1
				// builds the half-hour text, so index 2 gives "2.5小时" and 2.5.
				if (option2 == 0) {
					time_two_set = two1_list.get(options1);
					hour = options1;
				} else if (option2 == 1) {
					time_two_set = options1 + ".5小时";
					hour = options1 + 0.5;
				}
				longtime_choose.setText(time_two_set);
			}
		}).setTitleText("选择租期时长").setContentTextSize(18).setDividerColor(getResources().getColor(R.color.color_line))
				.setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE)
				.setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED).setCyclic(false, false, false).build();
		// This picker has two wheels only: the third list is null and the selection takes two
		// indices.
		pvOptionsTwo.setNPicker(two1_list, two2_list, null);
		pvOptionsTwo.setSelectOptions(longItemOne, longItemTwo);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			// Leaves without a prompt only when neither text differs from what was received.
			if (time_two_set.equals(time_two_get) && time_one_set.equals(time_one_get)) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
			}
			break;
		case R.id.timestart_layout:
			pvOptionsOne.show();
			break;
		case R.id.longtime_layout:
			pvOptionsTwo.show();
			break;

		// 完成
		case R.id.top_view_true:
			// A placeholder still in place blocks the result with a centered toast; the start time
			// is checked first.
			if ("请选择".equals(time_one_set)) {
				ToastView toast0 = new ToastView(this, "请选择开始时间");
				toast0.setGravity(Gravity.CENTER, 0, 0);
				toast0.show();
			} else if ("请选择".equals(time_two_set)) {
				ToastView toast0 = new ToastView(this, "请选择租期时长");
				toast0.setGravity(Gravity.CENTER, 0, 0);
				toast0.show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("startItemOne", startItemOne);
				intent.putExtra("startItemTwo", startItemTwo);
				intent.putExtra("startItemThree", startItemThree);
				intent.putExtra("longItemOne", longItemOne);
				intent.putExtra("longItemTwo", longItemTwo);
				intent.putExtra("time_one_set", time_one_set);
				intent.putExtra("time_two_set", time_two_set);
				intent.putExtra("hour", hour);
				intent.putExtra("mData", mData);
				// Result code 2. mData and hour keep the intent values when the matching picker
				// was not confirmed on this visit.
				setResult(2, intent);
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			break;
		}
	}

	// 手机返回键监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes whichever picker is open, the start picker first, and only then applies the
		// unsaved-edits check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pvOptionsOne.isShowing()) {
				pvOptionsOne.dismiss();
			} else if (pvOptionsTwo.isShowing()) {
				pvOptionsTwo.dismiss();
			} else {
				if (time_two_set.equals(time_two_get) && time_one_set.equals(time_one_get)) {
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
				}
			}
		}
		// Returning true for every key stops the system's default back handling from finishing the
		// activity.
		return true;
	}
}
