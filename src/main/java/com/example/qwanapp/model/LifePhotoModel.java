/*
 * Loads the user's life photos 20 at a time, and also uploads and deletes photos. The constructor
 * fills photoList from a file cache before any request is made. photoList() fetches page 1,
 * overwrites the cache with the raw reply and replaces the list; photoListMore() fetches the next
 * page and appends it. Upload and delete go through post, which blocks the screen with a progress
 * dialog and toasts whatever message the server returns. Every request reads userId from the
 * "oauth_token" preferences.
 */
package com.example.qwanapp.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.IMGLIST;
import com.example.qwanapp.protocol.PUBLIC;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 生活照：列表、上传、删除。第一页缓存在 photoData.dat
 */
public class LifePhotoModel extends BaseModel {

	public PUBLIC responsePublic = new PUBLIC();
	public ArrayList<IMGLIST> photoList = new ArrayList<IMGLIST>();
	/**
	 * The counts are kept as the strings the server sent, and photoCount falls back to "0" when
	 * the field is absent.
	 */
	public String photoCount = "0";
	public String albumCount = "";
	private SharedPreferences shared;
	private String path;

	public LifePhotoModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("oauth_token", Context.MODE_PRIVATE);
		// The cache directory is per package under ProtocolConst.FILEPATH; fileSave creates it on
		// the first write.
		path = ProtocolConst.FILEPATH + "/" + context.getPackageName();
		readPhotoDataCache();
	}

	private void readPhotoDataCache() {
		File file = new File(path + "/photoData.dat");
		if (file.exists()) {
			try {
				BufferedReader bf = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				// Only the first line is read. That is enough because fileSave writes the output
				// of JSONObject.toString, which is a single line.
				String line = bf.readLine();
				bf.close();
				if (line != null) {
					parse(new JSONObject(line), false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void parse(JSONObject jo, boolean more) throws JSONException {
		// When more is false the list is replaced; when more is true the new page is appended
		// after the photos already held.
		if (!more) {
			photoList.clear();
		}
		JSONArray array = jo.optJSONArray("photoList");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				photoList.add(IMGLIST.fromJson(array.getJSONObject(i)));
			}
		}
		// The counts come from each reply, so appending a page also refreshes them.
		photoCount = jo.optString("photoCount", "0");
		albumCount = jo.optString("albumCount");
	}

	// 生活照列表第一页
	public void photoList() {
		getPage(1, false);
	}

	// 加载更多
	public void photoListMore() {
		// The page number is derived from the number of photos held. For example, 40 photos give
		// 40/20 + 1 = 3.
		getPage(photoList.size() / 20 + 1, true);
	}

	private void getPage(int currentPage, final boolean more) {
		String url = ProtocolConst.GETPHOTO;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LifePhotoModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// Only a first-page reply is written to the cache, so the cache never
						// holds appended pages.
						if (!more) {
							fileSave(jo.toString());
						}
						// The reply is saved before parsing, so the cache is written even if
						// parsing then throws.
						parse(jo, more);
					} else {
						ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", shared.getString("userId", ""));
		params.put("currentPage", currentPage + "");
		params.put("showCount", "20");
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		aq.ajax(cb);
	}

	// 上传生活照
	public void photoUpload(ArrayList<File> files) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", shared.getString("userId", ""));
		params.put("photos", files);
		post(ProtocolConst.UPLOADPHOTO, params, "正在上传...");
	}

	// 删除生活照，ids 以逗号分隔
	public void photoDelete(String ids) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", shared.getString("userId", ""));
		params.put("photoIds", ids);
		post(ProtocolConst.DELETEPHOTO, params, "正在删除...");
	}

	private void post(String url, Map<String, Object> params, String message) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LifePhotoModel.this.callback(url, jo, status);
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");
					// The toast shows on success and failure alike, so callers learn the outcome
					// from res_code.
					ToastView toast = new ToastView(mContext, responsePublic.res_msg + "");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());
		cb.url(url).type(JSONObject.class).params(params);
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage(message);
		// The user cannot dismiss the dialog by touching outside it or pressing back while
		// aq.progress shows it for the request.
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		aq.progress(pd).ajax(cb);
	}

	private void fileSave(String result) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			// Overwrites any earlier cache file.
			FileOutputStream fos = new FileOutputStream(new File(dir, "photoData.dat"));
			PrintStream ps = new PrintStream(fos);
			ps.print(result);
			ps.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
