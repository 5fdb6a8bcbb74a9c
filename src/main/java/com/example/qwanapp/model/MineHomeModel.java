/*
 * Loads the current user's home page: a profile (userIndex), a paged list of their travel dynamics
 * and a total count, restored from a cache file at construction and refreshed from the server.
 * dataServer fetches page 1 with 5 items, caches the raw response and replaces the data.
 * dataListMoreServer appends later pages, and changeBackground uploads a picture and stores the
 * returned address in imageUrl. Each callback records code and message in the shared
 * responsePublic, shows a toast for failure codes, and hands the response to OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.INDIGENEDETAIL;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.TRAVELDYNAMIC;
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

public class MineHomeModel extends BaseModel{

	/**
	 * pkName and rootpath must be set before readMineHomeDataCache, because the cache path is
	 * built from them.
	 */
	public MineHomeModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token",Context.MODE_PRIVATE);
		editor = shared.edit();
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		readMineHomeDataCache();
	}
	
	/**
	 * Preferences file named oauth_token; only userId is read from it, and every request sends it.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	String pkName;
	public String rootpath;
	
	private PrintStream ps=null;
	
	/**
	 * Reads the first line of rootpath/pkName/mineHomeData.dat, which holds the jo.toString()
	 * output that dataServer saved. If the file is absent, the defaults stay.
	 */
	public void readMineHomeDataCache()
	{
		String path = rootpath+"/"+pkName+"/mineHomeData.dat"; 
		File f1 = new File(path);
		if(f1.exists())
		{
			try { 
			    InputStream is = new FileInputStream(f1); 
			    InputStreamReader input = new InputStreamReader(is, "UTF-8"); 
			    BufferedReader bf = new BufferedReader(input); 
			    // An empty file gives null here, and mineHomeDataCache skips null.
			    String line= bf.readLine();
			    mineHomeDataCache(line);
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
	 * Restores tdList, totalResult and userIndex from a saved response with the same parsing as
	 * dataServer, but sets only the code in responsePublic. Any exception is printed, and the
	 * fields already assigned keep their new values.
	 */
	public void mineHomeDataCache(String result)
	{
		try{ 
			if (result != null)
			{
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
					JSONArray serviceJsonArray = jo.optJSONArray("travelDynamicList");
					tdList.clear();
					if(serviceJsonArray != null && serviceJsonArray.length() > 0)
					{
						for(int i =0; i < serviceJsonArray.length(); i++)
		        		{  
		        			JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
		        			TRAVELDYNAMIC service=TRAVELDYNAMIC.fromJson(serviceJsonObject);
		        			tdList.add(service);
		        		}
					}
					totalResult = jo.optString("totalResult");
					// The profile is parsed last, so an exception thrown here still leaves tdList
					// and totalResult updated.
					JSONObject localJsonObject = jo.optJSONObject("userInfo");
					userIndex=INDIGENEDETAIL.fromJson(localJsonObject);
				}
			}
        } 
		catch (Exception e) 
		{
			e.printStackTrace();
        }
	}
	
	/**
	 * Shared by all requests: every callback overwrites its code and message, and each request
	 * reads its timestamp and token from it.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * An empty profile until the cache or a successful dataServer response replaces it.
	 */
	public INDIGENEDETAIL userIndex = new INDIGENEDETAIL();
	public String totalResult = "";
	public ArrayList<TRAVELDYNAMIC> tdList = new ArrayList<TRAVELDYNAMIC>();
	
	/**
	 * Writes result to rootpath/pkName/name.dat, creating the folder first and replacing any older
	 * file; "mineHomeData" gives the file the constructor reads.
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
	 * Requests the first page (5 items) of the home data for the stored userId.
	 */
	public void dataServer()
	{
		String url = ProtocolConst.USERINDEX;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// Runs before the null check, so the base class also sees requests that returned
				// no JSON.
				MineHomeModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// The raw response is cached before parsing, so the file matches what the
						// server sent.
						fileSave(jo.toString(),"mineHomeData");
						JSONArray serviceJsonArray = jo.optJSONArray("travelDynamicList");
						tdList.clear();
						if(serviceJsonArray != null && serviceJsonArray.length() > 0)
						{
							for(int i =0; i < serviceJsonArray.length(); i++)
			        		{  
			        			JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
			        			TRAVELDYNAMIC service=TRAVELDYNAMIC.fromJson(serviceJsonObject);
			        			tdList.add(service);
			        		}
						}
						totalResult = jo.optString("totalResult");
						JSONObject localJsonObject = jo.optJSONObject("userInfo");
						userIndex=INDIGENEDETAIL.fromJson(localJsonObject);
					}
					else
					{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					// Reached on success and on failure codes, so listeners must read
					// responsePublic.res_code.
					MineHomeModel.this.OnMessageResponse(url, jo, status);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		String userId = shared.getString("userId", "");
		String currentPage = 1+"";
		String showCount = 5+"";
		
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
	 * Appends the next page to tdList without clearing it, and leaves totalResult, userIndex and
	 * the cache file unchanged.
	 */
	public void dataListMoreServer()
	{
		String url = ProtocolConst.USERINDEX;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MineHomeModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONArray serviceJsonArray = jo.optJSONArray("travelDynamicList");
						if(serviceJsonArray != null && serviceJsonArray.length() > 0)
						{
							for(int i =0; i < serviceJsonArray.length(); i++)
			        		{  
			        			JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
			        			TRAVELDYNAMIC service=TRAVELDYNAMIC.fromJson(serviceJsonObject);
			        			tdList.add(service);
			        		}
						}
					}
					else
					{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					MineHomeModel.this.OnMessageResponse(url, jo, status);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		String userId = shared.getString("userId", "");
		// Page size here is 5, unlike the feed's 10: 10 items give 10/5+1 = page 3, and 0 items
		// give page 1.
		String currentPage = (tdList.size()/5+1)+"";
		String showCount = 5+"";
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// A dialog that cannot be cancelled blocks touches until the response arrives.
		ProgressDialog pd=new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
	//上传图片
	public String imageUrl = "";
	
	/**
	 * Uploads file under the background key; the map holds Object values because the File goes in
	 * next to strings. On success, imageUrl is set from the response, and the server message is
	 * shown as a toast in both outcomes.
	 */
	public void changeBackground(File file)
	{
		String url = ProtocolConst.CHANGEBG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MineHomeModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						imageUrl = jo.optString("imageUrl");
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else
					{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					MineHomeModel.this.OnMessageResponse(url, jo, status);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		};
		
		// An empty string is sent when no userId has been saved.
		String userId = shared.getString("userId", "");
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("background", file);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd=new ProgressDialog(mContext);
		pd.setMessage("正在上传...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
		
	}
	
}
