/*
 * Binds a user's own feed posts to list rows and routes taps on a row to other screens. getView
 * fills a cached ItemViewTag with the avatar, profile, text, tag grid and up to three image
 * thumbnails, then attaches click handlers that capture that row's FINDDATA. Tapping a thumbnail
 * opens VPActivity on the post's image list, tapping the row opens FindDetailActivity, and the
 * delete icon opens deleteDialog. That dialog either hands the post's fields to PublishActivity
 * for editing or asks MineFeedModel to delete it. Each navigation casts mContext to Activity, so
 * the adapter must be built with an Activity context.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.find.FindDetailActivity;
import com.example.qwanapp.activity.find.PublishActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.MineFeedModel;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.FINDDATA;
import com.example.qwanapp.view.RoundImageView;
import com.insthub.BeeFramework.view.WebImageView;

import java.util.ArrayList;

public class MineFeedAdapter extends BaseAdapter{
	/**
	 * Backing list for getCount, getItem and getView. The constructor replaces this default with
	 * the caller's list, so changes the caller makes show up after notifyDataSetChanged.
	 */
	public ArrayList<FINDDATA> mFeedList = new ArrayList<FINDDATA>();
	private Context mContext;
	private LayoutInflater mInflater;
	Resources resource;
	/**
	 * Holds the dialog most recently opened by deleteDialog, and that dialog's click handlers
	 * dismiss it through this field.
	 */
	AlertDialog dialog;
	/**
	 * Supplies travelTagList to the edit screen and carries out deletions.
	 */
	private MineFeedModel model;
	public ArrayList<String> travelTagList = new ArrayList<String>();
	private SharedPreferences shared;
	/**
	 * Read once in the constructor from the "oauth_token" preferences, defaulting to empty
	 * strings. They are sent as the target user to the detail screen, so a later login change is
	 * seen only by a newly built adapter.
	 */
	public String userId,userType;
	public MineFeedAdapter(Context mContext,ArrayList<FINDDATA> mFeedList,MineFeedModel model,ArrayList<String> travelTagList){
		this.mFeedList = mFeedList;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		resource = mContext.getResources();
		this.model = model;
		this.travelTagList = travelTagList;
		shared = mContext.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		userId = shared.getString("userId", "");
		userType = shared.getString("userType", "");
	}
	@Override
	public int getCount() {
		return mFeedList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFeedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row reuses the holder stored as its tag, so findViewById runs only when a row
		// is first inflated. The views below are then set from the current item, because a
		// recycled row still shows its previous item.
		ItemViewTag viewTag;
		if (convertView == null)
		{
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.activity_minefeed_item, null);
			viewTag.feed_img = (RoundImageView)convertView.findViewById(R.id.feed_img);
			viewTag.feed_username = (TextView)convertView.findViewById(R.id.feed_username);
			viewTag.feed_sex = (ImageView)convertView.findViewById(R.id.feed_sex);
			viewTag.feed_age = (TextView)convertView.findViewById(R.id.feed_age);
			viewTag.feed_delete = (ImageView)convertView.findViewById(R.id.feed_delete);
			viewTag.feed_time = (TextView)convertView.findViewById(R.id.feed_time);
			viewTag.feed_address = (TextView)convertView.findViewById(R.id.feed_address);
			viewTag.feed_text = (TextView)convertView.findViewById(R.id.feed_text);
			viewTag.feed_layout_bq = (LinearLayout)convertView.findViewById(R.id.feed_layout_bq);
			viewTag.feed_gv_bq = (MyGridView)convertView.findViewById(R.id.feed_gv_bq);
			viewTag.feed_layout_img = (FrameLayout)convertView.findViewById(R.id.feed_layout_img);
			viewTag.feed_img1 = (WebImageView)convertView.findViewById(R.id.feed_img1);
			viewTag.feed_img2 = (WebImageView)convertView.findViewById(R.id.feed_img2);
			viewTag.feed_img3 = (WebImageView)convertView.findViewById(R.id.feed_img3);
			viewTag.feed_imgnum = (TextView)convertView.findViewById(R.id.feed_imgnum);
			viewTag.feed_pv = (TextView)convertView.findViewById(R.id.feed_pv);
			viewTag.feed_comment = (TextView)convertView.findViewById(R.id.feed_comment);
			convertView.setTag(viewTag);
		}else{
			viewTag = (ItemViewTag)convertView.getTag();
		}

		final FINDDATA finddata = mFeedList.get(position);
		// The avatar is cropped to a circle by GlideCircleTransform, and both the original and the
		// transformed image are cached on disk.
		Glide.with(mContext)
		.load(finddata.icon)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.transform(new GlideCircleTransform(mContext))
		.into(viewTag.feed_img);
		viewTag.feed_username.setText(finddata.nickname);
		if("F".equals(finddata.sex)){
			viewTag.feed_sex.setImageDrawable(resource.getDrawable(R.drawable.mine_girl));
		}else if("M".equals(finddata.sex)){
			viewTag.feed_sex.setImageDrawable(resource.getDrawable(R.drawable.mine_boy));
		}
		if(TextUtils.isEmpty(finddata.birthday)){
			viewTag.feed_age.setVisibility(View.INVISIBLE);
		}else{
			viewTag.feed_age.setVisibility(View.VISIBLE);
			// The birthday must start with a four-digit year and a two-digit month. For example,
			// "19900315" calls getAge("1990", "03"), and the result is shown with the 岁 suffix.
			int age = VerifyUtil.getAge(finddata.birthday.substring(0, 4), finddata.birthday.substring(4, 6));
			viewTag.feed_age.setText(age+"岁");
		}
		viewTag.feed_time.setText(finddata.releaseTime);
		viewTag.feed_address.setText(finddata.location);
		viewTag.feed_text.setText(finddata.content);
		// The tag grid is shown only when the post has tags. setBqData installs a fresh adapter on
		// each bind, so a recycled grid never keeps another post's tags.
		if(finddata.travelTags.size()>0){
			viewTag.feed_layout_bq.setVisibility(View.VISIBLE);
			setBqData(viewTag.feed_gv_bq,finddata.travelTags);
		}else{
			viewTag.feed_layout_bq.setVisibility(View.GONE);
		}
		// Thumbnails fill the slots left to right, and img1 is used whenever any image exists.
		// Unused slots are set INVISIBLE rather than GONE, so the filled ones keep their
		// positions.
		if(finddata.imageList.size()>0){
			viewTag.feed_layout_img.setVisibility(View.VISIBLE);
			// With more than three images, the first three are shown plus a count label. For
			// example, five images give three thumbnails and "共5张".
			if(finddata.imageList.size()>3){
				Glide.with(mContext)
				.load(finddata.imageList.get(0))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.feed_img1);
				Glide.with(mContext)
				.load(finddata.imageList.get(1))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.feed_img2);
				Glide.with(mContext)
				.load(finddata.imageList.get(2))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.feed_img3);
				viewTag.feed_img2.setVisibility(View.VISIBLE);
				viewTag.feed_img3.setVisibility(View.VISIBLE);
				viewTag.feed_imgnum.setVisibility(View.VISIBLE);
				viewTag.feed_imgnum.setText("共"+finddata.imageList.size()+"张");
			}else if(finddata.imageList.size()==3){
				Glide.with(mContext)
				.load(finddata.imageList.get(0))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.feed_img1);
				Glide.with(mContext)
				.load(finddata.imageList.get(1))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.feed_img2);
				Glide.with(mContext)
				.load(finddata.imageList.get(2))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.feed_img3);
				viewTag.feed_img2.setVisibility(View.VISIBLE);
				viewTag.feed_img3.setVisibility(View.VISIBLE);
				viewTag.feed_imgnum.setVisibility(View.GONE);
			}else if(finddata.imageList.size()==2){
				Glide.with(mContext)
				.load(finddata.imageList.get(0))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.feed_img1);
				Glide.with(mContext)
				.load(finddata.imageList.get(1))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.feed_img2);
				viewTag.feed_img2.setVisibility(View.VISIBLE);
				viewTag.feed_img3.setVisibility(View.INVISIBLE);
				viewTag.feed_imgnum.setVisibility(View.GONE);
			}else if(finddata.imageList.size()==1){
				Glide.with(mContext)
				.load(finddata.imageList.get(0))
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(viewTag.feed_img1);
				viewTag.feed_img2.setVisibility(View.INVISIBLE);
				viewTag.feed_img3.setVisibility(View.INVISIBLE);
				viewTag.feed_imgnum.setVisibility(View.GONE);
			}
		}else{
			// With no images the whole image block is hidden, so thumbnail states left over from a
			// recycled row are not seen.
			viewTag.feed_layout_img.setVisibility(View.GONE);
		}
		viewTag.feed_pv.setText("浏览数("+finddata.pageView+")");
		viewTag.feed_comment.setText("评论("+finddata.commentCount+")");
		// Listeners are reattached on every bind because they capture this row's finddata. Without
		// this, a recycled row would act on the post it showed before.
		viewTag.feed_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog(finddata);
			}
		});
		// Each thumbnail opens the viewer on a copy of the full image list, starting at its own
		// slot index. For example, with five images, tapping the third thumbnail starts at index
		// 2.
		viewTag.feed_img1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> userImages = new ArrayList<String>();
				for (int i = 0; i < finddata.imageList.size(); i++) {
					userImages.add(finddata.imageList.get(i));
				}
				toVP(0, userImages);
			}
		});
		viewTag.feed_img2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> userImages = new ArrayList<String>();
				for (int i = 0; i < finddata.imageList.size(); i++) {
					userImages.add(finddata.imageList.get(i));
				}
				toVP(1, userImages);
			}
		});
		viewTag.feed_img3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> userImages = new ArrayList<String>();
				for (int i = 0; i < finddata.imageList.size(); i++) {
					userImages.add(finddata.imageList.get(i));
				}
				toVP(2, userImages);
			}
		});
		// Opens the post's detail screen. The target user passed along is the current user read
		// from preferences in the constructor.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,FindDetailActivity.class);
				intent.putExtra("travelDynamicId", finddata.travelDynamicId);
				intent.putExtra("targetUserId", userId);
				intent.putExtra("targetUserType", userType);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		return convertView;
	}

	/**
	 * Starts VPActivity with the starting index under "position" and the URLs under "mUrlList",
	 * then applies the change_in/change_out transition.
	 */
	private void toVP(final int position, ArrayList<String> mUrlList){
		Intent it = new Intent(mContext, VPActivity.class);
		it.putExtra("position", position);
		it.putStringArrayListExtra("mUrlList", mUrlList);
		mContext.startActivity(it);
		((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
	/**
	 * Builds a new PublicRedBqAdapter over the given tags for the grid.
	 */
	private void setBqData(MyGridView gv,ArrayList<String> navi){
		PublicRedBqAdapter sAdapter = new PublicRedBqAdapter(mContext,navi);
		gv.setAdapter(sAdapter);
	}
	/**
	 * Caches a row's child views and is stored as that row's tag.
	 */
	class ItemViewTag{
		private RoundImageView feed_img;
		private TextView feed_username;
		private ImageView feed_sex;
		private TextView feed_age;
		private ImageView feed_delete;
		private TextView feed_time;
		private TextView feed_address;
		private TextView feed_text;
		private LinearLayout feed_layout_bq;
		private MyGridView feed_gv_bq;
		private FrameLayout feed_layout_img;
		private WebImageView feed_img1;
		private WebImageView feed_img2;
		private WebImageView feed_img3;
		private TextView feed_imgnum;
		private TextView feed_pv;
		private TextView feed_comment;
	}
	/**
	 * Shows a full-width dialog that offers to edit or delete one post.
	 */
	public void deleteDialog(final FINDDATA finddata) {
		dialog = new AlertDialog.Builder(mContext).create();
		// Window attributes and the custom content are applied only after show(), once the
		// dialog's window has been set up.
		dialog.show();

		Window window = dialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window work with the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		// The dialog is full width, content height and fully opaque, with the screen behind it
		// dimmed by 0.8.
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_feed_delete, null);
		window.setContentView(view);
		LinearLayout change = (LinearLayout)view.findViewById(R.id.dialog_feed_change);
		LinearLayout delete = (LinearLayout)view.findViewById(R.id.dialog_feed_delete);
		change.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the tags with commas for the edit screen. For example, ["a","b","c"]
				// becomes "a,b,c", and a post with no tags gives an empty string.
				String tags = "";
				for(int i=0;i<finddata.travelTags.size();i++){
					if(i==0){
						tags = tags+finddata.travelTags.get(i);
					}else{
						tags = tags+","+finddata.travelTags.get(i);
					}
				}
				// The dialog is dismissed before leaving, so it is not left on top of the list on
				// return.
				dialog.dismiss();
				Intent intent = new Intent(mContext,PublishActivity.class);
				// PublishActivity receives the post's current values to prefill the edit. The
				// travel time is sent under "ddString", and the tag list comes from the model
				// rather than this adapter's field.
				intent.putExtra("from", "MineFeedActivity");
				intent.putExtra("travelTagList", model.travelTagList);
				intent.putExtra("travelDynamicId", finddata.travelDynamicId);
				intent.putExtra("ddString", finddata.travelTime);
				intent.putExtra("content", finddata.content);
				intent.putExtra("travelTags", tags);
				intent.putExtra("areaName", finddata.areaName);
				intent.putExtra("areaId", finddata.areaId);
				intent.putExtra("imageList", finddata.imageList);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is handed to the model by post id, and this adapter does not remove the
				// row itself.
				dialog.dismiss();
				model.delete(finddata.travelDynamicId);
			}
		});
		// A tap outside the dialog closes it without taking any action.
		dialog.setCanceledOnTouchOutside(true);
	}
}
