/*
 * Fetches and saves the user's tags over HTTP, using the "userId" kept in the "oauth_token"
 * preferences. Each method builds a parameter map (user id, tag type, plus timeStamp and token
 * from responsePublic), attaches a callback and starts the request behind a progress dialog the
 * user cannot dismiss. The callback stores code and msg in responsePublic. On a success code it
 * fills findtags or shows a success toast, otherwise it shows the server message, and then it
 * calls OnMessageResponse. Both requests write the same responsePublic, so it reflects whichever
 * response arrived last.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.FINDTAG;
import com.example.qwanapp.protocol.PUBLIC;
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

/**
 * 标签model
 */
public class InterestModel extends BaseModel {
	private SharedPreferences shared;
	/**
	 * Holds the latest response's code and message, and supplies the timeStamp and token sent with
	 * every request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Only appended to, never cleared here, so a second getFindTag call adds its tags after the
	 * earlier ones.
	 */
	public ArrayList<FINDTAG> findtags = new ArrayList<FINDTAG>();


	public InterestModel(Context context){
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
	}

	/**
     * 获取标签
     */
	public void getFindTag(String tagType){
		String url = ProtocolConst.FINDTAG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				
				// The base callback runs first, even for a null body; a null body then returns
				// without OnMessageResponse.
				InterestModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}

				try {
					// optString gives "" for a missing key, so the equals check below cannot hit
					// null and a missing code counts as failure.
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){
						JSONArray serviceJsonArray=jo.optJSONArray("data");
						// A success with a null or empty "data" array leaves findtags unchanged
						// but still notifies listeners.
						if(serviceJsonArray!=null&&serviceJsonArray.length()>0){
							for (int i = 0; i < serviceJsonArray.length(); i++) {
								// Throws JSONException for a non-object element, and the catch
								// then skips OnMessageResponse while the tags already added stay;
								// e.g. data of three items with index 1 a string adds one tag and
								// sends no notification.
								JSONObject jsonObject=serviceJsonArray.getJSONObject(i);
								FINDTAG findtag = FINDTAG.fromJson(jsonObject);
								findtags.add(findtag);
							}
						}
					}else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			};
		};
		
		// An absent userId is sent as an empty string.
		String userId = shared.getString("userId", "");
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("userId", userId);
		params.put("tagType", tagType);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		
		// The callback carries its URL, JSON result type and parameters before it is handed to aq.
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
	
	/**
     * 保存标签
     */
	public void saveTag(String tagNames,String tagType){
		String url = ProtocolConst.SAVETAG;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				
				InterestModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}

				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if(responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){
						ToastView toast = new ToastView(mContext, "提交成功");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					// Listeners are notified for failure codes too, so they must check
					// responsePublic.res_code themselves.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			};
		};
		
		String userId = shared.getString("userId", "");
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("userId", userId);
		params.put("tagType", tagType);
		params.put("tagNames", tagNames);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage("正在提交...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}
}
