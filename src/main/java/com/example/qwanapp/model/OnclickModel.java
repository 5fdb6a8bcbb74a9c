/*
 * Sends a single follow or unfollow request using the stored userId, and shows the server's
 * message as a toast whatever the outcome. No result data is parsed, so listeners get the raw
 * reply and must read res_code to tell success from failure.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注/取消关注
 */
public class OnclickModel extends BaseModel
{
	public PUBLIC responsePublic = new PUBLIC();
	private SharedPreferences shared;

	public OnclickModel(Context context)
	{
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
	}

	/**
	 * type "1" a person; clickStatus "1" follow, "0" unfollow; travelDynamicId the dynamic it was
	 * done from, or ""; localId the person.
	 */
	public void focus(String type, String clickStatus, String travelDynamicId, String localId)
	{
		String url = ProtocolConst.FOCUS;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				OnclickModel.this.callback(url, jo, status);
				if (null == jo)
				{
					return;
				}
				try
				{
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// There is no code check here, so the toast shows for successes and errors
					// alike.
					ToastView toast = new ToastView(mContext, responsePublic.res_msg);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					OnclickModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		// userId comes from the "oauth_token" preferences that LoginModel fills; before any login
		// it is "".
		params.put("userId", shared.getString("userId", ""));
		params.put("type", type);
		params.put("clickStatus", clickStatus);
		params.put("travelDynamicId", travelDynamicId);
		params.put("localId", localId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
}
