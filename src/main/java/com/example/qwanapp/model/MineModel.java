/*
 * Fetches the signed-in person's profile from the server and mirrors it into memory, local files
 * and preferences. getUserData sends the id saved under "oauth_token" as either userId or localId.
 * On a success code it saves the raw reply as mineUserData.dat or mineLocalData.dat, parses it
 * into user (and, for localId, typeCount and three card lists), copies profile fields into two
 * preference files, and updates the chat nickname. The two read methods load those files and run
 * the same parsing, so cached values can fill the shared fields before a request returns;
 * whichever path runs last decides what the fields hold.
 */
package com.example.qwanapp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;

import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.PUBLIC;
import com.example.qwanapp.protocol.USER;
import com.external.androidquery.callback.AjaxStatus;
import com.hyphenate.chat.EMClient;
import com.insthub.BeeFramework.model.BaseModel;
import com.insthub.BeeFramework.model.BeeCallback;
import com.insthub.BeeFramework.view.ToastView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人中心
 */

public class MineModel extends BaseModel {
	/**
	 * Preference file named after the current userId; it is reopened on every successful
	 * getUserData reply.
	 */
	private SharedPreferences shared1;
	private SharedPreferences.Editor editor1;
	Context context;
	/**
	 * The "oauth_token" preferences supply userId for requests and receive the profile fields
	 * after a successful reply.
	 */
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	/**
	 * Holds the code and message of the latest reply and supplies the timeStamp and token sent
	 * with each request.
	 */
	public PUBLIC responsePublic = new PUBLIC();
	private PrintStream ps = null;
	public USER user = new USER();
	/**
	 * Filled only from a localId-style reply or cache; stays "" until then.
	 */
	public String typeCount = "";

	/**
	 * The three card lists are cleared and refilled on every successful localId-style parse, so
	 * each holds only the latest reply's entries.
	 */
	public ArrayList<String> guideCardList = new ArrayList<String>();
	public ArrayList<String> drivingCardList = new ArrayList<String>();
	public ArrayList<String> otherCardList = new ArrayList<String>();
	
	String pkName;
	/**
	 * Base directory; cache files live in rootpath/packageName.
	 */
	public String rootpath;

	public MineModel(Context context) {
		super(context);
		this.context = context;
		// 获取token
		shared = context.getSharedPreferences("oauth_token",
				context.MODE_PRIVATE);
		editor = shared.edit();
		// 相关文件配置
		pkName = mContext.getPackageName();
		rootpath = ProtocolConst.FILEPATH;
	}

	// 读取个人中心个人数据
	public void readMineUserDataCache() {
		// Same file that fileSave writes when given the name "mineUserData".
		String path = rootpath + "/" + pkName + "/mineUserData.dat";
		File dataFile = new File(path);
		if (dataFile.exists()) {
			InputStream is;
			try {
				is = new FileInputStream(dataFile);
				InputStreamReader input = new InputStreamReader(is, "UTF-8");
				BufferedReader bf = new BufferedReader(input);
				// Only the first line is read; fileSave writes the JSONObject.toString() text,
				// which holds no line breaks. An empty file gives null, which mineUserDataCache
				// ignores.
				String cache = bf.readLine();
				mineUserDataCache(cache);

				bf.close();
				input.close();
				is.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 缓存个人中心个人数据
	public void mineUserDataCache(String result) {
		// Null input from a missing or empty cache leaves all fields unchanged.
		if (result != null) {
			try {
				// Malformed text throws JSONException, caught below, so the previous user stays in
				// place.
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");
				if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
					// 用户信息
					user = USER.fromJson(jo.optJSONObject("user"));

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 读取个人中心本地数据
	public void readMineLocalDataCache() {
		// Same file that fileSave writes when given the name "mineLocalData".
		String path = rootpath + "/" + pkName + "/mineLocalData.dat";
		File dataFile = new File(path);
		if (dataFile.exists()) {
			InputStream is;
			try {
				is = new FileInputStream(dataFile);
				InputStreamReader input = new InputStreamReader(is, "UTF-8");
				BufferedReader bf = new BufferedReader(input);
				String cache = bf.readLine();
				mineLocalDataCache(cache);

				bf.close();
				input.close();
				is.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 缓存个人中心本地数据
	public void mineLocalDataCache(String result) {
		try {
			if (result != null) {
				JSONObject jo = new JSONObject(result);
				responsePublic.res_code = jo.optString("code");

				if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
					// 用户信息
					user = USER.fromJson(jo.optJSONObject("local"));
					typeCount = jo.optString("typeCount");

					String subItem;
					JSONArray guideCardArray = jo
							.optJSONArray("guideCardList");
					// Clearing before filling means a reply without this array leaves the list
					// empty rather than stale.
					guideCardList.clear();
					if (guideCardArray != null && guideCardArray.length() > 0) {
						for (int i = 0; i < guideCardArray.length(); i++) {
							subItem = guideCardArray.optString(i);
							guideCardList.add(subItem);
						}

					}

					JSONArray drivingCardArray = jo
							.optJSONArray("drivingCardList");
					drivingCardList.clear();
					if (drivingCardArray != null
							&& drivingCardArray.length() > 0) {
						for (int i = 0; i < drivingCardArray.length(); i++) {
							subItem = drivingCardArray.optString(i);
							drivingCardList.add(subItem);
						}

					}

					JSONArray otherCardArray = jo
							.optJSONArray("otherCardList");
					otherCardList.clear();
					if (otherCardArray != null && otherCardArray.length() > 0) {
						for (int i = 0; i < otherCardArray.length(); i++) {
							subItem = otherCardArray.optString(i);
							otherCardList.add(subItem);
						}

					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 存储文件
	public void fileSave(String result, String name) {
		// Creates the package directory on first use with mkdirs.
		String path = rootpath + "/" + pkName;
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		// ".dat" is appended; FileOutputStream truncates any existing file, so each save replaces
		// the previous cache.
		File file = new File(filePath + "/" + name + ".dat");
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			// PrintStream reports write errors through checkError instead of throwing, so failed
			// writes are not caught here.
			ps = new PrintStream(fos);
			ps.print(result);

			ps.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 个人资料
	 */
	public void getUserData(final String type) {
		// Falls back to "" when no userId has been stored.
		String userId = shared.getString("userId", "");
		String url = ProtocolConst.USERDATA;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// Hands the reply to BaseModel's callback before any checks.
				MineModel.this.callback(url, jo, status);
				// A null reply returns early, so OnMessageResponse is not called.
				if (null == jo) {
					return;
				}
				try {
					responsePublic.res_code = jo.optString("code");
					responsePublic.res_msg = jo.optString("msg");

					if (responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
						// type chooses both the cache file and the JSON key; any other value skips
						// both branches but still writes the current user's fields to preferences.
						if ("userId".equals(type)) {
							// 存储文件
							fileSave(jo.toString(), "mineUserData");
							// 存储用户信息
							user = USER.fromJson(jo.optJSONObject("user"));

						} else if ("localId".equals(type)) {
							// 存储文件
							fileSave(jo.toString(), "mineLocalData");
							// 存储用户信息
							user = USER.fromJson(jo.optJSONObject("local"));
							typeCount = jo.optString("typeCount");

							String subItem;
							JSONArray guideCardArray = jo
									.optJSONArray("guideCardList");
							guideCardList.clear();
							if (guideCardArray != null
									&& guideCardArray.length() > 0) {
								for (int i = 0; i < guideCardArray.length(); i++) {
									subItem = guideCardArray.optString(i);
									guideCardList.add(subItem);
								}

							}

							JSONArray drivingCardArray = jo
									.optJSONArray("drivingCardList");
							drivingCardList.clear();
							if (drivingCardArray != null
									&& drivingCardArray.length() > 0) {
								for (int i = 0; i < drivingCardArray.length(); i++) {
									subItem = drivingCardArray.optString(i);
									drivingCardList.add(subItem);
								}

							}

							JSONArray otherCardArray = jo
									.optJSONArray("otherCardList");
							otherCardList.clear();
							if (otherCardArray != null
									&& otherCardArray.length() > 0) {
								for (int i = 0; i < otherCardArray.length(); i++) {
									subItem = otherCardArray.optString(i);
									otherCardList.add(subItem);
								}

							}

						}
						// 存储用户类型
						editor.putString("userType", user.userType);
						// 存储用户头像
						editor.putString("icon", user.icon);
						// 存储用户名称
						editor.putString("nickname", user.nickname);
						// 存储服务城市
						editor.putString("serviceCity", user.serviceCity);
						// 存储服务城市名
						editor.putString("serviceCityDesc",
								user.serviceCityDesc);
						// commit writes synchronously before the second preference file is opened.
						editor.commit();

						shared1 = context.getSharedPreferences(userId,
								Context.MODE_PRIVATE);
						editor1 = shared1.edit();
						// 存储用户头像
						editor1.putString("headimgurl", user.icon);
						// 存储用户名称
						editor1.putString("nickname", user.nickname);
						editor1.commit();

						// 更新环信IM名称
						new Thread() {
							@Override
							public void run() {
								EMClient.getInstance().updateCurrentUserNick(
										user.nickname);
							}
						}.start();
					} else {
						ToastView toast = new ToastView(mContext,
								responsePublic.res_msg + "");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					// Listeners are told on both success and failure codes; they read
					// responsePublic to tell them apart.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};

		Map<String, String> params = new HashMap<String, String>();
		// The same stored id goes under the key type names, e.g. type "localId" sends
		// localId=<stored userId>; an unknown type sends no id at all.
		if ("userId".equals(type)) {
			params.put("userId", userId);
		} else if ("localId".equals(type)) {
			params.put("localId", userId);
		}
		params.put("timeStamp", responsePublic.getTimeStamp());
		params.put("token", responsePublic.getToken());

		cb.url(url).type(JSONObject.class).params(params);
		// The request is asynchronous; the fields change only when the callback runs.
		aq.ajax(cb);
	}

}
