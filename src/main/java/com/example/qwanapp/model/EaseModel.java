/*
 * Looks up chat-user profiles from the server: dataServer loads a list for several user ids, while
 * getUser loads one profile and caches it in shared preferences. Both methods send timeStamp and
 * token with the ids and share responsePublic, so each reply overwrites the last code and msg. The
 * parsed list lives in easeusers and the single profile in icon and nickName, which the caller
 * reads once OnMessageResponse is reached.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.EASEUSER;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EaseModel extends BaseModel {
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Filled by dataServer and cleared only on a success code, so a failed request leaves the
	 * previous list in place.
	 */
	public List<EASEUSER> easeusers = new ArrayList<EASEUSER>();
	private SharedPreferences shared;
	private SharedPreferences shared1;
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor editor1;
	Context context;
	/**
	 * Icon and nickName hold the last profile parsed by getUser and stay empty until a success
	 * reply arrives.
	 */
	public String icon="";
	public String nickName="";
	public EaseModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
		this.context = context;
	}
	
	public void dataServer(List<String> userIds) {
		String url = ProtocolConst.GETEASEUSERS;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			public void callback(String url, JSONObject jo, AjaxStatus status) {
				EaseModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						
						JSONArray serviceJsonArray = jo.optJSONArray("data");
						// Cleared before the loop so a success reply replaces the list rather than
						// adding to it; a missing or empty data array leaves it empty.
						easeusers.clear();
						if(serviceJsonArray!=null && serviceJsonArray.length()>0){
							for(int i = 0; i < serviceJsonArray.length(); i++){
								// getJSONObject throws if an element is not an object, which skips
								// OnMessageResponse and leaves the list holding only the users
								// parsed before it.
								JSONObject serviceJsonObject = serviceJsonArray.getJSONObject(i);
								EASEUSER service = EASEUSER.fromJson(serviceJsonObject);
								easeusers.add(service);
							}
						}
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					

					EaseModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		Map<String, String> params = new HashMap<String, String>();
		String userId="";
		// Joins the ids with commas and no spaces, so ["7","12","30"] becomes "7,12,30"; an empty
		// list sends an empty string.
		for (int i=0;i<userIds.size();i++){
			if(i==0){
				userId=userId+userIds.get(i);
			}else{
				userId=userId+","+userIds.get(i);
			}
		}
		params.put("userIds", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
	
	public void getUser(String userId) {
		String url = ProtocolConst.GETUSER;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			public void callback(String url, JSONObject jo, AjaxStatus status) {
				EaseModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						EASEUSER easeuser = EASEUSER.fromJson(jo.optJSONObject("data"));
						icon = easeuser.icon;
						nickName = easeuser.nickName;
						// Caches the profile under "icon" and "nickName" in "oauth_token" when it
						// is the logged-in user's.
						if (easeuser.userId.equals(shared.getString("userId", ""))) {
							editor.putString("icon",icon);
							editor.putString("nickName",nickName);
							editor.commit();
						}
						// Each fetched profile is also written to a preferences file named after
						// that user's id, under headimgurl and nickname, whether or not it belongs
						// to the logged-in user.
						shared1 = context.getSharedPreferences(easeuser.userId,Context.MODE_PRIVATE);
						editor1 = shared1.edit();
						editor1.putString("headimgurl",icon);
						editor1.putString("nickname",nickName);
						editor1.commit();
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					

					EaseModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		Map<String, String> params = new HashMap<String, String>();
		// TextUtils.isEmpty covers both null and "", so getUser("") or getUser(null) loads the
		// logged-in user's own profile from the stored id.
		if(TextUtils.isEmpty(userId)){
			userId = shared.getString("userId", "");
		}
		params.put("userId", userId);
		params.put("timeStamp",responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}
}
