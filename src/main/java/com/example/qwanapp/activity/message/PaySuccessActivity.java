/*
 * Confirms a successful payment with the layout shared with the failure screen. It shows the order
 * number, the local's nickname and the user's message from intent extras, and lets the user either
 * chat with that local or close.
 */
package com.example.qwanapp.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.insthub.BeeFramework.activity.BaseActivity;

/**
 * 支付成功：订单信息，联系服务者或完成
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept from the extras for the chat button, which passes it to ChatActivity as "userId".
	 */
	private String localId;
	private String localNickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		Intent intent = getIntent();
		localId = intent.getStringExtra("localId");
		localNickname = intent.getStringExtra("localNickname");
		((TextView) findViewById(R.id.top_view_title)).setText("支付结果");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		((TextView) findViewById(R.id.pay_state)).setText("支付成功");
		((TextView) findViewById(R.id.pay_info)).setText("订单号：" + intent.getStringExtra("orderNo") + "\n"
				+ localNickname + " 将尽快确认您的订单\n留言：" + intent.getStringExtra("content"));
		findViewById(R.id.pay_left).setOnClickListener(this);
		findViewById(R.id.pay_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay_left:
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userId", localId);
			intent.putExtra("nickname", localNickname);
			startActivity(intent);
			break;
		// The back arrow and the right button both land here and close the screen.
		default:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		}
	}
}
