/*
 * Loads the category names once in the constructor and binds each cell through CommonAdapter's
 * convert hook. The icon comes from the item map and the label from the name array.
 */
package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

import java.util.List;

/**
 * 首页分类网格：每格显示 "uri" 对应的分类图标，图标下是分类名（R.array.home_category_names，与网格同序）。
 * The "id" of each map is read by the caller's click listener, not here.
 */
public class HomeCategoryGridAdapter extends CommonAdapter<ArrayMap<String, Integer>> {

    private final String[] names;

    public HomeCategoryGridAdapter(Context context, List<ArrayMap<String, Integer>> lists) {
        super(context, lists, R.layout.griditem_home_category);
        names = context.getResources().getStringArray(R.array.home_category_names);
    }

    @Override
    public void convert(ViewHolder holder, ArrayMap<String, Integer> item) {
        holder.<ImageView>getView(R.id.iv_category).setImageResource(item.get("uri"));
        // The index comes from mDatas.indexOf(item), so the name array needs at least as many
        // entries as the list has maps.
        holder.<TextView>getView(R.id.tv_category).setText(names[mDatas.indexOf(item)]);
    }
}
