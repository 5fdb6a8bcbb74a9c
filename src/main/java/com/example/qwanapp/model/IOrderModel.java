/*
 * Keeps the signed-in user's orders for five tabs, numbered 0 to 4, each with its own list, total
 * count and cache file. The constructor fills one tab from its cached JSON file through
 * readlocalOrderDataCache and localOrdeDataCache. dataServer fetches page 1, saves the raw
 * response for that tab with fileSave and replaces the list. dataMoreServer asks for the next page
 * and appends to the list without touching the cache. All parsing checks "code" against the
 * success code, then copies "data" through ORDERLIST.fromJson into the tab's list and total, and
 * overwrites the shared order and responsePublic fields.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.protocol.ORDERLIST;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IOrderModel extends BaseModel{
	
	/**
	 * Holds the last response's code and message, and supplies the timestamp and token sent with
	 * every request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	private PrintStream ps = null;
	/**
	 * totalCount strings for tabs 0 to 4 in order; each is set only when a successful response
	 * carries a "data" object.
	 */
	public String totalResult1 = "";
	public String totalResult2 = "";
	public String totalResult3 = "";
	public String totalResult4 = "";
	public String totalResult5 = "";
	/**
	 * Most recently parsed page, replaced by every parse whatever the tab, so only the per-tab
	 * lists and totals say which tab a page belongs to.
	 */
	public ORDERLIST order = new ORDERLIST();
	/**
	 * Loaded orders for tabs 0 to 4 in order; dataServer and the cache reader replace them, and
	 * dataMoreServer appends to them.
	 */
	public ArrayList<ORDERDETAIL> orders1 = new ArrayList<ORDERDETAIL>();
	public ArrayList<ORDERDETAIL> orders2 = new ArrayList<ORDERDETAIL>();
	public ArrayList<ORDERDETAIL> orders3 = new ArrayList<ORDERDETAIL>();
	public ArrayList<ORDERDETAIL> orders4 = new ArrayList<ORDERDETAIL>();
	public ArrayList<ORDERDETAIL> orders5 = new ArrayList<ORDERDETAIL>();
	/**
	 * The "oauth_token" preferences, read here only for "userId".
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	/**
	 * Subdirectory under rootpath that holds all five cache files.
	 */
	String pkName;
	public String rootpath;
	
	public IOrderModel(Context context, int pos) {
		super(context);
		this.shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		this.editor = shared.edit();
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		// Fills the requested tab from disk at construction, so its list can be shown before any
		// server reply.
		readlocalOrderDataCache(pos);
	}
	
	/*
	 * 在本地读取用户订单信息
	 */
	public void readlocalOrderDataCache(int pos) {
		// pos must be 0 to 4; any other value leaves path null, and the File constructor then
		// throws NullPointerException.
		String path = null;
		if (pos == 0) {
			// Each name matches what dataServer passes to fileSave plus the ".dat" suffix, e.g.
			// pos 0 reads rootpath/pkName/localOrder1Data.dat.
			path = rootpath + "/" + pkName + "/localOrder1Data.dat";
		} else if (pos == 1) {
			path = rootpath + "/" + pkName + "/localOrder2Data.dat";
		} else if (pos == 2) {
			path = rootpath + "/" + pkName + "/localOrder3Data.dat";
		} else if (pos == 3) {
			path = rootpath + "/" + pkName + "/localOrder4Data.dat";
		} else if (pos == 4) {
			path = rootpath + "/" + pkName + "/localOrder5Data.dat";
		}
		File cacheFile = new File(path);
		// With no cache file yet, the tab stays empty until a server call fills it.
		if (cacheFile.exists()) {
			try {
				InputStream is = new FileInputStream(cacheFile);
				InputStreamReader input = new InputStreamReader(is, "UTF-8");
				BufferedReader bf = new BufferedReader(input);
				// Only the first line is read; this suffices because fileSave writes
				// JSONObject.toString(), which puts no line breaks in the JSON. An empty file
				// gives null, and the parser then does nothing.
				String line = bf.readLine();
				// Turns the index into the condition string the parser branches on, e.g. 2 becomes
				// "2" and fills orders3.
				localOrdeDataCache(line, pos + "");
				bf.close();
				input.close();
				is.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	/*
	 * 缓存中读取信息
	 */
	public void localOrdeDataCache(String result, String condition) {
		// A null result (empty cache file) is skipped, and malformed JSON is caught below, so a
		// bad cache leaves the lists as they were.
		try {
			if (null != result) {
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				// A cached response without the success code changes no list or total.
				if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
					if ("0".equals(condition)) {	//全部信息
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// The list is cleared before "data" is checked, so a success response
						// without "data" empties the tab but keeps its old total.
						orders1.clear();
						if (dataJSONObject != null) {	//解析数据
							order = ORDERLIST.fromJson(dataJSONObject);
							if (null != order.orderList && order.orderList.size() > 0) {
								for (int i = 0; i < order.orderList.size(); i++) {
									orders1.add(order.orderList.get(i));
								}
							}
							totalResult1 = order.totalCount;
						}
					} else if ("1".equals(condition)) {		//待接单
						JSONObject dataJSONObject = jo.optJSONObject("data");
						orders2.clear();
						if (dataJSONObject != null) {
							order = ORDERLIST.fromJson(dataJSONObject);
							if (null != order.orderList && order.orderList.size() > 0) {
								for (int i = 0; i < order.orderList.size(); i++) {
									orders2.add(order.orderList.get(i));
								}
							}
							totalResult2 = order.totalCount;
						}
					} else if ("2".equals(condition)) {		//未完成
						JSONObject dataJSONObject = jo.optJSONObject("data");
						orders3.clear();
						if (dataJSONObject != null) {
							order = ORDERLIST.fromJson(dataJSONObject);
							if (null != order.orderList && order.orderList.size() > 0) {
								for (int i = 0; i < order.orderList.size(); i++) {
									orders3.add(order.orderList.get(i));
								}
							}
							totalResult3 = order.totalCount;
						}
					} else if ("3".equals(condition)) {		//待评价
						JSONObject dataJSONObject = jo.optJSONObject("data");
						orders4.clear();
						if (dataJSONObject != null) {
							order = ORDERLIST.fromJson(dataJSONObject);
							if (null != order.orderList && order.orderList.size() > 0) {
								for (int i = 0; i < order.orderList.size(); i++) {
									orders4.add(order.orderList.get(i));
								}
							}
							totalResult4 = order.totalCount;
						}
					} else if ("4".equals(condition)) {		//退款
						JSONObject dataJSONObject = jo.optJSONObject("data");
						orders5.clear();
						if (dataJSONObject != null) {
							order = ORDERLIST.fromJson(dataJSONObject);
							if (null != order.orderList && order.orderList.size() > 0) {
								for (int i = 0; i < order.orderList.size(); i++) {
									orders5.add(order.orderList.get(i));
								}
							}
							totalResult5 = order.totalCount;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 保存数据到本地
	 */
	public void fileSave(String string, String fileName) {
		// Creates rootpath/pkName on first save so the file can be opened.
		String path = rootpath + "/" + pkName;
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		// Overwrites any earlier file, so each tab's cache holds just its latest page-1 response.
		File file = new File(filePath + "/" + fileName + ".dat");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			ps = new PrintStream(fos);
			ps.print(string);
			ps.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/*
	 * 访问服务器获取用户订单信息
	 */
	public void dataServer(final String condition) {
		String url = ProtocolConst.USERORDER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs first, even when jo is null.
				IOrderModel.this.callback(url, jo, status);
				// With no JSON (e.g. the request failed), the method stops here and
				// OnMessageResponse is not called.
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						if ("0".equals(condition)) {
							// Only success responses are written, so the cache file never holds an
							// error reply.
							fileSave(jo.toString(), "localOrder1Data");
							JSONObject dataJSONObject = jo.optJSONObject("data");
							// Clearing first makes this a full refresh: the list ends up with just
							// this page.
							orders1.clear();
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (null != order.orderList && order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders1.add(order.orderList.get(i));
									}
								}
								totalResult1 = order.totalCount;
							}
						} else if ("1".equals(condition)) {
							fileSave(jo.toString(), "localOrder2Data");
							JSONObject dataJSONObject = jo.optJSONObject("data");
							orders2.clear();
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (null != order.orderList && order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders2.add(order.orderList.get(i));
									}
								}
								totalResult2 = order.totalCount;
							}
						} else if ("2".equals(condition)) {
							fileSave(jo.toString(), "localOrder3Data");
							JSONObject dataJSONObject = jo.optJSONObject("data");
							orders3.clear();
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (null != order.orderList && order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders3.add(order.orderList.get(i));
									}
								}
								totalResult3 = order.totalCount;
							}
						} else if ("3".equals(condition)) {
							fileSave(jo.toString(), "localOrder4Data");
							JSONObject dataJSONObject = jo.optJSONObject("data");
							orders4.clear();
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (null != order.orderList && order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders4.add(order.orderList.get(i));
									}
								}
								totalResult4 = order.totalCount;
							}
						} else if ("4".equals(condition)) {
							fileSave(jo.toString(), "localOrder5Data");
							JSONObject dataJSONObject = jo.optJSONObject("data");
							orders5.clear();
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (null != order.orderList && order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders5.add(order.orderList.get(i));
									}
								}
								totalResult5 = order.totalCount;
							}
						}
					} else {
						// On an error code the server's message is shown and every list and total
						// is left unchanged.
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Runs after the lists are updated, so listeners read the new data; a parse
					// exception below skips it.
					IOrderModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Falls back to "" when no user id has been stored.
		String userId = shared.getString("userId", "");
		// Always page 1 with 10 rows; dataMoreServer's page formula assumes pages of this size.
		String currentPage = "1";
		String showCount = "10";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		// Maps the tab index to the server's condition value, in the same order as the list
		// fields.
		if ("0".equals(condition)) {
			params.put("condition", "local_all");
		} else if ("1".equals(condition)) {
			params.put("condition", "local_accept");
		} else if ("2".equals(condition)) {
			params.put("condition", "local_ordering");
		} else if ("3".equals(condition)) {
			params.put("condition", "local_evaluate");
		} else if ("4".equals(condition)) {
			params.put("condition", "local_refund");
		}
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
	
	/*
	 * 加载更多订单信息
	 */
	public void dataMoreServer(final String con) {
		String url = ProtocolConst.USERORDER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				IOrderModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// No clear here: new orders go after those already loaded.
						if ("0".equals(con)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (null != order.orderList && order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders1.add(order.orderList.get(i));
									}
								}
								// The total is overwritten by the latest page's count.
								totalResult1 = order.totalCount;
							}
						} else if ("1".equals(con)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (null != order.orderList && order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders2.add(order.orderList.get(i));
									}
								}
								totalResult2 = order.totalCount;
							}
						} else if ("2".equals(con)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (null != order.orderList && order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders3.add(order.orderList.get(i));
									}
								}
								totalResult3 = order.totalCount;
							}
						} else if ("3".equals(con)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (null != order.orderList && order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders4.add(order.orderList.get(i));
									}
								}
								totalResult4 = order.totalCount;
							}
						} else if ("4".equals(con)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (null != order.orderList && order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders5.add(order.orderList.get(i));
									}
								}
								totalResult5 = order.totalCount;
							}
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					IOrderModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String userId = shared.getString("userId", "");
		String currentPage = "";
		if ("0".equals(con)) {
			// Integer division picks the next page from how many are loaded, e.g. 20 orders gives
			// 20 / 10 + 1 = 3, and 25 orders also gives page 3.
			currentPage = (orders1.size() / 10 + 1) + "";
		} else if ("1".equals(con)) {
			currentPage = (orders2.size() / 10 + 1) + "";
		} else if ("2".equals(con)) {
			currentPage = (orders3.size() / 10 + 1) + "";
		} else if ("3".equals(con)) {
			currentPage = (orders4.size() / 10 + 1) + "";
		} else if ("4".equals(con)) {
			currentPage = (orders5.size() / 10 + 1) + "";
		}
		// Must stay equal to the page size in the formula above, or the page number no longer
		// matches what is loaded.
		String showCount = "10";
		Map<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("userId", userId);
		if ("0".equals(con)) {
			params.put("condition", "local_all");
		} else if ("1".equals(con)) {
			params.put("condition", "local_accept");
		} else if ("2".equals(con)) {
			params.put("condition", "local_ordering");
		} else if ("3".equals(con)) {
			params.put("condition", "local_evaluate");
		} else if ("4".equals(con)) {
			params.put("condition", "local_refund");
		}
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// A blocking dialog that the user cannot dismiss; it is handed to aq, which manages it
		// around the request.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
