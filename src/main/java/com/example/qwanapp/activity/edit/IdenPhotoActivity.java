/*
 * Keeps three lists of certificate photo URLs (guide card, driving licence, other), shows each as
 * a row of thumbnails, and lets the user add or delete photos. Adding opens the picker with the
 * kind as request code; onActivityResult compresses the chosen images and hands them to
 * UploadPhotoModel.idenUpload. Deletes go through model.idenDelete. After any successful reply all
 * three rows are redrawn from the model's lists, which the model owns and this screen only reads.
 * Leaving through back() packs the lists into the result for the caller.
 */
package com.example.qwanapp.activity.edit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.qwanapp.R;
import com.example.qwanapp.model.UploadPhotoModel;
import com.example.qwanapp.pb.BitmapUtil;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.photo.Picker;
import com.example.qwanapp.photo.engine.GlideEngine;
import com.example.qwanapp.photo.utils.PicturePickerUtils;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Certificate photos of a local: guide card, driving licence and others. Back returns result 2
 * with typeCount (how many kinds have photos) and the three URL lists.
 */
public class IdenPhotoActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	/**
	 * These values serve both as the kind of certificate and as the picker's request code, so
	 * onActivityResult can tell the kind from requestCode alone.
	 */
	private static final int GUIDE = 1, DRIVING = 2, OTHER = 3;
	private UploadPhotoModel model;
	private LinearLayout iden_guide_imgs, iden_driving_imgs, iden_other_imgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_idenphoto);
		((TextView) findViewById(R.id.top_view_title)).setText("证件照");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		findViewById(R.id.iden_guide_add).setOnClickListener(this);
		findViewById(R.id.iden_driving_add).setOnClickListener(this);
		findViewById(R.id.iden_other_add).setOnClickListener(this);
		iden_guide_imgs = (LinearLayout) findViewById(R.id.iden_guide_imgs);
		iden_driving_imgs = (LinearLayout) findViewById(R.id.iden_driving_imgs);
		iden_other_imgs = (LinearLayout) findViewById(R.id.iden_other_imgs);
		model = new UploadPhotoModel(this);
		model.addResponseListener(this);
		Intent it = getIntent();
		// Each list passed in by the caller is copied into the model's list; a missing extra is
		// skipped, so that kind starts empty.
		if (it.getStringArrayListExtra("guideCardList") != null) {
			model.guideCardList.addAll(it.getStringArrayListExtra("guideCardList"));
		}
		if (it.getStringArrayListExtra("drivingCardList") != null) {
			model.drivingCardList.addAll(it.getStringArrayListExtra("drivingCardList"));
		}
		if (it.getStringArrayListExtra("otherCardList") != null) {
			model.otherCardList.addAll(it.getStringArrayListExtra("otherCardList"));
		}
		show();
	}

	private void show() {
		show(iden_guide_imgs, model.guideCardList);
		show(iden_driving_imgs, model.drivingCardList);
		show(iden_other_imgs, model.otherCardList);
	}

	private void show(LinearLayout layout, ArrayList<String> urls) {
		// The row is cleared first, so each redraw shows exactly the URLs the list holds now, with
		// nothing left over from before.
		layout.removeAllViews();
		for (final String url : urls) {
			View item = LayoutInflater.from(this).inflate(R.layout.idenphoto_item, layout, false);
			Glide.with(this).load(url).placeholder(R.drawable.default_image).into((ImageView) item.findViewById(R.id.iden_item_img));
			item.findViewById(R.id.iden_item_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is not changed here; the row disappears only when the server reply
					// arrives and show() redraws from the model's lists.
					model.idenDelete(url);
				}
			});
			layout.addView(item);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Upload and delete replies alike redraw all three rows; a failed reply leaves the display
		// as it was.
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iden_guide_add:
			pick(GUIDE);
			break;
		case R.id.iden_driving_add:
			pick(DRIVING);
			break;
		case R.id.iden_other_add:
			pick(OTHER);
			break;
		// The back arrow is the only other view wired to this listener, so the default branch is
		// the exit path.
		default:
			back();
			break;
		}
	}

	private void pick(int type) {
		// Up to 9 images, with the camera turned off; the request code passed to forResult is the
		// certificate kind.
		Picker.from(this).count(9).enableCamera(false).setEngine(new GlideEngine()).resume(null).forResult(type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The range check ignores results from any request code other than the three kinds, and a
		// cancelled picker is ignored as well.
		if (resultCode == RESULT_OK && requestCode >= GUIDE && requestCode <= OTHER) {
			ArrayList<File> files = new ArrayList<File>();
			for (Uri u : PicturePickerUtils.obtainResult(data)) {
				// Each picked Uri is resolved to a file path, compressed, and the compressed path
				// is what gets uploaded.
				files.add(new File(BitmapUtil.compressImage(VerifyUtil.getRealFilePath(this, u))));
			}
			ArrayList<File> none = new ArrayList<File>();
			// The picked files fill only the slot of their own kind; for example, requestCode
			// DRIVING gives idenUpload(none, files, none).
			model.idenUpload(requestCode == GUIDE ? files : none, requestCode == DRIVING ? files : none, requestCode == OTHER ? files : none);
		}
	}

	private void back() {
		// Counts kinds that have at least one photo, not photos; for example, 2 guide photos, no
		// driving photos and 1 other photo give 1 + 0 + 1 = 2.
		int typeCount = (model.guideCardList.isEmpty() ? 0 : 1) + (model.drivingCardList.isEmpty() ? 0 : 1) + (model.otherCardList.isEmpty() ? 0 : 1);
		Intent intent = new Intent();
		intent.putExtra("typeCount", typeCount);
		intent.putExtra("guideCardList", model.guideCardList);
		intent.putExtra("drivingCardList", model.drivingCardList);
		intent.putExtra("otherCardList", model.otherCardList);
		// Result code 2, not RESULT_OK, is what the caller receives with these extras.
		setResult(2, intent);
		finish();
		overridePendingTransition(R.anim.change_in, R.anim.change_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key also goes through back(), so the lists are returned however
			// the screen is left.
			back();
		}
		return true;
	}
}
