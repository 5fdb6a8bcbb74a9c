/*
 * Handles password login, code login, registration and password recovery on one screen; the type
 * field decides which inputs show and which model the submit button calls. Four models share this
 * activity as response listener, so OnMessageResponse tells their replies apart by URL suffix and
 * checks the matching model's result. Registration takes two requests in a row: the first, on
 * success, stores the user in the "oauth_token" preferences and starts the second, whose success
 * opens the interest tags screen.
 */
package com.example.qwanapp.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.CodeModel;
import com.example.qwanapp.model.FindPwdModel;
import com.example.qwanapp.model.LoginModel;
import com.example.qwanapp.model.RegisterModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.TimeCount;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录（密码或验证码）、注册、找回密码，同一个界面按 type 切换。注册成功后进入兴趣标签引导。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private ImageView top_view_back;
	private TextView top_view_title, login_getcode, login_switch, login_register, login_forget;
	private EditText login_phone, login_code, login_pwd;
	private LinearLayout login_code_layout;
	private Button login_submit;
	private String type;   // pwd 密码登录，code 验证码登录，register 注册，findpwd 找回密码
	private CodeModel codeModel;
	private LoginModel loginModel;
	private RegisterModel registerModel;
	private FindPwdModel findPwdModel;
	/**
	 * Preferences file "oauth_token", where a new registration's userId, account and userType are
	 * saved.
	 */
	private SharedPreferences shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
	}

	private void init() {
		shared = getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		login_phone = (EditText) findViewById(R.id.login_phone);
		login_code = (EditText) findViewById(R.id.login_code);
		login_pwd = (EditText) findViewById(R.id.login_pwd);
		login_code_layout = (LinearLayout) findViewById(R.id.login_code_layout);
		login_getcode = (TextView) findViewById(R.id.login_getcode);
		login_submit = (Button) findViewById(R.id.login_submit);
		login_switch = (TextView) findViewById(R.id.login_switch);
		login_register = (TextView) findViewById(R.id.login_register);
		login_forget = (TextView) findViewById(R.id.login_forget);
		login_getcode.setOnClickListener(this);
		login_submit.setOnClickListener(this);
		login_switch.setOnClickListener(this);
		login_register.setOnClickListener(this);
		login_forget.setOnClickListener(this);

		codeModel = new CodeModel(this);
		codeModel.addResponseListener(this);
		loginModel = new LoginModel(this);
		loginModel.addResponseListener(this);
		registerModel = new RegisterModel(this);
		registerModel.addResponseListener(this);
		findPwdModel = new FindPwdModel(this);
		findPwdModel.addResponseListener(this);
		// Starts in password login; setType must run after the views above are found, because it
		// writes to them.
		setType("pwd");
	}

	private void setType(String type) {
		this.type = type;
		// The code input is hidden only for password login and the password input only for code
		// login; registration and recovery show both, e.g. "register" shows phone, code and
		// password.
		login_code_layout.setVisibility("pwd".equals(type) ? View.GONE : View.VISIBLE);
		login_pwd.setVisibility("code".equals(type) ? View.GONE : View.VISIBLE);
		login_pwd.setHint("findpwd".equals(type) ? "请输入新密码" : "请输入密码");
		// The switch link offers the other login way; from register or findpwd it reads 密码登录.
		login_switch.setText("pwd".equals(type) ? "验证码登录" : "密码登录");
		if ("register".equals(type)) {
			top_view_title.setText("注册");
			login_submit.setText("注册");
		} else if ("findpwd".equals(type)) {
			top_view_title.setText("找回密码");
			login_submit.setText("确定");
		} else {
			top_view_title.setText("登录");
			login_submit.setText("登录");
		}
	}

	@Override
	public void onClick(View v) {
		String phone = login_phone.getText().toString().trim();
		String code = login_code.getText().toString().trim();
		// Phone and code are trimmed; the password is taken exactly as typed.
		String pwd = login_pwd.getText().toString();
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			break;
		case R.id.login_getcode:   // 获取验证码
			if ("register".equals(type)) {
				codeModel.getRegisterCode(phone);
			} else {
				// Every non-registration mode asks for a login code and passes the current type
				// along, so findpwd and both login ways reach getLoginCode with different type
				// values.
				codeModel.getLoginCode(phone, type);
			}
			break;
		case R.id.login_submit:
			if ("register".equals(type)) {
				registerModel.register(phone, pwd, code);
			} else if ("findpwd".equals(type)) {
				findPwdModel.findPwd(phone, code, pwd);
			} else if ("code".equals(type)) {
				// Code login sends an empty password and password login sends an empty code, so
				// one login call serves both ways.
				loginModel.login(phone, "", code);
			} else {
				loginModel.login(phone, pwd, "");
			}
			break;
		case R.id.login_switch:
			// Toggles between the two login ways; from register or findpwd it leads to password
			// login.
			setType("pwd".equals(type) ? "code" : "pwd");
			break;
		case R.id.login_register:
			setType("register");
			break;
		case R.id.login_forget:
			setType("findpwd");
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both code endpoints share this handler; a successful reply starts a 60000 ms countdown
		// ticking every 1000 ms on the get-code button.
		if (url.endsWith(ProtocolConst.GETREGCODE) || url.endsWith(ProtocolConst.GETLOGCODE)) {
			if (codeModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
				new TimeCount(60000, 1000, login_getcode, this).start();
			}
		}
		if (url.endsWith(ProtocolConst.REGISTER) && registerModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			// commit writes synchronously, so the user is stored before the follow-up registration
			// request starts.
			shared.edit().putString("userId", registerModel.userId)
					.putString("account", login_phone.getText().toString().trim())
					.putString("userType", jo.optString("userType")).commit();
			registerModel.registerEase(registerModel.userId);
		}
		// Reply to the second registration step, which is requested above once the first succeeds;
		// its success leaves the login flow for the interest tags screen.
		if (url.endsWith(ProtocolConst.REGISTEREASE) && registerModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			startActivity(new Intent(this, InterestServicesActivity.class));
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			finish();
		}
		if (url.endsWith(ProtocolConst.FUNDPWD)) {
			if (findPwdModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
				// After a successful recovery the inputs are cleared and the screen returns to
				// password login, ready for the new password.
				login_code.setText("");
				login_pwd.setText("");
				setType("pwd");
			} else {
				ToastView toast = new ToastView(this, findPwdModel.responsePublic.res_msg);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		if (url.endsWith(ProtocolConst.LOGIN) && loginModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			finish();
			overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
		}
	}
}
