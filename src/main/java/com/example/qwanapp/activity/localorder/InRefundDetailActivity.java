/*
 * Shows an order's refund details with the same layout and status labels as the local's order
 * detail screen. onCreate requests the refund detail for the "orderId" extra, and a successful
 * reply is written as one block of text. The "from" extra picks whose name is shown.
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
 * 退款详情(from = "local" 时为本地人查看)
 */
public class InRefundDetailActivity extends BaseActivity implements BusinessResponse {
	private OrderDetailModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the order detail layout; only its title bar and inorder_detail_info text view are
		// filled.
		setContentView(R.layout.activity_inorder_detail);
		((TextView) findViewById(R.id.top_view_title)).setText("退款详情");
		findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		model = new OrderDetailModel(this);
		model.addResponseListener(this);
		model.getRefundDetail(getIntent().getStringExtra("orderId"));
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			ORDERDETAIL o = model.orderdetail;
			// With from equal to "local" the viewer is the local, so the tourist's nickname is
			// shown. Any other value, including a missing extra, shows the service provider's
			// nickname.
			String who = "local".equals(getIntent().getStringExtra("from")) ? "游客：" + o.userInfo.nickName
					: "服务者：" + o.localInfo.nickName;
			((TextView) findViewById(R.id.inorder_detail_info)).setText(InOrderDetailActivity.state(o.localOrderStatus)
					+ "\n订单号：" + o.orderNo
					+ "\n服务：" + o.serviceContent
					+ "\n" + who
					+ "\n订单金额：¥" + o.totalPrice + "元"
					+ "\n退款金额：¥" + o.refundFee + "元"
					+ "\n退款原因：" + o.refundReason);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Every key is consumed; only back has an effect, finishing the screen.
		return true;
	}
}
