// Stand-in for the app's BeeFramework listener that models notify after each reply.
package com.insthub.BeeFramework.model;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public interface BusinessResponse
{
	void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;
}
