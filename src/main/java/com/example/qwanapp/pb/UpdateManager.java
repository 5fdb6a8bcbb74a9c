/*
 * Checks for a newer app version as soon as it is constructed. The constructor registers itself on
 * a DownloadModel and starts the request, and OnMessageResponse compares the server's versionCode
 * with the installed one. A newer version opens a dialog whose confirm button hands downloadUrl to
 * an ACTION_VIEW intent; a manual check also reports when nothing is newer.
 */
package com.example.qwanapp.pb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;

import com.example.qwanapp.model.DownloadModel;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新：取服务器上的最新版本，比本机新则提示下载；auto 为 false（手动检查）时，已是最新也提示。
 */
public class UpdateManager implements BusinessResponse
{
	private Context mContext;
	/**
	 * True for background checks, which stay silent when the app is current.
	 */
	private boolean auto;
	private DownloadModel downloadModel;

	public UpdateManager(Context context, boolean auto)
	{
		this.mContext = context;
		this.auto = auto;
		downloadModel = new DownloadModel(context);
		downloadModel.addResponseListener(this);
		downloadModel.download();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		if (downloadModel.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed))
		{
			// A versionCode that is not an integer makes parseInt throw NumberFormatException.
			int newest = Integer.parseInt(downloadModel.version.versionCode);
			if (newest > getVersionCode())
			{
				showNoticeDialog();
			}
			else if (!auto)
			{
				ToastView toast = new ToastView(mContext, "已是最新版本");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	private int getVersionCode()
	{
		try
		{
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// With 0 as the fallback, any positive server versionCode counts as newer.
			return 0;
		}
	}

	private void showNoticeDialog()
	{
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + downloadModel.version.versionName)
				.setMessage(downloadModel.version.description)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadModel.version.downloadUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
