/*
 * Collects the fields of a new special and sends them through PublishTeseModel. onCreate asks the
 * model for tags and unsubscribe rules, and OnMessageResponse turns each answer into widgets: one
 * CheckBox per entry of model.tags, and the names in model.rulenews become the rule spinner's
 * items. The service area comes back from AddressActivity and the pictures from the picker, both
 * through onActivityResult, and are held in serviceArea and mSelected. Submitting reads every
 * widget and maps the checked boxes and the chosen rule back to ids by position. A successful
 * publish answer closes the screen with result code 2.
 */
package com.example.qwanapp.activity.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.reserve.AddressActivity;
import com.example.qwanapp.model.PublishTeseModel;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布特色: a special with its tags, unsubscribe rule, service area (AddressActivity) and pictures.
 */
public class PublishTeseActivity extends BaseActivity implements OnClickListener, BusinessResponse {
	/**
	 * Request codes that onActivityResult uses to tell the picker's answer from AddressActivity's.
	 */
	private static final int REQUEST_IMAGES = 1;
	private static final int REQUEST_ADDRESS = 100;
	private EditText tese_content, tese_description, tese_special, tese_price, tese_timeout, tese_start, tese_end,
			tese_duration, tese_notice;
	private Spinner tese_chargelogo, tese_rule;
	private LinearLayout tese_tags;
	private TextView tese_area, tese_images;
	/**
	 * Built in the same loop as model.tags, so index i in both lists names the same tag; submit
	 * relies on this.
	 */
	private List<CheckBox> boxes = new ArrayList<CheckBox>();
	private List<Uri> mSelected = new ArrayList<Uri>();
	/**
	 * Reused for each launch of AddressActivity; after a result it carries that result's extras.
	 */
	private Intent address = new Intent();
	/**
	 * Area id from AddressActivity's "aId" extra; stays empty until an area is picked.
	 */
	private String serviceArea = "";
	private PublishTeseModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishtese);
		((TextView) findViewById(R.id.top_view_title)).setText("发布特色");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		tese_content = (EditText) findViewById(R.id.tese_content);
		tese_description = (EditText) findViewById(R.id.tese_description);
		tese_special = (EditText) findViewById(R.id.tese_special);
		tese_price = (EditText) findViewById(R.id.tese_price);
		tese_timeout = (EditText) findViewById(R.id.tese_timeout);
		tese_start = (EditText) findViewById(R.id.tese_start);
		tese_end = (EditText) findViewById(R.id.tese_end);
		tese_duration = (EditText) findViewById(R.id.tese_duration);
		tese_notice = (EditText) findViewById(R.id.tese_notice);
		tese_chargelogo = (Spinner) findViewById(R.id.tese_chargelogo);
		// Position 0 is per-day charging and 1 is per-person; submit sends "p" for 1 and "t" for
		// anything else.
		tese_chargelogo.setAdapter(adapter(Arrays.asList("按天收费", "按人收费")));
		tese_rule = (Spinner) findViewById(R.id.tese_rule);
		tese_tags = (LinearLayout) findViewById(R.id.tese_tags);
		tese_area = (TextView) findViewById(R.id.tese_area);
		tese_area.setOnClickListener(this);
		tese_images = (TextView) findViewById(R.id.tese_images);
		tese_images.setOnClickListener(this);
		findViewById(R.id.tese_submit).setOnClickListener(this);
		model = new PublishTeseModel(this);
		model.addResponseListener(this);
		// Both requests answer asynchronously, so the tag boxes and rule items appear only once
		// OnMessageResponse handles them.
		model.getTags();
		model.getRules();
	}

	private ArrayAdapter<String> adapter(List<String> items) {
		ArrayAdapter<String> a = new ArrayAdapter<String>(this, R.layout.spinner_layout, items);
		a.setDropDownViewResource(R.layout.spinner_layout_list);
		return a;
	}

	private String text(EditText e) {
		// Trimmed, so a field holding only spaces is sent as an empty string.
		return e.getText().toString().trim();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.tese_area:
			address.setClass(this, AddressActivity.class);
			startActivityForResult(address, REQUEST_ADDRESS);
			break;
		case R.id.tese_images:
			// Up to nine images and no camera; passing mSelected lets the picker open with the
			// current choice already marked.
			Picker.from(this).count(9).enableCamera(false).setEngine(new GlideEngine()).resume(mSelected).forResult(REQUEST_IMAGES);
			break;
		case R.id.tese_submit:
			String tagIds = "";
			// Joins the ids of checked boxes with commas, e.g. boxes 0 and 2 checked for tags with
			// ids a, b, c gives "a,c"; with none checked tagIds stays empty.
			for (int i = 0; i < boxes.size(); i++) {
				if (boxes.get(i).isChecked()) {
					tagIds += ("".equals(tagIds) ? "" : ",") + model.tags.get(i).tagId;
				}
			}
			int rule = tese_rule.getSelectedItemPosition();
			// getSelectedItemPosition is -1 while the spinner has no items, as before the rules
			// answer; the range check then sends an empty id instead of indexing out of range.
			String ruleId = rule >= 0 && rule < model.rulenews.size() ? model.rulenews.get(rule).ruleId : "";
			ArrayList<File> files = new ArrayList<File>();
			// Each picked Uri is resolved to a file path and compressed on this thread before the
			// request is sent.
			for (Uri u : mSelected) {
				files.add(new File(BitmapUtil.compressImage(VerifyUtil.getRealFilePath(this, u))));
			}
			model.publish("", text(tese_content), text(tese_description), tese_chargelogo.getSelectedItemPosition() == 1 ? "p" : "t",
					text(tese_price), "", text(tese_start), text(tese_end), text(tese_duration), ruleId, serviceArea, tagIds,
					files, text(tese_timeout), text(tese_special), text(tese_notice), "");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGES && resultCode == RESULT_OK && data != null) {
			// Replaces the whole selection with what the picker returned, so images deselected
			// there are dropped.
			mSelected = PicturePickerUtils.obtainResult(data);
			tese_images.setText("已选" + mSelected.size() + "张图片");
		} else if (requestCode == REQUEST_ADDRESS && resultCode == 2 && data != null) {
			// AddressActivity answers with result code 2; its extras open it again where it was.
			address = new Intent(data);
			serviceArea = data.getStringExtra("aId");
			tese_area.setText(data.getStringExtra("cityString") + " " + data.getStringExtra("detailString"));
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// An unsuccessful answer is ignored whichever request it belongs to, leaving the form as
		// it was.
		if (!model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			return;
		}
		if (url.endsWith(ProtocolConst.GETTAGS)) {
			// Clearing both the layout and boxes keeps boxes aligned with model.tags if tags
			// arrive again.
			tese_tags.removeAllViews();
			boxes.clear();
			for (int i = 0; i < model.tags.size(); i++) {
				CheckBox box = new CheckBox(this);
				box.setText(model.tags.get(i).tagName);
				tese_tags.addView(box);
				boxes.add(box);
			}
		} else if (url.endsWith(ProtocolConst.GETRULES)) {
			List<String> rules = new ArrayList<String>();
			for (int i = 0; i < model.rulenews.size(); i++) {
				rules.add(model.rulenews.get(i).ruleName);
			}
			tese_rule.setAdapter(adapter(rules));
		} else if (url.endsWith(ProtocolConst.PUBLISHTESE)) {
			// Reached only on success; a failed publish keeps the screen open for another try.
			setResult(2);
			finish();
		}
	}
}
