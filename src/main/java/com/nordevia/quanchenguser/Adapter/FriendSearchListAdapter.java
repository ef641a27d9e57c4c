/*
 * Fills one search-result row: the avatar, the user's phone in the friend_name view, a fixed
 * invite text in friend_phone, and a button labelled with name. Taps on that button are passed,
 * with the row's FriendSearchModel, to a listener the host sets.
 */
package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.FriendSearchModel;

import java.util.List;

public class FriendSearchListAdapter extends CommonAdapter<FriendSearchModel>{

	private String name;
	public FriendSearchListAdapter(Context context, List datas, int layoutId,String name) {
		super(context, datas, layoutId);
		this.name = name;
	}

	@Override
	public void convert(ViewHolder holder, FriendSearchModel t) {
		final FriendSearchModel item = t;
		final CircleImageView logoimage = (CircleImageView)holder.getView(R.id.friend_logo);
		LoadingImage.LoadSingleImage(item.getAvatar(), logoimage);
		((TextView)holder.getView(R.id.friend_name)).setText(item.getPhone());
		((TextView)holder.getView(R.id.friend_phone)).setText("添加对方为好友");
		final Button btn = (Button) holder.getView(R.id.button);
		btn.setText(name);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The listener is looked up at tap time, so it may be set after the rows are
                // shown; while it is null, taps are ignored.
                if (onItemButtonClickListener != null) {
					onItemButtonClickListener.itemButtonClick(v,item);
                }
			}
		});
	}

	/**
	 * One listener is shared by all rows; setting it again replaces the previous one.
	 */
	private OnItemButtonClickListener onItemButtonClickListener;
	public void setOnItemButtonClickListener(OnItemButtonClickListener onItemButtonClickListener){
        this.onItemButtonClickListener = onItemButtonClickListener;
    }
	public interface OnItemButtonClickListener{
		void itemButtonClick(View v,FriendSearchModel item);
	}

}
