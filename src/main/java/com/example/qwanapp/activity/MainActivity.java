package com.example.qwanapp.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.home.QuwanCityActivity;
import com.example.qwanapp.adapter.HomeBannerAdapter;
import com.example.qwanapp.adapter.HomeLineAdapter;
import com.example.qwanapp.adapter.TwoTuijianAdapter;
import com.example.qwanapp.model.IndexModel;
import com.example.qwanapp.model.MineCollectModel;
import com.example.qwanapp.model.SelectionModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import org.json.JSONObject;

/**
 * The launcher: opens as a guest, or as the user whose id is stored in prefs oauth_token. Its
 * header leads to the app's screens; its list hosts the lists that no other screen shows.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, BusinessResponse {

	private TextView top_view_title, main_user;
	private XListView main_list;
	private SharedPreferences shared;
	private ViewPager main_banner;
	private SelectionModel selectionModel;
	private IndexModel indexModel;
	private MineCollectModel collectModel;
	private boolean collectShown;
	private BaseAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		shared = getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText(getString(R.string.app_name));
		findViewById(R.id.top_view_back).setVisibility(View.GONE);

		View head = LayoutInflater.from(this).inflate(R.layout.activity_main_head, null);
		main_user = (TextView) head.findViewById(R.id.main_user);
		main_list = (XListView) findViewById(R.id.main_list);
		main_list.addHeaderView(head);
		main_list.setPullLoadEnable(true, false);
		main_list.setPullRefreshEnable(false);
		main_list.setXListViewListener(this, 1);
		main_list.setAdapter(null);
		head.findViewById(R.id.main_home).setOnClickListener(this);
		head.findViewById(R.id.main_city).setOnClickListener(this);
		head.findViewById(R.id.main_collect).setOnClickListener(this);
		main_banner = (ViewPager) head.findViewById(R.id.main_banner);
		selectionModel = new SelectionModel(this);
		selectionModel.addResponseListener(this);
		indexModel = new IndexModel(this);
		indexModel.addResponseListener(this);
		collectModel = new MineCollectModel(this);
		collectModel.addResponseListener(this);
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
		showList(collectShown);
	}

	// The home lines under the banners (reloaded for the chosen city), or the collected locals.
	private void showList(boolean collect) {
		collectShown = collect;
		main_banner.setVisibility(View.GONE);
		if (collect) {
			listAdapter = new TwoTuijianAdapter(this, collectModel.collect_list);
			collectModel.dataListServer();
		} else {
			listAdapter = new HomeLineAdapter(this, selectionModel.selections);
			selectionModel.dataListServer();
			indexModel.indexServer();
		}
		main_list.setAdapter(listAdapter);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
		if (url.endsWith(ProtocolConst.INDEX) && indexModel.responsePublic.res_code.equals("1") && !collectShown) {
			main_banner.setAdapter(new HomeBannerAdapter(this, indexModel.banners));
			main_banner.setVisibility(indexModel.banners.size() > 0 ? View.VISIBLE : View.GONE);
		} else if (url.endsWith(ProtocolConst.SELECTION) && !collectShown) {
			main_list.setPullLoadEnable(true, selectionModel.selections.size() >= parse(selectionModel.totalCount));
		} else if (url.endsWith(ProtocolConst.COLLECT) && collectShown) {
			main_list.setPullLoadEnable(true, collectModel.collect_list.size() >= parse(collectModel.totalResult));
		}
		main_list.stopLoadMore();
		listAdapter.notifyDataSetChanged();
	}

	private static int parse(String total) {
		return "".equals(total) ? 0 : Integer.parseInt(total);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_home:
			showList(false);
			break;
		case R.id.main_city:
			startActivity(new Intent(this, QuwanCityActivity.class));
			break;
		case R.id.main_collect:
			showList(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		if (collectShown) {
			collectModel.dataListMoreServer();
		} else {
			selectionModel.dataListMoreServer();
		}
	}
}
