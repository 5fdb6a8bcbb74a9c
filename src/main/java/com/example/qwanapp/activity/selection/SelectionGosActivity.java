/*
 * Loads an application to serve a line for lineId, or an existing one for serviceId, and lets the
 * local edit and submit it. getApplyLine fills applyline, and its response fills the form. The car
 * spinner lists the local's cars after a leading "no car" entry. Submit converts spinner positions
 * into the codes applyLine sends. A successful submit returns result code 2 and closes the screen.
 */
package com.example.qwanapp.activity.selection;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.SelectionGosModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.CARDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请线路服务: applies to serve a line template (lineId), or edits the application (serviceId),
 * with one of the local's cars.
 */
public class SelectionGosActivity extends BaseActivity implements OnClickListener, BusinessResponse {
	/**
	 * Position + 1 is sent as the date type. For example, 全程 is "1" and 自定义 is "3".
	 */
	private static final List<String> DATE_TYPES = Arrays.asList("全程", "时间段", "自定义");
	/**
	 * Position 1 (按人收费) is sent as "p", and position 0 as "t".
	 */
	private static final List<String> CHARGE_LOGOS = Arrays.asList("按天收费", "按人收费");
	private TextView gos_name;
	private EditText gos_price, gos_customdate, gos_notice;
	private Spinner gos_car, gos_datetype, gos_chargelogo;
	private String lineId, serviceId;
	private SelectionGosModel model;
	/**
	 * Car spinner position n maps to cars.get(n - 1), because position 0 is "不提供车辆".
	 */
	private ArrayList<CARDETAIL> cars = new ArrayList<CARDETAIL>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectiongos);
		lineId = getIntent().getStringExtra("lineId");
		// A missing serviceId becomes "", meaning a new application.
		serviceId = getIntent().getStringExtra("serviceId") == null ? "" : getIntent().getStringExtra("serviceId");
		((TextView) findViewById(R.id.top_view_title)).setText("申请线路");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		gos_name = (TextView) findViewById(R.id.gos_name);
		gos_price = (EditText) findViewById(R.id.gos_price);
		gos_customdate = (EditText) findViewById(R.id.gos_customdate);
		gos_notice = (EditText) findViewById(R.id.gos_notice);
		gos_car = (Spinner) findViewById(R.id.gos_car);
		gos_datetype = (Spinner) findViewById(R.id.gos_datetype);
		gos_chargelogo = (Spinner) findViewById(R.id.gos_chargelogo);
		gos_datetype.setAdapter(adapter(DATE_TYPES));
		gos_chargelogo.setAdapter(adapter(CHARGE_LOGOS));
		findViewById(R.id.gos_submit).setOnClickListener(this);
		model = new SelectionGosModel(this);
		model.addResponseListener(this);
		model.getApplyLine(lineId, serviceId);
	}

	private ArrayAdapter<String> adapter(List<String> items) {
		ArrayAdapter<String> a = new ArrayAdapter<String>(this, R.layout.spinner_layout, items);
		a.setDropDownViewResource(R.layout.spinner_layout_list);
		return a;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.gos_submit:
			int car = gos_car.getSelectedItemPosition();
			// Position 0 sends an empty car id. Position 2 sends cars.get(1).id.
			String carId = car > 0 ? cars.get(car - 1).id : "";
			String userId = getSharedPreferences("oauth_token", Context.MODE_PRIVATE).getString("userId", "");
			model.applyLine(lineId, serviceId, carId, userId, gos_price.getText().toString().trim(),
					(gos_datetype.getSelectedItemPosition() + 1) + "", gos_customdate.getText().toString().trim(),
					gos_notice.getText().toString().trim(), gos_chargelogo.getSelectedItemPosition() == 1 ? "p" : "t");
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (!model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			return;
		}
		if (url.endsWith(ProtocolConst.APPLYLINESERVIE)) {
			// Result code 2 tells the caller the application was saved.
			setResult(2);
			finish();
		} else if (url.endsWith(ProtocolConst.APPLYLINE)) {
			gos_name.setText(model.applyline.name);
			cars = model.applyline.carList;
			List<String> names = new ArrayList<String>();
			names.add("不提供车辆");
			int selected = 0;
			for (int i = 0; i < cars.size(); i++) {
				names.add(cars.get(i).plateNumber + " " + cars.get(i).carModel);
				// The saved car is preselected. If no id matches, the selection stays at 0, "no
				// car".
				if (cars.get(i).id.equals(model.applyline.carId)) {
					selected = i + 1;
				}
			}
			gos_car.setAdapter(adapter(names));
			gos_car.setSelection(selected);
			gos_price.setText(model.applyline.price);
			gos_customdate.setText(model.applyline.customDate);
			gos_notice.setText(model.applyline.localNotice);
			// A saved type "2" selects position 1 (时间段). An empty type leaves the default of
			// position 0.
			if (!"".equals(model.applyline.serviceDateType)) {
				gos_datetype.setSelection(Integer.parseInt(model.applyline.serviceDateType) - 1);
			}
			// Any chargeLogo other than "p" shows 按天收费.
			gos_chargelogo.setSelection("p".equals(model.applyline.chargeLogo) ? 1 : 0);
		}
	}
}
