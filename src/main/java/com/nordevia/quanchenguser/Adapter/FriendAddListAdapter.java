/*
 * Fills one friend row with an avatar, a nickname and up to two buttons, and forwards button taps,
 * together with the row's FriendAddModel, to listeners the host sets. The first button always
 * shows name; the second appears only when a cancel label was given to the constructor.
 */
package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.FriendAddModel;

import java.util.List;

public class FriendAddListAdapter extends CommonAdapter<FriendAddModel>{
private String name;
	private String cancel;

	public FriendAddListAdapter(Context context, List datas, int layoutId,String name) {
		super(context, datas, layoutId);
		this.name = name;
		// Without a cancel label, the second button is hidden in every row.
		cancel = null;
	}

	public FriendAddListAdapter(Context context, List datas, int layoutId,String name,String cancelname) {
		super(context, datas, layoutId);
		this.name = name;
		this.cancel = cancelname;
	}

	@Override
	public void convert(ViewHolder holder, FriendAddModel t) {
		final FriendAddModel item = t;
		final CircleImageView logoimage = (CircleImageView)holder.getView(R.id.friend_logo);
		LoadingImage.LoadSingleImage(item.getAvatar(), logoimage);
		((TextView)holder.getView(R.id.friend_name)).setText(item.getNickname());
		final Button btn = (Button) holder.getView(R.id.button);
		final Button btn2 = (Button)holder.getView(R.id.button2);
		// Visibility is set in both branches, so each time the row is filled it follows this
		// adapter's cancel setting.
		if(cancel != null){
			btn2.setText(cancel);
			btn2.setVisibility(View.VISIBLE);
		}else{
			btn2.setVisibility(View.GONE);
		}
		btn.setText(name);
		// The listener fields are read when a button is tapped, not when the row is filled, so a
		// listener set after binding still receives taps; with none set, a tap does nothing.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (onYesClickListener != null) {
					onYesClickListener.Click_Yes(v,item);
                }
			}
		});
		btn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(onCancelClickListener != null){
					onCancelClickListener.Click_Cancel(v,item);
				}
			}
		});
	}

	/**
	 * Receives taps on the first button together with the row's item.
	 */
	private OnYesClickListener onYesClickListener;

	public void setOnYesClickListener(OnYesClickListener onYesClickListener) {
		this.onYesClickListener = onYesClickListener;
	}

	public interface OnYesClickListener{
		void Click_Yes(View v,FriendAddModel item);
	}

	private OnCancelClickListener onCancelClickListener;

	public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}

	public interface OnCancelClickListener{
		void Click_Cancel(View v,FriendAddModel item);
	}
}
