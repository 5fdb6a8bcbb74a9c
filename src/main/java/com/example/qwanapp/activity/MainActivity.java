package com.example.qwanapp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.insthub.BeeFramework.activity.BaseActivity;

/**
 * The launcher: opens as a guest, or as the user whose id is stored in prefs oauth_token, and
 * leads to the app's screens.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private TextView top_view_title, main_user;
	private SharedPreferences shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		shared = getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText(getString(R.string.app_name));
		findViewById(R.id.top_view_back).setVisibility(View.GONE);
		main_user = (TextView) findViewById(R.id.main_user);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String userId = shared.getString("userId", "");
		if ("".equals(userId)) {
			main_user.setText("游客");
		} else {
			main_user.setText(shared.getString("nickname", "") + "（" + userId + "）");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
