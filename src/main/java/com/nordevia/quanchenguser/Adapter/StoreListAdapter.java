/*
 * Binds store records to ListView rows, recycling row views through a holder kept in each row's
 * tag. Each row shows the logo, name, address, distance, follower count, rating score and stars,
 * and a discount label. The label reads "不打折" for the exact value "10.0"; any other value is shown
 * with a "折" suffix.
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
import com.nordevia.quanchenguser.model.StoreModel;

import java.util.List;

/**
 * 店铺列表 适配器 
 */
public class StoreListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference; getCount and getView read it directly.
	 */
	private List<StoreModel> items;
	private Context context;
	public StoreListAdapter(Context context, List<StoreModel> lists) {
		this.context = context;
		this.items = lists;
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
		// Row ids are just positions, so an id does not stay with its store when the list changes.
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// child views are cached in the holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_home_store, null);
			holder = new ViewHolder();
			holder.store_logo = (ImageView) convertView.findViewById(R.id.store_logo);
			holder.store_address = (TextView) convertView.findViewById(R.id.store_address);
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.store_follow = (TextView) convertView.findViewById(R.id.store_follow);
			// The distance is shown in the view with id store_catename.
			holder.store_distance = (TextView) convertView.findViewById(R.id.store_catename);
			holder.store_fraction_num = (TextView) convertView.findViewById(R.id.store_fraction_num);
			holder.store_fraction_total = (RatingBar) convertView.findViewById(R.id.store_fraction_total);
			holder.store_discount = (TextView) convertView.findViewById(R.id.store_discount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 加载网络图片
		LoadingImage.LoadSingleImage(items.get(i).getLogo_img(), holder.store_logo);
		holder.store_name.setText(items.get(i).getStore_name());
		holder.store_address.setText(items.get(i).getAddress());
		holder.store_distance.setText(items.get(i).getDistance());
		holder.store_follow.setText(items.get(i).getFollow_total());
		holder.store_fraction_num.setText(items.get(i).getFraction_num());
		holder.store_fraction_total.setRating(items.get(i).getFraction_total());
		// getDiscount must not be null, since equals is called on it. Only the exact text "10.0"
		// means full price, so "8.5" shows "8.5折" and "10" shows "10折".
		if(items.get(i).getDiscount().equals("10.0")){
			holder.store_discount.setText("不打折");
		}else{
			holder.store_discount.setText(items.get(i).getDiscount()+"折");
		}
		
		return convertView;
	}

	private class ViewHolder {
		private ImageView store_logo;
		private TextView store_address;
		private TextView store_name;
		private TextView store_follow;
		private TextView store_distance;
		private TextView store_fraction_num;
		private RatingBar store_fraction_total;
		private TextView store_discount;
		
	}

}
