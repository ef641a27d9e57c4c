/*
 * Binds store comment records to ListView rows, recycling row views through a holder kept in each
 * row's tag. Each row shows the commenter's avatar, name, time and star rating, plus the comment
 * text limited to two lines. A reply block with the reply text and time appears only when the
 * comment carries a real reply. Otherwise that block is hidden, so recycled rows never carry
 * another comment's reply.
 */
package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.CommentModel;

import java.util.List;

/**
 * 店铺评论列表 适配器 
 */
public class StoreHomeCommemtListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Held by reference; getCount and getView read it directly.
	 */
	private List<CommentModel> items;
	private Context context;
	public StoreHomeCommemtListAdapter(Context context, List<CommentModel> lists) {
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
		// Row ids are just positions, so an id does not stay with its comment when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// child views are cached in the holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_storehome_comment, null);
			holder = new ViewHolder();
			holder.storehome_userlogo = (CircleImageView) convertView.findViewById(R.id.storehome_userlogo);
			holder.storehome_username = (TextView) convertView.findViewById(R.id.storehome_username);
			holder.storehome_user_content = (TextView) convertView.findViewById(R.id.storehome_user_content);
			// Set once at inflation, since a recycled row keeps the two-line limit.
			holder.storehome_user_content.setMaxLines(2);
			holder.storehome_user_add_time = (TextView) convertView.findViewById(R.id.storehome_user_add_time);
			holder.storehome_fractiontotal_ratingbar = (RatingBar) convertView.findViewById(R.id.storehome_fractiontotal_ratingbar);
			holder.relatlay_hf = (RelativeLayout) convertView.findViewById(R.id.relatlay_hf);
			holder.hf_time = (TextView) convertView.findViewById(R.id.hf_time);
			holder.hf_content = (TextView) convertView.findViewById(R.id.hf_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentModel model = items.get(i);
		// 加载网络图片
		LoadingImage.LoadSingleImage(model.getAvatar(), holder.storehome_userlogo);
		holder.storehome_username.setText(model.getNickname());
		holder.storehome_user_content.setText(model.getContent());
		holder.storehome_user_add_time.setText(model.getAdd_time());
		holder.storehome_fractiontotal_ratingbar.setRating(model.getGrade());
		// A reply counts as missing when it is null, empty, or the literal text "null", so a reply
		// that arrives as the string "null" does not show an empty block.
		if(model.getReply()!=null && !"".equals(model.getReply()) && !"null".equals(model.getReply())){
			holder.relatlay_hf.setVisibility(View.VISIBLE);
			holder.hf_content.setText(model.getReply());
			holder.hf_time.setText(model.getReply_time());
		}else{
			// Hiding must happen on every bind without a reply, because a recycled row may still
			// show the reply block of an earlier comment.
			holder.relatlay_hf.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		private CircleImageView storehome_userlogo;
		private TextView storehome_username;
		private TextView storehome_user_content;
		private TextView storehome_user_add_time;
		private RatingBar storehome_fractiontotal_ratingbar;
		private RelativeLayout relatlay_hf;
		private TextView hf_time;
		private TextView hf_content;
	}

}
