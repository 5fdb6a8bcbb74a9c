/*
 * Prefills an editor with the "description" extra and hands the trimmed text back to the caller
 * when saved.
 */
package com.example.qwanapp.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.insthub.BeeFramework.activity.BaseActivity;

/**
 * Edits the "about me" text; 保存 returns result 2 with description.
 */
public class AboutMineActivity extends BaseActivity implements View.OnClickListener {
	private EditText aboutmine_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutmine);
		((TextView) findViewById(R.id.top_view_title)).setText("关于我");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		TextView top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setText("保存");
		top_view_true.setOnClickListener(this);
		aboutmine_content = (EditText) findViewById(R.id.aboutmine_content);
		aboutmine_content.setText(getIntent().getStringExtra("description"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_view_true) {
			Intent intent = new Intent();
			intent.putExtra("description", aboutmine_content.getText().toString().trim());
			// Only 保存 sets result code 2 with the text. The back arrow finishes without a result,
			// so the caller gets a cancelled result and keeps its old text.
			setResult(2, intent);
		}
		// Both buttons finish here, and setResult above has to run before finish to reach the
		// caller.
		finish();
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
}
