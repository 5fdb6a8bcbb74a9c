/*
 * Binds wallet transaction records to list rows. Each row shows an icon chosen by trade type, a
 * title, an optional status, a signed amount and a time. getView reuses the ItemViewTag cached on
 * a recycled row and sets every view from the WALLET at that position.
 */
package com.example.qwanapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.WALLET;

import java.util.ArrayList;

public class MineWalletAdapter extends BaseAdapter{
	/**
	 * The caller's list, shared by reference, which getCount and getView read directly.
	 */
	public ArrayList<WALLET> datasource = new ArrayList<WALLET>();
	private Context mContext;
	private LayoutInflater mInflater;
	AlertDialog myDialog;
	public MineWalletAdapter(Context mContext,ArrayList<WALLET> datasource){
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.datasource = datasource;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is created once per inflated row and stored as its tag, so recycled rows skip
		// findViewById.
		ItemViewTag viewTag;
		if (convertView == null)
		{
			viewTag = new ItemViewTag();
			convertView = mInflater.inflate(R.layout.wallet_item, null);
			viewTag.wallet_item_icon = (ImageView)convertView.findViewById(R.id.wallet_item_icon);
			viewTag.wallet_item_title = (TextView)convertView.findViewById(R.id.wallet_item_title);
			viewTag.wallet_item_state = (TextView)convertView.findViewById(R.id.wallet_item_state);
			viewTag.wallet_item_money = (TextView)convertView.findViewById(R.id.wallet_item_money);
			viewTag.wallet_item_time = (TextView)convertView.findViewById(R.id.wallet_item_time);
			convertView.setTag(viewTag);
		}else{
			viewTag = (ItemViewTag)convertView.getTag();
		}
		final WALLET wallet = datasource.get(position);
		// Each tradeType code from "1" to "6" picks its own icon drawable.
		if("1".equals(wallet.tradeType)){
			viewTag.wallet_item_icon.setImageResource(R.drawable.expend);
		}else if("2".equals(wallet.tradeType)){
			viewTag.wallet_item_icon.setImageResource(R.drawable.tixian);
		}else if("3".equals(wallet.tradeType)){
			viewTag.wallet_item_icon.setImageResource(R.drawable.chongzhi);
		}else if("4".equals(wallet.tradeType)){
			viewTag.wallet_item_icon.setImageResource(R.drawable.tui);
		}else if("5".equals(wallet.tradeType)){
			viewTag.wallet_item_icon.setImageResource(R.drawable.bu);
		}else if("6".equals(wallet.tradeType)){
			viewTag.wallet_item_icon.setImageResource(R.drawable.collect_money);
		}
		// The title is the platform description followed by the trade type description, with no
		// separator.
		viewTag.wallet_item_title.setText(wallet.paymentPlatformDesc+wallet.tradeTypeDesc);
		// Status text appears only for types "1", "2" and "3". It is red only for a type "3"
		// record whose resultCode is "fail", and gray otherwise.
		if("1".equals(wallet.tradeType)||"2".equals(wallet.tradeType)||"3".equals(wallet.tradeType)){
			viewTag.wallet_item_state.setVisibility(View.VISIBLE);
			viewTag.wallet_item_state.setText(wallet.resultCodeDesc);
			if("3".equals(wallet.tradeType)&&"fail".equals(wallet.resultCode)){
				viewTag.wallet_item_state.setTextColor(mContext.getResources().getColor(R.color.color_red));
			}else{
				viewTag.wallet_item_state.setTextColor(mContext.getResources().getColor(R.color.color_gray_9));
			}
		}else{
			// INVISIBLE rather than GONE keeps the row layout the same for every trade type.
			viewTag.wallet_item_state.setVisibility(View.INVISIBLE);
			viewTag.wallet_item_state.setText(wallet.resultCodeDesc);
		}
		// The sign and amount are joined as given, so "-" and "20.00" show "-20.00".
		viewTag.wallet_item_money.setText(wallet.sign+wallet.amount);
		viewTag.wallet_item_time.setText(wallet.createTime);
		return convertView;
	}
	class ItemViewTag{
		private ImageView wallet_item_icon;
		private TextView wallet_item_title;
		private TextView wallet_item_state;
		private TextView wallet_item_money;
		private TextView wallet_item_time;
	}
}
