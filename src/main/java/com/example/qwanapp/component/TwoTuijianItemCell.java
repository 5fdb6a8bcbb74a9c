/*
 * Fills a two-slot layout with up to two HOMEMEILI entries; each slot shows an avatar, an optional
 * special-tag label, a nickname, a joined tag list and a grade badge. bindData first runs init,
 * which finds each slot's child views inside tj_item_one and tj_item_two. It then fills slot one
 * from entry 0 and slot two from entry 1. Entries past index 1 are ignored, and an empty list
 * changes nothing. Tapping an avatar opens IndigeneDetailActivity for that entry's localId, which
 * requires the context to be an Activity.
 */
package com.example.qwanapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.IndigeneDetailActivity;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.insthub.BeeFramework.view.WebImageView;

import java.util.List;

public class TwoTuijianItemCell extends LinearLayout{
	
	private WebImageView head1;
	private WebImageView head2;
	private TextView biaoqian1_name;
	private TextView biaoqian2_name;
	private TextView username1;
	private TextView username2;
	private TextView good1;
	private TextView good2;
	private TextView home_tj1;
	private TextView home_tj2;
	private ImageView vip1;
	private ImageView vip2;
	private LinearLayout biaoqian1;
	private LinearLayout biaoqian2;
	/**
	 * Kept from the constructor for Glide loads and for starting activities; the avatar taps cast
	 * it to Activity.
	 */
	Context mContext;
	private LinearLayout item1;
	private LinearLayout item2;

	/**
	 * Child views are not looked up here; init does that on the first bindData, once the layout's
	 * children are in place.
	 */
	public TwoTuijianItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Each field is looked up only while null, so the lookups run on the first bind and later
	 * binds reuse them. Both slots use the same child ids, so each lookup is scoped to its own
	 * slot view; searching from the cell itself would return the same view for both slots.
	 */
	void init() {
		if (item1 == null) {
			item1 = (LinearLayout) findViewById(R.id.tj_item_one);
		}
		if (item2 == null) {
			item2 = (LinearLayout) findViewById(R.id.tj_item_two);
		}
		if (head1 == null) {
			head1 = (WebImageView) item1.findViewById(R.id.home_tj_head);
		}
		if (head2 == null) {
			head2 = (WebImageView) item2.findViewById(R.id.home_tj_head);
		}
		if (biaoqian1_name == null) {
			biaoqian1_name = (TextView) item1.findViewById(R.id.home_tj_biaoqian_name);
		}
		if (biaoqian2_name == null) {
			biaoqian2_name = (TextView) item2.findViewById(R.id.home_tj_biaoqian_name);
		}
		if (username1 == null) {
			username1 = (TextView) item1.findViewById(R.id.home_tj_username);
		}
		if (username2 == null) {
			username2 = (TextView) item2.findViewById(R.id.home_tj_username);
		}
		if (good1 == null) {
			good1 = (TextView) item1.findViewById(R.id.home_tj_good);
		}
		if (good2 == null) {
			good2 = (TextView) item2.findViewById(R.id.home_tj_good);
		}
		if (home_tj1 == null) {
			home_tj1 = (TextView) item1.findViewById(R.id.home_tj);
		}
		if (home_tj2 == null) {
			home_tj2 = (TextView) item2.findViewById(R.id.home_tj);
		}
		if (vip1 == null) {
			vip1 = (ImageView) item1.findViewById(R.id.home_tj_vip);
		}
		if (vip2 == null) {
			vip2 = (ImageView) item2.findViewById(R.id.home_tj_vip);
		}
		if (biaoqian1 == null) {
			biaoqian1 = (LinearLayout) item1.findViewById(R.id.home_tj_biaoqian);
		}
		if (biaoqian2 == null) {
			biaoqian2 = (LinearLayout) item2.findViewById(R.id.home_tj_biaoqian);
		}
	}

	public void bindData(final List<HOMEMEILI> listData) {
		init();
		// With an empty list nothing is rebound, so both slots keep whatever the previous bind
		// showed.
		if(listData.size()>0){
			final HOMEMEILI itemOne = listData.get(0);
			String name1 = itemOne.specialTag;
			// "".equals(null) is false, so a null tag passes the first test and is rejected by the
			// second; only a non-empty tag shows the label.
			if (!"".equals(name1) && name1 != null) {
				biaoqian1.setVisibility(View.VISIBLE);
				biaoqian1_name.setText(name1);
			} else {
				biaoqian1.setVisibility(View.GONE);
			}
			username1.setText(itemOne.nickname);
			// Tags are joined with "、" and no trailing separator, so ["a","b","c"] gives "a、b、c",
			// and an empty list gives a single space. tags must be non-null because its size is
			// read.
			String tag="";
			if(itemOne.tags.size()>0){
				for(int i=0;i<itemOne.tags.size();i++){
					if(i==0){
						tag += itemOne.tags.get(i);
					}else{
						tag+="、"+itemOne.tags.get(i);
					}
				}
				good1.setText(tag);
			}else{
				good1.setText(" ");
			}
			// Grades "1" through "8" show the home_tj label and pick drawables v1 to v8; any other
			// value hides both. grade must be non-null because equals is called on it.
			String v = itemOne.grade;
			if(v.equals("1")){
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v1);
			}else if(v.equals("2")){
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v2);
			}else if(v.equals("3")){
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v3);
			}else if(v.equals("4")){
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v4);
			}else if(v.equals("5")){
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v5);
			}else if(v.equals("6")){
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v6);
			}else if(v.equals("7")){
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v7);
			}else if(v.equals("8")){
				home_tj1.setVisibility(View.VISIBLE);
				vip1.setVisibility(View.VISIBLE);
				vip1.setImageResource(R.drawable.v8);
			}else{
				home_tj1.setVisibility(View.GONE);
				vip1.setVisibility(View.GONE);
			}
			// The avatar shows default_image until Glide's disk-cached load completes.
			Glide.with(mContext).load(itemOne.icon).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(head1);
			// The listener is replaced on each bind so it captures the current entry's localId.
			head1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext,IndigeneDetailActivity.class);
					it.putExtra("localId", itemOne.localId);
					mContext.startActivity(it);
					((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			});
		
			// Slot two is set VISIBLE here because an earlier bind with a single entry may have
			// hidden it.
			if(listData.size()>1){
				item2.setVisibility(View.VISIBLE);
				
				// Slot two repeats slot one's steps with the same rules. The label shows only for
				// a non-empty specialTag, and tags are joined with "、". Grades "1" to "8" pick v1
				// to v8, and a tap on the avatar opens the entry's details.
				final HOMEMEILI itemTwo = listData.get(1);
				String name2 = itemTwo.specialTag;
				if (!"".equals(name2) && name2 != null) {
					biaoqian2.setVisibility(View.VISIBLE);
					biaoqian2_name.setText(name2);
				} else {
					biaoqian2.setVisibility(View.GONE);
				}
				username2.setText(itemTwo.nickname);
				String tag2="";
				if(itemTwo.tags.size()>0){
					for(int i=0;i<itemTwo.tags.size();i++){
						if(i==0){
							tag2 += itemTwo.tags.get(i);
						}else{
							tag2+="、"+itemTwo.tags.get(i);
						}
					}
					good2.setText(tag2);
				}else{
					good2.setText(" ");
				}
				String v2 = itemTwo.grade;
				if(v2.equals("1")){
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v1);
				}else if(v2.equals("2")){
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v2);
				}else if(v2.equals("3")){
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v3);
				}else if(v2.equals("4")){
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v4);
				}else if(v2.equals("5")){
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v5);
				}else if(v2.equals("6")){
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v6);
				}else if(v2.equals("7")){
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v7);
				}else if(v2.equals("8")){
					home_tj2.setVisibility(View.VISIBLE);
					vip2.setVisibility(View.VISIBLE);
					vip2.setImageResource(R.drawable.v8);
				}else{
					home_tj2.setVisibility(View.GONE);
					vip2.setVisibility(View.GONE);
				}
				Glide.with(mContext).load(itemTwo.icon).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(head2);
				head2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,IndigeneDetailActivity.class);
						it.putExtra("localId", itemTwo.localId);
						mContext.startActivity(it);
						((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
					}
				});
			}else{
				// INVISIBLE rather than GONE, so the slot still takes its space in the row; its
				// old content stays bound until a later bind with two entries refills it.
				item2.setVisibility(View.INVISIBLE);
			}

		}
		
	}
	
}
