/*
 * Shows each string in the list as one tag, recycling rows through convertView.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;

import java.util.ArrayList;

// 红色标签
public class PublicRedBqAdapter extends BaseAdapter
{
	private ArrayList<String> list;
	private LayoutInflater mInflater;

	public PublicRedBqAdapter(Context context, ArrayList<String> list)
	{
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// Passing parent with false applies the layout params from the item file without
			// attaching the view to the parent.
			convertView = mInflater.inflate(R.layout.item_public_bq, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
