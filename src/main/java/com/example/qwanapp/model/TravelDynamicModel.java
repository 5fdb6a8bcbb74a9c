/*
 * Loads a paged list of travel dynamic items for a local ID into tdList: dataListServer replaces
 * the list with page 1 and dataListMoreServer appends the next page. Both send localId, page
 * number, a page size of 5, a timestamp and a token, parse the travelDynamicList array into
 * TRAVELDYNAMIC objects, store the top-level totalResult, and only then notify listeners through
 * OnMessageResponse. Only the load-more request shows a blocking progress dialog.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.TRAVELDYNAMIC;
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

public class TravelDynamicModel extends BaseModel {

	public PUBLIC responsePublic;
	public ArrayList<TRAVELDYNAMIC> tdList;
	/**
	 * Raw totalResult string from the last successful reply; optString makes it empty when the key
	 * is absent.
	 */
	public String totalResult;

	public TravelDynamicModel(Context context) {
		super(context);

		responsePublic = new PUBLIC();
		tdList = new ArrayList<TRAVELDYNAMIC>();
		totalResult = "";
	}

	public void dataListServer(String localId) {

		String url = ProtocolConst.ABOUTLOCALLIST;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				TravelDynamicModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONArray serviceJsonArray = jo
								.optJSONArray("travelDynamicList");

						// Cleared on every success code, so a reply with no travelDynamicList, or
						// an empty one, leaves tdList empty.
						tdList.clear();
						if (serviceJsonArray != null
								&& serviceJsonArray.length() > 0) {
							for (int i = 0; i < serviceJsonArray.length(); i++) {
								JSONObject serviceJsonObject = serviceJsonArray
										.getJSONObject(i);
								TRAVELDYNAMIC service = TRAVELDYNAMIC
										.fromJson(serviceJsonObject);
								tdList.add(service);
							}
						}
						// Read from the top level of the reply, not from a nested data object.
						totalResult = jo.optString("totalResult");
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

		// Page size 5 must stay equal to the divisor in dataListMoreServer.
		String currentPage = "1";
		String showCount = "5";
		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", localId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		// Sent without a progress dialog, so the first load does not block the screen.
		aq.ajax(cb);
	}

	// 上拉加载更多
	public void dataListMoreServer(String localId) {

		String url = ProtocolConst.ABOUTLOCALLIST;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				TravelDynamicModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONArray serviceJsonArray = jo
								.optJSONArray("travelDynamicList");

						// No clear: the next page is appended after the items already held.
						if (serviceJsonArray != null
								&& serviceJsonArray.length() > 0) {
							for (int i = 0; i < serviceJsonArray.length(); i++) {
								JSONObject serviceJsonObject = serviceJsonArray
										.getJSONObject(i);
								TRAVELDYNAMIC service = TRAVELDYNAMIC
										.fromJson(serviceJsonObject);
								tdList.add(service);
							}
						}
						totalResult = jo.optString("totalResult");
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

		// Assumes full pages of 5: 10 items give 10 / 5 + 1 = 3, and 7 items give 7 / 5 + 1 = 2.
		String currentPage = (tdList.size() / 5 + 1) + "";
		String showCount = "5";
		Map<String, String> params = new HashMap<String, String>();
		params.put("localId", localId);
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
}
