/*
 * Loads and keeps the current user's feed of travel dynamics and its tag list, from a local cache
 * file and from the server. The constructor reads the preferences and then restores the last saved
 * feed response, so the public lists are filled before any request. dataListServer fetches the
 * first page, replaces the lists and rewrites the cache file with the raw response.
 * dataListMoreServer appends the next page without touching the cache, and delete asks the server
 * to remove one entry. Each request callback records the code and message in the shared
 * responsePublic, shows the message as a toast when the code is not success, and then passes the
 * response to OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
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

public class MineFeedModel extends BaseModel{
	
	/**
	 * Preferences file named oauth_token; the only entry read in this class is userId, which every
	 * request sends.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	/**
	 * The order matters: pkName and rootpath must be set before readMineFeedDataCache runs,
	 * because the cache path is built from both.
	 */
	public MineFeedModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token",Context.MODE_PRIVATE);
		editor = shared.edit();
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		readMineFeedDataCache();
	}
	
	String pkName;
	public String rootpath;
	/**
	 * Reads the first line of rootpath/pkName/mineFeedData.dat, which fileSave writes from
	 * jo.toString(). That output has no raw line breaks, so one line holds the whole response. If
	 * the file is missing, the lists keep their empty defaults.
	 */
	public void readMineFeedDataCache()
	{
		String path = rootpath+"/"+pkName+"/mineFeedData.dat"; 
		File f1 = new File(path);
		if(f1.exists())
		{
			try { 
			    InputStream is = new FileInputStream(f1); 
			    InputStreamReader input = new InputStreamReader(is, "UTF-8"); 
			    BufferedReader bf = new BufferedReader(input); 
			    // readLine returns null for an empty file, and mineFeedDataCache does nothing for
			    // null.
			    String line= bf.readLine();
			    mineFeedDataCache(line);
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
	
	/**
	 * Rebuilds travelDynamicList, travelTagList and totalResult from a saved response string,
	 * using the same parsing as the first-page callback. Only the code is copied into
	 * responsePublic, not the message. The lists are cleared only when the code is success. A
	 * parse error is printed, and any items added before it stay in the list.
	 */
	public void mineFeedDataCache(String result)
	{
		try{ 
			if (result != null)
			{
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
					JSONArray serviceJsonArray = jo.optJSONArray("travelDynamicList");
					travelDynamicList.clear();
					if(serviceJsonArray != null && serviceJsonArray.length() > 0)
					{
						for(int i =0; i < serviceJsonArray.length(); i++)
		        		{  
		        			JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
		        			FINDDATA service=FINDDATA.fromJson(serviceJsonObject);
		        			travelDynamicList.add(service);
		        		}
					}
					JSONArray subItemArray2 = jo.optJSONArray("travelTagList");
	        		travelTagList.clear();
					if(subItemArray2 != null && subItemArray2.length() > 0)
					{
						for(int i =0; i < subItemArray2.length(); i++)
		        		{  
		        		    // optString turns non-string elements into text and gives an empty
		        		    // string for null, so the tag list keeps one entry per array slot.
		        		    String subItem = subItemArray2.optString(i);
		        			travelTagList.add(subItem);
		        		}
					}
					// An empty string if the key is missing; the count stays as text.
					totalResult = jo.optString("totalResult");
				}
			}
        } 
		catch (Exception e) 
		{
			e.printStackTrace();
        }
	}
	
	private PrintStream ps=null;
	/**
	 * Writes result to rootpath/pkName/name.dat, creating the folder when needed and replacing
	 * earlier content. The name is passed without an extension, so "mineFeedData" gives
	 * mineFeedData.dat, the file readMineFeedDataCache reads back.
	 */
	public void fileSave(String result,String name)
	{	
		//判断文件夹是否存在  
		String path = rootpath+"/"+pkName; 
		File filePath = new File(path); 
		if ( ! filePath.exists())  
		{  
			filePath.mkdirs();//创建文件夹
		} 
		
        File file = new File(filePath+"/"+name+".dat");  
        try {  
        	FileOutputStream fos = new FileOutputStream(file);  
        	ps = new PrintStream(fos); 
        	ps.print(result);
        	ps.close();
        	fos.close();
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e){
            e.printStackTrace(); 
        }                 
	}
	
	/**
	 * Shared by all callbacks: each response overwrites res_code and res_msg, and new requests
	 * take their timestamp and token from this object.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	public String totalResult = "";
	/**
	 * Replaced by the cache reader and by the first-page request; extended by the load-more
	 * request.
	 */
	public ArrayList<FINDDATA> travelDynamicList = new ArrayList<FINDDATA>();
	public ArrayList<String> travelTagList = new ArrayList<String>();
	
	/**
	 * Requests page 1 with 10 items for the stored userId; an empty string is sent when no userId
	 * is saved.
	 */
	public void dataListServer()
	{
		String url = ProtocolConst.FEED;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base-class callback runs before the null check, so it also sees failed
				// requests with no JSON body.
				MineFeedModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// Saved before parsing, so the cache keeps the server's response even if
						// parsing a later element throws.
						fileSave(jo.toString(),"mineFeedData");
						JSONArray serviceJsonArray = jo.optJSONArray("travelDynamicList");
						travelDynamicList.clear();
						if(serviceJsonArray != null && serviceJsonArray.length() > 0)
						{
							for(int i =0; i < serviceJsonArray.length(); i++)
			        		{  
			        			JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
			        			FINDDATA service=FINDDATA.fromJson(serviceJsonObject);
			        			travelDynamicList.add(service);
			        		}
						}
						JSONArray subItemArray2 = jo.optJSONArray("travelTagList");
		        		travelTagList.clear();
						if(subItemArray2 != null && subItemArray2.length() > 0)
						{
							for(int i =0; i < subItemArray2.length(); i++)
			        		{  
			        		    String subItem = subItemArray2.optString(i);
			        			travelTagList.add(subItem);
			        		}
						}
						totalResult = jo.optString("totalResult");
					}
					else
					{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					// Called for success and failure codes alike, so listeners must check
					// responsePublic.res_code themselves.
					MineFeedModel.this.OnMessageResponse(url, jo, status);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		String currentPage = 1+"";
		String showCount = 10+"";
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
	
	/**
	 * Appends the next page. The list is not cleared and the cache is not rewritten, so after a
	 * restart only the first page comes back from the file.
	 */
	public void dataListMoreServer()
	{
		String url = ProtocolConst.FEED;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MineFeedModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONArray localJsonArray = jo.optJSONArray("travelDynamicList");
						if(localJsonArray != null && localJsonArray.length() > 0)
						{
							for(int i =0; i < localJsonArray.length(); i++)
			        		{  
			        			JSONObject localJsonObject = localJsonArray.getJSONObject(i);
			        			FINDDATA local =FINDDATA.fromJson(localJsonObject);
			        			travelDynamicList.add(local);
			        		}
						}
					}
					else
					{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					MineFeedModel.this.OnMessageResponse(url, jo, status);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		// The page number comes from how many items are held, with pages of 10: 20 items give
		// 20/10+1 = page 3, and 0 items give page 1.
		String currentPage = (travelDynamicList.size()/10+1)+"";
		String showCount = 10+"";
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// A dialog that cannot be cancelled is shown while this request runs, and it blocks
		// touches until the response arrives.
		ProgressDialog pd=new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * Sends the deletion of one entry by its id. The local lists are not changed here, so after a
	 * success code callers must refresh or remove the item themselves.
	 */
	public void delete(String travelDynamicId)
	{
		String url = ProtocolConst.DELETEDYNAMIC;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MineFeedModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (!responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					MineFeedModel.this.OnMessageResponse(url, jo, status);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("travelDynamicId", travelDynamicId);
		params.put("timeStamp", responsePublic.timeStamp);
		params.put("token", responsePublic.token);
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
	
}
