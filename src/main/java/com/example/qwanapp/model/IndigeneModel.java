/*
 * Fetches lists and detail records of local people, featured items and tags from server endpoints,
 * and keeps the parsed results in public fields that views read once they are notified. Each
 * request method builds a parameter map from its arguments and from user and city values saved in
 * shared preferences, then hands an anonymous callback to the ajax helper. That callback records
 * the code and message in responsePublic, fills the matching fields on success or shows a centred
 * toast otherwise, and then calls OnMessageResponse. The first page of the local-people list is
 * also written to a file under rootpath, and the constructor reads that file back so the list has
 * data before any request returns. List requests come in pairs: the first-page call clears and
 * refills a list, while the load-more call appends the next page.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.HOTESTIMATE;
import com.example.qwanapp.protocol.IMGLIST;
import com.example.qwanapp.protocol.INDIGENEDETAIL;
import com.example.qwanapp.protocol.LOCALDETAIL;
import com.example.qwanapp.protocol.LOCALLIST;
import com.example.qwanapp.protocol.LOCALSELECTION;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.SERVICELIST;
import com.example.qwanapp.protocol.TAG;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.example.qwanapp.protocol.TESELIST;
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

public class IndigeneModel extends BaseModel {
	/**
	 * Preferences file holding the logged-in user's id, read as userId by every request that sends
	 * one.
	 */
	private SharedPreferences shared;
	/**
	 * Preferences file holding the chosen areaId and the saved longitude and latitude, used only
	 * by the two local-people list requests.
	 */
	private SharedPreferences shared1;
	private SharedPreferences.Editor editor;
	
	/**
	 * Shared by all callbacks: each response overwrites res_code and res_msg, so when requests
	 * overlap it holds the values of whichever answered last.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	
	private PrintStream ps = null;
	/**
	 * Base directory for the cache; files go into a subfolder named after the package.
	 */
	public String rootpath;
	String pkName;
	//当地人的数据解析
	public String totalCount = "";
	/**
	 * Last parsed page of local people; localList below gathers the entries across pages, and
	 * totalCount is copied from this object after each page.
	 */
	public LOCALLIST locallist = new LOCALLIST();
	public ArrayList<LOCALDETAIL> localList = new ArrayList<LOCALDETAIL>();
	//当地人某个详情
	public INDIGENEDETAIL indigenedetail = new INDIGENEDETAIL();
	/**
	 * clickStatus string from the detail response, kept exactly as received.
	 */
	public String clickStatus = "";
	public ArrayList<TESEDETAIL> specialList = new ArrayList<TESEDETAIL>();
	public ArrayList<HOTESTIMATE> evaluations = new ArrayList<HOTESTIMATE>();
	public ArrayList<SERVICELIST> serviceList = new ArrayList<SERVICELIST>();
	/**
	 * Filled from the detail response's lineServiceList array.
	 */
	public ArrayList<LOCALSELECTION> localselections = new ArrayList<LOCALSELECTION>();
	/**
	 * Photos from the detail response's photoList; the about response fills photoList instead, so
	 * the two responses keep separate copies.
	 */
	public ArrayList<IMGLIST> imgList = new ArrayList<IMGLIST>();
	//关于
	public INDIGENEDETAIL aboutme = new INDIGENEDETAIL();
	/**
	 * clickStatus from the about response, kept apart from clickStatus of the detail response.
	 */
	public String clickStatusGZ = "";
	public ArrayList<IMGLIST> photoList = new ArrayList<IMGLIST>();
	public String totalResult_tese = "";
	/**
	 * Last parsed page of featured items; tesedetails gathers entries across pages and
	 * totalResult_tese holds the server's total count.
	 */
	public TESELIST teselist = new TESELIST();
	public ArrayList<TESEDETAIL> tesedetails = new ArrayList<TESEDETAIL>();
	
	/**
	 * Tags from the tag request, replaced as a whole on each successful response.
	 */
	public ArrayList<TAG> tags = new ArrayList<TAG>();

	public IndigeneModel(Context context)
	{
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		shared1 = context.getSharedPreferences("quwanCity", Context.MODE_PRIVATE);
		editor = shared.edit();
		
		// The package name names the cache subfolder, so reading and writing both build the same
		// rootpath/pkName path.
		pkName = mContext.getPackageName();
		// Reading the cache must come after rootpath and pkName are set, because the file path is
		// built from them; a missing file leaves localList empty.
		rootpath = ProtocolConst.FILEPATH;
		
		//初始化数据
		readLocalListDataCache();
	}
	
	//读取"localListData.dat"文件
	public void readLocalListDataCache()
	{
		// Same path that fileSave writes when given the name localListData.
		String path = rootpath+"/"+pkName+"/localListData.dat";

		File f1 = new File(path);
		if (f1.exists())
		{
			try
			{
				InputStream  is = new FileInputStream(f1);

				InputStreamReader input = new InputStreamReader(is, "UTF-8");
				BufferedReader bf = new BufferedReader(input);

				// Only the first line is read; fileSave writes jo.toString(), which org.json
				// produces on one line, so the whole cached response fits in it. An empty file
				// gives null, which localListDataCache ignores.
				String result = bf.readLine();
				localListDataCache(result);

				bf.close();
				input.close();
				is.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Parses a cached list response with the same steps as the first-page callback, but with no
	 * toast and no OnMessageResponse, since it runs from the constructor before anyone listens.
	 * localList is cleared only when the cached code is a success, and any exception is printed
	 * and swallowed, so a bad cache never stops the model from being built.
	 */
	public void localListDataCache(String result)
	{
		try
		
		{
			if(result != null)
			{
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
					JSONObject dataJSONObject = jo.optJSONObject("data");
					localList.clear();
					if(dataJSONObject != null) {
						locallist = LOCALLIST.fromJson(dataJSONObject);
						if(locallist.localList != null && locallist.localList.size() > 0) {
							for (int i=0; i<locallist.localList.size(); i++) {
								localList.add(locallist.localList.get(i));
							}
						}
						totalCount = locallist.totalCount;
					}
				}	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes result to rootpath/pkName/name.dat, creating the folder first and replacing any
	 * earlier file of that name; errors are only printed, never passed to the caller.
	 */
	public void fileSave(String result, String name)
	{
		String path = rootpath+"/"+pkName;

		File filePath = new File(path);
		
		if( !filePath.exists() )
		{
			filePath.mkdirs();
		}
			
		// For the name localListData this gives exactly the file that readLocalListDataCache
		// opens.
		File file = new File( filePath+"/"+name+".dat" );
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			
			ps = new PrintStream(fos);
			ps.print(result);
			ps.close();

			fos.close();

			
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	//当地人列表
	public void dataListServer(String sex, String sort) {
		
		// Requests the first page of local people, filtered by sex and sort order. On success it
		// saves the raw response to the cache before parsing, then clears localList and refills
		// it, so a failed response leaves the previous list in place.
		String url = ProtocolConst.LOCALLIST;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo,
					AjaxStatus status) {
				// The base class callback runs first for every response, including a null one,
				// before this method returns on null.
				IndigeneModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Only a success code updates the list and the cache; any other code shows the
					// server message as a centred toast and leaves the fields untouched.
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {	
						//保存数据
						fileSave(jo.toString(), "localListData");
						System.out.println("--当地人-"+ jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// Cleared before parsing so the list holds only page one, and stays empty
						// if data is absent.
						localList.clear();
						if(dataJSONObject != null) {
							locallist = LOCALLIST.fromJson(dataJSONObject);
							if(locallist.localList != null && locallist.localList.size() > 0) {
								for (int i=0; i<locallist.localList.size(); i++) {
									localList.add(locallist.localList.get(i));
								}
							}
							totalCount = locallist.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
					
					// Called after the fields are updated, for success and failure codes alike, so
					// listeners read the new values; it is skipped when jo is null or a
					// JSONException is thrown.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// Always page one with ten items; dataListMoreServer asks for the later pages.
		String currentPage = "1";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		String areaId = shared1.getString("areaId", "");
		String lng = shared1.getString("longitude", "");
		String lat = shared1.getString("latitude", "");
		// 4.9E-324 is how Java prints Double.MIN_VALUE; if either stored coordinate equals that
		// string, both are sent empty so the server never receives only half a location.
		if("4.9E-324".equals(lng) || "4.9E-324".equals(lat)) {
			lng = "";
			lat = "";
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("sex", sex);
		params.put("userId", userId);
		params.put("areaId", areaId);
		params.put("sort", sort);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		
		// Runs without a progress dialog, unlike most other requests here, which wrap the call in
		// aq.progress.
		aq.ajax(cb);
		
	}
	
	//当地人列表
	public void dataListMoreServer(String sex, String sort) {
		
		// Fetches the next page of local people with the same filters and appends it to localList
		// without clearing; the cached file is not written here, so it keeps only page one.
		String url = ProtocolConst.LOCALLIST;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo,
					AjaxStatus status) {
				IndigeneModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {	
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject != null) {
							locallist = LOCALLIST.fromJson(dataJSONObject);
							if(locallist.localList != null && locallist.localList.size() > 0) {
								for (int i=0; i<locallist.localList.size(); i++) {
									localList.add(locallist.localList.get(i));
								}
							}
							totalCount = locallist.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
					
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// The next page is derived from the entries already held, by integer division: with 20
		// entries, 20/10 + 1 = 3; with none, page 1.
		String currentPage = (localList.size()/10 + 1) + "";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		String areaId = shared1.getString("areaId", "");
		String lng = shared1.getString("longitude", "");
		String lat = shared1.getString("latitude", "");
		if("4.9E-324".equals(lng) || "4.9E-324".equals(lat)) {
			lng = "";
			lat = "";
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("sex", sex);
		params.put("userId", userId);
		params.put("areaId", areaId);
		params.put("sort", sort);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		
		// A dialog that neither a back press nor an outside touch can dismiss stays up while aq
		// runs the request.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
	    pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
		
	}
	
	//当地人详情
	public void dataServer(String localId) {
		// Loads one local person's detail by localId. The response carries several top-level
		// arrays, each parsed into its own list, plus a localDetail object parsed into
		// indigenedetail.
		String url = ProtocolConst.LOCALDETAIL;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo,
					AjaxStatus status) {
				IndigeneModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {	
						System.out.println("--当地人详情-"+ jo.toString());
						//解析数据
						clickStatus = jo.optString("clickStatus");
						JSONArray serviceJsonArray = jo.optJSONArray("serviceList");
						// Every list is cleared before filling, so a missing or empty array leaves
						// it empty rather than holding the previous person's entries.
						serviceList.clear();
						if(serviceJsonArray != null && serviceJsonArray.length() > 0) {
							for(int i=0;i<serviceJsonArray.length();i++){
								// getJSONObject throws JSONException if an element is not an
								// object, which ends parsing midway and skips OnMessageResponse.
								JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
								SERVICELIST service = SERVICELIST.fromJson(serviceJsonObject);
								serviceList.add(service);
							}
						}
						JSONArray imgJsonArray = jo.optJSONArray("photoList");
						imgList.clear();
						if(imgJsonArray != null && imgJsonArray.length() > 0) {
							for(int i=0;i<imgJsonArray.length();i++){
								JSONObject imgJsonObject = imgJsonArray.getJSONObject(i);
								IMGLIST img = IMGLIST.fromJson(imgJsonObject);
								imgList.add(img);
							}
						}
						JSONArray tsJsonArray = jo.optJSONArray("specialList");
						specialList.clear();
						if(tsJsonArray != null && tsJsonArray.length() > 0) {
							for(int i=0;i<tsJsonArray.length();i++){
								JSONObject tsJsonObject = tsJsonArray.getJSONObject(i);
								TESEDETAIL ts = TESEDETAIL.fromJson(tsJsonObject);
								specialList.add(ts);
							}
						}
						//游线享
						JSONArray lineJsonArray = jo.optJSONArray("lineServiceList");
						// The lineServiceList array feeds localselections.
						localselections.clear();
						if(lineJsonArray != null && lineJsonArray.length() > 0) {
							for(int i=0;i<lineJsonArray.length();i++){
								JSONObject lineJsonObject = lineJsonArray.getJSONObject(i);
								LOCALSELECTION line = LOCALSELECTION.fromJson(lineJsonObject);
								localselections.add(line);
							}
						}
						//解析详情数据
						indigenedetail = INDIGENEDETAIL.fromJson(jo.optJSONObject("localDetail"));
						JSONArray evaluationJsonArray = jo.optJSONArray("evaluationList");
						evaluations.clear();
						if(evaluationJsonArray != null && evaluationJsonArray.length() > 0) {
							for(int i=0;i<evaluationJsonArray.length();i++){
								JSONObject evaluationJsonObject = evaluationJsonArray.getJSONObject(i);
								HOTESTIMATE evaluation = HOTESTIMATE.fromJson(evaluationJsonObject);
								evaluations.add(evaluation);
							}
						}
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
					
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// Only the user id travels with localId; area and location are not sent for detail
		// requests.
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", localId);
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
	
	//关于我
	public void dataAboutMeServer(String localId) {
		// Loads the about section for a local person into aboutme, photoList and clickStatusGZ,
		// fields separate from those of dataServer, so both results can be held at once.
		String url = ProtocolConst.ABOUTLOCAL;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo,
					AjaxStatus status) {
				IndigeneModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {	
						//解析数据
						clickStatusGZ = jo.optString("clickStatus");
						// photoList is cleared first, so an absent array leaves it empty rather
						// than holding the last person's photos.
						JSONArray imgJsonArray = jo.optJSONArray("photoList");
						photoList.clear();
						if(imgJsonArray != null && imgJsonArray.length() > 0) {
							for(int i=0;i<imgJsonArray.length();i++){
								JSONObject imgJsonObject = imgJsonArray.getJSONObject(i);
								IMGLIST img = IMGLIST.fromJson(imgJsonObject);
								photoList.add(img);
							}
						}
						//解析详情数据
						aboutme = INDIGENEDETAIL.fromJson(jo.optJSONObject("aboutLocal"));
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
					
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", localId);
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在加载...");
		pd.setCanceledOnTouchOutside(false);
	    pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	//特色列表
	public void dataTeseListServer(String cityId, String tagId, String sort) {
		
		// Loads the first page of featured items for a city, tag and sort order into tesedetails
		// and stores the server's total in totalResult_tese.
		String url = ProtocolConst.INDEXTESELIST;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo,
					AjaxStatus status) {
				IndigeneModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {	
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// Cleared only on a success code, so a failed request keeps the previous
						// items.
						tesedetails.clear();
						if(dataJSONObject != null) {
							teselist = TESELIST.fromJson(dataJSONObject);
							if(teselist.tesedetails != null && teselist.tesedetails.size() > 0) {
								for (int i=0; i<teselist.tesedetails.size(); i++) {
									tesedetails.add(teselist.tesedetails.get(i));
								}
							}
							totalResult_tese = teselist.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
					
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		String currentPage = "1";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("userId", userId);
		params.put("cityId", cityId);
		params.put("tagId", tagId);
		params.put("sort", sort);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
	    pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	//特色列表，加载更多
	public void dataTeseMoreListServer(String cityId, String tagId, String sort) {
		
		// Same request as dataTeseListServer but for the following page; results are appended to
		// tesedetails without clearing.
		String url = ProtocolConst.INDEXTESELIST;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo,
					AjaxStatus status) {
				IndigeneModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {	
						JSONObject dataJSONObject = jo.optJSONObject("data");
						
						if(dataJSONObject != null) {
							teselist = TESELIST.fromJson(dataJSONObject);
							if(teselist.tesedetails != null && teselist.tesedetails.size() > 0) {
								for (int i=0; i<teselist.tesedetails.size(); i++) {
									tesedetails.add(teselist.tesedetails.get(i));
								}
							}
							totalResult_tese = teselist.totalCount;
						}
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
					
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// Page number from entries held: 10 items give 10/10 + 1 = 2, and an empty list asks for
		// page 1.
		String currentPage = (tesedetails.size()/10 + 1) + "";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("userId", userId);
		params.put("cityId", cityId);
		params.put("tagId", tagId);
		params.put("sort", sort);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在加载...");
		pd.setCanceledOnTouchOutside(false);
	    pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	//获取标签
	public void getTags() {
		
		// Fetches the tag list; only the timestamp and token are sent.
		String url = ProtocolConst.GETTAGS;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo,
					AjaxStatus status) {
				IndigeneModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {	
						// Here data is an array of tags, whereas the list endpoints return data as
						// an object holding a page.
						JSONArray tagJsonArray = jo.optJSONArray("data");
						tags.clear();
						if(tagJsonArray != null && tagJsonArray.length() > 0) {
							for(int i=0;i<tagJsonArray.length();i++){
								JSONObject tagJsonObject = tagJsonArray.getJSONObject(i);
								TAG tag = TAG.fromJson(tagJsonObject);
								tags.add(tag);
							}
						}
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
						toast.show();
					}
					
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// No progress dialog is shown for this request.
		aq.ajax(cb);
		
	}
}
