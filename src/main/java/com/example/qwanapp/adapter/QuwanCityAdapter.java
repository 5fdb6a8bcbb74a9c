/*
 * Lists cities by name. Tapping one saves its id and name to the "quwanCity" preferences and
 * closes the hosting activity with a custom animation. The context must be an Activity, since the
 * click handler casts it to one.
 */
package com.example.qwanapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.qwanapp.R;
import com.example.qwanapp.protocol.CITYLIST;

import java.util.ArrayList;

/**
 * 趣玩城市：点击城市即选定，写入 quwanCity 后返回
 */
public class QuwanCityAdapter extends BaseAdapter {

    public ArrayList<CITYLIST> cityList;
    private Context mContext;

    public QuwanCityAdapter(Context context, ArrayList<CITYLIST> cityList) {
        mContext = context;
        this.cityList = cityList;
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public Object getItem(int position) {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.quwancity_item, parent, false);
        }
        final CITYLIST city = cityList.get(position);
        ((TextView) convertView).setText(city.name);
        // The listener is replaced on each bind, so a recycled row always saves the city it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the choice is stored before finish runs.
                // overridePendingTransition, called right after finish, sets the closing
                // animation.
                mContext.getSharedPreferences("quwanCity", Context.MODE_PRIVATE).edit()
                        .putString("areaId", city.areaId).putString("areaName", city.name).commit();
                ((Activity) mContext).finish();
                ((Activity) mContext).overridePendingTransition(R.anim.change_in, R.anim.change_out);
            }
        });
        return convertView;
    }
}
