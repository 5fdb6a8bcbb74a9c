/*
 * Runs the booking form for a service priced by the hour, then pays for the resulting order. Each
 * picker screen (CalendarTeseActivity, LongTimeActivity, ReserveAddressActivity) returns result
 * code 2. onActivityResult stores its values in the booking fields, and showMoney then recomputes
 * the fee. Submitting sends those fields through CreateOrderModel.createOrder. A successful
 * response opens the payment sheet built from model.orderdetail, which offers balance or WeChat
 * payment. Every payment outcome ends in payResult, which finishes this screen and opens
 * PaySuccessActivity or PayFailureActivity. A WeChat payment leaves the app, so its outcome is
 * picked up in onResume.
 */
package com.example.qwanapp.activity.reserve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.message.PayFailureActivity;
import com.example.qwanapp.activity.message.PaySuccessActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.CreateOrderModel;
import com.example.qwanapp.pb.DateUtils;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.view.RoundImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按小时服务预约：日期、开始时间与时长(LongTimeActivity)、联系人、集合地点，下单后支付
 */
public class ReserveRentAActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private TextView reserve_day;
	private TextView reserve_time;
	private EditText reserve_linkname;
	private EditText reserve_phone;
	private TextView reserve_address;
	private TextView reserve_detailaddress;
	private EditText reserve_remark;
	private TextView reserve_servicetime;
	private TextView reserve_servicemoney;
	private TextView reserve_allmoney;

	private String orderId;
	private String serviceSchedule;
	private String serviceId;
	private String serviceName;
	private String localId;
	private String servicePrice;
	private String serviceCity;
	private String serviceCityDesc;

	/**
	 * Dates picked in CalendarTeseActivity. The list is sent back to the calendar when it is
	 * reopened.
	 */
	private ArrayList<Date> date = new ArrayList<Date>();
	/**
	 * Comma-joined picked dates. The size of VerifyUtil.stringToList(bookDate) is used as the day
	 * count in the fee.
	 */
	private String bookDate = "";
	// LongTimeActivity 的选择，再次打开时带回
	private Intent longTime = new Intent();
	/**
	 * Duration in hours from LongTimeActivity. Zero means nothing is chosen yet, which blocks
	 * submitting and makes the fee 0.00.
	 */
	private double hour = 0;
	/**
	 * Start time taken from the "mData" extra of LongTimeActivity. It is sent to createOrder
	 * unchanged.
	 */
	private String startTime = "";
	private String bookingAreaId = "";
	private String bookingAreaName = "";
	private String detailaddress = "";
	private String sayContent = "";
	private String phone;
	/**
	 * Fee as a two-decimal string. It is sent as the order amount and passed on to the result
	 * screen as totalMoney.
	 */
	private String aMoney = "0.00";

	private CreateOrderModel model;
	/**
	 * Preferences named "pay_token". After a WeChat payment, onResume reads errCode from them.
	 */
	private SharedPreferences shared1;
	/**
	 * True while the payment sheet is open. The pay buttons set it to false, so that only
	 * cancelling counts as a failed payment when the sheet is dismissed.
	 */
	private boolean isDismiss = true;
	/**
	 * Set when a WeChat pay request is sent. It is consumed once by the next onResume.
	 */
	private boolean isWechatPay = false;
	AlertDialog zfDialog;
	/**
	 * Always two decimals, e.g. 150 becomes "150.00" and 87.5 becomes "87.50".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("###0.00");
	IWXAPI msgApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_rent_a);
		// This API object is used only to send the PayReq built from model.wechatDetail.
		msgApi = WXAPIFactory.createWXAPI(this, ErrorCodeConst.WXPAYID);
		shared1 = getSharedPreferences("pay_token", Activity.MODE_PRIVATE);
		SharedPreferences shared = getSharedPreferences("oauth_token", Activity.MODE_PRIVATE);

		Intent intent = getIntent();
		serviceSchedule = intent.getStringExtra("serviceSchedule");
		serviceId = intent.getStringExtra("serviceId");
		serviceName = intent.getStringExtra("serviceName");
		localId = intent.getStringExtra("localId");
		servicePrice = intent.getStringExtra("servicePrice");
		serviceCity = intent.getStringExtra("serviceCity");
		serviceCityDesc = intent.getStringExtra("serviceCityDesc");
		String localIcon = intent.getStringExtra("localIcon");
		String ruleContent = intent.getStringExtra("ruleContent");

		((TextView) findViewById(R.id.top_view_title)).setText("预约服务");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		((TextView) findViewById(R.id.reserve_name)).setText(intent.getStringExtra("localName") + " 即将为您服务");
		if (!TextUtils.isEmpty(localIcon)) {
			Glide.with(this).load(localIcon).diskCacheStrategy(DiskCacheStrategy.ALL)
					.transform(new GlideCircleTransform(this)).into((RoundImageView) findViewById(R.id.reserve_head));
		}
		((TextView) findViewById(R.id.reserve_title)).setText(serviceName);
		((TextView) findViewById(R.id.reserve_price)).setText("¥" + servicePrice + "元/小时");
		((TextView) findViewById(R.id.reserve_schedule)).setText("*服务档期：" + serviceSchedule);
		if (!TextUtils.isEmpty(ruleContent)) {
			((TextView) findViewById(R.id.reserve_unsubscribe)).setText(VerifyUtil.stringToListToString(ruleContent));
		}
		reserve_day = (TextView) findViewById(R.id.reserve_day);
		reserve_time = (TextView) findViewById(R.id.reserve_time);
		reserve_linkname = (EditText) findViewById(R.id.reserve_linkname);
		reserve_phone = (EditText) findViewById(R.id.reserve_phone);
		reserve_address = (TextView) findViewById(R.id.reserve_address);
		reserve_detailaddress = (TextView) findViewById(R.id.reserve_detailaddress);
		reserve_remark = (EditText) findViewById(R.id.reserve_remark);
		reserve_servicetime = (TextView) findViewById(R.id.reserve_servicetime);
		reserve_servicemoney = (TextView) findViewById(R.id.reserve_servicemoney);
		reserve_allmoney = (TextView) findViewById(R.id.reserve_allmoney);
		// Pre-fills the contact name and phone from the saved login. The orderdetail branch below
		// overwrites them.
		reserve_linkname.setText(shared.getString("realName", ""));
		reserve_phone.setText(shared.getString("account", ""));
		// 我的订单继续支付：带回待付款订单的值，createOrder 改这笔订单
		orderId = intent.getStringExtra("orderId");
		// When an unpaid order is reopened, every booking field and view is restored from the
		// intent, so the order can be resubmitted without picking again.
		if ("orderdetail".equals(intent.getStringExtra("from"))) {
			bookDate = intent.getStringExtra("bookDate");
			// The serviceDuration extra must be a numeric string such as "2.5", because
			// Double.parseDouble throws on anything else.
			hour = Double.parseDouble(intent.getStringExtra("serviceDuration"));
			startTime = intent.getStringExtra("startTime");
			bookingAreaId = intent.getStringExtra("bookingAreaId");
			bookingAreaName = intent.getStringExtra("bookingAreaName");
			detailaddress = intent.getStringExtra("address");
			reserve_day.setText(bookDate);
			reserve_time.setText(startTime + "，" + intent.getStringExtra("serviceDuration") + "小时");
			reserve_linkname.setText(intent.getStringExtra("linkMan"));
			reserve_phone.setText(intent.getStringExtra("mobile"));
			reserve_address.setText(serviceCityDesc + " " + bookingAreaName);
			reserve_detailaddress.setText(detailaddress);
			reserve_remark.setText(intent.getStringExtra("sayContent"));
		}
		findViewById(R.id.reserve_day_layout).setOnClickListener(this);
		findViewById(R.id.reserve_time_layout).setOnClickListener(this);
		findViewById(R.id.reserve_address_layout).setOnClickListener(this);
		findViewById(R.id.reserve_buy).setOnClickListener(this);
		// Shows the fee at once. A fresh booking has hour 0, so it shows 0.00.
		showMoney();

		// onClick and onResume both depend on the model. It is created here, before any user input
		// or payment can reach them.
		model = new CreateOrderModel(this);
		model.addResponseListener(this);
	}

	// 服务费 = 单价 × 时长 × 天数
	private void showMoney() {
		// Fee is price × hours × days. For example, servicePrice "80", hour 2.5 and two picked
		// dates give 80 × 2.5 × 2 = 400, shown as "400.00". servicePrice must parse as a number.
		aMoney = decimalFormat.format(Double.valueOf(servicePrice) * hour * VerifyUtil.stringToList(bookDate).size());
		// hour is concatenated as a double, so 2.5 hours shows as "2.5" and whole hours show as
		// "2.0".
		reserve_servicetime.setText("服务费用(" + hour + "小时×" + VerifyUtil.stringToList(bookDate).size() + "天)");
		reserve_servicemoney.setText("¥" + aMoney);
		reserve_allmoney.setText("¥" + aMoney);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on first start and after every picker screen. The flag limits this
		// check to the first resume after a WeChat request.
		if (isWechatPay) {
			isWechatPay = false;
			// An empty errCode means no result has been recorded, so nothing happens and the user
			// stays on this screen.
			String errCode = shared1.getString("errCode", "");
			if (!TextUtils.isEmpty(errCode)) {
				// In the WeChat SDK, errCode "0" means the client reported success. The server is
				// still asked for the trade state, and PAYSTATUS decides between the success and
				// failure screens.
				if ("0".equals(errCode)) {
					model.payStatus("1", model.wechatDetail.outTradeNo);
				} else {
					payResult(PayFailureActivity.class);
				}
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only successful responses are handled. A failed create or pay call leaves the screen as
		// it is.
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			if (url.endsWith(ProtocolConst.CREATEORDER)) {
				// model.orderdetail is now filled, and the payment sheet and payResult both read
				// from it.
				zhifuDialog();
			}
			if (url.endsWith(ProtocolConst.DOACCOUNTPAY)) {
				payResult(PaySuccessActivity.class);
			}
			if (url.endsWith(ProtocolConst.DOWECHATPAY)) {
				// The flag is set before WeChat opens, so the resume that follows the return from
				// WeChat will check errCode.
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
				// Only a trade_state of exactly "SUCCESS" leads to the success screen. Any other
				// value counts as a failure.
				payResult("SUCCESS".equals(model.payStatus.trade_state) ? PaySuccessActivity.class : PayFailureActivity.class);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;
		case R.id.reserve_day_layout:
			Intent intent = new Intent(this, CalendarTeseActivity.class);
			// The previous selection is sent along, so the calendar opens with the same dates.
			intent.putExtra("date", date);
			startActivityForResult(intent, 200);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.reserve_time_layout:
			// The saved result Intent from the last LongTimeActivity run is copied, so its extras
			// go back to that screen. The service schedule is added on top.
			Intent i = new Intent(longTime);
			i.setClass(this, LongTimeActivity.class);
			i.putExtra("schedule", serviceSchedule == null ? "" : serviceSchedule);
			startActivityForResult(i, 300);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.reserve_address_layout:
			Intent a = new Intent(this, ReserveAddressActivity.class);
			a.putExtra("serviceCity", serviceCity);
			a.putExtra("serviceCityDesc", serviceCityDesc);
			// The current area and address are sent along, so the address screen can show them.
			a.putExtra("bookingAreaId", bookingAreaId);
			a.putExtra("bookingAreaName", bookingAreaName);
			a.putExtra("detailaddress", detailaddress);
			startActivityForResult(a, 100);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.reserve_buy:
			String realName = reserve_linkname.getText().toString().trim();
			phone = reserve_phone.getText().toString().trim();
			sayContent = reserve_remark.getText().toString().trim();
			String msg = null;
			// Checks run in order, and only the first missing field is reported.
			if (TextUtils.isEmpty(bookDate)) {
				msg = "请选择服务日期";
			} else if (hour == 0) {
				msg = "请选择租期时长";
			} else if (TextUtils.isEmpty(realName)) {
				msg = "请输入联系人姓名";
			} else if (TextUtils.isEmpty(phone)) {
				msg = "请输入联系电话";
			} else if (TextUtils.isEmpty(detailaddress) || TextUtils.isEmpty(bookingAreaId)) {
				msg = "请选择集合地点";
			} else if (TextUtils.isEmpty(sayContent)) {
				msg = "请输入留言内容";
			}
			if (msg != null) {
				ToastView toast = new ToastView(this, msg);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// Leaving the switch here skips createOrder.
				break;
			}
			// orderId is null for a new booking and holds the existing order's id when the screen
			// was opened from orderdetail. The "#.#" format sends 2.5 as "2.5" and 2.0 as "2".
			model.createOrder(orderId, localId, serviceId, phone, bookDate, startTime, new DecimalFormat("#.#").format(hour), "",
					bookingAreaId, sayContent, aMoney, detailaddress, realName);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 carries a selection. Any other code, such as back from a picker,
		// changes nothing and skips the fee refresh.
		if (resultCode != 2) {
			return;
		}
		if (requestCode == 200) {
			// Rebuilds bookDate from scratch. Two picked dates become "d1,d2", each formatted by
			// DateUtils.dateToString.
			date = (ArrayList<Date>) data.getSerializableExtra("date");
			bookDate = "";
			for (Date d : date) {
				bookDate += (bookDate.length() == 0 ? "" : ",") + DateUtils.dateToString(d);
			}
			reserve_day.setText(bookDate);
		} else if (requestCode == 300) {
			// The whole result Intent is kept so the next LongTimeActivity launch starts from it.
			longTime = data;
			hour = data.getDoubleExtra("hour", 0);
			startTime = data.getStringExtra("mData");
			// The two display strings from LongTimeActivity are shown as they are. hour and
			// startTime are what get submitted.
			reserve_time.setText(data.getStringExtra("time_one_set") + "，" + data.getStringExtra("time_two_set"));
		} else if (requestCode == 100) {
			detailaddress = data.getStringExtra("detailaddress");
			bookingAreaId = data.getStringExtra("bookingAreaId");
			bookingAreaName = data.getStringExtra("bookingAreaName");
			reserve_address.setText(serviceCityDesc + " " + bookingAreaName);
			reserve_detailaddress.setText(detailaddress);
		}
		// Runs after any accepted result, since dates and hours both feed the fee.
		showMoney();
	}

	/**
	 * Shows a full-width sheet at the bottom with the order's price and the user's balance. The
	 * custom layout is set on the window after show(), replacing the dialog's own content.
	 */
	public void zhifuDialog() {
		// Reset on every opening, so only a pay button can stop the failure screen.
		isDismiss = true;
		zfDialog = new AlertDialog.Builder(this).create();
		zfDialog.show();
		Window window = zfDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_zhifu, null);
		window.setContentView(view);
		Glide.with(this).load(model.orderdetail.localInfo.icon).diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new GlideCircleTransform(this)).into((RoundImageView) view.findViewById(R.id.zhifu_img));
		((TextView) view.findViewById(R.id.zhifu_money)).setText("¥" + model.orderdetail.totalPrice);
		((TextView) view.findViewById(R.id.zhifu_usermoney)).setText("(余额" + model.orderdetail.userInfo.balance + "元)");
		view.findViewById(R.id.zhifu_balance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before dismiss, because the dismiss listener runs as part of the
				// dismiss.
				isDismiss = false;
				zfDialog.dismiss();
				model.balancePay(model.orderdetail.orderId);
			}
		});
		view.findViewById(R.id.zhifu_weixin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isDismiss = false;
				zfDialog.dismiss();
				// After this request succeeds, the DOWECHATPAY branch sends the PayReq.
				model.wechatPay(model.orderdetail.orderId, model.orderdetail.orderNo, "");
			}
		});
		view.findViewById(R.id.zhifu_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isDismiss stays true, so cancelling ends on the failure screen.
				zfDialog.dismiss();
			}
		});
		zfDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (isDismiss) {
					payResult(PayFailureActivity.class);
				}
			}
		});
		// An outside touch does not close the sheet. The back key still cancels the dialog, which
		// dismisses it and leads to the failure screen.
		zfDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Needs model.orderdetail, so it may only run after createOrder succeeded. Party and order
	 * data come from the server, and booking data come from this screen's fields.
	 */
	private void payResult(Class<?> result) {
		finish();
		Intent intent = new Intent(this, result);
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
		intent.putExtra("serviceId", serviceId);
		intent.putExtra("serviceName", serviceName);
		intent.putExtra("serviceMoney", servicePrice + "元/小时");
		intent.putExtra("bookingDate", bookDate);
		intent.putExtra("phone", phone);
		intent.putExtra("address", serviceCityDesc + " " + bookingAreaName);
		intent.putExtra("address_detail", detailaddress);
		// The double is turned into text here, e.g. "2.5".
		intent.putExtra("duration", hour + "");
		intent.putExtra("balance", model.orderdetail.userInfo.balance);
		intent.putExtra("totalMoney", aMoney);
		startActivity(intent);
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves with the same animation as the top back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}
		return true;
	}
}
