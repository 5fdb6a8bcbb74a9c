/*
 * Shows one travel post with its author, text, tags, pictures and counters in a list header, and
 * its comments as rows below. FindModel loads the detail, sends comments and pages in more
 * comments, and every reply comes back through OnMessageResponse, which redraws the screen from
 * the model's finddata and commentList. A successful comment clears the input and reloads the
 * detail. RBUModel is passed to the share dialog, and this screen also listens to its replies.
 */
package com.example.qwanapp.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.AboutMeActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.FindModel;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.COMMENT;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态详情：动态、评论列表、发表评论
 */
public class FindDetailActivity extends BaseActivity implements OnClickListener, BusinessResponse, IXListViewListener {
	private TextView top_view_title;
	private ImageView top_view_back, top_view_share;
	private XListView mlistView;
	private View headView;
	private ImageView headimg;
	private TextView username, time, text, bq, address, pv, comment;
	private LinearLayout images;
	private EditText edit;
	private FindModel model;
	private RBUModel rbuModel;
	private ShareDialog dialog;
	/**
	 * Backs the ArrayAdapter; setData refills it from the model, so this list and the adapter must
	 * stay the same object.
	 */
	private ArrayList<String> comments = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private String travelDynamicId, targetUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finddetail);
		travelDynamicId = getIntent().getStringExtra("travelDynamicId");
		targetUserId = getIntent().getStringExtra("targetUserId");

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("动态详情");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		top_view_share = (ImageView) findViewById(R.id.top_view_share);
		top_view_share.setVisibility(View.VISIBLE);
		top_view_share.setOnClickListener(this);

		headView = LayoutInflater.from(this).inflate(R.layout.activity_finddetail_head, null);
		headimg = (ImageView) headView.findViewById(R.id.finddetail_img);
		headimg.setOnClickListener(this);
		username = (TextView) headView.findViewById(R.id.finddetail_username);
		username.setOnClickListener(this);
		time = (TextView) headView.findViewById(R.id.finddetail_time);
		text = (TextView) headView.findViewById(R.id.finddetail_text);
		bq = (TextView) headView.findViewById(R.id.finddetail_bq);
		images = (LinearLayout) headView.findViewById(R.id.finddetail_images);
		address = (TextView) headView.findViewById(R.id.finddetail_address);
		pv = (TextView) headView.findViewById(R.id.finddetail_pv);
		comment = (TextView) headView.findViewById(R.id.finddetail_comment);

		mlistView = (XListView) findViewById(R.id.finddetail_list);
		mlistView.addHeaderView(headView);
		// Pull-up loading turns comment paging on; pulling down to refresh is off, which leaves
		// onRefresh empty.
		mlistView.setPullLoadEnable(true, false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setXListViewListener(this, 1);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, comments);
		mlistView.setAdapter(adapter);

		edit = (EditText) findViewById(R.id.finddetail_edit);
		findViewById(R.id.finddetail_send).setOnClickListener(this);

		dialog = new ShareDialog(this);
		rbuModel = new RBUModel(this);
		rbuModel.addResponseListener(this);
		model = new FindModel(this);
		model.addResponseListener(this);
		// targetUserId is sent by this first request only, so opening the screen counts one view.
		model.findDetail(travelDynamicId, targetUserId);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both models report to this method, but success is judged from FindModel's
		// responsePublic.
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			if (url.endsWith(ProtocolConst.FINDDETAIL)) {
				setData();
			} else if (url.endsWith(ProtocolConst.COMMENT)) {
				edit.setText("");
				// An empty targetUserId is passed on the reload after a comment, unlike the first
				// request.
				model.findDetail(travelDynamicId, "");
			}
		}
		// Runs on every reply, failed ones included, so the load-more footer never stays spinning.
		mlistView.stopLoadMore();
	}

	private void setData() {
		Glide.with(this).load(model.finddata.icon).diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(this)).placeholder(R.drawable.default_head2).into(headimg);
		username.setText(model.finddata.nickname);
		time.setText(model.finddata.releaseTime);
		text.setText(model.finddata.content);
		// The tags are joined with single spaces; for example, ["A", "B"] shows as "A B".
		bq.setText(TextUtils.join(" ", model.finddata.travelTags));
		address.setText(model.finddata.location);
		pv.setText("浏览数(" + model.finddata.pageView + ")");
		comment.setText("评论(" + model.finddata.commentCount + ")");
		images.removeAllViews();
		// A thumbnail side of 80 dp converted to pixels; at density 2 this gives 160 px, with a
		// right padding of 16 px between images.
		int side = (int) (80 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < model.finddata.imageList.size(); i++) {
			// Copied into a final local so each click listener keeps its own index.
			final int position = i;
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(0, 0, side / 10, 0);
			Glide.with(this).load(model.finddata.imageList.get(i)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(FindDetailActivity.this, VPActivity.class);
					it.putExtra("position", position);
					// The whole list goes with the tapped index, so the viewer opens on that
					// picture and can page through the rest.
					it.putStringArrayListExtra("mUrlList", model.finddata.imageList);
					startActivity(it);
					overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			});
			images.addView(image, new LinearLayout.LayoutParams(side, side));
		}
		// The comment rows are rebuilt from commentList on every detail reply, so the rows reflect
		// whatever the model now holds.
		comments.clear();
		for (COMMENT c : model.commentList) {
			comments.add(c.nickname + "：" + c.commentContent);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_share:
			// The share action goes through the dialog with the RBUModel, the post type "2" and
			// this post's id.
			dialog.shareDialog(rbuModel, "2", travelDynamicId);
			break;
		case R.id.finddetail_img:
		case R.id.finddetail_username:
			Intent intent = new Intent(this, AboutMeActivity.class);
			// The author's id comes from the loaded detail, not from the intent extra, so a tap
			// before the first reply arrives reads the detail object as it is then.
			intent.putExtra("localId", model.finddata.targetUserId);
			startActivity(intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.finddetail_send:
			// Comments are sent only when logged in; otherwise the login screen opens, and the
			// text stays in the field.
			if (VerifyUtil.getLoginState(this)) {
				model.userComment(edit.getText().toString(), travelDynamicId);
			} else {
				ToastView toast = new ToastView(this, "请先登录");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				startActivity(new Intent(this, LoginActivity.class));
				overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		// More comments are requested only while fewer are loaded than commentCount; for example,
		// with count "25" and 10 loaded a page is fetched, and with 25 loaded, or with an empty
		// count, the footer just stops.
		if (!TextUtils.isEmpty(model.finddata.commentCount) && model.commentList.size() < Integer.parseInt(model.finddata.commentCount)) {
			model.findDetailCommentList(travelDynamicId);
		} else {
			mlistView.stopLoadMore();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same transition as the arrow; true is returned
		// for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
		return true;
	}
}
