/*
 * Shows the app name and the installed package's versionName under an "About us" title; back
 * closes the screen with the change_in/change_out transition.
 */
package com.example.qwanapp.activity.edit;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.insthub.BeeFramework.activity.BaseActivity;

/**
 * 关于我们：应用名称和版本号。
 */
public class AboutQWActivity extends BaseActivity implements View.OnClickListener {
	private ImageView top_view_back;
	private TextView top_view_title, aboutqw_name, aboutqw_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutqw);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("关于我们");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		aboutqw_name = (TextView) findViewById(R.id.aboutqw_name);
		aboutqw_name.setText(getString(R.string.app_name));
		aboutqw_version = (TextView) findViewById(R.id.aboutqw_version);
		try {
			// versionName is read from the PackageManager for this app's own package; if that
			// lookup throws, the error is only printed and the label keeps its layout text.
			aboutqw_version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
		// The transition is set right after finish, so it applies to this screen's exit.
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
}
