/*
 * Keeps five lists of the user's orders, one per tab index "0" to "4", and fills them from two
 * sources: a per-tab JSON cache file on disk, and the USERORDER web request. The constructor loads
 * one tab's cache straight away, so that list has data before any request returns. dataServer
 * fetches the first page, replaces the tab's list and rewrites its cache file, while
 * dataMoreServer fetches the next page and appends to the list without touching the cache. Index i
 * maps to ordersN, totalResultN and file userOrderNData with N = i + 1; every method repeats this
 * mapping in its own branches.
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

public class JOrderModel extends BaseModel{
	/**
	 * Holds the code and message of the latest response, cached or live, and also supplies the
	 * timeStamp and token sent with each request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private PrintStream ps = null;
	/**
	 * Total count reported by the server for each tab, kept as the raw string from
	 * ORDERLIST.totalCount; stays "" until a successful parse with a "data" object.
	 */
	public String totalResult1 = "";
	public String totalResult2 = "";
	public String totalResult3 = "";
	public String totalResult4 = "";
	public String totalResult5 = "";
	/**
	 * Shared by every parse path and overwritten by whichever response was parsed last, so it
	 * reflects only the most recent tab touched.
	 */
	public ORDERLIST order = new ORDERLIST();
	public ArrayList<ORDERDETAIL> orders1 = new ArrayList<ORDERDETAIL>();
	public ArrayList<ORDERDETAIL> orders2 = new ArrayList<ORDERDETAIL>();
	public ArrayList<ORDERDETAIL> orders3 = new ArrayList<ORDERDETAIL>();
	public ArrayList<ORDERDETAIL> orders4 = new ArrayList<ORDERDETAIL>();
	public ArrayList<ORDERDETAIL> orders5 = new ArrayList<ORDERDETAIL>();

	String pkName;
	public String rootpath;
	

	/**
	 * currentPage picks which single tab cache is loaded; the other four lists start empty until
	 * their own request or cache read runs.
	 */
	public JOrderModel(Context context,int currentPage) {
		super(context);		
		// The same preferences store is read later for "userId", which becomes an empty string if
		// it was never saved.
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;	
		readUserOrderDataCache(currentPage);
	}
	
	/**
	 * currentPage must be 0 to 4, since only those values build a path. The read runs
	 * synchronously on the calling thread.
	 */
	public void readUserOrderDataCache(int currentPage)
	{
		String path = null ;
		if(currentPage==0){
			path = rootpath+"/"+pkName+"/"+"userOrder1Data"+".dat";
		}else if(currentPage==1){
			path = rootpath+"/"+pkName+"/"+"userOrder2Data"+".dat";
		}else if(currentPage==2){
			path = rootpath+"/"+pkName+"/"+"userOrder3Data"+".dat";
		}else if(currentPage==3){
			path = rootpath+"/"+pkName+"/"+"userOrder4Data"+".dat";
		}else if(currentPage==4){
			path = rootpath+"/"+pkName+"/"+"userOrder5Data"+".dat";
		}
		
		File file = new File(path);
		// A missing file is not an error: the lists simply stay as they are.
		if(file.exists())
		{
			try 
			{   	
				   InputStream is  = new FileInputStream(file);
				   InputStreamReader input = new InputStreamReader(is, "UTF-8");
				   BufferedReader bf = new BufferedReader(input);		
				   // Only the first line is read. This is enough because fileSave writes the
				   // output of JSONObject.toString(), which holds the whole object on one line. An
				   // empty file gives null here, which userOrdeDataCache ignores. The tab index is
				   // passed on as a string so it matches the "0" to "4" keys used by the network
				   // callbacks.
				   userOrdeDataCache(bf.readLine(),currentPage+"");	   
				   bf.close();
				   input.close();
				   is.close();
			
			}catch(FileNotFoundException e){
					e.printStackTrace();
			}catch(UnsupportedEncodingException e){
					e.printStackTrace();
			}catch(IOException e){
					e.printStackTrace();
			}	
		}	
	}
	
	/**
	 * Parses a cached response the same way dataServer's callback does, but it only updates
	 * res_code, shows no toast and does not notify listeners. Any parse failure, including one
	 * thrown by ORDERLIST.fromJson, is caught and printed, which leaves the lists as they were.
	 */
	public void userOrdeDataCache(String result,String i)
	{//缓存数据读取
		try
	    { 		        			   
	    	if (result != null) 
	    	{
				JSONObject jo = new JSONObject(result);		
						
				responsePublic.res_code =jo.optString("code");
					
				// A cached reply whose code is not the success code is skipped, so the list keeps
				// whatever it held before.
				if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed))
				{				
					
					if ("0".equals(i)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// The list is cleared before "data" is checked. A success reply without a
						// "data" object therefore empties the tab but keeps the old total.
						orders1.clear();
						if (dataJSONObject != null) {
							order = ORDERLIST.fromJson(dataJSONObject);
							if (order.orderList != null
									&& order.orderList.size() > 0) {
								for (int j = 0; j < order.orderList.size(); j++) {
									orders1.add(order.orderList.get(j));
								}
							}
							totalResult1 = order.totalCount;
						}
					} else if ("1".equals(i)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						orders2.clear();
						if (dataJSONObject != null) {
							order = ORDERLIST.fromJson(dataJSONObject);
							if (order.orderList != null
									&& order.orderList.size() > 0) {
								for (int j = 0; j < order.orderList.size(); j++) {
									orders2.add(order.orderList.get(j));
								}
							}
							totalResult2 = order.totalCount;
						}
					}else if ("2".equals(i)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						orders3.clear();
						if (dataJSONObject != null) {
							order = ORDERLIST.fromJson(dataJSONObject);
							if (order.orderList != null
									&& order.orderList.size() > 0) {
								for (int j = 0; j < order.orderList.size(); j++) {
									orders3.add(order.orderList.get(j));
								}
							}
							totalResult3 = order.totalCount;
						}
					}else if ("3".equals(i)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						orders4.clear();
						if (dataJSONObject != null) {
							order = ORDERLIST.fromJson(dataJSONObject);
							if (order.orderList != null
									&& order.orderList.size() > 0) {
								for (int j = 0; j < order.orderList.size(); j++) {
									orders4.add(order.orderList.get(j));
								}
							}
							totalResult4 = order.totalCount;
						}
					}else if ("4".equals(i)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						orders5.clear();
						if (dataJSONObject != null) {
							order = ORDERLIST.fromJson(dataJSONObject);
							if (order.orderList != null
									&& order.orderList.size() > 0) {
								for (int j = 0; j < order.orderList.size(); j++) {
									orders5.add(order.orderList.get(j));
								}
							}
							totalResult5 = order.totalCount;
						}
					}
					
				}
					
					
	    		}									
	    }catch(Exception e){
			e.printStackTrace();
		}	
			
	}	
	
	/**
	 * Writes result to rootpath/package/name.dat and creates the folder first if needed.
	 * FileOutputStream opens without append, so each save replaces the previous content. Write
	 * errors are printed and not rethrown, so callers carry on even if nothing was written.
	 */
	public void fileSave(String result,String name)
	{//保存数据到本地
		
		String path = rootpath+"/"+pkName;
		File filePath = new File(path);
		if (!filePath.exists())
		{
			filePath.mkdirs();	
		}
		File file = new File(filePath+"/"+name+".dat");		
		try
		{			
			FileOutputStream fos = new FileOutputStream(file);
		    ps = new PrintStream(fos);		   
		    ps.print(result);
		    ps.close();
		    fos.close();
		}catch(FileNotFoundException e){
					e.printStackTrace();
		}catch(IOException e){
					e.printStackTrace();
		}		
	}

	
	/**
	 * Refreshes tab i from the server: it always asks for page "1" with 10 rows, then replaces the
	 * list with the reply. The request runs asynchronously through aq, and the callback below runs
	 * after this method has returned.
	 */
	public void dataServer(final String i)
	{//实时数据	
	
		String url = ProtocolConst.USERORDER;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base class callback runs first, even when jo is null; a null reply then
				// stops before any state or cache changes.
				JOrderModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {

					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {

						if ("0".equals(i)) {
							// The raw reply is saved before parsing, so the next construction with
							// this tab index reloads exactly this page-1 result.
							fileSave(jo.toString(), "userOrder1Data");
							JSONObject dataJSONObject = jo.optJSONObject("data");
							orders1.clear();
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									// This loop variable hides the captured tab index i. Inside
									// the loop, i is the row position, not the tab.
									for (int i = 0; i < order.orderList.size(); i++) {
										orders1.add(order.orderList.get(i));
									}
								}
								totalResult1 = order.totalCount;
							}
						} else if ("1".equals(i)) {
							fileSave(jo.toString(), "userOrder2Data");
							JSONObject dataJSONObject = jo.optJSONObject("data");
							orders2.clear();
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders2.add(order.orderList.get(i));
									}
								}
								totalResult2 = order.totalCount;
							}
						}else if ("2".equals(i)) {
							fileSave(jo.toString(), "userOrder3Data");
							JSONObject dataJSONObject = jo.optJSONObject("data");
							orders3.clear();
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders3.add(order.orderList.get(i));
									}
								}
								totalResult3 = order.totalCount;
							}
						}else if ("3".equals(i)) {
							fileSave(jo.toString(), "userOrder4Data");
							JSONObject dataJSONObject = jo.optJSONObject("data");
							orders4.clear();
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders4.add(order.orderList.get(i));
									}
								}
								totalResult4 = order.totalCount;
							}
						}else if ("4".equals(i)) {
							fileSave(jo.toString(), "userOrder5Data");
							JSONObject dataJSONObject = jo.optJSONObject("data");
							orders5.clear();
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders5.add(order.orderList.get(i));
									}
								}
								totalResult5 = order.totalCount;
							}
						}

						
						
					} else {
						ToastView toast = new ToastView(mContext,responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					// Listeners are notified after both success and failure replies. They are
					// skipped only when a JSONException escapes the parsing above.
					JOrderModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
				
		String userId = shared.getString("userId", "");
		String currentPage = "1";
		String showCount = "10";
				
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
						
		if("0".equals(i)){
			params.put("condition", "user_all");
		}else if("1".equals(i)){
			params.put("condition", "user_pay");
		}else if("2".equals(i)){
			params.put("condition", "user_ordering");
		}else if("3".equals(i)){
			params.put("condition", "user_evaluate");
		}else if("4".equals(i)){
			params.put("condition", "user_refund");
		}
		
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
	
	/**
	 * Loads the next page for tab i and appends it to the existing list. Unlike dataServer, it
	 * neither clears the list nor saves the reply to the cache file. A modal progress dialog is
	 * shown while the request runs.
	 */
	public void dataMoreServer(final String i)
	{//实时数据		
		String url = ProtocolConst.USERORDER;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				JOrderModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {

					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// No clear() happens here, so rows from each new page are added after the
						// ones already shown.
						if ("0".equals(i)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders1.add(order.orderList.get(i));
									}
								}
								totalResult1 = order.totalCount;
							}
						} else if ("1".equals(i)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders2.add(order.orderList.get(i));
									}
								}
								totalResult2 = order.totalCount;
							}
						}else if ("2".equals(i)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders3.add(order.orderList.get(i));
									}
								}
								totalResult3 = order.totalCount;
							}
						}else if ("3".equals(i)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
									for (int i = 0; i < order.orderList.size(); i++) {
										orders4.add(order.orderList.get(i));
									}
								}
								totalResult4 = order.totalCount;
							}
						}else if ("4".equals(i)) {
							JSONObject dataJSONObject = jo.optJSONObject("data");
							if (dataJSONObject != null) {
								order = ORDERLIST.fromJson(dataJSONObject);
								if (order.orderList != null
										&& order.orderList.size() > 0) {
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

					JOrderModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		String userId = shared.getString("userId", "");
		// The page number comes from how many rows the tab already holds, assuming 10 rows per
		// page. For example, 10 rows give 10 / 10 + 1 = 2 and 20 rows give 3. Integer division
		// means that 15 rows also give page 2.
		String currentPage = "";
		if("0".equals(i)){
			currentPage = ((orders1.size() / 10 + 1)+"");
		}else if("1".equals(i)){
			currentPage = ((orders2.size() / 10 + 1)+"");
		}else if("2".equals(i)){
			currentPage = ((orders3.size() / 10 + 1)+"");
		}else if("3".equals(i)){
			currentPage = ((orders4.size() / 10 + 1)+"");
		}else if("4".equals(i)){
			currentPage = ((orders5.size() / 10 + 1)+"");
		}
		
		// Must stay in step with the 10 used in the page calculation above and with the showCount
		// sent by dataServer.
		String showCount = "10";
				
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("userId", userId);
		
		if("0".equals(i)){
			params.put("condition", "user_all");
		}else if("1".equals(i)){
			params.put("condition", "user_pay");
		}else if("2".equals(i)){
			params.put("condition", "user_ordering");
		}else if("3".equals(i)){
			params.put("condition", "user_evaluate");
		}else if("4".equals(i)){
			params.put("condition", "user_refund");
		}
		
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
	
		cb.url(url).type(JSONObject.class).params(params);
				
		// setCancelable(false) together with setCanceledOnTouchOutside(false) keeps the user from
		// dismissing the dialog, so it stays up until aq finishes the request.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}	
	
}
