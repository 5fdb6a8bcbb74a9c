/*
 * Loads the current user's blocked-user list page by page, keeping the accumulated entries in
 * blacks and the server's total in totalResult. blackList requests page 1 and replaces the stored
 * entries, while blackListMore derives the next page from how many entries are already held and
 * appends to them. Both read userId from the oauth_token shared preferences and send the timestamp
 * and token from responsePublic. Both callbacks update responsePublic before notifying listeners
 * through OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.BLACK;
import com.example.qwanapp.protocol.BLACKLIST;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackListModel extends BaseModel {

	public PUBLIC responsePublic = new PUBLIC();
	private SharedPreferences shared;
	/**
	 * Total count reported by the server for the last successful page; stays empty until then.
	 */
	public String totalResult = "";
	/**
	 * Last parsed response page; replaced on every successful response that carries data.
	 */
	public BLACKLIST blackList;
	/**
	 * Entries gathered across all pages loaded since the last blackList call.
	 */
	public ArrayList<BLACK> blacks;

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 *            android上下文
	 */
	@SuppressWarnings("static-access")
	public BlackListModel(Context context) {
		super(context);
		blackList = new BLACKLIST();
		blacks = new ArrayList<BLACK>();
		// userId is read from this file at each request rather than cached, so the next call picks
		// up a changed value.
		shared=context.getSharedPreferences("oauth_token", context.MODE_PRIVATE);
	}

	/**
	 * 黑名单列表
	 */
	public void blackList() {
		String url =  ProtocolConst.BLACKLIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				BlackListModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// Cleared on success before parsing, even when data is missing, so a
						// refresh without data leaves the list empty.
						blacks.clear();
						if (null != dataJSONObject) {
							blackList = BLACKLIST.fromJson(dataJSONObject);
							if(null != blackList.blackList
									&& blackList.blackList.size() > 0){
								for (int i = 0; i < blackList.blackList.size(); ++i) {
									blacks.add(blackList.blackList.get(i));
								}
							}
							totalResult = blackList.totalCount;
						}
					}
					// A failure code shows no toast here, unlike blackListMore; listeners are
					// still notified and can read responsePublic.res_msg.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The page size must stay equal to the divisor blackListMore uses to compute the next
		// page.
		String currentPage="1";
		String showCount="10";
		// Falls back to an empty string if no user id is stored.
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage",currentPage);
		params.put("showCount",showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	/**
	 * 加载更多黑名单
	 */
	public void blackListMore() {
		String url =  ProtocolConst.BLACKLIST;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				BlackListModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if (null != dataJSONObject) {
							blackList = BLACKLIST.fromJson(dataJSONObject);
							if(null != blackList.blackList
									&& blackList.blackList.size() > 0){
								for (int i = 0; i < blackList.blackList.size(); ++i) {
									// New entries are appended after the existing ones and nothing
									// is cleared, so calling this without a prior blackList adds
									// to whatever is already held.
									blacks.add(blackList.blackList.get(i));
								}
							}
							totalResult = blackList.totalCount;
						}
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");  
						toast.setGravity(Gravity.CENTER, 0, 0);  
						toast.show();  
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Integer division by the page size of 10. With 20 entries held this requests page 3. With
		// 15 entries (a short last page) it requests 15/10+1 = 2 again.
		String currentPage=(blacks.size()/10+1)+"";
		String showCount="10";
		String userId = shared.getString("userId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage",currentPage);
		params.put("showCount",showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("请稍后...");
		progressDialog.setCanceledOnTouchOutside(false);  
		progressDialog.setCancelable(false);
		aq.progress(progressDialog).ajax(cb);
	}
}
