/*
 * Uploads and deletes identity card photos, then mirrors the server's current image URLs for three
 * categories in guideCardList, drivingCardList and otherCardList. idenUpload posts three lists of
 * files and idenDelete posts one image URL. Both identify the user by the userId stored in the
 * "oauth_token" preferences and add a timestamp and token. Both callbacks parse the same three
 * arrays from a successful reply, replace each list wholesale, then notify listeners through
 * OnMessageResponse; each request shows a non-cancelable progress dialog while it runs.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoModel extends BaseModel {

	/**
	 * Code and message of the latest upload or delete reply; listeners check res_code to tell
	 * success from failure.
	 */
	public PUBLIC responsePublic;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	/**
	 * URL strings as the server returns them, rebuilt from each successful reply rather than
	 * edited locally.
	 */
	public ArrayList<String> guideCardList;
	public ArrayList<String> drivingCardList;
	public ArrayList<String> otherCardList;
	
	public UploadPhotoModel(Context context) {
		super(context);
		responsePublic = new PUBLIC();
		guideCardList = new ArrayList<String>();
		drivingCardList  = new ArrayList<String>();
		otherCardList = new ArrayList<String>();
		shared = context.getSharedPreferences("oauth_token",
				Context.MODE_PRIVATE);
		editor = shared.edit();
	}

	
	
	// 文件上传
		public void idenUpload(ArrayList<File> guideCard, ArrayList<File> drivingCard,ArrayList<File> otherCard) {

			String url = ProtocolConst.UPLOADIDEN;

			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					// The base callback runs before the null check, so it also sees replies with
					// no JSON body.
					UploadPhotoModel.this.callback(url, jo, status);
					if (null == jo) {
						return;
					}
					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");
						if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {

							JSONArray subItemArray1 = jo.optJSONArray("guideCardList");
							// Each list is cleared before it is refilled, even when its array is
							// missing from the reply, so a missing key empties that list.
							guideCardList.clear();
							 if (subItemArray1 != null  &&  subItemArray1.length() > 0)  {
								 for  ( int  i =  0 ; i < subItemArray1.length(); i ++ )  {
								      // optString converts a non-string element to its string form
								      // instead of throwing.
								      String subItem  =  subItemArray1.optString(i);
								      guideCardList.add(subItem);
								 }
							 }
							 
							 JSONArray subItemArray2 = jo.optJSONArray("drivingCardList");
							 drivingCardList.clear();
							 if (subItemArray2 != null  &&  subItemArray2.length() > 0)  {
								 for  ( int  i =  0 ; i < subItemArray2.length(); i ++ )  {
								      String subItem  =  subItemArray2.optString(i);
								      drivingCardList.add(subItem);
								 }
							 }
							 
							 JSONArray subItemArray3 = jo.optJSONArray("otherCardList");
							 otherCardList.clear();
							 if (subItemArray3 != null  &&  subItemArray3.length() > 0)  {
								 for  ( int  i =  0 ; i < subItemArray3.length(); i ++ )  {
								      String subItem  =  subItemArray3.optString(i);
								      otherCardList.add(subItem);
								 }
							 }

						} else {
							// On failure the three lists keep their previous contents; only the
							// server message is shown, and listeners are still notified.
							ToastView toast = new ToastView(mContext,
									responsePublic.res_msg + "");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						// Inside the try, so a JSONException skips the notification, though lists
						// refilled before it already hold their new contents.
						OnMessageResponse(url, jo, status);
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			};

			// The stored userId is sent as localId, or an empty string when none is stored.
			String userId = shared.getString("userId", "");
			// Object values let the three file lists share one map with the string fields.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("localId", userId);
			params.put("guideCard", guideCard);
			params.put("drivingCard", drivingCard);
			params.put("otherCard", otherCard);
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());

			cb.url(url).type(JSONObject.class).params(params);
			ProgressDialog pd = new ProgressDialog(mContext);// 加载请稍后
			pd.setMessage("请稍后...");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			aq.progress(pd).ajax(cb);
		}
		
		//删除图片
		public void idenDelete(String imageUrl) {

			// The reply has the same format as an upload reply, so a delete refreshes all three
			// lists, not only the one that held imageUrl.
			String url = ProtocolConst.DELETEIDEN;

			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					UploadPhotoModel.this.callback(url, jo, status);
					if (null == jo) {
						return;
					}
					try {
						responsePublic.res_code = jo.optString("code");
						responsePublic.res_msg = jo.optString("msg");
						if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {

							JSONArray subItemArray1 = jo.optJSONArray("guideCardList");
							guideCardList.clear();
							 if (subItemArray1 != null  &&  subItemArray1.length() > 0)  {
								 for  ( int  i =  0 ; i < subItemArray1.length(); i ++ )  {
								      String subItem  =  subItemArray1.optString(i);
								      guideCardList.add(subItem);
								 }
							 }
							 
							 JSONArray subItemArray2 = jo.optJSONArray("drivingCardList");
							 drivingCardList.clear();
							 if (subItemArray2 != null  &&  subItemArray2.length() > 0)  {
								 for  ( int  i =  0 ; i < subItemArray2.length(); i ++ )  {
								      String subItem  =  subItemArray2.optString(i);
								      drivingCardList.add(subItem);
								 }
							 }
							 
							 JSONArray subItemArray3 = jo.optJSONArray("otherCardList");
							 otherCardList.clear();
							 if (subItemArray3 != null  &&  subItemArray3.length() > 0)  {
								 for  ( int  i =  0 ; i < subItemArray3.length(); i ++ )  {
								      String subItem  =  subItemArray3.optString(i);
								      otherCardList.add(subItem);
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

			// Same lookup as in idenUpload: the stored userId, or an empty string, is sent as
			// localId.
			String userId = shared.getString("userId", "");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("localId", userId);
			params.put("imageUrl", imageUrl);
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());

			cb.url(url).type(JSONObject.class).params(params);
			// This dialog cannot be dismissed by the user, so it covers the screen while the
			// delete request runs.
			ProgressDialog pd = new ProgressDialog(mContext);// 删除请稍后
			pd.setMessage("请稍后...");
			pd.setCanceledOnTouchOutside(false);
			pd.setCancelable(false);
			aq.progress(pd).ajax(cb);
		}
		
}
