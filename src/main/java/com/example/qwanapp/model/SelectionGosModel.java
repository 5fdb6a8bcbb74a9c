/*
 * Sends two line-application requests for the signed-in user. One fetches application data for a
 * line and service and stores the parsed result in applyline. The other submits a full service
 * application. Both read userId from the oauth_token preferences, add the timestamp and token
 * supplied by responsePublic, and show a non-cancelable progress dialog. Each non-null response
 * goes first to the base callback, then its code and msg are stored in responsePublic before
 * OnMessageResponse is called.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.APPLYLINE;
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
 * 申请线路;申请线路服务
 */
public class SelectionGosModel extends BaseModel {

	/**
	 * Holds code and msg of the latest response from either request, so overlapping requests
	 * overwrite each other's values. It also supplies the timeStamp and token put into every
	 * request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * 申请线路
	 */
	public APPLYLINE applyline = new APPLYLINE();
	/**
	 * Same oauth_token preferences file from which userId is read each time a request is built.
	 */
	private SharedPreferences shared;

	public SelectionGosModel(Context context) {
		super(context);
		// Only the preferences handle is kept here; userId is read when a request is built, so a
		// login after construction is still picked up.
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
	}

	/**
	 * 申请线路
	 * 
	 * @param lineId
	 *            线路id
	 * @param serviceId
	 *            服务ID
	 */
	public void getApplyLine(String lineId, String serviceId) {
		String url = ProtocolConst.APPLYLINE;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionGosModel.this.callback(url, jo, status);
				// A null body ends handling right after the base callback, so OnMessageResponse is
				// not called and responsePublic keeps its previous code and msg.
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Only the success code parses data; any other code shows the server's msg as
					// a centered toast.
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						System.out.println("----申请线路服务:" + jo.toString());
						JSONObject dataJSONObject = jo
								.optJSONObject("data");
						if (dataJSONObject != null) {
							// applyline is replaced only when data is present, so a success
							// without data leaves the previous value, initially an empty
							// APPLYLINE.
							applyline = APPLYLINE.fromJson(dataJSONObject);
						}
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Reached for success and error codes alike, so whoever handles it must check
					// responsePublic.res_code.
					SelectionGosModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// A missing userId is sent as an empty string rather than left out.
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		params.put("userId", userId);
		params.put("lineId", lineId);
		params.put("serviceId", serviceId);
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		// The dialog cannot be dismissed by touch or back, so the screen stays blocked while the
		// request runs.
		aq.progress(pd).ajax(cb);
	}

	/**
	 * 申请线路服务
	 * 
	 * @param lineId
	 *            线路ID
	 * @param serviceId
	 *            服务id
	 * @param carId
	 *            车辆ID
	 * @param recievePerson
	 *            接单人ID
	 * @param price
	 *            服务价格
	 * @param serviceDateType
	 *            服务时间类型 （1全程 2 时间段 3 自定义）
	 * @param customDate
	 *            自定义日期(逗号分隔)
	 * @param localNotice
	 *            当地人须知
	 * @param chargeLogo
	 *            费用说明
	 */
	public void applyLine(String lineId, String serviceId, String carId,
			String recievePerson, String price, String serviceDateType,
			String customDate, String localNotice, String chargeLogo) {
		String url = ProtocolConst.APPLYLINESERVIE;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				SelectionGosModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Both outcomes show the server's msg, so only responsePublic.res_code tells
					// them apart after OnMessageResponse.
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					SelectionGosModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// All arguments go out unchanged as string parameters, so formatting such as the
		// comma-separated customDate is up to the caller.
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		params.put("userId", userId);
		params.put("lineId", lineId);
		params.put("serviceId", serviceId);
		params.put("carId", carId);
		params.put("recievePerson", recievePerson);
		params.put("price", price);
		params.put("serviceDateType", serviceDateType);
		params.put("customDate", customDate);
		params.put("localNotice", localNotice);
		params.put("chargeLogo", chargeLogo);
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在提交...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
