/*
 * Publishes a new hourly service, or edits an existing one; an empty serviceId means publish.
 * onCreate fills edit values from intent extras and asks MinePublishModel for content options and
 * cancellation rules, and the RELEASE reply turns these into checkboxes and a spinner. The daily
 * window round-trips through the schedule intent, which carries the last chosen values into
 * ScheduleDataActivity and is replaced by its answer. Submitting joins the checked contents with
 * the free text; a successful publish or edit returns result 2.
 */
package com.example.qwanapp.activity.mine;

import android.content.Intent;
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
import com.example.qwanapp.activity.reserve.ScheduleDataActivity;
import com.example.qwanapp.model.MinePublishModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.protocol.SYSTEMSERVICE;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要发布: publishes an hourly service, or edits one (serviceId set). The daily window comes
 * from ScheduleDataActivity.
 */
public class MinePublishActivity extends BaseActivity implements OnClickListener, BusinessResponse {
	private static final int REQUEST_SCHEDULE = 100;
	private LinearLayout publish_contents;
	private EditText publish_content, publish_price;
	private TextView publish_schedule;
	private Spinner publish_rule;
	private MinePublishModel model;
	/**
	 * startTime and endTime stay empty until a schedule is chosen or an edited service supplies
	 * them.
	 */
	private String serviceId, startTime = "", endTime = "";
	/**
	 * Content names of the service being edited, used to precheck matching boxes once the options
	 * arrive.
	 */
	private ArrayList<String> oldContents = new ArrayList<String>();
	private List<CheckBox> boxes = new ArrayList<CheckBox>();
	/**
	 * Extras for ScheduleDataActivity, kept between openings so it starts from the current window.
	 */
	private Intent schedule = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_minepublish);
		Intent it = getIntent();
		serviceId = it.getStringExtra("serviceId") == null ? "" : it.getStringExtra("serviceId");
		((TextView) findViewById(R.id.top_view_title)).setText("".equals(serviceId) ? "发布服务" : "编辑服务");
		findViewById(R.id.top_view_back).setOnClickListener(this);
		publish_contents = (LinearLayout) findViewById(R.id.publish_contents);
		publish_content = (EditText) findViewById(R.id.publish_content);
		publish_price = (EditText) findViewById(R.id.publish_price);
		publish_schedule = (TextView) findViewById(R.id.publish_schedule);
		publish_schedule.setOnClickListener(this);
		publish_rule = (Spinner) findViewById(R.id.publish_rule);
		findViewById(R.id.publish_submit).setOnClickListener(this);
		if (!"".equals(serviceId)) {
			// Edit mode expects serviceContent as comma-joined names, as MinePublishList builds
			// it; e.g. "A,B" prechecks boxes A and B.
			for (String s : it.getStringExtra("serviceContent").split(",")) {
				oldContents.add(s);
			}
			publish_price.setText(it.getStringExtra("price"));
			startTime = it.getStringExtra("startTime");
			endTime = it.getStringExtra("endTime");
			publish_schedule.setText(startTime + "-" + endTime);
			schedule.putExtra("time_one_set", startTime).putExtra("time_two_set", endTime);
			// Times are split as hour:minute, e.g. "09:30" puts 9 into startItemTwo and 30 into
			// startItemThree.
			String[] start = startTime.split(":"), end = endTime.split(":");
			schedule.putExtra("startItemTwo", Integer.parseInt(start[0])).putExtra("startItemThree", Integer.parseInt(start[1]))
					.putExtra("endItemTwo", Integer.parseInt(end[0])).putExtra("endItemThree", Integer.parseInt(end[1]));
		}
		model = new MinePublishModel(this);
		model.addResponseListener(this);
		// Called in both modes; for a new service the id sent is the empty string.
		model.dataListServer(serviceId);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_view_back:
			finish();
			break;
		case R.id.publish_schedule:
			schedule.setClass(this, ScheduleDataActivity.class);
			startActivityForResult(schedule, REQUEST_SCHEDULE);
			break;
		case R.id.publish_submit:
			String content = "";
			for (CheckBox box : boxes) {
				if (box.isChecked()) {
					// Checked labels are comma-joined in display order and the trimmed free text
					// goes last, e.g. A and B checked plus "C" typed give "A,B,C".
					content += ("".equals(content) ? "" : ",") + box.getText();
				}
			}
			String other = publish_content.getText().toString().trim();
			if (!"".equals(other)) {
				content += ("".equals(content) ? "" : ",") + other;
			}
			int rule = publish_rule.getSelectedItemPosition();
			// The position is checked against the rule list, so an empty spinner, which reports
			// position -1, sends an empty rule id.
			String ruleId = rule >= 0 && rule < model.unsubscribeRuleList.size() ? model.unsubscribeRuleList.get(rule).unsubscribeRuleId : "";
			String price = publish_price.getText().toString().trim();
			if ("".equals(serviceId)) {
				model.publishServer(content, price, startTime, endTime, ruleId);
			} else {
				model.editServer(serviceId, content, price, startTime, endTime, ruleId);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ScheduleDataActivity answers with result code 2.
		if (requestCode == REQUEST_SCHEDULE && resultCode == 2 && data != null) {
			// A copy of the answer becomes the next request, so reopening the schedule screen
			// shows the last chosen window.
			schedule = new Intent(data);
			startTime = data.getStringExtra("time_one_set");
			endTime = data.getStringExtra("time_two_set");
			publish_schedule.setText(startTime + "-" + endTime);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// One check on the shared model guards every reply, so a failure changes nothing on
		// screen.
		if (!model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {
			return;
		}
		if (url.endsWith(ProtocolConst.RELEASE)) {
			// Options are rebuilt from scratch, system contents first and then the user's own, so
			// a repeated reply does not duplicate boxes.
			publish_contents.removeAllViews();
			boxes.clear();
			List<SYSTEMSERVICE> all = new ArrayList<SYSTEMSERVICE>(model.systemServiceContentList);
			all.addAll(model.userServiceContentList);
			for (SYSTEMSERVICE s : all) {
				CheckBox box = new CheckBox(this);
				box.setText(s.contentName);
				box.setChecked(oldContents.contains(s.contentName));
				publish_contents.addView(box);
				boxes.add(box);
			}
			List<String> rules = new ArrayList<String>();
			int selected = 0;
			for (int i = 0; i < model.unsubscribeRuleList.size(); i++) {
				rules.add(model.unsubscribeRuleList.get(i).ruleName);
				if (model.unsubscribeRuleList.get(i).unsubscribeRuleId.equals(getIntent().getStringExtra("unsubscribeRuleId"))) {
					// The rule matching the "unsubscribeRuleId" extra is preselected; with no
					// match, as for a new service, the first rule stays selected.
					selected = i;
				}
			}
			ArrayAdapter<String> a = new ArrayAdapter<String>(this, R.layout.spinner_layout, rules);
			a.setDropDownViewResource(R.layout.spinner_layout_list);
			publish_rule.setAdapter(a);
			publish_rule.setSelection(selected);
		} else if (url.endsWith(ProtocolConst.RELEASESERVICE) || url.endsWith(ProtocolConst.EDITSERVICE)) {
			setResult(2);
			finish();
		}
	}
}
