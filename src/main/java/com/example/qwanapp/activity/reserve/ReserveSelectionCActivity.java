/*
 * Runs the order confirmation and payment step for a local's service booking. init reads the
 * booking from one of three intent sources chosen by the from extra, fills the form and works out
 * the service fee, the other fee and the total. The buy button checks the form and sends
 * createOrder with isPay set to true. Saving from the back prompt sends the same request with
 * isPay false and no checks. OnMessageResponse routes each server reply by URL: a created order
 * either opens the payment sheet or closes the screen, and a balance or status reply leads to the
 * success or failure screen. A WeChat Pay reply launches the SDK and sets isWechatPay, so onResume
 * reads the stored result once the user returns. The flags isPay, isDismiss and isWechatPay carry
 * state between these asynchronous steps.
 */
package com.example.qwanapp.activity.reserve;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.message.PayFailureActivity;
import com.example.qwanapp.activity.message.PaySuccessActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.CreateOrderModel;
import com.example.qwanapp.pb.ContainsEmojiEditText;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.CHOOSELOCALDETAIL;
import com.example.qwanapp.protocol.LOCALSELECTION;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;
import com.insthub.BeeFramework.view.WebImageView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveSelectionCActivity extends BaseActivity implements View.OnClickListener,BusinessResponse{

	/**
	 * Pattern "###0.00" always gives two decimals with no grouping, e.g. 1234.5 becomes "1234.50".
	 * It is used both for display and for the totalPrice string sent with the order.
	 */
	DecimalFormat decimalFormat;
	/**
	 * Sends every request from this screen. Its orderdetail, wechatDetail, payStatus and
	 * responsePublic fields are read only after OnMessageResponse reports the matching reply.
	 */
	private CreateOrderModel model;
	IWXAPI msgApi;
	/**
	 * Preferences named pay_token; onResume reads the errCode key from them after a WeChat Pay
	 * attempt.
	 */
	private SharedPreferences shared1;
	private String errCode;
	
	private TextView top_view_title;
	private ImageView top_view_back;
	
	private TextView reserve_selection_name;//名称
	private RoundImageView reserve_selection_head;//图标
	private LinearLayout reserve_selection_layout;//项目布局
	private WebImageView reserve_selection_img;//大图标
	private TextView reserve_selection_title;//标题
	private TextView reserve_selection_date;//时间
	private TextView reserve_selection_people;//服务对象
	private LinearLayout reserve_selection_car_layout;//车辆信息布局
	private TextView reserve_selection_car;//车型
	private ContainsEmojiEditText reserve_selection_linkname;//联系人
	private EditText reserve_selection_phone;//联系电话
	private TextView reserve_selection_meettime;//集合时间
	
	private LinearLayout reserve_address_layout;//集合地布局
	private TextView reserve_selection_address;//集合地
	private LinearLayout reserve_detailaddress_layout;//详细地布局
	private TextView reserve_detailaddress;//详细地
	private View reserve_detailaddress_line;//线
	
	private ContainsEmojiEditText reserve_selection_remark;//备注
	
	private TextView reserve_selection_servicetime;//服务费用
	private TextView reserve_selection_servicemoney;//费用
	private LinearLayout reserve_selection_other_layout;//其他费用布局
	private TextView reserve_selection_other;//其他费用
	private TextView reserve_selection_otherdetail;//其他费用详情
	private TextView reserve_selection_othermoney;//其他费用
	
	private TextView reserve_selection_totalmoney;//合计
	private TextView reserve_selection_paymoney;//支付
	private TextView reserve_selection_allmoney;//总计
	private TextView reserve_selection_buy;//购买
	
	private String bookingDate;//服务日期
	private String duration;//服务时长
	private String serviceTarget;//服务对象 例:"成人2 儿童1"
	/**
	 * Starts empty, so the meeting-place check in onClick fails until an area comes back from the
	 * address picker or is loaded from an existing order.
	 */
	private String bookingAreaId = "";
	private String bookingAreaName = "";
	private String linkMan;
	private String mobile;
	private String startTime;//集合时间
	private String address;//集合地址
	private String sayContent;//备注
	private String serviceCity;//城市代码
	private String serviceCityDesc;//城市名称
	private String localId;//服务者id
	private String serviceId;//服务id
	private String totalPrice;//总价
	private String serviceName;
	/**
	 * Suggested meeting time from the source record; finishActivity sends it when the user saved
	 * without picking a time.
	 */
	private String saveStartTime;//保存时间
	
	private int adultCount;//成人
	private int childCount;//儿童
	
	private LOCALSELECTION localselection = new LOCALSELECTION();//当地推荐详情
	private CHOOSELOCALDETAIL chooselocaldetail = new CHOOSELOCALDETAIL();//选择当地详情
	private ORDERDETAIL orderdetail = new ORDERDETAIL();//订单详情
	/**
	 * Together with otherMoney this makes allMoney; both stay 0 when their branch in init is
	 * skipped.
	 */
	private double serviceMoney = 0;//服务费用
	private double otherMoney = 0;//其他费用
	private double allMoney = 0;//总价
	
	private String orderId;//订单ID
	/**
	 * Selects which of the three init branches fills the screen; any other value leaves every
	 * field at its default.
	 */
	private String from;//来自哪里
	
	OptionsPickerView pvOptionsOne;
	/**
	 * Hour labels 0 to 23 for the first picker column, without zero padding.
	 */
	ArrayList<String> one2_list = new ArrayList<String>();
	/**
	 * Minute labels 00 to 59 for the second picker column, padded to two digits.
	 */
	ArrayList<String> one3_list = new ArrayList<String>();
	
	/**
	 * Decides what a successful CREATEORDER reply does: true opens the payment sheet, false closes
	 * the screen.
	 */
	private boolean isPay = false;
	AlertDialog pubDialog;
	/**
	 * While true, closing the payment sheet counts as giving up and opens the failure screen; both
	 * pay buttons set it to false before they dismiss.
	 */
	private boolean isDismiss = true;
	AlertDialog zfDialog;
	/**
	 * Set when the WeChat Pay request is sent and cleared by the first onResume that follows, so
	 * the stored result is checked only once per attempt.
	 */
	private boolean isWechatPay = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_selection_c);
		init();
	}
	
	private void init() {
		
		decimalFormat = new DecimalFormat("###0.00");
		// Registers with the WeChat SDK under the app id; onMessageResponse later sends the PayReq
		// through this handle.
		msgApi = WXAPIFactory.createWXAPI(this, ErrorCodeConst.WXPAYID);
		shared1 = getSharedPreferences("pay_token", MODE_PRIVATE); 
		
		Intent intent = getIntent();
		// The cr and et counts default to 0 when missing, which makes every per-person fee 0.
		bookingDate = intent.getStringExtra("bookDate");
		from = intent.getStringExtra("from");
		orderId = intent.getStringExtra("orderId");
		adultCount = intent.getIntExtra("cr", 0);
		childCount = intent.getIntExtra("et", 0);
		
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("确认订单");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);
		
		reserve_selection_name = (TextView) findViewById(R.id.reserve_name);
		reserve_selection_head = (RoundImageView) findViewById(R.id.reserve_head);
		reserve_selection_layout = (LinearLayout) findViewById(R.id.reserve_layout);
		reserve_selection_layout.setVisibility(View.VISIBLE);
		reserve_selection_img = (WebImageView) findViewById(R.id.reserve_img);
		reserve_selection_title = (TextView) findViewById(R.id.reserve_title);
		reserve_selection_date = (TextView) findViewById(R.id.reserve_date);
		reserve_selection_people = (TextView) findViewById(R.id.reserve_people);
		reserve_selection_car_layout = (LinearLayout) findViewById(R.id.reserve_car_layout);
		reserve_selection_car_layout.setVisibility(View.VISIBLE);
		reserve_selection_car = (TextView) findViewById(R.id.reserve_car);
		reserve_selection_linkname = (ContainsEmojiEditText) findViewById(R.id.reserve_linkname);
		reserve_selection_phone = (EditText) findViewById(R.id.reserve_phone);
		reserve_selection_meettime = (TextView) findViewById(R.id.reserve_meettime);
		reserve_address_layout = (LinearLayout) findViewById(R.id.reserve_address_layout);
		reserve_selection_address = (TextView) findViewById(R.id.reserve_address);
		reserve_detailaddress_layout = (LinearLayout) findViewById(R.id.reserve_detailaddress_layout);
		reserve_detailaddress = (TextView) findViewById(R.id.reserve_detailaddress);
		reserve_detailaddress_line = findViewById(R.id.reserve_detailaddress_line);
		reserve_selection_remark = (ContainsEmojiEditText) findViewById(R.id.reserve_remark);
		reserve_selection_servicetime = (TextView) findViewById(R.id.reserve_servicetime);
		reserve_selection_servicemoney = (TextView) findViewById(R.id.reserve_servicemoney);
		reserve_selection_other_layout = (LinearLayout) findViewById(R.id.reserve_other_layout);
		reserve_selection_other = (TextView) findViewById(R.id.reserve_other);
		reserve_selection_otherdetail = (TextView) findViewById(R.id.reserve_otherdetail);
		reserve_selection_othermoney = (TextView) findViewById(R.id.reserve_othermoney);
		reserve_selection_totalmoney = (TextView) findViewById(R.id.reserve_totalmoney);
		reserve_selection_paymoney = (TextView) findViewById(R.id.reserve_paymoney);
		reserve_selection_allmoney = (TextView) findViewById(R.id.reserve_allmoney);
		reserve_selection_buy = (TextView) findViewById(R.id.reserve_buy);
		
		reserve_address_layout.setOnClickListener(this);
		reserve_selection_meettime.setOnClickListener(this);
		reserve_selection_buy.setOnClickListener(this);
		
		// With these lists, picker index 9 in the first column and 0 in the second gives "9:00",
		// the preset selection.
		for (int i = 0; i <= 23; i++) {
			one2_list.add(i+"");
		}
		for (int i = 0; i <= 59; i++) {
			if (i < 10) {
				one3_list.add("0"+i);
			}else {
				one3_list.add(i+"");
			}
		}
		
		// Joins the selected hour and minute, e.g. options1=14 and option2=5 give "14:05". It also
		// switches the text from the gray hint color to the normal color.
		pvOptionsOne = new OptionsPickerBuilder(ReserveSelectionCActivity.this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				startTime = one2_list.get(options1)+":"+one3_list.get(option2);
				reserve_selection_meettime.setTextColor(getResources().getColor(R.color.color_gray_3));
				reserve_selection_meettime.setText(startTime);
			}
		}).setTitleText("选择集合时间")
				.setContentTextSize(18)
				.setDividerColor(getResources().getColor(R.color.color_line))
				.setBgColor(Color.WHITE)
				.setTitleBgColor(Color.WHITE)
				.setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED)
				.setCyclic(false, false, false)
				.build();
		// Passing null as the third list leaves the picker with two columns only.
		pvOptionsOne.setNPicker(one2_list,one3_list, null);
		// Opens at hour index 9 and minute index 0, which is 9:00.
		pvOptionsOne.setSelectOptions(9,0);
		
		// Each branch below sets the same fields from its own record type; only the
		// OrderDetailActivity branch also fills startTime, the area and the remark.
		if ("localdetail".equals(from)) {
			localselection = (LOCALSELECTION) intent.getSerializableExtra("localselection");
			serviceName = localselection.name;
			localId = localselection.localUserId;
			serviceCity = localselection.serviceCity;
			serviceCityDesc = localselection.serviceCityDesc;
			serviceId = localselection.serviceId;
			duration = localselection.duration;
			// For example, adultCount 2 and childCount 1 give "成人2 儿童1"; this string is both shown
			// and sent as serviceTarget.
			serviceTarget = "成人" + adultCount + " 儿童" + childCount;
			reserve_selection_name.setText(localselection.nickName+" 即将为您服务");
			Glide.with(ReserveSelectionCActivity.this)
			.load(localselection.icon)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.transform(new GlideCircleTransform(ReserveSelectionCActivity.this,2,getResources().getColor(R.color.white)))
			.into(reserve_selection_head);
			// The covers string is split by VerifyUtil.stringToList and only the first entry is
			// loaded, so it needs at least one entry.
			Glide.with(ReserveSelectionCActivity.this)
			.load(VerifyUtil.stringToList(localselection.covers).get(0))
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.default_image_c)
			.into(reserve_selection_img);
			reserve_selection_title.setText(serviceName);
			reserve_selection_date.setText(bookingDate);
			reserve_selection_people.setText(serviceTarget);
			if (TextUtils.isEmpty(localselection.carModel)) {
				reserve_selection_car_layout.setVisibility(View.GONE);
			}else {
				reserve_selection_car_layout.setVisibility(View.VISIBLE);
				reserve_selection_car.setText(localselection.carModel+","+localselection.carLevel+",可载"+localselection.carLoad+","+localselection.luggageSpace);
			}
			reserve_selection_linkname.setText(localselection.userName);
			reserve_selection_phone.setText(localselection.userMobile);
			// startTime stays unset in this branch and the time appears only as a hint, so buying
			// needs a picked time while saving falls back to this value.
			saveStartTime = localselection.startTime;
			reserve_selection_meettime.setTextColor(getResources().getColor(R.color.color_gray_9));
			reserve_selection_meettime.setHint(localselection.startTime+"(建议按路线时间进行)");
			//chargeLogo: t是按天,p是按人
			if ("t".equals(localselection.chargeLogo)) {
				// Per-day pricing takes price as the whole service fee. Per-person pricing
				// multiplies it by the head count, e.g. "150" × (2+1) = "¥450.00". Any other
				// chargeLogo leaves serviceMoney at 0.
				reserve_selection_servicetime.setText("服务费用("+VerifyUtil.durationToDay(duration)+"天)");
				serviceMoney = Double.valueOf(localselection.price);
				reserve_selection_servicemoney.setText("¥"+decimalFormat.format(serviceMoney));
			}else if ("p".equals(localselection.chargeLogo)) {
				reserve_selection_servicetime.setText("服务费用("+(adultCount+childCount)+"人)");
				serviceMoney = Double.parseDouble(localselection.price)*(childCount+adultCount);
				reserve_selection_servicemoney.setText("¥"+decimalFormat.format(serviceMoney));
			}
			
			// The other-fee row is hidden for "0" or empty. Otherwise the fee is per person, e.g.
			// "20" × 3 = 60.00. A value like "0.0" does not equal "0", so it shows the row with
			// ¥0.00.
			if ("0".equals(localselection.otherPrice)||TextUtils.isEmpty(localselection.otherPrice)) {
				reserve_selection_other_layout.setVisibility(View.GONE);
			}else {
				reserve_selection_other_layout.setVisibility(View.VISIBLE);
				reserve_selection_other.setText("其他费用("+(childCount+adultCount)+"人)");
				reserve_selection_otherdetail.setText(localselection.otherPriceDesc);
				otherMoney = Double.parseDouble(localselection.otherPrice)*(childCount+adultCount);
				reserve_selection_othermoney.setText("¥"+decimalFormat.format(otherMoney));
			}
			
			// For example, 450 + 60 = 510, shown as "¥510.00" in the total, pay and grand total
			// views.
			allMoney = serviceMoney+otherMoney;
			reserve_selection_totalmoney.setText("¥"+decimalFormat.format(allMoney));
			reserve_selection_paymoney.setText("¥"+decimalFormat.format(allMoney));
			reserve_selection_allmoney.setText("¥"+decimalFormat.format(allMoney));
			
		}else if ("localchoose".equals(from)) {
			// Same flow as the localdetail branch, but the provider id comes from userId instead
			// of localUserId.
			chooselocaldetail = (CHOOSELOCALDETAIL) intent.getSerializableExtra("chooselocaldetail");
			serviceName = chooselocaldetail.name;
			localId = chooselocaldetail.userId;
			serviceCity = chooselocaldetail.serviceCity;
			serviceCityDesc = chooselocaldetail.serviceCityDesc;
			serviceId = chooselocaldetail.serviceId;
			duration = chooselocaldetail.duration;
			serviceTarget = "成人" + adultCount + " 儿童" + childCount;
			reserve_selection_name.setText(chooselocaldetail.nickName+" 即将为您服务");
			Glide.with(ReserveSelectionCActivity.this)
			.load(chooselocaldetail.icon)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.transform(new GlideCircleTransform(ReserveSelectionCActivity.this,2,getResources().getColor(R.color.white)))
			.into(reserve_selection_head);
			Glide.with(ReserveSelectionCActivity.this)
			.load(VerifyUtil.stringToList(chooselocaldetail.covers).get(0))
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.default_image_c)
			.into(reserve_selection_img);
			reserve_selection_title.setText(chooselocaldetail.name);
			reserve_selection_date.setText(bookingDate);
			reserve_selection_people.setText(serviceTarget);
			if (TextUtils.isEmpty(chooselocaldetail.carModel)) {
				reserve_selection_car_layout.setVisibility(View.GONE);
			}else {
				reserve_selection_car_layout.setVisibility(View.VISIBLE);
				reserve_selection_car.setText(chooselocaldetail.carModel+","+chooselocaldetail.carLevel+",可载"+chooselocaldetail.carLoad+","+chooselocaldetail.luggageSpace);
			}
			reserve_selection_linkname.setText(chooselocaldetail.userName);
			reserve_selection_phone.setText(chooselocaldetail.userMobile);
			saveStartTime = chooselocaldetail.startTime;
			reserve_selection_meettime.setTextColor(getResources().getColor(R.color.color_gray_9));
			reserve_selection_meettime.setHint(chooselocaldetail.startTime+"(建议按路线时间进行)");
			//chargeLogo: t是按天,p是按人
			if ("t".equals(chooselocaldetail.chargeLogo)) {
				reserve_selection_servicetime.setText("服务费用("+VerifyUtil.durationToDay(duration)+"天)");
				serviceMoney = Double.valueOf(chooselocaldetail.price);
				reserve_selection_servicemoney.setText("¥"+decimalFormat.format(serviceMoney));
			}else if ("p".equals(chooselocaldetail.chargeLogo)) {
				reserve_selection_servicetime.setText("服务费用("+(adultCount+childCount)+"人)");
				serviceMoney = Double.parseDouble(chooselocaldetail.price)*(childCount+adultCount);
				reserve_selection_servicemoney.setText("¥"+decimalFormat.format(serviceMoney));
			}
			
			if ("0".equals(chooselocaldetail.otherPrice)||TextUtils.isEmpty(chooselocaldetail.otherPrice)) {
				reserve_selection_other_layout.setVisibility(View.GONE);
			}else {
				reserve_selection_other_layout.setVisibility(View.VISIBLE);
				reserve_selection_other.setText("其他费用("+(childCount+adultCount)+"人)");
				reserve_selection_otherdetail.setText(chooselocaldetail.otherPriceDesc);
				otherMoney = Double.parseDouble(chooselocaldetail.otherPrice)*(childCount+adultCount);
				reserve_selection_othermoney.setText("¥"+decimalFormat.format(otherMoney));
			}
			
			allMoney = serviceMoney+otherMoney;
			reserve_selection_totalmoney.setText("¥"+decimalFormat.format(allMoney));
			reserve_selection_paymoney.setText("¥"+decimalFormat.format(allMoney));
			reserve_selection_allmoney.setText("¥"+decimalFormat.format(allMoney));
			
		}else if ("OrderDetailActivity".equals(from)) {
			// Reopens an existing order. It prefills startTime, the area id and name, and replaces
			// the bookDate extra with the order's own date, so buying can pass every check without
			// new picks. It needs localInfo to be present.
			orderdetail = (ORDERDETAIL) intent.getSerializableExtra("orderdetail");
			serviceName = orderdetail.serviceContent;
			localId = orderdetail.localInfo.userId;
			serviceId = orderdetail.serviceId;
			duration = orderdetail.duration;
			serviceTarget = "成人" + adultCount + " 儿童" + childCount;
			startTime = orderdetail.startTime;
			serviceCity = orderdetail.serviceCity;
			serviceCityDesc = orderdetail.serviceCityDesc;
			bookingAreaId = orderdetail.districtId;
			bookingAreaName = orderdetail.districtName;
			bookingDate = orderdetail.bookingDate;
			reserve_selection_name.setText(orderdetail.localInfo.nickName+" 即将为您服务");
			Glide.with(ReserveSelectionCActivity.this)
			.load(orderdetail.localInfo.icon)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.transform(new GlideCircleTransform(ReserveSelectionCActivity.this,2,getResources().getColor(R.color.white)))
			.into(reserve_selection_head);
			Glide.with(ReserveSelectionCActivity.this)
			.load(orderdetail.cover)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.default_image_c)
			.into(reserve_selection_img);
			reserve_selection_title.setText(orderdetail.serviceContent);
			reserve_selection_date.setText(bookingDate);
			reserve_selection_people.setText(serviceTarget);
			if (TextUtils.isEmpty(orderdetail.carModel)) {
				reserve_selection_car_layout.setVisibility(View.GONE);
			}else {
				reserve_selection_car_layout.setVisibility(View.VISIBLE);
				reserve_selection_car.setText(orderdetail.carModel+","+orderdetail.carLevel+",可载"+orderdetail.carLoad+","+orderdetail.luggageSpace);
			}
			reserve_selection_linkname.setText(orderdetail.linkMan);
			reserve_selection_phone.setText(orderdetail.mobile);
			// Shows the stored time as real text, not as a hint, because startTime is already set
			// here.
			reserve_selection_meettime.setTextColor(getResources().getColor(R.color.color_gray_3));
			reserve_selection_meettime.setText(startTime);
			//chargeLogo: t是按天,p是按人
			if ("t".equals(orderdetail.chargeLogo)) {
				reserve_selection_servicetime.setText("服务费用("+VerifyUtil.durationToDay(duration)+"天)");
				// Prices come from currentUnitPrice here instead of price, with the same per-day
				// and per-person rules.
				serviceMoney = Double.valueOf(orderdetail.currentUnitPrice);
				reserve_selection_servicemoney.setText("¥"+decimalFormat.format(serviceMoney));
			}else if ("p".equals(orderdetail.chargeLogo)) {
				reserve_selection_servicetime.setText("服务费用("+(adultCount+childCount)+"人)");
				serviceMoney = Double.parseDouble(orderdetail.currentUnitPrice)*(childCount+adultCount);
				reserve_selection_servicemoney.setText("¥"+decimalFormat.format(serviceMoney));
			}
			
			if ("0".equals(orderdetail.otherPrice)||TextUtils.isEmpty(orderdetail.otherPrice)) {
				reserve_selection_other_layout.setVisibility(View.GONE);
			}else {
				reserve_selection_other_layout.setVisibility(View.VISIBLE);
				reserve_selection_other.setText("其他费用("+(childCount+adultCount)+"人)");
				reserve_selection_otherdetail.setText(orderdetail.otherPriceDesc);
				otherMoney = Double.parseDouble(orderdetail.otherPrice)*(childCount+adultCount);
				reserve_selection_othermoney.setText("¥"+decimalFormat.format(otherMoney));
			}
			
			allMoney = serviceMoney+otherMoney;
			reserve_selection_totalmoney.setText("¥"+decimalFormat.format(allMoney));
			reserve_selection_paymoney.setText("¥"+decimalFormat.format(allMoney));
			reserve_selection_allmoney.setText("¥"+decimalFormat.format(allMoney));
			reserve_selection_remark.setText(orderdetail.sayContent);
			// Fills the meeting place from the order, matching the text that onActivityResult
			// writes after a new pick.
			reserve_selection_address.setText(orderdetail.serviceCityDesc+" "+orderdetail.districtName);
			reserve_detailaddress.setText(orderdetail.address);
		}
		
		// Created after the fields are filled; registering this activity as listener sends every
		// reply to OnMessageResponse.
		model = new CreateOrderModel(this);
		model.addResponseListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Clearing the flag before reading means a later resume does not repeat the check. An
		// empty errCode does nothing and leaves the screen open. "0" asks the server for the trade
		// state by outTradeNo, and any other code goes straight to the failure screen.
		if (isWechatPay) {//微信支付
			isWechatPay = false;
			errCode = shared1.getString("errCode", "");
			if (!TextUtils.isEmpty(errCode)) {
				if ("0".equals(errCode)) {//支付成功
					model.payStatus("1",model.wechatDetail.outTradeNo);
				}else {
					payFailureResult();
				}
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		// Replies are handled only when res_code equals ResponseSucceed; any other code does
		// nothing here.
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			// isPay was set just before the request: true from the buy button, false from the save
			// path.
			if (url.endsWith(ProtocolConst.CREATEORDER)) {
				if (isPay) {
					zhifuDialog();
				}else {
					finish();
					overridePendingTransition(R.anim.change_in,R.anim.change_out);
				}
			}
			
			if (url.endsWith(ProtocolConst.DOACCOUNTPAY)) {
				paySuccessResult();
			}
			
			// The flag is set before sendReq so that onResume, after the user returns from WeChat,
			// knows to check the result. The PayReq fields are copied unchanged from
			// model.wechatDetail.
			if (url.endsWith(ProtocolConst.DOWECHATPAY)) {//微信支付
				isWechatPay = true;
				//调起支付
				PayReq req = new PayReq();
				req.appId = model.wechatDetail.appid;
				req.partnerId = model.wechatDetail.partnerid;		
				req.prepayId = model.wechatDetail.prepayid;
				req.nonceStr = model.wechatDetail.nonceStr;
				req.timeStamp = model.wechatDetail.timestamp;
				req.packageValue = model.wechatDetail.packageValue;
				req.sign = model.wechatDetail.sign;
				msgApi.sendReq(req);
			}
			
			// Only a trade_state of "SUCCESS" counts as paid; any other state, including an empty
			// one, goes to the failure screen.
			if (url.endsWith(ProtocolConst.PAYSTATUS)) {
				if ("SUCCESS".equals(model.payStatus.trade_state)) {
					paySuccessResult();
				}else {
					payFailureResult();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			CloseKeyBoard();
			finishDialog();
			break;
		case R.id.reserve_meettime:
			CloseKeyBoard();
			pvOptionsOne.show();
			break;
		case R.id.reserve_address_layout:
			CloseKeyBoard();
			// Passes the current city, area and detailed address so the picker can start from
			// them; request code 100 is matched in onActivityResult.
			Intent intent = new Intent(ReserveSelectionCActivity.this,ReserveAddressActivity.class);
			intent.putExtra("serviceCity", serviceCity);
			intent.putExtra("serviceCityDesc", serviceCityDesc);
			intent.putExtra("bookingAreaId", bookingAreaId);
			intent.putExtra("bookingAreaName", bookingAreaName);
			intent.putExtra("detailaddress", address);
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.reserve_buy:
			CloseKeyBoard();
			// Reads and trims the form and formats the total, e.g. allMoney 510 gives totalPrice
			// "510.00".
			linkMan = reserve_selection_linkname.getText().toString().trim();
			mobile = reserve_selection_phone.getText().toString().trim();
			address = reserve_detailaddress.getText().toString().trim();
			sayContent = reserve_selection_remark.getText().toString().trim();
			totalPrice = decimalFormat.format(allMoney);
			// Checks run in order and the first failure shows a centered toast; break leaves the
			// switch without sending anything. The remark is required as well.
			if (TextUtils.isEmpty(linkMan)) {
				ToastView toast = new ToastView(ReserveSelectionCActivity.this, "请输入联系人姓名");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if (TextUtils.isEmpty(mobile)) {
				ToastView toast = new ToastView(ReserveSelectionCActivity.this, "请输入联系电话");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if (TextUtils.isEmpty(startTime)) {
				ToastView toast = new ToastView(ReserveSelectionCActivity.this, "请选择集合时间");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// Both a detailed address and an area id are required; text typed without an area
			// picked still fails.
			if (TextUtils.isEmpty(address)||TextUtils.isEmpty(bookingAreaId)) {
				ToastView toast = new ToastView(ReserveSelectionCActivity.this, "请选择集合地点");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			if (TextUtils.isEmpty(sayContent)) {
				ToastView toast = new ToastView(ReserveSelectionCActivity.this, "请输入留言内容");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				break;
			}
			// Set before the request so the CREATEORDER reply opens the payment sheet instead of
			// closing the screen.
			isPay = true;
			model.createOrder(orderId, localId, serviceId, mobile, bookingDate, startTime, duration, serviceTarget, bookingAreaId, sayContent, totalPrice, address, linkMan); //提交订单
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only result code 2 for request 100; any other result leaves the current address
		// untouched. It then shows the detail row and its divider.
		if (resultCode==2&&requestCode==100) {//集合地点
			address = data.getStringExtra("detailaddress");
			bookingAreaId = data.getStringExtra("bookingAreaId");
			bookingAreaName = data.getStringExtra("bookingAreaName");
			reserve_detailaddress_layout.setVisibility(View.VISIBLE);
			reserve_detailaddress_line.setVisibility(View.VISIBLE);
			reserve_selection_address.setText(serviceCityDesc+" "+bookingAreaName);
			reserve_detailaddress.setText(address);
		}
	}
	
	/**
	 * Builds the payment sheet at the bottom of the screen from model.orderdetail, which the
	 * CREATEORDER reply filled in. isDismiss is reset to true each time, so closing without paying
	 * leads to the failure screen.
	 */
	public void zhifuDialog() {

		isDismiss = true;
		zfDialog = new AlertDialog.Builder(ReserveSelectionCActivity.this).create();
		zfDialog.show();
		Window window = zfDialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the custom content work with the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM); //显示在底部
		// The content is set after show() because the dialog installs its own layout when it is
		// shown, which would replace content set earlier.
		View view = LayoutInflater.from(ReserveSelectionCActivity.this).inflate(R.layout.dialog_zhifu, null);
		window.setContentView(view);
		
		RoundImageView zhifu_img = (RoundImageView) view.findViewById(R.id.zhifu_img);
		Glide.with(ReserveSelectionCActivity.this)
			 .load(model.orderdetail.localInfo.icon)
			 .diskCacheStrategy(DiskCacheStrategy.ALL)
			 .transform(new GlideCircleTransform(ReserveSelectionCActivity.this))
			 .into(zhifu_img);
		
		TextView zhifu_money = (TextView) view.findViewById(R.id.zhifu_money);
		zhifu_money.setText("¥"+model.orderdetail.totalPrice);
		
		LinearLayout zhifu_balance = (LinearLayout) view.findViewById(R.id.zhifu_balance);
		zhifu_balance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isDismiss is cleared before dismiss() so the dismiss listener does not treat
				// this choice as giving up; the balance payment request follows.
				isDismiss = false;
				zfDialog.dismiss();
				model.balancePay(model.orderdetail.orderId);
			}
		});
		
		TextView zhifu_usermoney = (TextView) view.findViewById(R.id.zhifu_usermoney);
		zhifu_usermoney.setText("(余额"+model.orderdetail.userInfo.balance+"元)");
		
		TextView zhifu_weixin = (TextView) view.findViewById(R.id.zhifu_weixin);
		zhifu_weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same ordering as the balance button; the reply to this request sets up the
				// WeChat Pay launch.
				isDismiss = false;
				zfDialog.dismiss();
				model.wechatPay(model.orderdetail.orderId, model.orderdetail.orderNo, "");
			}
		});
		
		TextView zhifu_cancel = (TextView) view.findViewById(R.id.zhifu_cancel);
		zhifu_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isDismiss stays true, so this dismissal goes on to the failure screen.
				zfDialog.dismiss();
			}
		});
		
		// Runs on every dismissal, including the ones made by the buttons, which is why they clear
		// isDismiss first.
		zfDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isDismiss) {
					payFailureResult();
				}
			}
		});
		
		// Touching outside does not close the sheet. The back key still can, since the dialog
		// stays cancelable, and that reaches the failure path.
		zfDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Confirmation shown for back navigation. Its left choice discards the changes and closes the
	 * screen; its right choice saves the order through finishActivity.
	 */
	public void finishDialog() {

		pubDialog = new AlertDialog.Builder(ReserveSelectionCActivity.this).create();
		pubDialog.show();
		Window window = pubDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(ReserveSelectionCActivity.this).inflate(R.layout.dialog_layout, null);
		window.setContentView(view);
		
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) view.findViewById(R.id.dialog_message);
		TextView yes = (TextView) view.findViewById(R.id.yes);
		TextView no = (TextView) view.findViewById(R.id.no);

		dialog_title.setText("提示");
		dialog_message.setText("是否保存订单信息");
		// The view with id yes carries the discard action and the view with id no carries the save
		// action; only the labels say which is which.
		yes.setText("取消");
		no.setText("保存");
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
				finish();
				overridePendingTransition(R.anim.change_in,R.anim.change_out);
			}
		});
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
				finishActivity();
			}
		});
		pubDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Saves the order without any form checks. startTime falls back to the suggested time, and
	 * isPay false makes a successful reply close the screen instead of opening payment.
	 */
	public void finishActivity() {
		CloseKeyBoard();
		linkMan = reserve_selection_linkname.getText().toString().trim();
		mobile = reserve_selection_phone.getText().toString().trim();
		address = reserve_detailaddress.getText().toString().trim();
		sayContent = reserve_selection_remark.getText().toString().trim();
		totalPrice = decimalFormat.format(allMoney);
		if (TextUtils.isEmpty(startTime)) {
			startTime = saveStartTime;
		}
		isPay = false;
		// Uses the same argument order as the buy path, so both send the order in the same shape.
		model.createOrder(orderId, localId, serviceId, mobile, bookingDate, startTime, duration, serviceTarget, bookingAreaId, sayContent, totalPrice, address, linkMan);
	}
	
	/**
	 * 支付成功
	 */
	private void paySuccessResult() {
		// This screen is finished first, so backing out of the result screen does not return to
		// it.
		finish();
		Intent intent = new Intent(ReserveSelectionCActivity.this, PaySuccessActivity.class);
		intent.putExtra("orderId", model.orderdetail.orderId);
		intent.putExtra("orderNo", model.orderdetail.orderNo);
		intent.putExtra("localId", model.orderdetail.localInfo.userId);
		intent.putExtra("localIcon", model.orderdetail.localInfo.icon);
		intent.putExtra("localNickname", model.orderdetail.localInfo.nickName);
		// sayContent is whatever the buy step last read from the remark field.
		intent.putExtra("content", sayContent);
		intent.putExtra("userId", model.orderdetail.userInfo.userId);
		intent.putExtra("userIcon", model.orderdetail.userInfo.icon);
		intent.putExtra("userNickname", model.orderdetail.userInfo.nickName);
		intent.putExtra("serviceType",model.orderdetail.serviceType);
		startActivity(intent);
		overridePendingTransition(R.anim.change_in,R.anim.change_out);
	}
	
	/**
	 * 支付失败
	 */
	private void payFailureResult() {
		// Passes the same order and user data as the success path, plus the service, price, date,
		// phone and address values held by this screen.
		finish();
		Intent intent = new Intent(ReserveSelectionCActivity.this, PayFailureActivity.class);
		intent.putExtra("orderId", model.orderdetail.orderId);
		intent.putExtra("orderNo", model.orderdetail.orderNo);
		intent.putExtra("localId", model.orderdetail.localInfo.userId);
		intent.putExtra("localIcon", model.orderdetail.localInfo.icon);
		intent.putExtra("localNickname", model.orderdetail.localInfo.nickName);
		intent.putExtra("content", sayContent);
		intent.putExtra("userId", model.orderdetail.userInfo.userId);
		intent.putExtra("userIcon", model.orderdetail.userInfo.icon);
		intent.putExtra("userNickname", model.orderdetail.userInfo.nickName);
		intent.putExtra("serviceId", serviceId);
		intent.putExtra("serviceName", serviceName);
		intent.putExtra("serviceMoney", serviceMoney+"");
		intent.putExtra("bookingDate", bookingDate);
		intent.putExtra("phone", mobile);
		intent.putExtra("address", address);
		intent.putExtra("address_detail", "");
		intent.putExtra("duration", duration);
		intent.putExtra("balance", model.orderdetail.userInfo.balance);
		intent.putExtra("totalMoney", totalPrice);
		startActivity(intent);
		overridePendingTransition(R.anim.change_in,R.anim.change_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides the keyboard, then closes the time picker if it is open, or else shows the
		// save prompt. Returning true for back means the activity never finishes straight from
		// this key; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			if (pvOptionsOne.isShowing()) {
				pvOptionsOne.dismiss();
			}else {
				finishDialog();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 关闭软键盘
	 */
	public void CloseKeyBoard() {
		// Clearing focus from the contact field and hiding the keyboard by this window's token
		// closes the keyboard whichever field opened it.
		reserve_selection_linkname.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(reserve_selection_linkname.getWindowToken(), 0);
	}
	
}
