/*
 * Collects a real name and an ID card number, checks locally that neither is empty, and sends them
 * through RealNameModel.toRealName. The model replies through OnMessageResponse, which shows a
 * toast and closes the screen when the real-name request reports success. Any other tap closes the
 * screen.
 */
package com.example.qwanapp.activity.edit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.RealNameModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-name verification: name and ID card number. On success the model stores userType "C".
 */
public class RealNameBActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private EditText realname_name, realname_idcard;
	private RealNameModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname);
		((TextView) findViewById(R.id.top_view_title)).setText("实名认证");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		realname_name = (EditText) findViewById(R.id.realname_name);
		realname_idcard = (EditText) findViewById(R.id.realname_idcard);
		findViewById(R.id.realname_submit).setOnClickListener(this);
		model = new RealNameModel(this);
		model.addResponseListener(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Success is read from the model's success field as the exact string "true"; any other
		// value leaves the screen open.
		if (url.endsWith(ProtocolConst.REALNAME) && "true".equals(model.success)) {
			ToastView toast = new ToastView(this, "认证成功");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.realname_submit) {
			String name = realname_name.getText().toString().trim();
			String idcard = realname_idcard.getText().toString().trim();
			// The name is checked before the ID number, so with both empty only the name prompt
			// shows; null means both are filled.
			String msg = TextUtils.isEmpty(name) ? "请输入真实姓名" : TextUtils.isEmpty(idcard) ? "请输入身份证号" : null;
			if (msg != null) {
				ToastView toast = new ToastView(this, msg);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				model.toRealName(name, idcard);
			}
			// The return keeps a submit tap from falling through to the finish below.
			return;
		}
		finish();
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
}
