package com.example.qwanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.edit.PersonalDetailsActivity;
import com.example.qwanapp.activity.edit.PersonalDetailsBActivity;
import com.example.qwanapp.activity.mine.MineHomeActivity;
import com.example.qwanapp.model.IntoIndigeneModel;
import com.example.qwanapp.model.MineModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import org.json.JSONObject;

/**
 * The launcher: opens as a guest, or as the user whose id is stored in prefs oauth_token. Its
 * header leads to the app's screens; its list hosts the lists that no other screen shows.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, BusinessResponse {

	private TextView top_view_title, main_user;
	private XListView main_list;
	private SharedPreferences shared;
	// The profile is opened once getUserData has refreshed the caches it reads. profileFrom: null
	// opens PersonalDetails; "" (a local) and "LocaleActivity" also load the local data, then open
	// PersonalDetailsB.
	private MineModel mineModel;
	private IntoIndigeneModel intoModel;
	private String profileFrom;
	private boolean localLoaded;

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
		for (int id : new int[] {R.id.main_profile, R.id.main_locale, R.id.main_minehome, R.id.main_realname}) {
			head.findViewById(id).setOnClickListener(this);
		}
		mineModel = new MineModel(this);
		mineModel.addResponseListener(this);
		intoModel = new IntoIndigeneModel(this);
		intoModel.addResponseListener(this);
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
		case R.id.main_profile:
			profileFrom = "L".equals(shared.getString("userType", "")) ? "" : null;
			mineModel.getUserData("userId");
			break;
		case R.id.main_locale:
			intoModel.getData();
			break;
		case R.id.main_minehome:
			startActivity(new Intent(this, MineHomeActivity.class));
			break;
		case R.id.main_realname:
			new ShareDialog(this).realnameDialog("实名认证", "完成实名认证，出行更安心", "取消", "去认证");
			break;
		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
		if (url.endsWith(ProtocolConst.COMPLETEDATA) && "1".equals(intoModel.responsePublic.res_code)) {
			if ("2".equals(intoModel.localCheckStatus)) {
				new ToastView(this, "您已是本地人").show();
			} else {
				profileFrom = "LocaleActivity";
				mineModel.getUserData("userId");
			}
		} else if (url.endsWith(ProtocolConst.USERDATA) && "1".equals(mineModel.responsePublic.res_code)) {
			if (profileFrom == null) {
				startActivity(new Intent(this, PersonalDetailsActivity.class));
			} else if (!localLoaded) {
				localLoaded = true;
				mineModel.getUserData("localId");
			} else {
				localLoaded = false;
				Intent intent = new Intent(this, PersonalDetailsBActivity.class);
				intent.putExtra("from", profileFrom);
				intent.putExtra("areaId", "".equals(profileFrom) ? shared.getString("serviceCity", "")
						: getSharedPreferences("quwanCity", Context.MODE_PRIVATE).getString("areaId", ""));
				startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		main_list.stopLoadMore();
	}
}
