/*
 * Binds a list of incoming orders to rows, and lets each row open a profile or an order detail
 * screen or act on the order through dialogs. getView inflates or reuses a row, fills it from the
 * ORDERDETAIL at that position, and picks the state text, the two action buttons and the duration
 * format from the order's status and service type strings. Reject, accept and review actions go to
 * the shared OrderDetailModel, which is passed in from outside. Every click handler casts the
 * context to Activity, so the adapter must be built with an Activity context.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.qwanapp.R;
import com.example.qwanapp.activity.local.AboutMeActivity;
import com.example.qwanapp.activity.localorder.InOrderDetailActivity;
import com.example.qwanapp.activity.localorder.InRefundDetailActivity;
import com.example.qwanapp.core.GlideCircleTransform;
import com.example.qwanapp.model.OrderDetailModel;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.ORDERDETAIL;
import com.example.qwanapp.view.RoundImageView;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter over a caller-owned list; rows read the list at click time, so a change to the list
 * takes effect on the next bind or click.
 */
public class IndigeneOrderAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext = null;
	/**
	 * Holds the same list object the caller passes in, not a copy, so the initializer's empty list
	 * is replaced in the constructor.
	 */
	public ArrayList<ORDERDETAIL> datasource = new ArrayList<ORDERDETAIL>();
	/**
	 * Receives the reject, accept and review requests made from rows and dialogs.
	 */
	private OrderDetailModel orderDetailModel;
	/**
	 * Keeps the most recently shown dialog of each kind so its buttons can dismiss it; each new
	 * dialog overwrites the field.
	 */
	AlertDialog refuseDialog;
	AlertDialog acceptDialog;
	
	public IndigeneOrderAdapter(Context context, ArrayList<ORDERDETAIL> datasource, OrderDetailModel orderDetailModel) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.datasource = datasource;
		this.orderDetailModel = orderDetailModel;
	}
	
	@Override
	public int getCount() {
		return datasource.size();
	}

	@Override
	public Object getItem(int position) {
		return datasource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids do not follow an order when the list is reordered.
		return position;
	}

	/**
	 * Fills one row; every listener is set again on each bind because recycled rows would
	 * otherwise keep the listeners of the position they showed before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		
		// Finds the child views once per inflated row and caches them in the tag, so recycled rows
		// skip the findViewById calls.
		if (convertView == null){
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.activity_inorder_item, null);
			
			viewTag.inorder_item_intouser = (LinearLayout)convertView.findViewById(R.id.inorder_item_intouser);
			viewTag.inorder_item_img = (RoundImageView)convertView.findViewById(R.id.inorder_item_img);
			viewTag.inorder_item_username = (TextView)convertView.findViewById(R.id.inorder_item_username);
			viewTag.inorder_item_state = (TextView)convertView.findViewById(R.id.inorder_item_state);
			viewTag.inorder_item_djs = (TextView)convertView.findViewById(R.id.inorder_item_djs);
			viewTag.inorder_item_title = (TextView)convertView.findViewById(R.id.inorder_item_title);
			viewTag.inorder_item_num = (TextView)convertView.findViewById(R.id.inorder_item_num);
			viewTag.inorder_item_data = (TextView)convertView.findViewById(R.id.inorder_item_data);
			viewTag.inorder_item_longtime = (TextView)convertView.findViewById(R.id.inorder_item_longtime);
			viewTag.inorder_item_intdetail = (LinearLayout)convertView.findViewById(R.id.inorder_item_intdetail);
			viewTag.inorder_item_money = (TextView)convertView.findViewById(R.id.inorder_item_money);
			viewTag.inorder_item_allmoney = (TextView)convertView.findViewById(R.id.inorder_item_allmoney);
			viewTag.inorder_item_gray = (TextView)convertView.findViewById(R.id.inorder_item_gray);
			viewTag.inorder_item_red = (TextView)convertView.findViewById(R.id.inorder_item_red);
			
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		// The handler reads the list at click time using the position captured at bind, so it uses
		// whatever order is at that index then.
		viewTag.inorder_item_intouser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AboutMeActivity.class);
				intent.putExtra("localId", datasource.get(position).userInfo.userId);
				mContext.startActivity(intent);
				((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
			}
		});
		// Loads the user's icon with a circular transform, caching on disk; the placeholder shows
		// until the load finishes or when it fails.
		Glide.with(mContext).load(datasource.get(position).userInfo.icon).diskCacheStrategy(DiskCacheStrategy.ALL).transform(new GlideCircleTransform(mContext)).placeholder(R.drawable.default_head2).into(viewTag.inorder_item_img);
		
		
		viewTag.inorder_item_username.setText(datasource.get(position).userInfo.nickName);
		// The countdown text appears only for status "1"; any other status clears it so a recycled
		// row shows no stale countdown.
		if("1".equals(datasource.get(position).localOrderStatus)){
			viewTag.inorder_item_djs.setText("倒计时:"+datasource.get(position).countDownTime);
		}else{
			viewTag.inorder_item_djs.setText("");
		}
		// Status "1" shows both buttons, "4" hides the gray one and keeps only the red one, and
		// "2", "3", "5", "7" and "8" make both invisible but still take up space. An unknown
		// status clears the state text and removes both buttons from the layout.
		if("1".equals(datasource.get(position).localOrderStatus)){
			viewTag.inorder_item_state.setText("待确认");
			viewTag.inorder_item_gray.setVisibility(View.VISIBLE);
			viewTag.inorder_item_gray.setText("拒绝订单");
			viewTag.inorder_item_red.setVisibility(View.VISIBLE);
			viewTag.inorder_item_red.setText("接受订单");
		}else if("3".equals(datasource.get(position).localOrderStatus)){
			viewTag.inorder_item_state.setText("进行中");
			viewTag.inorder_item_gray.setVisibility(View.INVISIBLE);
			viewTag.inorder_item_red.setVisibility(View.INVISIBLE);
		}else if("4".equals(datasource.get(position).localOrderStatus)){
			viewTag.inorder_item_state.setText("待评价");
			viewTag.inorder_item_gray.setVisibility(View.GONE);
			viewTag.inorder_item_red.setVisibility(View.VISIBLE);
			viewTag.inorder_item_red.setText("评价");
		}else if("5".equals(datasource.get(position).localOrderStatus)){
			viewTag.inorder_item_state.setText("已完成");
			viewTag.inorder_item_gray.setVisibility(View.INVISIBLE);
			viewTag.inorder_item_red.setVisibility(View.INVISIBLE);
		}else if("2".equals(datasource.get(position).localOrderStatus)){
			viewTag.inorder_item_state.setText("已拒绝");
			viewTag.inorder_item_gray.setVisibility(View.INVISIBLE);
			viewTag.inorder_item_red.setVisibility(View.INVISIBLE);
		}else if("7".equals(datasource.get(position).localOrderStatus)){
			viewTag.inorder_item_state.setText("退款中");
			viewTag.inorder_item_gray.setVisibility(View.INVISIBLE);
			viewTag.inorder_item_red.setVisibility(View.INVISIBLE);
		}else if("8".equals(datasource.get(position).localOrderStatus)){
			viewTag.inorder_item_state.setText("退款成功");
			viewTag.inorder_item_gray.setVisibility(View.INVISIBLE);
			viewTag.inorder_item_red.setVisibility(View.INVISIBLE);
		}else{
			viewTag.inorder_item_state.setText("");
			viewTag.inorder_item_gray.setVisibility(View.GONE);
			viewTag.inorder_item_red.setVisibility(View.GONE);
		}
		
		viewTag.inorder_item_title.setText(datasource.get(position).serviceContent);
		viewTag.inorder_item_num.setText("游客人数："+datasource.get(position).serviceTarget);
		// An empty or null booking date hides the date line entirely instead of showing only the
		// label.
		if(TextUtils.isEmpty(datasource.get(position).bookingDate)){
			viewTag.inorder_item_data.setVisibility(View.GONE);
		}else{
			viewTag.inorder_item_data.setVisibility(View.VISIBLE);
			// Longer dates are cut to their first 21 characters plus "..."; a 30-character value
			// shows 21 characters and the ellipsis, while a 21-character value shows whole.
			if(datasource.get(position).bookingDate.length() > 21){
				viewTag.inorder_item_data.setText("服务时间："+ datasource.get(position).bookingDate.substring(0, 21) + "...");
			}else{
				viewTag.inorder_item_data.setText("服务时间："+ datasource.get(position).bookingDate);
			}
		}
		
		// Type "1" shows the duration in hours, type "2" counts the booked dates, and type "4"
		// converts the duration with VerifyUtil.durationToDay. Any other type shows a single
		// space.
		if("1".equals(datasource.get(position).serviceType)){
			if(!TextUtils.isEmpty(datasource.get(position).duration)){
				viewTag.inorder_item_longtime.setText(datasource.get(position).duration+"小时");
			}else{
				viewTag.inorder_item_longtime.setText(" ");
			}
		}else if("2".equals(datasource.get(position).serviceType)){
			if(!TextUtils.isEmpty(datasource.get(position).bookingDate)){
				// one day per comma-separated booking date
				int cnt = 1;
				// For example "a,b,c" has two commas, so cnt ends at 3; a date with no comma gives
				// 1.
				Pattern pat = Pattern.compile(",");
				Matcher mat = pat.matcher(datasource.get(position).bookingDate);
				while(mat.find()){
					cnt++;
				}
				viewTag.inorder_item_longtime.setText(cnt+"天");
			}else{
				viewTag.inorder_item_longtime.setText(" ");
			}
		}else if("4".equals(datasource.get(position).serviceType)){
			if(!TextUtils.isEmpty(datasource.get(position).duration)){
				viewTag.inorder_item_longtime.setText(VerifyUtil.durationToDay(datasource.get(position).duration)+"天");
			}else{
				viewTag.inorder_item_longtime.setText(" ");
			}
		}else{
			viewTag.inorder_item_longtime.setText(" ");
		}
		
		// Statuses "7" and "8" open the refund detail screen with from set to "local", and "1" to
		// "5" open the order detail screen. Any other status makes the click do nothing.
		viewTag.inorder_item_intdetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("7".equals(datasource.get(position).localOrderStatus) || "8".equals(datasource.get(position).localOrderStatus)){
					Intent intent = new Intent(mContext, InRefundDetailActivity.class);
					intent.putExtra("orderId", datasource.get(position).orderId);
					intent.putExtra("from", "local");
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}else if("1".equals(datasource.get(position).localOrderStatus) || "2".equals(datasource.get(position).localOrderStatus) || "3".equals(datasource.get(position).localOrderStatus) || "4".equals(datasource.get(position).localOrderStatus) || "5".equals(datasource.get(position).localOrderStatus)){
					Intent intent = new Intent(mContext, InOrderDetailActivity.class);
					intent.putExtra("orderId", datasource.get(position).orderId);
					mContext.startActivity(intent);
					((Activity)mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
				}
			}
		});
		// Type "1" prints a fixed hourly suffix, while types "2" and "4" append the order's own
		// unit string after the unit price.
		if("1".equals(datasource.get(position).serviceType)){
			viewTag.inorder_item_money.setText("¥"+datasource.get(position).currentUnitPrice+"元/小时");
		}else if("2".equals(datasource.get(position).serviceType)){
			viewTag.inorder_item_money.setText("¥"+datasource.get(position).currentUnitPrice+datasource.get(position).unit);
		}else if("4".equals(datasource.get(position).serviceType)){
			viewTag.inorder_item_money.setText("¥"+datasource.get(position).currentUnitPrice+datasource.get(position).unit);
		}else{
			viewTag.inorder_item_money.setText("");
		}
		viewTag.inorder_item_allmoney.setText("合计：¥"+datasource.get(position).totalPrice+"元");
		
		// The button labels are read after the status branch has set them, and the click handlers
		// choose their action by comparing these captured labels rather than the status.
		final String gray = viewTag.inorder_item_gray.getText().toString();
		final String red = viewTag.inorder_item_red.getText().toString();
		viewTag.inorder_item_gray.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("拒绝订单".equals(gray)){
					showCancelDialog(datasource.get(position).orderId);
				}
			}
		});
		
		// The label set for status "1" opens the accept dialog, and the label set for status "4"
		// asks the model for review details with the user id and order id.
		viewTag.inorder_item_red.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if("接受订单".equals(red)){
					showAcceptDialog(datasource.get(position).orderId);
				}else if("评价".equals(red)){
					orderDetailModel.getEstimateDetail(datasource.get(position).userInfo.userId, datasource.get(position).orderId);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views in the convertView tag; its fields match the ids looked up in
	 * getView.
	 */
	class ItemViewTag {
		private LinearLayout inorder_item_intouser;
		private RoundImageView inorder_item_img;
		private TextView inorder_item_username;
		private TextView inorder_item_state;
		private TextView inorder_item_djs;
		private TextView inorder_item_title;
		private TextView inorder_item_num;
		private TextView inorder_item_data;
		private TextView inorder_item_longtime;
		private LinearLayout inorder_item_intdetail;
		private TextView inorder_item_money;
		private TextView inorder_item_allmoney;
		private TextView inorder_item_gray;
		private TextView inorder_item_red;
	}
	
	/**
	 * Shows a full-width, centered dialog that asks for a reason before the order is rejected.
	 */
	private void showCancelDialog(final String orderId){
		refuseDialog = new AlertDialog.Builder(mContext).create();
		// The dialog is shown before its window is changed, because the content view and layout
		// set on the window replace the AlertDialog's own content once it exists.
		refuseDialog.show();
		Window window = refuseDialog.getWindow();
		// Clearing this flag lets the reason EditText in the custom content bring up the soft
		// keyboard, which an AlertDialog window otherwise blocks.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount=0.8f; 
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_refuse, null);
		window.setContentView(layout);
		final EditText refuse_reason = (EditText)layout.findViewById(R.id.refuse_reason);
		TextView refuse_cancel = (TextView)layout.findViewById(R.id.refuse_cancel);
		TextView refuse_submit = (TextView)layout.findViewById(R.id.refuse_submit);
		
		refuse_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refuseDialog.dismiss();
			}
		});
		refuse_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String reason = refuse_reason.getText().toString().trim();
				// A reason that is blank after trimming only shows a toast and leaves the dialog
				// open; the model is called only with a non-empty reason.
				if (TextUtils.isEmpty(reason)) {
					ToastView toast = new ToastView(mContext, "请填写拒绝理由");
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					// The dialog is dismissed before the request is sent, so a second tap on
					// submit cannot reach this dismissed dialog.
					refuseDialog.dismiss();
					orderDetailModel.rejectOrder(orderId, reason);
				}
			}
		});
		// Only taps outside the dialog are ignored; the back key can still close it, and then no
		// request is made.
		refuseDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Shows a centered confirm dialog and calls the model to accept the order only when the user
	 * confirms.
	 */
	private void showAcceptDialog(final String orderId){
		acceptDialog = new AlertDialog.Builder(mContext).create();
		acceptDialog.show();
		Window window = acceptDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.alpha = 1.0f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout, null);
		window.setContentView(layout);
		TextView dialog_title = (TextView) layout.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) layout.findViewById(R.id.dialog_message);
		// The view with id yes is labelled and used as cancel, and the view with id no is labelled
		// and used as confirm.
		TextView left = (TextView) layout.findViewById(R.id.yes);
		TextView right = (TextView) layout.findViewById(R.id.no);
		dialog_title.setText("确认提醒");
		dialog_message.setText("是否确认接单？");
		left.setText("取消");
		right.setText("确认");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acceptDialog.dismiss();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first and then calls acceptOrder once, with the order id captured when
				// the dialog was opened.
				acceptDialog.dismiss();
				orderDetailModel.acceptOrder(orderId);
			}
		});
		acceptDialog.setCanceledOnTouchOutside(false);
	}
}
