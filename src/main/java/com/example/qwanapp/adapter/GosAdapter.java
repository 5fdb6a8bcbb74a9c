/*
 * Fills one list row for each SERVICE: a title made by joining the names of its content items, the
 * date range, the price, and a badge that appears only for the two review states this code checks.
 * Rows are reused through an ItemViewTag holder that is stored as the view's tag.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.SERVICE;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务
 */

public class GosAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Set to the caller's list in the constructor; getCount and getView read from it directly.
     */
    public List<SERVICE> mServices = new ArrayList<>();
    private Context mContext;


    public GosAdapter(Context context, ArrayList<SERVICE> mServices) {
        this.mServices = mServices;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mServices.size();
    }

    @Override
    public Object getItem(int position) {
        return mServices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        // Children are looked up only when a row is first inflated; recycled rows take them from
        // the tag.
        if (convertView == null) {
            viewTag = new ItemViewTag();
            convertView = mInflater.inflate(R.layout.gos_item, null);
            viewTag.gos_item_title = (TextView) convertView.findViewById(R.id.gos_item_title);
            viewTag.gos_item_time = (TextView) convertView.findViewById(R.id.gos_item_time);
            viewTag.gos_item_money = (TextView) convertView.findViewById(R.id.gos_item_money);
            viewTag.gos_item_img = (ImageView) convertView.findViewById(R.id.gos_item_img);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        SERVICE service = mServices.get(position);
        // Names are joined with commas and no trailing comma, e.g. "A", "B", "C" gives "A,B,C". An
        // empty serviceContentList leaves the title as "".
        String title = "";
        for (int i = 0; i < service.serviceContentList.size(); i++) {
            if (i == 0) {
                title += service.serviceContentList.get(i).contentName;
            } else {
                title += "," + service.serviceContentList.get(i).contentName;
            }
        }
        viewTag.gos_item_title.setText(title);
        // The text is built as "档期：" + start + "-" + end and "¥" + price, with no formatting; the
        // fields are shown exactly as stored.
        viewTag.gos_item_time.setText("档期：" + service.startTime + "-" + service.endTime);
        viewTag.gos_item_money.setText("¥" + service.price);
        // 审核状态
        // 1：审核中 2：未通过；
        if ("1".equals(service.checkStatus)) {
            viewTag.gos_item_img.setVisibility(View.VISIBLE);
            viewTag.gos_item_img.setImageResource(R.drawable.shenhezhong);
        } else if ("2".equals(service.checkStatus)) {
            viewTag.gos_item_img.setVisibility(View.VISIBLE);
            viewTag.gos_item_img.setImageResource(R.drawable.weitongguo);
        } else {
            // Any other status, null included, hides the badge, so a recycled row never keeps the
            // badge of an earlier service.
            viewTag.gos_item_img.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ItemViewTag {
        private TextView gos_item_title;
        private TextView gos_item_time;
        private TextView gos_item_money;
        private ImageView gos_item_img;
    }
}
