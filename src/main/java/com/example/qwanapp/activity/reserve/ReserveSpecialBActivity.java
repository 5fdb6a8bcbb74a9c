/*
 * Order-confirmation screen: it takes booking data from the launching Intent, shows the service,
 * lets the user pick a meeting time and place, checks the contact form and submits it through
 * CreateOrderModel. Each server reply comes back through OnMessageResponse, which routes by URL
 * suffix. A created order either opens the bottom payment sheet or closes the screen, depending on
 * isPay. The sheet starts either a balance payment or a WeChat SDK pay request; when the app
 * resumes after that request, onResume reads the stored result code and asks the server for the
 * trade state. Payment paths end in paySuccessResult or payFailureResult, which close this screen
 * and open the matching result screen.
 */
package com.example.qwanapp.activity.reserve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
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

/**
 * Serves as the click listener for its own views and as the response listener of CreateOrderModel,
 * so every network result arrives in OnMessageResponse.
 */
public class ReserveSpecialBActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private TextView top_view_title;
	private ImageView top_view_back;
	private RoundImageView reserve_head;
	private TextView reserve_name;
	private LinearLayout reserve_layout;
	private WebImageView reserve_img;
	private TextView reserve_title;
	private TextView reserve_date;
	private TextView reserve_people;
	private ContainsEmojiEditText reserve_linkname;
	private EditText reserve_phone;
	private LinearLayout reserve_address_layout;
	private TextView reserve_address;
	private TextView reserve_meettime;
	private LinearLayout reserve_detailaddress_layout;
	private TextView reserve_detailaddress;
	private View reserve_detailaddress_line;
	private TextView reserve_servicemoney;
	private ContainsEmojiEditText reserve_remark;
	private LinearLayout reserve_other_layout;
	private LinearLayout reserve_totalmoney_layout;
	private TextView reserve_paymoney;
	private TextView reserve_servicetime;
	private TextView reserve_allmoney;
	private TextView reserve_unsubscribe;
	private TextView reserve_buy;

	/**
	 * Source tag from the Intent; the value orderdetail makes init prefill contact, address and
	 * remark from the extras instead of the stored account.
	 */
	private String from = "";

	private String orderId = "";
	private String serviceId = "";
	private String serviceName = "";
	private String cover = "";
	private String localId = "";
	private String localName = "";
	private String localIcon = "";
	private String servicePrice = "";
	private String ruleContent = "";
	/**
	 * Counts read from the Intent extras cr and et; they go into serviceTarget and, for per-person
	 * charging, their sum multiplies the price.
	 */
	private int cr = 0;
	private int et = 0;
	/**
	 * Passed to VerifyUtil.stringToList; the size of that list multiplies the fee.
	 */
	private String bookDate = "";

	private String serviceCity;
	private String serviceCityDesc;////// 服务城市
	private String bookingAreaId = "";
	private String bookingAreaName = "";
	private String serviceDuration;
	/**
	 * Built once in init from cr and et and sent unchanged with every createOrder call.
	 */
	private String serviceTarget = "";
	/**
	 * Starts as the Intent value, shown only as the meeting-time hint; the picker and the form
	 * reads overwrite it.
	 */
	private String startTime;
	private String sayContent;
	/**
	 * Fee string computed once in init, then both displayed and sent as the order amount.
	 */
	private String aMoney;
	private String phone;
	private String realName;
	private String detailaddress;
	private String chargeLogo;////t按天，p按人
	private String errCode;

	/**
	 * Picker columns: hours 0 to 23 unpadded, minutes 00 to 59 zero-padded, both filled in init.
	 */
	ArrayList<String> one2_list = new ArrayList<String>();
	ArrayList<String> one3_list = new ArrayList<String>();

	OptionsPickerView pvOptionsOne;
	private CreateOrderModel model;

	AlertDialog pubDialog;
	AlertDialog zfDialog;

	/**
	 * shared holds the logged-in account values used to prefill the form; shared1 (pay_token) is
	 * read for the WeChat payment errCode.
	 */
	private SharedPreferences shared;
	private SharedPreferences shared1;

	/**
	 * Set just before each createOrder call so the CREATEORDER reply knows whether to open the
	 * payment sheet (true) or just close the screen (false).
	 */
	private boolean isPay = false;
	/**
	 * True while the payment sheet is open; the two payment buttons clear it before dismissing, so
	 * only cancel or back leads to the failure screen.
	 */
	private boolean isDismiss = true;
	/**
	 * Set when a WeChat pay request is sent; onResume checks and clears it so the stored result is
	 * handled once.
	 */
	private boolean isWechatPay = false;
	DecimalFormat decimalFormat;
	IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_selection_c);
		init();
	}

	private void init() {
		// ###0.00 always prints two decimals and at least one integer digit, e.g. 1200 becomes
		// 1200.00 and 0.5 becomes 0.50; rounding follows DecimalFormat's default half-even mode.
		decimalFormat = new DecimalFormat("###0.00");
		// SDK handle bound to the app id in ErrorCodeConst; it is used only to send the pay
		// request in OnMessageResponse.
		msgApi = WXAPIFactory.createWXAPI(this, ErrorCodeConst.WXPAYID);
		shared1 = getSharedPreferences("pay_token", Activity.MODE_PRIVATE);
		shared = getSharedPreferences("oauth_token", Activity.MODE_PRIVATE);
		// Contact defaults come from the stored account; the orderdetail branch below replaces
		// them with the order's own values.
		phone = shared.getString("account", "");
		realName = shared.getString("realName", "");
		Intent intent = getIntent();
		from = intent.getStringExtra("from");

		orderId = intent.getStringExtra("orderId");
		serviceId = intent.getStringExtra("serviceId");
		serviceName = intent.getStringExtra("serviceName");
		cover = intent.getStringExtra("cover");
		chargeLogo = intent.getStringExtra("chargeLogo");

		localId = intent.getStringExtra("localId");
		localName = intent.getStringExtra("localName");
		localIcon = intent.getStringExtra("localIcon");
		servicePrice = intent.getStringExtra("servicePrice");
		ruleContent = intent.getStringExtra("ruleContent");

		serviceCity = intent.getStringExtra("serviceCity");
		serviceCityDesc = intent.getStringExtra("serviceCityDesc");
		serviceDuration = intent.getStringExtra("serviceDuration");
		startTime = intent.getStringExtra("startTime");
		cr = intent.getIntExtra("cr", 0);
		et = intent.getIntExtra("et", 0);
		bookDate = intent.getStringExtra("bookDate");

		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("确认订单");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		reserve_name = (TextView) findViewById(R.id.reserve_name);
		reserve_head = (RoundImageView) findViewById(R.id.reserve_head);

		reserve_layout = (LinearLayout) findViewById(R.id.reserve_layout);
		reserve_layout.setVisibility(View.VISIBLE);
		reserve_img = (WebImageView) findViewById(R.id.reserve_img);
		reserve_title = (TextView) findViewById(R.id.reserve_title);
		reserve_date = (TextView) findViewById(R.id.reserve_date);
		reserve_people = (TextView) findViewById(R.id.reserve_people);
		reserve_linkname = (ContainsEmojiEditText) findViewById(R.id.reserve_linkname);
		reserve_phone = (EditText) findViewById(R.id.reserve_phone);
		reserve_meettime = (TextView) findViewById(R.id.reserve_meettime);
		reserve_address_layout = (LinearLayout) findViewById(R.id.reserve_address_layout);
		reserve_address = (TextView) findViewById(R.id.reserve_address);
		reserve_detailaddress_layout = (LinearLayout) findViewById(R.id.reserve_detailaddress_layout);
		reserve_detailaddress = (TextView) findViewById(R.id.reserve_detailaddress);
		reserve_detailaddress_line = findViewById(R.id.reserve_detailaddress_line);
		reserve_remark = (ContainsEmojiEditText) findViewById(R.id.reserve_remark);
		reserve_servicetime = (TextView) findViewById(R.id.reserve_servicetime);
		reserve_servicemoney = (TextView) findViewById(R.id.reserve_servicemoney);
		reserve_other_layout = (LinearLayout) findViewById(R.id.reserve_other_layout);
		reserve_other_layout.setVisibility(View.GONE);
		reserve_totalmoney_layout = (LinearLayout) findViewById(R.id.reserve_totalmoney_layout);
		reserve_totalmoney_layout.setVisibility(View.GONE);
		reserve_paymoney = (TextView) findViewById(R.id.reserve_paymoney);
		reserve_allmoney = (TextView) findViewById(R.id.reserve_allmoney);
		reserve_unsubscribe = (TextView) findViewById(R.id.reserve_unsubscribe);
		reserve_buy = (TextView) findViewById(R.id.reserve_buy);

		reserve_address_layout.setOnClickListener(this);
		reserve_meettime.setOnClickListener(this);
		reserve_buy.setOnClickListener(this);

		// Reopening an existing order: the order's mobile, contact, address and remark replace the
		// account defaults, and the address rows show at once since an area is already chosen.
		if ("orderdetail".equals(from)) {
			phone = intent.getStringExtra("mobile");
			detailaddress = intent.getStringExtra("address");
			bookingAreaId = intent.getStringExtra("bookingAreaId");
			bookingAreaName = intent.getStringExtra("bookingAreaName");
			realName = intent.getStringExtra("linkMan");
			sayContent = intent.getStringExtra("sayContent");

			reserve_remark.setText(sayContent);
			reserve_address.setText(serviceCityDesc + " " + bookingAreaName);
			reserve_detailaddress.setText(detailaddress);
			reserve_detailaddress.setVisibility(View.VISIBLE);
			reserve_detailaddress_line.setVisibility(View.VISIBLE);
		}

		reserve_name.setText(localName + " 即将为您服务");
		// The avatar load is skipped when no icon URL is given, leaving the view as laid out; the
		// cover below is always loaded, with a placeholder.
		if (!TextUtils.isEmpty(localIcon)) {
			Glide.with(this)
					.load(localIcon)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(
							new GlideCircleTransform(this, 2, getResources()
									.getColor(R.color.white))).into(reserve_head);
		}
		Glide.with(this)
				.load(cover)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.default_image_c).into(reserve_img);
		reserve_title.setText(serviceName);
		reserve_date.setText(bookDate);
		serviceTarget = "成人" + cr + " 儿童" + et;
		reserve_people.setText(serviceTarget);

		// Only a hint, so getText() stays empty until the picker sets real text; the buy path
		// therefore requires a picked time.
		reserve_meettime.setHint(startTime + "(建议按服务时间进行)");
		reserve_linkname.setText(realName);
		reserve_phone.setText(phone);
		// For t the fee is price times the size of the bookDate list, e.g. price 150 over a
		// two-entry list gives 300.00. For p the head count joins in: cr 2 and et 1 at price 100
		// over two entries gives 3 × 100 × 2 = 600.00. servicePrice must parse as a double, or
		// Double.valueOf throws.
		if ("t".equals(chargeLogo)) {
			reserve_servicetime.setText("服务费用(" + serviceDuration + "小时)");
			aMoney = decimalFormat.format(Double.valueOf(servicePrice)
					* VerifyUtil.stringToList(bookDate).size()); // 服务费
		} else if ("p".equals(chargeLogo)) {
			reserve_servicetime.setText("服务费用" + "(" + (cr + et) + "人)");
			aMoney = decimalFormat.format((cr + et)
					* Double.valueOf(servicePrice)
					* VerifyUtil.stringToList(bookDate).size()); // 服务费
		}
		// The same amount fills the service, payable and total fields, while the extra-charge and
		// total-money layouts stay hidden from above.
		reserve_servicemoney.setText("¥" + aMoney);
		reserve_paymoney.setText("¥" + aMoney);
		reserve_allmoney.setText("¥" + aMoney);

		if (!TextUtils.isEmpty(ruleContent)) {
			reserve_unsubscribe.setText(VerifyUtil
					.stringToListToString(ruleContent));
		}

		// Hour entries 0..23 have no padding, while minutes below 10 get a leading zero, so times
		// read like 9:05.
		for (int i = 0; i <= 23; i++) {
			one2_list.add(i + "");
		}
		for (int i = 0; i <= 59; i++) {
			if (i < 10) {
				one3_list.add("0" + i);
			} else {
				one3_list.add(i + "");
			}
		}
		// On confirm the chosen indexes are joined as hour:minute, e.g. indexes 14 and 5 give
		// 14:05 and 9 and 0 give 9:00; the colour change marks the field as holding a real value
		// instead of the grey hint.
		pvOptionsOne = new OptionsPickerBuilder(this,
				new OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2,
							int options3, View v) {
						startTime = one2_list.get(options1) + ":"
								+ one3_list.get(option2);
						reserve_meettime.setTextColor(getResources().getColor(
								R.color.color_gray_3));
						reserve_meettime.setText(startTime);
					}
				}).setTitleText("选择集合时间").setContentTextSize(18)
				.setDividerColor(getResources().getColor(R.color.color_line))
				.setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE)
				.setCancelColor(getResources().getColor(R.color.color_gray_6))
				.setSubmitColor(Color.RED)
				.setCyclic(false, false, false).build();
		// Two columns only, the third is null; the wheels open at indexes 9 and 0, i.e. 9:00.
		pvOptionsOne.setNPicker(one2_list, one3_list, null);
		pvOptionsOne.setSelectOptions(9, 0);

		model = new CreateOrderModel(this);
		// Registering here routes every model reply to OnMessageResponse.
		model.addResponseListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only runs the check when a WeChat request was sent; the flag is cleared first so later
		// resumes do nothing.
		if (isWechatPay) {
			isWechatPay = false;
			errCode = shared1.getString("errCode", "");
			if (!TextUtils.isEmpty(errCode)) {
				if ("0".equals(errCode)) {
					// 0 means the SDK reported success, but the trade is still confirmed with the
					// server through payStatus, using the trade number from the pay response; any
					// other non-empty code goes straight to failure, and an empty code leaves the
					// screen as it is.
					model.payStatus("1", model.wechatDetail.outTradeNo);
				} else {
					payFailureResult();
				}
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// All branches are gated on the shared success code; a failed response of any kind is
		// ignored here.
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			if (url.endsWith(ProtocolConst.CREATEORDER)) {
				// The payment sheet opens only for the buy path; a save from the exit dialog just
				// closes the screen.
				if (isPay) {
					zhifuDialog();
				} else {
					finish();
					overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			}
			if (url.endsWith(ProtocolConst.DOACCOUNTPAY)) {
				paySuccessResult();
			}
			if (url.endsWith(ProtocolConst.DOWECHATPAY)) {
				// The flag is set first so the next onResume checks the result; the PayReq fields
				// are copied one to one from the server's prepay data before the request is sent.
				isWechatPay = true;
				PayReq request = new PayReq();
				request.appId = model.wechatDetail.appid;
				request.partnerId = model.wechatDetail.partnerid;
				request.prepayId = model.wechatDetail.prepayid;
				request.nonceStr = model.wechatDetail.nonceStr;
				request.timeStamp = model.wechatDetail.timestamp;
				request.packageValue = model.wechatDetail.packageValue;
				request.sign = model.wechatDetail.sign;
				msgApi.sendReq(request);
			}
			if (url.endsWith(ProtocolConst.PAYSTATUS)) {
				// Only the exact trade state SUCCESS counts as paid; every other state, including
				// an empty one, opens the failure screen.
				if ("SUCCESS".equals(model.payStatus.trade_state)) {
					paySuccessResult();
				} else {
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
			// The keyboard is closed first so it does not cover the picker.
			pvOptionsOne.show();
			break;
		case R.id.reserve_address_layout:
			CloseKeyBoard();
			Intent intent = new Intent(ReserveSpecialBActivity.this,
					ReserveAddressActivity.class);
			// The current selection is passed so the address screen can start from it; the answer
			// comes back in onActivityResult under request code 100.
			intent.putExtra("serviceCity", serviceCity);
			intent.putExtra("serviceCityDesc", serviceCityDesc);
			intent.putExtra("bookingAreaId", bookingAreaId);
			intent.putExtra("bookingAreaName", bookingAreaName);
			intent.putExtra("detailaddress", detailaddress);
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.reserve_buy:
			CloseKeyBoard();
			// Form values are re-read from the views at submit time, so edits made after init win
			// over the prefill.
			realName = reserve_linkname.getText().toString().trim();
			phone = reserve_phone.getText().toString().trim();
			detailaddress = reserve_detailaddress.getText().toString().trim();
			sayContent = reserve_remark.getText().toString().trim();
			startTime = reserve_meettime.getText().toString().trim();

			// Checks run in this order and stop at the first empty field: name, phone, time,
			// address (text and area id both), remark.
			if (TextUtils.isEmpty(realName)) {
				ToastView toast = new ToastView(this, "请输入联系人姓名");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			if (TextUtils.isEmpty(phone)) {
				ToastView toast = new ToastView(this, "请输入联系电话");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			if (TextUtils.isEmpty(startTime)) {
				ToastView toast = new ToastView(this, "请选择集合时间");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			if (TextUtils.isEmpty(detailaddress)
					|| TextUtils.isEmpty(bookingAreaId)) {
				ToastView toast = new ToastView(this, "请选择集合地点");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			if (TextUtils.isEmpty(sayContent)) {
				ToastView toast = new ToastView(this, "请输入留言内容");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}

			isPay = true;
			model.createOrder(orderId, localId, serviceId, phone, bookDate,
					startTime, serviceDuration, serviceTarget, bookingAreaId,
					sayContent, aMoney, detailaddress,realName);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 with result code 2 updates the address; any other result leaves
		// the stored area and address unchanged.
		if (resultCode == 2 && requestCode == 100) {
			detailaddress = data.getStringExtra("detailaddress");
			bookingAreaId = data.getStringExtra("bookingAreaId");
			bookingAreaName = data.getStringExtra("bookingAreaName");
			reserve_detailaddress_layout.setVisibility(View.VISIBLE);
			reserve_detailaddress_line.setVisibility(View.VISIBLE);
			reserve_address.setText(serviceCityDesc + " " + bookingAreaName);
			reserve_detailaddress.setText(detailaddress);
		}
	}

	/**
	 * Bottom sheet for paying the order just created; it reads model.orderdetail and is opened
	 * only from the CREATEORDER success branch.
	 */
	public void zhifuDialog() {
		isDismiss = true;
		zfDialog = new AlertDialog.Builder(this).create();
		// show() comes before the window is configured and its content is set, so the custom
		// layout replaces the default dialog content; clearing FLAG_ALT_FOCUSABLE_IM lets the soft
		// keyboard work inside it.
		zfDialog.show();
		Window window = zfDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_zhifu,
				null);
		window.setContentView(view);

		RoundImageView zhifu_img = (RoundImageView) view
				.findViewById(R.id.zhifu_img);
		Glide.with(this).load(model.orderdetail.localInfo.icon)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(this)).into(zhifu_img);
		TextView zhifu_money = (TextView) view.findViewById(R.id.zhifu_money);
		zhifu_money.setText("¥" + model.orderdetail.totalPrice);
		LinearLayout zhifu_balance = (LinearLayout) view
				.findViewById(R.id.zhifu_balance);
		zhifu_balance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before dismiss so the dismiss listener does not treat a chosen payment
				// as a cancellation.
				isDismiss = false;
				zfDialog.dismiss();
				model.balancePay(model.orderdetail.orderId);
			}
		});
		TextView zhifu_usermoney = (TextView) view
				.findViewById(R.id.zhifu_usermoney);
		zhifu_usermoney.setText("(余额" + model.orderdetail.userInfo.balance
				+ "元)");
		TextView zhifu_weixin = (TextView) view.findViewById(R.id.zhifu_weixin);
		zhifu_weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isDismiss = false;
				zfDialog.dismiss();
				model.wechatPay(model.orderdetail.orderId,
						model.orderdetail.orderNo, "");
			}
		});
		TextView zhifu_cancel = (TextView) view
				.findViewById(R.id.zhifu_cancel);
		zhifu_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				zfDialog.dismiss();
			}
		});
		zfDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Cancel, and a back press (which cancels and then dismisses), both arrive here
				// with isDismiss still true and open the failure screen.
				if (isDismiss) {
					payFailureResult();
				}
			}
		});
		zfDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 取消退出
	 */
	public void finishDialog() {
		// Asks whether to keep the form: the button labelled cancel closes without saving, the one
		// labelled save submits it as an unpaid order through finishActivity, and the screen then
		// closes when that CREATEORDER reply succeeds.
		pubDialog = new AlertDialog.Builder(this).create();
		pubDialog.show();
		Window window = pubDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout,
				null);
		window.setContentView(view);
		TextView dialog_title = (TextView) view
				.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) view
				.findViewById(R.id.dialog_message);
		TextView yes = (TextView) view.findViewById(R.id.yes);
		TextView no = (TextView) view.findViewById(R.id.no);

		dialog_title.setText("提示");
		dialog_message.setText("是否保存订单信息");
		yes.setText("取消");
		no.setText("保存");
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
				finish();
				overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pubDialog.dismiss();
				finishActivity();
			}
		});
		pubDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Same form read as the buy path but with no checks, so partial data is sent; an empty time
	 * field keeps the earlier startTime, which may still be the Intent value, and isPay false
	 * makes the reply close the screen instead of opening the payment sheet.
	 */
	public void finishActivity() {
		CloseKeyBoard();
		realName = reserve_linkname.getText().toString().trim();
		phone = reserve_phone.getText().toString().trim();
		detailaddress = reserve_detailaddress.getText().toString().trim();
		sayContent = reserve_remark.getText().toString().trim();
		if (!TextUtils.isEmpty(reserve_meettime.getText().toString().trim())) {
			startTime = reserve_meettime.getText().toString().trim();
		}

		isPay = false;
		model.createOrder(orderId, localId, serviceId, phone, bookDate,
				startTime, serviceDuration, serviceTarget, bookingAreaId,
				sayContent, aMoney, detailaddress,realName);
	}

	private void paySuccessResult() {
		// finish() only schedules closing, so the rest of the method still runs and the result
		// screen starts in its place; the extras come from model.orderdetail, which this class
		// reads only after a CREATEORDER success.
		finish();
		Intent intent = new Intent(ReserveSpecialBActivity.this,
				PaySuccessActivity.class);
		intent.putExtra("orderId", model.orderdetail.orderId);
		intent.putExtra("orderNo", model.orderdetail.orderNo);
		intent.putExtra("localId", model.orderdetail.localInfo.userId);
		intent.putExtra("localIcon", model.orderdetail.localInfo.icon);
		intent.putExtra("localNickname", model.orderdetail.localInfo.nickName);
		intent.putExtra("content", sayContent);
		intent.putExtra("userId", model.orderdetail.userInfo.userId);
		intent.putExtra("userIcon", model.orderdetail.userInfo.icon);
		intent.putExtra("userNickname", model.orderdetail.userInfo.nickName);
		intent.putExtra("serviceType", model.orderdetail.serviceType);
		startActivity(intent);
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}

	private void payFailureResult() {
		// Carries more extras than the success screen, adding service, contact, balance and amount
		// data, e.g. the formatted fee as totalMoney.
		finish();
		Intent intent = new Intent(ReserveSpecialBActivity.this,
				PayFailureActivity.class);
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
		intent.putExtra("serviceMoney", servicePrice + "元/小时");
		intent.putExtra("bookingDate", bookDate);
		intent.putExtra("phone", phone);
		intent.putExtra("address", detailaddress);
		intent.putExtra("address_detail", detailaddress);
		intent.putExtra("duration", serviceDuration);
		intent.putExtra("balance", model.orderdetail.userInfo.balance);
		intent.putExtra("totalMoney", aMoney);
		startActivity(intent);
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: an open picker is closed first, otherwise the save dialog
		// appears; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			if (pvOptionsOne.isShowing()) {
				pvOptionsOne.dismiss();
			} else {
				finishDialog();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	public void CloseKeyBoard() {
		// Clears focus from the name field and hides the keyboard through its window token; all
		// fields share that window, so the keyboard closes whichever field had focus.
		reserve_linkname.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(reserve_linkname.getWindowToken(), 0);
	}
}
