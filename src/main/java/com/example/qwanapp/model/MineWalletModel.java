/*
 * Model for the wallet screen that sends signed requests for fee history, account details, bank
 * card binding, withdrawal and withdrawal status, and keeps each parsed result in a public field
 * for the screen to read. Each request method puts the userId from shared preferences plus a
 * timeStamp and token from responsePublic into a parameter map, attaches a BeeCallback and fires
 * it through aq. Each callback first passes the reply to the base callback and stops on a null
 * body. Otherwise it records code and msg, stores parsed data on success or shows a toast with the
 * message, and then calls OnMessageResponse. Fee history is kept in three lists keyed by
 * condition: getFeeList reloads the first page and getFeeListMore appends the next one.
 * responsePublic is shared by every request, so its res_code reflects whichever reply arrived
 * last.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.ACCOUNT;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.WALLET;
import com.example.qwanapp.protocol.WALLETLIST;
import com.example.qwanapp.protocol.WITHDRAW;
import com.example.qwanapp.protocol.WITHDRAWSTATUS;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MineWalletModel extends BaseModel{
	
	/**
	 * Holds the code and msg of the latest reply and supplies the timeStamp and token for every
	 * request, so it is overwritten by each callback.
	 */
	public PUBLIC responsePublic = new PUBLIC();

	// 记录分页的总数目
	public String totalResult1 = "";
	/**
	 * Same role as totalResult1, but totalResult2 serves the "withdraw" condition and totalResult3
	 * the "charge" condition; each takes totalCount from the latest page fetched for that
	 * condition.
	 */
	public String totalResult2 = "";
	public String totalResult3 = "";
	/**
	 * Latest parsed page of any condition; the per-condition lists below copy its records, so only
	 * the lists hold accumulated history.
	 */
	public WALLETLIST walletlist = new WALLETLIST();
	/**
	 * wallets1 collects "all" records, wallets2 "withdraw" and wallets3 "charge"; getFeeListMore
	 * derives the next page number from their sizes.
	 */
	public ArrayList<WALLET> wallets1 = new ArrayList<WALLET>();
	public ArrayList<WALLET> wallets2 = new ArrayList<WALLET>();
	public ArrayList<WALLET> wallets3 = new ArrayList<WALLET>();
	
	/**
	 * Replaced by getAccountInfo only on a success reply that carries data, otherwise the previous
	 * value stays.
	 */
	public ACCOUNT account = new ACCOUNT();
	
	/**
	 * draw is filled by withdraw and drawStatus by withdrawStatus, under the same
	 * success-with-data rule as account.
	 */
	public WITHDRAW draw = new WITHDRAW();
	public WITHDRAWSTATUS drawStatus = new WITHDRAWSTATUS();

	/**
	 * Preference file from which every request reads userId; a missing key sends an empty userId.
	 */
	private SharedPreferences shared;
	

	public MineWalletModel(Context context) {
		super(context);

		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);

	}
	// 获取收支明细
	public void getFeeList(final String condition) {
		
		// The same endpoint serves both getFeeList and getFeeListMore; only currentPage and list
		// handling differ.
		String url = ProtocolConst.FEELIST;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {

				// Runs before the null check so the base model sees failed requests as well.
				MineWalletModel.this.callback(url, jo, status);
				// A null body skips the toast and OnMessageResponse, so listeners are not notified
				// of this reply.
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// The condition captured at call time picks the target list; any other
						// value matches no branch, stores nothing and still reaches
						// OnMessageResponse.
						if ("all".equals(condition)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							// Clearing happens before the data check, so a success reply without
							// data leaves the list empty instead of keeping stale rows.
							wallets1.clear();
							if (dataJSONObject != null) {
								walletlist = WALLETLIST.fromJson(dataJSONObject);
								if (walletlist.feeList != null && walletlist.feeList.size() > 0) {
									
									for (int i = 0; i < walletlist.feeList.size(); i++) {
										wallets1.add(walletlist.feeList.get(i));
									}
								}
								
								// Stored even when feeList is empty, so the total tracks the
								// latest reply.
								totalResult1 = walletlist.totalCount;
							}
						}else if ("withdraw".equals(condition)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							wallets2.clear();
							if (dataJSONObject != null) {
								walletlist = WALLETLIST.fromJson(dataJSONObject);
								if (walletlist.feeList != null && walletlist.feeList.size() > 0) {
									
									for (int i = 0; i < walletlist.feeList.size(); i++) {
										wallets2.add(walletlist.feeList.get(i));
									}
								}
								
								totalResult2 = walletlist.totalCount;
							}
						}else if ("charge".equals(condition)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							wallets3.clear();
							if (dataJSONObject != null) {
								walletlist = WALLETLIST.fromJson(dataJSONObject);
								if (walletlist.feeList != null && walletlist.feeList.size() > 0) {
									
									for (int i = 0; i < walletlist.feeList.size(); i++) {
										wallets3.add(walletlist.feeList.get(i));
									}
								}
								
								totalResult3 = walletlist.totalCount;
							}
						}
						

					} else {

						// On a non-success code the server message is shown centred and no list or
						// total is touched.
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					// Called for success and error codes alike, after fields are updated, so
					// listeners read the new state.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					// Thrown by fromJson during parsing; OnMessageResponse is then skipped and
					// lists may be partly filled.
					e.printStackTrace();
				}
			}
		};

		// 用户id
		String userId = shared.getString("userId", "");
		// 页数
		String currentPage = "1";
		// 显示条数
		String showCount = "10";
		
		Map<String, String> params = new HashMap<String, String>();

		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		// The same string is sent to the server and used in the callback to choose the list, so
		// both must agree.
		params.put("condition", condition);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		// Unlike the other requests, the first-page load shows no progress dialog.
		aq.ajax(cb);

	}

	// 收支明细分页
		public void getFeeListMore(final String condition) {
			
			String url = ProtocolConst.FEELIST;

			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {

					MineWalletModel.this.callback(url, jo, status);
					if (null == jo) {
						return;
					}
					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");

						if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
							if ("all".equals(condition)) {
								JSONObject dataJSONObject = jo.optJSONObject("data");
								if (dataJSONObject != null) {
									walletlist = WALLETLIST.fromJson(dataJSONObject);
									if (walletlist.feeList != null && walletlist.feeList.size() > 0) {
										
										for (int i = 0; i < walletlist.feeList.size(); i++) {
											// Appended after existing rows; nothing removes
											// duplicates if the same page is fetched twice.
											wallets1.add(walletlist.feeList.get(i));
										}
									}
									
									totalResult1 = walletlist.totalCount;
								}
							}else if ("withdraw".equals(condition)) {
								JSONObject dataJSONObject = jo.optJSONObject("data");
								if (dataJSONObject != null) {
									walletlist = WALLETLIST.fromJson(dataJSONObject);
									if (walletlist.feeList != null && walletlist.feeList.size() > 0) {
										
										for (int i = 0; i < walletlist.feeList.size(); i++) {
											wallets2.add(walletlist.feeList.get(i));
										}
									}
									
									totalResult2 = walletlist.totalCount;
								}
							}else if ("charge".equals(condition)) {
								JSONObject dataJSONObject = jo.optJSONObject("data");
								if (dataJSONObject != null) {
									walletlist = WALLETLIST.fromJson(dataJSONObject);
									if (walletlist.feeList != null && walletlist.feeList.size() > 0) {
										
										for (int i = 0; i < walletlist.feeList.size(); i++) {
											wallets3.add(walletlist.feeList.get(i));
										}
									}
									
									totalResult3 = walletlist.totalCount;
								}
							}
						} else {

							ToastView toast = new ToastView(mContext,
									responsePublic.res_msg + "");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			// 用户id
			String userId = shared.getString("userId", "");
			// 页数
			String currentPage = "1";
			// 显示条数
			String showCount = "10";
			
			// Page number is list size divided by 10 (the showCount) plus one; for example 20
			// stored rows give 20/10+1 = page 3.
			if ("all".equals(condition)) {
				currentPage = String.valueOf((wallets1.size() / 10) + 1);
			}else if ("charge".equals(condition)) {
				currentPage = String.valueOf((wallets3.size() / 10) + 1);
			}else if ("withdraw".equals(condition)) {
				currentPage = String.valueOf((wallets2.size() / 10) + 1);
			}
			
			Map<String, String> params = new HashMap<String, String>();

			params.put("userId", userId);
			params.put("currentPage", currentPage);
			params.put("showCount", showCount);
			params.put("condition", condition);
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());

			cb.url(url).type(JSONObject.class).params(params);
			
			// Modal dialog that cannot be dismissed by touch or back; aq shows it during the
			// request and hides it when the reply arrives.
			ProgressDialog pd = new ProgressDialog(mContext);
			pd.setMessage("请稍后...");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			
			aq.progress(pd).ajax(cb);

		}
		
		// 获取帐号信息
		public void getAccountInfo() {
			
			String url = ProtocolConst.ACCOUNTINFO;

			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {

					MineWalletModel.this.callback(url, jo, status);
					if (null == jo) {
						return;
					}
					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");

						if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
							
							// The account payload sits under "data" and is parsed only on a
							// success code.
							JSONObject dataJSONObject = jo.optJSONObject("data");
							
							if (dataJSONObject != null) {
								// ACCOUNT.fromJson may throw JSONException, which the catch below
								// absorbs without notifying listeners.
								account = ACCOUNT.fromJson(dataJSONObject);
							}
							

						} else {

							ToastView toast = new ToastView(mContext,
									responsePublic.res_msg + "");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			// 用户id
			String userId = shared.getString("userId", "");
			
			Map<String, String> params = new HashMap<String, String>();

			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());
			params.put("userId", userId);
			

			cb.url(url).type(JSONObject.class).params(params);
			
			ProgressDialog pd = new ProgressDialog(mContext);
			pd.setMessage("请稍后...");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			
			aq.progress(pd).ajax(cb);

		}
		
		// 绑定银行卡
		public void bandBank(String card) {
			
			String url = ProtocolConst.BANDCARD;

			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {

					MineWalletModel.this.callback(url, jo, status);
					if (null == jo) {
						return;
					}
					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");

						if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
							
							// Binding returns no data to parse, so both branches only show the
							// server message; the outcome is left in responsePublic.res_code for
							// listeners to check.
							ToastView toast = new ToastView(mContext,
									responsePublic.res_msg + "");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							

						} else {

							ToastView toast = new ToastView(mContext,
									responsePublic.res_msg + "");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			// 用户id
			String userId = shared.getString("userId", "");
			
			Map<String, String> params = new HashMap<String, String>();

			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());
			params.put("userId", userId);
			
			// The card number goes out as given, with no checks in this method.
			params.put("bankCard", card);
			cb.url(url).type(JSONObject.class).params(params);
			
			ProgressDialog pd = new ProgressDialog(mContext);
			pd.setMessage("请稍后...");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			
			aq.progress(pd).ajax(cb);

		}
		
		// 提现
		public void withdraw(String money,String cardNo,String bankCode) {
			
			String url = ProtocolConst.WITHDRAW;

			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {

					MineWalletModel.this.callback(url, jo, status);
					if (null == jo) {
						return;
					}
					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");

						if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
							
							// On success the withdrawal payload is parsed into draw; on failure
							// draw keeps its previous value.
							JSONObject dataJSONObject = jo.optJSONObject("data");
							
							if (dataJSONObject != null) {
								draw = WITHDRAW.fromJson(dataJSONObject);
							}
							
							

						} else {

							ToastView toast = new ToastView(mContext,
									responsePublic.res_msg + "");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			// 用户id
			String userId = shared.getString("userId", "");
			
			Map<String, String> params = new HashMap<String, String>();

			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());
			params.put("userId", userId);
			// The amount is sent as the caller's string under withdrawFee, together with card
			// number and bank code.
			params.put("withdrawFee", money);
			params.put("bankCard", cardNo);
			params.put("bankCode", bankCode);
			
			cb.url(url).type(JSONObject.class).params(params);
			
			ProgressDialog pd = new ProgressDialog(mContext);
			pd.setMessage("请稍后...");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			
			aq.progress(pd).ajax(cb);

		}
		
		// 查询提现状态
		public void withdrawStatus(String no) {
			
			String url = ProtocolConst.WITHDRAWSTATUS;

			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {

					MineWalletModel.this.callback(url, jo, status);
					if (null == jo) {
						return;
					}
					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");

						if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
							
							JSONObject dataJSONObject = jo.optJSONObject("data");
							
							if (dataJSONObject != null) {
								// Replaces drawStatus only when the success reply carries data.
								drawStatus = WITHDRAWSTATUS.fromJson(dataJSONObject);
							}
							
							

						} else {

							ToastView toast = new ToastView(mContext,
									responsePublic.res_msg + "");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			// 用户id
			String userId = shared.getString("userId", "");
			
			Map<String, String> params = new HashMap<String, String>();

			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());
			params.put("userId", userId);
			// Identifies the withdrawal to look up; the value comes straight from the caller.
			params.put("outTradeNo", no);
			
			cb.url(url).type(JSONObject.class).params(params);
			
			ProgressDialog pd = new ProgressDialog(mContext);
			pd.setMessage("请稍后...");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			
			aq.progress(pd).ajax(cb);

		}

}
