/*
 * Part of the stand-in backend for the app's HTTP API (stubs/server).
 * Order paths: booking (createOrder), paying from the balance or by WeChat Pay, the order lists of
 * both sides, accepting and refusing, refunds, and the wallet (ledger, bank card, withdrawals,
 * charges).
 *
 * Tables: "orders" (one ORDERDETAIL-shaped row per order plus userId, localId, payStatus,
 * payTime, refund fields), "ledger" (one WALLET-shaped row per money movement plus userId and
 * delta, the change to the balance), "payments" (WeChat Pay records {outTradeNo, kind "order" or
 * "charge", orderId, userId, amount, trade_state, applied}). WeChat Pay is a billing service that
 * is absent here: a payment stays "NOTPAY" unless code among the tests marks it "SUCCESS". The
 * balance is the sum of the user's ledger deltas and starts at 0.
 */
package com.example.qwanapp.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the order and wallet request paths that register binds on the Server: each handler reads
 * the logged-in user and the fields through Request, finds and edits Store rows in place, ends a
 * bad case with a Fail, and returns a Server.ok reply whose data mostly comes from detail. An
 * order moves from payStatus "0" to "1" with localOrderStatus "1" (waiting), then to "3"
 * (accepted), "2" (refused) or "8" (refunded). No balance is stored: each payment, refund,
 * withdrawal or credited charge adds a ledger row, and balance sums their deltas. A WeChat payment
 * changes nothing until getPaymentStatus finds it marked SUCCESS, and the applied flag makes that
 * take effect once.
 */
public class OrderRoutes
{
	public static final String ORDERS = "orders";
	public static final String LEDGER = "ledger";
	public static final String PAYMENTS = "payments";
	/** The app id the app registers with the WeChat SDK. */
	static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	static final String WECHAT_PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";
	private static final long ACCEPT_WINDOW_MS = 24L * 60 * 60 * 1000;

	public static void register(Server server)
	{
		server.route("app/order/createOrder", OrderRoutes::createOrder);
		server.route("app/order/doAccountPay", OrderRoutes::doAccountPay);
		server.route("app/order/doWechatPay", OrderRoutes::doWechatPay);
		server.route("app/order/getPaymentStatus", OrderRoutes::getPaymentStatus);
		server.route("app/order/queryOrderList", OrderRoutes::queryOrderList);
		server.route("app/order/getOrderDetail", OrderRoutes::getOrderDetail);
		server.route("app/order/acceptOrder", OrderRoutes::acceptOrder);
		server.route("app/order/refuseOrder", OrderRoutes::refuseOrder);
		server.route("app/order/getEvaluationDetail", OrderRoutes::getEvaluationDetail);
		server.route("app/order/applyRefund", OrderRoutes::applyRefund);
		server.route("app/order/getRefundOrderDetail", OrderRoutes::getRefundOrderDetail);
		server.route("app/account/queryFeeList", OrderRoutes::queryFeeList);
		server.route("app/account/getAccountInfo", OrderRoutes::getAccountInfo);
		server.route("app/account/addBankCard", OrderRoutes::addBankCard);
		server.route("app/account/withdraw", OrderRoutes::withdraw);
		server.route("app/account/queryWithdrawStatus", OrderRoutes::queryWithdrawStatus);
		server.route("app/account/charge", OrderRoutes::charge);
	}

	// ---- orders

	/**
	 * orderId ("" = new, else an unpaid order of the caller), localUserId, serviceId, mobile,
	 * bookingDate (","-joined dates), startTime, duration (hours), serviceTarget ("成人N 儿童M"),
	 * bookingAreaId, sayContent, totalPrice (the client's sum; the server computes its own),
	 * address, linkMan. The order is saved unpaid; values may be empty (the back dialog saves
	 * whatever was typed).
	 */
	static JSONObject createOrder(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		String orderId = req.trimmed("orderId");
		JSONObject order;
		if (orderId.isEmpty())
		{
			order = new JSONObject();
			order.put("orderId", req.store.nextId());
			order.put("orderNo", Store.now("yyyyMMddHHmmss") + order.getString("orderId"));
			order.put("userId", user.getString("userId"));
			order.put("payStatus", "0");
			order.put("localOrderStatus", "");
			order.put("createTime", Store.now());
		}
		else
		{
			order = ownOrder(req, orderId);
			if (!"0".equals(order.optString("payStatus")))
			{
				throw new Fail("订单已支付，不能修改");
			}
		}
		String serviceId = req.required("serviceId", "服务不存在");
		String[] kinds = { "services", "specials", "lineServices" };
		String[] types = { "1", "2", "4" };
		JSONObject service = null;
		String serviceType = "";
		for (int i = 0; i < kinds.length && service == null; i++)
		{
			service = req.store.find(kinds[i], "serviceId", serviceId);
			serviceType = types[i];
		}
		if (service == null)
		{
			throw new Fail("服务不存在");
		}
		if ("2".equals(service.optString("checkStatus")) || "0".equals(service.optString("showStatus")))
		{
			throw new Fail("该服务已下架");
		}
		String localId = service.optString("localId", service.optString("localUserId"));
		if (localId.isEmpty() || req.store.user(localId) == null)
		{
			throw new Fail("服务者不存在");
		}
		if (localId.equals(user.getString("userId")))
		{
			throw new Fail("不能预约自己的服务");
		}
		String bookingDate = String.join(",", req.list("bookingDate"));
		String target = req.trimmed("serviceTarget");
		String duration = req.trimmed("duration");
		int people = count(target, "成人") + count(target, "儿童");
		int days = req.list("bookingDate").size();
		String chargeLogo = service.optString("chargeLogo");
		double price = money(service.optString("price"));
		double otherPrice = 0;
		double total;
		String unit;
		String content;
		String cover;
		if ("1".equals(serviceType))
		{
			// An hourly service: price per hour for each booked date.
			total = price * money(duration) * days;
			unit = "元/小时";
			List<String> names = new ArrayList<String>();
			JSONArray contents = service.optJSONArray("serviceContentList");
			for (int i = 0; contents != null && i < contents.length(); i++)
			{
				names.add(contents.getJSONObject(i).optString("contentName"));
			}
			content = names.isEmpty() ? service.optString("serviceContent") : String.join("、", names);
			cover = req.store.user(localId).optString("icon");
			chargeLogo = "";
		}
		else if ("2".equals(serviceType))
		{
			// A special: "t" price per day, "p" price per person and day.
			total = "p".equals(chargeLogo) ? price * people * days : price * days;
			unit = "p".equals(chargeLogo) ? "元/人" : "元/天";
			content = service.optString("serviceContent", service.optString("serviceName"));
			cover = firstOf(service, "cover", "images");
			duration = service.optString("serviceDuration", duration);
		}
		else
		{
			// A line: "t" one price for the whole line, "p" price per person; other fees per person.
			otherPrice = money(service.optString("otherPrice"));
			total = ("p".equals(chargeLogo) ? price * people : price) + otherPrice * people;
			unit = "p".equals(chargeLogo) ? "元/人" : "元";
			content = service.optString("name");
			cover = firstOf(service, "covers", "images");
			duration = service.optString("duration", duration);
			for (String key : Arrays.asList("carModel", "carLevel", "carLoad", "luggageSpace", "otherPriceDesc"))
			{
				order.put(key, service.optString(key));
			}
		}
		String serviceCity = service.optString("serviceCity");
		if (serviceCity.isEmpty())
		{
			serviceCity = req.store.user(localId).optString("serviceCity");
		}
		order.put("localId", localId);
		order.put("serviceId", serviceId);
		order.put("serviceType", serviceType);
		order.put("serviceContent", content);
		order.put("cover", cover);
		order.put("chargeLogo", chargeLogo);
		order.put("currentUnitPrice", format(price));
		order.put("unit", unit);
		// "0" when there is none: the app hides the other-fee row only for "0" or ""
		order.put("otherPrice", otherPrice == 0 ? "0" : format(otherPrice));
		order.put("totalPrice", format(total));
		order.put("duration", duration);
		order.put("bookingDate", bookingDate);
		order.put("startTime", req.trimmed("startTime"));
		order.put("serviceTarget", target);
		order.put("linkMan", req.trimmed("linkMan"));
		order.put("mobile", req.trimmed("mobile"));
		order.put("address", req.trimmed("address"));
		order.put("districtId", req.trimmed("bookingAreaId"));
		order.put("districtName", req.store.areaName(req.trimmed("bookingAreaId")));
		order.put("serviceCity", serviceCity);
		order.put("serviceCityDesc", req.store.areaName(serviceCity));
		order.put("sayContent", req.trimmed("sayContent"));
		if (orderId.isEmpty())
		{
			req.store.table(ORDERS).add(order);
		}
		JSONObject out = Server.ok("订单已保存");
		out.put("data", detail(req.store, order));
		return out;
	}

	/**
	 * orderId of the caller's unpaid order: pays it from the balance.
	 */
	static JSONObject doAccountPay(Request req) throws JSONException
	{
		JSONObject order = unpaidOrder(req);
		double total = money(order.optString("totalPrice"));
		String userId = order.getString("userId");
		if (balance(req.store, userId) < total)
		{
			throw new Fail("余额不足，请选择其他支付方式");
		}
		ledger(req.store, userId, "1", "支付", "余额", "success", "支付成功", -total, order.getString("orderId"));
		paid(order, "余额");
		JSONObject out = Server.ok("支付成功");
		out.put("data", detail(req.store, order));
		return out;
	}

	/**
	 * orderId, orderNo, payType: opens a WeChat Pay payment for the caller's unpaid order.
	 */
	static JSONObject doWechatPay(Request req) throws JSONException
	{
		JSONObject order = unpaidOrder(req);
		JSONObject payment = payment(req.store, "order", order.getString("userId"), order.optString("totalPrice"));
		payment.put("orderId", order.getString("orderId"));
		JSONObject out = Server.ok("下单成功");
		out.put("data", wechatData(payment));
		return out;
	}

	/**
	 * paymentPlatform ("1" = WeChat), outTradeNo: the payment's trade_state. The first time a
	 * payment is seen paid, its effect is applied: the order is paid, or the charge is credited.
	 */
	static JSONObject getPaymentStatus(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		JSONObject payment = req.store.find(PAYMENTS, "outTradeNo", req.required("outTradeNo"));
		if (payment == null || !payment.optString("userId").equals(user.getString("userId")))
		{
			throw new Fail("支付记录不存在");
		}
		if ("SUCCESS".equals(payment.optString("trade_state")) && !payment.optBoolean("applied"))
		{
			payment.put("applied", true);
			double amount = money(payment.optString("amount"));
			if ("charge".equals(payment.optString("kind")))
			{
				ledger(req.store, payment.getString("userId"), "3", "充值", "微信", "success", "充值成功", amount,
						payment.getString("outTradeNo"));
			}
			else
			{
				JSONObject order = req.store.find(ORDERS, "orderId", payment.optString("orderId"));
				if (order != null && "0".equals(order.optString("payStatus")))
				{
					ledger(req.store, payment.getString("userId"), "1", "支付", "微信", "success", "支付成功", 0,
							order.getString("orderId")).put("amount", format(amount));
					paid(order, "微信");
				}
			}
		}
		JSONObject data = new JSONObject();
		data.put("outTradeNo", payment.getString("outTradeNo"));
		data.put("trade_state", payment.optString("trade_state"));
		JSONObject out = Server.ok("查询成功");
		out.put("data", data);
		return out;
	}

	/**
	 * condition user_all / user_pay / user_ordering / user_evaluate / user_refund (the buyer's
	 * orders) or local_all / local_accept / local_ordering / local_evaluate / local_refund (the
	 * local's paid orders); currentPage, showCount. Newest first.
	 */
	static JSONObject queryOrderList(Request req) throws JSONException
	{
		String userId = req.loginUser().getString("userId");
		String condition = req.trimmed("condition");
		boolean local = condition.startsWith("local_");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject order : Request.newestFirst(req.store.where(ORDERS, local ? "localId" : "userId", userId)))
		{
			String paid = order.optString("payStatus");
			String status = order.optString("localOrderStatus");
			boolean match;
			switch (condition.substring(condition.indexOf('_') + 1))
			{
			case "all":
				match = !local || "1".equals(paid);
				break;
			case "pay":
				match = "0".equals(paid);
				break;
			case "accept":
				match = "1".equals(status);
				break;
			case "ordering":
				match = local ? "3".equals(status) : "1".equals(status) || "3".equals(status);
				break;
			case "evaluate":
				match = "4".equals(status);
				break;
			case "refund":
				match = "7".equals(status) || "8".equals(status);
				break;
			default:
				throw new Fail("查询条件错误");
			}
			if (match)
			{
				rows.add(detail(req.store, order));
			}
		}
		JSONObject data = new JSONObject();
		req.page(rows, data, "orderList", "totalCount");
		JSONObject out = Server.ok("查询成功");
		out.put("data", data);
		return out;
	}

	/**
	 * orderId of an order the caller booked or serves.
	 */
	static JSONObject getOrderDetail(Request req) throws JSONException
	{
		JSONObject out = Server.ok("查询成功");
		out.put("data", detail(req.store, visibleOrder(req)));
		return out;
	}

	/**
	 * orderId of a paid order waiting for the caller (the local): it goes in progress.
	 */
	static JSONObject acceptOrder(Request req) throws JSONException
	{
		JSONObject order = waitingOrder(req);
		order.put("localOrderStatus", "3");
		order.put("acceptTime", Store.now());
		JSONObject out = Server.ok("接单成功");
		out.put("data", detail(req.store, order));
		return out;
	}

	/**
	 * orderId, reason: the local refuses a waiting order; the buyer gets the money back.
	 */
	static JSONObject refuseOrder(Request req) throws JSONException
	{
		JSONObject order = waitingOrder(req);
		String reason = req.required("reason", "请填写拒绝理由");
		order.put("localOrderStatus", "2");
		order.put("refuseReason", reason);
		ledger(req.store, order.getString("userId"), "4", "退款", "余额", "success", "退款成功",
				money(order.optString("totalPrice")), order.getString("orderId"));
		JSONObject out = Server.ok("已拒绝订单");
		out.put("data", detail(req.store, order));
		return out;
	}

	/**
	 * targetUserId (the buyer), orderId of an order the caller serves: the buyer and what the
	 * buyer wrote about the order ("" until evaluated; rows of table "evaluations" with orderId,
	 * userId, content, score, createTime).
	 */
	static JSONObject getEvaluationDetail(Request req) throws JSONException
	{
		JSONObject order = visibleOrder(req);
		String target = req.required("targetUserId");
		JSONObject buyer = req.store.user(target);
		if (buyer == null || !target.equals(order.optString("userId")))
		{
			throw new Fail("用户不存在");
		}
		JSONObject evaluation = null;
		for (JSONObject row : req.store.where("evaluations", "orderId", order.getString("orderId")))
		{
			if (target.equals(row.optString("userId")))
			{
				evaluation = row;
			}
		}
		JSONObject data = new JSONObject();
		data.put("orderId", order.getString("orderId"));
		data.put("userId", target);
		data.put("nickname", buyer.optString("nickname"));
		data.put("icon", buyer.optString("icon"));
		data.put("content", evaluation == null ? "" : evaluation.optString("content"));
		data.put("score", evaluation == null ? "" : evaluation.optString("score"));
		data.put("createTime", evaluation == null ? "" : evaluation.optString("createTime"));
		JSONObject out = Server.ok("查询成功");
		out.put("data", data);
		return out;
	}

	/**
	 * orderId, refundFee, reason, description, certificats (files), deleteUrls: the buyer takes
	 * back up to the amount paid for an order that is waiting or in progress. The amount goes back
	 * to the balance at once.
	 */
	static JSONObject applyRefund(Request req) throws JSONException
	{
		JSONObject order = ownOrder(req, req.required("orderId"));
		String status = order.optString("localOrderStatus");
		if (!"1".equals(status) && !"3".equals(status))
		{
			throw new Fail("该订单不能退款");
		}
		String reason = req.required("reason", "请选择退款原因");
		double fee = money(req.trimmed("refundFee"));
		if (fee <= 0 || fee > money(order.optString("totalPrice")))
		{
			throw new Fail("退款金额不正确");
		}
		List<String> certificates = new ArrayList<String>();
		JSONArray old = order.optJSONArray("certificates");
		for (int i = 0; old != null && i < old.length(); i++)
		{
			if (!req.list("deleteUrls").contains(old.getString(i)))
			{
				certificates.add(old.getString(i));
			}
		}
		certificates.addAll(req.fileUrls("certificats"));
		order.put("certificates", new JSONArray(certificates));
		order.put("refundFee", format(fee));
		order.put("refundReason", reason);
		order.put("refundDescription", req.trimmed("description"));
		order.put("refundTime", Store.now());
		order.put("localOrderStatus", "8");
		ledger(req.store, order.getString("userId"), "4", "退款", "余额", "success", "退款成功", fee,
				order.getString("orderId"));
		return Server.ok("退款成功，款项已退回余额");
	}

	/**
	 * orderId of a refunded order the caller booked or serves: the order plus refundFee,
	 * refundReason, refundDescription, certificates.
	 */
	static JSONObject getRefundOrderDetail(Request req) throws JSONException
	{
		JSONObject order = visibleOrder(req);
		if (!order.has("refundFee"))
		{
			throw new Fail("该订单没有退款");
		}
		JSONObject data = detail(req.store, order);
		data.put("refundFee", order.optString("refundFee"));
		data.put("refundReason", order.optString("refundReason"));
		data.put("refundDescription", order.optString("refundDescription"));
		data.put("refundTime", order.optString("refundTime"));
		data.put("certificates", order.optJSONArray("certificates"));
		JSONObject out = Server.ok("查询成功");
		out.put("data", data);
		return out;
	}

	// ---- wallet

	/**
	 * condition all / withdraw / charge; currentPage, showCount: the caller's ledger, newest
	 * first.
	 */
	static JSONObject queryFeeList(Request req) throws JSONException
	{
		String userId = req.loginUser().getString("userId");
		String condition = req.trimmed("condition");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : Request.newestFirst(req.store.where(LEDGER, "userId", userId)))
		{
			String type = row.optString("tradeType");
			if ("all".equals(condition) || ("withdraw".equals(condition) && "2".equals(type))
					|| ("charge".equals(condition) && "3".equals(type)))
			{
				JSONObject wallet = new JSONObject();
				for (String key : Arrays.asList("tradeType", "tradeTypeDesc", "paymentPlatformDesc", "resultCode",
						"resultCodeDesc", "sign", "amount", "createTime", "outTradeNo"))
				{
					wallet.put(key, row.optString(key));
				}
				rows.add(wallet);
			}
		}
		JSONObject data = new JSONObject();
		req.page(rows, data, "feeList", "totalCount");
		JSONObject out = Server.ok("查询成功");
		out.put("data", data);
		return out;
	}

	static JSONObject getAccountInfo(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		JSONObject data = new JSONObject();
		data.put("userId", user.getString("userId"));
		data.put("balance", format(balance(req.store, user.getString("userId"))));
		data.put("bankCard", user.optString("bankCard"));
		data.put("realName", user.optString("realName"));
		JSONObject out = Server.ok("查询成功");
		out.put("data", data);
		return out;
	}

	/**
	 * bankCard: binds (or replaces) the caller's bank card.
	 */
	static JSONObject addBankCard(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		String card = req.required("bankCard", "请输入银行卡号").replace(" ", "");
		if (!card.matches("\\d{12,19}"))
		{
			throw new Fail("银行卡号格式不正确");
		}
		user.put("bankCard", card);
		return Server.ok("银行卡绑定成功");
	}

	/**
	 * withdrawFee, bankCard, bankCode: takes the amount off the balance at once; the transfer to
	 * the card then stays "processing" (no bank here).
	 */
	static JSONObject withdraw(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		String userId = user.getString("userId");
		double fee = money(req.trimmed("withdrawFee"));
		String card = req.trimmed("bankCard");
		if (card.isEmpty())
		{
			card = user.optString("bankCard");
		}
		if (card.isEmpty())
		{
			throw new Fail("请先绑定银行卡");
		}
		if (fee <= 0)
		{
			throw new Fail("请输入提现金额");
		}
		if (fee > balance(req.store, userId))
		{
			throw new Fail("余额不足");
		}
		String outTradeNo = "W" + Store.now("yyyyMMddHHmmss") + req.store.nextId();
		JSONObject row = ledger(req.store, userId, "2", "提现", "银行卡", "processing", "处理中", -fee, "");
		row.put("outTradeNo", outTradeNo);
		row.put("bankCard", card);
		row.put("bankCode", req.trimmed("bankCode"));
		JSONObject data = new JSONObject();
		data.put("outTradeNo", outTradeNo);
		data.put("withdrawFee", format(fee));
		data.put("balance", format(balance(req.store, userId)));
		data.put("status", "processing");
		JSONObject out = Server.ok("提现申请已提交");
		out.put("data", data);
		return out;
	}

	static JSONObject queryWithdrawStatus(Request req) throws JSONException
	{
		String userId = req.loginUser().getString("userId");
		JSONObject row = req.store.find(LEDGER, "outTradeNo", req.required("outTradeNo"));
		if (row == null || !userId.equals(row.optString("userId")) || !"2".equals(row.optString("tradeType")))
		{
			throw new Fail("提现记录不存在");
		}
		JSONObject data = new JSONObject();
		data.put("outTradeNo", row.optString("outTradeNo"));
		data.put("resultCode", row.optString("resultCode"));
		data.put("resultCodeDesc", row.optString("resultCodeDesc"));
		data.put("withdrawFee", row.optString("amount"));
		JSONObject out = Server.ok("查询成功");
		out.put("data", data);
		return out;
	}

	/**
	 * chargeAmount, payType: opens a WeChat Pay payment that credits the balance once paid.
	 */
	static JSONObject charge(Request req) throws JSONException
	{
		JSONObject user = req.loginUser();
		double amount = money(req.trimmed("chargeAmount"));
		if (amount <= 0)
		{
			throw new Fail("请输入充值金额");
		}
		JSONObject payment = payment(req.store, "charge", user.getString("userId"), format(amount));
		JSONObject out = Server.ok("下单成功");
		out.put("data", wechatData(payment));
		return out;
	}

	// ---- helpers

	/**
	 * The user's balance: the sum of the deltas of the user's ledger rows.
	 */
	public static double balance(Store store, String userId)
	{
		double sum = 0;
		for (JSONObject row : store.where(LEDGER, "userId", userId))
		{
			sum += row.optDouble("delta", 0);
		}
		return Math.round(sum * 100) / 100.0;
	}

	private static JSONObject ledger(Store store, String userId, String type, String typeDesc, String platform,
			String resultCode, String resultDesc, double delta, String orderId) throws JSONException
	{
		JSONObject row = new JSONObject();
		row.put("ledgerId", store.nextId());
		row.put("userId", userId);
		row.put("tradeType", type);
		row.put("tradeTypeDesc", typeDesc);
		row.put("paymentPlatformDesc", platform);
		row.put("resultCode", resultCode);
		row.put("resultCodeDesc", resultDesc);
		row.put("sign", delta < 0 || "1".equals(type) ? "-" : "+");
		row.put("amount", format(Math.abs(delta)));
		row.put("delta", delta);
		row.put("orderId", orderId);
		row.put("createTime", Store.now());
		store.table(LEDGER).add(row);
		return row;
	}

	private static JSONObject payment(Store store, String kind, String userId, String amount) throws JSONException
	{
		JSONObject payment = new JSONObject();
		payment.put("outTradeNo", "P" + Store.now("yyyyMMddHHmmss") + store.nextId());
		payment.put("kind", kind);
		payment.put("userId", userId);
		payment.put("amount", amount);
		payment.put("trade_state", "NOTPAY");
		payment.put("applied", false);
		payment.put("createTime", Store.now());
		store.table(PAYMENTS).add(payment);
		return payment;
	}

	private static JSONObject wechatData(JSONObject payment) throws JSONException
	{
		String no = payment.getString("outTradeNo");
		JSONObject data = new JSONObject();
		data.put("appid", WECHAT_APP_ID);
		data.put("partnerid", WECHAT_PARTNER_ID);
		// WeChat Pay issues the real prepay id from its order API and signs the app's pay
		// parameters with the merchant key. Here the prepay id, nonce and sign are all MD5 values
		// of the trade number, made locally with no key and no call to WeChat.
		data.put("prepayid", "wx" + md5(no).substring(0, 24));
		data.put("nonceStr", md5(no + "nonce").substring(0, 16));
		data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		data.put("packageValue", "Sign=WXPay");
		data.put("sign", md5(no + data.getString("prepayid") + data.getString("timestamp")).toUpperCase());
		data.put("outTradeNo", no);
		return data;
	}

	private static void paid(JSONObject order, String platform) throws JSONException
	{
		order.put("payStatus", "1");
		order.put("payPlatform", platform);
		order.put("payTime", Store.now());
		order.put("payMillis", System.currentTimeMillis());
		order.put("localOrderStatus", "1");
	}

	/**
	 * The order as the app reads it (ORDERDETAIL), with the two users' current data.
	 */
	static JSONObject detail(Store store, JSONObject order) throws JSONException
	{
		JSONObject out = new JSONObject();
		for (String key : Arrays.asList("orderId", "orderNo", "serviceId", "serviceType", "serviceContent", "cover",
				"totalPrice", "currentUnitPrice", "unit", "otherPrice", "otherPriceDesc", "chargeLogo", "duration",
				"bookingDate", "startTime", "serviceTarget", "linkMan", "mobile", "address", "districtId",
				"districtName", "serviceCity", "serviceCityDesc", "sayContent", "carModel", "carLevel", "carLoad",
				"luggageSpace", "localOrderStatus", "payStatus", "createTime", "payTime", "refuseReason"))
		{
			out.put(key, order.optString(key));
		}
		out.put("userOrderStatus", "0".equals(order.optString("payStatus")) ? "0" : order.optString("localOrderStatus"));
		String countDown = "";
		if ("1".equals(order.optString("localOrderStatus")))
		{
			long left = Math.max(0, ACCEPT_WINDOW_MS - (System.currentTimeMillis() - order.optLong("payMillis")));
			countDown = String.format("%02d:%02d", left / 3600000, left / 60000 % 60);
		}
		out.put("countDownTime", countDown);
		JSONObject local = store.user(order.optString("localId"));
		JSONObject localInfo = new JSONObject();
		localInfo.put("userId", order.optString("localId"));
		localInfo.put("nickName", local == null ? "" : local.optString("nickname"));
		localInfo.put("icon", local == null ? "" : local.optString("icon"));
		out.put("localInfo", localInfo);
		JSONObject buyer = store.user(order.optString("userId"));
		JSONObject userInfo = new JSONObject();
		userInfo.put("userId", order.optString("userId"));
		userInfo.put("nickName", buyer == null ? "" : buyer.optString("nickname"));
		userInfo.put("icon", buyer == null ? "" : buyer.optString("icon"));
		userInfo.put("balance", format(balance(store, order.optString("userId"))));
		out.put("userInfo", userInfo);
		return out;
	}

	private static JSONObject ownOrder(Request req, String orderId)
	{
		JSONObject user = req.loginUser();
		JSONObject order = req.store.find(ORDERS, "orderId", orderId);
		if (order == null || !order.optString("userId").equals(user.optString("userId")))
		{
			throw new Fail("订单不存在");
		}
		return order;
	}

	private static JSONObject unpaidOrder(Request req)
	{
		JSONObject order = ownOrder(req, req.required("orderId"));
		if (!"0".equals(order.optString("payStatus")))
		{
			throw new Fail("订单已支付");
		}
		return order;
	}

	private static JSONObject visibleOrder(Request req)
	{
		String userId = req.loginUser().optString("userId");
		JSONObject order = req.store.find(ORDERS, "orderId", req.required("orderId"));
		if (order == null || !(userId.equals(order.optString("userId")) || userId.equals(order.optString("localId"))))
		{
			throw new Fail("订单不存在");
		}
		return order;
	}

	private static JSONObject waitingOrder(Request req)
	{
		String userId = req.loginUser().optString("userId");
		JSONObject order = req.store.find(ORDERS, "orderId", req.required("orderId"));
		if (order == null || !userId.equals(order.optString("localId")))
		{
			throw new Fail("订单不存在");
		}
		if (!"1".equals(order.optString("localOrderStatus")))
		{
			throw new Fail("订单状态已改变");
		}
		return order;
	}

	private static String firstOf(JSONObject service, String commaKey, String arrayKey)
	{
		JSONArray list = service.optJSONArray(arrayKey);
		if (list != null && list.length() > 0)
		{
			return list.optString(0);
		}
		String first = service.optString(commaKey).split(",")[0];
		return first.trim();
	}

	private static int count(String target, String label)
	{
		Matcher m = Pattern.compile(label + "(\\d+)").matcher(target);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	private static double money(String s)
	{
		try
		{
			return Double.parseDouble(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private static String format(double d)
	{
		return new DecimalFormat("0.00").format(d);
	}

	private static String md5(String s)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
