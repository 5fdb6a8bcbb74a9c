/*
 * Drives the spots view that MainActivity shows in its own XListView: it is the adapter, holds the
 * filter row as position 0, and listens to ScenicSpotModel. show() resets the filters and loads
 * the first page; loadMore() pages only while this adapter is the one on the list. Filter taps,
 * search and paging all send the current type, tag and keyword, so the three fields are shared
 * state that every request reads. A list reply rebuilds the filter chips and refreshes rows; a
 * detail reply opens a dialog with the spot and its locals.
 */
package com.example.qwanapp.activity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.adapter.TwoTuijianAdapter;
import com.example.qwanapp.model.ScenicSpotModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.SCENICSPOT;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.insthub.BeeFramework.model.BusinessResponse;

import org.json.JSONObject;

/**
 * 景点 on MainActivity: the chosen city's spots on the host's list under a row of the reply's types
 * and tags (a tap narrows the list to one, a second tap lets it go) and a keyword. A spot opens its
 * picture, text and the locals serving it; a local's head leads to the local's page.
 */
public class ScenicSpotList extends BaseAdapter implements BusinessResponse, View.OnClickListener {
	private final Activity activity;
	private final XListView list;
	private final ScenicSpotModel model;
	private final View filter;
	private final LinearLayout scenic_filters;
	private final EditText scenic_keyword;
	/**
	 * "" means no filter on that field; each request sends all three as they are at that moment.
	 */
	private String type = "", tag = "", keyword = "";

	public ScenicSpotList(Activity activity, XListView list) {
		this.activity = activity;
		this.list = list;
		model = new ScenicSpotModel(activity);
		model.addResponseListener(this);
		filter = LayoutInflater.from(activity).inflate(R.layout.scenic_filter, list, false);
		scenic_filters = (LinearLayout) filter.findViewById(R.id.scenic_filters);
		scenic_keyword = (EditText) filter.findViewById(R.id.scenic_keyword);
		filter.findViewById(R.id.scenic_search).setOnClickListener(this);
	}

	/** The 景点 entry was tapped: all spots of the chosen city. */
	public void show() {
		// Clears the filters and the search box so a fresh visit never keeps an old filter.
		type = tag = keyword = "";
		scenic_keyword.setText("");
		list.setPullLoadEnable(true, false);
		list.setAdapter(this);
		model.scenicSpotListServer(type, tag, keyword);
	}

	/** The host's list asks for more; false when it shows something else. */
	public boolean loadMore() {
		// XListView hands back its adapter wrapped in a HeaderViewListAdapter, so the wrapped one
		// is compared; any other adapter means the host must page its own content.
		if (((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != this) {
			return false;
		}
		model.scenicSpotListMoreServer(type, tag, keyword);
		return true;
	}

	@Override
	public int getCount() {
		// One extra row for the filter view at position 0; spot i sits at position i + 1.
		return model.scenicspots.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : model.scenicspots.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep the filter view from being handed back as convertView for a spot
		// row.
		return 2;
	}

	// The first row is the filter row, the others are spots.
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			// The same filter view is returned every time, so its chips and keyword survive
			// scrolling.
			return filter;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.quwancity_item, parent, false);
		}
		final SCENICSPOT spot = model.scenicspots.get(position - 1);
		((TextView) convertView).setText(spot.name);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				model.scenicSpotDetailServer(spot.scenicSpotId);
			}
		});
		return convertView;
	}

	// 搜索
	@Override
	public void onClick(View v) {
		// Only the search button reads the box; type and tag keep their current values.
		keyword = scenic_keyword.getText().toString().trim();
		model.scenicSpotListServer(type, tag, keyword);
	}

	private void addFilter(final String name, final boolean isType) {
		TextView item = new TextView(activity);
		item.setPadding(30, 20, 30, 20);
		item.setText(name);
		// The chip matching the current type or tag is drawn red, the rest gray.
		item.setTextColor(activity.getResources().getColor(name.equals(isType ? type : tag) ? R.color.color_red : R.color.color_gray_3));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isType) {
					// Tapping the selected chip again clears that field to ""; tapping another
					// chip switches to it. Either way a fresh first page is requested.
					type = name.equals(type) ? "" : name;
				} else {
					tag = name.equals(tag) ? "" : name;
				}
				model.scenicSpotListServer(type, tag, keyword);
			}
		});
		scenic_filters.addView(item);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
		if (!ErrorCodeConst.ResponseSucceed.equals(model.responsePublic.res_code)) {
			return;
		}
		if (url.endsWith(ProtocolConst.SCENICSPOT)) {
			// The chips are rebuilt from each reply, so their colours follow the type and tag just
			// sent.
			scenic_filters.removeAllViews();
			for (String t : model.types) {
				addFilter(t, true);
			}
			for (String t : model.tags) {
				addFilter(t, false);
			}
			// The second argument is true when the loaded count has reached totalResult; for
			// example, 20 of "20" gives true, 10 of "20" gives false, and an empty totalResult
			// counts as 0, which gives true.
			list.setPullLoadEnable(true, model.scenicspots.size() >= ("".equals(model.totalResult) ? 0 : Integer.parseInt(model.totalResult)));
			list.stopLoadMore();
			notifyDataSetChanged();
		} else if (url.endsWith(ProtocolConst.SCENICSPOTDETAIL)) {
			View view = LayoutInflater.from(activity).inflate(R.layout.dialog_scenicspot, null);
			Glide.with(activity).load(model.scenicspot.cover).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image)
					.into((ImageView) view.findViewById(R.id.scenic_img));
			((TextView) view.findViewById(R.id.scenic_text)).setText(model.scenicspot.description);
			LinearLayout locals = (LinearLayout) view.findViewById(R.id.scenic_locals);
			TwoTuijianAdapter adapter = new TwoTuijianAdapter(activity, model.locals);
			// Each local's view is built by the adapter with no recycled view and placed in a
			// plain LinearLayout, so every local appears inside the dialog's own scrolling.
			for (int i = 0; i < adapter.getCount(); i++) {
				locals.addView(adapter.getView(i, null, locals));
			}
			new AlertDialog.Builder(activity).setTitle(model.scenicspot.name).setView(view).show();
		}
	}
}
