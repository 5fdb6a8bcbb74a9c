/*
 * Binds each SELECTION route to a row on the home screen: a cover image, a name, a tag grid filled
 * from topicTags, up to three avatar slots for the route's local guides, and a line counting those
 * guides. Rows are reused through an ItemViewTag holder, and every view whose content depends on
 * the item is set again on each bind. Tapping a row opens SelectionDetailActivity with the route's
 * id.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.selection.SelectionDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.view.RoundImageView;
import com.insthub.BeeFramework.view.WebImageView;

import java.util.ArrayList;

/**
 * 首页路线推荐
 */

public class HomeLineAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * After construction this is the caller's list, which getCount and getView read directly.
     */
    public ArrayList<SELECTION> lineList = new ArrayList<>();
    private Context mContext;


    public HomeLineAdapter(Context context, ArrayList<SELECTION> lineList) {
        this.lineList = lineList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lineList.size();
    }

    @Override
    public Object getItem(int position) {
        return lineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        if (convertView == null) {
            viewTag = new ItemViewTag();
            // Inflated against the parent without attaching it, so the row's layout parameters
            // come from the list.
            convertView = mInflater.inflate(R.layout.home_line_item, parent, false);
            viewTag.home_linetj_head = (WebImageView) convertView.findViewById(R.id.home_linetj_head);
            viewTag.home_linetj_name = (TextView) convertView.findViewById(R.id.home_linetj_name);
            viewTag.home_linetj_bq = (MyGridView) convertView.findViewById(R.id.home_linetj_bq);
            viewTag.home_linetj_heads1 = (RoundImageView) convertView.findViewById(R.id.home_linetj_heads1);
            viewTag.home_linetj_heads2 = (RoundImageView) convertView.findViewById(R.id.home_linetj_heads2);
            viewTag.home_linetj_heads3 = (ImageView) convertView.findViewById(R.id.home_linetj_heads3);
            viewTag.home_linetj_number = (TextView) convertView.findViewById(R.id.home_linetj_number);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        final SELECTION line = lineList.get(position);
        // The cover is loaded on every bind, so a recycled row shows this route's image.
        Glide.with(mContext).load(line.indexCover).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.home_linetj_head);
        viewTag.home_linetj_name.setText(line.name);
        // The tag grid is filled from topicTags; an empty string leaves it with no tags.
        if (!TextUtils.isEmpty(line.topicTags)) {
            // VerifyUtil.stringToList splits the tag string into the list shown in the grid; a new
            // PublicRedBqAdapter is set each time.
            setBqData(viewTag.home_linetj_bq, VerifyUtil.stringToList(line.topicTags));
        } else {
            viewTag.home_linetj_bq.setAdapter(null);
        }
        // Which avatar slots show depends on how many local guides there are: 0 shows none, 1
        // shows only the first, 2 shows the first two, and 3 or more also shows heads3.
        if (line.localList.size() == 1) {
            // 有一个头像
            viewTag.home_linetj_heads1.setVisibility(View.VISIBLE);
            viewTag.home_linetj_heads2.setVisibility(View.GONE);
            viewTag.home_linetj_heads3.setVisibility(View.GONE);
            // Avatars go through GlideCircleTransform with a white colour argument; no placeholder
            // is set, so the slot shows nothing until the image loads.
            Glide.with(mContext).load(line.localList.get(0).icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(mContext, 2, mContext.getResources().getColor(R.color.white))).into(viewTag.home_linetj_heads1);
        } else if (line.localList.size() == 0) {
            // 没有头像
            viewTag.home_linetj_heads1.setVisibility(View.GONE);
            viewTag.home_linetj_heads2.setVisibility(View.GONE);
            viewTag.home_linetj_heads3.setVisibility(View.GONE);
        } else {
            // This branch covers two or more guides, and the first two guides' icons fill the
            // round slots.
            viewTag.home_linetj_heads1.setVisibility(View.VISIBLE);
            viewTag.home_linetj_heads2.setVisibility(View.VISIBLE);
            if (line.localList.size() == 2) {
                viewTag.home_linetj_heads3.setVisibility(View.GONE);
            } else {
                // heads3 only has its visibility changed here; no image is loaded into it, so it
                // shows whatever its layout defines.
                viewTag.home_linetj_heads3.setVisibility(View.VISIBLE);
            }
            Glide.with(mContext).load(line.localList.get(0).icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(mContext, 2, mContext.getResources().getColor(R.color.white))).into(viewTag.home_linetj_heads1);
            Glide.with(mContext).load(line.localList.get(1).icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(mContext, 2, mContext.getResources().getColor(R.color.white))).into(viewTag.home_linetj_heads2);
        }
        // The count uses the full list size, e.g. 5 guides show two avatars, the third slot, and
        // "5位当地人为您服务".
        viewTag.home_linetj_number.setText(line.localList.size() + "位当地人为您服务");
        // The listener is replaced on each bind and captures this row's route.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the route under the extra "id". The transition call that
                // follows casts mContext to Activity, so the context must be an Activity.
                Intent intent = new Intent(mContext, SelectionDetailActivity.class);
                intent.putExtra("id", line.id);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views, found once when the row is inflated and kept as the row's tag.
     */
    class ItemViewTag {
        private WebImageView home_linetj_head;
        private TextView home_linetj_name;
        private MyGridView home_linetj_bq;
        private RoundImageView home_linetj_heads1;
        private RoundImageView home_linetj_heads2;
        private ImageView home_linetj_heads3;
        private TextView home_linetj_number;
    }

    //标签gridview
    private void setBqData(MyGridView gv, ArrayList<String> navi) {
        // A new tag adapter is built for each bind, sharing the given list with it.
        PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(mContext, navi);
        gv.setAdapter(sAdapter);
    }
}
