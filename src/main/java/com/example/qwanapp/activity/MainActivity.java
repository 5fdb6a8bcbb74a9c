/*
 * Runs the app's main screen as one XListView: the header holds every entry button, and below it
 * the screen swaps in whichever list the last entry chose. The choices are the publish lists, the
 * feed, messages, notifications, scenic spots, home lines or collected locals, user or local
 * orders, or wallet details. Each entry puts an adapter over a model's list and asks that model
 * for data. OnMessageResponse, registered on every model, matches each reply by URL and moves the
 * footer, the banner or the next request along. onLoadMore uses shown() to page only the list on
 * screen. Of orderTab, localTab and walletTab, at most one is non-negative at a time.
 */
package com.example.qwanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.edit.SetActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.mine.MinePublishList;
import com.example.qwanapp.activity.localorder.RefundActivity;
import com.example.qwanapp.activity.reserve.ReserveRentAActivity;
import com.example.qwanapp.activity.reserve.ReserveSelectionCActivity;
import com.example.qwanapp.activity.reserve.ReserveSpecialBActivity;
import com.example.qwanapp.adapter.IndigeneOrderAdapter;
import com.example.qwanapp.adapter.JOrderAdapter;
import com.example.qwanapp.model.ChargeModel;
import com.example.qwanapp.adapter.MineWalletAdapter;
import com.example.qwanapp.model.IOrderModel;
import com.example.qwanapp.model.JOrderModel;
import com.example.qwanapp.model.MineWalletModel;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.activity.find.MineFeedActivity;
import com.example.qwanapp.activity.find.PublishActivity;
import com.example.qwanapp.adapter.FindAdapter;
import com.example.qwanapp.adapter.NotifyAdapter;
import com.example.qwanapp.adapter.UserMessageAdapter;
import com.example.qwanapp.model.FindModel;
import com.example.qwanapp.model.NotifyModel;
import com.example.qwanapp.model.UserMessageModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.activity.edit.PersonalDetailsActivity;
import com.example.qwanapp.activity.edit.PersonalDetailsBActivity;
import com.example.qwanapp.activity.mine.MineHomeActivity;
import com.example.qwanapp.model.IntoIndigeneModel;
import com.example.qwanapp.model.MineModel;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.activity.home.QuwanCityActivity;
import com.example.qwanapp.activity.home.ScenicSpotList;
import com.example.qwanapp.adapter.HomeBannerAdapter;
import com.example.qwanapp.adapter.HomeLineAdapter;
import com.example.qwanapp.adapter.TwoTuijianAdapter;
import com.example.qwanapp.model.IndexModel;
import com.example.qwanapp.model.MineCollectModel;
import com.example.qwanapp.model.SelectionModel;
import com.external.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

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
	private Button main_login, main_set;
	private XListView main_list;
	private SharedPreferences shared;
	private MinePublishList publishList;
	private FindModel findModel;
	private FindAdapter findAdapter;
	/**
	 * "0" after main_find and "1" after main_focus; the FINDLIST reply uses it to pick
	 * travelDynamicListTJ or travelDynamicListGZ, and load-more pages the same type.
	 */
	private String findType = "0";
	// 消息(别人对我的动态的评论)与通知
	private UserMessageModel userMessageModel;
	private NotifyModel notifyModel;
	private UserMessageAdapter messageAdapter;
	private NotifyAdapter notifyAdapter;
	// The profile is opened once getUserData has refreshed the caches it reads. profileFrom: null
	// opens PersonalDetails; "" (a local) and "LocaleActivity" also load the local data, then open
	// PersonalDetailsB.
	private MineModel mineModel;
	private IntoIndigeneModel intoModel;
	private String profileFrom;
	/**
	 * True between the first and second USERDATA reply of a local's profile load; reset before
	 * PersonalDetailsB opens, so the next profile click starts again at the first step.
	 */
	private boolean localLoaded;
	private ViewPager main_banner;
	private SelectionModel selectionModel;
	private IndexModel indexModel;
	private MineCollectModel collectModel;
	/**
	 * Whether listAdapter shows collected locals rather than home lines; onResume passes it back
	 * to showList to keep that choice.
	 */
	private boolean collectShown;
	private ScenicSpotList scenicSpots;
	/**
	 * The default list; OnMessageResponse calls notifyDataSetChanged on it after every reply, and
	 * the first onResume creates it.
	 */
	private BaseAdapter listAdapter;
	// 本地人订单(五个标签)与钱包明细(全部/提现/充值)：再点一次入口换下一个标签
	private static final String[] LOCAL_TABS = { "全部", "待确认", "进行中", "待评价", "退款" };
	private static final String[] WALLET_TABS = { "all", "withdraw", "charge" }, WALLET_NAMES = { "全部", "提现", "充值" };
	private JOrderModel jOrderModel;
	private IOrderModel iOrderModel;
	private OrderDetailModel orderDetailModel;
	private MineWalletModel walletModel;
	/**
	 * -1 means the list is not shown; each click on its entry adds one modulo the tab count, so -1
	 * becomes 0 and the last tab wraps to 0.
	 */
	private int localTab = -1, walletTab = -1;
	/**
	 * The adapter of whichever order, local-order or wallet tab was opened last; onLoadMore pages
	 * it only while it is the list on screen.
	 */
	private BaseAdapter hostedAdapter;
	// 我的订单(五个标签)：再点一次入口换下一个标签；钱包：余额与银行卡、绑卡、提现、充值
	private static final String[] ORDER_TABS = { "全部", "待付款", "进行中", "待评价", "退款" };
	/**
	 * Stays -1 until the first "my orders" click; from then on each onResume re-requests this tab.
	 */
	private int orderTab = -1;
	private View main_wallet_bar;
	private TextView main_account;
	private EditText main_card, main_amount;
	private ChargeModel chargeModel;
	private IWXAPI msgApi;
	/**
	 * Set when a charge is sent to WeChat; the next onResume clears it and checks the payment
	 * once.
	 */
	private boolean isWechatPay = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// These prefs hold userId, nickname, userType and serviceCity, which the screen reads
		// later.
		shared = getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText(getString(R.string.app_name));
		findViewById(R.id.top_view_back).setVisibility(View.GONE);

		// Inflated without a parent and added as the list's header, so all entry buttons scroll
		// above whichever list is hosted.
		View head = LayoutInflater.from(this).inflate(R.layout.activity_main_head, null);
		main_user = (TextView) head.findViewById(R.id.main_user);
		main_login = (Button) head.findViewById(R.id.main_login);
		main_login.setOnClickListener(this);
		main_set = (Button) head.findViewById(R.id.main_set);
		main_set.setOnClickListener(this);
		main_list = (XListView) findViewById(R.id.main_list);
		main_list.addHeaderView(head);
		// OnMessageResponse later passes count >= total as the second argument; false here leaves
		// loading more open.
		main_list.setPullLoadEnable(true, false);
		// Pull-to-refresh stays off, which is why onRefresh has no body.
		main_list.setPullRefreshEnable(false);
		main_list.setXListViewListener(this, 1);
		// With a header added, the list wraps even a null adapter, so shown() returns null and the
		// first onResume installs the home list.
		main_list.setAdapter(null);
		// Drives main_list for the eight publish entries; onLoadMore asks it first and stops if it
		// took the request.
		publishList = new MinePublishList(this, main_list);
		for (int id : new int[] { R.id.main_cars, R.id.main_addcar, R.id.main_lines, R.id.main_mylines, R.id.main_services, R.id.main_publish, R.id.main_specials, R.id.main_tese }) {
			head.findViewById(id).setOnClickListener(this);
		}
		for (int id : new int[] {R.id.main_find, R.id.main_focus, R.id.main_release, R.id.main_minefeed}) {
			head.findViewById(id).setOnClickListener(this);
		}
		findModel = new FindModel(this);
		findModel.addResponseListener(this);
		head.findViewById(R.id.main_message).setOnClickListener(this);
		head.findViewById(R.id.main_notify).setOnClickListener(this);
		userMessageModel = new UserMessageModel(this);
		userMessageModel.addResponseListener(this);
		notifyModel = new NotifyModel(this);
		notifyModel.addResponseListener(this);
		for (int id : new int[] {R.id.main_profile, R.id.main_locale, R.id.main_minehome, R.id.main_realname}) {
			head.findViewById(id).setOnClickListener(this);
		}
		mineModel = new MineModel(this);
		mineModel.addResponseListener(this);
		intoModel = new IntoIndigeneModel(this);
		intoModel.addResponseListener(this);
		head.findViewById(R.id.main_home).setOnClickListener(this);
		head.findViewById(R.id.main_city).setOnClickListener(this);
		head.findViewById(R.id.main_scenic).setOnClickListener(this);
		// Shares main_list like publishList; onLoadMore asks it second.
		scenicSpots = new ScenicSpotList(this, main_list);
		head.findViewById(R.id.main_collect).setOnClickListener(this);
		main_banner = (ViewPager) head.findViewById(R.id.main_banner);
		selectionModel = new SelectionModel(this);
		selectionModel.addResponseListener(this);
		indexModel = new IndexModel(this);
		indexModel.addResponseListener(this);
		collectModel = new MineCollectModel(this);
		collectModel.addResponseListener(this);
		for (int id : new int[] { R.id.main_orders, R.id.main_localorder, R.id.main_wallet }) {
			head.findViewById(id).setOnClickListener(this);
		}
		// Every model below reports to this activity, so OnMessageResponse has to tell the replies
		// apart by URL and by which model's fields changed.
		jOrderModel = new JOrderModel(this, 1);
		jOrderModel.addResponseListener(this);
		iOrderModel = new IOrderModel(this, 0);
		iOrderModel.addResponseListener(this);
		orderDetailModel = new OrderDetailModel(this);
		orderDetailModel.addResponseListener(this);
		walletModel = new MineWalletModel(this);
		walletModel.addResponseListener(this);
		main_wallet_bar = head.findViewById(R.id.main_wallet_bar);
		main_account = (TextView) head.findViewById(R.id.main_account);
		main_card = (EditText) head.findViewById(R.id.main_card);
		main_amount = (EditText) head.findViewById(R.id.main_amount);
		for (int id : new int[] { R.id.main_bindcard, R.id.main_withdraw, R.id.main_charge }) {
			head.findViewById(id).setOnClickListener(this);
		}
		chargeModel = new ChargeModel(this);
		chargeModel.addResponseListener(this);
		// Used only to hand the PayReq built from a CHARGE reply to WeChat.
		msgApi = WXAPIFactory.createWXAPI(this, ErrorCodeConst.WXPAYID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty userId means a guest: the login button shows, the settings button hides and the
		// name reads as a guest.
		String userId = shared.getString("userId", "");
		main_login.setVisibility("".equals(userId) ? View.VISIBLE : View.GONE);
		main_set.setVisibility("".equals(userId) ? View.GONE : View.VISIBLE);
		if ("".equals(userId)) {
			main_user.setText("游客");
		} else {
			// The nickname is read under "nickname", then "nickName", then "" as the fallback; the
			// id follows it in full-width brackets.
			main_user.setText(shared.getString("nickname", shared.getString("nickName", "")) + "（" + userId + "）");
		}
		publishList.reload();
		// 从微信回来：查询充值的支付状态
		if (isWechatPay) {
			// Cleared before the check, so a later resume does not query the same payment again.
			isWechatPay = false;
			// Only errCode "0" in the pay_token prefs leads to a status query for the charge's
			// outTradeNo; any other value, including none, shows "not completed".
			if ("0".equals(getSharedPreferences("pay_token", Context.MODE_PRIVATE).getString("errCode", ""))) {
				chargeModel.payStatus("1", chargeModel.wechatDetail.outTradeNo);
			} else {
				new ToastView(this, "充值未完成").show();
			}
		}
		// Refreshes the open order tab each time the screen returns from another activity.
		if (orderTab >= 0) {
			jOrderModel.dataServer(orderTab + "");
		}
		// Reinstalls the default list only when nothing or the default list is showing; any other
		// hosted list stays as it was left.
		if (shown() == null || shown() == listAdapter) {
			showList(collectShown);
		}
	}

	// The home lines under the banners (reloaded for the chosen city), or the collected locals.
	private void showList(boolean collect) {
		collectShown = collect;
		// The banner stays hidden until an INDEX reply arrives while home lines are showing and it
		// carries at least one banner.
		main_banner.setVisibility(View.GONE);
		if (collect) {
			// The adapter wraps the model's list before the request, so the refresh at the end of
			// OnMessageResponse shows the reply.
			listAdapter = new TwoTuijianAdapter(this, collectModel.collect_list);
			collectModel.dataListServer();
		} else {
			listAdapter = new HomeLineAdapter(this, selectionModel.selections);
			selectionModel.dataListServer();
			indexModel.indexServer();
		}
		main_list.setAdapter(listAdapter);
	}

	/**
	 * An empty total counts as 0, so a comparison like size < parse(total) stops paging when the
	 * backend gave no count; "12" gives 12.
	 */
	private static int parse(String total) {
		return "".equals(total) ? 0 : Integer.parseInt(total);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_cars: case R.id.main_addcar: case R.id.main_lines: case R.id.main_mylines:
		case R.id.main_services: case R.id.main_publish: case R.id.main_specials: case R.id.main_tese:
			// The eight publish entries are handled by MinePublishList.
			publishList.onClick(v.getId());
			break;
		case R.id.main_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.main_set:
			startActivity(new Intent(this, SetActivity.class));
			break;
		case R.id.main_find:
		case R.id.main_focus:
			// Set before the request, because the FINDLIST reply reads it to choose the list.
			findType = v.getId() == R.id.main_find ? "0" : "1";
			findModel.findList(findType);
			break;
		case R.id.main_release:
			// The travel tags PublishActivity offers come with the feed's reply.
			final FindModel tagModel = new FindModel(this);
			// A separate FindModel whose only listener is this one, so the reply opens
			// PublishActivity without replacing the feed; it opens on any reply, without checking
			// res_code.
			tagModel.addResponseListener(new BusinessResponse() {
				@Override
				public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
					startActivity(new Intent(MainActivity.this, PublishActivity.class).putExtra("travelTagList", tagModel.travelTagList));
				}
			});
			tagModel.findList("0");
			break;
		case R.id.main_minefeed:
			startActivity(new Intent(this, MineFeedActivity.class));
			break;
		case R.id.main_message:
			// A fresh adapter is made on each click over the model's own list; the banner hides
			// and the footer re-enables before the request.
			messageAdapter = new UserMessageAdapter(this, userMessageModel.uMessage_list);
			main_banner.setVisibility(View.GONE);
			main_list.setPullLoadEnable(true, false);
			main_list.setAdapter(messageAdapter);
			userMessageModel.dataListServer();
			break;
		case R.id.main_notify:
			notifyAdapter = new NotifyAdapter(this, notifyModel.notifies);
			main_banner.setVisibility(View.GONE);
			main_list.setPullLoadEnable(true, false);
			main_list.setAdapter(notifyAdapter);
			notifyModel.dataServer();
			break;
		case R.id.main_profile:
			// A userType of "L" starts the local flow (profileFrom ""); anything else leaves null,
			// so the first USERDATA reply opens PersonalDetails directly.
			profileFrom = "L".equals(shared.getString("userType", "")) ? "" : null;
			mineModel.getUserData("userId");
			break;
		case R.id.main_locale:
			// The COMPLETEDATA reply decides whether the local profile flow starts.
			intoModel.getData();
			break;
		case R.id.main_minehome:
			startActivity(new Intent(this, MineHomeActivity.class));
			break;
		case R.id.main_realname:
			new ShareDialog(this).realnameDialog("实名认证", "完成实名认证，出行更安心", "取消", "去认证");
			break;
		case R.id.main_home:
			showList(false);
			break;
		case R.id.main_city:
			startActivity(new Intent(this, QuwanCityActivity.class));
			break;
		case R.id.main_scenic:
			// Only the banner is hidden here; ScenicSpotList sets up the list itself.
			main_banner.setVisibility(View.GONE);
			scenicSpots.show();
			break;
		case R.id.main_collect:
			showList(true);
			break;
		case R.id.main_orders:
			// For example, -1 becomes 0 (all) on the first click and 4 (refunds) wraps to 0.
			orderTab = (orderTab + 1) % ORDER_TABS.length;
			// Clearing the other tabs makes hostedTotal and onLoadMore pick the user-order totals
			// and requests.
			localTab = walletTab = -1;
			main_wallet_bar.setVisibility(View.GONE);
			((Button) v).setText("我的订单：" + ORDER_TABS[orderTab]);
			// The adapter's row buttons come back to this onClick as R.id.inorder_item_intdetail,
			// with the row's ORDERDETAIL as their tag.
			hostedAdapter = new JOrderAdapter(this, userOrders(), this);
			main_list.setPullLoadEnable(true, false);
			main_list.setAdapter(hostedAdapter);
			jOrderModel.dataServer(orderTab + "");
			break;
		case R.id.inorder_item_intdetail:
			ORDERDETAIL order = (ORDERDETAIL) v.getTag();
			// An empty localOrderStatus resumes payment; "1" or "3" opens a refund with the
			// order's id and total price; any other status does nothing.
			if ("".equals(order.localOrderStatus)) {
				payOrder(order);
			} else if ("1".equals(order.localOrderStatus) || "3".equals(order.localOrderStatus)) {
				startActivity(new Intent(this, RefundActivity.class).putExtra("orderId", order.orderId).putExtra("totalPrice", order.totalPrice));
			}
			break;
		case R.id.main_localorder:
			localTab = (localTab + 1) % LOCAL_TABS.length;
			walletTab = orderTab = -1;
			main_wallet_bar.setVisibility(View.GONE);
			((Button) v).setText("本地人订单：" + LOCAL_TABS[localTab]);
			// The adapter gets orderDetailModel, whose accept, reject and evaluation replies reach
			// OnMessageResponse through this activity.
			hostedAdapter = new IndigeneOrderAdapter(this, localOrders(), orderDetailModel);
			main_list.setPullLoadEnable(true, false);
			main_list.setAdapter(hostedAdapter);
			iOrderModel.dataServer(localTab + "");
			break;
		case R.id.main_wallet:
			walletTab = (walletTab + 1) % WALLET_TABS.length;
			localTab = orderTab = -1;
			// The bar with balance, card and amount shows only for wallet tabs, and account info
			// is re-requested on every click.
			main_wallet_bar.setVisibility(View.VISIBLE);
			walletModel.getAccountInfo();
			((Button) v).setText("钱包：" + WALLET_NAMES[walletTab]);
			// Tab 0 ("all") lists wallets1, tab 1 (withdraw) wallets2 and tab 2 (charge) wallets3.
			hostedAdapter = new MineWalletAdapter(this, walletTab == 0 ? walletModel.wallets1 : walletTab == 1 ? walletModel.wallets2 : walletModel.wallets3);
			main_list.setPullLoadEnable(true, false);
			main_list.setAdapter(hostedAdapter);
			walletModel.getFeeList(WALLET_TABS[walletTab]);
			break;
		case R.id.main_bindcard:
			// A successful BANDCARD reply reloads the account info so the new card shows.
			walletModel.bandBank(main_card.getText().toString().trim());
			break;
		case R.id.main_withdraw:
			// Withdraws the trimmed amount to the bankCard from the last ACCOUNTINFO reply;
			// success leads to a WITHDRAW reply, then a status query, then a toast and a reload.
			walletModel.withdraw(main_amount.getText().toString().trim(), walletModel.account.bankCard, "");
			break;
		case R.id.main_charge:
			// A successful CHARGE reply builds the WeChat PayReq; the result is checked in
			// onResume.
			chargeModel.wechatCharge(main_amount.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	// 我的订单：待付款的订单回到确认订单页(按小时服务回到预约页)继续支付
	private void payOrder(ORDERDETAIL o) {
		// A target like "成人2 儿童1" gives cr = 2 and et = 1; with no match both extras are 0.
		Matcher m = Pattern.compile("成人(\\d+) 儿童(\\d+)").matcher(o.serviceTarget);
		boolean people = m.find();
		// serviceType "4" resumes at ReserveSelectionC, "1" at ReserveRentA, and any other value
		// at ReserveSpecialB.
		Intent intent = new Intent(this, "4".equals(o.serviceType) ? ReserveSelectionCActivity.class
				: "1".equals(o.serviceType) ? ReserveRentAActivity.class : ReserveSpecialBActivity.class);
		intent.putExtra("orderId", o.orderId);
		intent.putExtra("cr", people ? Integer.parseInt(m.group(1)) : 0);
		intent.putExtra("et", people ? Integer.parseInt(m.group(2)) : 0);
		intent.putExtra("bookDate", o.bookingDate);
		// Type "4" gets the whole ORDERDETAIL; the other two screens get its fields one extra at a
		// time.
		if ("4".equals(o.serviceType)) {
			intent.putExtra("from", "OrderDetailActivity");
			intent.putExtra("orderdetail", o);
		} else {
			intent.putExtra("from", "orderdetail");
			intent.putExtra("serviceSchedule", "");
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
		}
		startActivity(intent);
	}

	private ArrayList<ORDERDETAIL> userOrders() {
		// Tabs 0 to 3 map to orders1 to orders4; any other value, including 4, gives orders5.
		return orderTab == 0 ? jOrderModel.orders1 : orderTab == 1 ? jOrderModel.orders2 : orderTab == 2 ? jOrderModel.orders3
				: orderTab == 3 ? jOrderModel.orders4 : jOrderModel.orders5;
	}

	private ArrayList<ORDERDETAIL> localOrders() {
		// Same mapping as userOrders, over the local-order model.
		return localTab == 0 ? iOrderModel.orders1 : localTab == 1 ? iOrderModel.orders2 : localTab == 2 ? iOrderModel.orders3
				: localTab == 3 ? iOrderModel.orders4 : iOrderModel.orders5;
	}

	/** The count the backend gives for the hosted tab's whole list. */
	private String hostedTotal() {
		// Checks user orders, then local orders, then the wallet, the same order onLoadMore uses;
		// for example localTab 2 returns iOrderModel.totalResult3.
		if (orderTab >= 0) {
			return new String[] { jOrderModel.totalResult1, jOrderModel.totalResult2, jOrderModel.totalResult3, jOrderModel.totalResult4, jOrderModel.totalResult5 }[orderTab];
		} else if (localTab >= 0) {
			return new String[] { iOrderModel.totalResult1, iOrderModel.totalResult2, iOrderModel.totalResult3, iOrderModel.totalResult4, iOrderModel.totalResult5 }[localTab];
		}
		return new String[] { walletModel.totalResult1, walletModel.totalResult2, walletModel.totalResult3 }[walletTab];
	}

	/** The list that main_list shows now, under its header. */
	private ListAdapter shown() {
		// Because a header is added, the list holds a HeaderViewListAdapter; unwrapping it lets
		// the identity checks compare against this activity's adapters.
		return ((HeaderViewListAdapter) main_list.getAdapter()).getWrappedAdapter();
	}


	@Override
	public void onRefresh(int id) {
	}

	@Override
	public void onLoadMore(int id) {
		// Order matters: the publish lists and scenic spots claim the request first, then each
		// branch acts only if its adapter is the one on screen.
		if (publishList.loadMore()) {
			return;
		}
		if (scenicSpots.loadMore()) {
			return;
		}
		// Pages only while fewer items are held than the backend total; an empty total skips
		// paging.
		if (findAdapter != null && shown() == findAdapter && !"".equals(findModel.totalResult) && findAdapter.mDataList.size() < Integer.parseInt(findModel.totalResult)) {
			findModel.findListMore(findType);
			return;
		}
		// For example, 20 messages held with a total of "35" fetch more, while 35 of 35 falls
		// through to stopLoadMore.
		if (messageAdapter != null && shown() == messageAdapter && userMessageModel.uMessage_list.size() < parse(userMessageModel.totalResult)) {
			userMessageModel.dataListMoreServer();
			return;
		}
		if (notifyAdapter != null && shown() == notifyAdapter && notifyModel.notifies.size() < parse(notifyModel.totalResult)) {
			notifyModel.dataMoreServer();
			return;
		}
		// Pages the model chosen by the same tab order as hostedTotal; the wallet uses the type
		// string of its tab.
		if (hostedAdapter != null && shown() == hostedAdapter && hostedAdapter.getCount() < parse(hostedTotal())) {
			if (orderTab >= 0) {
				jOrderModel.dataMoreServer(orderTab + "");
			} else if (localTab >= 0) {
				iOrderModel.dataMoreServer(localTab + "");
			} else {
				walletModel.getFeeListMore(WALLET_TABS[walletTab]);
			}
			return;
		}
		// Home lines and collected locals page without comparing against a total.
		if (shown() == listAdapter) {
			if (collectShown) {
				collectModel.dataListMoreServer();
			} else {
				selectionModel.dataListMoreServer();
			}
			return;
		}
		// Nothing on screen can page, so only the footer's loading state is reset.
		main_list.stopLoadMore();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
		// A successful COMPLETEDATA with localCheckStatus "2" only shows a toast; any other status
		// starts the profile flow marked "LocaleActivity".
		if (url.endsWith(ProtocolConst.COMPLETEDATA) && ErrorCodeConst.ResponseSucceed.equals(intoModel.responsePublic.res_code)) {
			if ("2".equals(intoModel.localCheckStatus)) {
				new ToastView(this, "您已是本地人").show();
			} else {
				profileFrom = "LocaleActivity";
				mineModel.getUserData("userId");
			}
		} else if (url.endsWith(ProtocolConst.USERDATA) && ErrorCodeConst.ResponseSucceed.equals(mineModel.responsePublic.res_code)) {
			if (profileFrom == null) {
				startActivity(new Intent(this, PersonalDetailsActivity.class));
			} else if (!localLoaded) {
				localLoaded = true;
				mineModel.getUserData("localId");
			} else {
				localLoaded = false;
				Intent intent = new Intent(this, PersonalDetailsBActivity.class);
				intent.putExtra("from", profileFrom);
				// A local's own flow passes their serviceCity; the LocaleActivity flow passes the
				// areaId saved in the quwanCity prefs.
				intent.putExtra("areaId", "".equals(profileFrom) ? shared.getString("serviceCity", "")
						: getSharedPreferences("quwanCity", Context.MODE_PRIVATE).getString("areaId", ""));
				startActivity(intent);
			}
		} else if (url.endsWith(ProtocolConst.FINDLIST) && findModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			// The feed adapter is rebuilt and installed only on a successful reply, over the list
			// that findType chose.
			findAdapter = new FindAdapter(this, "0".equals(findType) ? findModel.travelDynamicListTJ : findModel.travelDynamicListGZ);
			main_banner.setVisibility(View.GONE);
			main_list.setPullLoadEnable(true, false);
			main_list.setAdapter(findAdapter);
		} else if (url.endsWith(ProtocolConst.USERMESSAGE) && shown() == messageAdapter) {
			// The second argument becomes true once the held count reaches the total; for example,
			// 35 of "35".
			main_list.setPullLoadEnable(true, messageAdapter.getCount() >= parse(userMessageModel.totalResult));
			messageAdapter.notifyDataSetChanged();
		} else if (url.endsWith(ProtocolConst.NOTIFY) && shown() == notifyAdapter) {
			main_list.setPullLoadEnable(true, notifyAdapter.getCount() >= parse(notifyModel.totalResult));
			notifyAdapter.notifyDataSetChanged();
		} else if (url.endsWith(ProtocolConst.ACCEPTORDER) || url.endsWith(ProtocolConst.REJECTORDER)) {
			if (orderDetailModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
				// A successful accept or reject reloads the open local-order tab.
				iOrderModel.dataServer(localTab + "");
			}
		} else if (url.endsWith(ProtocolConst.EVALUATIONDETAIL)) {
			String content = orderDetailModel.estimate.content;
			// Shows the reviewer's nickname with the review, or "no review yet" when the content
			// is empty.
			new ToastView(this, orderDetailModel.estimate.nickname + "：" + ("".equals(content) ? "暂无评价" : content)).show();
		} else if (url.endsWith(ProtocolConst.INDEX) && indexModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed) && !collectShown && shown() == listAdapter) {
			main_banner.setAdapter(new HomeBannerAdapter(this, indexModel.banners));
			main_banner.setVisibility(indexModel.banners.size() > 0 ? View.VISIBLE : View.GONE);
		} else if (url.endsWith(ProtocolConst.SELECTION) && !collectShown && shown() == listAdapter) {
			main_list.setPullLoadEnable(true, selectionModel.selections.size() >= parse(selectionModel.totalCount));
		} else if ((url.endsWith(ProtocolConst.USERORDER) || url.endsWith(ProtocolConst.FEELIST)) && hostedAdapter != null && shown() == hostedAdapter) {
			// Order and fee-list replies move the footer only while the hosted adapter is on
			// screen.
			main_list.setPullLoadEnable(true, hostedAdapter.getCount() >= parse(hostedTotal()));
		} else if (url.endsWith(ProtocolConst.COLLECT) && collectShown) {
			main_list.setPullLoadEnable(true, collectModel.collect_list.size() >= parse(collectModel.totalResult));
		} else if (url.endsWith(ProtocolConst.ACCOUNTINFO) && walletModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			main_account.setText("余额：¥" + walletModel.account.balance + "元  银行卡：" + walletModel.account.bankCard);
		} else if (url.endsWith(ProtocolConst.BANDCARD) && walletModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			walletModel.getAccountInfo();
		} else if (url.endsWith(ProtocolConst.WITHDRAWSTATUS) && walletModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			new ToastView(this, "提现" + walletModel.drawStatus.resultCodeDesc).show();
			walletModel.getAccountInfo();
			if (walletTab >= 0) {
				walletModel.getFeeList(WALLET_TABS[walletTab]);
			}
		} else if (url.endsWith(ProtocolConst.WITHDRAW) && walletModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			walletModel.withdrawStatus(walletModel.draw.outTradeNo);
		} else if (url.endsWith(ProtocolConst.CHARGE) && chargeModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			// Set before sendReq, so the onResume after returning from WeChat checks the payment.
			isWechatPay = true;
			PayReq request = new PayReq();
			request.appId = chargeModel.wechatDetail.appid;
			request.partnerId = chargeModel.wechatDetail.partnerid;
			request.prepayId = chargeModel.wechatDetail.prepayid;
			request.nonceStr = chargeModel.wechatDetail.nonceStr;
			request.timeStamp = chargeModel.wechatDetail.timestamp;
			request.packageValue = chargeModel.wechatDetail.packageValue;
			request.sign = chargeModel.wechatDetail.sign;
			msgApi.sendReq(request);
		} else if (url.endsWith(ProtocolConst.PAYSTATUS) && chargeModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			// Only trade_state "SUCCESS" counts as charged; either way the balance and the open
			// wallet tab are reloaded.
			new ToastView(this, "SUCCESS".equals(chargeModel.payStatus.trade_state) ? "充值成功" : "充值未完成").show();
			walletModel.getAccountInfo();
			if (walletTab >= 0) {
				walletModel.getFeeList(WALLET_TABS[walletTab]);
			}
		}
		// Runs after every reply, matched or not: the footer stops loading, and both the default
		// and the hosted adapter are redrawn.
		main_list.stopLoadMore();
		listAdapter.notifyDataSetChanged();
		if (hostedAdapter != null) {
			hostedAdapter.notifyDataSetChanged();
		}
	}
}
