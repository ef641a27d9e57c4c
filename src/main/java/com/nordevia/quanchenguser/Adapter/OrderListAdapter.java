/*
 * Binds a list of order records to ListView rows, recycling row views through a holder kept in
 * each row's tag. Each row shows the store logo, name, pay time and total, and a trailing label.
 * The label reports a failed payment, offers a rating link, or says the order is already rated.
 * Only the rating link is enabled, and tapping it opens CommentActivity with the order id and
 * store name as extras.
 */
package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.activity.CommentActivity;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.OrderModel;

import java.util.List;

/**
 * 订单列表 适配器 
 */
public class OrderListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference: getCount and getView read this list directly, so a caller that changes it
	 * must call notifyDataSetChanged for the rows to follow.
	 */
	private List<OrderModel> items;
	/**
	 * Kept so a row click can start CommentActivity.
	 */
	private Context context;
	
	public OrderListAdapter(Context context, List<OrderModel> lists) {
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
		// Row ids are just positions, so an id does not stay with its order when the list changes.
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// child views are looked up once and cached in the holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_orders, null);
			holder = new ViewHolder();
			holder.orderlist_storelogo = (ImageView) convertView.findViewById(R.id.orderlist_storelogo);
			holder.orderlist_storename = (TextView) convertView.findViewById(R.id.orderlist_storename);
			holder.orderlist_time = (TextView) convertView.findViewById(R.id.orderlist_time);
			holder.orderlist_money = (TextView) convertView.findViewById(R.id.orderlist_money);
			holder.orderlist_pingjia = (TextView) convertView.findViewById(R.id.orderlist_pingjia);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 加载网络图片
		LoadingImage.LoadSingleImage(items.get(i).getLogo_img(), holder.orderlist_storelogo);
		holder.orderlist_storename.setText(items.get(i).getStore_name());
		holder.orderlist_time.setText(items.get(i).getPay_time());
		holder.orderlist_money.setText(items.get(i).getFee_total());
		// Only an exact "0" status counts as unpaid; any other value, including null, falls
		// through to the paid branch.
		if("0".equals(items.get(i).getStatus())){//0：支付未成功   1：支付成功
			holder.orderlist_pingjia.setTextColor(Color.rgb(102, 102, 102));
			holder.orderlist_pingjia.setText("支付未成功");
			// Disabling the label is what keeps a listener left over from a recycled "去评价" row
			// from firing for this order.
			holder.orderlist_pingjia.setEnabled(false);
		}else{
			if("0".equals(items.get(i).getState())){//0：支付成功，未评价   1：支付成功，已评价
				holder.orderlist_pingjia.setTextColor(Color.RED);
				holder.orderlist_pingjia.setText("去评价");
				holder.orderlist_pingjia.setEnabled(true);
				// A fresh listener is attached on each bind and captures i, so a tap opens the
				// comment screen for the order at this row's position.
				holder.orderlist_pingjia.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,CommentActivity.class);
						intent.putExtra("id", items.get(i).getId());
						intent.putExtra("name", items.get(i).getStore_name());
						context.startActivity(intent);
					}
				});
			}else{
				holder.orderlist_pingjia.setTextColor(Color.rgb(102, 102, 102));
				holder.orderlist_pingjia.setText("已评价");
				holder.orderlist_pingjia.setEnabled(false);
			}
		}
		
		return convertView;
	}

	private class ViewHolder {
		private ImageView orderlist_storelogo;
		private TextView orderlist_storename;
		private TextView orderlist_time;
		private TextView orderlist_money;
		private TextView orderlist_pingjia;
		
	}

}
