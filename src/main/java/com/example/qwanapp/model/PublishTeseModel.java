/*
 * Sends requests about the current user's published items to the server and keeps the parsed
 * results in public fields: a paged item list, the tag list and the rule list. Each method builds
 * a BeeCallback, fills a parameter map with the stored userId plus the timeStamp and token taken
 * from responsePublic, and fires it through aq. Each callback first hands the raw response to the
 * base class's callback, then records code and msg in responsePublic. On success it updates its
 * fields; on failure it toasts the server message. Last, it calls OnMessageResponse, so listeners
 * read fields that are already updated.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.RULENEW;
import com.example.qwanapp.protocol.TAG;
import com.example.qwanapp.protocol.TESEDETAIL;
import com.example.qwanapp.protocol.TESELIST;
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

public class PublishTeseModel extends BaseModel {

	/**
	 * Shared by every request in this model: it supplies timeStamp and token for each call and
	 * receives code and msg of each response, so after overlapping requests it holds whichever
	 * answer arrived last.
	 */
	public PUBLIC responsePublic = new PUBLIC();

	/**
	 * Private preferences file "oauth_token", read only for userId; when the key is absent the
	 * empty string is sent as is.
	 */
	private SharedPreferences shared;

	/**
	 * Copied from the latest page's totalCount; it changes only when a successful response carries
	 * a data object.
	 */
	public String totalResult = "";

	/**
	 * Replaced by every parsed page, so it holds only the newest page; the accumulated items live
	 * in tesedetails.
	 */
	public TESELIST teselist = new TESELIST();

	/**
	 * Items shown so far across pages: dataListServer empties it and refills it with page 1, and
	 * dataMoreListServer appends each further page.
	 */
	public ArrayList<TESEDETAIL> tesedetails = new ArrayList<TESEDETAIL>();

	/**
	 * Rebuilt from scratch by each successful getTags response.
	 */
	public ArrayList<TAG> tags = new ArrayList<TAG>();

	/**
	 * Rebuilt from scratch by each successful getRules response.
	 */
	public ArrayList<RULENEW> rulenews = new ArrayList<RULENEW>();

	public PublishTeseModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token",context.MODE_PRIVATE);
	}

	// 获取数据
	public void dataListServer() {

		// Loads page 1 with ten items per page, replacing whatever tesedetails held.
		String url = ProtocolConst.MINETESELIST;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback runs before the null check, so it sees failed requests too;
				// when jo is null nothing else happens, with no toast and no OnMessageResponse.
				PublishTeseModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				JSONObject jsonObject = jo;

				try {
					// optString yields "" for a missing key, so res_code is never null and the
					// equals call below cannot throw.
					responsePublic.res_code = jsonObject.optString("code");
					responsePublic.res_msg = jsonObject.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						System.out.println("--------------"+jsonObject.toString());
						JSONObject dataJSONObject = jsonObject
								.optJSONObject("data");

						// Cleared on success before the data check, so a success without a data
						// object leaves the list empty while totalResult keeps its old value.
						tesedetails.clear();
						
						if (dataJSONObject != null) {
							teselist = TESELIST.fromJson(dataJSONObject);

							if (teselist.tesedetails != null
									&& teselist.tesedetails.size() > 0) {
								for (int i = 0; i < teselist.tesedetails.size(); i++) {
									tesedetails.add(teselist.tesedetails.get(i));
								}
							}
							totalResult = teselist.totalCount;
						}
					}else{
						// Appending "" turns a null message into the text "null" instead of
						// passing null to the toast.
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					// Reached on success and on failure alike; if a JSONException is thrown
					// earlier in the try, listeners are never notified for this response.
					PublishTeseModel.this.OnMessageResponse(url, jsonObject,status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};


		String currentPage = "1";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String,String>();

		params.put("localUserId", userId);
		params.put("currentPage",currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token",responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		// Passed to aq.progress before the ajax call; it is built non-cancelable, so neither the
		// back key nor a tap outside can dismiss it.
		ProgressDialog pd = new ProgressDialog(mContext);

		pd.setMessage("请稍后...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);

	}

	// 加载更多数据
	public void dataMoreListServer() {
		// Fetches the next page of ten and appends it without clearing tesedetails.
		String url = ProtocolConst.MINETESELIST;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishTeseModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				JSONObject jsonObject = jo;

				try {
					responsePublic.res_code = jsonObject.optString("code");
					responsePublic.res_msg = jsonObject.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONObject dataJSONObject = jsonObject
								.optJSONObject("data");

						if (dataJSONObject != null) {
							teselist = TESELIST.fromJson(dataJSONObject);

							if (teselist.tesedetails != null
									&& teselist.tesedetails.size() > 0) {
								for (int i = 0; i < teselist.tesedetails.size(); i++) {
									// Adds to the items already loaded, with no check for items
									// that are already present.
									tesedetails.add(teselist.tesedetails.get(i));
								}
							}
							totalResult = teselist.totalCount;
						}
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishTeseModel.this.OnMessageResponse(url, jsonObject,status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};


		// Derives the page from the item count by integer division: 10 items gives 10/10+1 = 2 and
		// 20 gives 3, but a short last page such as 15 also gives 2, so page 2 is requested again.
		String currentPage = (tesedetails.size() / 10 + 1) + "";
		String showCount = "10";
		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String,String>();

		params.put("localUserId", userId);
		params.put("currentPage",currentPage);
		params.put("showCount", showCount);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token",responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);

		pd.setMessage("正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);

	}


	// 删除、隐藏或显示
	public void deleteAndHide(String serviceId, final String sign) {
		// Sends a delete, hide or show action for one item; sign is final because the callback
		// reads it to choose the success toast.
		String url = ProtocolConst.DELHIDE;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishTeseModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				JSONObject jsonObject = jo;

				try {
					responsePublic.res_code = jsonObject.optString("code");
					responsePublic.res_msg = jsonObject.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// Putting the literal first keeps a null sign from throwing; a successful
						// response with any other sign shows no toast.
						if("delete".equals(sign)){
							ToastView toast = new ToastView(mContext, "删除成功");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}else if("hide".equals(sign)){
							ToastView toast = new ToastView(mContext, "隐藏成功");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}else if("show".equals(sign)){
							ToastView toast = new ToastView(mContext, "显示成功");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishTeseModel.this.OnMessageResponse(url, jsonObject,status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};


		String userId = shared.getString("userId", "");
		Map<String,String> params = new HashMap<String,String>();

		params.put("userId", userId);
		params.put("serviceId",serviceId);
		params.put("sign", sign);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token",responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);

		pd.setMessage("正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);

	}
	
	// 发布
	public void publish(String serviceId, String serviceContent,
			String serviceDescription, String chargeLogo,
			String price, String recievePerson, String startTime,
			String endTime, String serviceDuration, String unSubRuleId,
			String serviceArea, String topicTags,ArrayList<File> imageFiles,String timeoutPrice,
			String serviceSpecial,String localNotice,String deleteUrls) {
		// Submits every field of an item in a single request; serviceId and deleteUrls are passed
		// through unchanged.
		String url = ProtocolConst.PUBLISHTESE;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishTeseModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				JSONObject jsonObject = jo;

				try {
					responsePublic.res_code = jsonObject.optString("code");
					responsePublic.res_msg = jsonObject.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						
							ToastView toast = new ToastView(mContext, "发布成功，等待审核");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishTeseModel.this.OnMessageResponse(url, jsonObject,status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};


		String userId = shared.getString("userId", "");
		// The map holds Objects rather than Strings because imageFiles is a list of File values
		// sent along with the text fields.
		Map<String,Object> params = new HashMap<String, Object>();
		
		params.put("serviceId", serviceId);  
		params.put("userId", userId);	   
		params.put("serviceContent", serviceContent);
		params.put("serviceDescription", serviceDescription);
		params.put("chargeLogo",chargeLogo);
		params.put("price", price);
		params.put("recievePerson", recievePerson);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("serviceDuration", serviceDuration);
		params.put("unSubRuleId", unSubRuleId);
		params.put("serviceArea", serviceArea);
		params.put("topicTags", topicTags);
		params.put("imageFiles", imageFiles);	     	 
		params.put("timeoutPrice", timeoutPrice);
	    params.put("serviceSpecial", serviceSpecial);
	    params.put("localNotice", localNotice);
	    params.put("deleteUrls", deleteUrls);
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token",responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		ProgressDialog pd = new ProgressDialog(mContext);

		pd.setMessage("正在加载...");
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);

	}
	
	// 获取标签
	public void getTags() {
		// Fetches the tag list with only timeStamp and token and without a progress dialog, so the
		// call runs without blocking the screen.
		String url = ProtocolConst.GETTAGS;

		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PublishTeseModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				JSONObject jsonObject = jo;

				try {
					responsePublic.res_code = jsonObject.optString("code");
					responsePublic.res_msg = jsonObject.optString("msg");
					System.out.println("---"+jsonObject.toString());
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONArray tagJsonArray = jsonObject
								.optJSONArray("data");
						// Cleared before parsing, so a successful but empty or missing data array
						// leaves no tags.
						tags.clear();
						
						if (tagJsonArray != null && tagJsonArray.length() > 0) {
							for (int i = 0; i < tagJsonArray.length(); i++) {
								// getJSONObject throws a JSONException when an element is not an
								// object; that ends the loop with tags partly filled and skips
								// OnMessageResponse.
								JSONObject tagJsonObject = tagJsonArray.getJSONObject(i);
								TAG evaluation = TAG.fromJson(tagJsonObject);
								tags.add(evaluation);
							}
						}
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					PublishTeseModel.this.OnMessageResponse(url, jsonObject,status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Map<String,String> params = new HashMap<String,String>();
		
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);

		aq.ajax(cb);

	}
	
	// 获取规则
		public void getRules() {
			// Same flow as getTags, but it fills rulenews from the rule endpoint.
			String url = ProtocolConst.GETRULES;

			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>(){
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					PublishTeseModel.this.callback(url, jo, status);
					if (null == jo) {
						return;
					}
					JSONObject jsonObject = jo;

					try {
						responsePublic.res_code = jsonObject.optString("code");
						responsePublic.res_msg = jsonObject.optString("msg");
						if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
							JSONArray ruleJsonArray = jsonObject
									.optJSONArray("data");
							rulenews.clear();
							
							if (ruleJsonArray != null && ruleJsonArray.length() > 0) {
								for (int i = 0; i < ruleJsonArray.length(); i++) {
									// As in getTags, an element that is not an object throws,
									// leaving rulenews partly filled and skipping
									// OnMessageResponse.
									JSONObject ruleJsonObject = ruleJsonArray.getJSONObject(i);
									RULENEW evaluation = RULENEW.fromJson(ruleJsonObject);
									rulenews.add(evaluation);
								}
							}
						}else{
							ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						PublishTeseModel.this.OnMessageResponse(url, jsonObject,status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			Map<String,String> params = new HashMap<String,String>();
			
			params.put("timeStamp", responsePublic.getTimeStamp());
			params.put("token", responsePublic.getToken());

			cb.url(url).type(JSONObject.class).params(params);

			aq.ajax(cb);

		}
}
