/*
 * Loads two paged lists of lines and their details from the server. The first is a featured list
 * filtered by the areaId saved in the quwanCity preferences; the second belongs to one local user.
 * A first-page request clears and refills its ArrayList, and a "more" request appends the next
 * page, whose number comes from how many items are already held. A successful first page of the
 * featured list is also written to a .dat file, which the constructor reads back so the list is
 * filled from the last saved response before any request. Each non-null response updates the
 * shared responsePublic and is passed to the base callback and then OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.LOCALSELECTION;
import com.example.qwanapp.protocol.LOCALSELECTIONLIST;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.protocol.SELECTIONLIST;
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

/**
 * 精选线路和当地人线路
 */
public class SelectionModel extends BaseModel {
	/**
	 * Shared by every request and by cache parsing, so res_code and res_msg reflect whichever
	 * response was handled last.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	private SharedPreferences shared;
	/**
	 * quwanCity preferences, the source of the areaId sent with featured-list requests.
	 */
	private SharedPreferences shared_city;
	/**
	 * Reassigned on every fileSave call and closed at its end.
	 */
	private PrintStream ps = null;
	String pkName;
	/**
	 * Base directory of the cache; files are stored under rootpath, then the package name, as
	 * name.dat.
	 */
	public String rootpath;

	/**
	 * 精选
	 */
	public String totalCount = "";
	/**
	 * Last featured page parsed, whether it came from the cache, the first page or a later page.
	 * selections accumulates the items across pages.
	 */
	public SELECTIONLIST selectionList = new SELECTIONLIST();
	/**
	 * Grows by up to one page per dataListMoreServer call; its size drives the next page number.
	 */
	public ArrayList<SELECTION> selections = new ArrayList<SELECTION>();
	/**
	 * Detail of one featured line, replaced by dataDetailServer only when a successful response
	 * carries data.
	 */
	public SELECTION selection = new SELECTION();

	/**
	 * 当地人
	 */
	public String totalCount_local = "";
	/**
	 * Last local-user page parsed; localselections holds the accumulated items.
	 */
	public LOCALSELECTIONLIST localselectionlist = new LOCALSELECTIONLIST();
	public ArrayList<LOCALSELECTION> localselections = new ArrayList<LOCALSELECTION>();
	/**
	 * Detail of one local line, replaced by dataLocalDetailServer on a successful response with
	 * data.
	 */
	public LOCALSELECTION localselection = new LOCALSELECTION();

	public SelectionModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token",
				Context.MODE_PRIVATE);
		shared_city = context.getSharedPreferences("quwanCity",
				Context.MODE_PRIVATE);
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		// Must run after pkName and rootpath are set, because the cache path is built from them; a
		// missing file leaves the lists empty.
		readSelectionListDataCache();
	}

	// 读取精选线路列表数据，相当于本地化处理
	public void readSelectionListDataCache() {
		InputStream is = null;
		InputStreamReader input = null;
		BufferedReader bf = null;
		String content = null;
		// Same path that fileSave writes for the name selectionListData.
		String path = rootpath + "/" + pkName + "/selectionListData" + ".dat";
		File f1 = new File(path);
		if (f1.exists()) {
			try {
				is = new FileInputStream(f1);
				input = new InputStreamReader(is, "UTF-8");
				bf = new BufferedReader(input);
				// Only the first line is read. fileSave writes JSONObject.toString(), which
				// contains no line breaks, so the whole cached response is read.
				content = bf.readLine();
				// An empty file gives null here, which selectionListDataCache skips.
				selectionListDataCache(content);
				bf.close();
				input.close();
				is.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 本地化处理
	public void selectionListDataCache(String result) {
		// Parses a saved response the same way dataListServer parses a live one. Any exception,
		// including malformed JSON, is printed, and parsing stops where it occurred.
		try {
			if (result != null) {
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
					JSONObject dataJSONObject = jo.optJSONObject("data");
					// Cleared only for a cached success code, so a cached error response leaves
					// selections as they were.
					selections.clear();
					if (dataJSONObject != null) {
						selectionList = SELECTIONLIST.fromJson(dataJSONObject);
						if (selectionList.lineTemplateList != null
								&& selectionList.lineTemplateList.size() > 0) {
							for (int i = 0; i < selectionList.lineTemplateList
									.size(); i++) {
								selections.add(selectionList.lineTemplateList
										.get(i));
							}
						}
						totalCount = selectionList.totalCount;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 缓存数据保存
	public void fileSave(String result, String name) {
		File file;
		// The directory is created on the first save. The file is opened fresh each time, so it is
		// overwritten and only the latest response is kept.
		String path = rootpath + "/" + pkName;
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		file = new File(filePath + "/" + name + ".dat");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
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
	 * 精选线路列表数据
	 * 
	 */
	public void dataListServer() {
		String url = ProtocolConst.SELECTION;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// The raw response is cached before it is parsed, so the next
						// SelectionModel built starts from this page.
						fileSave(jo.toString(), "selectionListData");// 缓存接口数据
						System.out.println("--精选线路-" + jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// The first page replaces the list; dataListMoreServer appends instead.
						selections.clear();
						if (dataJSONObject != null) {
							selectionList = SELECTIONLIST
									.fromJson(dataJSONObject);
							if (selectionList.lineTemplateList != null
									&& selectionList.lineTemplateList.size() > 0) {
								for (int i = 0; i < selectionList.lineTemplateList
										.size(); i++) {
									selections
											.add(selectionList.lineTemplateList
													.get(i));
								}
							}
							totalCount = selectionList.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Called for success and error codes alike once jo is non-null.
					SelectionModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Always asks for page 1 with 10 items. Unlike the other list requests, this one runs
		// without a progress dialog.
		String currentPage = 1 + "";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		String areaId = shared_city.getString("areaId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("areaId", areaId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// No progress dialog is attached, so this refresh does not block the screen.
		aq.ajax(cb);
	}

	/**
	 * 精选更多数据
	 * 
	 */
	public void dataListMoreServer() {
		String url = ProtocolConst.SELECTION;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// No clear here: the page's items are appended to selections and
						// totalCount is refreshed, and this page is not written to the cache.
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if (dataJSONObject != null) {
							selectionList = SELECTIONLIST
									.fromJson(dataJSONObject);
							if (selectionList.lineTemplateList != null
									&& selectionList.lineTemplateList.size() > 0) {
								for (int i = 0; i < selectionList.lineTemplateList
										.size(); i++) {
									selections
											.add(selectionList.lineTemplateList
													.get(i));
								}
							}
							totalCount = selectionList.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					SelectionModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Next page from the items held at 10 per page. For example, with 20 items, 20 / 10 + 1 =
		// 3, so page 3 is requested.
		String currentPage = (selections.size() / 10 + 1) + "";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		String areaId = shared_city.getString("areaId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("areaId", areaId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	/**
	 * 精选线路详情
	 * 
	 * @param lineId
	 *            线路ID
	 */
	public void dataDetailServer(String lineId) {
		String url = ProtocolConst.SELECTIONDETAIL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				System.out.println("--精选线路详情-" + jo.toString());
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if (dataJSONObject != null) {
							// Replaced only when data is present; on an error code the previous
							// detail stays and a toast shows the msg.
							selection = SELECTION.fromJson(dataJSONObject);
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					SelectionModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("lineId", lineId);
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	/**
	 * 当地人线路列表
	 * 
	 */
	public void localSelectionDataServer(String localUserId) {
		String url = ProtocolConst.SELECTIONLOCAL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						System.out.println("--当地人详情精选线路-" + jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// Cleared before the null check on data, so a success response without
						// data empties the local list.
						localselections.clear();
						if (dataJSONObject != null) {
							localselectionlist = LOCALSELECTIONLIST
									.fromJson(dataJSONObject);
							if (localselectionlist.lineList != null
									&& localselectionlist.lineList.size() > 0) {
								for (int i = 0; i < localselectionlist.lineList
										.size(); i++) {
									localselections
											.add(localselectionlist.lineList
													.get(i));
								}
							}
							// Taken as sent by the server; it is never derived from the list size.
							totalCount_local = localselectionlist.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					SelectionModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Always page 1 with 10 items for the given localUserId, replacing any earlier local list.
		String currentPage = 1 + "";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		// Selects whose lines are listed; userId still identifies the requesting user.
		params.put("localUserId", localUserId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	/**
	 * 当地人精选更多数据
	 * 
	 */
	public void localSelectionDataMoreServer(String localUserId) {
		String url = ProtocolConst.SELECTIONLOCAL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if (dataJSONObject != null) {
							// Appends without clearing, so calling this before
							// localSelectionDataServer adds to whatever is already held.
							localselectionlist = LOCALSELECTIONLIST
									.fromJson(dataJSONObject);
							if (localselectionlist.lineList != null
									&& localselectionlist.lineList.size() > 0) {
								for (int i = 0; i < localselectionlist.lineList
										.size(); i++) {
									localselections
											.add(localselectionlist.lineList
													.get(i));
								}
							}
							totalCount_local = localselectionlist.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					SelectionModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Same page rule as the featured list. For example, with 10 local items, 10 / 10 + 1 = 2.
		String currentPage = (localselections.size() / 10 + 1) + "";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("localUserId", localUserId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	/**
	 * 当地人线路详情
	 * 
	 * @param serviceId
	 *            服务ID
	 */
	public void dataLocalDetailServer(String serviceId) {
		String url = ProtocolConst.SELECTIONLOCALDETAIL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				System.out.println("--当地人线路详情-" + jo.toString());
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if (dataJSONObject != null) {
							// Replaced only when a successful response carries data; otherwise the
							// previous localselection is kept.
							localselection = LOCALSELECTION
									.fromJson(dataJSONObject);
						}
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					SelectionModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceId", serviceId);
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// Runs without a progress dialog, unlike dataDetailServer, so the screen is not blocked
		// while it loads.
		aq.ajax(cb);
	}

}
