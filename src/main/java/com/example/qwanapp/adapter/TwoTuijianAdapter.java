/*
 * Groups the list in pairs so each row holds two people, and hands each pair to a
 * TwoTuijianItemCell.
 */
package com.example.qwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.qwanapp.R;
import com.example.qwanapp.component.TwoTuijianItemCell;
import com.example.qwanapp.protocol.HOMEMEILI;

import java.util.ArrayList;

/**
 * 当地人列表，每行两位（TwoTuijianItemCell）
 */
public class TwoTuijianAdapter extends BaseAdapter {

    public ArrayList<HOMEMEILI> list;
    private Context mContext;

    public TwoTuijianAdapter(Context context, ArrayList<HOMEMEILI> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Rounding up gives an odd last person a row of their own. For example, 5 people give
        // (5+1)/2 = 3 rows, and 0 people give 0 rows.
        return (list.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        // With 5 people, row 2 is subList(4, 5), a single item. The subList is a view backed by
        // list, not a copy.
        return list.subList(position * 2, Math.min(position * 2 + 2, list.size()));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.two_tuijian_item_cell, parent, false);
        }
        ((TwoTuijianItemCell) convertView).bindData(list.subList(position * 2, Math.min(position * 2 + 2, list.size())));
        return convertView;
    }
}
