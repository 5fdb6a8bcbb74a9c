/*
 * Collects photos of the front and back of a vehicle licence and uploads them to start adding a
 * car. Each image view opens the picker for one image. Its request code tells onActivityResult
 * which side to store and preview. Next requires both Uris, compresses both files and calls
 * uploadLicense. A successful upload response opens the second step with both URLs and closes this
 * screen.
 */
package com.example.qwanapp.activity.selection;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.qwanapp.R;
import com.example.qwanapp.model.CarModel;
import com.example.qwanapp.pb.BitmapUtil;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.photo.engine.GlideEngine;
import com.example.qwanapp.photo.utils.PicturePickerUtils;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of adding a car: the licence photos go up with CarModel.uploadLicense, and their
 * URLs go on to CarInformationBActivity as carLicenseFront and carLicenseBack.
 */
public class CarInformationAActivity extends BaseActivity implements OnClickListener, BusinessResponse {
	/**
	 * The request codes tell apart which side a picked photo belongs to.
	 */
	private static final int REQUEST_FRONT = 1;
	private static final int REQUEST_BACK = 2;
	private ImageView cara_front, cara_back;
	private Uri frontUri, backUri;
	private CarModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carinformationa);
		((TextView) findViewById(R.id.top_view_title)).setText("行驶证");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		cara_front = (ImageView) findViewById(R.id.cara_front);
		cara_back = (ImageView) findViewById(R.id.cara_back);
		cara_front.setOnClickListener(this);
		cara_back.setOnClickListener(this);
		findViewById(R.id.cara_next).setOnClickListener(this);
		model = new CarModel(this);
		model.addResponseListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.cara_front:
			// One image only, from the gallery, because the camera is disabled.
			Picker.from(this).count(1).enableCamera(false).setEngine(new GlideEngine()).forResult(REQUEST_FRONT);
			break;
		case R.id.cara_back:
			Picker.from(this).count(1).enableCamera(false).setEngine(new GlideEngine()).forResult(REQUEST_BACK);
			break;
		case R.id.cara_next:
			// Both sides must be picked before anything is uploaded.
			if (frontUri == null || backUri == null) {
				ToastView toast = new ToastView(this, "请上传行驶证正反面照片");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				// compress resolves each Uri to a file path. The path returned by
				// BitmapUtil.compressImage becomes the File that is uploaded.
				model.uploadLicense("", compress(frontUri), compress(backUri));
			}
			break;
		}
	}

	private File compress(Uri uri) {
		return new File(BitmapUtil.compressImage(VerifyUtil.getRealFilePath(this, uri)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick keeps the earlier photo for that side.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		List<Uri> picked = PicturePickerUtils.obtainResult(data);
		if (picked == null || picked.isEmpty()) {
			return;
		}
		if (requestCode == REQUEST_FRONT) {
			// Only the first picked image is used.
			frontUri = picked.get(0);
			Glide.with(this).load(frontUri).into(cara_front);
		} else if (requestCode == REQUEST_BACK) {
			backUri = picked.get(0);
			Glide.with(this).load(backUri).into(cara_back);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// carimages only grows, so the last two entries are this upload's front and back.
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed) && url.endsWith(ProtocolConst.UPLOADLICENSE) && model.carimages.size() >= 2) {
			Intent it = new Intent(this, CarInformationBActivity.class);
			it.putExtra("carLicenseFront", model.carimages.get(model.carimages.size() - 2).url);
			it.putExtra("carLicenseBack", model.carimages.get(model.carimages.size() - 1).url);
			it.putExtra("from", "add");
			startActivity(it);
			// This screen is finished, so going back from the second step does not return to it.
			finish();
		}
	}
}
