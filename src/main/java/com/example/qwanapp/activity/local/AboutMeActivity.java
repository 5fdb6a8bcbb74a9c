/*
 * Shows one user's profile: a header with cover, avatar, name, sex, age, life photos and details,
 * above a paged list of travel dynamics. Four models report to this activity through
 * OnMessageResponse, which tells their replies apart by URL suffix. IndigeneModel reloads the
 * profile on every onResume. TravelDynamicModel loads the first page in init and further pages
 * from onLoadMore. OnclickModel sends follow and unfollow requests. RBUModel is handed to the
 * share dialog, and its BLACK reply blocks the user and closes the page. statu holds the follow
 * state shared by the click handler and the reply handler.
 */
package com.example.qwanapp.activity.local;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.message.ChatActivity;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.adapter.TravelDynamicAdapter;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.IndigeneModel;
import com.example.qwanapp.model.OnclickModel;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.model.TravelDynamicModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;
import com.insthub.BeeFramework.view.WebImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地达人/关于TA
 */
public class AboutMeActivity extends BaseActivity implements OnClickListener,
		BusinessResponse, IXListViewListener {

	private TextView top_view_title;

	private IndigeneModel indigeneModel;

	private TravelDynamicModel tdModel;
	private XListView mlistView;
	private View headView;
	private View top_white;
	private FrameLayout top_touming;

	private ImageView top_view_back;
	private ImageView top_view_share;


	private WebImageView headimg;
	private RoundImageView pl_img;
	private TextView username;
	private ImageView usersex;
	private TextView userage;
	private TextView number;
	private TextView guanzhu;

	// 生活照
	private LinearLayout shenghuozhao2;
	private FrameLayout shenghuozhao1;

	private WebImageView shz_1;
	private WebImageView shz_2;
	private WebImageView shz_3;
	private WebImageView shz_4;
	private TextView shz_number;

	private TextView zhiye;
	private LinearLayout zhiye_layout;
	private TextView guxiang;
	private LinearLayout guxiang_layout;
	private TextView yuyan;
	private LinearLayout yuyan_layout;
	private TextView xingzuo;
	private LinearLayout xingzuo_layout;

	private LinearLayout sendmessage;
	private LinearLayout seeservice;

	// 点击返回，分享..
	private ImageView back;
	private ImageView share;

	private TravelDynamicAdapter adapter;

	// 关注
	private String statu;

	/**
	 * Read once from the "localId" intent extra. It names the profiled user in every request, in
	 * the chat and detail intents, and in the block call.
	 */
	private String localId;

	private OnclickModel onclickModel;
	private RBUModel rbuModel;

	private ShareDialog dialog;

	Resources resource;

	/**
	 * URLs of all life photos, rebuilt by setUserData. The whole list goes to VPActivity, so the
	 * viewer can page past the four thumbnails.
	 */
	private ArrayList<String> imglist=new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutme);

		// The header is inflated before init runs, because init adds it to the list and looks up
		// every header view inside it.
		headView = LayoutInflater.from(AboutMeActivity.this).inflate(
				R.layout.activity_aboutme_head, null);
		init();

	}

	private void init() {
		// statu starts at "0", so a follow tap before the profile reply arrives sends a follow
		// request rather than an unfollow.
		statu = "0";
		dialog = new ShareDialog(AboutMeActivity.this);

		localId = getIntent().getStringExtra("localId");
		resource = getBaseContext().getResources();
		mlistView = (XListView) findViewById(R.id.aboutme_listview);
		mlistView.addHeaderView(headView);
		// Pull-up loading is on and pull-to-refresh is off, which is why onRefresh is empty.
		mlistView.setPullLoadEnable(true, false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setRefreshTime();
		mlistView.setXListViewListener(this, 1);
		// The list has no adapter until the first ABOUTLOCALLIST reply reaches setAdapter.
		mlistView.setAdapter(null);

		top_view_share = (ImageView) findViewById(R.id.top_view_share);
		top_view_share.setVisibility(View.VISIBLE);
		top_view_share.setImageDrawable(resource.getDrawable(R.drawable.black_ddd));
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_white = findViewById(R.id.top_white);
		top_touming = (FrameLayout) findViewById(R.id.top_touming);

		sendmessage = (LinearLayout) findViewById(R.id.aboutme_sendmessage);
		seeservice = (LinearLayout) findViewById(R.id.aboutme_seeservice);
		back = (ImageView) findViewById(R.id.aboutme_back);
		share = (ImageView) findViewById(R.id.aboutme_share);


		top_view_share.setOnClickListener(this);
		top_view_back.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		sendmessage.setOnClickListener(this);
		seeservice.setOnClickListener(this);

		pl_img = (RoundImageView) headView.findViewById(R.id.aboutme_pl_img);

		headimg = (WebImageView) headView.findViewById(R.id.aboutme_headimg);
		username = (TextView) headView.findViewById(R.id.aboutme_username);
		usersex = (ImageView) headView.findViewById(R.id.aboutme_usersex);
		userage = (TextView) headView.findViewById(R.id.aboutme_userage);
		number = (TextView) headView.findViewById(R.id.aboutme_number);
		guanzhu = (TextView) headView.findViewById(R.id.aboutme_guanzhu);

		shenghuozhao2 = (LinearLayout) headView
				.findViewById(R.id.aboutme_shenghuozhao2);
		shenghuozhao1 = (FrameLayout) headView
				.findViewById(R.id.aboutme_shenghuozhao1);

		shz_1 = (WebImageView) headView.findViewById(R.id.aboutme_shz_1);
		shz_2 = (WebImageView) headView.findViewById(R.id.aboutme_shz_2);
		shz_3 = (WebImageView) headView.findViewById(R.id.aboutme_shz_3);
		shz_4 = (WebImageView) headView.findViewById(R.id.aboutme_shz_4);

		shz_number = (TextView) headView.findViewById(R.id.aboutme_shz_number);

		zhiye = (TextView) headView.findViewById(R.id.aboutme_zhiye);
		guxiang = (TextView) headView.findViewById(R.id.aboutme_guxiang);
		yuyan = (TextView) headView.findViewById(R.id.aboutme_yuyan);
		xingzuo = (TextView) headView.findViewById(R.id.aboutme_xingzuo);
		zhiye_layout = (LinearLayout) headView
				.findViewById(R.id.aboutme_zhiye_layout);
		guxiang_layout = (LinearLayout) headView
				.findViewById(R.id.aboutme_guxiang_layout);
		yuyan_layout = (LinearLayout) headView
				.findViewById(R.id.aboutme_yuyan_layout);
		xingzuo_layout = (LinearLayout) headView
				.findViewById(R.id.aboutme_xingzuo_layout);

		guanzhu.setOnClickListener(this);

		shz_1.setOnClickListener(this);
		shz_2.setOnClickListener(this);
		shz_3.setOnClickListener(this);
		shz_4.setOnClickListener(this);

		mlistView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:

						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				// getChildAt(0) is the first visible row, and -getTop() is how far it sits above
				// the list top. Past 200 px the opaque bar replaces the transparent one, so a top
				// of -250 shows top_white. Once a row below the headers is first, the header has
				// left the screen and the opaque bar stays.
				View sview = mlistView.getChildAt(0);
				if (sview != null) { // 防止NPE
					// 判断是否滚到头部
					if (firstVisibleItem >= mlistView.getHeaderViewsCount() || -sview.getTop() > 200) {
						top_white.setVisibility(View.VISIBLE);
						top_touming.setVisibility(View.GONE);
					} else {
						top_white.setVisibility(View.GONE);
						top_touming.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		indigeneModel = new IndigeneModel(this);
		indigeneModel.addResponseListener(this);

		tdModel = new TravelDynamicModel(this);
		tdModel.addResponseListener(this);
		// Dynamics are requested once here, while the profile is requested in onResume so that it
		// reloads each time the page returns to the front.
		tdModel.dataListServer(localId);

		onclickModel = new OnclickModel(this);
		onclickModel.addResponseListener(this);

		rbuModel = new RBUModel(this);
		rbuModel.addResponseListener(this);
	}

	@Override
	@SuppressWarnings("static-access")
	public void onRefresh(int id) {

	}

	@Override
	@SuppressWarnings("static-access")
	public void onLoadMore(int id) {
		// An empty totalResult means the total is unknown, so nothing more is loaded. Otherwise
		// the next page is requested only while fewer items are loaded than the total: with 10 of
		// 25 loaded a request goes out, with 25 of 25 none does. A non-numeric total makes
		// parseInt throw NumberFormatException.
		if (!"".equals(tdModel.totalResult)) {
			// 有值
			if (tdModel.tdList.size() < Integer.parseInt(tdModel.totalResult)) {
				tdModel.dataListMoreServer(localId);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the header and the follow state after the user comes back from
		// chat, login or another screen.
		indigeneModel.dataAboutMeServer(localId);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Each branch checks its own model's result code together with the URL suffix, so one
		// reply can trigger only the branch whose request it answers.
		if (indigeneModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			if (url.endsWith(ProtocolConst.ABOUTLOCAL)) {
				setUserData();
				// An empty clickStatusGZ leaves statu and the follow button as they were. A "0"
				// shows "加关注" with the plus icon, and a "1" shows "已关注" with no icon.
				if (!TextUtils.isEmpty(indigeneModel.clickStatusGZ)) {
					statu = indigeneModel.clickStatusGZ;
					if ("0".equals(statu)) {
						guanzhu.setText("加关注");
						Drawable drawable= resource.getDrawable(R.drawable.add_white_icon);
						//调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						guanzhu.setCompoundDrawables(drawable,null,null,null);
					} else if ("1".equals(statu)) {
						guanzhu.setText("已关注");
						guanzhu.setCompoundDrawables(null,null,null,null);
					}
				}
			}
		}
		if (tdModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			if (url.endsWith(ProtocolConst.ABOUTLOCALLIST)) {
				setAdapter();
			}
		}
		if (onclickModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			// The follow reply does not carry the new state, so statu is flipped locally. "0"
			// becomes "1" with plain "已关注", and "1" becomes "0" with the plus icon. This mirrors
			// the request onClick sent for the old value.
			if (url.endsWith(ProtocolConst.FOCUS)) {
				// 关注/取消关注点击
				if ("0".equals(statu)) {
					statu = "1";
					guanzhu.setText("已关注");
					guanzhu.setCompoundDrawables(null,null,null,null);
				} else if ("1".equals(statu)) {
					statu = "0";
					guanzhu.setText("加关注");
					Drawable drawable= resource.getDrawable(R.drawable.add_white_icon);
					//调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					guanzhu.setCompoundDrawables(drawable,null,null,null);
				}
			}
		}
		if (rbuModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {

			if (url.endsWith(ProtocolConst.BLACK)) {
				/**
				 * 拉黑需要单拉一个线程处理
				 */
				new Thread(){
					@Override
					public void run() {
						try {
							EMClient.getInstance().contactManager().addUserToBlackList(localId, true);
						} catch (HyphenateException e) {
							e.printStackTrace();
						}
					}
				}.start();
				// The activity returns result code 2 and closes right away, without waiting for
				// the block thread to finish.
				Intent intent = new Intent();
				setResult(2, intent);
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		}
	}

	private void setUserData() {
		// Only userType "L" makes the service entry visible. Other types leave it at its layout
		// default.
		if ("L".equals(indigeneModel.aboutme.userType)) {
			seeservice.setVisibility(View.VISIBLE);
		}
		top_view_title.setText(indigeneModel.aboutme.nickname);
		Glide.with(this).load(indigeneModel.aboutme.background).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(headimg);
		Glide.with(this).load(indigeneModel.aboutme.icon).centerCrop().placeholder(R.drawable.default_head2).diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(this,2,getResources().getColor(R.color.white)))
				.into(pl_img);

		username.setText(indigeneModel.aboutme.nickname);

		if ("F".equals(indigeneModel.aboutme.sex)) {
			usersex.setImageDrawable(resource.getDrawable(R.drawable.mine_girl));
		} else if ("M".equals(indigeneModel.aboutme.sex)) {
			usersex.setImageDrawable(resource.getDrawable(R.drawable.mine_boy));
		} else {
			usersex.setVisibility(View.GONE);
		}

		if(TextUtils.isEmpty(indigeneModel.aboutme.birthday)){
			userage.setVisibility(View.GONE);
		}else {
			// birthday is read as a digit string whose first four characters are the year and next
			// two the month, so "19900512" gives "1990" and "05". A value shorter than six
			// characters makes substring throw.
			int age= VerifyUtil.getAge(indigeneModel.aboutme.birthday.substring(0,4), indigeneModel.aboutme.birthday.substring(4,6));
			userage.setText(age+"岁");
		}

		number.setText(indigeneModel.aboutme.number);

		// 判断显示图片还是纯色
		imglist.clear();
		// imglist was cleared just above, so the reload on each onResume does not add the same
		// URLs again.
		for(int i=0;i<indigeneModel.photoList.size();i++){
			imglist.add(indigeneModel.photoList.get(i).url);
		}
		// With more than four photos, the first four fill the slots and the counter shows the
		// total, e.g. "共6张" for six. With one to four photos, unused slots become INVISIBLE, which
		// keeps the grid spacing, and the counter is hidden.
		if (indigeneModel.photoList.size() > 0) {
			shenghuozhao1.setVisibility(View.VISIBLE);
			shenghuozhao2.setVisibility(View.GONE);
			if (indigeneModel.photoList.size() > 4) {
				Glide.with(this).load(indigeneModel.photoList.get(0).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_1);
				Glide.with(this).load(indigeneModel.photoList.get(1).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_2);
				Glide.with(this).load(indigeneModel.photoList.get(2).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_3);
				Glide.with(this).load(indigeneModel.photoList.get(3).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_4);
				shz_number.setVisibility(View.VISIBLE);
				shz_number.setText("共" + indigeneModel.photoList.size() + "张");
			} else if (indigeneModel.photoList.size() == 4) {
				Glide.with(this).load(indigeneModel.photoList.get(0).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_1);
				Glide.with(this).load(indigeneModel.photoList.get(1).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_2);
				Glide.with(this).load(indigeneModel.photoList.get(2).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_3);
				Glide.with(this).load(indigeneModel.photoList.get(3).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_4);
				shz_number.setVisibility(View.GONE);
			} else if (indigeneModel.photoList.size() == 3) {
				Glide.with(this).load(indigeneModel.photoList.get(0).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_1);
				Glide.with(this).load(indigeneModel.photoList.get(1).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_2);
				Glide.with(this).load(indigeneModel.photoList.get(2).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_3);
				shz_4.setVisibility(View.INVISIBLE);
				shz_number.setVisibility(View.GONE);
			} else if (indigeneModel.photoList.size() == 2) {
				Glide.with(this).load(indigeneModel.photoList.get(0).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_1);
				Glide.with(this).load(indigeneModel.photoList.get(1).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_2);
				shz_3.setVisibility(View.INVISIBLE);
				shz_4.setVisibility(View.INVISIBLE);
				shz_number.setVisibility(View.GONE);
			} else if (indigeneModel.photoList.size() == 1) {
				Glide.with(this).load(indigeneModel.photoList.get(0).url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.default_image).into(shz_1);
				shz_2.setVisibility(View.INVISIBLE);
				shz_3.setVisibility(View.INVISIBLE);
				shz_4.setVisibility(View.INVISIBLE);
				shz_number.setVisibility(View.GONE);
			}
		} else {
			// With no photos, the plain block in shenghuozhao2 replaces the photo frame.
			shenghuozhao1.setVisibility(View.GONE);
			shenghuozhao2.setVisibility(View.VISIBLE);
		}

		// 职业，故乡，语言，星座
		if (TextUtils.isEmpty(indigeneModel.aboutme.occupation)) {
			zhiye_layout.setVisibility(View.GONE);
		} else {
			zhiye_layout.setVisibility(View.VISIBLE);
			zhiye.setText(indigeneModel.aboutme.occupation);
		}

		if (TextUtils.isEmpty(indigeneModel.aboutme.hometown)) {
			guxiang_layout.setVisibility(View.GONE);
		} else {
			guxiang_layout.setVisibility(View.VISIBLE);
			guxiang.setText(indigeneModel.aboutme.hometown);
		}

		if (TextUtils.isEmpty(indigeneModel.aboutme.language)) {
			yuyan_layout.setVisibility(View.GONE);
		} else {
			yuyan_layout.setVisibility(View.VISIBLE);
			yuyan.setText(indigeneModel.aboutme.language);
		}

		if (TextUtils.isEmpty(indigeneModel.aboutme.birthday)) {
			xingzuo_layout.setVisibility(View.GONE);
		} else {
			xingzuo_layout.setVisibility(View.VISIBLE);
			// Characters 4–6 are the month and 6–8 the day, so "19900512" passes "05" and "12" to
			// getAstro. Any birthday shorter than eight characters makes substring throw here.
			xingzuo.setText(VerifyUtil.getAstro(indigeneModel.aboutme.birthday.substring(4, 6), indigeneModel.aboutme.birthday.substring(6, 8)));
		}
	}

	/**
	 * Builds the adapter on the first reply and binds it. Later replies keep the adapter, point
	 * its list at the model's current tdList and notify it, so loaded pages redraw without the
	 * list being rebound.
	 */
	public void setAdapter() {
		if (adapter == null) {
			adapter = new TravelDynamicAdapter(this, tdModel.tdList, localId);
			mlistView.setAdapter(adapter);
		} else {
			adapter.list = tdModel.tdList;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.aboutme_back:
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
				break;

			case R.id.aboutme_share:

				// rbuModel is passed to the dialog so that a block started there replies through
				// RBUModel and reaches the BLACK branch above.
				dialog.shareDialog(rbuModel, "1", localId);

				break;

			case R.id.aboutme_sendmessage:
				// 先判断是否登录
				if (VerifyUtil.getLoginState(AboutMeActivity.this)) {
					// The chat screen gets the user id plus the avatar URL and nickname from the
					// latest profile reply.
					Intent intent = new Intent(this, ChatActivity.class);
					intent.putExtra("userId", localId);
					intent.putExtra("headimgurl", indigeneModel.aboutme.icon);
					intent.putExtra("nickname", indigeneModel.aboutme.nickname);
					startActivity(intent);
					overridePendingTransition(R.anim.change_in, R.anim.change_out);
				} else {
					// 没有登录
					toLogin();
				}
				break;

			case R.id.aboutme_seeservice:
				Intent intent = new Intent(this, IndigeneDetailActivity.class);
				intent.putExtra("localId", localId);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in, R.anim.change_out);

				break;
			case R.id.aboutme_guanzhu:
				// statu "0" sends focus with "1" and statu "1" sends it with "0". The button
				// changes only when the FOCUS reply succeeds, not on the tap itself.
				if (VerifyUtil.getLoginState(AboutMeActivity.this)) {
					if ("0".equals(statu)) {
						onclickModel.focus("1", "1", "", localId);
					} else if ("1".equals(statu)) {
						onclickModel.focus("1", "0", "", localId);
					}
				} else {
					//没有登录
					toLogin();
				}
				break;
			// Each thumbnail opens the viewer at its own index in imglist, from 0 to 3.
			case R.id.aboutme_shz_1:
				toVp(0);
				break;
			case R.id.aboutme_shz_2:
				toVp(1);
				break;
			case R.id.aboutme_shz_3:
				toVp(2);
				break;
			case R.id.aboutme_shz_4:
				toVp(3);
				break;

			case R.id.top_view_back:
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
				break;

			case R.id.top_view_share:

				dialog.shareDialog(rbuModel, "1", localId);

				break;

			default:
				break;
		}
	}

	/**
	 * Opens the photo viewer at index i, passing the full URL list so the viewer can page through
	 * every photo.
	 */
	private void toVp(int i){
		Intent it=new Intent(AboutMeActivity.this, VPActivity.class);
		it.putExtra("position",i);
		it.putStringArrayListExtra("mUrlList",imglist);
		startActivity(it);
		overridePendingTransition(R.anim.change_in,
				R.anim.change_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
		// Only back is consumed here; other key-down events go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a centred "请先登录" toast, then opens the login screen with the bottom push transition.
	 * This page stays open underneath.
	 */
	private void toLogin() {
		ToastView toast = new ToastView(AboutMeActivity.this, "请先登录");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Intent intent = new Intent(AboutMeActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_buttom_in,
				R.anim.push_buttom_out);
	}
}
