package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nordevia.quanchenguser.R;

import java.util.List;

/**
 * 首页分类网格：每格显示 "uri" 对应的分类图标（图标里带分类名）。
 * The "id" of each map is read by the caller's click listener, not here.
 */
public class HomeCategoryGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ArrayMap<String, Integer>> items;

    public HomeCategoryGridAdapter(Context context, List<ArrayMap<String, Integer>> lists) {
        items = lists;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.griditem_home_category, null);
        }
        ((ImageView) convertView.findViewById(R.id.iv_category)).setImageResource(items.get(position).get("uri"));
        return convertView;
    }
}
