/*
 * Fills each prize-draw row through CommonAdapter's convert hook. It looks the views up by id from
 * the supplied holder and shows avatar, nickname, amount and time.
 */
package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.RedDrawModel;

import java.util.List;

public class RedDrawListAdapter extends CommonAdapter {

    public RedDrawListAdapter(Context context, List list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(ViewHolder viewHolder, Object o) {
        // The cast requires the list given to the constructor to hold only RedDrawModel items.
        RedDrawModel model = (RedDrawModel) o;
        CircleImageView logoimage=viewHolder.getView(R.id.draw_logo);
        LoadingImage.LoadSingleImage(model.getAvatar(),logoimage);
        TextView name = viewHolder.getView(R.id.draw_name);
        name.setText(model.getNickname());
        TextView money = viewHolder.getView(R.id.draw_money);
        // A unit suffix is appended, so an amount of "5" shows as "5元".
        money.setText(model.getD_money()+"元");
        TextView time = viewHolder.getView(R.id.draw_time);
        time.setText(model.getD_add_time());
    }
}
