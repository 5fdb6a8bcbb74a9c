/*
 * Binds each system notice to a row that shows only title, content and time. The row uses the
 * message_item layout that UserMessageAdapter also uses, and rows are recycled through
 * convertView.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.NOTIFY;

import java.util.ArrayList;

/**
 * 通知：系统通知的标题、内容和时间
 */
public class NotifyAdapter extends BaseAdapter {
	public ArrayList<NOTIFY> datasource = new ArrayList<NOTIFY>();
	private LayoutInflater mInflater;

	public NotifyAdapter(Context mContext, ArrayList<NOTIFY> datasource) {
		mInflater = LayoutInflater.from(mContext);
		this.datasource = datasource;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_item, null);
			// These views are hidden once, at inflation. This adapter never shows them again, so a
			// recycled row keeps them hidden.
			convertView.findViewById(R.id.message_item_icon).setVisibility(View.GONE);
			convertView.findViewById(R.id.message_item_text).setVisibility(View.GONE);
			convertView.findViewById(R.id.message_item_image).setVisibility(View.GONE);
		}
		// Title, content and time are set on every bind, so a recycled row shows the current
		// notice rather than the one it last held.
		NOTIFY notify = datasource.get(position);
		((TextView) convertView.findViewById(R.id.message_item_title)).setText(notify.title);
		((TextView) convertView.findViewById(R.id.message_item_content)).setText(notify.content);
		((TextView) convertView.findViewById(R.id.message_item_time)).setText(notify.createTime);
		return convertView;
	}
}
