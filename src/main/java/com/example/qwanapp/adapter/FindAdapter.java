/*
 * Binds each FINDDATA post to one row of a list: an avatar, nickname, a sex icon, an age worked
 * out from the birthday, the time, the text, a grid of tags, the location, up to three thumbnails
 * and counters for views and comments. getView reuses rows through an ItemViewTag holder. Because
 * a row may be recycled, every optional child has its visibility set again on each bind. Tapping a
 * thumbnail calls toVP with the post's full image list and that thumbnail's index, which opens
 * VPActivity. Tapping anywhere else on the row opens FindDetailActivity for the post.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.find.FindDetailActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.FINDDATA;
import com.example.qwanapp.view.RoundImageView;
import com.insthub.BeeFramework.view.WebImageView;

import java.util.ArrayList;

/**
 * 发现
 */

public class FindAdapter extends BaseAdapter {

    /**
     * Used only to look up the two sex-icon drawables in getView.
     */
    Resources resource;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * After construction this is the caller's own list, not a copy, so getCount and getView read
     * whatever the caller has put in it.
     */
    public ArrayList<FINDDATA> mDataList = new ArrayList<>();

    /**
     * The context also starts activities, and getView casts it to Activity to set the transition,
     * so it has to be an Activity.
     */
    public FindAdapter(Context context, ArrayList<FINDDATA> dataList) {
        mDataList = dataList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        resource = context.getResources();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        // A new row is inflated and its children are looked up only once; the holder stored as the
        // tag lets later binds of a recycled row skip findViewById.
        if (convertView == null) {
            viewTag = new ItemViewTag();
            convertView = mInflater.inflate(R.layout.fragment_find_one_item, null);
            viewTag.find_one_img = (RoundImageView) convertView.findViewById(R.id.find_one_img);
            viewTag.find_one_username = (TextView) convertView.findViewById(R.id.find_one_username);
            viewTag.find_one_sex = (ImageView) convertView.findViewById(R.id.find_one_sex);
            viewTag.find_one_age = (TextView) convertView.findViewById(R.id.find_one_age);
            viewTag.find_one_time = (TextView) convertView.findViewById(R.id.find_one_time);
            viewTag.find_one_text = (TextView) convertView.findViewById(R.id.find_one_text);
            viewTag.find_one_address = (TextView) convertView.findViewById(R.id.find_one_address);
            viewTag.find_one_layout_bq = (LinearLayout) convertView.findViewById(R.id.find_one_layout_bq);
            viewTag.find_one_gv_bq = (MyGridView) convertView.findViewById(R.id.find_one_gv_bq);
            viewTag.find_one_layout_img = (FrameLayout) convertView.findViewById(R.id.find_one_layout_img);
            viewTag.find_one_img1 = (WebImageView) convertView.findViewById(R.id.find_one_img1);
            viewTag.find_one_img2 = (WebImageView) convertView.findViewById(R.id.find_one_img2);
            viewTag.find_one_img3 = (WebImageView) convertView.findViewById(R.id.find_one_img3);
            viewTag.find_one_imgnum = (TextView) convertView.findViewById(R.id.find_one_imgnum);
            viewTag.find_one_pv = (TextView) convertView.findViewById(R.id.find_one_pv);
            viewTag.find_one_comment = (TextView) convertView.findViewById(R.id.find_one_comment);
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }
        // A final local, so the click listeners created below capture this post and not whatever
        // post the recycled row shows later.
        final FINDDATA finddata = mDataList.get(position);
        // 会员头像
        Glide.with(mContext)
                .load(finddata.icon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new GlideCircleTransform(mContext))
                .placeholder(R.drawable.default_head2)// 设置占位图
                .into(viewTag.find_one_img);
        // 会员昵称
        viewTag.find_one_username.setText(finddata.nickname);
        // 性别
        if ("F".equals(finddata.sex)) {
            viewTag.find_one_sex.setImageDrawable(resource.getDrawable(R.drawable.mine_girl));
        } else if ("M".equals(finddata.sex)) {
            viewTag.find_one_sex.setImageDrawable(resource.getDrawable(R.drawable.mine_boy));
        } else {
            // Any value other than "F" or "M", including null, clears the icon so that a recycled
            // row does not keep the previous post's icon.
            viewTag.find_one_sex.setImageDrawable(null);
        }
        // 年龄
        if (TextUtils.isEmpty(finddata.birthday)) {
            // INVISIBLE rather than GONE keeps the age's space, so the time beside it stays where
            // it is.
            viewTag.find_one_age.setVisibility(View.INVISIBLE);
        } else {
            viewTag.find_one_age.setVisibility(View.VISIBLE);
            // The first four characters are taken as the year and the next two as the month, e.g.
            // "19900512" gives "1990" and "05". A non-empty birthday shorter than six characters
            // makes substring throw StringIndexOutOfBoundsException.
            int age = VerifyUtil.getAge(finddata.birthday.substring(0, 4), finddata.birthday.substring(4, 6));
            viewTag.find_one_age.setText(age + "岁");
        }
        // 发布时间
        viewTag.find_one_time.setText(finddata.releaseTime);
        // 内容
        viewTag.find_one_text.setText(finddata.content);
        // 标签
        if (finddata.travelTags.size() > 0) {
            viewTag.find_one_layout_bq.setVisibility(View.VISIBLE);
            // A new PublicRedBqAdapter is built and set on every bind, so the grid always shows
            // this post's tags.
            setBqData(viewTag.find_one_gv_bq, finddata.travelTags);
        } else {
            viewTag.find_one_layout_bq.setVisibility(View.GONE);
        }
        // 签到地址
        viewTag.find_one_address.setText(finddata.location);
        // 图片
        if (finddata.imageList.size() > 0) {
            viewTag.find_one_layout_img.setVisibility(View.VISIBLE);
            // The branches set img2, img3 and the count label each time, because the row may have
            // shown a different number of images before; img1 is always loaded when the list is
            // non-empty.
            if (finddata.imageList.size() > 3) {
                // 超过三张图片，取前三张
                Glide.with(mContext).load(finddata.imageList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.find_one_img1);
                Glide.with(mContext).load(finddata.imageList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.find_one_img2);
                Glide.with(mContext).load(finddata.imageList.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.find_one_img3);
                viewTag.find_one_img2.setVisibility(View.VISIBLE);
                viewTag.find_one_img3.setVisibility(View.VISIBLE);
                viewTag.find_one_imgnum.setVisibility(View.VISIBLE);
                // For a post with 5 images, the first three URLs fill the thumbnails and the label
                // reads "共5张".
                viewTag.find_one_imgnum.setText("共" + finddata.imageList.size() + "张");
            } else if (finddata.imageList.size() == 3) {
                // 3张图片
                Glide.with(mContext).load(finddata.imageList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.find_one_img1);
                Glide.with(mContext).load(finddata.imageList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.find_one_img2);
                Glide.with(mContext).load(finddata.imageList.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.find_one_img3);
                viewTag.find_one_img2.setVisibility(View.VISIBLE);
                viewTag.find_one_img3.setVisibility(View.VISIBLE);
                // With exactly three images all slots are filled, so the count label is hidden.
                viewTag.find_one_imgnum.setVisibility(View.GONE);
            } else if (finddata.imageList.size() == 2) {
                // 2张图片
                Glide.with(mContext).load(finddata.imageList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.find_one_img1);
                Glide.with(mContext).load(finddata.imageList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.find_one_img2);
                viewTag.find_one_img2.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the third slot's width, so the two visible thumbnails keep the
                // same size and place as in a row of three.
                viewTag.find_one_img3.setVisibility(View.INVISIBLE);
                viewTag.find_one_imgnum.setVisibility(View.GONE);
            } else if (finddata.imageList.size() == 1) {
                // 1张图片
                Glide.with(mContext).load(finddata.imageList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(viewTag.find_one_img1);
                // With one image, only img1 shows; the other two slots keep their space.
                viewTag.find_one_img2.setVisibility(View.INVISIBLE);
                viewTag.find_one_img3.setVisibility(View.INVISIBLE);
                viewTag.find_one_imgnum.setVisibility(View.GONE);
            }
        } else {
            // No images hides the whole block; the thumbnails inside keep whatever state they had,
            // and the next bind with images sets them again.
            viewTag.find_one_layout_img.setVisibility(View.GONE);
        }
        // 浏览数
        viewTag.find_one_pv.setText("浏览数(" + finddata.pageView + ")");
        // 评论数
        viewTag.find_one_comment.setText("评论(" + finddata.commentCount + ")");
        // Listeners are replaced on every bind. Each one copies the whole imageList, not only the
        // three shown, so the viewer can page through all images.
        viewTag.find_one_img1.setOnClickListener(new View.OnClickListener() {
            @Override//图片点击事件
            public void onClick(View v) {
                ArrayList<String> userImages = new ArrayList<>();
                for (int i = 0; i < finddata.imageList.size(); i++) {
                    userImages.add(finddata.imageList.get(i));
                }
                // The index matches the thumbnail because the slots show the list's first three
                // entries in order.
                toVP(0, userImages);
            }
        });
        viewTag.find_one_img2.setOnClickListener(new View.OnClickListener() {
            @Override//图片点击事件
            public void onClick(View v) {
                ArrayList<String> userImages = new ArrayList<>();
                for (int i = 0; i < finddata.imageList.size(); i++) {
                    userImages.add(finddata.imageList.get(i));
                }
                toVP(1, userImages);
            }
        });
        viewTag.find_one_img3.setOnClickListener(new View.OnClickListener() {
            @Override//图片点击事件
            public void onClick(View v) {
                ArrayList<String> userImages = new ArrayList<>();
                for (int i = 0; i < finddata.imageList.size(); i++) {
                    userImages.add(finddata.imageList.get(i));
                }
                toVP(2, userImages);
            }
        });
        // A tap on the row outside the thumbnails opens the post's detail screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override//条目点击事件
            public void onClick(View v) {
                // The detail screen gets the post id and the author's user id and type as extras.
                Intent intent = new Intent(mContext, FindDetailActivity.class);
                intent.putExtra("travelDynamicId", finddata.travelDynamicId);
                intent.putExtra("targetUserId", finddata.targetUserId);
                intent.putExtra("targetUserType", finddata.targetUserType);
                // Starts the activity; the next line casts mContext to Activity, which throws
                // ClassCastException if the adapter was given some other kind of Context.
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
        private RoundImageView find_one_img;
        private TextView find_one_username;
        private ImageView find_one_sex;
        private TextView find_one_age;
        private TextView find_one_time;
        private TextView find_one_text;
        private TextView find_one_address;
        private LinearLayout find_one_layout_bq;
        private MyGridView find_one_gv_bq;
        private FrameLayout find_one_layout_img;
        private WebImageView find_one_img1;
        private WebImageView find_one_img2;
        private WebImageView find_one_img3;
        private TextView find_one_imgnum;
        private TextView find_one_pv;
        private TextView find_one_comment;
    }

    //点击图片，图片详情
    private void toVP(int position, ArrayList<String> mUrlList) {
        // Opens the image viewer with the start index in "position" and the URLs in "mUrlList",
        // then applies the same transition used for the detail screen.
        Intent it = new Intent(mContext, VPActivity.class);
        it.putExtra("position", position);
        it.putStringArrayListExtra("mUrlList", mUrlList);
        mContext.startActivity(it);
        ((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
    }

    //标签gridview
    private void setBqData(MyGridView gv, ArrayList<String> navi) {
        // Builds a new tag adapter each time, sharing the given list with it.
        PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(mContext, navi);
        gv.setAdapter(sAdapter);
    }
}
