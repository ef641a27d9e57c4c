/*
 * Supplies store rows for a list: logo, name, address, distance, follower count, score count and a
 * star rating, all taken from the HomeStoreModel at the row's position. Rows are inflated from
 * listitem_home_store only when the list view has no recycled view to offer. A ViewHolder kept in
 * the view's tag carries the looked-up children between calls.
 */
package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.HomeStoreModel;

import java.util.List;

public class HomeStoreListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<HomeStoreModel> items;
    private Context context;

    public HomeStoreListAdapter(Context context, List<HomeStoreModel> lists){
        this.context = context;
        items = lists;
        mInflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        // The list given to the constructor must be non-null, since the count is read from it
        // directly; its size sets how many rows are shown.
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
            convertView = mInflater.inflate(R.layout.listitem_home_store, null);
            holder = new ViewHolder();
            holder.store_logo = (ImageView) convertView.findViewById(R.id.store_logo);
            holder.store_address = (TextView) convertView.findViewById(R.id.store_address);
            holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
            holder.store_follow = (TextView) convertView.findViewById(R.id.store_follow);
            // The distance text goes into the view with id store_catename.
            holder.store_distance = (TextView) convertView.findViewById(R.id.store_catename);
            holder.store_fraction_num = (TextView) convertView.findViewById(R.id.store_fraction_num);
            holder.store_fraction_total = (RatingBar) convertView.findViewById(R.id.store_fraction_total);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Every field is rewritten on each call, so a reused row shows only the current store's
        // data.
        LoadingImage.LoadSingleImage(items.get(position).getLogo_img(), holder.store_logo);
        holder.store_name.setText(items.get(position).getStore_name());
        holder.store_address.setText(items.get(position).getAddress());
        holder.store_distance.setText(items.get(position).getDistance());
        holder.store_follow.setText(items.get(position).getFollow_total());
        holder.store_fraction_num.setText(items.get(position).getFraction_num());
        // getFraction_total is passed straight to the rating bar, so the model supplies it as a
        // number rather than as text to parse.
        holder.store_fraction_total.setRating(items.get(position).getFraction_total());
        return convertView;
    }
    
    private class ViewHolder{
        private ImageView store_logo;
        private TextView store_name,store_address,store_follow,store_distance,store_fraction_num;
        private RatingBar store_fraction_total;
    }

}
