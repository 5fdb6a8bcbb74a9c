/*
 * Collects a service date and how many adults and children will come, as a step before a booking
 * continues. Service details arrive as intent extras and are kept unchanged so they can be passed
 * on. Tapping the date row opens CalendarTeseActivity with request code 200, and its result (code
 * 2) fills both the date list and the comma-joined bookDate string. Confirm needs a date and at
 * least one person. When the "from" extra is "line" it hands date and counts back as result code
 * 2; otherwise it forwards everything to ReserveSpecialBActivity and closes.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.pb.DateUtils;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专享服务预约(第一步)
 */
public class ReserveSpecialAActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private TextView top_view_title;
	private TextView top_view_true;
	private ImageView top_view_back;

	private ImageView chengren_jian;
	private ImageView chengren_jia;
	private TextView chengren_number;
	/**
	 * Starts at 0 and is lowered only while non-zero, so it never goes negative; shown in
	 * chengren_number and sent on as "cr".
	 */
	int adultCount = 0;
	private ImageView ertong_jian;
	private ImageView ertong_jia;
	private TextView ertong_number;
	/**
	 * Kept the same way as adultCount: never below 0, shown in ertong_number and sent on as "et".
	 */
	int childCount = 0;
	private LinearLayout reserve_day_layout;
	private TextView reserve_day;

	// 需要传递到下一页面的数据
	private String serviceId;
	private String serviceName;
	private String cover;
	private String localId;
	private String localName;
	private String localIcon;
	private String servicePrice;
	private String ruleContent;
	private String serviceCity;
	private String serviceCityDesc;
	private String serviceDuration;
	private String chargeLogo;
	private String startTime;

	/**
	 * Last selection from the calendar, sent back to it as "date" so earlier picks can be shown
	 * again; replaced whole by each date result.
	 */
	private ArrayList<Date> date = new ArrayList<Date>();
	/**
	 * Stays empty until a date result with at least one date arrives; while empty, confirm only
	 * shows the date prompt.
	 */
	private String bookDate = ""; // 预定日期

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_selection_a);

		init();
	}

	/**
	 * Extras must be read before any click, because the confirm branch forwards these fields as
	 * they are; both counters start out displayed as "0".
	 */
	private void init() {
		Intent intent = getIntent();
		serviceId = intent.getStringExtra("serviceId");
		serviceName = intent.getStringExtra("serviceName");
		cover = intent.getStringExtra("cover");
		localId = intent.getStringExtra("localId");
		localName = intent.getStringExtra("localName");
		localIcon = intent.getStringExtra("localIcon");
		servicePrice = intent.getStringExtra("servicePrice");
		ruleContent = intent.getStringExtra("ruleContent");
		serviceCity = intent.getStringExtra("serviceCity");
		serviceCityDesc = intent.getStringExtra("serviceCityDesc");
		serviceDuration = intent.getStringExtra("serviceDuration");
		chargeLogo = intent.getStringExtra("chargeLogo");
		startTime = intent.getStringExtra("startTime");

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("预约服务");
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		reserve_day_layout = (LinearLayout) findViewById(R.id.reserve_day_layout);// 日期布局
		reserve_day_layout.setOnClickListener(this);
		reserve_day = (TextView) findViewById(R.id.reserve_day);

		chengren_jian = (ImageView) findViewById(R.id.chengren_jian);
		chengren_jia = (ImageView) findViewById(R.id.chengren_jia);
		chengren_number = (TextView) findViewById(R.id.chengren_number);
		chengren_number.setText(adultCount + "");
		ertong_jian = (ImageView) findViewById(R.id.ertong_jian);
		ertong_jia = (ImageView) findViewById(R.id.ertong_jia);
		ertong_number = (TextView) findViewById(R.id.ertong_number);
		ertong_number.setText(childCount + "");
		chengren_jian.setOnClickListener(this);
		chengren_jia.setOnClickListener(this);
		ertong_jian.setOnClickListener(this);
		ertong_jia.setOnClickListener(this);
	}

	/**
	 * No requests are made or answered here, so the body is empty.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.reserve_day_layout: // 选择日期
			Intent intent = new Intent(this, CalendarTeseActivity.class);
			// The list is non-null at first but can become null if a result comes back without a
			// "date" extra; then the extra is left out.
			if (date != null) {
				intent.putExtra("date", date);
			}
			// 线路服务只给可预约的日期
			intent.putExtra("bookDates", getIntent().getStringExtra("bookDates"));
			// Request code 200 and result code 2 are the pair that onActivityResult checks before
			// reading the dates.
			this.startActivityForResult(intent, 200);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.chengren_jian: // 成人减
			// Pressing minus at 0 keeps the count at 0 and only refreshes the label.
			if (adultCount != 0) {
				adultCount--;
			}
			chengren_number.setText(adultCount + "");
			break;
		case R.id.chengren_jia: // 成人加
			adultCount++;
			chengren_number.setText(adultCount + "");
			break;
		case R.id.ertong_jian: // 儿童减
			if (childCount != 0) {
				childCount--;
			}
			ertong_number.setText(childCount + "");
			break;
		case R.id.ertong_jia: // 儿童加
			childCount++;
			ertong_number.setText(childCount + "");
			break;
		case R.id.top_view_true: // 确定
			// Date is checked before people, so with neither chosen only the date prompt appears.
			if (TextUtils.isEmpty(bookDate)) {
				ToastView toast = new ToastView(ReserveSpecialAActivity.this, "请选择服务日期");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (adultCount == 0 && childCount == 0) {
				ToastView toast = new ToastView(ReserveSpecialAActivity.this, "请选择服务人数");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if ("line".equals(getIntent().getStringExtra("from"))) {
				// 线路：日期与人数交回线路页(再选当地人)或当地人详情(再去确认订单)
				setResult(2, new Intent().putExtra("bookDate", bookDate).putExtra("cr", adultCount).putExtra("et", childCount));
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			} else {
				Intent i = new Intent(ReserveSpecialAActivity.this, ReserveSpecialBActivity.class);
				// Marks the next step as reached from this page, not from a line.
				i.putExtra("from", "localdetail");
				i.putExtra("serviceId", serviceId);
				i.putExtra("serviceName", serviceName);
				i.putExtra("cover", cover);
				i.putExtra("localId", localId);
				i.putExtra("localName", localName);
				i.putExtra("localIcon", localIcon);
				i.putExtra("servicePrice", servicePrice);
				i.putExtra("ruleContent", ruleContent);
				i.putExtra("serviceCity", serviceCity);
				i.putExtra("serviceCityDesc", serviceCityDesc);
				i.putExtra("serviceDuration", serviceDuration);
				i.putExtra("chargeLogo", chargeLogo);
				i.putExtra("startTime", startTime);

				i.putExtra("cr", adultCount);// 成人
				i.putExtra("et", childCount);// 儿童
				i.putExtra("bookDate", bookDate);// 预定日期
				startActivity(i);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
				// Finishing after the start takes this page off the back stack, so going back from
				// the next step skips it.
				finish();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 日期返回此处接收
		if (resultCode == 2 && requestCode == 200) {
			// The calendar sends the full selection, not a change to it, so the old list is
			// replaced.
			date = (ArrayList<Date>) data.getSerializableExtra("date");
			// Clearing both strings first makes a new selection replace the old text instead of
			// adding to it.
			bookDate = "";
			String str = "";
			// A missing or empty list resets the label to the prompt and leaves bookDate empty, so
			// confirm asks for a date again.
			if (date != null && date.size() != 0) {
				for (int i = 0; i < date.size(); i++) {
					if (i == 0) {
						bookDate += DateUtils.dateToString(date.get(i));
						str += DateUtils.dateToString(date.get(i));
					} else {
						// The label shows at most the first two dates, and "..." once when there
						// are more. For three dates A, B, C, the label is "A,B..." while bookDate
						// is "A,B,C"; for two it is "A,B".
						if (i == 1) {
							str += "," + DateUtils.dateToString(date.get(i))+(date.size() > 2 ? "..." : "");
						}
						bookDate += "," + DateUtils.dateToString(date.get(i));
					}
				}
				reserve_day.setText(str);
			} else {
				reserve_day.setText("请选择日期");
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
		// Back closes with the same animation as the top back button; every other key goes to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
