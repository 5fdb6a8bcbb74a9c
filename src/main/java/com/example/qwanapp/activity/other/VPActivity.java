/*
 * Shows the image addresses from the mUrlList extra one per page, opening at the position extra,
 * and keeps an index label in step with the current page. Each page is a fresh ImageView that
 * Glide loads with a placeholder, and tapping any image finishes the activity.
 */
package com.example.qwanapp.activity.other;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.qwanapp.R;
import com.insthub.BeeFramework.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Full-screen image pager: mUrlList from position on. Server URLs and, with from "sdcard", local
 * paths or content URIs alike go to Glide. A tap closes it.
 */
public class VPActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ArrayList<String> mUrlList;
	private TextView vp_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vp);
		mUrlList = getIntent().getStringArrayListExtra("mUrlList");
		// A missing extra becomes an empty list so getCount and the label can still read it.
		if (mUrlList == null) {
			mUrlList = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra("position", 0);
		vp_index = (TextView) findViewById(R.id.vp_index);
		ViewPager vp_pager = (ViewPager) findViewById(R.id.vp_pager);
		vp_pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUrlList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int i) {
				ImageView img = new ImageView(VPActivity.this);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				Glide.with(VPActivity.this).load(mUrlList.get(i)).placeholder(R.drawable.default_image).into(img);
				// The view itself is the page key, matching the identity check in isViewFromObject
				// and the removal in destroyItem.
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int i, Object object) {
				container.removeView((View) object);
			}
		});
		vp_pager.addOnPageChangeListener(this);
		vp_pager.setCurrentItem(position);
		// Sets the label directly because opening at position 0 leaves the pager's item unchanged
		// and may fire no callback.
		onPageSelected(position);
	}

	@Override
	public void onPageSelected(int position) {
		// Shown 1-based, e.g. the third of five images reads 3/5.
		vp_index.setText((position + 1) + "/" + mUrlList.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
