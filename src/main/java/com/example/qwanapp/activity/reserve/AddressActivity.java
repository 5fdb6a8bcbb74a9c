/*
 * Lets the user pick a province, city and district from three linked wheels and type a street
 * address, then returns the choice to the caller. Area names are fetched one level at a time
 * through AddressModel. Each response in OnMessageResponse fills one list and requests the next
 * level, and the picker gets its lists only once all three are filled. The selected indices, area
 * ids, display text and detail text live in fields that onClick packs into the result Intent.
 * Comparing the texts with the values received at start decides whether leaving needs a
 * confirmation dialog.
 */
package com.example.qwanapp.activity.reserve;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.qwanapp.R;
import com.example.qwanapp.model.AddressModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {
	private ImageView top_view_back;// 返回
	private TextView top_view_title, choose;
	private TextView top_view_true;// 完成
	/**
	 * Three-wheel picker whose wheels are set only after the level "2" response arrives.
	 */
	OptionsPickerView pvOptions;
	/**
	 * Display names for the three wheels, rebuilt from the model's province, city and area lists
	 * on each response.
	 */
	ArrayList<String> pList = new ArrayList<String>();
	ArrayList<String> cList = new ArrayList<String>();
	ArrayList<String> aList = new ArrayList<String>();
	private LinearLayout choose_layout;
	private ContainsEmojiEditText detail;
	private String pId = "", cId = "", aId = "";
	/**
	 * Selected wheel indices, which also pick the province or city queried next, so they must stay
	 * within the current lists.
	 */
	int oneItem, twoItem, threeItem;
	private AddressModel model;
	/**
	 * cityString2 keeps the area text received at start and cityString1 the current one; back
	 * navigation compares them to detect edits.
	 */
	String cityString1 = "", cityString2 = "", detailString = "";
	private ShareDialog dialog;
	/**
	 * Which area level the next GETAREA response fills: "0" provinces, "1" cities, "2" districts.
	 */
	private String level = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_address);
		init();
	}

	private void init() {
		Intent intent = getIntent();
		oneItem = intent.getIntExtra("oneItem", 0);
		twoItem = intent.getIntExtra("twoItem", 0);
		threeItem = intent.getIntExtra("threeItem", 0);
		cityString2 = intent.getStringExtra("cityString");
		detailString = intent.getStringExtra("detailString");
		aId = intent.getStringExtra("aId");
		dialog = new ShareDialog(this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("填写地址");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);

		choose_layout = (LinearLayout) findViewById(R.id.address_choose_layout);
		choose_layout.setOnClickListener(this);
		choose = (TextView) findViewById(R.id.address_choose);

		detail = (ContainsEmojiEditText) findViewById(R.id.address_detail);

		// An empty or absent city text becomes the placeholder, so the later equals calls on
		// cityString1 work on a non-null value.
		if ("".equals(cityString2) || cityString2 == null) {
			cityString2 = "请选择";
		}
		cityString1 = cityString2;
		choose.setText(cityString1);
		if (!"".equals(detailString) && detailString != null) {
			detail.setText(detailString);
		}
		// 选项选择器
		pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				// The text joins the three names with single spaces, and the ids are read from the
				// model lists at the same indices, so those lists must match what the wheels show.
				cityString1 = pList.get(options1) + " " + cList.get(option2) + " " + aList.get(options3);
				choose.setText(cityString1);
				oneItem = options1;
				twoItem = option2;
				threeItem = options3;
				pId = model.provinceList.get(oneItem).areaId;
				cId = model.cityList.get(twoItem).areaId;
				aId = model.areaList.get(threeItem).areaId;
			}
		}).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
			@Override
			public void onOptionsSelectChanged(int options1, int options2, int options3) {
				// Turning the first wheel resets the lower wheels to 0 and restarts loading at
				// level "1". That response refills the cities and chains to districts for city 0,
				// and the last response re-applies the indices.
				if (oneItem != options1) {
					oneItem = options1;
					level = "1";
					twoItem = 0;
					threeItem = 0;
					model.getAreaList(level, model.provinceList.get(oneItem).areaId);
				} else {
					// Only the city changed, so only its districts are reloaded and the district
					// wheel is reset.
					if (twoItem != options2) {
						twoItem = options2;
						level = "2";
						threeItem = 0;
						model.getAreaList(level, model.cityList.get(twoItem).areaId);
					}
				}
			}
		}).setTitleText("选择区域").setContentTextSize(18).setDividerColor(getResources().getColor(R.color.color_line))
				.setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE)
				.setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED).build();
		// The model is built after the picker because the listeners above use it only once the
		// user moves a wheel.
		model = new AddressModel(this);
		model.addResponseListener(this);
		// Starts the chain with provinces, level "0" and no parent id.
		model.getAreaList(level, "");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_choose_layout:
			pvOptions.show();
			break;
		case R.id.top_view_back:

			// Leaves without prompting only when neither the detail text nor the area text differs
			// from what was passed in.
			if (detail.getText().toString().equals(detailString) && cityString1.equals(cityString2)) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
			}

			break;

		// 完成
		case R.id.top_view_true:
			detailString = detail.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("oneItem", oneItem);
			intent.putExtra("twoItem", twoItem);
			intent.putExtra("threeItem", threeItem);
			intent.putExtra("pId", pId);
			intent.putExtra("cId", cId);
			intent.putExtra("aId", aId);
			intent.putExtra("cityString", cityString1);
			intent.putExtra("detailString", detailString);
			// Result code 2 carries the indices, ids and texts back, so the caller can reopen this
			// screen on the same selection.
			setResult(2, intent);
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		}
	}

	// 手机返回键监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open picker; otherwise it applies the same unsaved-edits check as
		// the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pvOptions.isShowing()) {
				pvOptions.dismiss();
			} else {
				if (detail.getText().toString().equals(detailString) && cityString1.equals(cityString2)) {
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					dialog.publicDialog("提示", "编辑了信息还未保存，请确认是否返回?", "确定", "取消");
				}
			}
		}
		// Returning true for every key stops the default handling, including the system finishing
		// the activity on back.
		return true;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			if (url.endsWith(ProtocolConst.GETAREA)) {
				// Provinces are loaded; next come the cities of the province at oneItem, which on
				// first load is the index from the intent.
				if ("0".equals(level)) {
					level = "1";
					pList.clear();
					for (int i = 0; i < model.provinceList.size(); i++) {
						pList.add(model.provinceList.get(i).name);
					}
					model.getAreaList(level, model.provinceList.get(oneItem).areaId);
				} else if ("1".equals(level)) {
					level = "2";
					cList.clear();
					for (int i = 0; i < model.cityList.size(); i++) {
						cList.add(model.cityList.get(i).name);
					}
					model.getAreaList(level, model.cityList.get(twoItem).areaId);
				} else if ("2".equals(level)) {
					aList.clear();
					for (int i = 0; i < model.areaList.size(); i++) {
						aList.add(model.areaList.get(i).name);
					}
					pvOptions.setNPicker(pList, cList, aList);
					pvOptions.setSelectOptions(oneItem, twoItem, threeItem);
				}

			}

		}
	}
}
