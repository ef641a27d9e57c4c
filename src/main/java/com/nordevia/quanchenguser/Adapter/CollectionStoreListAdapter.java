/*
 * Fills one row of a saved-store list from a CollectionStoreModel: logo, name, score count,
 * follower count, star rating, category and discount label.
 */
package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.CollectionStoreModel;

import java.util.List;

public class CollectionStoreListAdapter extends CommonAdapter<CollectionStoreModel>{

	public CollectionStoreListAdapter(Context context, List<CollectionStoreModel> datas, int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, CollectionStoreModel t) {
		final CollectionStoreModel item = t;
		ImageView logoimage = ((ImageView)holder.getView(R.id.store_logo));
		LoadingImage.LoadSingleImage(item.getLogo_img(),logoimage);
		((TextView)holder.getView(R.id.store_name)).setText(item.getStore_name());
		((TextView)holder.getView(R.id.store_fraction_num)).setText(item.getFraction_num());
		((TextView)holder.getView(R.id.store_follow)).setText(item.getFollow_total());
		// The rating starts at 0 and stays there when getFraction_total cannot be parsed as a
		// float, so a bad value shows an empty rating instead of failing the row.
		float fraction = 0;
		try{
			fraction = Float.parseFloat(item.getFraction_total());
		}catch(Exception e){
		}
		((RatingBar)holder.getView(R.id.store_fraction_total)).setRating(fraction);
		((TextView)holder.getView(R.id.store_catename)).setText(item.getCate_name());
		String discount = item.getDiscount();
		// Only the exact string "10.0" gets the no-discount label; any other value, e.g. "8.5", is
		// shown with the 折 suffix as "8.5折".
		if ("10.0".equals(discount)){
			((TextView)holder.getView(R.id.store_discount)).setText("不打折");
		}else{
			((TextView)holder.getView(R.id.store_discount)).setText(discount + "折");
		}

	}

}
