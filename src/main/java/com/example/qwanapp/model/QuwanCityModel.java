/*
 * Fetches the list of opened cities from the server and keeps the last result in public fields.
 * cityListServer sends the timestamp and token taken from responsePublic. The callback first hands
 * the raw reply to the base model, then stores the reply's code and message in responsePublic. It
 * replaces quwancity on success or shows the message as a centred toast otherwise, and finally
 * notifies response listeners.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.QUWANCITY;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 趣玩城市（已开通的城市）
 */
public class QuwanCityModel extends BaseModel
{
	public PUBLIC responsePublic = new PUBLIC();
	public QUWANCITY quwancity = new QUWANCITY();

	public QuwanCityModel(Context context)
	{
		super(context);
	}

	public void cityListServer()
	{
		String url = ProtocolConst.QUWANCITY;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				// Runs before the null check, so the base model is called for every reply,
				// including failed ones.
				QuwanCityModel.this.callback(url, jo, status);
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
						quwancity = QUWANCITY.fromJson(jo.optJSONObject("data"));
					}
					else
					{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Reached on both success and failure, so listeners must check
					// responsePublic.res_code; a JSONException from QUWANCITY.fromJson skips this
					// call.
					QuwanCityModel.this.OnMessageResponse(url, jo, status);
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
