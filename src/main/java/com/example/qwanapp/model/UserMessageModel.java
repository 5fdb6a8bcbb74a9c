/*
 * Keeps a list of USERMESSAGE entries from the comment-and-admire endpoint, filled first from a
 * cache file on disk and then refreshed or extended from the server. The constructor reads that
 * file through readUserMessageDataCache, which passes its first line to userMessageDataCache for
 * parsing. dataListServer fetches page 1, rewrites the cache through fileSave and replaces the
 * list, while dataListMoreServer asks for the next page and appends to it. Both request callbacks
 * write the shared responsePublic, uMessage_list and totalResult fields and then report through
 * OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.USERMESSAGE;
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

public class UserMessageModel extends BaseModel
{
	/**
	 * Holds the code and msg of the last parsed response, and supplies the timeStamp and token
	 * sent with every request.
	 */
	public PUBLIC responsePublic = new PUBLIC();

	private PrintStream ps = null;

	/**
	 * Copied as text from the response, and stays "" until a response or cache with code "1" has
	 * been parsed.
	 */
	public String totalResult = "";

	/**
	 * Page 1 and the cache replace its contents and later pages append to it; its size also picks
	 * the page number in dataListMoreServer.
	 */
	public ArrayList<USERMESSAGE> uMessage_list = new ArrayList<USERMESSAGE>();

	/**
	 * Preferences file "oauth_token", read for the userId request parameter.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	
	String pkName;
	/**
	 * Cache root; files live in rootpath/pkName, so the read and write paths agree only while both
	 * fields keep their values.
	 */
	public String rootpath;

	public UserMessageModel(Context context)
	{
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
		
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
		// Runs last because the cache path is built from pkName and rootpath, which must already
		// be set.
		readUserMessageDataCache();
	}	

	
	public void readUserMessageDataCache()
	{
		InputStream input = null;
		InputStreamReader isr = null;
		BufferedReader inReader = null;
        // Same location fileSave writes for the name "userMessageData", for example
        // <rootpath>/<package>/userMessageData.dat.
        String path = rootpath + "/" + pkName + "/" + "userMessageData.dat";
        File file = new File(path);
        // With no file, nothing is read and the list stays empty until a server call succeeds.
        if(file.exists())
        {
	        try 
	        {
	        	input = new FileInputStream(file);
	        	isr = new InputStreamReader(input ,"UTF-8");
	        	inReader = new BufferedReader(isr);
	        	// Only the first line is read, which is enough because JSONObject.toString()
	        	// writes the whole response on one line; an empty file yields null, which the
	        	// parser ignores.
	        	userMessageDataCache(inReader.readLine());
				inReader.close();
				isr.close();
				input.close();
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
	 * Parses a saved response the same way the page-1 callback does, but shows no toast, does not
	 * notify listeners and does not rewrite the cache. Null input does nothing, and any exception,
	 * such as malformed JSON, is printed and swallowed.
	 */
	public void userMessageDataCache(String str)
	{
		try
		{
			if (str != null)
			{
				JSONObject jo = new JSONObject(str);
				responsePublic.res_code = jo.optString("code");
				// Only code "1" changes the list and totalResult; any other code leaves them as
				// they were but still overwrites res_code.
				if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed))
				{
					JSONArray serviceJsonArray = jo.optJSONArray("commentAndClickAdmireList");
					// Cleared before parsing, so a missing or empty array leaves an empty list,
					// and a failure partway through keeps the entries added so far.
					uMessage_list.clear();
					if (serviceJsonArray != null && serviceJsonArray.length() > 0)
					{
						for (int i = 0; i < serviceJsonArray.length(); ++i)
						{
							JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
							USERMESSAGE service = USERMESSAGE.fromJson(serviceJsonObject);
							uMessage_list.add(service);
						}
					}
					
					totalResult = jo.optString("totalResult");
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes str to rootpath/pkName/name.dat, creating the directories when needed and overwriting
	 * any earlier file; an open or close failure is printed and the method returns normally.
	 */
	public void fileSave(String str, String name)
	{
		String path = rootpath + "/" + pkName;
		File filePath = new File(path);
		if (!filePath.exists())
		{
			filePath.mkdirs();
		}
		File file = new File(filePath + "/" + name + ".dat");
		try
		{
			FileOutputStream fos = new FileOutputStream(file);
			// PrintStream does not throw IOException from print; write errors are kept in its
			// error flag and are never checked here.
			ps = new PrintStream(fos);
			ps.print(str);
			ps.close();
			fos.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads page 1 of 20 entries and replaces whatever the cache or earlier pages had put in the
	 * list.
	 */
	public void dataListServer()
	{
		String url = ProtocolConst.USERMESSAGE;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				// The base callback runs first, even when the request returned no JSON.
				UserMessageModel.this.callback(url, jo, status);
				if (null == jo)
				{
					// A null result returns before OnMessageResponse, so listeners hear nothing
					// about a failed request.
					return;
				}
				try
				{
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed))
					{
						// The raw response is cached before parsing, so the next constructor call
						// shows this page.
						fileSave(jo.toString(), "userMessageData");
						JSONArray serviceJsonArray = jo.optJSONArray("commentAndClickAdmireList");
						uMessage_list.clear();
						if (serviceJsonArray != null && serviceJsonArray.length() > 0)
						{
							for (int i = 0; i < serviceJsonArray.length(); ++i)
							{
								JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
								USERMESSAGE service = USERMESSAGE.fromJson(serviceJsonObject);
								uMessage_list.add(service);
							}
						}
						
						totalResult = jo.optString("totalResult");
						
					}
					else 
					{
						// Any code other than "1" shows the server's msg as a centered toast and
						// leaves the list unchanged.
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					// Reached on both success and failure codes, after the fields have been
					// updated.
					OnMessageResponse(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};

		String currentPage = "1";
		// The page size of 20 must match the divisor in dataListMoreServer, or its page number
		// will be off.
		String showCount = "20";
		// Falls back to "" when no userId has been stored.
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
	 * Requests the page after those already loaded and appends its entries; a blocking progress
	 * dialog shows while it runs.
	 */
	public void dataListMoreServer()
	{
		String url = ProtocolConst.USERMESSAGE;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				UserMessageModel.this.callback(url, jo, status);
				if (null == jo)
				{
					return;
				}
				try
				{
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed))
					{
						// Unlike page 1, this path does not clear the list, update totalResult or
						// rewrite the cache.
						JSONArray localJsonArray = jo.optJSONArray("commentAndClickAdmireList");
						if (localJsonArray != null && localJsonArray.length() > 0)
						{
							for (int i = 0; i < localJsonArray.length(); ++i)
							{
								JSONObject localJsonObject = localJsonArray.getJSONObject(i);
								USERMESSAGE local = USERMESSAGE.fromJson(localJsonObject);
								uMessage_list.add(local);
							}
						}
						
					}
					else 
					{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					OnMessageResponse(url, jo, status);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};

		// Integer division: 40 entries gives 40/20+1 = 3, and 25 entries gives 25/20+1 = 2.
		String currentPage = ((uMessage_list.size() / 20) + 1) + "";
		String showCount = "20";
		String userId = shared.getString("userId", "");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// Passed to aq.progress so it shows during the request; it cannot be dismissed by back or
		// an outside touch.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	
	
}
