/*
 * Shows one selected line by id and lets the user pick a local to serve it. The choose button
 * opens ReserveSpecialAActivity with from "line" to collect a date and head counts. A result code
 * of 2 sends them to ChooseLocalModel. Each returned local becomes a tappable row that opens
 * ReserveSelectionCActivity with the chosen local and the booking values. Both models report to
 * this activity, and OnMessageResponse tells their responses apart by URL suffix.
 */
package com.example.qwanapp.activity.selection;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialAActivity;
import com.example.qwanapp.model.ChooseLocalModel;
import com.example.qwanapp.model.SelectionModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.CHOOSELOCALDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import org.json.JSONObject;

/**
 * 精选线路详情：选好日期与人数后挑选当地人，选中即去确认订单
 */
public class SelectionDetailActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private TextView top_view_title, selection_description, selection_number;
	private LinearLayout selection_locals;
	private SelectionModel model;
	private ChooseLocalModel chooseModel;
	private String lineId;
	private String bookDate;
	/**
	 * Head counts from ReserveSpecialAActivity. cr is shown as 成人 (adults) and et as 儿童
	 * (children).
	 */
	private int cr, et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection_detail);
		lineId = getIntent().getStringExtra("id");
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		findViewById(R.id.top_view_back).setOnClickListener(this);
		findViewById(R.id.selection_choose).setOnClickListener(this);
		selection_description = (TextView) findViewById(R.id.selection_description);
		selection_number = (TextView) findViewById(R.id.selection_number);
		selection_locals = (LinearLayout) findViewById(R.id.selection_locals);
		model = new SelectionModel(this);
		model.addResponseListener(this);
		chooseModel = new ChooseLocalModel(this);
		chooseModel.addResponseListener(this);
		// Line details load on start, while the local list loads only after a date is chosen.
		model.dataDetailServer(lineId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.selection_choose:
			startActivityForResult(new Intent(this, ReserveSpecialAActivity.class).putExtra("from", "line"), 100);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 2) {
			bookDate = data.getStringExtra("bookDate");
			cr = data.getIntExtra("cr", 0);
			et = data.getIntExtra("et", 0);
			// The counts are sent as text. For example, cr 2 and et 1 become "成人2 儿童1".
			chooseModel.chooseLocalData(lineId, bookDate, "成人" + cr + " 儿童" + et);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
		// The URL is checked first, and then the success code of the model that made the request,
		// since each model keeps its own responsePublic.
		if (url.endsWith(ProtocolConst.SELECTIONDETAIL) && model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			top_view_title.setText(model.selection.name);
			selection_description.setText(model.selection.description);
			selection_number.setText(model.selection.localList.size() + "位当地人为您服务");
		} else if (url.endsWith(ProtocolConst.CHOOSELOCAL) && chooseModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			// Old rows are cleared, so a new date or count replaces the list instead of adding to
			// it.
			selection_locals.removeAllViews();
			// local is final so each row's listener keeps its own local.
			for (final CHOOSELOCALDETAIL local : chooseModel.chooselocaldetails) {
				TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.detail_row, selection_locals, false);
				row.setText(local.nickName + "  ¥" + local.price);
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SelectionDetailActivity.this, ReserveSelectionCActivity.class);
						intent.putExtra("from", "localchoose");
						intent.putExtra("chooselocaldetail", local);
						intent.putExtra("bookDate", bookDate);
						// An empty orderId starts a new order.
						intent.putExtra("orderId", "");
						intent.putExtra("cr", cr);
						intent.putExtra("et", et);
						startActivity(intent);
						overridePendingTransition(R.anim.change_in, R.anim.change_out);
					}
				});
				selection_locals.addView(row);
			}
		}
	}
}
