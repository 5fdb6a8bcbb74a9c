/*
 * Lets a tourist request a refund for the order in the "orderId" extra. The screen collects an
 * amount prefilled from the "totalPrice" extra, a reason, a description and up to nine proof
 * images, and sends them through RefundModel. Selected image URIs are held in mSelected from the
 * picker result until submit, where each is resolved to a file and compressed before upload. A
 * successful reply closes the screen.
 */
package com.example.qwanapp.activity.localorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.model.RefundModel;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客申请退款：金额、原因、说明与凭证图片
 */
public class RefundActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	/**
	 * Request code that onActivityResult matches to recognise the picker's answer.
	 */
	private static final int REQUEST_IMAGES = 1;
	private EditText refund_money, refund_reason, refund_description;
	/**
	 * Current picker selection; it stays empty until a picker result arrives, so submitting first
	 * sends no images.
	 */
	private List<Uri> mSelected = new ArrayList<Uri>();
	private RefundModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		((TextView) findViewById(R.id.top_view_title)).setText("申请退款");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		TextView submit = (TextView) findViewById(R.id.top_view_true);
		submit.setText("提交");
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		findViewById(R.id.refund_images).setOnClickListener(this);
		refund_money = (EditText) findViewById(R.id.refund_money);
		refund_money.setText(getIntent().getStringExtra("totalPrice"));
		refund_reason = (EditText) findViewById(R.id.refund_reason);
		refund_description = (EditText) findViewById(R.id.refund_description);
		model = new RefundModel(this);
		model.addResponseListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.refund_images:
			// Opens the picker limited to nine gallery images with the camera off, preselecting
			// the current choice so reopening it edits the selection rather than restarting it.
			Picker.from(this).count(9).enableCamera(false).setEngine(new GlideEngine()).resume(mSelected).forResult(REQUEST_IMAGES);
			break;
		case R.id.top_view_true:
			ArrayList<File> files = new ArrayList<File>();
			for (Uri u : mSelected) {
				// Each URI is resolved to a real file path and compressed, and the compressed path
				// becomes the File that is uploaded.
				files.add(new File(BitmapUtil.compressImage(VerifyUtil.getRealFilePath(this, u))));
			}
			model.refund(getIntent().getStringExtra("orderId"), refund_money.getText().toString().trim(),
					refund_reason.getText().toString().trim(), refund_description.getText().toString().trim(), files, "");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGES && resultCode == RESULT_OK && data != null) {
			// The result replaces the whole selection, which works because the picker was opened
			// with the old selection already chosen.
			mSelected = PicturePickerUtils.obtainResult(data);
			((Button) findViewById(R.id.refund_images)).setText("已选" + mSelected.size() + "张凭证");
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			finish();
		}
	}
}
