/*
 * Loads the scenic spot list and one spot's details from the server, and keeps the latest first
 * page of the list on disk. The constructor reads that cache file, so scenicspots, types, tags,
 * names and totalResult already hold data before any request. scenicSpotListServer fetches page
 * one, rewrites the cache through fileSave and replaces those fields. scenicSpotListMoreServer
 * appends the following page of spots. scenicSpotDetailServer replaces scenicspot and locals. Each
 * callback fills its fields before calling OnMessageResponse, and each request adds timeStamp and
 * token from responsePublic and shows a progress dialog the user cannot dismiss.
 */
package com.example.qwanapp.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.HOMEMEILI;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.SCENICSPOT;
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

public class ScenicSpotModel extends BaseModel {
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Reassigned on every fileSave call and used only there.
	 */
	private PrintStream ps = null;
	public ArrayList<SCENICSPOT> scenicspots = new ArrayList<SCENICSPOT>();
	public ArrayList<String> tags = new ArrayList<String>();
	public ArrayList<String> types = new ArrayList<String>();
	public ArrayList<String> names = new ArrayList<String>();
	/**
	 * Set only by a successful first-page load or by the cache, never by load-more.
	 */
	public String totalResult = "";
	public SCENICSPOT scenicspot = new SCENICSPOT();
	public ArrayList<HOMEMEILI> locals = new ArrayList<HOMEMEILI>();
	private SharedPreferences shared;
	private SharedPreferences shared1;
	/**
	 * The package name becomes the subdirectory under rootpath that holds the cache files.
	 */
	String pkName;
	public String rootpath;

	public ScenicSpotModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token",
				Activity.MODE_PRIVATE);
		shared1 = context
				.getSharedPreferences("quwanCity", Activity.MODE_PRIVATE);
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		// Called here so the lists already show the last saved first page while the network
		// request is pending.
		readScenicSpotDataCache();
	}

	// 读取缓存数据
	public void readScenicSpotDataCache() {
		// Built the same way fileSave builds its path for the name "scenicSpotData": rootpath,
		// then the package name, then scenicSpotData.dat.
		String path = rootpath + "/" + pkName + "/scenicSpotData.dat";
		File cacheFile = new File(path);
		if (cacheFile.exists()) {
			try {
				InputStream is = new FileInputStream(cacheFile);
				InputStreamReader input = new InputStreamReader(is, "UTF-8");
				BufferedReader bf = new BufferedReader(input);
				// Only the first line is read. The file holds JSONObject.toString output, which is
				// compact JSON on a single line. An empty file gives null, which
				// scenicSpotDataCache skips.
				scenicSpotDataCache(bf.readLine());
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

	// json数据处理
	public void scenicSpotDataCache(String readLine) {
		// Repeats the parsing done in the success branch of scenicSpotListServer. The broad catch
		// means a corrupt cache only prints a stack trace: fields keep their old values, or stay
		// partly refilled if parsing fails midway.
		try {
			if (readLine != null) {
				JSONObject jo = new JSONObject(readLine);
				responsePublic.res_code = jo.optString("code");
				// A cached response whose code is not ResponseSucceed changes no field.
				if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
					JSONArray dataJsonArray = jo.optJSONArray("senicSpotList");

					// Each list is cleared before it is refilled, so a missing or empty array
					// leaves it empty rather than holding older entries.
					scenicspots.clear();
					if (dataJsonArray != null && dataJsonArray.length() > 0) {
						for (int i = 0; i < dataJsonArray.length(); i++) {
							JSONObject jsonObject = dataJsonArray
									.getJSONObject(i);
							SCENICSPOT list_Item = SCENICSPOT
									.fromJson(jsonObject);
							scenicspots.add(list_Item);
						}
					}

					JSONArray subItemArray1 = jo.optJSONArray("types");

					types.clear();
					if (subItemArray1 != null && subItemArray1.length() > 0) {
						for (int i = 0; i < subItemArray1.length(); i++) {
							String subItem = subItemArray1.optString(i);
							types.add(subItem);
						}
					}

					JSONArray subItemArray2 = jo.optJSONArray("tags");

					tags.clear();
					if (subItemArray2 != null && subItemArray2.length() > 0) {
						for (int i = 0; i < subItemArray2.length(); i++) {
							String subItem = subItemArray2.optString(i);
							tags.add(subItem);
						}
					}

					JSONArray subItemArray3 = jo.optJSONArray("names");

					names.clear();
					if (subItemArray3 != null && subItemArray3.length() > 0) {
						for (int i = 0; i < subItemArray3.length(); i++) {
							String subItem = subItemArray3.optString(i);
							names.add(subItem);
						}
					}
					totalResult = jo.optString("totalResult");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes result to a file named name plus ".dat" under rootpath and the package name. A file
	 * that already exists is truncated and overwritten; I/O errors are only printed.
	 */
	public void fileSave(String result, String name) {
		String path = rootpath + "/" + pkName;
		File filePath = new File(path);
		if (!filePath.exists()) {
			// mkdirs also creates any missing parent directories.
			filePath.mkdirs();
		}
		File file = new File(filePath + "/" + name + ".dat");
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

	// 景点列表
	public void scenicSpotListServer(String type, String tag, String keyword) {
		String url = ProtocolConst.SCENICSPOT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ScenicSpotModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {

						// Only successful first-page responses are saved, and they are saved
						// before parsing, so the next construction of this model restores exactly
						// this page.
						fileSave(jo.toString(), "scenicSpotData");

						JSONArray dataJsonArray = jo
								.optJSONArray("senicSpotList");

						// A fresh list request replaces the held spots instead of appending to
						// them.
						scenicspots.clear();
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							for (int i = 0; i < dataJsonArray.length(); i++) {
								JSONObject jsonObject = dataJsonArray
										.getJSONObject(i);
								SCENICSPOT list_Item = SCENICSPOT
										.fromJson(jsonObject);
								scenicspots.add(list_Item);
							}
						}

						JSONArray subItemArray1 = jo.optJSONArray("types");

						types.clear();
						if (subItemArray1 != null && subItemArray1.length() > 0) {
							for (int i = 0; i < subItemArray1.length(); i++) {
								String subItem = subItemArray1.optString(i);
								types.add(subItem);
							}
						}

						JSONArray subItemArray2 = jo.optJSONArray("tags");

						tags.clear();
						if (subItemArray2 != null && subItemArray2.length() > 0) {
							for (int i = 0; i < subItemArray2.length(); i++) {
								String subItem = subItemArray2.optString(i);
								tags.add(subItem);
							}
						}

						JSONArray subItemArray3 = jo.optJSONArray("names");

						names.clear();
						if (subItemArray3 != null && subItemArray3.length() > 0) {
							for (int i = 0; i < subItemArray3.length(); i++) {
								String subItem = subItemArray3.optString(i);
								names.add(subItem);
							}
						}
						totalResult = jo.optString("totalResult");
					} else {
						// On failure the server's msg is shown and every list keeps its previous
						// content.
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

		// The first request always asks for page "1" with 5 items; load-more computes its page
		// from the same page size of 5.
		String currentPage = "1";
		String showCount = "5";
		// The selected area comes from the "quwanCity" preferences, or "" if none was stored.
		String areaId = shared1.getString("areaId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("tag", tag);
		params.put("keyword", keyword);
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

	// 景点列表加载更多
	public void scenicSpotListMoreServer(String type, String tag, String keyword) {
		String url = ProtocolConst.SCENICSPOT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ScenicSpotModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {

						JSONArray dataJsonArray = jo
								.optJSONArray("senicSpotList");

						// Appends to scenicspots without clearing it. Types, tags, names,
						// totalResult and the cache file are left unchanged.
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							for (int i = 0; i < dataJsonArray.length(); i++) {
								JSONObject jsonObject = dataJsonArray
										.getJSONObject(i);
								SCENICSPOT list_Item = SCENICSPOT
										.fromJson(jsonObject);
								scenicspots.add(list_Item);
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

		// Derives the next page from how many spots are already held: 5 spots give 5/5+1 = 2 and
		// 10 give 3. Integer division means a partial last page, such as 7 spots, also gives 2.
		String currentPage = (scenicspots.size() / 5 + 1) + "";
		String showCount = "5";
		String areaId = shared1.getString("areaId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("tag", tag);
		params.put("keyword", keyword);
		params.put("areaId", areaId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		// A loading message instead of the generic wait text.
		pd.setMessage("正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);

		aq.progress(pd).ajax(cb);
	}

	// 景点详情
	public void scenicSpotDetailServer(String scenicSpotId) {
		String url = ProtocolConst.SCENICSPOTDETAIL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ScenicSpotModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {

						// Replaces the previous detail object as a whole.
						scenicspot = SCENICSPOT.fromJson(jo
								.optJSONObject("scenicSpot"));

						JSONArray dataJsonArray = jo.optJSONArray("localList");

						// Cleared first, so a detail response without localList leaves no entries
						// from an earlier spot.
						locals.clear();
						if (dataJsonArray != null && dataJsonArray.length() > 0) {
							for (int i = 0; i < dataJsonArray.length(); i++) {
								JSONObject jsonObject = dataJsonArray
										.getJSONObject(i);
								HOMEMEILI list_Item = HOMEMEILI
										.fromJson(jsonObject);
								locals.add(list_Item);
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

		// Sends an empty user id when none is stored in the "oauth_token" preferences.
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("scenicSpotId", scenicSpotId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);

		aq.progress(pd).ajax(cb);
	}
}
