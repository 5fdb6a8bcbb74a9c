/*
 * Pages a list of BANNER items in a ViewPager, one page per item. instantiateItem inflates a page,
 * loads the banner image into it with ImageLoader, adds it to the container and returns the view
 * itself as the page key. isViewFromObject and destroyItem depend on that key being the view. A
 * page whose linkAddress is non-empty opens UrlWebActivity with that address when tapped. Pager
 * state is not saved or restored.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.UrlWebActivity;
import com.example.qwanapp.protocol.BANNER;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeBannerAdapter extends PagerAdapter {

    /**
     * Public and set to the caller's list; getCount and instantiateItem read it directly, so it
     * must be non-null.
     */
    public List<BANNER> list_imgurl;
    private Context context;

    @Override
    public int getCount() {
        return list_imgurl.size();
    }

    public HomeBannerAdapter(Context context, List<BANNER> list) {
        this.context = context;
        this.list_imgurl = list;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works only because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view, so the cast holds and the view is removed from the pager.
        container.removeView((View) object);
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with attachToRoot false, because the view is added explicitly below at index 0.
        View v = LayoutInflater.from(context).inflate(R.layout.ac_bunner_detail, container, false);
        ImageView iv = (ImageView) v.findViewById(R.id.iv);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(list_imgurl.get(position).image, iv, MyApplication.getInstance().getOptions(R.drawable.ex_ic_bunner));
        container.addView(v, 0);
        // A banner with no link gets no click listener, so tapping it does nothing.
        if (!TextUtils.isEmpty(list_imgurl.get(position).linkAddress)) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The link is read again when the tap happens, from the list entry at this
                    // position, and must still be non-empty.
                    if (!TextUtils.isEmpty(list_imgurl.get(position).linkAddress)) {
                        Intent intent = new Intent(context, UrlWebActivity.class);
                        intent.putExtra("weburl", list_imgurl.get(position).linkAddress);
                        intent.putExtra("webtitle", "详情");
                        context.startActivity(intent);
                    }
                }
            });
        }
        return v;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null and ignoring restoreState means the pager keeps no state of its own
        // across recreation.
        return null;
    }

}
