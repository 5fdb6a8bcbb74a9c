/*
 * Loads a user's notification list. The constructor restores the last successful first-page
 * response from a file, dataServer fetches page one and rewrites that file, and dataMoreServer
 * appends the following page. All three paths parse a JSON object with a "code" field and a "data"
 * object through NOTIFYLIST.fromJson, filling the shared notifies list and totalResult. Only a
 * success code changes the list; on the network paths any other code shows the server's "msg" in a
 * centered toast.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.NOTIFY;
import com.example.qwanapp.protocol.NOTIFYLIST;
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

public class NotifyModel extends BaseModel{
	
	/**
	 * Holds the code and message of the latest parsed response, and supplies the timeStamp and
	 * token sent with every request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	
	private PrintStream ps = null;
	
	/**
	 * Total count reported by the last successful response that had a "data" object; stays an
	 * empty string until one is parsed.
	 */
	public String totalResult = "";
	
	public NOTIFYLIST notifylist = new NOTIFYLIST();
	
	/**
	 * Notifications held so far: page one and the cache replace its contents, while dataMoreServer
	 * appends to it.
	 */
	public ArrayList<NOTIFY> notifies = new ArrayList<NOTIFY>();
	
	public String rootpath;
	
	String pkName;
	
	private SharedPreferences shared;
	
	public NotifyModel(Context context) {
		super(context);
		
		// The userId sent with each request is read from this preferences file, defaulting to an
		// empty string.
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		
		pkName = mContext.getPackageName();
		
		rootpath = ProtocolConst.FILEPATH;
		
		// Reading the cache here lets the list show data from an earlier fetch before any network
		// reply arrives.
		readUserNotifyDataCache();

	}
	
	public void readUserNotifyDataCache(){
		// Same path that fileSave writes for the name "notifyData", so only a saved successful
		// first-page response is read back.
		String path = rootpath+"/"+pkName+"/notifyData.dat";
		File userNotifyDataFile = new File(path);
		if (userNotifyDataFile.exists()) {
			try {
				InputStream instream = new FileInputStream(userNotifyDataFile);
				InputStreamReader inputreader = new InputStreamReader(instream,
						"UTF-8");
				BufferedReader buffreader = new BufferedReader(inputreader);
				// Only one line is read, which holds the whole object because JSONObject.toString
				// escapes newlines inside values.
				String retult = buffreader.readLine();
				userNotifyDataCache(retult);
				buffreader.close();
				inputreader.close();
				instream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void userNotifyDataCache(String result){
		try 
		{
			// A null result, as from an empty file, leaves the current list and count untouched.
			if(result!=null){
				
				JSONObject jo = new JSONObject(result);

	            responsePublic.res_code = jo.optString("code");
				
				if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){

					JSONObject datajo = jo.optJSONObject("data");

					// Cleared only after a success code, so a response with another code keeps the
					// existing list.
					notifies.clear();
					if (datajo!=null) 
					{

						notifylist = NOTIFYLIST.fromJson(datajo);
						if (notifylist.notifyList != null && notifylist.notifyList.size() > 0) 
						{
							for (int i = 0; i < notifylist.notifyList.size(); i++) {
								notifies.add(notifylist.notifyList.get(i));
							}
						}
						
						totalResult = notifylist.totalCount;
					}
						
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes filedata to rootpath/pkName/filename.dat, creating the directory first and replacing
	 * any earlier file of that name.
	 */
	public void fileSave(String filedata, String filename){
		String sdCardDir = rootpath+"/"+pkName;
		File vFile = new File(  sdCardDir  );     
		
		//判断文件目录是否存在     
		if(!vFile.exists())     
		vFile.mkdirs();

		
		File userNotifyData = new File(vFile + "/" +filename+".dat");
		
		try {

			
			FileOutputStream fileOutputStream = new FileOutputStream(userNotifyData);
			ps = new PrintStream(fileOutputStream);
			ps.print(filedata);
			ps.close();
			fileOutputStream.close();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void dataServer(){
		String url = ProtocolConst.NOTIFY;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() 
        {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) 
            {
                // The base class callback runs first, even when the response is null.
                NotifyModel.this.callback(url, jo, status);
                if (null == jo)
                {
                    return;
                }
    			try {
		    		responsePublic.res_code = jo.optString("code");
		    		responsePublic.res_msg = jo.optString("msg");
		    		if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){
		    			
		    			// Saved before parsing and only on success, so the cache always holds the
		    			// latest successful page one.
		    			fileSave(jo.toString(),"notifyData");
		    			
		    			JSONObject data = jo.optJSONObject("data");

		    			// Page one replaces the list rather than adding to it.
		    			notifies.clear();
						if (data!= null) 
						{
							notifylist = NOTIFYLIST.fromJson(data);
							
							if (notifylist.notifyList != null && notifylist.notifyList.size() > 0) 
							{
								for (int i = 0; i < notifylist.notifyList.size(); i++) {
									notifies.add(notifylist.notifyList.get(i));
								}
							}
							totalResult = notifylist.totalCount;
						}
		    		}
		    		else {
	
    					ToastView toast = new ToastView(mContext, String.valueOf(responsePublic.res_msg));
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
		    		}
    				// Listeners are notified for both success and error codes, but not for a null
    				// response or a JSON parse error.
    				NotifyModel.this.OnMessageResponse(url, jo, status);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };

		String userId = shared.getString("userId", "");
        // The first load always asks for page 1 with 10 items per page.
        String currentPage = "1";
		String showCount = "10";
		
		Map<String, String> filelist = new HashMap();
		filelist.put("userId", userId);
		filelist.put("currentPage", currentPage);
		filelist.put("showCount", showCount);
		filelist.put("timeStamp", responsePublic.getTimeStamp());
		filelist.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(filelist);
		aq.ajax(cb);
	}
	
	/**加载下一页数据*/
	public void dataMoreServer(){
		String url = ProtocolConst.NOTIFY;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() 
        {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) 
            {
                NotifyModel.this.callback(url, jo, status);
                if (null == jo)
                {
                    return;
                }
    			try {
		    		responsePublic.res_code = jo.optString("code");
		    		responsePublic.res_msg = jo.optString("msg");
		    		if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){

						JSONObject data = jo.optJSONObject("data");
						// No clear here: the new page's items are added after those already held.
						if (data!= null) 
						{
							notifylist = NOTIFYLIST.fromJson(data);
							
							if (notifylist.notifyList != null && notifylist.notifyList.size() > 0) 
							{
								for (int i = 0; i < notifylist.notifyList.size(); i++) {
									notifies.add(notifylist.notifyList.get(i));
								}
							}
							totalResult = notifylist.totalCount;
						}
		    		}
		    		else {

    					ToastView toast = new ToastView(mContext, String.valueOf(responsePublic.res_msg));
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
		    		}
    				NotifyModel.this.OnMessageResponse(url, jo, status);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };

		String userId = shared.getString("userId", "");
		// Page number is derived from the item count and the page size of 10: with 20 items held,
		// 20/10 + 1 gives page 3.
		String currentPage = (notifies.size()/10 + 1)+"";
		String showCount = "10";

		Map<String, String> filelist = new HashMap();
		filelist.put("currentPage", currentPage);
		filelist.put("showCount", showCount);
		filelist.put("userId", userId);
		filelist.put("timeStamp", responsePublic.getTimeStamp());
		filelist.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(filelist);

		// A modal progress dialog that the user cannot dismiss is shown while the next page loads.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

}
