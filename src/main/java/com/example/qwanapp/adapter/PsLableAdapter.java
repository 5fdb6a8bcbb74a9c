/*
 * Renders personal tag chips for the label screen and turns taps into changes on state shared with
 * PersonalLabelActivity. Depending on isTop and status, a tap adds the tag through
 * PersonalLabelActivity.model, does nothing, or toggles the tag in and out of the static
 * PersonalLabelActivity.tags selection, which is capped at nine. Each getView also rewrites the
 * lable_number counter from that shared selection, so the counter refreshes whenever the list
 * redraws.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.activity.edit.PersonalLabelActivity;
import com.example.qwanapp.pb.VerifyUtil;
import com.example.qwanapp.protocol.USERTAGS;
import com.insthub.BeeFramework.view.ToastView;

import java.util.ArrayList;

public class PsLableAdapter extends BaseAdapter{
	public ArrayList<USERTAGS> lableList = new ArrayList<USERTAGS>();
	private Context mContext;
	private LayoutInflater mInflater;
	Resources resource;
	/**
	 * "1" marks delete mode: every chip shows its delete icon and plain taps do nothing.
	 */
	public String status;
	TextView lable_number;
	/**
	 * True for the list at the top of the label screen, where a tap adds the tag instead of
	 * toggling it.
	 */
	public boolean isTop;
	/**
	 * Set to the tapped chip's position just before deleteTag is called, so code handling the
	 * delete result can tell which item it was.
	 */
	public int deletePosition;
	public PsLableAdapter(Context mContext,ArrayList<USERTAGS> datasource,String status,TextView lable_number,boolean isTop){
		this.lableList = datasource;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		resource = mContext.getResources();
		this.status = status;
		this.lable_number = lable_number;
		this.isTop = isTop;
	}
	@Override
	public int getCount() {
		return lableList.size();
	}

	@Override
	public Object getItem(int position) {
		return lableList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, with no recycling. The holder is therefore local,
		// and the listeners below can recolor this chip directly.
		final ViewHolder holder = new ViewHolder();
		View view = mInflater.inflate(R.layout.biaoqian_ps, null);
		holder.biaoqian_pslable = (TextView)view.findViewById(R.id.biaoqian_pslable);
		holder.biaoqian_delete = (ImageView)view.findViewById(R.id.biaoqian_delete);
		holder.biaoqian_pslable_layout = (FrameLayout) view.findViewById(R.id.biaoqian_pslable_layout);
		holder.biaoqian_pslable.setText(lableList.get(position).userTagName);
		// State "1" means selected and shows a red chip; state "0" means unselected and shows a
		// gray chip.
		if("0".equals(lableList.get(position).state)){
			holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_gray_9));
			holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.gray_biaoqian_bg);
		}else if("1".equals(lableList.get(position).state)){
			holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_red));
			holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.red_biaoqian_bg);
		}
		if("1".equals(status)){
			holder.biaoqian_delete.setVisibility(View.VISIBLE);
		}else{
			holder.biaoqian_delete.setVisibility(View.GONE);
		}
		holder.biaoqian_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deletePosition = position;
				PersonalLabelActivity.model.deleteTag("1", lableList.get(position).userTagId);
			}
		});
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isTop){
					//在标签页顶部
					PersonalLabelActivity.enter = lableList.get(position).userTagName;
					PersonalLabelActivity.model.addTag("1", lableList.get(position).userTagName);
				}else {
					if("1".equals(status)){
						//在标签页中间删除全部标签中点标签
					}else{
						//其他普通标签点击状态，选择以及取消选择
						if("1".equals(lableList.get(position).state)){
							// Removes every selected entry with this tag's id. The i-- steps back
							// after a removal, so the entry that moves into slot i is also
							// checked.
							for(int i=0;i<PersonalLabelActivity.tags.size();i++){
								if(PersonalLabelActivity.tags.get(i).userTagId.equals(lableList.get(position).userTagId)){
									PersonalLabelActivity.tags.remove(i--);
								}
							}
							lableList.get(position).setState("0");
							holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_gray_9));
							holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.gray_biaoqian_bg);
							notifyDataSetChanged();
						}else{
							// A tag is added only while the count from VerifyUtil.getSingle is
							// under nine. At eight the tap succeeds and brings the count to nine;
							// at nine a toast refuses it.
							if(VerifyUtil.getSingle(PersonalLabelActivity.tags).size()<9){
								PersonalLabelActivity.tags.add(lableList.get(position));
								lableList.get(position).setState("1");
								holder.biaoqian_pslable.setTextColor(resource.getColor(R.color.color_red));
								holder.biaoqian_pslable_layout.setBackgroundResource(R.drawable.red_biaoqian_bg);
								notifyDataSetChanged();
							}else{
								ToastView toast = new ToastView(mContext, "最多可选9个标签");
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					}
				}
			}
		});
		// Counter text such as "当前已选3/9", recomputed each time a row is bound.
		lable_number.setText("当前已选"+VerifyUtil.getSingle(PersonalLabelActivity.tags).size()+"/9");
		return view;
	}
	class ViewHolder{
		private TextView biaoqian_pslable;
		private ImageView biaoqian_delete;
		private FrameLayout biaoqian_pslable_layout;
	}
}
