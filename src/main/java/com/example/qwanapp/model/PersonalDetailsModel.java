/*
 * Sends the user's profile edits and travel posts to the server and reports the outcome. Each
 * public method builds a parameter map, adds the stored userId and the timeStamp and token from
 * responsePublic, and posts it through the base model's query object behind a progress dialog that
 * cannot be dismissed. The shared callback first hands the raw result to the base model. It then
 * records the response code and message in responsePublic, shows a toast, and notifies listeners
 * through OnMessageResponse.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDetailsModel extends BaseModel{
	/**
	 * Supplies timeStamp and token for every request and holds the code and message of the latest
	 * response; all three requests write into this one object, so a later response overwrites an
	 * earlier one.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	public PersonalDetailsModel(Context context) {
		super(context);
		// The userId sent with each request is read from these preferences; the editor is opened
		// here but nothing in this class writes through it.
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		editor = shared.edit();
	}
	
	public void postDataServer(File img,String nickname,String birthday,String sex,String occupation,String hometown,String tags){
		String url = ProtocolConst.EDITUSER;
		// The base callback runs first, even when the result is null, so base-model handling
		// happens regardless of what the parsing below does.
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PersonalDetailsModel.this.callback(url, jo, status);
				// With no JSON body, parsing and OnMessageResponse are skipped, so listeners
				// registered for messages are not notified of this response.
				if (null == jo) {
					return;
				}
				try {
					// optString returns an empty string for a missing key, so the equals check
					// below never sees null.
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Both branches show the server's message, so the user sees it whether or not
					// the edit succeeded; listeners must check res_code to tell the cases apart.
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
					}else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PersonalDetailsModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Falls back to an empty string if no user has been stored.
		String userId = shared.getString("userId", "");
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("icon", img);
		params.put("nickname", nickname);
		params.put("birthday", birthday);
		params.put("sex", sex);
		params.put("occupation", occupation);
		// The hometown argument is sent under the areaId key.
		params.put("areaId", hometown);
		params.put("tags", tags);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		
		// Non-cancelable by touch or back, so the user waits until the query object dismisses it
		// when the request ends.
		ProgressDialog pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("正在提交...");
		pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        aq.progress(pDialog).ajax(cb);
	}
	
	/**
	 * Like the shorter overload, but sends the id under localId and adds serviceCity, language and
	 * description.
	 */
	public void postDataServer(File img,String nickname,String birthday,String sex,String occupation,String hometown,String tags,String language,String description,String areaId){
		String url = ProtocolConst.EDITUSER;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PersonalDetailsModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						
					}else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PersonalDetailsModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId", "");
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("localId", userId);
		params.put("icon", img);
		params.put("nickname", nickname);
		params.put("birthday", birthday);
		params.put("sex", sex);
		params.put("occupation", occupation);
		// The hometown argument goes out as areaId, and the areaId argument goes out as
		// serviceCity.
		params.put("areaId", hometown);
		params.put("serviceCity", areaId);
		params.put("tags", tags);
		params.put("language", language);
		params.put("description", description);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		
		ProgressDialog pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("正在提交...");
		pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        aq.progress(pDialog).ajax(cb);
	}

	/**
	 * Posts a travel entry, with its id, time, text, tags, area, new image files and URLs to
	 * delete, to the publish endpoint.
	 */
	public void publishServer(String travelDynamicId,String travelTime,String travelContent,String travelTags,String areaId,ArrayList<File> images,String deleteUrls){
		String url = ProtocolConst.PUBLISHDYNAMIC;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PersonalDetailsModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Unlike the profile calls, a toast appears only on failure; success is
					// reported to listeners alone.
					if (!responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PersonalDetailsModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId", "");
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		params.put("userId", userId);
		params.put("travelDynamicId", travelDynamicId);
		// The whole list of image files is placed in the map as a single value.
		params.put("images", images);
		params.put("travelTime", travelTime);
		params.put("travelContent", travelContent);
		params.put("travelTags", travelTags);
		params.put("deleteUrls", deleteUrls);
		params.put("areaId", areaId);
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("正在提交...");
		pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        aq.progress(pDialog).ajax(cb);
	}
}
