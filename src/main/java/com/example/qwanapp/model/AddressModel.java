/*
 * Fetches one level of the region hierarchy from the server and keeps the result in four public
 * lists that callers read once the response arrives. getAreaList sends the requested level and
 * parent areaId, along with the timestamp and token from responsePublic. It shows a blocking
 * progress dialog and sends the request asynchronously. The callback parses whichever of the four
 * arrays the response contains and then notifies listeners through OnMessageResponse, so the lists
 * are meaningful only after that notification.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.CITYLIST;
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

public class AddressModel extends BaseModel{


	/**
	 * Holds the code and message of the latest response, and also supplies the timestamp and token
	 * sent with each request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	
	/**
	 * One list per response array of the same key; each list keeps its previous entries until a
	 * response carries a non-empty array for it.
	 */
	public ArrayList<CITYLIST> provinceList;
	public ArrayList<CITYLIST> cityList;
	public ArrayList<CITYLIST> areaList;
	public ArrayList<CITYLIST> streetList;
	

   /**
    * 默认构造函数
    * 
    * @param context
    *            android上下文
    */
   public AddressModel(Context context) {
      super(context);
      // The lists are created here so callers can read them before any response arrives without
      // checking for null.
      provinceList=new ArrayList<CITYLIST>();
      cityList=new ArrayList<CITYLIST>();
      areaList=new ArrayList<CITYLIST>();
      streetList=new ArrayList<CITYLIST>();
   }

   /**
	 * 根据level和areaId获取地区列表
	 */
	public void getAreaList(final String level,String areaId){
		String url = ProtocolConst.GETAREA;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base model's callback runs first, even when jo is null.
				AddressModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code=jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Only a success code triggers parsing; any other code shows the server
					// message as a centered toast and leaves all four lists unchanged.
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						System.out.println("---"+level+"---"+jo.toString());
						JSONArray dataJsonArray = jo.optJSONArray("provinceList");
						// A missing or empty provinceList leaves the old entries in place; only a
						// non-empty array clears and refills the list. The same rule holds for the
						// three arrays below, so a response carrying only cityList keeps the
						// provinceList loaded earlier.
						if (null != dataJsonArray && dataJsonArray.length() > 0) {
							provinceList.clear();
							for (int i = 0; i < dataJsonArray.length(); ++i) {
								JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
								CITYLIST data = CITYLIST.fromJson(dataJsonObject);
								provinceList.add(data);
							}
						}
	
						JSONArray dataJsonArray2 = jo.optJSONArray("cityList");
						if (null != dataJsonArray2 && dataJsonArray2.length() > 0) {
							cityList.clear();
							for (int i = 0; i < dataJsonArray2.length(); ++i) {
								JSONObject dataJsonObject = dataJsonArray2.getJSONObject(i);
								CITYLIST data = CITYLIST.fromJson(dataJsonObject);
								cityList.add(data);
							}
						}
						
						JSONArray dataJsonArray3 = jo.optJSONArray("areaList");
						if (null != dataJsonArray3 && dataJsonArray3.length() > 0) {
							areaList.clear();
							for (int i = 0; i < dataJsonArray3.length(); ++i) {
								JSONObject dataJsonObject = dataJsonArray3.getJSONObject(i);
								CITYLIST data = CITYLIST.fromJson(dataJsonObject);
								areaList.add(data);
							}
						}
						
						JSONArray dataJsonArray4 = jo.optJSONArray("streetList");
						if (null != dataJsonArray4 && dataJsonArray4.length() > 0) {
							streetList.clear();
							for (int i = 0; i < dataJsonArray4.length(); ++i) {
								JSONObject dataJsonObject = dataJsonArray4.getJSONObject(i);
								CITYLIST data = CITYLIST.fromJson(dataJsonObject);
								streetList.add(data);
							}
						}
					}else{
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");  
						toast.setGravity(Gravity.CENTER, 0, 0);  
						toast.show();  
					}
					
	
					// Listeners are notified after both success and failure codes, but not when jo
					// is null or parsing throws.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp",responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		params.put("areaId", areaId);
		params.put("level",level);
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("正在加载...");
		progressDialog.setCanceledOnTouchOutside(false);  
		progressDialog.setCancelable(false);
		aq.progress(progressDialog).ajax(cb);

	}

   
}
