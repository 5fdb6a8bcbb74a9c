/*
 * Lets the user pick personal tags from a hot-tag grid and a custom-tag grid, starting from three
 * lists passed in the launching Intent. The already-chosen tags are marked, and each list is bound
 * to its own PsLableAdapter. Adding or deleting a custom tag goes through the shared
 * ChangeTagModel, and the outcome arrives in OnMessageResponse, which updates the lists in place.
 * Both the top back button and the hardware back key return all three lists with result code 2.
 * The static enter must keep the text sent until the add response comes back.
 */
package com.example.qwanapp.activity.edit;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.PsLableAdapter;
import com.example.qwanapp.model.ChangeTagModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.MyGridView;
import com.example.qwanapp.pb.ProtocolConst;
import com.example.qwanapp.pb.ShareDialog;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.USERTAGS;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalLabelActivity extends BaseActivity implements View.OnClickListener,BusinessResponse {

	//全局模型
	public static ChangeTagModel model;
	//已选标签
	public static ArrayList<USERTAGS> tags = new ArrayList<USERTAGS>();
	//发送添加标签内容
	public static String enter = "";
	private ImageView top_view_back;
	private TextView top_view_title,pslable_number;
	private MyGridView pslable_hotgv,pslable_mygv;
	//新输入的内容
	private EditText pslable_enter;
	private TextView pslable_add,pslable_delete;
	//热门标签
	private ArrayList<USERTAGS> systemTags = new ArrayList<USERTAGS>();
	//自定义标签
	private ArrayList<USERTAGS> userTags = new ArrayList<USERTAGS>();

	private PsLableAdapter pshotAdapter,psmyAdapter;
	//是否处于删除状态
	private boolean deleteState = false;
	/**
	 * Shown left of the delete label when not in delete mode; its bounds are set in init because
	 * setCompoundDrawables only draws drawables that already have bounds.
	 */
	Drawable leftDrawable;
	private ShareDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personallable);
		init();
	}

	private void init() {

		Intent it = getIntent();
		// All three lists come from the Intent's extras, discarding the field initializers.
		systemTags = (ArrayList<USERTAGS>) it.getSerializableExtra("systemTags");
		userTags = (ArrayList<USERTAGS>) it.getSerializableExtra("userTags");
		tags = (ArrayList<USERTAGS>) it.getSerializableExtra("tags");

		leftDrawable = getResources().getDrawable(R.drawable.delete_gray);
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());

		dialog = new ShareDialog(PersonalLabelActivity.this);
		top_view_title = (TextView) findViewById(R.id.top_view_title);
		top_view_title.setText("个人特色");
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		pslable_number = (TextView) findViewById(R.id.pslable_number);
		pslable_hotgv = (MyGridView) findViewById(R.id.pslable_hotgv);
		pslable_mygv = (MyGridView) findViewById(R.id.pslable_mygv);
		pslable_enter = (EditText) findViewById(R.id.pslable_enter);
		pslable_add = (TextView) findViewById(R.id.pslable_add);
		pslable_delete = (TextView) findViewById(R.id.pslable_delete);
		pslable_add.setOnClickListener(this);
		pslable_delete.setOnClickListener(this);

		//没有自定义的tag时不显示删除按钮
		if (userTags.size() == 0) {
			pslable_delete.setVisibility(View.GONE);
		}
		// The listener is registered before any addTag call so every response reaches
		// OnMessageResponse.
		model = new ChangeTagModel(PersonalLabelActivity.this);
		model.addResponseListener(this);

		setBqData();
	}

	// 标记已选中的标签
	private void setChooseTags() {

		// Sets state "1" on each hot or custom tag whose id matches any chosen tag and never
		// resets to "0"; e.g. hot ids {a, b} with chosen {b} marks only b.
		for (int i = 0; i < systemTags.size(); i++) {
			for (int j = 0; j < tags.size(); j++) {
				if (tags.get(j).userTagId.equals(systemTags.get(i).userTagId)) {
					systemTags.get(i).setState("1");
				}
			}
		}

		for (int i = 0; i < userTags.size(); i++) {
			for (int j = 0; j < tags.size(); j++) {
				if (tags.get(j).userTagId.equals(userTags.get(i).userTagId)) {
					userTags.get(i).setState("1");
				}
			}
		}

	}

	/**
	 * The first call builds both adapters; later calls swap in the current lists and refresh. Both
	 * share pslable_number, and only the boolean differs between hot (true) and custom (false).
	 */
	private void setBqData() {

		setChooseTags();
		if (pshotAdapter == null) {
			pshotAdapter = new PsLableAdapter(PersonalLabelActivity.this,
					systemTags, "0", pslable_number, true);
			pslable_hotgv.setAdapter(pshotAdapter);
		} else {
			pshotAdapter.lableList = systemTags;
			pshotAdapter.notifyDataSetChanged();
		}

		if (psmyAdapter == null) {
			psmyAdapter = new PsLableAdapter(PersonalLabelActivity.this, userTags,
					"0", pslable_number, false);
			pslable_mygv.setAdapter(psmyAdapter);
		} else {
			psmyAdapter.lableList = userTags;
			psmyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		// Only successful responses are handled; failures leave the screen unchanged.
		if (model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)) {

			if (url.endsWith(ProtocolConst.ADDTAG)) {
				//清空输入框
				pslable_enter.setText("");
				pslable_delete.setVisibility(View.VISIBLE);
				USERTAGS newTag = new USERTAGS();
				newTag.setUserTagId(model.contentId);
				newTag.setUserTagName(enter);

				// A new tag is chosen only while fewer than 9 entries come back from
				// VerifyUtil.getSingle(tags). With 8 it becomes the 9th and gets state "1"; with 9
				// it is listed with state "0".
				if (VerifyUtil.getSingle(tags).size() < 9) {
					newTag.setState("1");
					tags.add(newTag);
				} else {
					newTag.setState("0");
				}

				userTags.add(newTag);
				// At 20 custom tags the add button is disabled and greyed; only leaving delete
				// mode with fewer than 20 re-enables it.
				if (userTags.size() >= 20) {
					pslable_add.setClickable(false);
					pslable_add.setBackground(getResources().getDrawable(
							R.drawable.gray_angular_alll));
				}

				psmyAdapter.lableList = userTags;
				psmyAdapter.notifyDataSetChanged();
			}

			// 删除自定义标签的时候
			if (url.endsWith(ProtocolConst.DELETETAG)) {
				CloseKeyBoard();

				// Walks backwards so removals don't shift unvisited indices, dropping every chosen
				// entry with the deleted id. It must run before userTags.remove, since the id is
				// read through deletePosition.
				for (int i = tags.size() - 1; i >= 0; i--) {
					if (tags.get(i).userTagId
							.equals(userTags
									.get(psmyAdapter.deletePosition).userTagId)) {
						tags.remove(i);
					}
				}
				userTags.remove(psmyAdapter.deletePosition);
				psmyAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Same exit as the hardware back key in onKeyDown.
		case R.id.top_view_back:
			CloseKeyBoard();
			Intent it = new Intent();
			it.putExtra("tags", VerifyUtil.getSingle(tags));
			it.putExtra("systemTags", systemTags);
			it.putExtra("userTags", userTags);
			setResult(2, it);
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
			break;

		case R.id.pslable_add:
			if (!deleteState) {
				enter = pslable_enter.getText().toString().trim();

				// Input is trimmed first, so whitespace-only text also gets the prompt toast.
				if (TextUtils.isEmpty(enter)) {
					ToastView toast = new ToastView(PersonalLabelActivity.this,
							"请输入自定义内容");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					CloseKeyBoard();
					model.addTag("1", enter);
				}
			}

			break;

		case R.id.pslable_delete:
			CloseKeyBoard();
			if (!deleteState) {
				// Status "1" puts the custom-tag adapter into delete mode, and "0" takes it out.
				psmyAdapter.status = "1";
				psmyAdapter.notifyDataSetChanged();
				deleteState = true;

				pslable_delete.setText("完成");
				pslable_delete.setCompoundDrawables(null, null, null, null);
				// Only the background is greyed here; the add button stays clickable, and the
				// deleteState check blocks it.
				pslable_add.setBackground(getResources().getDrawable(
						R.drawable.gray_angular_alll));

			} else {
				psmyAdapter.status = "0";
				psmyAdapter.notifyDataSetChanged();
				deleteState = false;

				pslable_delete.setText("删除");
				pslable_delete
						.setCompoundDrawables(leftDrawable, null, null, null);
				// The 20-tag limit is rechecked because deletes during delete mode may have
				// brought the count below it.
				if (userTags.size() < 20) {
					pslable_add.setClickable(true);
					pslable_add.setBackground(getResources().getDrawable(
							R.drawable.red_angular_all));
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Consumes back only; other keys go on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns the lists exactly as the top back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CloseKeyBoard();
			Intent it = new Intent();
			it.putExtra("tags", VerifyUtil.getSingle(tags));
			it.putExtra("systemTags", systemTags);
			it.putExtra("userTags", userTags);
			setResult(2, it);
			finish();
			overridePendingTransition(R.anim.change_in, R.anim.change_out);
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}


	@SuppressWarnings("static-access")
	public void CloseKeyBoard() {

		pslable_enter.clearFocus();
		// Hides the soft keyboard attached to the input field's window after focus is cleared.
		InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(pslable_enter.getWindowToken(),
				im.RESULT_UNCHANGED_SHOWN);

	}

}
