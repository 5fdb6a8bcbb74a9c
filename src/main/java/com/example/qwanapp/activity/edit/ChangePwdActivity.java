/*
 * Sends the old password, the new one and its confirmation to FindPwdModel.ChangePwd, and closes
 * the screen only when a MODIFYPWD reply reports success. Any other reply leaves it open with the
 * fields as typed, and back closes it with the same transition.
 */
package com.example.qwanapp.activity.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.FindPwdModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：原密码、新密码、确认新密码，成功后关闭。
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private ImageView top_view_back;
	private TextView top_view_title;
	private EditText changepwd_old, changepwd_new, changepwd_confirm;
	private Button changepwd_submit;
	private FindPwdModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("修改密码");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		changepwd_old = (EditText) findViewById(R.id.changepwd_old);
		changepwd_new = (EditText) findViewById(R.id.changepwd_new);
		changepwd_confirm = (EditText) findViewById(R.id.changepwd_confirm);
		changepwd_submit = (Button) findViewById(R.id.changepwd_submit);
		changepwd_submit.setOnClickListener(this);
		model = new FindPwdModel(this);
		model.addResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.changepwd_submit:
			// The three fields are passed as typed, untrimmed and not compared with each other
			// here.
			model.ChangePwd(changepwd_old.getText().toString(), changepwd_new.getText().toString(),
					changepwd_confirm.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both the result code and the URL must match before the screen closes; a failed change
		// keeps it open.
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed) && url.endsWith(ProtocolConst.MODIFYPWD)) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}
}
