/*
 * Shows the blocked users held in BlackListModel in a paged XListView, and each row can unblock
 * its user through RBUModel. onCreate fetches the first page. OnMessageResponse refreshes the
 * adapter when a page arrives, and after a successful unblock it fetches the list again from the
 * start. Load-more asks for the next page only while fewer rows are held than totalResult reports.
 * Both models report to this activity, so their answers are told apart by URL.
 */
package com.example.qwanapp.activity.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.qwanapp.R;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.BlackListModel;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.BLACK;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单：分页列出拉黑的用户（头像、昵称、拉黑时间），上拉加载更多；移除即取消拉黑并重新加载。
 */
public class BlackListActivity extends BaseActivity implements View.OnClickListener, BusinessResponse, XListView.IXListViewListener {
	private ImageView top_view_back;
	private TextView top_view_title;
	private XListView black_listview;
	private BlackListModel model;
	private BlackAdapter adapter;
	private RBUModel rbuModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("黑名单");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		black_listview = (XListView) findViewById(R.id.black_listview);
		black_listview.setPullLoadEnable(true, false);
		// Pull-to-refresh is off, which is why onRefresh does nothing; paging happens only through
		// load-more.
		black_listview.setPullRefreshEnable(false);
		black_listview.setXListViewListener(this, 0);
		model = new BlackListModel(this);
		model.addResponseListener(this);
		rbuModel = new RBUModel(this);
		rbuModel.addResponseListener(this);
		adapter = new BlackAdapter();
		black_listview.setAdapter(adapter);
		model.blackList();
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed) && url.endsWith(ProtocolConst.BLACKLIST)) {
			black_listview.stopLoadMore();
			// The second argument is set from whether every row is loaded: 20 of 35 gives false,
			// 35 of 35 gives true.
			black_listview.setPullLoadEnable(true, model.blacks.size() >= Integer.parseInt(model.totalResult));
			adapter.notifyDataSetChanged();
		} else if (url.endsWith(ProtocolConst.BLACK) && rbuModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			model.blackList();
		}
	}

	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		// An empty totalResult means no page has arrived yet; in that case, or when all rows are
		// held, the footer is only stopped so it does not keep spinning.
		if (!"".equals(model.totalResult) && model.blacks.size() < Integer.parseInt(model.totalResult)) {
			model.blackListMore();
		} else {
			black_listview.stopLoadMore();
		}
	}

	private class BlackAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return model.blacks.size();
		}

		@Override
		public Object getItem(int position) {
			return model.blacks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id, so the position serves as one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BlackListActivity.this).inflate(R.layout.item_black, null);
			}
			// final so the remove listener below captures this row's entry; the listener is set
			// again on each bind, so a recycled view never unblocks the user of its earlier row.
			final BLACK black = model.blacks.get(position);
			((TextView) convertView.findViewById(R.id.black_nickname)).setText(black.nickname);
			((TextView) convertView.findViewById(R.id.black_time)).setText(black.blockTime);
			Glide.with(BlackListActivity.this)
					.load(black.icon)
					.placeholder(R.drawable.default_head2)
					.transform(new GlideCircleTransform(BlackListActivity.this))
					.into((ImageView) convertView.findViewById(R.id.black_icon));
			convertView.findViewById(R.id.black_remove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rbuModel.black(black.blockUserId, "0");
				}
			});
			return convertView;
		}
	}
}
