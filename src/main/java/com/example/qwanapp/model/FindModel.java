/*
 * Backs the discovery feed screens: it fetches the recommended and followed post lists, one post's
 * detail with its comments and further comment pages, and sends new comments. Each request posts a
 * parameter map through the base model's aq object. Its callback first hands the raw result to the
 * base callback and stops there when the JSON is null. Otherwise it copies code and msg into
 * responsePublic, fills the public lists and status fields on success, and finally calls
 * OnMessageResponse so the caller reads those fields. Only the recommended list is cached to a
 * file, and the constructor reads that file back so the list has data before any request returns.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.COMMENT;
import com.example.qwanapp.protocol.FINDDATA;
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

/**
 * The public lists and strings are the results the caller reads after OnMessageResponse; each
 * response overwrites or extends them, so they reflect the most recent call.
 */
public class FindModel extends BaseModel {
	public PUBLIC responsePublic = new PUBLIC();//服务器返回值
	private Editor editor;
	private SharedPreferences shared;
	private PrintStream ps = null; // 写文件
	public ArrayList<FINDDATA> travelDynamicListTJ = new ArrayList<FINDDATA>();
	public ArrayList<FINDDATA> travelDynamicListGZ = new ArrayList<FINDDATA>();
	public ArrayList<String> travelTagList = new ArrayList<String>();
	public String totalResult = "";
	public FINDDATA finddata = new FINDDATA();
	public ArrayList<COMMENT> commentList = new ArrayList<COMMENT>();
	public String clickStatusGZ = "";
	public String clickAdmire = "";
	public String commentStatus = "";
	public String rootpath;
	String pkName;
	/**
	 * Opens the oauth_token preferences, which supply userId to every request, and loads the
	 * cached recommended list at once.
	 */
	public FindModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
		pkName = mContext.getPackageName();
		rootpath=ProtocolConst.FILEPATH;
		// Must come after rootpath and pkName are set, since the cache path is built from both.
		readFundDataCache();
	}
	//缓存
	public void readFundDataCache() {
		// Same path fileSave writes for the name findData: rootpath + "/" + pkName +
		// "/findData.dat".
		final String path = rootpath+"/"+pkName+"/"+"findData"+".dat";
		File f1 = new File(path);
		if(f1.exists()){
			InputStream is;
			try {
				is = new FileInputStream(f1);
				InputStreamReader input = new InputStreamReader(is, "UTF-8");
				BufferedReader bf = new BufferedReader(input);
				// Only one line is read; fileSave prints the response's toString with no line
				// breaks added, so that one line holds the saved JSON. An empty file yields null,
				// which findDataCache skips.
				findDataCache(bf.readLine());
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
	
	//缓存
	public void findDataCache(String result){
		try {
			JSONObject jo = null;
			if(result != null){
				jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){
					JSONArray dataJsonArray = jo.optJSONArray("travelDynamicList");
					// Cleared before filling, so a cached response replaces the list rather than
					// adding to it.
					travelDynamicListTJ.clear();
					if (dataJsonArray != null && dataJsonArray.length() > 0) {
						for (int i = 0; i < dataJsonArray.length(); i++) {
							JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
							FINDDATA data = FINDDATA.fromJson(dataJsonObject);
							travelDynamicListTJ.add(data);
						}
					}
					totalResult = jo.optString("totalResult");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//缓存写入
	public void fileSave(String result, String name) {
		final String path = rootpath+"/"+pkName;
		File filePath = new File(path);
		if(!filePath.exists()){
			filePath.mkdirs();
		}
		File file = new File(filePath + "/" + name + ".dat");
		FileOutputStream fos = null;
		try {
			// FileOutputStream truncates an existing file, so each save replaces the previous
			// cache.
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
	//发现列表
	public void findList(final String recommendOrFocus) {
		String url = ProtocolConst.FINDLIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// 数据返回立即调用此方法，保留接口数据
				FindModel.this.callback(url, jo, status);
				// Returning here skips OnMessageResponse, so on a null result the caller is only
				// reached through the base callback.
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){
						if("0".equals(recommendOrFocus)){
							// The recommended response is saved before it is parsed, so the next
							// launch starts from the same data. The followed list is never cached.
							fileSave(jo.toString(),"findData");
							JSONArray dataJsonArray = jo.optJSONArray("travelDynamicList");
							travelDynamicListTJ.clear();
							if (dataJsonArray != null && dataJsonArray.length() > 0) {
								for (int i = 0; i < dataJsonArray.length(); i++) {
									JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
									FINDDATA data = FINDDATA.fromJson(dataJsonObject);
									travelDynamicListTJ.add(data);
								}
							}
						}else if("1".equals(recommendOrFocus)){
							JSONArray dataJsonArray = jo.optJSONArray("travelDynamicFocusList");
							travelDynamicListGZ.clear();
							if (dataJsonArray != null && dataJsonArray.length() > 0) {
								for (int i = 0; i < dataJsonArray.length(); i++) {
									JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
									FINDDATA data = FINDDATA.fromJson(dataJsonObject);
									travelDynamicListGZ.add(data);
								}
							}
						}
						// The tag list is rebuilt on every successful first-page load, whichever
						// mode was asked for.
						JSONArray subItemArray2 = jo.optJSONArray("travelTagList");
						travelTagList.clear();
						if (subItemArray2 != null && subItemArray2.length() > 0) {
							for (int i = 0; i < subItemArray2.length(); i++) {
								String subItem = subItemArray2.optString(i);
								travelTagList.add(subItem);
							}
						}
						totalResult = jo.optString("totalResult");
					}
					// 回调到调用层
					FindModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Always page 1 with 10 items; later pages come from findListMore.
		String currentPage = "1";
		String showCount = "10";
		String userId = shared.getString("userId",""); 
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("recommendOrFocus", recommendOrFocus);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
	//发现更多
	public void findListMore(final String recommendOrFocus) {
		String url = ProtocolConst.FINDLIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// 数据返回立即调用此方法，保留接口数据
				FindModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){
						// The response key depends on the mode: travelDynamicList for "0",
						// travelDynamicFocusList otherwise.
						JSONArray dataJsonArray = jo.optJSONArray("0".equals(recommendOrFocus) ? "travelDynamicList" : "travelDynamicFocusList");
						if("0".equals(recommendOrFocus)){
							if (dataJsonArray != null && dataJsonArray.length() > 0) {
								for (int i = 0; i < dataJsonArray.length(); i++) {
									JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
									FINDDATA data = FINDDATA.fromJson(dataJsonObject);
									travelDynamicListTJ.add(data);
								}
							}
						}else if("1".equals(recommendOrFocus)){
							if (dataJsonArray != null && dataJsonArray.length() > 0) {
								for (int i = 0; i < dataJsonArray.length(); i++) {
									JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
									FINDDATA data = FINDDATA.fromJson(dataJsonObject);
									travelDynamicListGZ.add(data);
								}
							}
						}
						
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// 回调到调用层
					FindModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The page follows from the list already held, using integer division. With 20 items,
		// 20/10 + 1 = 3. For a mode other than "0" or "1" the page stays "".
		String currentPage = "";
		if("0".equals(recommendOrFocus)){
			currentPage = (travelDynamicListTJ.size()/10 +1)+"";
		}else if("1".equals(recommendOrFocus)){
			currentPage = (travelDynamicListGZ.size()/10 +1)+"";
		}
		String showCount = "10";
		String userId = shared.getString("userId",""); 
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("recommendOrFocus", recommendOrFocus);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// The dialog cannot be cancelled or dismissed by touch, so the user waits until the
		// request completes.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	//发现详情
	public void findDetail(final String travelDynamicId,final String targetUserId) {
		String url = ProtocolConst.FINDDETAIL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// 数据返回立即调用此方法，保留接口数据
				FindModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){
						//帖子动态
						finddata = FINDDATA.fromJson(jo.optJSONObject("travelDynamic"));
						clickStatusGZ = jo.optString("clickStatus");
						clickAdmire = jo.optString("admireStatus");
						JSONArray subJsonArray = jo.optJSONArray("commentList");
						// Cleared here because a detail load starts a fresh comment list, which
						// findDetailCommentList then extends.
						commentList.clear();
						if (subJsonArray != null && subJsonArray.length() > 0) {
							for (int i = 0; i < subJsonArray.length(); i++) {
								JSONObject subJsonObject = subJsonArray.getJSONObject(i);
								COMMENT subItem = COMMENT.fromJson(subJsonObject);
								commentList.add(subItem);
							}
						}
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// 回调到调用层
					FindModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String currentPage = "1";
		String showCount = "10";
		String userId = shared.getString("userId",""); 
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("targetUserId", targetUserId);
		params.put("travelDynamicId", travelDynamicId);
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
	//评论列表
	public void findDetailCommentList(final String travelDynamicId) {
		String url = ProtocolConst.FINDDETAIL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// 数据返回立即调用此方法，保留接口数据
				FindModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){
						JSONArray subJsonArray = jo.optJSONArray("commentList");
						if (subJsonArray != null && subJsonArray.length() > 0) {
							for (int i = 0; i < subJsonArray.length(); i++) {
								JSONObject subJsonObject = subJsonArray.getJSONObject(i);
								COMMENT subItem = COMMENT.fromJson(subJsonObject);
								commentList.add(subItem);
							}
						}
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// 回调到调用层
					FindModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// With 10 comments held, 10/10 + 1 = 2, so page 2 is requested.
		String currentPage = (commentList.size()/10 +1)+"";
		String showCount = "10";
		String userId = shared.getString("userId",""); 
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("travelDynamicId", travelDynamicId);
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
	//发表评论
	public void userComment(String commentContent,final String travelDynamicId) {
		String url = ProtocolConst.COMMENT;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				FindModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						commentStatus = jo.optString("commentStatus");
   					}else{
   						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
   						toast.setGravity(Gravity.CENTER, 0, 0);
   						toast.show();
   					}
					FindModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId",""); 
		Map<String, String> params = new HashMap<String, String>();
		params.put("commentContent", commentContent);
		params.put("userId", userId);
		params.put("travelDynamicId", travelDynamicId);
		// Reads the timeStamp and token fields directly, where the other requests use their
		// getters.
		params.put("timeStamp", responsePublic.timeStamp);
		params.put("token", responsePublic.token);
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
}
