/*
 * Shows a user's home page: a list of travel posts under a header with the user's background
 * image, avatar, profile details and up to four life photos, plus a flow for replacing the
 * background. onCreate inflates the header and init wires the views, then MineHomeModel fetches
 * data and reports back through OnMessageResponse, which fills the header and hands model.tdList
 * to the adapter; later pages come from onLoadMore. Tapping the background opens a bottom dialog
 * whose choice passes through initPermissions, and onRequestPermissionsResult when a request is
 * needed, to the camera or gallery; onActivityResult sends the image to cropImage and uploads the
 * cropped file through the model. The share buttons open ShareDialog and the photo tiles open
 * VPActivity on the shared imglist.
 */
package com.example.qwanapp.activity.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.adapter.TravelDynamicAdapter;
import com.example.qwanapp.model.MineHomeModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.external.maxwin.view.XListView.IXListViewListener;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.WebImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *我的主页
 */
public class MineHomeActivity extends BaseActivity implements OnClickListener,BusinessResponse,IXListViewListener,OnRequestPermissionsResultCallback{
	/**
	 * Opened in init on the preferences file named oauth_token; setAdapter reads the userId entry
	 * from it, with an empty string as the default.
	 */
	private SharedPreferences shared;   //获取Sharedpreferences里存储的数据
	private Editor editor;
	/**
	 * Stays null until the first setAdapter call; setAdapter uses that null to tell a first fill
	 * from a later refresh.
	 */
	private TravelDynamicAdapter adapter;
	private ShareDialog dialog;
	/**
	 * Header row inflated in onCreate before init runs, so init can find the profile views inside
	 * it and add it to the list.
	 */
	private View headView;
	private MineHomeModel model;
	private XListView mlistView;
	private ImageView back, share, top_view_back, top_view_share;
	private FrameLayout top_touming,shenghuozhao1,headimg_layout;
	private View top_white;
	private TextView top_view_title;

	/**
	 * URLs of all life photos in photoList order, rebuilt by setUserData on each profile load and
	 * passed whole to VPActivity, so tile n opens photo n.
	 */
	private ArrayList<String> imglist = new ArrayList<String>();

	private RoundImageView pl_img;
	private ImageView headimg;
	private TextView username;
	private ImageView usersex;
	private TextView userage,number,guanzhu;
	private WebImageView shz_1,shz_2,shz_3,shz_4;
	private TextView shz_number;
	private LinearLayout shenghuozhao2,zhiye_layout,guxiang_layout,yuyan_layout,xingzuo_layout;
	private TextView zhiye,guxiang,xingzuo,yuyan;
	
	Resources resource;

	/**
	 * Set by onLoadMore before a next-page request; OnMessageResponse reads it to skip rebuilding
	 * the header when the reply only adds list rows.
	 */
	private boolean isLoad=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);                                                     
		setContentView(R.layout.activity_minehome);
		// Inflated with a null parent, so the header root's own layout params are not applied;
		// init later forces headimg_layout to a square.
		headView = LayoutInflater.from(this).inflate(R.layout.activity_minehome_head, null);

		// Must follow setContentView, because init looks up views in the activity layout.
		init();
	}
	
	/**
	 * REQUEST_CODE1 and REQUEST_CODE2 tag the camera and album permission requests in
	 * onRequestPermissionsResult; TAKE_PICTURE and REQUEST_CODE_LOCAL tag the camera and gallery
	 * results in onActivityResult.
	 */
	private static final int REQUEST_CODE1 = 100;
	private static final int REQUEST_CODE2 = 200;
	private static final int TAKE_PICTURE = 520;
	protected static final int REQUEST_CODE_LOCAL = 3;

	/**
	 * Looks up and wires the views, makes the header image area square, installs the title-bar
	 * scroll switch and only then starts the first data request, so the response listener is
	 * registered before any reply can arrive.
	 */
	private void init() {
		dialog=new ShareDialog(MineHomeActivity.this);   //分享
		shared = getSharedPreferences("oauth_token",Activity.MODE_PRIVATE);
		editor=shared.edit();
		resource=getBaseContext().getResources();
		
		mlistView = (XListView) findViewById(R.id.minehome_listview);
		mlistView.addHeaderView(headView);
		// Only loading more at the bottom is enabled; pull-down refresh is off and onRefresh has
		// no body.
		mlistView.setPullLoadEnable(true, false);
		mlistView.setPullRefreshEnable(false);
		mlistView.setRefreshTime();
		mlistView.setXListViewListener(this, 1);
		// The list starts with no adapter; setAdapter attaches one after the first successful
		// reply.
		mlistView.setAdapter(null);
		
		top_view_share=(ImageView) findViewById(R.id.top_view_share);
		top_view_share.setVisibility(View.VISIBLE);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("我的主页");
		top_view_back=(ImageView) findViewById(R.id.top_view_back);
		top_white=findViewById(R.id.top_white);
		top_touming=(FrameLayout) findViewById(R.id.top_touming);
		back = (ImageView) findViewById(R.id.minehome_back);
		share=(ImageView) findViewById(R.id.minehome_share);
		
		top_view_share.setOnClickListener(this);
		top_view_back.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		
		pl_img=(RoundImageView) headView.findViewById(R.id.minehome_pl_img);
		headimg_layout=(FrameLayout) headView.findViewById(R.id.minehome_headimg_layout);
		headimg=(ImageView) headView.findViewById(R.id.minehome_headimg);
		headimg.setOnClickListener(this);
		// Width and height both equal the screen width; on a screen 1080 px wide the background
		// area becomes 1080 by 1080.
		LinearLayout.LayoutParams lps=new LinearLayout.LayoutParams(MyApplication.screenWidth, MyApplication.screenWidth);
		headimg_layout.setLayoutParams(lps);
		username=(TextView) headView.findViewById(R.id.minehome_username);
		usersex=(ImageView) headView.findViewById(R.id.minehome_usersex);
		userage=(TextView) headView.findViewById(R.id.minehome_userage);
		number=(TextView) headView.findViewById(R.id.minehome_number);
		guanzhu=(TextView) headView.findViewById(R.id.minehome_guanzhu);
		
		shenghuozhao2=(LinearLayout) headView.findViewById(R.id.minehome_shenghuozhao2);
		shenghuozhao1=(FrameLayout) headView.findViewById(R.id.minehome_shenghuozhao1);
		shz_1=(WebImageView) headView.findViewById(R.id.minehome_shz_1);
		shz_2=(WebImageView) headView.findViewById(R.id.minehome_shz_2);
		shz_3=(WebImageView) headView.findViewById(R.id.minehome_shz_3);
		shz_4=(WebImageView) headView.findViewById(R.id.minehome_shz_4);
		shz_number=(TextView) headView.findViewById(R.id.minehome_shz_number);
		
		zhiye=(TextView) headView.findViewById(R.id.minehome_zhiye);
		guxiang=(TextView) headView.findViewById(R.id.minehome_guxiang);
		yuyan=(TextView) headView.findViewById(R.id.minehome_yuyan);
		xingzuo=(TextView) headView.findViewById(R.id.minehome_xingzuo);
		zhiye_layout=(LinearLayout) headView.findViewById(R.id.minehome_zhiye_layout);
		guxiang_layout=(LinearLayout) headView.findViewById(R.id.minehome_guxiang_layout);
		yuyan_layout=(LinearLayout) headView.findViewById(R.id.minehome_yuyan_layout);
		xingzuo_layout=(LinearLayout) headView.findViewById(R.id.minehome_xingzuo_layout);
		
		// Each tile opens the photo viewer at its own index through toVp.
		shz_1.setOnClickListener(this);
		shz_2.setOnClickListener(this);
		shz_3.setOnClickListener(this);
		shz_4.setOnClickListener(this);

		mlistView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_FLING: // 滚动时
					break;
				case OnScrollListener.SCROLL_STATE_IDLE: // 滚动停止

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// getChildAt(0) is the first visible row, which is the header until it scrolls
				// off. Once its top is more than 200 px above the list top, or a list row is first
				// instead, the white title bar replaces the translucent one. The switch works in
				// both directions.
				View sview = mlistView.getChildAt(0);
				if (sview != null) {
					if (firstVisibleItem >= mlistView.getHeaderViewsCount() || -sview.getTop()>200) {
						top_white.setVisibility(View.VISIBLE);
						top_touming.setVisibility(View.GONE);
					} else {
						top_white.setVisibility(View.GONE);
						top_touming.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// The model holds the profile and post list; the activity registers as its listener before
		// dataServer so the reply reaches OnMessageResponse.
		model=new MineHomeModel(this);
		model.addResponseListener(this);
		model.dataServer();
	}
	/**
	 * The first call builds the adapter on model.tdList with the stored userId; later calls point
	 * the adapter's list at the current model.tdList and redraw, which covers a replaced list as
	 * well as an appended one.
	 */
	public void setAdapter(){   //adapter
		String userId=shared.getString("userId", "");
		if(adapter==null){
			adapter=new TravelDynamicAdapter(this, model.tdList,userId);
			mlistView.setAdapter(adapter);  
		} else {
			adapter.list  = model.tdList;
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Fills the header from model.userIndex; OnMessageResponse calls it only for a profile reply
	 * while isLoad is false.
	 */
	private void setUserData(){
		// Concatenating with an empty string turns a null nickname into the text null instead of
		// throwing.
		top_view_title.setText(model.userIndex.nickname+"");
		//显示背景图
		Glide.with(this)
		.load(model.userIndex.background)
		.diskCacheStrategy(DiskCacheStrategy.ALL)
		.placeholder(R.drawable.default_image)
		.into(headimg);
		
		//显示头像
		ImageLoader.getInstance().displayImage(model.userIndex.icon,pl_img,MyApplication.getInstance().getOptions(R.drawable.default_image));
		username.setText(model.userIndex.nickname+"");
		// The sex codes F and M pick the icon; any other value, null included, hides the icon.
		if ("F".equals(model.userIndex.sex)) {
			usersex.setImageDrawable(resource.getDrawable(R.drawable.mine_girl));
		} else if ("M".equals(model.userIndex.sex)) {
			usersex.setImageDrawable(resource.getDrawable(R.drawable.mine_boy));
		} else {
			usersex.setVisibility(View.GONE);
		}
		// The birthday is read as a YYYYMMDD digit string: characters 0 to 3 give the year and 4
		// to 5 the month for the age, and 4 to 7 give month and day for the star sign, so a
		// non-empty value needs at least eight characters.
		if (TextUtils.isEmpty(model.userIndex.birthday)) {
			userage.setVisibility(View.GONE);
		} else {
			int age=VerifyUtil.getAge(model.userIndex.birthday.substring(0,4),model.userIndex.birthday.substring(4, 6));
			userage.setText(age+"岁");
		}
		
		guanzhu.setText("关注:"+model.userIndex.focusCount);
		number.setText("趣玩编号:"+model.userIndex.number);
		//获取生活照片
		imglist.clear();
		for(int i=0;i<model.userIndex.photoList.size();i++){
			imglist.add(model.userIndex.photoList.get(i).url);
		}
		// Any photos show the tile strip, none shows the empty layout. Tiles fill left to right,
		// one photo each, and unused tiles become invisible rather than gone so the filled ones
		// keep their places.
		if(model.userIndex.photoList.size()>0){
			shenghuozhao1.setVisibility(View.VISIBLE);
			shenghuozhao2.setVisibility(View.GONE);
			// More than four photos fill all four tiles and show a total; with 7 photos the label
			// reads 共7张 while the viewer still receives all 7 URLs.
			if(model.userIndex.photoList.size()>4){
				System.out.println("---"+model.userIndex.photoList.get(0).url);
				Glide.with(this)
				.load(model.userIndex.photoList.get(0).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_1);
				Glide.with(this)
				.load(model.userIndex.photoList.get(1).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_2);
				Glide.with(this)
				.load(model.userIndex.photoList.get(2).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_3);
				Glide.with(this)
				.load(model.userIndex.photoList.get(3).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_4);
				shz_number.setVisibility(View.VISIBLE);
				shz_number.setText("共"+model.userIndex.photoList.size()+"张");
			}else if(model.userIndex.photoList.size()==4){
				Glide.with(this)
				.load(model.userIndex.photoList.get(0).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_1);
				Glide.with(this)
				.load(model.userIndex.photoList.get(1).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_2);
				Glide.with(this)
				.load(model.userIndex.photoList.get(2).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_3);
				Glide.with(this)
				.load(model.userIndex.photoList.get(3).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_4);
				shz_number.setVisibility(View.GONE);
			}else if(model.userIndex.photoList.size()==3){
				Glide.with(this)
				.load(model.userIndex.photoList.get(0).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_1);
				Glide.with(this)
				.load(model.userIndex.photoList.get(1).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_2);
				Glide.with(this)
				.load(model.userIndex.photoList.get(2).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_3);
				shz_4.setVisibility(View.INVISIBLE);
				shz_number.setVisibility(View.GONE);
			}else if(model.userIndex.photoList.size()==2){
				Glide.with(this)
				.load(model.userIndex.photoList.get(0).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_1);
				Glide.with(this)
				.load(model.userIndex.photoList.get(1).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_2);
				shz_3.setVisibility(View.INVISIBLE);
				shz_4.setVisibility(View.INVISIBLE);
				shz_number.setVisibility(View.GONE);
			}else if(model.userIndex.photoList.size()==1){
				Glide.with(this)
				.load(model.userIndex.photoList.get(0).url)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(shz_1);
				shz_2.setVisibility(View.INVISIBLE);
				shz_3.setVisibility(View.INVISIBLE);
				shz_4.setVisibility(View.INVISIBLE);
				shz_number.setVisibility(View.GONE);
			}
		} else {
			shenghuozhao1.setVisibility(View.GONE);
			shenghuozhao2.setVisibility(View.VISIBLE);
		}
		// The occupation row appears only with a value. Hometown text is set only when it is
		// neither empty nor the placeholder 请选择, yet its row stays visible; language hides its row
		// in either case.
		if(TextUtils.isEmpty(model.userIndex.occupation)){
			zhiye_layout.setVisibility(View.GONE);
		}else{
			zhiye_layout.setVisibility(View.VISIBLE);
			zhiye.setText(model.userIndex.occupation);
		}
		if(!TextUtils.isEmpty(model.userIndex.hometown)&&!"请选择".equals(model.userIndex.hometown)){
			guxiang.setText(model.userIndex.hometown);
		}
		if(TextUtils.isEmpty(model.userIndex.language)||"请选择".equals(model.userIndex.language)){
			yuyan_layout.setVisibility(View.GONE);
		}else{
			yuyan.setText(model.userIndex.language);
		}
		// The star sign uses the month and day parts of the same YYYYMMDD birthday.
		if(!TextUtils.isEmpty(model.userIndex.birthday)){
			xingzuo.setText(VerifyUtil.getAstro(model.userIndex.birthday.substring(4, 6), model.userIndex.birthday.substring(6, 8)));
		}
		
	}
	@Override
	public void onRefresh(int id) {

	}

	/**
	 * Asks for the next page only when the server total is known and fewer rows are loaded; with
	 * totalResult 25 and 20 rows it requests again, at 25 rows it stops, and an empty total makes
	 * no request.
	 */
	@Override
	public void onLoadMore(int id) {
		if(!"".equals(model.totalResult)){
			if (model.tdList.size()<Integer.parseInt(model.totalResult)) {
				isLoad=true;
				model.dataListMoreServer();
			}
		}
	}

	/**
	 * Acts only when the model's response code matches the success constant. A profile reply fills
	 * header and list while isLoad is false and only refreshes the list while it is true; a
	 * background-change reply loads model.imageUrl into the header image.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {   //请求数据成功
			if(url.endsWith(ProtocolConst.USERINDEX)){   //返回个人首页信息
				if (!isLoad) {
					setUserData();
					setAdapter();
					isLoad=false;
				}else{
					setAdapter();
				}
			} 
			if (url.endsWith(ProtocolConst.CHANGEBG)) {
				Glide.with(this)
				.load(model.imageUrl)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image)
				.into(headimg);
			}
		}
	}

	/**
	 * The two back buttons and the two share buttons each share a case, since the translucent and
	 * the white title bar each carry a copy and the scroll listener shows one bar at a time.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_view_back:    //角标返回按钮
		case R.id.minehome_back:    //半透明返回按钮
			MineHomeActivity.this.finish();
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		case R.id.minehome_share:   
		case R.id.top_view_share:
			dialog.shareDialog(null, "0", "");   //调用分享弹出层
			break;
		case R.id.minehome_headimg:   //点击背景图
			uploadingDialog();
			break;
		case R.id.minehome_shz_1:
			toVp(0);
			break;
		case R.id.minehome_shz_2:
			toVp(1);
			break;
		case R.id.minehome_shz_3:
			toVp(2);
			break;
		case R.id.minehome_shz_4:
			toVp(3);
			break;
		}

	}
	/**
	 * Passes the tile index and the full URL list; a visible tile always has a photo at its index,
	 * as tiles past the photo count are made invisible.
	 */
	private void toVp(int position){
		Intent intent = new Intent(MineHomeActivity.this,
				VPActivity.class);
		intent.putExtra("position",position);
		intent.putStringArrayListExtra("mUrlList", imglist);
		startActivity(intent);
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}
	
	
	
	//拍照
	protected File cameraFile = null;
	/**
	 * Runs only with external storage mounted. The camera writes to the Uri kept in imageUri, and
	 * onActivityResult crops from that field rather than from the returned intent.
	 */
	protected void selectPicFromCamera() {
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        Intent openCameraIntent = new Intent();
	        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	            // From Android 7.0 the output is a FileProvider content Uri, and this grant lets
	            // the camera app open it.
	            openCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        }

	        openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
	        // getOutputMediaFileUri returns null when the folder cannot be created; the camera
	        // still starts, and onActivityResult then skips cropping because imageUri is null.
	        imageUri = getOutputMediaFileUri();
	        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	        startActivityForResult(openCameraIntent, TAKE_PICTURE);
	    }else{
	    	Toast.makeText(this, "内存卡不存在!", Toast.LENGTH_LONG).show();
	    }
	    
	}
	/**
	 * Output path of the current crop, set by cropImage before the crop starts and read when the
	 * crop result, request 608, comes back.
	 */
	String newPath="";
	public Uri imageUri = null;// 图片Uri
	/**
	 * Create a file Uri for saving an image
	 */
	@SuppressLint("NewApi") protected Uri getOutputMediaFileUri() {
	    Uri uri = null;
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES), "Night");
	    
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    // Create the storage directory if it does not exist
	    if (!mediaStorageDir.exists()) {
	        if (!mediaStorageDir.mkdirs()) {
	            Log.d("MyCameraApp", "failed to create directory");
	            return null;
	        }
	    }
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0及以上
	        uri=FileProvider.getUriForFile(this, "com.example.qwanapp.fileprovider", new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg"));
	    }else{
	        cameraFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
	        uri= Uri.fromFile(cameraFile);
	    }
	    return uri;
	}
	
	/**
	 * Below KitKat a generic image content request is used, from KitKat on a pick from the
	 * external image store; either way the chosen image's Uri comes back in data.getData().
	 */
	protected void selectPicFromLocal() {
	    Intent intent;
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	        intent = new Intent(Intent.ACTION_GET_CONTENT);
	        intent.setType("image/*");
	    } else {
	        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    }
	    startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}
	
	/**
	 * Only RESULT_OK results are handled, so a cancelled camera, picker or crop changes nothing.
	 * Camera and gallery results both go to cropImage, and the crop result uploads the file at
	 * newPath through model.changeBackground, whose reply returns through OnMessageResponse.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if (resultCode == Activity.RESULT_OK) {
	        if (requestCode == TAKE_PICTURE) {// 拍照返回
	            if (imageUri != null) {
	            	cropImage(imageUri);
	            }
	        } else if (requestCode == REQUEST_CODE_LOCAL) {// 本地图片返回
	            if (data != null) {
	                Uri selectedImage = data.getData();
	                if (selectedImage != null) {
	                	cropImage(selectedImage);
	                }
	            }

	        }else if (requestCode ==608) {// 裁剪后上传背景图
	        	model.changeBackground(new File(newPath));
	        }
	    }

	}
	/**
	 * Sends the image to the system crop action with its output set to a new timestamped file in
	 * the same Pictures subfolder; newPath is set before the intent starts so onActivityResult can
	 * find that output.
	 */
	public void cropImage(Uri uri) {
		String CJtimeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "Night");
	    // Create the storage directory if it does not exist
	    if (!mediaStorageDir.exists()) {
	        if (!mediaStorageDir.mkdirs()) {
	            Log.d("MyCameraApp", "failed to create directory");
	        }
	    }
		newPath =mediaStorageDir.getPath() + File.separator + "IMG_" + CJtimeStamp + ".jpg";
	    final Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(uri, "image/*");
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	    	// Read and write grants let the crop app open a FileProvider Uri produced by the
	    	// camera path.
	    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	    }
	    intent.putExtra("crop", "true");
	    intent.putExtra("aspectX", 9998); // 裁剪框比例
	    intent.putExtra("aspectY", 9997);
	    intent.putExtra("output", Uri.fromFile(new File(newPath)));
	    intent.putExtra("outputFormat", "JPEG");
	    intent.putExtra("noFaceDetection", true);
	    startActivityForResult(intent, 608);
	    
	}
	AlertDialog upDialog;	
	/**
	 * Builds a bottom dialog: show is called first so the dialog creates its default content
	 * before window.setContentView replaces it with the custom layout. Each option dismisses the
	 * dialog before acting, and the album and camera options both go through initPermissions.
	 */
	public void uploadingDialog() {
		upDialog = new AlertDialog.Builder(MineHomeActivity.this).create();   //创建对话框
		upDialog.show();  //显示对话框
	
		Window window = upDialog.getWindow();
	
		// Clearing this flag lets views inside the dialog bring up the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	
			//设置窗口布局,修改高度
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width=WindowManager.LayoutParams.MATCH_PARENT;
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha=1.0f;
		lp.dimAmount = 0.8f;  //窗口背景的变暗程度
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
	
			//设置布局
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_uploading, null);
		window.setContentView(view);
		TextView photoalbum=(TextView) view.findViewById(R.id.uploading_photoalbum);
		TextView photograph=(TextView) view.findViewById(R.id.uploading_photograph);
		TextView cancel=(TextView) view.findViewById(R.id.uploading_cancel);
	
		photoalbum.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					upDialog.dismiss();
					initPermissions(false);
				}
			});
		photograph.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					upDialog.dismiss();
					initPermissions(true);
				}
			});
		cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					upDialog.dismiss();
				}
			});
			// Outside taps do not close the dialog, so it ends only through one of its three
			// options.
			upDialog.setCanceledOnTouchOutside(false);
	}
	
	
	/**
	 * type true asks for the camera and storage, false for storage access before opening the album.
	 * shouldShowRequestPermissionRationale is true after an earlier denial. Then only a toast is
	 * shown and no request is made, so the user must grant access in settings.
	 */
	private void initPermissions(boolean type) {
	    if(type==true){//照相
	        // The capture is written under the public Pictures folder, so the camera needs storage
	        // access too.
	        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
	                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
	            	Toast.makeText(this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
	            } else {
	                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CODE1 );
	            }
	        } else {
	        	// Both permissions are already held, so the camera opens without a request.
	        	selectPicFromCamera();
	        }
	    }else{
	        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	            	Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
	            } else {
	                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE2);
	            }
	        } else {
	        	selectPicFromLocal();
	        }
	    }
	}
	
	

	/**
	 * The back key closes the page with the same transition as the back buttons and returns true
	 * so the default back handling does not also run; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 返回
		case KeyEvent.KEYCODE_BACK:
			MineHomeActivity.this.finish();  
			overridePendingTransition(R.anim.change_in,R.anim.change_out);
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	// 权限通过回调
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    if (requestCode == REQUEST_CODE1) {
	        // An empty grantResults, as when the request is interrupted, counts as a denial. Both the
	        // camera and storage must be granted.
	        if(grantResults.length>1&&grantResults[0]==PackageManager.PERMISSION_GRANTED&&grantResults[1]==PackageManager.PERMISSION_GRANTED){//用户同意权限,执行我们的操作
	        	selectPicFromCamera();
	        }else{
	            Toast.makeText(this, "未获得授权！",Toast.LENGTH_SHORT).show();
	        }
	    }
	    // The album request asks for one permission, so only the first result is checked and an
	    // empty array counts as a denial.
	    if (requestCode == REQUEST_CODE2) {
	        if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){//用户同意权限,执行我们的操作
	        	selectPicFromLocal();
	        }else{
	            Toast.makeText(this, "未获得授权！",Toast.LENGTH_SHORT).show();
	        }
	    }
	}

}
