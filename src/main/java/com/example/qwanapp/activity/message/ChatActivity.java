/*
 * Hosts a one-to-one chat screen. onCreate reads the "userId" and "nickname" extras and passes
 * them, with chatType 1, to an EaseChatFragment added to the layout. It also registers a
 * connection listener with the EMClient singleton, which onDestroy removes again. Key and back
 * events go to the fragment first. On a disconnect with code 206, the listener wipes the
 * "oauth_token" preferences and a set of cached data files, logs out and restarts MainActivity in
 * a fresh task. Any other code except 207 only shows a toast, chosen by whether a network is
 * present.
 */
package com.example.qwanapp.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.MainActivity;
import com.example.qwanapp.core.DeleteCache;
import com.example.qwanapp.model.EaseModel;
import com.example.qwanapp.pb.ProtocolConst;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.util.EasyUtils;
import com.hyphenate.util.NetUtils;
import com.insthub.BeeFramework.view.ToastView;

/**
 *沟通页面
 */
public class ChatActivity extends FragmentActivity {
	private EaseModel easeModel;
	//chat person
	String toChatUsername;
	String toChatNickname;
	private EaseChatFragment chatFragment;
	/**
	 * Set to the newest instance in onCreate and set to null in any instance's onDestroy.
	 */
	public static ChatActivity activityInstance;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	/**
	 * Built once with the activity so that addConnectionListener and removeConnectionListener
	 * receive the same object; removal needs that same reference.
	 */
	private MyConnectionListener connectionListener = new MyConnectionListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		//init model
		easeModel = new EaseModel(ChatActivity.this);
		activityInstance = this;
		// getExtras() must be non-null here; an intent with no extras throws a
		// NullPointerException at this call.
		toChatUsername = getIntent().getExtras().getString("userId");
		toChatNickname = getIntent().getExtras().getString("nickname");
		if(TextUtils.isEmpty(toChatUsername)) {
			ToastView toast = new ToastView(this, "获取对象失败!");
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			this.finish();
		}
		//request user info to local data
        easeModel.getUser(toChatUsername);
		
		chatFragment = new EaseChatFragment();
		Bundle args = new Bundle();
		// single chat
		args.putInt("chatType", 1);
		args.putString("userId", toChatUsername);
		args.putString("nickname", toChatNickname);
		chatFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.layout_chat, chatFragment).commit();
		// This is the same preferences file that the 206 branch empties; the editor is kept as a
		// field for that use.
		shared = getSharedPreferences("oauth_token",Activity.MODE_PRIVATE);
		editor = shared.edit();
		EMClient.getInstance().addConnectionListener(connectionListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The instanceof test is false only while chatFragment is null. Otherwise every key goes
		// to the fragment first, and a key it does not handle goes to the activity's default key
		// handling.
		boolean flag = false;
		if(chatFragment instanceof EaseChatFragment) {
			flag = chatFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
		}else{
			flag = false;
		}
		return flag;
	}
	
	public String getToChatUsername(){
		return toChatUsername;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
		EMClient.getInstance().removeConnectionListener(connectionListener);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		String username = intent.getStringExtra("userId");
		// For the same user the activity is kept as it is. For another user, say "b" while "a" is
		// open, the activity finishes and restarts with the new intent, so onCreate builds a fresh
		// fragment for "b".
		if(toChatUsername.equals(username)){
			super.onNewIntent(intent);
		}else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment handles back first. If this is the only activity in its task, MainActivity
		// is then started so that the main screen is shown.
		chatFragment.onBackPressed();
		if(EasyUtils.isSingleActivity(this)){
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {

		}

		@Override
		public void onDisconnected(final int error) {
			// runOnUiThread posts the work to the main thread, because the toasts and
			// startActivity below touch the UI.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// 207: account removed, 206: logged in on another device
					if(error == 207){

					}else if (error == 206) {
						
						ToastView toast = new ToastView(ChatActivity.this, "该账号已在其他设备登陆");
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						//清除缓存的自动登陆所需的信息
						editor.putString("userId","");
						editor.putString("oauth_token","");
						editor.putString("account","");
						editor.putString("userType","");
						editor.clear();
						editor.commit();
						// Each cache file sits at FILEPATH/<package name>/<name>.dat under the
						// app's own package folder.
						String pkName = getPackageName();
						String rootpath = ProtocolConst.FILEPATH;
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "mineUserData.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "mineLocalData.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "userOrder1Data.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "userOrder2Data.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "userOrder3Data.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "userOrder4Data.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "userOrder5Data.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "localOrder1Data.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "localOrder2Data.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "localOrder3Data.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "localOrder4Data.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "localOrder5Data.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "photoData.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "mineCollectData.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "mineFeedData.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "mineHomeData.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "mineData.dat");
						DeleteCache.deleteFile(rootpath + "/" + pkName + "/" + "userMessageData.dat");
						// Logs out of the chat client before the main screen is relaunched.
						EMClient.getInstance().logout(true);
						Intent intent = new Intent(ChatActivity.this,MainActivity.class);
				        // CLEAR_TASK, which works only with NEW_TASK, empties the task, so the main
				        // screen starts with no back stack behind it.
				        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				        startActivity(intent);

						// Closes this chat screen once the new task has been started.
						finish();
					} else {
						// If a network is present, the connection to the chat server failed;
						// otherwise the device itself is offline, and a different toast is shown.
						if (NetUtils.hasNetwork(getApplicationContext())){
							ToastView toast = new ToastView(ChatActivity.this, "连接网络异常!");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}else {
							ToastView toast = new ToastView(ChatActivity.this, "网络异常!");
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
							
					}
				}
			});
		}
	}
}
