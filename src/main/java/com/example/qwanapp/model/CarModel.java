/*
 * Sends vehicle requests for the current user: uploading front and back licence images, submitting
 * a car's full details with photos, and fetching the list of car levels. Each method reads userId
 * from the oauth_token shared preferences, adds the timestamp and token from responsePublic, and
 * posts asynchronously. The two upload methods also show a non-cancelable progress dialog. Parsed
 * results accumulate in carimages and carlevels. When a body is present and parses without error,
 * each callback ends by calling OnMessageResponse so listeners can read those lists and
 * responsePublic.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.CARIMAGE;
import com.example.qwanapp.protocol.CARLEVEL;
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

public class CarModel extends BaseModel {

	/**
	 * Code and message of the most recent response from any of the three requests; also the source
	 * of each request's timestamp and token.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Image records returned by uploadLicense; appended to on each successful upload and never
	 * cleared in this class.
	 */
	public ArrayList<CARIMAGE> carimages;
	/**
	 * Levels returned by getCarLevel; appended on each successful call without being cleared
	 * first.
	 */
	public ArrayList<CARLEVEL> carlevels;
	private SharedPreferences shared;

	/**
	 * 默认构造函数
	 * 
	 * @param context
	 *            android上下文
	 */
	@SuppressWarnings("static-access")
	public CarModel(Context context) {
		super(context);
		carimages = new ArrayList<CARIMAGE>();
		carlevels = new ArrayList<CARLEVEL>();
		shared = context.getSharedPreferences("oauth_token",
				context.MODE_PRIVATE);
	}

	/**
	 * 上传行驶证
	 */
	public void uploadLicense(String carId, File carLicenseFront,
			File carLicenseBack) {
		String url = ProtocolConst.UPLOADLICENSE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs before the null check, so it also sees requests that
				// returned no body.
				CarModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// A success whose data array is missing or empty adds nothing, but
						// listeners are still notified.
						JSONArray serviceJsonArray = jo.optJSONArray("data");
						if (null != serviceJsonArray
								&& serviceJsonArray.length() > 0) {
							for (int i = 0; i < serviceJsonArray.length(); ++i) {
								JSONObject serviceJsonObject = serviceJsonArray
										.getJSONObject(i);
								CARIMAGE service = CARIMAGE
										.fromJson(serviceJsonObject);
								carimages.add(service);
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
		String userId = shared.getString("userId", "");
		// Values are typed as Object so that File entries can be included; with AndroidQuery, a
		// File parameter makes the request a multipart upload.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("carId", carId);
		params.put("carLicenseFront", carLicenseFront);
		params.put("carLicenseBack", carLicenseBack);
		
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// The dialog cannot be dismissed by the back key or by touching outside it; AndroidQuery
		// closes it when the request finishes.
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("请稍后...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		aq.progress(progressDialog).ajax(cb);

	}

	/**
	 * 添加车辆
	 */
	public void addCar(String carId, String carLicenseFront,
			String carLicenseBack, ArrayList<File> carPhotos, File carCheckPhoto, String plateNumber,
			String carOwner, String carModel, String carLevel, String carLoad,
			String luggageSpace, String deleteUrls) {
		// Unlike in uploadLicense, the licence images arrive here as strings, while carPhotos is a
		// list of files and carCheckPhoto a single file.
		String url = ProtocolConst.ADDCAR;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CarModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Success shows a fixed confirmation toast instead of the server message;
					// failure shows the server message.
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext, "上传成功");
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
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("carId", carId);
		params.put("carLicenseFront", carLicenseFront);
		params.put("carLicenseBack", carLicenseBack);
		params.put("carPhotos", carPhotos);
		params.put("carCheckPhoto", carCheckPhoto);
		params.put("plateNumber", plateNumber);
		params.put("carOwner", carOwner);
		params.put("carModel", carModel);
		params.put("carLevel", carLevel);
		params.put("carLoad", carLoad);
		params.put("luggageSpace", luggageSpace);
		params.put("deleteUrls", deleteUrls);
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("请稍后...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		aq.progress(progressDialog).ajax(cb);

	}

	/**
	 * 获取车型
	 */
	public void getCarLevel() {
		String url = ProtocolConst.CARLEVEL;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				CarModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONArray serviceJsonArray = jo.optJSONArray("data");
						if (null != serviceJsonArray
								&& serviceJsonArray.length() > 0) {
							for (int i = 0; i < serviceJsonArray.length(); ++i) {
								JSONObject serviceJsonObject = serviceJsonArray
										.getJSONObject(i);
								CARLEVEL service = CARLEVEL
										.fromJson(serviceJsonObject);
								carlevels.add(service);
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
		// userId may be an empty string if none is stored; it is sent as is.
		String userId = shared.getString("userId", "");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// This lookup has no progress dialog, so it runs without blocking the screen.
		aq.ajax(cb);

	}

}
