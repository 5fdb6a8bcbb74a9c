/*
 * Fetches the home-page banners into banners. indexServer sends the timestamp and token. The
 * callback runs the base callback and stops on a null reply, then records the code and message. On
 * success it rebuilds banners from data.bannerList; otherwise it shows the message as a toast.
 * Listeners hear of every non-null reply that parses, whether it succeeded or not.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.BANNER;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页（轮播图）
 */
public class IndexModel extends BaseModel
{
	public PUBLIC responsePublic = new PUBLIC();
	public ArrayList<BANNER> banners = new ArrayList<BANNER>();

	public IndexModel(Context context)
	{
		super(context);
	}

	public void indexServer()
	{
		String url = ProtocolConst.INDEX;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				IndexModel.this.callback(url, jo, status);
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
						// banners is cleared before parsing, so a successful reply that lacks data
						// or bannerList leaves banners empty rather than stale.
						banners.clear();
						JSONObject dataJSONObject = jo.optJSONObject("data");
						JSONArray bannerArray = dataJSONObject == null ? null : dataJSONObject.optJSONArray("bannerList");
						for (int i = 0; bannerArray != null && i < bannerArray.length(); i++)
						{
							// getJSONObject throws if an entry is not an object. The exception is
							// caught below, which leaves banners partly filled and skips the
							// listener call.
							banners.add(BANNER.fromJson(bannerArray.getJSONObject(i)));
						}
					}
					else
					{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					IndexModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
}
