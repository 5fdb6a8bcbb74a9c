/*
 * Wraps five order requests that share one post helper. Each public method puts its own fields,
 * then post adds userId, the timestamp and the token, shows a blocking progress dialog and sends
 * the request. The shared callback chooses where to store the reply's data by URL: evaluation
 * replies go into estimate, and any other successful reply with data replaces orderdetail.
 * Failures show the server's message as a toast, and listeners are notified either way.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.ESTIMATE;
import com.example.qwanapp.protocol.ORDERDETAIL;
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
 * 订单详情：本地人接单、拒单、查看评价，订单与退款详情
 */
public class OrderDetailModel extends BaseModel
{
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Replaced rather than updated on each matching reply, so a reference taken earlier still
	 * points to the old object.
	 */
	public ORDERDETAIL orderdetail = new ORDERDETAIL();
	/**
	 * Replaced only by evaluation-detail replies; a reference taken earlier still points to the
	 * old object.
	 */
	public ESTIMATE estimate = new ESTIMATE();
	private SharedPreferences shared;

	public OrderDetailModel(Context context)
	{
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
	}

	public void acceptOrder(String orderId)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		post(ProtocolConst.ACCEPTORDER, params);
	}

	public void rejectOrder(String orderId, String reason)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("reason", reason);
		post(ProtocolConst.REJECTORDER, params);
	}

	public void getEstimateDetail(String targetUserId, String orderId)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("targetUserId", targetUserId);
		params.put("orderId", orderId);
		post(ProtocolConst.EVALUATIONDETAIL, params);
	}

	public void getOrderDetail(String orderId)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		post(ProtocolConst.JORDERDETAIL, params);
	}

	public void getRefundDetail(String orderId)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		post(ProtocolConst.REFUNDDETAIL, params);
	}

	private void post(String url, Map<String, String> params)
	{
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>()
		{
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status)
			{
				OrderDetailModel.this.callback(url, jo, status);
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
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// endsWith matches the constant whether or not the reported url has more
						// text in front of it.
						if (url.endsWith(ProtocolConst.EVALUATIONDETAIL))
						{
							estimate = ESTIMATE.fromJson(dataJSONObject);
						}
						else if (dataJSONObject != null)
						{
							orderdetail = ORDERDETAIL.fromJson(dataJSONObject);
						}
					}
					else
					{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OrderDetailModel.this.OnMessageResponse(url, jo, status);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		};
		// These are added after the caller's own fields, so every request carries the same
		// identity fields.
		params.put("userId", shared.getString("userId", ""));
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		// The dialog can be closed neither by touching outside it nor by pressing back; it stays
		// until aq.progress ends it with the request.
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
