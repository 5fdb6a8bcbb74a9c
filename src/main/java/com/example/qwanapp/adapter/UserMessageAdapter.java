/*
 * Fills each message row with the sender's avatar cropped to a circle, the nickname, the comment,
 * the time, and the dynamic's text and image. Rows are recycled, but every field and the click
 * listener are set on each bind, so a reused row never keeps an earlier message. The context must
 * be an Activity for the transition call.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.find.FindDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.protocol.USERMESSAGE;

import java.util.ArrayList;

/**
 * 消息：别人对我的动态的评论，点击打开该动态
 */
public class UserMessageAdapter extends BaseAdapter {
	public ArrayList<USERMESSAGE> datasource = new ArrayList<USERMESSAGE>();
	private Context mContext;
	private LayoutInflater mInflater;

	public UserMessageAdapter(Context mContext, ArrayList<USERMESSAGE> datasource) {
		this.mContext = mContext;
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
		}
		final USERMESSAGE message = datasource.get(position);
		// The placeholder shows while the avatar loads, and GlideCircleTransform crops the avatar
		// to a circle.
		Glide.with(mContext).load(message.icon).placeholder(R.drawable.default_head2)
				.transform(new GlideCircleTransform(mContext)).into((ImageView) convertView.findViewById(R.id.message_item_icon));
		((TextView) convertView.findViewById(R.id.message_item_title)).setText(message.nickname);
		((TextView) convertView.findViewById(R.id.message_item_content)).setText(message.commentContent);
		((TextView) convertView.findViewById(R.id.message_item_time)).setText(message.createTime);
		((TextView) convertView.findViewById(R.id.message_item_text)).setText(message.content);
		Glide.with(mContext).load(message.image).placeholder(R.drawable.default_image).into((ImageView) convertView.findViewById(R.id.message_item_image));
		// message is captured per bind, so this listener always opens the dynamic that the row
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FindDetailActivity.class);
				// The dynamic id is passed under the "travelDynamicId" extra key.
				intent.putExtra("travelDynamicId", message.travelDynamicId);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		return convertView;
	}
}
