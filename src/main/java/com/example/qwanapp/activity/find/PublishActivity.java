/*
 * Drives a screen for writing a new travel post or editing an existing one. The user picks a
 * travel date from a generated year/month/day picker, writes text, chooses tags through a dialog
 * and picks a province, city and area from a picker filled by server lookups. Pictures come from
 * the camera or the gallery; the camera check, the gallery count and the hidden add tile each cap
 * them at nine. Area data loads as a chain: each successful response in OnMessageResponse advances
 * the shared level field and requests the next level. Publishing compresses the local pictures and
 * sends them, with removed server URLs, through the personal details model; on success the screen
 * closes with result code 2.
 */
package com.example.qwanapp.activity.find;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.MyApplication;
import com.example.qwanapp.activity.other.VPActivity;
import com.example.qwanapp.model.AddressModel;
import com.example.qwanapp.model.PersonalDetailsModel;
import com.example.qwanapp.pb.BitmapUtil;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.photo.engine.GlideEngine;
import com.example.qwanapp.photo.utils.PicturePickerUtils;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布旅游动态界面
 */
@SuppressLint("NewApi")
public class PublishActivity extends BaseActivity implements OnClickListener,BusinessResponse,OnRequestPermissionsResultCallback{
	/**
	 * Preferences file "oauth_token"; the publish handler reads userId from it.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	private ImageView top_view_back;//返回键
	private TextView top_view_title,top_view_true;//标题，发布
	private LinearLayout date_layout,bq_layout,address_layout;//旅游时间布局，旅游标签布局,所在位置布局
	private TextView date_text,bq,address;//旅游时间，旅游标签，所在位置
	private ContainsEmojiEditText context;//具体描述
	private MyGridView gv_img;//图片

	/**
	 * URIs of local pictures, passed back to the gallery picker through resume so that earlier
	 * picks stay checked; each gallery result replaces it, and grid deletions keep it in step with
	 * the grid.
	 */
	private List<Uri> mSelected = new ArrayList<>();//选择的图片
	/**
	 * Rebuilt on each publish tap from the compressed local entries of allSelectedPicture; server
	 * images never go into it.
	 */
	private ArrayList<File> files = new ArrayList<>();
	public PUBLIC mPublic = new PUBLIC();

	/**
	 * 三级联动
	 */
	OptionsPickerView pvOptions,ctOptions;
	/**
	 * Indices of the last confirmed date, written by the date picker's callback. They are still 0
	 * when init uses them for the first preselection.
	 */
	int oneItem,twoItem,threeItem;
	/**
	 * Year column; options2Item_list[i] holds the months of year i, and options3Item_list[i][j]
	 * holds the days of month j in year i, so all three lists must stay index-aligned.
	 */
	ArrayList<String> options1Item_list = new ArrayList<>();
	ArrayList<ArrayList<String>> options2Item_list = new ArrayList<>();
	ArrayList<ArrayList<ArrayList<String>>> options3Item_list= new ArrayList<>();
	ArrayList<String> options2Item,options3Item;
   	ArrayList<ArrayList<String>> options3Item_listq;
   	/**
   	 * Chosen date as year年month月day日; publish sends it through VerifyUtil.filterChinese and blocks
   	 * when the result is empty, so no date chosen means no publish.
   	 */
   	String ddString="";
	private GridAdapter gridAdapter;
	AlertDialog upDialog;
	/**
	 * Tag choices from the "travelTagList" extra, handed to the tag dialog.
	 */
	ArrayList<String> listString = new ArrayList<>();
	private PersonalDetailsModel model;
	ShareDialog sDialog;//弹框

	/**
	 * Loads area lists by level; its provinceList, cityList and areaList supply the names copied
	 * into pList, cList and aList and the ids for the next request.
	 */
	private AddressModel addressModel;
	private ArrayList<String> pList=new ArrayList<>();
	private ArrayList<String> cList=new ArrayList<>();
	private ArrayList<String> aList=new ArrayList<>();
	/**
	 * Area id of the confirmed location; publish requires it and sends it as the address.
	 */
	private String aId="";//地区ID
	/**
	 * Current column indices. The change listener compares them with the live wheel positions to
	 * decide which list to reload.
	 */
	private int provinceItem=0,cityItem=0,areaItem=0;//省、市、区选择下标
	private String cityString1="";
	/**
	 * Step of the area chain. Each getAreaList call is made with level already set to the step
	 * being requested: "0" asks for provinces, "1" for cities, "2" for areas. OnMessageResponse
	 * reads it to know which list the reply fills.
	 */
	private String level="0";
	private ArrayList<String> imagePaths = new ArrayList<>();
	/**
	 * REQUEST_CODE1 follows the camera permission request, REQUEST_CODE2 the storage permission
	 * request, and REQUEST_CODE_CHOOSE the gallery picker result.
	 */
	private static final int REQUEST_CODE1 = 100;
	private static final int REQUEST_CODE2 = 200;
	public static final int REQUEST_CODE_CHOOSE = 1;

	private static final int TAKE_PICTURE = 520;		//拍照
    /**
     * Set by getOutputMediaFileUri before the camera starts; the TAKE_PICTURE result reads
     * cameraPath to add the shot.
     */
    protected File cameraFile = null;				//拍照文件
    private String cameraPath = null;				//拍照文件路径

	/**
	 * Empty for a new post; filled from the intent in edit mode and sent with the publish call.
	 */
	private String travelDynamicId = "";
	private String from = "";//来源
	private String ctext = "";//旅游动态描述
	private String travelTags = "";//旅游动态标签
	private String deleteUrls="";//需要删除的图片集合

	private ArrayList<String> allSelectedPicture = new ArrayList<>();//我的旅游相册
	private ArrayList<String> selectedPicture = new ArrayList<>();	//选择后的精简集合

	/**
	 * Server images still kept. Gallery results rebuild the grid from it, and it offsets mSelected
	 * indices when a picture is deleted.
	 */
	private ArrayList<String> getMyPicture = new ArrayList<>();//返回的路径图片集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		init();
	}
	private void init(){
		sDialog = new ShareDialog(this);
		// Keeps the keyboard hidden when the screen opens, so the description field doesn't pop it
		// up.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		shared = getSharedPreferences("oauth_token", Activity.MODE_PRIVATE);
		editor = shared.edit();

		Intent intent = getIntent();
		// "MineFeedActivity" switches on edit mode further down.
		from = intent.getStringExtra("from");

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("发旅游动态");
		top_view_true = (TextView) findViewById(R.id.top_view_true);
		top_view_true.setText("发布");
		top_view_true.setOnClickListener(this);
		top_view_true.setVisibility(View.VISIBLE);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		
		//旅游时间
		date_layout = (LinearLayout) findViewById(R.id.publish_date_layout);
		date_layout.setOnClickListener(this);
		date_text = (TextView) findViewById(R.id.publish_date);
		//具体描述
		context = (ContainsEmojiEditText) findViewById(R.id.publish_context);
		//图片
		gv_img = (MyGridView) findViewById(R.id.publish_gv_img);
		// The adapter reads allSelectedPicture directly; later code calls setAdapter again to
		// redraw the grid after the list changes.
		gridAdapter = new GridAdapter();
		gv_img.setAdapter(gridAdapter);
		//旅游标签
		bq_layout = (LinearLayout) findViewById(R.id.publish_bq_layout);
		bq_layout.setOnClickListener(this); 
		bq = (TextView) findViewById(R.id.publish_bq);
		//所在位置
		address_layout = (LinearLayout) findViewById(R.id.publish_address_layout);
		address_layout.setOnClickListener(this);
		address = (TextView) findViewById(R.id.publish_address);

		// Calendar.MONTH counts from zero, hence the +1 below. For example, September gives 8+1 =
		// 9.
		Calendar rightNow = Calendar.getInstance();
		Integer year =rightNow.get(Calendar.YEAR),//年
				month = rightNow.get(Calendar.MONTH)+1;//月
		Integer day   = rightNow.get(Calendar.DAY_OF_MONTH);//日
		listString = intent.getStringArrayListExtra("travelTagList");

		//获取三级联动的参数
		if(month>6){
			//第一级联动的内容
			options1Item_list.add(""+year);
			options1Item_list.add(year+1+"");
		}else{
			options1Item_list.add((year-1)+"");
			options1Item_list.add(year+"");
		}
		//第二季联动的内容
		for(int i = 1; i<=2;i++){
			if(i==1){
				//一年六个月前
				if(month>6){
					options2Item = new ArrayList<>();
					// Month columns must match the year columns. For current month 9: this year
					// gets 03..12 and next year gets 01..03 (month+6-12). For current month 4:
					// last year gets 10..12 (12-(6-month)) and this year gets 01..10 (month+6).
					// Month 7 yields a one-entry second column (01).
					for(int j = month-6;j<=12;j++){
						if(j<10){
							options2Item.add("0"+j);
						}else{
							options2Item.add(j+"");
						}
					}
				}else{
					options2Item = new ArrayList<>();
					for(int j = 12-(6-month);j<=12;j++){
						if(j<10){
							options2Item.add("0"+j);
						}else{
							options2Item.add(j+"");
						}
					}
				}
			}else if(i==2){
				if(month>6){
					options2Item = new ArrayList<>();
					for(int j = 1;j<=month+6-12;j++){
						if(j<10){
							options2Item.add("0"+j);
						}else{
							options2Item.add(j+"");
						}
					}
				}else{
					options2Item = new ArrayList<>();
					for(int j = 1;j<=month+6;j++){
						if(j<10){
							options2Item.add("0"+j);
						}else{
							options2Item.add(j+"");
						}
					}
				}
			}
			options2Item_list.add(options2Item);
		}
		//第三季联动的内容
		for(int i = 1; i<=2;i++){
			// A fresh outer list for each year pass. Each month of that pass appends its own day
			// list, so options3Item_list[i][j] matches month j of options2Item_list[i].
			options3Item_listq = new ArrayList<>();
			if(i==1){
				//一年六个月前
				if(month>6){
					for(int j = month-6;j<=12;j++){
						options3Item = new ArrayList<>();
						// Day count by month: 31 for months 1, 3, 5, 7, 8, 10 and 12, 30 for 4, 6,
						// 9 and 11, and for February 29 or 28 by runnian on the year this entry
						// stands for.
						if(j==1||j==3||j==5||j==7||j==8||j==10||j==12){
							//大月
							for(int k = 1;k <= 31;k++){
								if(k<10){
									options3Item.add("0"+k);
								}else{
									options3Item.add(k+"");
								}
							}
						}else if(j==4||j==6||j==9||j==11){
							//小月
							for(int k = 1;k <= 30;k++){
								if(k<10){
									options3Item.add("0"+k);
								}else{
									options3Item.add(k+"");
								}
							}
						}else if(j==2){
							//闰年
							if(runnian(year)){
								for(int k = 1;k <= 29;k++){
									if(k<10){
										options3Item.add("0"+k);
									}else{
										options3Item.add(k+"");
									}
								}
							}else{
								//非闰年
								for(int k = 1;k <= 28;k++){
									if(k<10){
										options3Item.add("0"+k);
									}else{
										options3Item.add(k+"");
									}
								}
							}
						}
						options3Item_listq.add(options3Item);
					}

				}else{
					// The first entry is last year in this branch, so February's leap test below
					// uses year-1.
					for(int j = 12-(6-month);j<=12;j++){
						options3Item = new ArrayList<>();
						if(j==1||j==3||j==5||j==7||j==8||j==10||j==12){
							//大月
							for(int k = 1;k <= 31;k++){
								if(k<10){
									options3Item.add("0"+k);
								}else{
									options3Item.add(k+"");
								}
							}
						}else if(j==4||j==6||j==9||j==11){
							//小月
							for(int k = 1;k <= 30;k++){
								if(k<10){
									options3Item.add("0"+k);
								}else{
									options3Item.add(k+"");
								}
							}
						}else if(j==2){
							//闰年
							if(runnian(year-1)){
								for(int k = 1;k <= 29;k++){
									if(k<10){
										options3Item.add("0"+k);
									}else{
										options3Item.add(k+"");
									}
								}
							}else{//非闰年
								for(int k = 1;k <= 28;k++){
									if(k<10){
										options3Item.add("0"+k);
									}else{
										options3Item.add(k+"");
									}
								}
							}
						}
						options3Item_listq.add(options3Item);
					}
				}
			}

			if(i==2){
				if(month>6){
					// The second entry is next year in this branch, so February's leap test uses
					// year+1. With month 9 this gives January to March.
					for(int j = 1;j<=month+6-12;j++){
						options3Item = new ArrayList<>();
						if(j==1||j==3||j==5||j==7||j==8||j==10||j==12){
							//大月
							for(int k = 1;k <= 31;k++){
								if(k<10){
									options3Item.add("0"+k);
								}else{
									options3Item.add(k+"");
								}
							}
						}else if(j==4||j==6||j==9||j==11){
							//小月
							for(int k = 1;k <= 30;k++){
								if(k<10){
									options3Item.add("0"+k);
								}else{
									options3Item.add(k+"");
								}
							}
						}else if(j==2){
							//闰年
							if(runnian(year+1)){
								for(int k = 1;k <= 29;k++){
									if(k<10){
										options3Item.add("0"+k);
									}else{
										options3Item.add(k+"");
									}
								}
							}else{//非闰年
								for(int k = 1;k <= 28;k++){
									if(k<10){
										options3Item.add("0"+k);
									}else{
										options3Item.add(k+"");
									}
								}
							}
						}
						options3Item_listq.add(options3Item);
					}
				}else{
					// The second entry is the current year here, so the leap test uses year
					// itself.
					for(int j = 1;j<=month+6;j++){
						options3Item = new ArrayList<>();
						if(j==1||j==3||j==5||j==7||j==8||j==10||j==12){
							//大月
							for(int k = 1;k <= 31;k++){
								if(k<10){
									options3Item.add("0"+k);
								}else{
									options3Item.add(k+"");
								}
							}
						}else if(j==4||j==6||j==9||j==11){
							//小月
							for(int k = 1;k <= 30;k++){
								if(k<10){
									options3Item.add("0"+k);
								}else{
									options3Item.add(k+"");
								}
							}
						}else if(j==2){
							//闰年
							if(runnian(year)){
								for(int k = 1;k <= 29;k++){
									if(k<10){
										options3Item.add("0"+k);
									}else{
										options3Item.add(k+"");
									}
								}
							}else{//非闰年
								for(int k = 1;k <= 28;k++){
									if(k<10){
										options3Item.add("0"+k);
									}else{
										options3Item.add(k+"");
									}
								}
							}
						}
						options3Item_listq.add(options3Item);
					}
				}
			}
			options3Item_list.add(options3Item_listq);
		}

		//时间三级联动
		pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				//返回的分别是三个级别的选中位置
				ddString = options1Item_list.get(options1)+"年"+options2Item_list.get(options1).get(option2)+"月"+options3Item_list.get(options1).get(option2).get(options3)+"日";
				date_text.setText(ddString);

				//记录位置
				oneItem = options1;
				twoItem = option2;
				threeItem =options3;
			}
		}).setTitleText("选择时间")//标题
				.setContentTextSize(18)//设置滚轮文字大小
				.setDividerColor(getResources().getColor(R.color.color_line))//设置分割线的颜色
				.setBgColor(Color.WHITE)//背景颜色
				.setTitleBgColor(Color.WHITE)//标题背景颜色
				.setLabels("年", "月", "日")
				.setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED)
				.build();
		// The linked form of the picker: the month and day columns follow the year chosen, which
		// is why the lists are nested per year.
		pvOptions.setPicker(options1Item_list, options2Item_list,options3Item_list);//三级选择器
		pvOptions.setSelectOptions(oneItem,twoItem,threeItem);

		//所在位置三级联动
		ctOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				//返回的分别是三个级别的选中位置
				cityString1=pList.get(options1)+" "+cList.get(option2)+" "+aList.get(options3);
				address.setText(cityString1);

				//记录位置
				provinceItem = options1;
				cityItem = option2;
				areaItem =options3;
				aId = addressModel.areaList.get(areaItem).areaId;
			}
		}).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
			@Override
			public void onOptionsSelectChanged(int options1, int options2, int options3) {
				//三个级别实时位置
				if(provinceItem != options1){
					//选中位置不相同，则证明是新的位置
					provinceItem = options1;
					level= "1";
					cityItem=0;
					areaItem =0;
					addressModel.getAreaList(level,addressModel.provinceList.get(provinceItem).areaId);
				}else if(cityItem != options2){
					cityItem = options2;
					level= "2";
					areaItem =0;
					addressModel.getAreaList(level,addressModel.cityList.get(cityItem).areaId);
				}
			}
		}).setTitleText("选择区域")
				.setContentTextSize(18)//设置滚轮文字大小
				.setDividerColor(getResources().getColor(R.color.color_line))//设置分割线的颜色
				.setBgColor(Color.WHITE)//背景颜色
				.setTitleBgColor(Color.WHITE)//标题背景颜色
				.setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED)
				.build();

		// Edit mode fills every field from the extras. The server image URLs are also copied into
		// getMyPicture so they survive later gallery picks, which rebuild the grid.
		if("MineFeedActivity".equals(from)){
			travelDynamicId = intent.getStringExtra("travelDynamicId");
			ddString = intent.getStringExtra("ddString");
			date_text.setText(ddString);
			ctext = intent.getStringExtra("content");
			context.setText(ctext);
			// Puts the cursor after the prefilled text.
			context.setSelection(ctext.length());
			travelTags = intent.getStringExtra("travelTags");
			bq.setText(travelTags);
			cityString1 = intent.getStringExtra("areaName");
			address.setText(cityString1);
			aId = intent.getStringExtra("areaId");
			allSelectedPicture = intent.getStringArrayListExtra("imageList");
			for(int i = 0;i<allSelectedPicture.size();i++){
				getMyPicture.add(allSelectedPicture.get(i));
			}
		}

		model = new PersonalDetailsModel(this);
		model.addResponseListener(this);

		addressModel =new AddressModel(this);
		addressModel.addResponseListener(this);
		// Starts the area chain at level "0"; OnMessageResponse carries it on through cities and
		// areas.
		addressModel.getAreaList(level,"");
	}
	public String getString(String s) {
		String str = null;
		if (s == null)
			return "";
		for (int i = (s.length() - 1); i > 0; i--) {
			char c = s.charAt(i);
		}

		return str;
	}
	
    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    
    @Override
    public void OnMessageResponse(String url, JSONObject jo,
    		AjaxStatus status) throws JSONException {
		// Both models report to this one listener. Each branch checks its own model's result code
		// and the URL suffix, so an area reply never triggers the publish branch and the other way
		// round.
		if (addressModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed) && url.endsWith(ProtocolConst.GETAREA)) {
			if("0".equals(level)){
				//适配第一级
				level= "1";
				pList.clear();
				for(int i =0;i<addressModel.provinceList.size();i++){
					pList.add(addressModel.provinceList.get(i).name);
				}
				// Uses provinceItem, not 0, so a reload started by the change listener fetches
				// cities for the chosen province.
				addressModel.getAreaList(level,addressModel.provinceList.get(provinceItem).areaId);
			}else if("1".equals(level)){
				level= "2";
				cList.clear();
				for(int i =0;i<addressModel.cityList.size();i++){
					cList.add(addressModel.cityList.get(i).name);
				}
				// cityItem is 0 after a province change, so the first city's areas are fetched.
				addressModel.getAreaList(level,addressModel.cityList.get(cityItem).areaId);
			}else if("2".equals(level)){
				aList.clear();
				for(int i =0;i<addressModel.areaList.size();i++){
					aList.add(addressModel.areaList.get(i).name);
				}
				// setNPicker sets the columns without linking them, so all three are replaced with
				// the freshly loaded lists, and the stored indices are then applied again.
				ctOptions.setNPicker(pList, cList, aList);
				ctOptions.setSelectOptions(provinceItem,cityItem,areaItem);
			}
		}
		
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed) && url.endsWith(ProtocolConst.PUBLISHDYNAMIC)) {
			ToastView toast = new ToastView(this, "发布动态成功");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent intent=new Intent();
			// Result code 2 tells the caller that a post was published.
			setResult(2, intent);
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			finish();
		}
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back://返回
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.top_view_true://发布
			CloseKeyBoard();
			files.clear();
			String userID = shared.getString("userId", "");
			// Collects the form values; userID is read from preferences but not passed to
			// publishServer.
			String travelTime =VerifyUtil.filterChinese(ddString);
			String travelContent =context.getText().toString();
			String travelTags =bq.getText().toString();
			String travelAddress =aId;
			for(int i = 0;i<allSelectedPicture.size();i++){
				if(!allSelectedPicture.get(i).contains("http://")){
					if(allSelectedPicture.get(i).contains("file://")){
						String mPath = allSelectedPicture.get(i);
						mPath = mPath.substring(7, mPath.length());
						File ifile = new File(BitmapUtil.compressImage(mPath));
						files.add(ifile);
					}else{
						File ifile = new File(BitmapUtil.compressImage(VerifyUtil.getRealFilePath(this, Uri.parse(allSelectedPicture.get(i)))));
						files.add(ifile);
					}
				}
			}

			// Checks run in this order: date, text, tag (the placeholder "旅行标签" counts as no tag),
			// area, at least one picture. The first one that fails only shows a toast.
			if(TextUtils.isEmpty(travelTime)){
				ToastView toast = new ToastView(this, "请选择旅行时间");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(travelContent)){
				ToastView toast = new ToastView(this, "说说你的想法吧");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(travelTags)||"旅行标签".equals(travelTags)){
				ToastView toast = new ToastView(this, "请选择旅行标签");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if(TextUtils.isEmpty(travelAddress)){
				ToastView toast = new ToastView(this, "请选择所在位置");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (allSelectedPicture.size()==0) {
				ToastView toast = new ToastView(this, "请上传至少一张图片");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else {
				model.publishServer(travelDynamicId,travelTime,travelContent,travelTags,travelAddress,files,deleteUrls);
			}
			break;
		case R.id.publish_date_layout://选择旅游时间
			CloseKeyBoard();

			pvOptions.show();
			break;

		case R.id.publish_bq_layout://选择标签
			CloseKeyBoard();
			// The dialog is given the tag text view; publish later takes the tag from bq's text.
			sDialog.biaoqianDialog(listString,bq,1);
			break;
		case R.id.publish_address_layout://选择位置
			CloseKeyBoard();
			ctOptions.show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
		// Only back is consumed; other keys go on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public boolean runnian(Integer year){
		// Gregorian rule: 1900 is divisible by 100 but not by 400, so it is not a leap year, while
		// 2000 is.
		return ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0);
	}
	
	//收起键盘
	public void CloseKeyBoard(){
		// Clears the description's focus and hides the keyboard with its window token; each
		// onClick case and the back key call it first, so the keyboard doesn't cover the pickers.
		context.clearFocus(); 
	   	InputMethodManager  imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
	    imm.hideSoftInputFromWindow(context.getWindowToken(), 0); 
	}
	
	public static int Dp2Px(Context context, float dp) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        // Adding 0.5 before the cast rounds to the nearest pixel. At density 2.75, 10dp gives
        // 27.5+0.5, which is cut to 28.
        return (int) (dp * scale + 0.5f);  
	}

	/**
	 * 主要是根据选择图片的路径保存在适配器中
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results change nothing.
		if (resultCode == RESULT_OK) {

			if (requestCode == TAKE_PICTURE) {
				String ad = "file://"+cameraPath;
				allSelectedPicture.add(ad);
				mSelected.add(Uri.parse(ad));
				gv_img.setAdapter(gridAdapter);
			}

			if (requestCode == REQUEST_CODE_CHOOSE) {
				mSelected = PicturePickerUtils.obtainResult(data);

				selectedPicture.clear();
				for(Uri u:mSelected){
					selectedPicture.add(u.toString());
				}

				// The grid is rebuilt as the kept server images followed by the picker's result,
				// with duplicates dropped. Gallery URIs that the user unchecked in the picker
				// disappear from the grid.
				allSelectedPicture.clear();
				for(int i = 0;i<getMyPicture.size();i++){
					if(!allSelectedPicture.contains(getMyPicture.get(i))){
						allSelectedPicture.add(getMyPicture.get(i));
					}
				}
				for(String str:selectedPicture){
					if(!allSelectedPicture.contains(str)){
						allSelectedPicture.add(str);
					}
				}
				gv_img.setAdapter(gridAdapter);
			}
		}
	}
	
	/**
	 * One tile per picture plus a trailing add tile; delete and preview act on allSelectedPicture
	 * by grid position.
	 */
	class GridAdapter extends BaseAdapter
	{
		public LayoutInflater layoutInflater;
		public GridAdapter() {
		   super();
		   layoutInflater = LayoutInflater.from(PublishActivity.this);
		}
		
		@Override
		public int getCount() {
			 // The +1 is the add tile, so an empty list still shows one tile.
			 return allSelectedPicture.size() + 1; 
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.childgrid_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
				holder.btn = (Button) convertView.findViewById(R.id.child_delete);
	            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			   	convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Four tiles per row: screen width minus 30dp of padding and three 10dp gaps, divided
			// by four. At 1080 px and density 3 this gives (1080-90-90)/4 = 225 px.
			int width=(MyApplication.screenWidth - Dp2Px(PublishActivity.this, 30) - Dp2Px(PublishActivity.this, 10) *3)/4;
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(width, width);
			holder.image.setLayoutParams(lp);
			// The last position is the add tile. With nine pictures it sits at position 9 and is
			// hidden, so no more can be added from the grid.
			if (position == allSelectedPicture.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.find_fbtp));
				holder.btn.setVisibility(View.GONE);
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						uploadingDialog();
					}
				});	
			   	if (position ==9) {
					holder.image.setVisibility(View.GONE);
				}	
			}else {
				// Glide loads both remote URLs and local URI strings from the same list.
				Glide.with(PublishActivity.this)
						.load(allSelectedPicture.get(position))
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.default_image)
						.into(holder.image);
				holder.btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A deleted server image is recorded in deleteUrls so the server
							// removes it, and it is dropped from getMyPicture so gallery rebuilds
							// don't bring it back.
							if(allSelectedPicture.get(position).contains("http://")){
								if(TextUtils.isEmpty(deleteUrls)){
									deleteUrls +=allSelectedPicture.get(position);
								}else {
									deleteUrls+=","+allSelectedPicture.get(position);
								}
								getMyPicture.remove(allSelectedPicture.get(position));
							}

							String removed = allSelectedPicture.remove(position);
							// mSelected holds only local picks, which follow the server images, so
							// a local pick's index is the grid position minus the number of server
							// images still listed. A removed server image leaves mSelected alone.
							if(getMyPicture.size()>0){
								// For example, with two server images kept, deleting the local
								// pick at grid position 3 removes mSelected index 1.
								if(position>=getMyPicture.size()&&!removed.contains("http://")){
									mSelected.remove(position-getMyPicture.size());
								}
							}else if(!removed.contains("http://")){
								mSelected.remove(position);
							}
							notifyDataSetChanged();
						}
					});
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The preview gets the whole list and the tapped index, so it opens on
						// that picture.
						Intent it = new Intent(PublishActivity.this,VPActivity.class);
						it.putExtra("position", position);
						it.putExtra("from", "sdcard");
						it.putStringArrayListExtra("mUrlList", allSelectedPicture);
						startActivity(it);
						overridePendingTransition(R.anim.change_in, R.anim.change_out);
					}
				});
			}
			return convertView;
		}	
	}
	
	public class ViewHolder { 
		public ImageView image;
		public Button btn;
	}

	public void uploadingDialog(){
		// The dialog is shown before its window is customized. The full-width bottom layout and
		// the content view are then applied to the live window.
		upDialog = new AlertDialog.Builder(this).create();
		upDialog.show();
		Window window = upDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f ;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);


		View view = LayoutInflater.from(this).inflate(R.layout.dialog_uploading, null);
		window.setContentView(view);
		TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
		TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);
		TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);

		photoalbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upDialog.dismiss();
				initPermissions(false);
			}
		});

		photograph.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upDialog.dismiss();
				initPermissions(true);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upDialog.dismiss();
			}
		});
		// Touching outside doesn't close it; only the cancel entry or a choice does.
		upDialog.setCanceledOnTouchOutside(false);
	}

	protected void goCamare() {

		// The camera writes to external storage, so an unmounted card only shows a toast.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			//存储卡正常 
			if ((allSelectedPicture.size() + 1) > 9) {
				Toast.makeText(PublishActivity.this, getResources().getString(R.string.chose_at_most) + 9 + getResources().getString(R.string.sheet), Toast.LENGTH_SHORT).show();
			} else {
				Intent openCameraIntent = new Intent();
				openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri imageUri = getOutputMediaFileUri();
				// EXTRA_OUTPUT makes the camera write to cameraFile, whose path the TAKE_PICTURE
				// result then reads.
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
			}

		}else{
			Toast.makeText(this, "内存卡不存在!", Toast.LENGTH_LONG).show();
		}

	}

	@SuppressLint("NewApi")
	protected Uri getOutputMediaFileUri() {
		//外部存储中的图片目录
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Night");
        //创建一个我们的存储目录
        // 该位置可能因设备而异
		Uri imageUriq=null;
		// Names the file by the second, e.g. IMG_yyyyMMdd_HHmmss.jpg inside Pictures/Night.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		if (!mediaStorageDir.exists()) {
            // Returns null only when the directory is missing and cannot be created.
            if (!mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
            return null;
            }else{
				cameraFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
				cameraPath = cameraFile.getAbsolutePath();
				imageUriq = Uri.fromFile(cameraFile);
			}

        }else{
			//创建一个媒体文件名
			cameraFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
			cameraPath = cameraFile.getAbsolutePath();
			imageUriq = Uri.fromFile(cameraFile);
		}

		return imageUriq;
	}

	private void initPermissions(boolean isCamera) {

		// The camera needs CAMERA and the album needs WRITE_EXTERNAL_STORAGE. If the user has
		// refused before (the rationale check is true), only a toast points to the settings.
		// Otherwise the permission is requested and onRequestPermissionsResult goes on from there.
		if(isCamera){
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {

				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					Toast.makeText(this, "请在 设置-应用管理 中开启此应用的拍照授权。", Toast.LENGTH_SHORT).show();
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE1);
				}
			} else {
				goCamare();
			}
		}else{
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {

				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Toast.makeText(this, "请在 设置-应用管理 中开启此应用的储存授权。", Toast.LENGTH_SHORT).show();
				} else {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE2);
				}
			} else {
				//打开相册选择图片
				int number = 0;
				// The picker's limit is nine minus the server images. With 3 kept server images
				// the user may pick 6; resume(mSelected) checks the earlier local picks in
				// advance.
				for(int i =0;i<allSelectedPicture.size();i++){
					if(allSelectedPicture.get(i).contains("http://")){
						number++;
					}
				}

				Picker.from(PublishActivity.this)
						.count(9 - number)
						.enableCamera(false)
						.setEngine(new GlideEngine())
						.resume(mSelected)
						.forResult(REQUEST_CODE_CHOOSE);

			}
		}
	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Each request asks for one permission only, so grantResults[0] is its answer. When it is
		// granted, the same action as in initPermissions runs.
		if (requestCode == REQUEST_CODE1) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//调用
				goCamare();
			} else {
				Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
			}
		}

		if (requestCode == REQUEST_CODE2) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				int number = 0;
				for(int i =0;i<allSelectedPicture.size();i++){
					if(allSelectedPicture.get(i).contains("http://")){
						number++;
					}
				}

				Picker.from(PublishActivity.this)
						.count(9 - number)
						.enableCamera(false)
						.setEngine(new GlideEngine())
						.resume(mSelected)
						.forResult(REQUEST_CODE_CHOOSE);

			} else {
				Toast.makeText(this, "未获得授权！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
