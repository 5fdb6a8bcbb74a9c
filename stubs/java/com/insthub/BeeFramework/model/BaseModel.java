// Stand-in for the app's BeeFramework base model: holds the context and the AQuery used for
// requests, and passes each reply on to the registered BusinessResponse listeners.
package com.insthub.BeeFramework.model;

import android.content.Context;
import android.util.Log;

import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel
{
	private static final String TAG = "BaseModel";

	protected Context mContext;
	protected AQuery aq;
	private final ArrayList<BusinessResponse> businessResponseList = new ArrayList<BusinessResponse>();

	public BaseModel(Context context)
	{
		mContext = context;
		aq = new AQuery(context);
	}

	// Common step run first by every model callback.
	public void callback(String url, JSONObject jo, AjaxStatus status)
	{
		Log.d(TAG, url + " -> " + jo);
	}

	public void addResponseListener(BusinessResponse listener)
	{
		if (!businessResponseList.contains(listener))
		{
			businessResponseList.add(listener);
		}
	}

	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		for (BusinessResponse listener : new ArrayList<BusinessResponse>(businessResponseList))
		{
			listener.OnMessageResponse(url, jo, status);
		}
	}
}
