/*
 * Lets the user pick a start and an end time of day from two hour-and-minute pickers and returns
 * them to the caller. Incoming extras give the starting picker positions (start hour 8 by default,
 * the rest 0) and any earlier text, with empty text turned into "请选择". Each picker callback stores
 * its hour and minute indexes and an "HH:mm" string. Save requires both times and an end strictly
 * later than the start, then returns indexes and strings as result code 2. Back, by button or key,
 * closes at once only if both strings still equal the incoming ones; otherwise a confirm dialog is
 * shown.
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

/**
 * 档期选择
 */
public class ScheduleDataActivity extends BaseActivity implements View.OnClickListener {
	private TextView top_view_title;
	private TextView top_view_true;
	private ImageView top_view_back;

	private LinearLayout timestart_layout; // 开始时间布局

	private TextView timestart_choose; // 开始时间
	private LinearLayout longtime_layout; // 结束时间布局
	private TextView longtime_choose; // 结束时间

	private ShareDialog dialog;

	/**
	 * pvOptionsOne edits the start time and pvOptionsTwo the end time.
	 */
	OptionsPickerView pvOptionsOne;
	OptionsPickerView pvOptionsTwo;

	/**
	 * Each label sits at the index equal to its value (index 7 holds "07"), so picker indexes can
	 * be compared as hours and minutes directly.
	 */
	ArrayList<String> startTwo_list = new ArrayList<String>();
	ArrayList<String> startThree_list = new ArrayList<String>();
	ArrayList<String> endTwo_list = new ArrayList<String>();
	ArrayList<String> endThree_list = new ArrayList<String>();
	
	/**
	 * Picker positions for start hour, start minute, end hour and end minute; they are also the
	 * values isDataValid compares.
	 */
	int startItemTwo, startItemThree, endItemTwo, endItemThree;

	// 传递数据
	String time_one_get, time_two_get, time_one_set, time_two_set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scheduledata);

		init();
	}

	private void init() {
		Intent intent = getIntent();
		// With no extras the start picker opens at 08:00 and the end picker at 00:00.
		startItemTwo = intent.getIntExtra("startItemTwo", 8);
		startItemThree = intent.getIntExtra("startItemThree", 0);
		endItemTwo = intent.getIntExtra("endItemTwo", 0);
		endItemThree = intent.getIntExtra("endItemThree", 0);
		time_one_get = intent.getStringExtra("time_one_set");
		time_two_get = intent.getStringExtra("time_two_set");

		// Null and empty both become "请选择", which save treats as not chosen.
		if ("".equals(time_one_get) || time_one_get == null) {
			time_one_get = "请选择";
		}
		if ("".equals(time_two_get) || time_two_get == null) {
			time_two_get = "请选择";
		}
		// The _set strings start equal to the _get strings; back compares them to tell whether
		// anything was picked.
		time_one_set = time_one_get;
		time_two_set = time_two_get;

		dialog = new ShareDialog(this);

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("档期选择");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);

		timestart_layout = (LinearLayout) findViewById(R.id.timestart_layout);
		timestart_choose = (TextView) findViewById(R.id.timestart_choose);
		timestart_choose.setText(time_one_get);

		longtime_layout = (LinearLayout) findViewById(R.id.longtime_layout);
		longtime_choose = (TextView) findViewById(R.id.longtime_choose);
		longtime_choose.setText(time_two_get);

		timestart_layout.setOnClickListener(this);
		longtime_layout.setOnClickListener(this);

		// 时间选择器
		for (int i = 0; i < 24; i++) {
			// Pads single digits to two characters: 5 becomes "05", 12 stays "12".
			if (i < 10) {
				startTwo_list.add("0" + i);
			} else {
				startTwo_list.add(i + "");
			}
		}
		for (int i = 0; i <= 59; i++) {
			if (i < 10) {
				startThree_list.add("0" + i);
			} else {
				startThree_list.add(i + "");
			}
		}

		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				endTwo_list.add("0" + i);
			} else {
				endTwo_list.add(i + "");
			}
		}
		for (int i = 0; i <= 59; i++) {
			if (i < 10) {
				endThree_list.add("0" + i);
			} else {
				endThree_list.add(i + "");
			}
		}

		// 条件选择器
		pvOptionsOne = new OptionsPickerBuilder(ScheduleDataActivity.this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				startItemTwo = options1;
				startItemThree = option2;
				// For options1 9 and option2 30 this builds "09:30".
				time_one_set = startTwo_list.get(options1) + ":" + startThree_list.get(option2);
				timestart_choose.setText(time_one_set);
			}
		}).setTitleText("选择开始时间").setContentTextSize(18).setDividerColor(getResources().getColor(R.color.color_line)).setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE).setCancelColor(getResources().getColor(R.color.color_gray_6)).setSubmitColor(Color.RED).setCyclic(false, false, false).build();
		// The third list is null, so only hour and minute wheels appear.
		pvOptionsOne.setNPicker(startTwo_list, startThree_list, null);
		// Opens the picker on the positions from the extras, or on the defaults.
		pvOptionsOne.setSelectOptions(startItemTwo, startItemThree);

		pvOptionsTwo = new OptionsPickerBuilder(ScheduleDataActivity.this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				endItemTwo = options1;
				endItemThree = option2;
				time_two_set = endTwo_list.get(options1) + ":" + endThree_list.get(option2);
				longtime_choose.setText(time_two_set);
			}
		}).setTitleText("选择结束时间").setContentTextSize(18).setDividerColor(getResources().getColor(R.color.color_line)).setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE).setCancelColor(getResources().getColor(R.color.color_gray_6)).setSubmitColor(Color.RED).setCyclic(false, false, false).build();
		pvOptionsTwo.setNPicker(endTwo_list, endThree_list, null);
		pvOptionsTwo.setSelectOptions(endItemTwo,endItemThree);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back: // 返回
			// Strings are compared, so choosing the same time again still counts as unchanged and
			// closes directly.
			if (time_two_set.equals(time_two_get) && time_one_set.equals(time_one_get)) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
			}
			break;
		case R.id.timestart_layout: // 开始时间
			pvOptionsOne.show();
			break;
		case R.id.longtime_layout: // 结束时间
			pvOptionsTwo.show();
			break;
		case R.id.top_view_true: // 保存
			// Checked in order: start chosen, end chosen, then end after start; only the first
			// failing check is shown.
			if ("请选择".equals(time_one_set)) {
				ToastView toast = new ToastView(ScheduleDataActivity.this, "请选择开始时间");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if ("请选择".equals(time_two_set)) {
				ToastView toast = new ToastView(ScheduleDataActivity.this, "请选择结束时间");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if(!isDataValid()){
				ToastView toast = new ToastView(ScheduleDataActivity.this, "结束时间需大于开始时间");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else {
				Intent intent = new Intent();
				intent.putExtra("startItemTwo", startItemTwo);// 开始时
				intent.putExtra("startItemThree", startItemThree);// 开始分
				intent.putExtra("endItemTwo", endItemTwo);// 结束时
				intent.putExtra("endItemThree", endItemThree);// 结束分
				intent.putExtra("time_one_set", time_one_set);// 开始时间 09:00
				intent.putExtra("time_two_set", time_two_set);// 结束时间 12:00

				// Result code 2 with the four indexes lets the caller reopen this page on the same
				// positions.
				setResult(2, intent);
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes whichever picker is open; only with none showing does it leave or
			// ask.
			if (pvOptionsOne.isShowing()) {
				pvOptionsOne.dismiss();
			} else if (pvOptionsTwo.isShowing()) {
				pvOptionsTwo.dismiss();
			} else if (time_two_set.equals(time_two_get) && time_one_set.equals(time_one_get)) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
			}
		}
		// Back is always consumed here; other keys use the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	/**
	 * True only when the end is strictly later: a later hour is enough, the same hour needs a
	 * larger minute. For 09:30 to 09:30 it is false, 09:30 to 09:45 true, 09:50 to 10:05 true,
	 * 10:00 to 09:59 false.
	 */
	public boolean isDataValid() {
		boolean isValid = false;
		//结束时间需大于开始时间
		if(endItemTwo >= startItemTwo) {
			if(endItemTwo == startItemTwo ) {
				if( endItemThree>= startItemThree) {
				//同一小时内分钟相等时无效
					isValid = endItemThree == startItemThree? false:true;
				}else {
					isValid = false;
				}
			}else {
				isValid = true;
			}
		}else{
			isValid =false ;
		}
		
		return isValid;
	}
}
