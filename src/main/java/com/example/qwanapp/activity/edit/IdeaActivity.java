/*
 * Sends the feedback text and contact typed on this screen to the server, and closes once that
 * request succeeds. onCreate binds the views and registers the screen as listener of a
 * FindPwdModel, which here only carries the opinion request. A tap on submit calls userOpinion,
 * and the model then calls OnMessageResponse back. The back arrow closes the screen with the same
 * transition used after a successful send.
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
 * 意见反馈：内容和联系方式，提交成功后关闭。
 */
public class IdeaActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private ImageView top_view_back;
	private TextView top_view_title;
	private EditText idea_content, idea_contact;
	private Button idea_submit;
	/**
	 * Serves only the opinion request on this screen; the activity listens to it so the reply
	 * comes back through OnMessageResponse.
	 */
	private FindPwdModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idea);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("意见反馈");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		idea_content = (EditText) findViewById(R.id.idea_content);
		idea_contact = (EditText) findViewById(R.id.idea_contact);
		idea_submit = (Button) findViewById(R.id.idea_submit);
		idea_submit.setOnClickListener(this);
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
		case R.id.idea_submit:
			// Both fields are trimmed before sending, so leading and trailing blanks never reach
			// the server; no check for empty text is made here.
			model.userOpinion(idea_content.getText().toString().trim(), idea_contact.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Success is read from the model's shared responsePublic and must match the opinion URL as
		// well, so a successful reply to any other request this model might make does not close
		// the screen. A failed send leaves the screen open with the text still in place.
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed) && url.endsWith(ProtocolConst.USEROPINION)) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}
}
