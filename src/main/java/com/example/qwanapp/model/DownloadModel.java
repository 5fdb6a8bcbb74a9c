/*
 * Fetches version information, sending only timeStamp and token, and parses a success reply into
 * the public version field. Unlike the other request models it shows no progress dialog and shows
 * a toast for only one failure code.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.VERSION;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadModel extends BaseModel{
	public PUBLIC responsePublic = new PUBLIC();
	public VERSION version = new VERSION();
	
	
	public DownloadModel(Context context) {
		super(context);
		
	}

	public void download() {
		String url = ProtocolConst.DOWNLOAD;
		
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			public void callback(String url, JSONObject jo, AjaxStatus status) {
				DownloadModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {

					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// Prints the whole reply to standard output before any code check, on success
					// and failure alike.
					System.out.println("-down--"+jo.toString());
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						JSONObject dataJSONObject = jo.optJSONObject("data");
						if(dataJSONObject!=null){
							version = VERSION.fromJson(dataJSONObject);
						}
					} else if (responsePublic.res_code.equals("0")) {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg+"");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					DownloadModel.this.OnMessageResponse(url, jo, status);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("timeStamp",responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		// Sent without a progress dialog, so the screen stays usable while the request runs.
		aq.ajax(cb);

	}

}
