/*
 * Tells the user a payment did not complete, listing the order number, service, date, amount due
 * and balance from intent extras, and says the order is kept for later payment.
 */
package com.example.qwanapp.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.insthub.BeeFramework.activity.BaseActivity;

/**
 * 支付未完成：订单已保存为待付款，可在我的订单中继续支付
 */
public class PayFailureActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.top_view_title)).setText("支付结果");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		((TextView) findViewById(R.id.pay_state)).setText("支付未完成");
		((TextView) findViewById(R.id.pay_info)).setText("订单号：" + intent.getStringExtra("orderNo")
				+ "\n服务：" + intent.getStringExtra("serviceName")
				+ "\n日期：" + intent.getStringExtra("bookingDate")
				+ "\n应付：¥" + intent.getStringExtra("totalMoney")
				+ "\n余额：" + intent.getStringExtra("balance") + "元"
				+ "\n订单已保存，可在“我的订单”中继续支付");
		// Of the two buttons in the shared pay result layout, only the right one stays; it and the
		// back arrow both close the screen.
		findViewById(R.id.pay_left).setVisibility(View.GONE);
		findViewById(R.id.pay_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
}
