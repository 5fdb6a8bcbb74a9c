/*
 * Shows a fixed list of spoken languages as a multi-choice list and returns the user's picks as
 * one comma-joined string. The incoming language extra is split to pre-check matching entries.
 * Saving rebuilds the string from the checked positions and returns it with result code 2. The
 * back arrow closes the screen without setting a result.
 */
package com.example.qwanapp.activity.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.insthub.BeeFramework.activity.BaseActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Chooses the spoken languages; 保存 returns result 2 with language as a comma string.
 */
public class LanguageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The index in this array is the row position, and it also fixes the order of names in the
	 * saved string.
	 */
	private static final String[] LANGUAGES = {"中文", "English", "日本語", "한국어", "Français", "Deutsch", "Español", "Русский"};
	private ListView language_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		((TextView) findViewById(R.id.top_view_title)).setText("语言");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		TextView top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_true.setText("保存");
		top_view_true.setOnClickListener(this);
		language_list = (ListView) findViewById(R.id.language_list);
		language_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		language_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, LANGUAGES));
		String language = getIntent().getStringExtra("language");
		if (!TextUtils.isEmpty(language)) {
			// Only exact matches against this array are checked; a name that is not in the array
			// is dropped when the user saves.
			List<String> chosen = Arrays.asList(language.split("\\,"));
			for (int i = 0; i < LANGUAGES.length; i++) {
				language_list.setItemChecked(i, chosen.contains(LANGUAGES[i]));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_view_true) {
			String language = "";
			for (int i = 0; i < LANGUAGES.length; i++) {
				if (language_list.isItemChecked(i)) {
					// The result is joined in array order, not tap order; for example, checking
					// rows 2 and 0 gives "中文,日本語". If nothing is checked, the result is "".
					language += (language.length() == 0 ? "" : ",") + LANGUAGES[i];
				}
			}
			Intent intent = new Intent();
			intent.putExtra("language", language);
			setResult(2, intent);
		}
		// Runs for both the save button and the back arrow; only save sets a result first.
		finish();
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
}
