/*
 * Supplies comment rows to a list view, inflating listitem_storehome_comment only when no recycled
 * view is given and caching its child views in a ViewHolder stored as the view's tag. Each getView
 * call then fills the avatar, nickname, text, time and rating from the CommentModel at that
 * position. The reply block is shown only when the comment has a reply.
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

public class CommemtListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<CommentModel> items;
	private Context context;

	public CommemtListAdapter(Context context,List<CommentModel> lists){
		this.context = context;
		items = lists;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// children are looked up once; otherwise the holder saved by setTag is reused.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.listitem_storehome_comment, null);
			holder = new ViewHolder();
			holder.storehome_userlogo = (CircleImageView) convertView.findViewById(R.id.storehome_userlogo);
			holder.storehome_username = (TextView) convertView.findViewById(R.id.storehome_username);
			holder.storehome_user_content = (TextView) convertView.findViewById(R.id.storehome_user_content);
			holder.storehome_user_add_time = (TextView) convertView.findViewById(R.id.storehome_user_add_time);
			holder.storehome_fractiontotal_ratingbar = (RatingBar) convertView.findViewById(R.id.storehome_fractiontotal_ratingbar);
			holder.relatlay_hf = (RelativeLayout) convertView.findViewById(R.id.relatlay_hf);
			holder.hf_time = (TextView) convertView.findViewById(R.id.hf_time);
			holder.hf_content = (TextView) convertView.findViewById(R.id.hf_content);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		CommentModel model = items.get(position);
		LoadingImage.LoadSingleImage(model.getAvatar(), holder.storehome_userlogo);
		holder.storehome_username.setText(model.getNickname());
		holder.storehome_user_content.setText(model.getContent());
		holder.storehome_user_add_time.setText(model.getAdd_time());
		holder.storehome_fractiontotal_ratingbar.setRating(model.getGrade());
		// The reply counts as present only when it is not null, not empty and not the literal text
		// "null".
		if(model.getReply()!=null&&!"".equals(model.getReply())&&!"null".equals(model.getReply())){
			holder.relatlay_hf.setVisibility(View.VISIBLE);
			holder.hf_content.setText(model.getReply());
			holder.hf_time.setText(model.getReply_time());
		}else{
			// Hiding the block matters because a reused row view keeps whatever visibility and
			// text it had for the comment it showed before.
			holder.relatlay_hf.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the child views found at inflation, so later getView calls skip findViewById.
	 */
	private class ViewHolder{
		private CircleImageView storehome_userlogo;
		private TextView storehome_username,storehome_user_content,storehome_user_add_time,hf_time,hf_content;
		private RatingBar storehome_fractiontotal_ratingbar;
		private RelativeLayout relatlay_hf;
	}

}
