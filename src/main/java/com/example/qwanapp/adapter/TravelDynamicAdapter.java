/*
 * Feeds a list view with one row per TRAVELDYNAMIC entry, showing its release time, text, up to
 * three thumbnails, location, view count and comment count. getView inflates a row only once and
 * caches its child views in an ItemViewTag stored as the view's tag. It then rebinds that holder
 * for whatever position a recycled row is reused for. Thumbnail taps go through toVP, which opens
 * VPActivity at the tapped index with all image URLs, and a tap elsewhere on the row opens
 * FindDetailActivity for that entry. Both paths cast the context to Activity, so the adapter must
 * be built with an Activity.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.find.FindDetailActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.protocol.TRAVELDYNAMIC;
import com.insthub.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class TravelDynamicAdapter extends BaseAdapter {
	
    /**
     * The constructor replaces this with the caller's own list, so entries the caller adds or
     * removes show up in getCount and getView once the list view is told the data changed.
     */
    public ArrayList<TRAVELDYNAMIC> list = new ArrayList<TRAVELDYNAMIC>();

    private LayoutInflater inflater;
    private Context context;
    public Handler parentHandler;
    public String localId; 

    /**
     * localId is passed unchanged to the detail screen as the target user id for every row.
     */
    public TravelDynamicAdapter(Context context, ArrayList<TRAVELDYNAMIC> list,String localId) {
        this.context = context;
        this.list = list;
        this.localId = localId;
        inflater = LayoutInflater.from(this.context);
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
        // Row ids are positions, so an id names a slot rather than a particular entry and changes
        // when entries shift.
        return position;
    }

    @Override
    public int getItemViewType(int pos) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ItemViewTag viewTag;
        // A row is inflated only when none is recycled; a recycled row reuses the holder from its
        // tag. Every view touched below must therefore be set on each bind, or it keeps the
        // previous entry's state.
        if (convertView == null) {
            viewTag = new ItemViewTag();
            convertView = this.inflater.inflate(R.layout.activity_aboutme_item, null);
            viewTag.lxdt_time = (TextView) convertView.findViewById(R.id.aboutme_lxdt_time);
            viewTag.lxdt_text = (TextView) convertView.findViewById(R.id.aboutme_lxdt_text);
            viewTag.lxdt_imglayout = (FrameLayout) convertView.findViewById(R.id.aboutme_lxdt_imglayout);
            viewTag.lxdt_img1 = (WebImageView) convertView.findViewById(R.id.aboutme_lxdt_img1);
            viewTag.lxdt_img2 = (WebImageView) convertView.findViewById(R.id.aboutme_lxdt_img2);
            viewTag.lxdt_img3 = (WebImageView) convertView.findViewById(R.id.aboutme_lxdt_img3);
            viewTag.lxdt_number = (TextView) convertView.findViewById(R.id.aboutme_lxdt_number);
            viewTag.lxdt_address = (TextView) convertView.findViewById(R.id.aboutme_lxdt_address);
            viewTag.lxdt_pv = (TextView) convertView.findViewById(R.id.aboutme_lxdt_pv);
            viewTag.lxdt_comment = (TextView) convertView.findViewById(R.id.aboutme_lxdt_comment);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        final TRAVELDYNAMIC traveldynamic = list.get(position);

		viewTag.lxdt_time.setText(traveldynamic.releaseTime);
		viewTag.lxdt_text.setText(traveldynamic.content);
		// The image count picks the layout. With 0 the whole image block is hidden, and with 1
		// only the first thumbnail shows. With 2, two show and the third keeps its space with
		// INVISIBLE, and with 3 all three show. Above 3 the total is shown as well: for example, 5
		// URLs load the first three and the label shows 5. Each branch resets the second, third
		// and label visibility, because a recycled row may have shown a different count.
		if(traveldynamic.imgList.size()>0){
			viewTag.lxdt_imglayout.setVisibility(View.VISIBLE);
			if(traveldynamic.imgList.size()>3){
				// Glide caches each image on disk and shows default_image until the load
				// completes; loading into the same view again replaces its earlier request, which
				// matters when a recycled row is rebound.
				Glide.with(context).load(traveldynamic.imgList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.lxdt_img1);
				Glide.with(context).load(traveldynamic.imgList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.lxdt_img2);
				Glide.with(context).load(traveldynamic.imgList.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.lxdt_img3);
				viewTag.lxdt_img2.setVisibility(View.VISIBLE);
				viewTag.lxdt_img3.setVisibility(View.VISIBLE);
				viewTag.lxdt_number.setVisibility(View.VISIBLE);
				viewTag.lxdt_number.setText("共"+traveldynamic.imgList.size()+"张");
			}else if(traveldynamic.imgList.size()==3){
				Glide.with(context).load(traveldynamic.imgList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.lxdt_img1);
				Glide.with(context).load(traveldynamic.imgList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.lxdt_img2);
				Glide.with(context).load(traveldynamic.imgList.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.lxdt_img3);
				viewTag.lxdt_img2.setVisibility(View.VISIBLE);
				viewTag.lxdt_img3.setVisibility(View.VISIBLE);
				viewTag.lxdt_number.setVisibility(View.GONE);
			}else if(traveldynamic.imgList.size()==2){
				Glide.with(context).load(traveldynamic.imgList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.lxdt_img1);
				Glide.with(context).load(traveldynamic.imgList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.lxdt_img2);
				viewTag.lxdt_img2.setVisibility(View.VISIBLE);
				viewTag.lxdt_img3.setVisibility(View.INVISIBLE);
				viewTag.lxdt_number.setVisibility(View.GONE);
			}else if(traveldynamic.imgList.size()==1){
				Glide.with(context).load(traveldynamic.imgList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.lxdt_img1);
				viewTag.lxdt_img2.setVisibility(View.INVISIBLE);
				viewTag.lxdt_img3.setVisibility(View.INVISIBLE);
				viewTag.lxdt_number.setVisibility(View.GONE);
			}
		}else{
			viewTag.lxdt_imglayout.setVisibility(View.GONE);
		}
		// An empty or null location hides the address with INVISIBLE, so the row keeps its height
		// rather than collapsing.
		if(TextUtils.isEmpty(traveldynamic.location)){
			viewTag.lxdt_address.setVisibility(View.INVISIBLE);
		}else{
			viewTag.lxdt_address.setText(traveldynamic.location);
			viewTag.lxdt_address.setVisibility(View.VISIBLE);
		}
		viewTag.lxdt_pv.setText("浏览数("+traveldynamic.pageView+")");
		viewTag.lxdt_comment.setText("评论("+traveldynamic.commentCount+")");
		// Listeners are replaced on each bind so they capture the current entry, not the one the
		// recycled row showed before. Each tap copies the full URL list, so the viewer receives
		// every image, including those past the third, and starts at the tapped slot.
		viewTag.lxdt_img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<String> mUrlList = new ArrayList<String>();
				for (int i = 0; i <traveldynamic.imgList.size(); i++) {
					mUrlList.add(traveldynamic.imgList.get(i));
				}
				toVP(0,mUrlList);
			}
		});
		viewTag.lxdt_img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<String> mUrlList = new ArrayList<String>();
				for (int i = 0; i <traveldynamic.imgList.size(); i++) {
					mUrlList.add(traveldynamic.imgList.get(i));
				}
				toVP(1,mUrlList);
			}
		});
		viewTag.lxdt_img3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<String> mUrlList = new ArrayList<String>();
				for (int i = 0; i <traveldynamic.imgList.size(); i++) {
					mUrlList.add(traveldynamic.imgList.get(i));
				}
				toVP(2,mUrlList);
			}
		});
		// A tap on the row opens the entry's details; the "L" type and localId as target user are
		// the same for every row of this adapter.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent it = new Intent(context,FindDetailActivity.class);
				it.putExtra("travelDynamicId", traveldynamic.travelDynamicId);
				it.putExtra("targetUserId",localId);
				it.putExtra("targetUserType", "L");
				context.startActivity(it);
				((Activity) context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
        return convertView;
    }
    
	/**
	 * Passes the start index under "position" and the URLs under "mUrlList", then applies the
	 * shared change_in/change_out transition, which needs the context to be an Activity.
	 */
	private void toVP(int index, ArrayList<String> mUrlList) {
		Intent it = new Intent(context, VPActivity.class);
		it.putExtra("position", index);
		it.putStringArrayListExtra("mUrlList", mUrlList);
		context.startActivity(it);
		((Activity) context)
				.overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}

    /**
     * Holder kept as the row view's tag, so getView looks up each child only when the row is first
     * inflated.
     */
    class ItemViewTag {
		private TextView lxdt_time;
		private TextView lxdt_text;
		private FrameLayout lxdt_imglayout;
		private WebImageView lxdt_img1;
		private WebImageView lxdt_img2;
		private WebImageView lxdt_img3;
		private TextView lxdt_number;
		private TextView lxdt_address;
		private TextView lxdt_pv;
		private TextView lxdt_comment;
    }
    

}
