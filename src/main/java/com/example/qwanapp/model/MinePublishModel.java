/*
 * Sends requests that support publishing services: loading form choices (system and user service
 * contents plus unsubscribe rules), publishing a new service, editing one, listing the user's
 * services and deleting one. Each method builds a parameter map with localId from the
 * "oauth_token" preferences plus timeStamp and token, then posts it asynchronously. Each callback
 * stores code and message in responsePublic, fills public fields on success or shows the message
 * in a centered toast on failure, then calls OnMessageResponse so listeners read the results from
 * those fields. All but dataListServer block the screen with a non-cancelable progress dialog
 * while the request runs.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.RULE;
import com.example.qwanapp.protocol.SERVICE;
import com.example.qwanapp.protocol.SYSTEMSERVICE;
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

/*
 * 我要发布
 */

public class MinePublishModel extends BaseModel {
	/**
	 * Latest reply's code and message; also the source of timeStamp and token for every request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Both content lists hold SYSTEMSERVICE items, filled by dataListServer.
	 */
	public ArrayList<SYSTEMSERVICE> systemServiceContentList = new ArrayList<SYSTEMSERVICE>();
	public ArrayList<SYSTEMSERVICE> userServiceContentList = new ArrayList<SYSTEMSERVICE>();
	public ArrayList<RULE> unsubscribeRuleList = new ArrayList<RULE>();

	/**
	 * Replaced wholesale by each successful serverList reply.
	 */
	public ArrayList<SERVICE> mServices = new ArrayList<SERVICE>();
	
	/**
	 * Result fields from publishServer and editServer; createTime is set only by publishing and
	 * modifyTime only by editing, so after an edit createTime keeps any earlier value.
	 */
	public String serviceId = "";
	public String checkStatus = "";
	public String errorContentList = "";
	public String serviceNumber = "";
	public String createTime = "";
	public String modifyTime = "";
	
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;

	public MinePublishModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token",
				context.MODE_PRIVATE);
		editor = shared.edit();
	}

	/**
	 * Loads the choices for the publish form; unlike the other requests it shows no progress
	 * dialog.
	 */
	public void dataListServer(String serviceId) {
		String url = ProtocolConst.RELEASE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MinePublishModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// 系统服务
						JSONArray serviceJsonArray = jo
								.optJSONArray("systemServiceContentList");
						systemServiceContentList.clear();
						if (serviceJsonArray != null
								&& serviceJsonArray.length() > 0) {
							for (int i = 0; i < serviceJsonArray.length(); i++) {
								// getJSONObject throws if an element is not an object; the catch
								// below then skips OnMessageResponse and leaves this list partly
								// filled.
								JSONObject serviceJsonObject = serviceJsonArray
										.getJSONObject(i);
								SYSTEMSERVICE service = SYSTEMSERVICE
										.fromJson(serviceJsonObject);
								systemServiceContentList.add(service);
							}

						}

						// 用户服务
						JSONArray userJsonArray = jo
								.optJSONArray("userServiceContentList");
						userServiceContentList.clear();
						if (userJsonArray != null && userJsonArray.length() > 0) {
							for (int i = 0; i < userJsonArray.length(); i++) {
								JSONObject serviceJsonObject = userJsonArray
										.getJSONObject(i);
								SYSTEMSERVICE service = SYSTEMSERVICE
										.fromJson(serviceJsonObject);
								userServiceContentList.add(service);
							}

						}

						// 取消规则
						JSONArray ruleJsonArray = jo
								.optJSONArray("unsubscribeRuleList");
						unsubscribeRuleList.clear();
						if (ruleJsonArray != null && ruleJsonArray.length() > 0) {
							for (int i = 0; i < ruleJsonArray.length(); i++) {
								JSONObject serviceJsonObject = ruleJsonArray
										.getJSONObject(i);
								// Rules use RULE rather than SYSTEMSERVICE.
								RULE service = RULE.fromJson(serviceJsonObject);
								unsubscribeRuleList.add(service);
							}

						}

					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					// Runs for both success and failure codes; a null reply or a JSONException
					// skips it.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", userId);
		// Uses the method parameter, which hides the field of the same name; the field is not
		// changed here.
		params.put("serviceId", serviceId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
	
	/**
	 * Creates a new service; on success the server's id, status and numbers overwrite the result
	 * fields.
	 */
	public void publishServer(String serviceContent,String price,String startTime,String endTime,String unsubscribeRuleId) {
		String url = ProtocolConst.RELEASESERVICE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MinePublishModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						//数据获取
						serviceId = jo.optString("serviceId");
						checkStatus = jo.optString("checkStatus");
						// Stored as raw text; optString on an array value yields its JSON text.
						errorContentList = jo.optString("errorContentList");
						serviceNumber = jo.optString("serviceNumber");
						createTime = jo.optString("createTime");
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", userId);
		params.put("serviceContent", serviceContent);
		params.put("price", price);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("unsubscribeRuleId", unsubscribeRuleId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		// The dialog can be dismissed neither by touch nor back key; AQuery's progress() shows it
		// for the request and hides it when the reply arrives.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在发布...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	/**
	 * Same fields as publishServer plus sId, the id of the service being edited.
	 */
	public void editServer(String sId,String serviceContent,String price,String startTime,String endTime,String unsubscribeRuleId) {
		String url = ProtocolConst.EDITSERVICE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MinePublishModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						//数据获取
						serviceId = jo.optString("serviceId");
						checkStatus = jo.optString("checkStatus");
						errorContentList = jo.optString("errorContentList");
						serviceNumber = jo.optString("serviceNumber");
						// Editing sets modifyTime instead of createTime.
						modifyTime = jo.optString("modifyTime");
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		// The edited service's id goes under the "serviceId" key, matching what dataListServer and
		// serverDelete send.
		params.put("serviceId", sId);

		params.put("localId", userId);
		params.put("serviceContent", serviceContent);
		params.put("price", price);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("unsubscribeRuleId", unsubscribeRuleId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		// Shows the same message as publishing.
		pd.setMessage("正在发布...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	// 服务列表
	public void serverList() {
		// Fetches the services of the stored user into mServices.
		String url = ProtocolConst.SERVICELIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MinePublishModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						//数据获取
						JSONArray userJsonArray = jo
								.optJSONArray("serviceList");
						// Cleared only on a success code; a failure keeps the previous list.
						mServices.clear();
						if (userJsonArray != null && userJsonArray.length() > 0) {
							for (int i = 0; i < userJsonArray.length(); i++) {
								JSONObject serviceJsonObject = userJsonArray
										.getJSONObject(i);
								SERVICE service = SERVICE
										.fromJson(serviceJsonObject);
								mServices.add(service);
							}
						}
						
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		// Only localId, timeStamp and token are sent; no paging or filter values.
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	// 删除服务
	public void serverDelete(String serviceId) {
		// Deletes one service by id; nothing local is removed, so callers refresh via serverList
		// if needed.
		String url = ProtocolConst.SERVICEDELETE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MinePublishModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					// Success and failure both toast the server message; listeners must check
					// responsePublic.res_code to know which happened.
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();	
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", userId);
		// The method parameter, not the serviceId field, identifies the service to delete.
		params.put("serviceId", serviceId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在删除...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
