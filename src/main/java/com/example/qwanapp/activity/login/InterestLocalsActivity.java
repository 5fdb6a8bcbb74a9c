/*
 * Lets the user pick tags of kind "1" from a grid and saves them before moving on to
 * RegisterInActivity. init asks InterestModel for the tags, and the model's reply comes back
 * through OnMessageResponse, which builds InterestTagAdapter over model.findtags. Tapping the Next
 * view joins the adapter's selected tags and calls saveTag. A successful SAVETAG reply opens the
 * next screen and finishes this one.
 */
package com.example.qwanapp.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.adapter.InterestTagAdapter;
import com.example.qwanapp.model.InterestModel;
import com.example.qwanapp.pb.ErrorCodeConst;
import com.example.qwanapp.pb.ProtocolConst;
import com.external.androidquery.callback.AjaxStatus;
import com.insthub.BeeFramework.activity.BaseActivity;
import com.insthub.BeeFramework.model.BusinessResponse;
import com.insthub.BeeFramework.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class InterestLocalsActivity extends BaseActivity implements OnClickListener, BusinessResponse{
	private GridView gridview;
	private TextView next;
	private InterestModel model;
	/**
	 * Stays null until the FINDTAG reply arrives, which is why onClick checks for null before
	 * reading its selections.
	 */
	private InterestTagAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest);
		init();
	}
	
	private void init(){
		gridview = (GridView)findViewById(R.id.interest_gridview);
		next = (TextView)findViewById(R.id.interest_next);
		next.setOnClickListener(this);
		model = new InterestModel(this);
		model.addResponseListener(this);
		// The grid is not filled here; it is filled later in OnMessageResponse when the FINDTAG
		// reply arrives.
		model.getFindTag("1");
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Both branches need the shared success code; on any other code nothing happens and the
		// user stays on this screen.
		if(model.responsePublic.res_code.equals(ErrorCodeConst.ResponseSucceed)){
			if(url.endsWith(ProtocolConst.FINDTAG)){
				adapter = new InterestTagAdapter( InterestLocalsActivity.this,model.findtags);
				gridview.setAdapter(adapter);
			}
			if(url.endsWith(ProtocolConst.SAVETAG)){
				Intent intent = new Intent(InterestLocalsActivity.this,RegisterInActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.change_in,R.anim.change_out);
				// Finishing removes this screen from the back stack, so the next screen cannot
				// return to it.
				finish();
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning true consumes every key, Back included, so this screen is left only through a
		// successful save.
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.interest_next:
			if(adapter==null||adapter.result.size()==0){
				ToastView toast = new ToastView(InterestLocalsActivity.this, "请选择服务标签后提交");
		        toast.setGravity(Gravity.CENTER, 0, 0);
		        toast.show();
			}else{
				// Joins selections with commas and no leading comma, e.g. ["a","b","c"] gives
				// "a,b,c".
				String tagNames="";
				for(int i=0;i<adapter.result.size();i++){
					if(i==0){
						tagNames=tagNames+adapter.result.get(i);
					}else{
						tagNames=tagNames+","+adapter.result.get(i);
					}
				}
				model.saveTag(tagNames, "1");
			}
			break;
		default:
			break;
		}
	}
}
