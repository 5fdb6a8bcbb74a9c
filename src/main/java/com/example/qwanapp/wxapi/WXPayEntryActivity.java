/*
 * Receives the WeChat SDK's payment result and records it. onCreate passes the launching intent to
 * the SDK, and its onResp callback writes the pay response's errCode as text into the private
 * pay_token preferences. The activity then finishes without showing any UI. onNewIntent sends
 * later intents through the same api object.
 */
package com.example.qwanapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：把 errCode 写入 pay_token，预约页面 onResume 时读取
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The API object is created with the id in ErrorCodeConst.WXPAYID and kept in a field,
		// because onNewIntent uses it again.
		api = WXAPIFactory.createWXAPI(this, ErrorCodeConst.WXPAYID);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are stored; other response types are ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// commit writes synchronously, so the value is saved before the activity goes away.
			// The code is stored as a string, so -2 becomes "-2".
			getSharedPreferences("pay_token", MODE_PRIVATE).edit().putString("errCode", resp.errCode + "").commit();
		}
	}
}
