/*
 * Shows one order's details to the local who serves it. onCreate asks OrderDetailModel for the
 * order named by the "orderId" extra. When the model reports a successful reply, OnMessageResponse
 * writes the status label and the order fields into one text view. The static state lookup is
 * shared with the refund detail screen.
 */
package com.example.qwanapp.activity.localorder;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地人查看订单详情
 */
public class InOrderDetailActivity extends BaseActivity implements BusinessResponse {
	/**
	 * Status labels indexed by the numeric order status code, read only through state().
	 */
	private static final String[] STATES = { "", "待确认", "已拒绝", "进行中", "待评价", "已完成", "", "退款中", "退款成功" };
	private OrderDetailModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inorder_detail);
		((TextView) findViewById(R.id.top_view_title)).setText("订单详情");
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		model = new OrderDetailModel(this);
		model.addResponseListener(this);
		model.getOrderDetail(getIntent().getStringExtra("orderId"));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Nothing is drawn unless the reply's result code is the success code, so a failed request
		// leaves the text view as the layout set it.
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			ORDERDETAIL o = model.orderdetail;
			((TextView) findViewById(R.id.inorder_detail_info)).setText(state(o.localOrderStatus)
					+ "\n订单号：" + o.orderNo
					+ "\n服务：" + o.serviceContent
					+ "\n游客：" + o.userInfo.nickName + "（" + o.serviceTarget + "）"
					+ "\n服务时间：" + o.bookingDate + " " + o.startTime
					+ "\n集合地点：" + o.serviceCityDesc + " " + o.districtName + " " + o.address
					+ "\n联系人：" + o.linkMan + " " + o.mobile
					+ "\n留言：" + o.sayContent
					+ "\n合计：¥" + o.totalPrice + "元");
		}
	}

	/**
	 * Turns a status code string into its label, e.g. "3" gives 进行中. A null, non-numeric or
	 * out-of-range code such as "9" throws inside the lookup, and the result falls back to 待付款.
	 */
	public static String state(String localOrderStatus) {
		try {
			return STATES[Integer.parseInt(localOrderStatus)];
		} catch (RuntimeException e) {
			return "待付款";
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns true for every key, so no key reaches the default handling; only back does
		// anything, closing the screen.
		return true;
	}
}
