/*
 * Turns each order into a list row showing the local's nickname, the status text, the service, the
 * head count, the date and the total. The detail view of each row carries its order as a tag and
 * shares one click listener from the caller, which can read the order with getTag.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.localorder.InOrderDetailActivity;
import com.example.qwanapp.protocol.ORDERDETAIL;

import java.util.ArrayList;

/**
 * 游客的订单行(activity_inorder_item)：服务者、状态、服务、人数、日期、合计；点击行交给 onClick，行的 tag 是订单
 */
public class JOrderAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ORDERDETAIL> datasource;
	private View.OnClickListener onClick;

	public JOrderAdapter(Context context, ArrayList<ORDERDETAIL> datasource, View.OnClickListener onClick) {
		this.mContext = context;
		this.datasource = datasource;
		this.onClick = onClick;
	}

	@Override
	public int getCount() {
		return datasource.size();
	}

	@Override
	public Object getItem(int position) {
		return datasource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled below, with every field, the tag and the listener.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_inorder_item, null);
		}
		ORDERDETAIL o = datasource.get(position);
		((TextView) convertView.findViewById(R.id.inorder_item_username)).setText(o.localInfo.nickName);
		((TextView) convertView.findViewById(R.id.inorder_item_state)).setText(InOrderDetailActivity.state(o.localOrderStatus));
		((TextView) convertView.findViewById(R.id.inorder_item_title)).setText(o.serviceContent);
		((TextView) convertView.findViewById(R.id.inorder_item_num)).setText("游客人数：" + o.serviceTarget);
		((TextView) convertView.findViewById(R.id.inorder_item_data)).setText("服务时间：" + o.bookingDate);
		((TextView) convertView.findViewById(R.id.inorder_item_allmoney)).setText("合计：¥" + o.totalPrice + "元");
		View detail = convertView.findViewById(R.id.inorder_item_intdetail);
		// The tag is replaced on every bind, so a recycled row always points at its current order.
		detail.setTag(o);
		detail.setOnClickListener(onClick);
		return convertView;
	}
}
