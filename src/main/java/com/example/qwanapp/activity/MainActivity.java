package com.example.qwanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialBActivity;
import com.example.qwanapp.adapter.IndigeneOrderAdapter;
import com.example.qwanapp.adapter.MineWalletAdapter;
import com.example.qwanapp.model.IOrderModel;
import com.example.qwanapp.model.JOrderModel;
import com.example.qwanapp.model.MineWalletModel;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The launcher: opens as a guest, or as the user whose id is stored in prefs oauth_token. Its
 * header leads to the app's screens; its list hosts the lists that no other screen shows.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, BusinessResponse {

	private TextView top_view_title, main_user;
	private XListView main_list;
	private SharedPreferences shared;
	// 本地人订单(五个标签)与钱包明细(全部/提现/充值)：再点一次入口换下一个标签
	private static final String[] LOCAL_TABS = { "全部", "待确认", "进行中", "待评价", "退款" };
	private static final String[] WALLET_TABS = { "all", "withdraw", "charge" }, WALLET_NAMES = { "全部", "提现", "充值" };
	private JOrderModel jOrderModel;
	private IOrderModel iOrderModel;
	private OrderDetailModel orderDetailModel;
	private MineWalletModel walletModel;
	private int localTab = -1, walletTab = -1;
	private BaseAdapter hostedAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		shared = getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText(getString(R.string.app_name));
		findViewById(R.id.top_view_back).setVisibility(View.GONE);

		View head = LayoutInflater.from(this).inflate(R.layout.activity_main_head, null);
		main_user = (TextView) head.findViewById(R.id.main_user);
		main_list = (XListView) findViewById(R.id.main_list);
		main_list.addHeaderView(head);
		main_list.setPullLoadEnable(true, false);
		main_list.setPullRefreshEnable(false);
		main_list.setXListViewListener(this, 1);
		main_list.setAdapter(null);
		for (int id : new int[] { R.id.main_orders, R.id.main_localorder, R.id.main_wallet }) {
			head.findViewById(id).setOnClickListener(this);
		}
		jOrderModel = new JOrderModel(this, 1);
		jOrderModel.addResponseListener(new BusinessResponse() {
			@Override
			public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
				payOrder();
			}
		});
		iOrderModel = new IOrderModel(this, 0);
		iOrderModel.addResponseListener(this);
		orderDetailModel = new OrderDetailModel(this);
		orderDetailModel.addResponseListener(this);
		walletModel = new MineWalletModel(this);
		walletModel.addResponseListener(this);
	}

	// 我的订单：第一笔待付款的特色或线路订单，回到确认订单页继续支付
	private void payOrder() {
		for (ORDERDETAIL o : jOrderModel.orders2) {
			Matcher m = Pattern.compile("成人(\\d+) 儿童(\\d+)").matcher(o.serviceTarget);
			boolean people = m.find();
			Intent intent = new Intent(this, "4".equals(o.serviceType) ? ReserveSelectionCActivity.class : ReserveSpecialBActivity.class);
			intent.putExtra("orderId", o.orderId);
			intent.putExtra("cr", people ? Integer.parseInt(m.group(1)) : 0);
			intent.putExtra("et", people ? Integer.parseInt(m.group(2)) : 0);
			intent.putExtra("bookDate", o.bookingDate);
			if ("4".equals(o.serviceType)) {
				intent.putExtra("from", "OrderDetailActivity");
				intent.putExtra("orderdetail", o);
			} else if ("2".equals(o.serviceType)) {
				intent.putExtra("from", "orderdetail");
				intent.putExtra("serviceId", o.serviceId);
				intent.putExtra("serviceName", o.serviceContent);
				intent.putExtra("cover", o.cover);
				intent.putExtra("chargeLogo", o.chargeLogo);
				intent.putExtra("localId", o.localInfo.userId);
				intent.putExtra("localName", o.localInfo.nickName);
				intent.putExtra("localIcon", o.localInfo.icon);
				intent.putExtra("servicePrice", o.currentUnitPrice);
				intent.putExtra("serviceCity", o.serviceCity);
				intent.putExtra("serviceCityDesc", o.serviceCityDesc);
				intent.putExtra("serviceDuration", o.duration);
				intent.putExtra("startTime", o.startTime);
				intent.putExtra("mobile", o.mobile);
				intent.putExtra("address", o.address);
				intent.putExtra("bookingAreaId", o.districtId);
				intent.putExtra("bookingAreaName", o.districtName);
				intent.putExtra("linkMan", o.linkMan);
				intent.putExtra("sayContent", o.sayContent);
			} else {
				continue;
			}
			startActivity(intent);
			return;
		}
		ToastView toast = new ToastView(this, "暂无待付款订单");
		toast.show();
	}

	private ArrayList<ORDERDETAIL> localOrders() {
		return localTab == 0 ? iOrderModel.orders1 : localTab == 1 ? iOrderModel.orders2 : localTab == 2 ? iOrderModel.orders3
				: localTab == 3 ? iOrderModel.orders4 : iOrderModel.orders5;
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
		if (url.endsWith(ProtocolConst.ACCEPTORDER) || url.endsWith(ProtocolConst.REJECTORDER)) {
			if (orderDetailModel.responsePublic.res_code.equals("1")) {
				iOrderModel.dataServer(localTab + "");
			}
		} else if (url.endsWith(ProtocolConst.EVALUATIONDETAIL)) {
			String content = orderDetailModel.estimate.content;
			new ToastView(this, orderDetailModel.estimate.nickName + "：" + ("".equals(content) ? "暂无评价" : content)).show();
		}
		main_list.stopLoadMore();
		if (hostedAdapter != null) {
			hostedAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String userId = shared.getString("userId", "");
		if ("".equals(userId)) {
			main_user.setText("游客");
		} else {
			main_user.setText(shared.getString("nickname", "") + "（" + userId + "）");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_orders:
			jOrderModel.dataServer("1");
			break;
		case R.id.main_localorder:
			localTab = (localTab + 1) % LOCAL_TABS.length;
			walletTab = -1;
			((Button) v).setText("本地人订单：" + LOCAL_TABS[localTab]);
			hostedAdapter = new IndigeneOrderAdapter(this, localOrders(), orderDetailModel);
			main_list.setAdapter(hostedAdapter);
			iOrderModel.dataServer(localTab + "");
			break;
		case R.id.main_wallet:
			walletTab = (walletTab + 1) % WALLET_TABS.length;
			localTab = -1;
			((Button) v).setText("钱包：" + WALLET_NAMES[walletTab]);
			hostedAdapter = new MineWalletAdapter(this, walletTab == 0 ? walletModel.wallets1 : walletTab == 1 ? walletModel.wallets2 : walletModel.wallets3);
			main_list.setAdapter(hostedAdapter);
			walletModel.getFeeList(WALLET_TABS[walletTab]);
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
		if (localTab >= 0) {
			iOrderModel.dataMoreServer(localTab + "");
		} else if (walletTab >= 0) {
			walletModel.getFeeListMore(WALLET_TABS[walletTab]);
		} else {
			main_list.stopLoadMore();
		}
	}
}
