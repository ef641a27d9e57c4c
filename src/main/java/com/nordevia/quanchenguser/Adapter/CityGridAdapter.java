package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.model.CityModel;

import java.util.List;

/**
 * 城市选择页的城市网格，每格显示一个城市名。
 * The grid position is the index into the list the caller keeps.
 */
public class CityGridAdapter extends CommonAdapter<CityModel> {

    public CityGridAdapter(Context context, List<CityModel> lists) {
        super(context, lists, R.layout.griditem_city);
    }

    @Override
    public void convert(ViewHolder holder, CityModel item) {
        holder.<TextView>getView(R.id.tv_cityname).setText(item.getArea_name());
    }
}
