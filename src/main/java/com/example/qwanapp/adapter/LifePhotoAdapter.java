/*
 * Shows life photos and, while LifePhotoActivity.isEdit is set, gives each photo a checkbox.
 * Ticked photo ids collect in the static photos list, which every instance shares. The constructor
 * empties that list, and so does any refresh made outside edit mode.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.edit.LifePhotoActivity;
import com.example.qwanapp.protocol.IMGLIST;

import java.util.ArrayList;

// 生活照列表；编辑状态下勾选要删除的照片
public class LifePhotoAdapter extends BaseAdapter
{
	public ArrayList<IMGLIST> photolists;
	// 勾选删除的照片 id，只在编辑状态下保留
	public static ArrayList<String> photos = new ArrayList<String>();
	private Context context;
	private LayoutInflater mInflater;

	public LifePhotoAdapter(Context context, ArrayList<IMGLIST> photolists)
	{
		this.context = context;
		this.photolists = photolists;
		mInflater = LayoutInflater.from(context);
		// Clearing here means a new adapter never starts with ticks left over from an earlier
		// screen.
		photos.clear();
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Refreshing after edit mode ends drops every tick, so the next edit session starts with
		// all boxes unchecked.
		if (!LifePhotoActivity.isEdit)
		{
			photos.clear();
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return photolists.size();
	}

	@Override
	public Object getItem(int position)
	{
		return photolists.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call and convertView is not reused, so no earlier
		// listener is attached when the tick state is restored below.
		View view = mInflater.inflate(R.layout.lifephoto_item, null);
		ImageView img = (ImageView) view.findViewById(R.id.lifephoto_img);
		CheckBox check = (CheckBox) view.findViewById(R.id.lifephoto_check);
		final String photoId = photolists.get(position).photoId;
		Glide.with(context).load(photolists.get(position).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(img);
		check.setVisibility(LifePhotoActivity.isEdit ? View.VISIBLE : View.GONE);
		// This runs before the listener is set, so restoring the tick does not itself change
		// photos.
		check.setChecked(photos.contains(photoId));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Removing first keeps at most one copy of each id: ticking the same photo twice
				// still leaves one entry, and unticking removes it.
				photos.remove(photoId);
				if (isChecked)
				{
					photos.add(photoId);
				}
			}
		});
		return view;
	}
}
