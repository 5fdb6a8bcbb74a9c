/*
 * Shows one page in a WebView: the title comes from the webtitle extra and the address from
 * weburl, and the back button closes the screen.
 */
package com.example.qwanapp.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.insthub.BeeFramework.activity.BaseActivity;

/**
 * 网页：weburl，标题 webtitle
 */
public class UrlWebActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_urlweb);
		((TextView) findViewById(R.id.top_view_title)).setText(getIntent().getStringExtra("webtitle"));
		findViewById(R.id.top_view_back).setOnClickListener(this);
		WebView web = (WebView) findViewById(R.id.urlweb_web);
		// A plain WebViewClient keeps link navigation inside this WebView.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("weburl"));
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view with this listener.
		finish();
	}
}
