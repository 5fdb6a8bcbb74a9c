/*
 * Builds the screen's dialogs on one Context: a photo-source sheet, a travel-tag picker capped at
 * three picks, a cancellation-policy viewer, two two-button prompts, a service list that can open
 * a booking screen, and a share sheet that posts to QQ, Qzone, WeChat and Moments through
 * ShareSDK. Each dialog method creates a new AlertDialog, shows it, then restyles its window and
 * swaps in an inflated layout. Click listeners on that layout dismiss the dialog and may start
 * activities. The tag picker keeps its state in selectedTags and selectedText: biaoqianDialog
 * seeds them, getLayoutHDataViews reads them and setTextBg changes them. Several handlers cast
 * context to Activity, so those paths need an Activity here.
 */
package com.example.qwanapp.pb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.edit.RealNameBActivity;
import com.example.qwanapp.activity.login.LoginActivity;
import com.example.qwanapp.activity.other.AccusationActivity;
import com.example.qwanapp.activity.reserve.ReserveRentAActivity;
import com.example.qwanapp.model.RBUModel;
import com.example.qwanapp.protocol.SERVICELIST;
import com.insthub.BeeFramework.view.ToastView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 调用的dialog
 */
public class ShareDialog {

	/**
	 * Every dialog, inflater, toast and Intent is built on this context. It is cast to Activity
	 * for finish() and overridePendingTransition.
	 */
	private Context context;
	AlertDialog upDialog;
	AlertDialog bqDialog;
	AlertDialog tdDialog;
	AlertDialog pubDialog;
	AlertDialog realnameDialog;
	AlertDialog fwDialog;
	public double danjia=0.00;
	int bqNum=0;
	/**
	 * Holds the tags split from the form field when the picker opens with text. It is reassigned
	 * on each such open and only read to fill selectedTags.
	 */
	List<String> result = new ArrayList<String>();
	/**
	 * The picks in the order they were made, kept between biaoqianDialog calls on the same
	 * instance. setTextBg keeps it to at most three entries. It is cleared and reloaded only when
	 * the form field has text on open.
	 */
	ArrayList<String> selectedTags = new ArrayList<String>();
	/**
	 * Comma-joined form of selectedTags, rebuilt from scratch by setTextBg after each toggle.
	 */
	String selectedText="";

	/**
	 * Only stores the context; no dialog is built until one of the dialog methods is called.
	 */
	public ShareDialog(Context context) {
		this.context = context;
	}
	/**
	 * 上传图片dialog
	 */
	public void uploadingDialog(){
		
		// Bottom sheet built from dialog_uploading with album, camera and cancel rows. The dialog
		// is kept in upDialog so the cancel listener can reach it.
		upDialog = new AlertDialog.Builder(context).create();
		// show() comes before getWindow() work, so the window already exists when its attributes
		// and content view are replaced.
		upDialog.show();
		Window window = upDialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets this window take part in soft-keyboard input.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full-width, content-height window with the background behind it dimmed to 0.8.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		// Anchors the sheet to the bottom edge; the policy and prompt dialogs use CENTER instead.
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_uploading, null);
		window.setContentView(view);
		TextView photoalbum = (TextView) view.findViewById(R.id.uploading_photoalbum);
		TextView photograph = (TextView) view.findViewById(R.id.uploading_photograph);
		TextView cancel = (TextView) view.findViewById(R.id.uploading_cancel);
		
		photoalbum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		photograph.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses through the field, which always holds the dialog from the latest
				// uploadingDialog call.
				upDialog.dismiss();
			}
		});
		
		// An outside tap doesn't close the sheet, so only cancel or the back key closes it.
		upDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 旅行标签dialog
	 */
	public void biaoqianDialog(ArrayList<String> list,TextView publish_bq,int tag){
		
		// Opens the tag picker. list is every tag name, publish_bq is the form field that holds
		// and receives the comma-joined choice, and tag picks the placeholder restored when
		// nothing is chosen.
		bqDialog = new AlertDialog.Builder(context).create();
		bqDialog.show();
		Window window = bqDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(context).inflate(
				R.layout.publish_biaoqian_dialog, null);
		window.setContentView(view);
		final TextView bqdialog_context = (TextView)view.findViewById(R.id.bqdialog_context);
		final LinearLayout bqdialog_layout_v = (LinearLayout)view.findViewById(R.id.bqdialog_layout_v);
		final TextView bqdialog_true = (TextView)view.findViewById(R.id.bqdialog_true);
		int rowCount;
		// Ceiling of list.size()/4 rows of four cells: 10 tags give 2 remainder 2, so 3 rows; 8
		// tags give 2 rows; an empty list gives 0 rows.
		if ((list.size() % 4)==0) {
			rowCount =(list.size() / 4);
		} else {
			rowCount = (list.size() / 4) + 1;
		}
		
		// Either placeholder counts as no choice. The field is blanked so the placeholder is
		// neither shown as a summary nor split into a tag.
		if("旅行标签".equals(publish_bq.getText().toString())||"请选择".equals(publish_bq.getText().toString())){
			publish_bq.setText("");
		}
		
		// The summary starts as the field's current comma-joined choice.
		bqdialog_context.setText(publish_bq.getText().toString());
		if(!TextUtils.isEmpty(publish_bq.getText().toString())){
			selectedTags.clear();
			// Arrays.asList gives a fixed-size list, so the tags are copied into selectedTags, which
			// setTextBg adds to and removes from. Splitting "A,B" yields the two tags "A" and "B".
			result = Arrays.asList(publish_bq.getText().toString().split("\\,"));
			selectedTags.addAll(result);
		}
		// Rows are numbered from 1 because getLayoutHDataViews maps row n to list indexes 4n-4
		// through 4n-1.
		for (int i = 1; i <= rowCount; i++) {
			bqdialog_layout_v.addView(getLayoutHDataViews(i,list,bqdialog_context));
		}
		bqdialog_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty summary on confirm restores a placeholder: tag 2 gives "请选择" and tag 1
				// gives "旅行标签". Any other tag leaves the field blank as set earlier.
				if(TextUtils.isEmpty(bqdialog_context.getText().toString())){
					if(tag==2){
						publish_bq.setText("请选择");
					}else if(tag==1){
						publish_bq.setText("旅行标签");
					}
				}else{
					// Otherwise the summary text from setTextBg becomes the field's value, e.g.
					// "A,B".
					publish_bq.setText(bqdialog_context.getText().toString());
				}
				bqDialog.dismiss();
			}
		});
		
		// An outside tap doesn't close the picker, so the field is written only through the
		// confirm button.
		bqDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 *获取标签布局
	 */
	private View convertViewH;
	/**
	 * Builds one four-cell row for a 1-based position. For position 3 with 10 tags, the first two
	 * cells show list[8] and list[9] and the other two are GONE. convertViewH is overwritten on
	 * every call, but the listeners capture holder, so earlier rows keep working.
	 */
	private View getLayoutHDataViews(int position,ArrayList<String> list,final TextView bqdialog_context) {
		final ViewHolderH holder = new ViewHolderH();
		convertViewH = LayoutInflater.from(this.context).inflate(
				R.layout.publish_biaoqian_dialog_layout, null);
		holder.bqdialog_text1 =(TextView)convertViewH.findViewById(R.id.bqdialog_text1);
		holder.bqdialog_text2 =(TextView)convertViewH.findViewById(R.id.bqdialog_text2);
		holder.bqdialog_text3 =(TextView)convertViewH.findViewById(R.id.bqdialog_text3);
		holder.bqdialog_text4 =(TextView)convertViewH.findViewById(R.id.bqdialog_text4);
		
		//第一个
		if ((position*4-4) < list.size()) {
			holder.bqdialog_text1.setText(list.get(position*4-4));
			// Tag 1 is set before the match loop, so a cell whose text is not in selectedTags
			// stays unselected.
			holder.bqdialog_text1.setTag(1);	
			for(int i=0;i<selectedTags.size();i++){
				// A tag already in selectedTags starts in the red selected style with tag 2, so
				// reopening the dialog shows the earlier choice.
				if(list.get(position*4-4).equals(selectedTags.get(i))){
					holder.bqdialog_text1.setTextColor(context.getResources().getColor(R.color.color_red));
					holder.bqdialog_text1.setBackgroundResource(R.drawable.red_angular_publish);
					holder.bqdialog_text1.setTag(2);
				}
			}
		}else{
			// A cell past the end of the list keeps no tag. It is hidden, so setTextBg never reads
			// a null tag from it.
			holder.bqdialog_text1.setVisibility(View.GONE);
		}
		
		//第二个
		if ((position*4-3) < list.size()) {
			// The second cell follows the first cell's rules at offset position*4-3; the third and
			// fourth use -2 and -1.
			holder.bqdialog_text2.setText(list.get(position*4-3));
			holder.bqdialog_text2.setTag(1);
			for(int i=0;i<selectedTags.size();i++){
				if(list.get(position*4-3).equals(selectedTags.get(i))){
					holder.bqdialog_text2.setTextColor(context.getResources().getColor(R.color.color_red));
					holder.bqdialog_text2.setBackgroundResource(R.drawable.red_angular_publish);
					holder.bqdialog_text2.setTag(2);
				}
			}
		}else{
			holder.bqdialog_text2.setVisibility(View.GONE);
		}
		
		//第三个
		if ((position*4-2) < list.size()) {
			holder.bqdialog_text3.setText(list.get(position*4-2));
			holder.bqdialog_text3.setTag(1);
			for(int i=0;i<selectedTags.size();i++){
				if(list.get(position*4-2).equals(selectedTags.get(i))){
					holder.bqdialog_text3.setTextColor(context.getResources().getColor(R.color.color_red));
					holder.bqdialog_text3.setBackgroundResource(R.drawable.red_angular_publish);
					holder.bqdialog_text3.setTag(2);
				}
			}
		}else{
			holder.bqdialog_text3.setVisibility(View.GONE);
		}
		
		//第四个
		if ((position*4-1) < list.size()) {
			holder.bqdialog_text4.setText(list.get(position*4-1));
			holder.bqdialog_text4.setTag(1);
			for(int i=0;i<selectedTags.size();i++){
				if(list.get(position*4-1).equals(selectedTags.get(i))){
					holder.bqdialog_text4.setTextColor(context.getResources().getColor(R.color.color_red));
					holder.bqdialog_text4.setBackgroundResource(R.drawable.red_angular_publish);
					holder.bqdialog_text4.setTag(2);
				}
			}
		}else{
			holder.bqdialog_text4.setVisibility(View.GONE);
		}
		
		//第一个点击事件
		holder.bqdialog_text1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each listener passes its own cell and the shared summary view to setTextBg,
				// which toggles that cell.
				setTextBg(holder.bqdialog_text1,bqdialog_context);
			}
		});
		//第二个点击事件
		holder.bqdialog_text2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTextBg(holder.bqdialog_text2,bqdialog_context);
			}
		});
		//第三个点击事件
		holder.bqdialog_text3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTextBg(holder.bqdialog_text3,bqdialog_context);
			}
		});
		//第四个点击事件
		holder.bqdialog_text4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTextBg(holder.bqdialog_text4,bqdialog_context);
			}
		});
		
		// The returned row is added to bqdialog_layout_v by biaoqianDialog.
		return convertViewH;
	}
	
	/**
	 * Groups the four cells of one row so each click listener can reach its own cell through the
	 * final holder.
	 */
	class ViewHolderH {
		private TextView bqdialog_text1,bqdialog_text2,bqdialog_text3,bqdialog_text4;
	}
	
	/**
	 * 设置标签背景
	 * @param textView
	 */
	private void setTextBg(TextView textView,TextView bqdialog_context){
		
		// Tag 2 marks a selected cell and 1 an unselected one. getLayoutHDataViews gives every
		// visible cell one of these tags. Cells without a tag stay GONE, so they are never
		// clicked. Selection is capped at three: a fourth pick only shows a toast and leaves
		// selectedTags unchanged.
		if((Integer)textView.getTag()==2){
			// Deselect path: the cell goes back to gray with tag 1, and the first entry equal to
			// its text is removed from selectedTags.
			if(selectedTags.size()>0){
				textView.setTextColor(context.getResources().getColor(R.color.color_gray_9));
				textView.setBackgroundResource(R.drawable.gray_angular_publish);
				textView.setTag(1);
				selectedTags.remove(textView.getText().toString());
			}
		}else{
			// Select path: allowed while fewer than three tags are picked. The text is appended,
			// so pick order decides summary order.
			if(selectedTags.size()<3){
				textView.setTextColor(context.getResources().getColor(R.color.color_red));
				textView.setBackgroundResource(R.drawable.red_angular_publish);
				textView.setTag(2);
				selectedTags.add(textView.getText().toString());
			}else{
				// Fourth pick: the toast reads "最多选择3个标签" and the cell keeps tag 1 and its gray
				// style.
				ToastView toast = new ToastView(context, "最多选择3个标签");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		
		// The summary is rebuilt from selectedTags after every toggle, so it follows pick order.
		// Choosing "A" then "B" shows "A,B"; if "A" is then dropped, it shows "B".
		bqdialog_context.setText("");
		selectedText="";
		for(int i=0;i<selectedTags.size();i++){
			if(i==0){
				selectedText=selectedText+selectedTags.get(i);
			}else{
				selectedText=selectedText+","+selectedTags.get(i);
			}
		}
		// This is the text the confirm button copies into the form field.
		bqdialog_context.setText(selectedText);
		
	}
	
	/**
	 * 退订政策对话框
	 * @param ruleName
	 * @param ruleContent
	 */
	public void tuidingDialog(String ruleName,String ruleContent){
		
		// Centered dialog that shows ruleName as the title and ruleContent split into up to three
		// rows plus a notice line.
		tdDialog = new AlertDialog.Builder(context).create();
		tdDialog.show();
		Window window = tdDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_tuiding, null);
		window.setContentView(view);
		
		TextView tuiding_title = (TextView)view.findViewById(R.id.tuiding_title);
		TextView tuiding_text1 = (TextView)view.findViewById(R.id.tuiding_text1);
		TextView tuiding_text2 = (TextView)view.findViewById(R.id.tuiding_text2);
		TextView tuiding_text3 = (TextView)view.findViewById(R.id.tuiding_text3);
		TextView tuiding_notice = (TextView)view.findViewById(R.id.tuiding_notice);
		TextView dialog_bt = (TextView)view.findViewById(R.id.tuiding_bt);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.tuiding_layout1);
		LinearLayout tuiding_layout2 = (LinearLayout)view.findViewById(R.id.tuiding_layout2);
		LinearLayout tuiding_layout3 = (LinearLayout)view.findViewById(R.id.tuiding_layout3);
		
		tuiding_title.setText(ruleName);
		
		if (!TextUtils.isEmpty(ruleContent)) {
			// Rule text is split on the full-width full stop "。". A single sentence fills only the
			// first row and hides the other rows and the notice. More sentences fill up to three
			// rows and then the notice, in order; a row or notice with no sentence is hidden.
			// Empty text leaves the layout's own contents.
			String[] strarray = ruleContent.split("[。]");
			// "A。B。C" splits into three parts: rows show A, B and C, and the notice is hidden.
			// "A。B。" splits into two parts because String.split drops trailing empty strings, so
			// the third row is hidden. A fifth sentence or later is not shown.
			if (strarray.length > 1) {
				tuiding_text1.setText(strarray[0]);
				tuiding_text2.setText(strarray[1]);
				tuiding_text3.setText(strarray.length > 2 ? strarray[2] : "");
				tuiding_notice.setText(strarray.length > 3 ? strarray[3] : "");
				tuiding_layout2.setVisibility(View.VISIBLE);
				tuiding_layout3.setVisibility(strarray.length > 2 ? View.VISIBLE : View.GONE);
				tuiding_notice.setVisibility(strarray.length > 3 ? View.VISIBLE : View.GONE);
			} else {
				// With no "。" the whole text goes into the first row.
				tuiding_text1.setText(ruleContent);
				tuiding_layout2.setVisibility(View.GONE);
				tuiding_layout3.setVisibility(View.GONE);
				tuiding_notice.setVisibility(View.GONE);
			}
		}

		dialog_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tdDialog.dismiss();
			}
		});
		// An outside tap doesn't close it; the dialog's own button dismisses it.
		tdDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 发布取消提示对话框
	 * @param title 
	 * @param message
	 * @param left
	 * @param right
	 */
	public void publicDialog(String title,String message,String left,String right){
		
		// Two-button prompt on dialog_layout. The left label goes on the yes view and the right on
		// the no view.
		pubDialog = new AlertDialog.Builder(context).create();
		pubDialog.show();
		Window window = pubDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
		window.setContentView(view);
		
		TextView dialog_title = (TextView)view.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView)view.findViewById(R.id.dialog_message);
		TextView yes = (TextView)view.findViewById(R.id.yes);
		TextView no = (TextView)view.findViewById(R.id.no);
		
		dialog_title.setText(title);
		dialog_message.setText(message);
		yes.setText(left);
		no.setText(right);
		
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// yes dismisses first, then finishes the host Activity with the
				// change_in/change_out transition, so the dialog window is gone before its
				// Activity ends.
				pubDialog.dismiss();
				((Activity)context).finish();
				((Activity)context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// no only closes the prompt and leaves the screen open.
				pubDialog.dismiss();
			}
		});

		pubDialog.setCanceledOnTouchOutside(false);
	}
	
	public void realnameDialog(String title,String message,String left,String right){
		
		// Same layout as publicDialog, but the roles are swapped: the left (yes) button only
		// closes the dialog, and the right (no) button opens RealNameBActivity.
		realnameDialog = new AlertDialog.Builder(context).create();
		realnameDialog.show();
		Window window = realnameDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
		window.setContentView(view);
		
		TextView dialog_title = (TextView)view.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView)view.findViewById(R.id.dialog_message);
		TextView yes = (TextView)view.findViewById(R.id.yes);
		TextView no = (TextView)view.findViewById(R.id.no);
		
		dialog_title.setText(title);
		dialog_message.setText(message);
		yes.setText(left);
		no.setText(right);
		
		yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				realnameDialog.dismiss();
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				realnameDialog.dismiss();
				Intent intent = new Intent(context,RealNameBActivity.class);
				// RealNameBActivity receives userType "U".
				intent.putExtra("userType","U");
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});

		realnameDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 服务类型选择对话框 
	 * @param arrayString
	 * @param tag 为true时点击服务项跳转预定页
	 * @param textView1
	 * @param textView2
	 * @param danjia 
	 * @param textView3
	 * @param ask
	 */
	public void fuwuDialog(final ArrayList<SERVICELIST> arrayString,final boolean tag,final TextView textView1,final TextView textView2,
							final double danjia,final TextView textView3,TextView ask,String localId, String localName, String localIcon,
							String serviceCity, String serviceCityDesc){
		
		// Bottom list with one row per SERVICELIST entry, built by getLayoutXmfwDataViews. The tag
		// flag and the local and city values are passed through to each row's click handler.
		fwDialog = new AlertDialog.Builder(context).create();
		fwDialog.show();
		final Window window = fwDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_yuding, null);
		window.setContentView(view);
		
		final LinearLayout dialog_layout_xmfw = (LinearLayout)view.findViewById(R.id.dialog_layout_xmfw);
		// Clearing first means the container holds exactly one row per entry in arrayString.
		dialog_layout_xmfw.removeAllViews();
		for(int i=0;i<arrayString.size();i++){
			dialog_layout_xmfw.addView(getLayoutXmfwDataViews(arrayString.get(i),arrayString,tag,textView1,textView2,
									   danjia,textView3,ask,localId, localName, localIcon,serviceCity,serviceCityDesc));
		}

		// Unlike the picker and prompts, an outside tap closes this list.
		fwDialog.setCanceledOnTouchOutside(true);
	}
	/**
	 * 预定说明view
	 */
	private View convertXmfwView;
	private View getLayoutXmfwDataViews(final SERVICELIST xm_item,final ArrayList<SERVICELIST> xmfws,final boolean tag,
										final TextView textView1,final TextView textView2,final double danjia,final TextView textView3,
										TextView ask,final String localId, final String localName, final String localIcon,
										final String serviceCity, final String serviceCityDesc) {
		
		// Inflates one service row showing serviceContent and the hourly price.
		final ViewHolderXmfw holder = new ViewHolderXmfw();
		convertXmfwView = LayoutInflater.from(context).inflate(
				R.layout.dialog_indigenedetail_xmfw, null);
		holder.xmfw_name = (TextView) convertXmfwView
				.findViewById(R.id.dialog_xmfw_name);
		holder.xmfw_money = (TextView) convertXmfwView
				.findViewById(R.id.dialog_xmfw_money);
		
		holder.xmfw_name.setText(xm_item.serviceContent);
		// For price 80 the text is "(¥80元/小时)". indexOf("元") is 4, so the bounds 1 and 4 passed to
		// PublicCon.getTextStyleRed mark "¥80".
		String mm = "(¥"+xm_item.price+"元/小时)";
		holder.xmfw_money.setText(PublicCon.getTextStyleRed(mm, 1, mm.indexOf("元")));
			
		convertXmfwView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				DecimalFormat df = new DecimalFormat("###0.00");
				// Only when tag is true does a click close the list and open ReserveRentAActivity.
				// That screen gets this service's schedule, id, name, price and rule text plus the
				// caller's local and city values. With tag false a click does nothing visible.
				if (tag) {
					fwDialog.dismiss();
					Intent intent = new Intent(context,ReserveRentAActivity.class);
					intent.putExtra("serviceSchedule", xm_item.serviceSchedule);
					intent.putExtra("serviceId", xm_item.serviceId);
					intent.putExtra("serviceName", xm_item.serviceContent);
					intent.putExtra("localId", localId);
					intent.putExtra("localName", localName);
					intent.putExtra("localIcon", localIcon);
					intent.putExtra("servicePrice", xm_item.price);
					intent.putExtra("ruleContent", xm_item.ruleContent);
					intent.putExtra("serviceCity", serviceCity);
					intent.putExtra("serviceCityDesc", serviceCityDesc);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			}
		});
		
		// The row is added to dialog_layout_xmfw by fuwuDialog.
		return convertXmfwView;
	}

	/**
	 * Holds the name and price views of one service row.
	 */
	class ViewHolderXmfw {
		private TextView xmfw_name, xmfw_money;
	}
	
	/**
	 * 分享对话框，type：0隐藏“更多”，1显示拉黑，2显示不感兴趣
	 * @param model
	 * @param type
	 * @param id
	 */
	public void shareDialog(final RBUModel model,String type, final String id){
		
		// Kept as a final local, not a field, so each listener dismisses the sheet it belongs to.
		final AlertDialog shareDialog = new AlertDialog.Builder(context).create();
		shareDialog.show();
		Window window = shareDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
		window.setContentView(view);
		
		LinearLayout newlayout = (LinearLayout)view.findViewById(R.id.newlayout);//“更多”
		LinearLayout pullblack_layout = (LinearLayout)view.findViewById(R.id.pullblack_layout);//拉黑
		LinearLayout uninterested_layout = (LinearLayout)view.findViewById(R.id.uninterested_layout);//不感兴趣
		// Any value other than "0", null included, shows the extra row.
		if("0".equals(type)){//没有举报拉黑不感兴趣
			newlayout.setVisibility(View.GONE);
		}else{
			newlayout.setVisibility(View.VISIBLE);//有
		}
		// Only "1" and "2" set the block and not-interested rows. Any other type leaves both rows
		// as the layout defines them.
		if("1".equals(type)){///拉黑
			pullblack_layout.setVisibility(View.VISIBLE);
			uninterested_layout.setVisibility(View.GONE);
		}else if("2".equals(type)){//不感兴趣
			pullblack_layout.setVisibility(View.GONE);
			uninterested_layout.setVisibility(View.VISIBLE);
		}
		// The four share buttons start a share but don't close the sheet.
		ImageView share_qq = (ImageView)view.findViewById(R.id.share_qq);//qq
		share_qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showQQShare();
			}
		});
		ImageView share_qqkj = (ImageView)view.findViewById(R.id.share_qqkj);//qq空间
		share_qqkj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showQzoneShare();
			}
		});
		ImageView share_wx = (ImageView)view.findViewById(R.id.share_wx);//微信
		share_wx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWxShare();
			}
		});
		ImageView share_pyq = (ImageView)view.findViewById(R.id.share_pyq);//朋友圈
		share_pyq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPyqShare();
			}
		});

		ImageView accusation = (ImageView)view.findViewById(R.id.accusation);//举报
		accusation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Report needs VerifyUtil.getLoginState to be true; otherwise toLogin runs and the
				// sheet stays open.
				if(VerifyUtil.getLoginState(context)){
					shareDialog.dismiss();
					Intent intent = new Intent(context,AccusationActivity.class);
					intent.putExtra("targetId", id);
					// Type is remapped: "1" sends accusationType "2" and "2" sends "1". Other
					// types send no accusationType extra.
					if("1".equals(type)){
						intent.putExtra("accusationType","2");
					}else if("2".equals(type)){
						intent.putExtra("accusationType","1");
					}
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}else{
					toLogin();
				}
			}
		});

		ImageView pullblack = (ImageView)view.findViewById(R.id.pullblack);//拉黑
		pullblack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(VerifyUtil.getLoginState(context)){
					shareDialog.dismiss();
					// Passes the target id and "1" to model.black after closing the sheet.
					model.black(id,"1");
				}else{
					toLogin();
				}
			}
		});

		ImageView uninterested = (ImageView)view.findViewById(R.id.uninterested);//不感兴趣
		uninterested.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(VerifyUtil.getLoginState(context)){
					shareDialog.dismiss();
					// Passes the target id to model.uninterested after closing the sheet.
					model.uninterested(id);
				}else{
					toLogin();
				}
			}
		});
		
		TextView share_cencel = (TextView)view.findViewById(R.id.share_cencel);//取消
		share_cencel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		
		// An outside tap closes the share sheet.
		shareDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Shows the "请先登录" toast and opens LoginActivity with the push_buttom slide transition. The
	 * calling dialog is not dismissed.
	 */
	private void toLogin(){
		ToastView toast = new ToastView(context,"请先登录");
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		Intent intent= new Intent(context,LoginActivity.class);
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
	}

	/**
	 * 分享QQ
	 */
	public void showQQShare() {
		
		// Builds the QQ share card from a title, a title link, a text line and an image URL. The
		// listener is attached before share(), and each outcome shows a centered toast: failure,
		// success or cancel.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("趣玩当地游");
		sp.setTitleUrl("http://www.share.example/appDown");//必须使用带协议的完整路径
		sp.setText("“趣玩当地游”一个致力于帮助用户发现并预订国内当地人旅行服务的平台。");
		sp.setImageUrl("http://www.share.example/res/images/app_icon.png");// 网络图片的url
		final Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
				ToastView toast = new ToastView(context, "分享失败");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				ToastView toast = new ToastView(context, "分享成功");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			@Override
			public void onCancel(Platform platform, int arg1) {
				ToastView toast = new ToastView(context, "分享取消");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
		qq.share(sp);
	}
	
	/**
	 * 分享空间
	 */
	public void showQzoneShare() {
		
		// Same card and toast handling as showQQShare, sent to the QZone platform.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("趣玩当地游");
		sp.setTitleUrl("http://www.share.example/appDown");//必须使用带协议的完整路径
		sp.setText("“趣玩当地游”一个致力于帮助用户发现并预订国内当地人旅行服务的平台。");
		sp.setImageUrl("http://www.share.example/res/images/app_icon.png");// 网络图片的url
		final Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
				ToastView toast = new ToastView(context, "分享失败");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				ToastView toast = new ToastView(context, "分享成功");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			@Override
			public void onCancel(Platform platform, int arg1) {
				ToastView toast = new ToastView(context, "分享取消");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
		qzone.share(sp);
	}
	
	/**
	 * 分享微信
	 */
	public void showWxShare() {
		
		Platform.ShareParams sp = new Platform.ShareParams();
		// WeChat gets an explicit SHARE_WEBPAGE type and uses setUrl for the link instead of
		// setTitleUrl.
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle("趣玩当地游");
		sp.setImageUrl("http://www.share.example/res/images/app_icon.png");
		sp.setUrl("http://www.share.example/appDown");
		sp.setText("“趣玩当地游”一个致力于帮助用户发现并预订国内当地人旅行服务的平台。");
		Platform wx = ShareSDK.getPlatform(Wechat.NAME);
		wx.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
				ToastView toast = new ToastView(context, "分享失败");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				ToastView toast = new ToastView(context, "分享成功");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			@Override
			public void onCancel(Platform platform, int arg1) {
				ToastView toast = new ToastView(context, "分享取消");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
		wx.share(sp);
	}
	
	/**
	 * 分享朋友圈
	 */
	public void showPyqShare() {
		
		Platform.ShareParams sp = new Platform.ShareParams();
		// Moments uses the same fields as showWxShare but sets no share type.
		sp.setTitle("趣玩当地游");
		sp.setImageUrl("http://www.share.example/res/images/app_icon.png");
		sp.setUrl("http://www.share.example/appDown");
		sp.setText("“趣玩当地游”一个致力于帮助用户发现并预订国内当地人旅行服务的平台。");
		Platform wx = ShareSDK.getPlatform(WechatMoments.NAME);
		wx.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
				ToastView toast = new ToastView(context, "分享失败");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				ToastView toast = new ToastView(context, "分享成功");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			@Override
			public void onCancel(Platform platform, int arg1) {
				ToastView toast = new ToastView(context, "分享取消");
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
		// The result is reported only through the listener's toasts; this method returns nothing.
		wx.share(sp);
	}
}
