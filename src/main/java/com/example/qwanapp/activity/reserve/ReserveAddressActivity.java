/*
 * Picks a meeting area from those AddressModel returns for the service city, takes a detail
 * address, and hands both back to the caller. Earlier values from the intent are shown again: the
 * detail text at once, and the chosen area once the area list arrives. The area list is rebuilt as
 * TextViews whose tags hold their CITYLIST, and showAreas colours the one matching bookingAreaId
 * red. Confirm checks both values and returns them with result code 2.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.AddressModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.CITYLIST;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集合地点：服务城市内的区县加详细地址，返回 detailaddress、bookingAreaId、bookingAreaName
 */
public class ReserveAddressActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private LinearLayout reserve_address_areas;
	private EditText reserve_address_detail;
	private AddressModel model;
	/**
	 * Empty until the intent or a tap supplies an area; while empty nothing is highlighted and
	 * confirm refuses.
	 */
	private String bookingAreaId = "";
	private String bookingAreaName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_address);
		Intent intent = getIntent();
		String serviceCity = intent.getStringExtra("serviceCity");
		// The name is taken from the intent only together with an id, keeping the pair consistent.
		if (intent.getStringExtra("bookingAreaId") != null) {
			bookingAreaId = intent.getStringExtra("bookingAreaId");
			bookingAreaName = intent.getStringExtra("bookingAreaName");
		}

		((TextView) findViewById(R.id.top_view_title)).setText("集合地点");
		TextView top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		((TextView) findViewById(R.id.reserve_address_city)).setText("服务城市：" + intent.getStringExtra("serviceCityDesc"));
		reserve_address_areas = (LinearLayout) findViewById(R.id.reserve_address_areas);
		reserve_address_detail = (EditText) findViewById(R.id.reserve_address_detail);
		reserve_address_detail.setText(intent.getStringExtra("detailaddress"));

		model = new AddressModel(this);
		model.addResponseListener(this);
		model.getAreaList("2", serviceCity);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only a successful area answer rebuilds the list; removeAllViews keeps a repeated answer
		// from duplicating rows.
		if (url.endsWith(ProtocolConst.GETAREA) && model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			reserve_address_areas.removeAllViews();
			for (CITYLIST area : model.areaList) {
				TextView tv = new TextView(this);
				tv.setPadding(40, 30, 40, 30);
				tv.setText(area.name);
				tv.setTag(area);
				tv.setOnClickListener(this);
				reserve_address_areas.addView(tv);
			}
			// Highlights a preselected area, which could not be shown before the rows existed.
			showAreas();
		}
	}

	private void showAreas() {
		for (int i = 0; i < reserve_address_areas.getChildCount(); i++) {
			TextView tv = (TextView) reserve_address_areas.getChildAt(i);
			// Compares by areaId, e.g. with bookingAreaId "12" only the row whose area id is "12"
			// turns red.
			boolean on = ((CITYLIST) tv.getTag()).areaId.equals(bookingAreaId);
			tv.setTextColor(getResources().getColor(on ? R.color.color_red : R.color.color_gray_3));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.top_view_true:
			String detail = reserve_address_detail.getText().toString().trim();
			// The area is checked before the detail, so with both missing only the area message
			// shows.
			String msg = TextUtils.isEmpty(bookingAreaId) ? "请选择集合区域" : TextUtils.isEmpty(detail) ? "请输入详细地址" : null;
			if (msg != null) {
				ToastView toast = new ToastView(this, msg);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("detailaddress", detail);
			intent.putExtra("bookingAreaId", bookingAreaId);
			intent.putExtra("bookingAreaName", bookingAreaName);
			setResult(2, intent);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			// Area rows have no id and fall through to here; a tap only moves the highlight, and
			// nothing is returned until confirm.
			CITYLIST area = (CITYLIST) v.getTag();
			bookingAreaId = area.areaId;
			bookingAreaName = area.name;
			showAreas();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		// Every key is consumed; only Back acts.
		return true;
	}
}
