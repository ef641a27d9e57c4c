/*
 * Supplies grid cells of recommended stores, each showing a logo, the store name and a score line.
 * Cells are inflated from griditem_home_recommendation only when no recycled view is given. Their
 * child views are kept in a ViewHolder set as the view's tag, so later calls only rebind data.
 */
package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.RecommendationStoreModel;

import java.util.List;

public class HomeRecommendationGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<RecommendationStoreModel> items;
    private Context context;

    public HomeRecommendationGridAdapter(Context context, List<RecommendationStoreModel> lists){
        this.context = context;
        items = lists;
        mInflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        // The count is read straight from the list, so the list passed to the constructor must not
        // be null.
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
        ViewHolder holder = null;
        if(convertView == null){
            // Passing null as the parent inflates the cell without attaching it; the grid adds the
            // returned view itself.
            convertView = mInflater.inflate(R.layout.griditem_home_recommendation, null);
            holder = new ViewHolder();
            holder.store_logo = (ImageView) convertView.findViewById(R.id.store_logo);
            holder.store_fraction = (TextView) convertView.findViewById(R.id.store_fraction);
            holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        LoadingImage.LoadSingleImage(items.get(position).getLogo_img(), holder.store_logo);
        holder.store_name.setText(items.get(position).getStore_name());
        // The score is prefixed with the label 评分：, so a total of 4.5 shows as 评分：4.5.
        holder.store_fraction.setText("评分："+items.get(position).getFraction_total());
        return convertView;
    }
    
    private class ViewHolder{
        private ImageView store_logo;
        private TextView store_name,store_fraction;
    }

}
