/*
 * Lists the user's own travel posts in an XListView with pull-up paging. MineFeedModel holds the
 * list and the total count; this screen asks it for the first page on every resume and for more
 * pages when the user pulls up. Replies come back through OnMessageResponse: a feed reply redraws
 * the list, and a successful delete reloads the first page.
 */
package com.example.qwanapp.activity.find;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.MineFeedAdapter;
import com.example.qwanapp.model.MineFeedModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的动态
 */
public class MineFeedActivity extends BaseActivity implements OnClickListener, BusinessResponse, IXListViewListener {
	private XListView mlistView;
	private MineFeedModel model;
	private MineFeedAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minefeed);
		((TextView) findViewById(R.id.top_view_title)).setText("我的动态");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		mlistView = (XListView) findViewById(R.id.minefeed_list);
		mlistView.setPullLoadEnable(true, false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setXListViewListener(this, 1);
		model = new MineFeedModel(this);
		model.addResponseListener(this);
		// The cached first page shows until the server answers.
		setAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so an edit made in PublishActivity shows.
		model.dataListServer();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			if (url.endsWith(ProtocolConst.FEED)) {
				setAdapter();
			} else if (url.endsWith(ProtocolConst.DELETEDYNAMIC)) {
				// After a delete, the list is reloaded from the server rather than edited locally,
				// so the rows and totalResult come from one reply.
				model.dataListServer();
			}
		}
		// Called for every reply, failed ones included, so the footer's loading state always ends.
		mlistView.stopLoadMore();
	}

	private void setAdapter() {
		if (adapter == null) {
			// The adapter is built once over the model's list objects and is handed the model too;
			// later redraws only notify it, so it shows whatever those lists hold.
			adapter = new MineFeedAdapter(this, model.travelDynamicList, model, model.travelTagList);
			mlistView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_view_back) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
	}

	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		// Pages are fetched while fewer posts are loaded than totalResult; for example, 20 of "35"
		// fetches more, and an empty totalResult stops at once.
		if (!"".equals(model.totalResult) && model.travelDynamicList.size() < Integer.parseInt(model.totalResult)) {
			model.dataListMoreServer();
		} else {
			mlistView.stopLoadMore();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
		return true;
	}
}
