/*
 * Fetches evaluation lists for three screens (home, a local service and a featured service),
 * parses them into public fields and notifies listeners through OnMessageResponse. Home data is
 * also cached: esServer writes each successful response to a file, and the constructor reads it
 * back through readHomeEstimateDataCache and homeEstimateDataCache, so the home lists can hold
 * data before any request returns. Each first-page request clears its list. Each "More" request
 * works out its page number from the list's current size and appends to it. Every request and
 * callback shares responsePublic, whose code and message are overwritten by each response.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.ESTIMATE;
import com.example.qwanapp.protocol.ESTIMATELIST;
import com.example.qwanapp.protocol.LOCALESTIMATE;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EstimateModel extends BaseModel {

	/**
	 * Shared by every request: supplies the timeStamp and token parameters, and each response
	 * overwrites res_code and res_msg.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Reassigned on every fileSave call.
	 */
	private PrintStream ps = null;

	/**
	 * Preferences named "quwanCity"; in this class they are read only for areaId in esServer.
	 */
	private SharedPreferences shared;
	// 首页
	public ESTIMATELIST home_es = new ESTIMATELIST();
	/**
	 * Copied from totalCount of the last home data parsed with a non-null data object; stays ""
	 * until then.
	 */
	public String home_es_count = "";
	/**
	 * Cleared and refilled on each successful home parse, whether the JSON comes from the cache
	 * file or the server.
	 */
	public ArrayList<ESTIMATE> home_es_list = new ArrayList<ESTIMATE>();

	/**
	 * userEstimateListServer replaces the contents and userEstimateListMoreServer appends to them;
	 * the size decides the next page number.
	 */
	public ArrayList<LOCALESTIMATE> userEstimates = new ArrayList<LOCALESTIMATE>();

	// 特色服务评价
	public ESTIMATELIST estimatelist = new ESTIMATELIST();
	/**
	 * totalCount of the last featured-service data parsed with a non-null data object.
	 */
	public String totalResult = "";
	/**
	 * Same replace-or-append rule as userEstimates, driven by teseEstimateListServer and
	 * teseEstimateListMoreServer.
	 */
	public ArrayList<ESTIMATE> evaluationList = new ArrayList<ESTIMATE>();

	String pkName;
	/**
	 * Base directory for cache files; they live under rootpath/packageName.
	 */
	public String rootpath;

	public EstimateModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("quwanCity", Context.MODE_PRIVATE);

		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		// pkName and rootpath must be set before this call because it builds the cache path from
		// them.
		readHomeEstimateDataCache();// 首页暖心评价
	}

	public void readHomeEstimateDataCache() {// 首页缓存
		// Must match the path fileSave builds for the name "homeEstimateData".
		String path = rootpath + "/" + pkName + "/" + "homeEstimateData.dat";
		File f1 = new File(path);
		if (f1.exists()) {
			InputStream is;
			try {
				is = new FileInputStream(f1);
				InputStreamReader input;
				try {
					input = new InputStreamReader(is, "UTF-8");
					BufferedReader bf = new BufferedReader(input);
					// Only the first line is read; JSONObject.toString() without indentation
					// writes the whole object on one line. An empty file gives null, which
					// homeEstimateDataCache ignores.
					String strLine = bf.readLine();
					homeEstimateDataCache(strLine);
					bf.close();
					input.close();
					is.close();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 首页暖心服务评价Json数据解析
	 */
	public void homeEstimateDataCache(String object) {

		try {
			if (object != null) {
				JSONObject jo = new JSONObject(object);
				// optString returns "" when code is missing, so the success check fails and the
				// lists stay as they were.
				responsePublic.res_code = jo.optString("code");

				if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
					JSONObject dataJSONObject = jo.optJSONObject("data");
					// The list is cleared only after the code check passes. A success response
					// with no data leaves the list empty but keeps the previous home_es and
					// home_es_count.
					home_es_list.clear();
					if (dataJSONObject != null) {
						home_es = ESTIMATELIST.fromJson(dataJSONObject);
						if (home_es.esdetails != null
								&& home_es.esdetails.size() > 0) {
							for (int i = 0; i < home_es.esdetails.size(); i++) {
								home_es_list.add(home_es.esdetails.get(i));
							}
						}
						home_es_count = home_es.totalCount;

					}
				}
			}
		} catch (Exception e) {
			// Any parse failure is only printed; if it happens after the clear, home_es_list stays
			// empty.
			e.printStackTrace();
		}
	}

	/**
	 * Writes result to rootpath/pkName/name.dat, creating the directory if needed;
	 * FileOutputStream without append replaces any earlier contents.
	 */
	public void fileSave(String result, String name) {
		String path = rootpath + "/" + pkName;
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		File strFile = new File(filePath + "/" + name + ".dat");
		FileOutputStream fos;

		try {
			fos = new FileOutputStream(strFile);
			ps = new PrintStream(fos);
			ps.print(result);
			ps.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 首页暖心评价
	 */
	public void esServer() {
		// 请求的URL地址
		String url = ProtocolConst.ESTIMATE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs first, even for a null response; on null the method
				// returns without notifying listeners.
				EstimateModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}

				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// Saved before parsing so that the next constructor call loads this same
						// response.
						fileSave(jo.toString(), "homeEstimateData");
						System.out.println("暖心评价---" + jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						home_es_list.clear();
						if (dataJSONObject != null) {
							home_es = ESTIMATELIST.fromJson(dataJSONObject);
							if (home_es.esdetails != null
									&& home_es.esdetails.size() > 0) {
								for (int i = 0; i < home_es.esdetails.size(); i++) {
									home_es_list.add(home_es.esdetails.get(i));
								}
							}
							home_es_count = home_es.totalCount;

						}

					} else {
						// On a non-success code the server message is shown, the lists are left
						// unchanged, and listeners are still notified below.
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					EstimateModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Always asks for page 1 with up to 100 items; areaId is "" when the preference was never
		// stored.
		String currentPage = "1";
		String showCount = "100";
		String areaId = shared.getString("areaId", "");

		// 设置请求参数，返回键值对
		Map<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("areaId", areaId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		// The request is configured here and sent by aq.ajax; the result arrives asynchronously in
		// the callback above.
		cb.url(url).type(JSONObject.class).params(params);

		aq.ajax(cb);
	}

	/**
	 * 本地服务评价列表
	 */
	public void userEstimateListServer(String localId) {
		// 请求的URL地址
		String url = ProtocolConst.LOCALESTIMATE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				EstimateModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}

				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONArray dataJsonArray = jo
								.optJSONArray("evaluationList");
						// Clearing makes this a fresh first page rather than an append.
						userEstimates.clear();
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							for (int i = 0; i < dataJsonArray.length(); i++) {
								// getJSONObject throws JSONException if an element is not an
								// object; the catch below then leaves the list partly filled and
								// skips OnMessageResponse.
								JSONObject jsonObject = dataJsonArray
										.getJSONObject(i);

								LOCALESTIMATE list_Item = LOCALESTIMATE
										.fromJson(jsonObject);
								userEstimates.add(list_Item);
							}
						}

					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					// Reached for both success and error codes, but not for a null response or a
					// JSONException.
					EstimateModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Page 1 of size 10; the matching "More" call relies on this page size in its page
		// arithmetic.
		String currentPage = "1";
		String showCount = "10";

		// 设置请求参数，返回键值对
		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", localId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		aq.ajax(cb);
	}

	/**
	 * 本地服务评价列表加载更多
	 */
	public void userEstimateListMoreServer(String localId) {
		// 请求的URL地址
		String url = ProtocolConst.LOCALESTIMATE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				EstimateModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}

				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONArray dataJsonArray = jo
								.optJSONArray("evaluationList");
						// Unlike the first-page call there is no clear, so the results are
						// appended to userEstimates.
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							for (int i = 0; i < dataJsonArray.length(); i++) {
								JSONObject jsonObject = dataJsonArray
										.getJSONObject(i);

								LOCALESTIMATE list_Item = LOCALESTIMATE
										.fromJson(jsonObject);
								userEstimates.add(list_Item);
							}
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					EstimateModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Integer division by the page size of 10: 10 items request page 2, 20 items page 3, and
		// 25 items also page 3.
		String currentPage = userEstimates.size() / 10 + 1 + "";
		String showCount = "10";

		// 设置请求参数，返回键值对
		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", localId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		// A dialog that cannot be dismissed by touch or back; aq.progress shows it while the
		// request runs.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	/**
	 * 特色服务评价
	 */
	public void teseEstimateListServer(String serviceId) {
		// 请求的URL地址
		String url = ProtocolConst.TESEEVALUATION;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				EstimateModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}

				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {

						JSONObject dataJSONObject = jo.optJSONObject("data");

						// Cleared before the data check, so a success response with no data
						// empties evaluationList.
						evaluationList.clear();
						if (dataJSONObject != null) {
							estimatelist = ESTIMATELIST
									.fromJson(dataJSONObject);
							if (estimatelist.esdetails != null
									&& estimatelist.esdetails.size() > 0) {
								for (int i = 0; i < estimatelist.esdetails
										.size(); i++) {
									evaluationList
											.add(estimatelist.esdetails.get(i));
								}
							}

							// totalResult is updated only when data is present.
							totalResult = estimatelist.totalCount;
						}

					} else {
						// code不为1时
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					EstimateModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String currentPage = "1";
		String showCount = "10";

		// 设置请求参数，返回键值对
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceId", serviceId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		aq.ajax(cb);
	}

	/**
	 * 特色服务评价加载更多
	 */
	public void teseEstimateListMoreServer(String serviceId) {
		// 请求的URL地址
		String url = ProtocolConst.TESEEVALUATION;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				EstimateModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}

				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {

						JSONObject dataJSONObject = jo.optJSONObject("data");

						// No clear here: each page's items are appended to evaluationList.
						if (dataJSONObject != null) {
							estimatelist = ESTIMATELIST
									.fromJson(dataJSONObject);
							if (estimatelist.esdetails != null
									&& estimatelist.esdetails.size() > 0) {
								for (int i = 0; i < estimatelist.esdetails
										.size(); i++) {
									evaluationList
											.add(estimatelist.esdetails.get(i));
								}
							}

							// Overwritten with the total count reported by the latest page.
							totalResult = estimatelist.totalCount;
						}
					} else {
						// code不为1时
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					EstimateModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Same page arithmetic as userEstimateListMoreServer, but based on evaluationList: for
		// example 10 items give page 2.
		String currentPage = evaluationList.size() / 10 + 1 + "";
		String showCount = "10";

		// 设置请求参数，返回键值对
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceId", serviceId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		// Same blocking dialog as the local-service "More" request; it is shown while the request
		// runs.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
