/*
 * Fetches a paged list of entries for a local user, and the detail of one entry, from the server,
 * keeping the results in public fields that listeners read after being notified. dataListServer
 * loads page 1 and replaces tesedetails, dataMoreListServer requests the next page and appends to
 * it, and dataDetailServer fills tesedetail. Each request builds its callback, then a parameter
 * map that adds a timestamp and token from responsePublic, and sends it through aq with a progress
 * dialog. In every callback the fields are updated before OnMessageResponse fires, so listeners
 * see the new state.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.example.qwanapp.protocol.TESELIST;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TeseListModel extends BaseModel {

	/**
	 * Code and message of the most recent response, whichever of the three requests produced it.
	 */
	public PUBLIC responsePublic;
	/**
	 * Raw total count from the last successful list response; empty until one arrives.
	 */
	public String totalResult;
	public TESELIST teselist;
	/**
	 * Entries accumulated across pages; its size decides which page dataMoreListServer asks for
	 * next.
	 */
	public ArrayList<TESEDETAIL> tesedetails;
	public TESEDETAIL tesedetail;
	/**
	 * Preferences file "oauth_token", read only for the stored userId sent as currentUserId in the
	 * detail request.
	 */
	private SharedPreferences shared;


	public TeseListModel(Context context) {
		super(context);

		responsePublic = new PUBLIC();
		totalResult = "";
		teselist = new TESELIST();
		tesedetails = new ArrayList<TESEDETAIL>();
		tesedetail = new TESEDETAIL();
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
	}
	
	public void dataListServer(String localUserId) {

		String url = ProtocolConst.LOCALTESELIST;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs before the null check, so it also sees a reply that has
				// no JSON body.
				TeseListModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");

						// Cleared on any success code, even when data is absent, so such a reply
						// leaves an empty list and an unchanged totalResult.
						tesedetails.clear();
						if (dataJSONObject != null) {
							
							teselist = TESELIST.fromJson(dataJSONObject);

							// Items are copied into tesedetails, so that list stays separate from
							// teselist, which the next response replaces.
							if (teselist.tesedetails != null
									&& teselist.tesedetails.size() > 0) {
								for (int i = 0; i < teselist.tesedetails.size(); i++) {
									TESEDETAIL _detail = teselist.tesedetails
											.get(i);
									tesedetails.add(_detail);
								}
							}
							totalResult = teselist.totalCount;
						}
					} else {
						// On a non-success code the fields keep their earlier contents and only
						// the server message is toasted; listeners are still notified and can
						// check res_code.
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Inside the try, so a JSONException while parsing skips the notification and
					// only prints the stack trace.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		};

		// Always page 1 with 10 items; this page size must match the divisor in
		// dataMoreListServer.
		String currentPage = "1";
		String showCount = "10";
		Map<String, String> params = new HashMap<String, String>();
		params.put("localUserId", localUserId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	public void dataMoreListServer(String localUserId) {

		String url = ProtocolConst.LOCALTESELIST;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				TeseListModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");

	
						// No clear here: the new page is appended after the items already loaded.
						if (dataJSONObject != null) {
							
							teselist = TESELIST.fromJson(dataJSONObject);

							if (teselist.tesedetails != null
									&& teselist.tesedetails.size() > 0) {
								for (int i = 0; i < teselist.tesedetails.size(); i++) {
									TESEDETAIL _detail = teselist.tesedetails
											.get(i);
									tesedetails.add(_detail);
								}
							}
							totalResult = teselist.totalCount;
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

		// Page number derived from the items held, assuming full pages of 10: 20 items give 20 /
		// 10 + 1 = 3, and 0 items give page 1.
		String currentPage = (tesedetails.size() / 10 + 1)+"";
		String showCount = "10";
		Map<String, String> params = new HashMap<String, String>();
		params.put("localUserId", localUserId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	// 查看详情
	public void dataDetailServer(String localUserId,String serviceId) {

		String url = ProtocolConst.LOCALTESEDETAIL;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				TeseListModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");

						// Without data, tesedetail keeps the previously loaded detail.
						if (dataJSONObject != null){
							tesedetail = TESEDETAIL.fromJson(dataJSONObject);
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

		// An empty string is sent when no userId has been stored.
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("localUserId", localUserId);
		params.put("serviceId",serviceId);
		params.put("currentUserId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

}
