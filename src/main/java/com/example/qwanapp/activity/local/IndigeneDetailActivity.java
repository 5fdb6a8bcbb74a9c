/*
 * Shows one local's profile: name, hourly service entry, special services, line services, reviews
 * and the refund policy. Five models report to this one listener, and each reply is routed by URL
 * suffix and that model's own res_code. onCreate starts three requests at once: detail, lines and
 * reviews. A tap on a special fetches its detail and opens ReserveSpecialAActivity. A tap on a
 * line fetches its detail, then its bookable dates, then opens the date picker for a result, and
 * the result continues to ReserveSelectionCActivity.
 */
package com.example.qwanapp.activity.local;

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
import com.example.qwanapp.model.EstimateModel;
import com.example.qwanapp.model.IndigeneModel;
import com.example.qwanapp.model.SelectionModel;
import com.example.qwanapp.model.TeseListModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.protocol.INDIGENEDETAIL;
import com.example.qwanapp.protocol.LOCALESTIMATE;
import com.example.qwanapp.protocol.LOCALSELECTION;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import org.json.JSONObject;

/**
 * 当地人详情：按小时服务、特色服务、线路服务、评价、退订政策
 */
public class IndigeneDetailActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private TextView top_view_title, indigene_name;
	private View indigene_fuwu, indigene_rule;
	private LinearLayout indigene_specials, indigene_lines, indigene_estimates;
	private IndigeneModel model;
	private TeseListModel teseModel;
	private SelectionModel selectionModel;
	private EstimateModel estimateModel;
	private ChooseLocalModel chooseModel;
	private ShareDialog dialog;
	private String localId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indigene_detail);
		localId = getIntent().getStringExtra("localId");
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("当地人详情");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		indigene_name = (TextView) findViewById(R.id.indigene_name);
		indigene_fuwu = findViewById(R.id.indigene_fuwu);
		indigene_fuwu.setOnClickListener(this);
		indigene_rule = findViewById(R.id.indigene_rule);
		indigene_rule.setOnClickListener(this);
		indigene_specials = (LinearLayout) findViewById(R.id.indigene_specials);
		indigene_lines = (LinearLayout) findViewById(R.id.indigene_lines);
		indigene_estimates = (LinearLayout) findViewById(R.id.indigene_estimates);
		dialog = new ShareDialog(this);

		model = new IndigeneModel(this);
		model.addResponseListener(this);
		teseModel = new TeseListModel(this);
		teseModel.addResponseListener(this);
		selectionModel = new SelectionModel(this);
		selectionModel.addResponseListener(this);
		estimateModel = new EstimateModel(this);
		estimateModel.addResponseListener(this);
		chooseModel = new ChooseLocalModel(this);
		chooseModel.addResponseListener(this);
		model.dataServer(localId);
		selectionModel.localSelectionDataServer(localId);
		estimateModel.userEstimateListServer(localId);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch, so every click, the back arrow included, reads the detail as
		// loaded so far.
		INDIGENEDETAIL local = model.indigenedetail;
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.indigene_fuwu:
			dialog.fuwuDialog(model.serviceList, true, null, null, 0, null, null, localId, local.nickname, local.icon,
					local.serviceCity, local.serviceCityDesc);
			break;
		case R.id.indigene_rule:
			// The first service's rule is used; this button is shown only when serviceList is not
			// empty.
			dialog.tuidingDialog("退订政策", model.serviceList.get(0).ruleContent);
			break;
		default:
			break;
		}
	}

	private TextView addRow(LinearLayout parent, String text) {
		// The row layout's root is a TextView, and it is returned so the caller can attach a click
		// handler.
		TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.detail_row, parent, false);
		row.setText(text);
		parent.addView(row);
		return row;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
		if (url.endsWith(ProtocolConst.LOCALDETAIL) && model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			indigene_name.setText(model.indigenedetail.nickname);
			// Both the service entry and the refund button hide when there are no hourly services,
			// which keeps the get(0) above in range.
			int shown = model.serviceList.size() > 0 ? View.VISIBLE : View.GONE;
			indigene_fuwu.setVisibility(shown);
			indigene_rule.setVisibility(shown);
			// Each section is cleared before it is filled, so a repeated reply never doubles its
			// rows.
			indigene_specials.removeAllViews();
			for (final TESEDETAIL tese : model.specialList) {
				addRow(indigene_specials, tese.serviceContent + "  ¥" + tese.price).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						teseModel.dataDetailServer(localId, tese.serviceId);
					}
				});
			}
		} else if (url.endsWith(ProtocolConst.SELECTIONLOCAL) && selectionModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			indigene_lines.removeAllViews();
			for (final LOCALSELECTION line : selectionModel.localselections) {
				addRow(indigene_lines, line.name + "  ¥" + line.price).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectionModel.dataLocalDetailServer(line.serviceId);
					}
				});
			}
		} else if (url.endsWith(ProtocolConst.LOCALESTIMATE) && estimateModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			indigene_estimates.removeAllViews();
			for (LOCALESTIMATE estimate : estimateModel.userEstimates) {
				addRow(indigene_estimates, estimate.nickname + "：" + estimate.content);
			}
		} else if (url.endsWith(ProtocolConst.LOCALTESEDETAIL) && teseModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			TESEDETAIL tese = teseModel.tesedetail;
			Intent intent = new Intent(this, ReserveSpecialAActivity.class);
			intent.putExtra("serviceId", tese.serviceId);
			intent.putExtra("serviceName", tese.serviceContent);
			intent.putExtra("cover", tese.cover);
			intent.putExtra("localId", localId);
			intent.putExtra("localName", tese.nickName);
			intent.putExtra("localIcon", tese.icon);
			intent.putExtra("servicePrice", tese.price);
			intent.putExtra("ruleContent", tese.ruleContent);
			intent.putExtra("serviceCity", tese.serviceCity);
			intent.putExtra("serviceCityDesc", tese.serviceCityDesc);
			intent.putExtra("serviceDuration", tese.serviceDuration);
			intent.putExtra("chargeLogo", tese.chargeLogo);
			intent.putExtra("startTime", tese.startTime);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		} else if (url.endsWith(ProtocolConst.SELECTIONLOCALDETAIL) && selectionModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			// Second step of the line flow: the line's detail is in selectionModel.localselection,
			// and its bookable dates are fetched next.
			chooseModel.getBookDates(selectionModel.localselection.serviceId, "");
		} else if (url.endsWith(ProtocolConst.GETBOOKDATES) && chooseModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			// 线路服务：在可预约的日期中选日期，再选人数
			Intent intent = new Intent(this, ReserveSpecialAActivity.class);
			intent.putExtra("from", "line");
			intent.putExtra("bookDates", chooseModel.data);
			// Request code 100 ties the picker's answer to onActivityResult.
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 from the line picker continues; the line itself comes from
		// selectionModel.localselection as stored by the earlier reply.
		if (requestCode == 100 && resultCode == 2) {
			Intent intent = new Intent(this, ReserveSelectionCActivity.class);
			intent.putExtra("from", "localdetail");
			intent.putExtra("localselection", selectionModel.localselection);
			intent.putExtra("bookDate", data.getStringExtra("bookDate"));
			intent.putExtra("orderId", "");
			// cr and et default to 0 when the picker did not set them.
			intent.putExtra("cr", data.getIntExtra("cr", 0));
			intent.putExtra("et", data.getIntExtra("et", 0));
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}
}
