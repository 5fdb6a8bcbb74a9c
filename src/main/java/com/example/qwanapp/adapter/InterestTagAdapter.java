/*
 * Backs a grid of interest tags, where tapping a tag adds its name to result or removes it. Views
 * are drawn from result on each bind, and each click changes result and restyles only that view.
 * result therefore keeps the chosen tags, in the order they were picked.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.FINDTAG;

import java.util.ArrayList;

/**
 * 兴趣标签网格：点一下选中，再点取消；result 为已选标签名，按选择顺序。
 */
public class InterestTagAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<FINDTAG> list;
	/**
	 * Tags are matched by name, so two tags with the same tagName share one selected state.
	 */
	public ArrayList<String> result = new ArrayList<String>();

	public InterestTagAdapter(Context context, ArrayList<FINDTAG> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled views are rebound below, with new text, style and listener for this
			// position.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_interest_tag, null);
		}
		final TextView name = (TextView) convertView.findViewById(R.id.interest_tag_name);
		final String tagName = list.get(position).tagName;
		name.setText(tagName);
		// Styling comes from result every time, so a recycled view never keeps another tag's
		// state.
		show(name, result.contains(tagName));
		name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (result.contains(tagName)) {
					result.remove(tagName);
				} else {
					result.add(tagName);
				}
				show(name, result.contains(tagName));
			}
		});
		return convertView;
	}

	private void show(TextView name, boolean chosen) {
		name.setBackgroundResource(chosen ? R.drawable.red_biaoqian_bg : R.drawable.gray_biaoqian_bg);
		name.setTextColor(context.getResources().getColor(chosen ? R.color.color_red : R.color.color_gray_3));
	}
}
