/*
 * Fetches the city list from HometownModel on start and shows each city's name in a plain
 * ListView. A tap returns result code 2 with that city's areaId as cityCode and its name as
 * curCity. Back closes the screen without setting a result, so the caller gets the default
 * canceled result.
 */
package com.example.qwanapp.activity.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.HometownModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chooses the hometown city; returns result 2 with cityCode (areaId) and curCity (name).
 */
public class HometownActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, AdapterView.OnItemClickListener {
	private ListView hometown_list;
	private HometownModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hometown);
		((TextView) findViewById(R.id.top_view_title)).setText("故乡");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		hometown_list = (ListView) findViewById(R.id.hometown_list);
		hometown_list.setOnItemClickListener(this);
		model = new HometownModel(this);
		model.addResponseListener(this);
		model.getCity();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed) && url.endsWith(ProtocolConst.GETCITY)) {
			// Names are added in cityList order, so a row's position is also its index in
			// model.cityList, which onItemClick relies on.
			ArrayList<String> names = new ArrayList<String>();
			for (int i = 0; i < model.cityList.size(); i++) {
				names.add(model.cityList.get(i).name);
			}
			// The list stays empty until a successful GETCITY reply arrives.
			hometown_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("cityCode", model.cityList.get(position).areaId);
		intent.putExtra("curCity", model.cityList.get(position).name);
		// The caller must check for result code 2, not RESULT_OK.
		setResult(2, intent);
		finish();
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}

	@Override
	public void onClick(View v) {
		// Only the back button uses this listener, and no result is set.
		finish();
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
}
