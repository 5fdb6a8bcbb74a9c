/*
 * Runs the settings screen: it opens the password, feedback, about and blacklist screens, starts
 * an update check, and logs the user off. Logging off blanks the login values in the "oauth_token"
 * preferences, deletes cached data files, signs out of the chat client and clears the push alias
 * and tags. It then restarts MainActivity in a fresh task. Back, from the title bar or the key,
 * simply finishes with a transition.
 */
package com.example.qwanapp.activity.edit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.activity.other.BlackListActivity;
import com.example.qwanapp.core.DeleteCache;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.UpdateManager;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.insthub.BeeFramework.activity.BaseActivity;

import java.util.HashSet;
import java.util.Set;

public class SetActivity extends BaseActivity implements View.OnClickListener {

	private ImageView top_view_back;
	private TextView top_view_title, set_versionname, set_changepwd, set_feedback,
			set_aboutqw,set_black;
	private LinearLayout set_update;
	private Button logoff;

	/**
	 * Preferences file "oauth_token", which holds the login values that log-off erases.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		init();
	}

	private void init() {

		shared = this.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("设置");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		set_versionname = (TextView) findViewById(R.id.set_versionname);
		set_update = (LinearLayout) findViewById(R.id.set_update);
		set_changepwd = (TextView) findViewById(R.id.set_changepwd);
		set_feedback = (TextView) findViewById(R.id.set_feedback);
		set_aboutqw = (TextView) findViewById(R.id.set_aboutqw);
		set_black = (TextView) findViewById(R.id.set_black);
		logoff = (Button) findViewById(R.id.logoff);

		set_update.setOnClickListener(this);
		set_changepwd.setOnClickListener(this);
		set_feedback.setOnClickListener(this);
		set_aboutqw.setOnClickListener(this);
		set_black.setOnClickListener(this);
		logoff.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.set_update:
			// Constructing UpdateManager is the whole action; the instance isn't kept.
			new UpdateManager(SetActivity.this, false);
			break;
		case R.id.set_changepwd:
			it = new Intent(this, ChangePwdActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.set_feedback:
			it = new Intent(this, IdeaActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.set_aboutqw:
			it = new Intent(this, AboutQWActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.set_black:
			it = new Intent(this, BlackListActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.logoff:

			// SharedPreferences.Editor applies clear() before the puts regardless of call order.
			// So after the synchronous commit these four keys hold empty strings and every other
			// key is gone.
			editor.putString("userId", "");
			editor.putString("oauth_token", "");
			editor.putString("account", "");
			editor.putString("userType", "");
			editor.clear();
			editor.commit();

			// Each cached file lives at FILEPATH/<package name>/<name>.dat and is removed through
			// DeleteCache.deleteFile.
			String pkName=getPackageName();
			String rootpath=ProtocolConst.FILEPATH;
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/mineUserData.dat");//我的用户信息
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/mineLocalData.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/userOrder1Data.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/userOrder2Data.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/userOrder3Data.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/userOrder4Data.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/userOrder5Data.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/localOrder1Data.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/localOrder2Data.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/localOrder3Data.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/localOrder4Data.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/localOrder5Data.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/photoData.dat");//相册
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/mineCollectData.dat");//我的收藏
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/mineFeedData.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/mineHomeData.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/mineData.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/userMessageData.dat");
			DeleteCache.deleteFile(rootpath+"/"+pkName+"/notifyData.dat");

			// Signs out of the chat client synchronously, before the push settings are changed.
			EMClient.getInstance().logout(true);

			//更改极光推送的标签和设置别名
			Set<String> tags =new HashSet<String>();
			JPushInterface.setAliasAndTags(this, "",tags,mAliasCallback);

			it = new Intent(SetActivity.this, MainActivity.class);
			// NEW_TASK with CLEAR_TASK makes MainActivity the root of a new task, dropping the
			// back stack so screens opened while logged in can't be returned to.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(it);
			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * Asynchronous chat logout with false; all three callbacks ignore their results.
	 */
	private void logout(){
		EMClient.getInstance().logout(false, new EMCallBack() {

			@Override
			public void onSuccess() {


			}

			@Override
			public void onError(int code, String message) {

			}

			@Override
			public void onProgress(int progress, String status) {


			}
		});
	}

	/**
	 * Returns true for every key, so all key presses are consumed here; only back closes the
	 * screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}

		return true;
	}
	/**
	 * Codes 0 and 6002 take empty branches; any other code only builds a message in a local
	 * string.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {

			String logs;
			switch (code) {

				case 0:

					break;

				case 6002:


					break;

				default:
					logs = "极光推送设置失败，Failed with errorCode = " + code;
					break;
			}

		}

	};


}
