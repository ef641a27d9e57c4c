package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.model.CityModel;

import java.util.List;

/**
 * 城市选择页的城市网格，每格显示一个城市名。
 * The grid position is the index into the list the caller keeps.
 */
public class CityGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<CityModel> items;

    public CityGridAdapter(Context context, List<CityModel> lists) {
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
            convertView = mInflater.inflate(R.layout.griditem_city, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_cityname)).setText(items.get(position).getArea_name());
        return convertView;
    }
}
