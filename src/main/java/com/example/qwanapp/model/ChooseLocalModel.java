/*
 * Fetches two lists for a booking: the candidates available for a line, date and service target,
 * and the bookable dates for a service. Each method builds a parameter map stamped with the
 * timestamp and token from responsePublic, and shows a progress dialog that cannot be cancelled
 * while aq runs the request. The anonymous callback stores the parsed result in public fields and
 * then calls OnMessageResponse. The two methods share responsePublic, so whichever reply arrives
 * last sets its code and message. A failure code leaves the stored results as they were and shows
 * the server message as a toast.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.CHOOSELOCALDETAIL;
import com.example.qwanapp.protocol.CHOOSELOCALLIST;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseLocalModel extends BaseModel{
	public PUBLIC responsePublic = new PUBLIC();
	private SharedPreferences shared;
	/**
	 * Copied from the last successful reply that had a data object, as the server sent it; it can
	 * differ from chooselocaldetails.size().
	 */
	public String totalCount = "";
	public CHOOSELOCALLIST chooselocallist = new CHOOSELOCALLIST();
	/**
	 * Always the same list instance, cleared and refilled in place, so anyone holding this
	 * reference sees the new contents.
	 */
	public ArrayList<CHOOSELOCALDETAIL> chooselocaldetails = new ArrayList<CHOOSELOCALDETAIL>();
	/**
	 * Raw text of the getBookDates reply's data field, left unparsed for the caller; optString
	 * returns an object or array as its JSON text.
	 */
	public String data = "";
	public ChooseLocalModel(Context context)
	{
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
	}
	public void chooseLocalData(String lineId,String bookDate,String serviceTarget)
	{
		String url = ProtocolConst.CHOOSELOCAL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				ChooseLocalModel.this.callback(url, jo, status);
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
						System.out.println("--挑选当地人-"+jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// Cleared on any success before the data check, so a successful reply
						// without data leaves the list empty but totalCount unchanged. For
						// example, after a reply with 5 entries and totalCount "5", a later reply
						// with no data gives an empty list while totalCount stays "5".
						chooselocaldetails.clear();
						if (dataJSONObject != null) 
						{
							chooselocallist = CHOOSELOCALLIST.fromJson(dataJSONObject);
							// A null or empty localList leaves the freshly cleared list empty.
							if(chooselocallist.localList!=null&&chooselocallist.localList.size()>0)
							{
								for(int i=0;i<chooselocallist.localList.size();i++)
								{
									chooselocaldetails.add(chooselocallist.localList.get(i));
								}
							}
							totalCount = chooselocallist.totalCount;
						}
					}
					else
					{			
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					ChooseLocalModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		};
		// Always asks for page 1 with a page size of 1000, so a single request returns the whole
		// list when it has up to 1000 entries; any further entries are never fetched.
		String currentPage = "1";
		String showCount = "1000";
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",userId);
		params.put("lineId",lineId);
		params.put("bookDate",bookDate);
		params.put("serviceTarget",serviceTarget);
		params.put("currentPage",currentPage);
		params.put("showCount",showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token",responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	/**
	 * Asks for the dates on which serviceId can be booked, with serviceDateType passed through
	 * unchanged; the reply is kept as text in data.
	 */
	public void getBookDates(String serviceId,String serviceDateType)
	{
		String url = ProtocolConst.GETBOOKDATES;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				// Runs before the null check so the base model sees every reply, including a
				// missing body.
				ChooseLocalModel.this.callback(url, jo, status);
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
						System.out.println("--可选择日期-"+jo.toString());
						data = jo.optString("data");
					}
					else
					{			
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Called on success and on a failure code alike, but not when jo is null.
					ChooseLocalModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceId",serviceId);
		params.put("serviceDateType",serviceDateType);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token",responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
