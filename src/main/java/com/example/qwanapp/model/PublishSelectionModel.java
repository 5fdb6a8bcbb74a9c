/*
 * Loads, pages and deletes the user's selection line templates and vehicle entries, and keeps the
 * parsed results in public fields for the screen to read. Each request follows one pattern. It
 * adds userId, timeStamp and token to the parameters, posts through the base model's query object,
 * and parses the JSON in a callback that stores code and message in responsePublic. On a
 * non-success code it shows a toast. It then calls OnMessageResponse. chooseSelection resets the
 * selections list and chooseSelectionMore appends to it, so the first must run before the second
 * for the paging to line up. The deletes do not change the local lists, so callers must reload
 * them.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.CARDETAIL;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.SELECTION;
import com.example.qwanapp.protocol.SELECTIONGOSLIST;
import com.example.qwanapp.protocol.SELECTIONLIST;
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

public class PublishSelectionModel extends BaseModel{	
	public PUBLIC responsePublic = new PUBLIC();
	/**
	 * Total reported by the server for the line template list, kept as the raw string from the
	 * response.
	 */
	public String totalCount = "";
	/**
	 * Last parsed page wrapper; replaced on each successful load, while selections accumulates
	 * across pages.
	 */
	public SELECTIONLIST selectionList = new SELECTIONLIST();
	public ArrayList<SELECTION> selections = new ArrayList<SELECTION>();
	public SELECTIONGOSLIST selectiongoslist = new SELECTIONGOSLIST();
	/**
	 * Vehicle entries from the last successful gosCar response.
	 */
	public ArrayList<CARDETAIL> cardetails = new ArrayList<CARDETAIL>();
	
	private SharedPreferences shared;
	private SharedPreferences shared_city;
	
	public PublishSelectionModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		// Supplies the areaId used to filter line templates by the chosen city.
		shared_city =  context.getSharedPreferences("quwanCity", Context.MODE_PRIVATE);
	}
	
	/**
	 * Loads the first page of 10 line templates for the stored city, with no progress dialog.
	 */
	public void chooseSelection(){
		String url = ProtocolConst.SELECTIONCHOOSE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishSelectionModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						System.out.println("--精选线路选择-"+jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						// Cleared before the null check, so a successful reply without data leaves
						// the list empty rather than showing stale entries.
						selections.clear();
						if (dataJSONObject != null) {
							selectionList = SELECTIONLIST.fromJson(dataJSONObject);
							// A missing or empty template list adds nothing but still updates
							// totalCount below.
							if (selectionList.lineTemplateList != null && selectionList.lineTemplateList.size()>0) {
								for (int i = 0; i < selectionList.lineTemplateList.size(); i++) {
									selections.add(selectionList.lineTemplateList.get(i));
								}
							}
							totalCount = selectionList.totalCount;
						}
					}else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishSelectionModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Always page 1; the next page is computed from the list size in chooseSelectionMore.
		String currentPage = "1";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		String areaId = shared_city.getString("areaId", "");
		Map<String,String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("areaId", areaId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	/**
	 * Fetches the next page of 10 and appends it to selections without clearing.
	 */
	public void chooseSelectionMore(){
		String url = ProtocolConst.SELECTIONCHOOSE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishSelectionModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if (dataJSONObject != null) {
							selectionList = SELECTIONLIST.fromJson(dataJSONObject);
							if (selectionList.lineTemplateList != null && selectionList.lineTemplateList.size()>0) {
								for (int i = 0; i < selectionList.lineTemplateList.size(); i++) {
									selections.add(selectionList.lineTemplateList.get(i));
								}
							}
							totalCount = selectionList.totalCount;
						}
					}else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishSelectionModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The page number comes from how many items are already held: with 20 templates loaded,
		// 20/10 + 1 gives page 3.
		String currentPage = (selections.size()/10 + 1)+"";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		String areaId = shared_city.getString("areaId", "");
		Map<String,String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("areaId", areaId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		
		ProgressDialog pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("请稍后...");
		pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        aq.progress(pDialog).ajax(cb);
	}
	
	/**
	 * Fetches the user's applied line templates as one page of up to 100 entries.
	 */
	public void gosSelection(){
		String url = ProtocolConst.SELECTIONGOS;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishSelectionModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						System.out.println("--精选线路已申请列表-"+jo.toString());
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if (dataJSONObject != null) {
							// Replaced only when data is present; otherwise the previous list is
							// kept.
							selectiongoslist = SELECTIONGOSLIST.fromJson(dataJSONObject);
						}
					}else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishSelectionModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String currentPage = "1";
		String showCount = "100";
		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	/**
	 * Deletes one line template on the server; success shows a fixed message instead of the server
	 * text.
	 */
	public void deleteSelection(String lineId){
		String url = ProtocolConst.SELECTIONDELETE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishSelectionModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext, "删除成功");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Listeners are notified after the toast whether or not the delete succeeded,
					// and selections still holds the deleted entry until the list is reloaded.
					PublishSelectionModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("lineId", lineId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		
		ProgressDialog pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("正在加载...");
		pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        aq.progress(pDialog).ajax(cb);
	}
	
	/**
	 * Loads the user's vehicle entries as one page of up to 100.
	 */
	public void gosCar(){
		String url = ProtocolConst.LOCALCAR;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishSelectionModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						System.out.println("--车辆信息列表-"+jo.toString());
						JSONArray subItemArray = jo.optJSONArray("data");
						// Cleared before parsing, so a successful reply without a data array
						// leaves no vehicles.
						cardetails.clear();
						if (subItemArray != null) {
							for (int i = 0; i < subItemArray.length(); i++) {
								// getJSONObject throws JSONException if an element is not an
								// object; the catch below then leaves a partial list and skips
								// OnMessageResponse.
								JSONObject subItemObject = subItemArray.getJSONObject(i);
								CARDETAIL cardetail = CARDETAIL.fromJson(subItemObject);
								cardetails.add(cardetail);
							}
						}
					}else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishSelectionModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String currentPage = "1";
		String showCount = "100";
		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("currentPage", currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	/**
	 * Deletes one vehicle entry by id on the server and shows a progress dialog while the request
	 * runs.
	 */
	public void deleteCar(String carId){
		String url = ProtocolConst.LOCALCARDELETE;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishSelectionModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						ToastView toast = new ToastView(mContext, "删除成功");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// cardetails is not updated here; gosCar must be called again to drop the
					// removed vehicle from the list.
					PublishSelectionModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String, String>();
		params.put("userId", userId);
		params.put("carId", carId);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		
		ProgressDialog pDialog = new ProgressDialog(mContext);
		pDialog.setMessage("正在加载...");
		pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        aq.progress(pDialog).ajax(cb);
	}
	
}
