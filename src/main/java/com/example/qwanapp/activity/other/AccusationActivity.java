/*
 * Sends a report through RBUModel about the target whose id and type come from the intent extras,
 * with the chosen reason and the free text, and closes once the server accepts it. Every way out
 * of the screen uses the same change_in/change_out transition.
 */
package com.example.qwanapp.activity.other;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报：targetId 与 accusationType（"2" 用户，"1" 动态）
 */
public class AccusationActivity extends BaseActivity implements OnClickListener, BusinessResponse {
	private RadioGroup reason;
	private EditText desc;
	private RBUModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accusation);
		((TextView) findViewById(R.id.top_view_title)).setText("举报");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		TextView top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("提交");
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setOnClickListener(this);
		reason = (RadioGroup) findViewById(R.id.accusation_reason);
		desc = (EditText) findViewById(R.id.accusation_desc);
		model = new RBUModel(this);
		model.addResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_true:
			// With no reason chosen the checked id is -1, findViewById returns null and an empty
			// reason is sent; otherwise the reason is the button's label text.
			RadioButton checked = (RadioButton) findViewById(reason.getCheckedRadioButtonId());
			model.accusation(getIntent().getStringExtra("targetId"), checked == null ? "" : checked.getText().toString(),
					getIntent().getStringExtra("accusationType"), desc.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only a successful accusation answer closes the screen; on failure it stays open with the
		// input kept.
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed) && url.endsWith(ProtocolConst.ACCUSATION)) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
		// True is returned for every key, not only Back, so no key reaches the default handling.
		return true;
	}
}
