/*
 * Binds prize-draw records to a RecyclerView, filling each row with the avatar, nickname, amount
 * and time from the RedDrawModel at that position. onCreateViewHolder inflates a row and caches
 * its child views in the ViewHolder. onBindViewHolder only fills those cached views. No click
 * handling is attached to the rows.
 */
package com.nordevia.quanchenguser.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.RedDrawModel;

import java.util.List;

public class RedContentRecyclerAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly.
     */
    private List<RedDrawModel> models;

    public RedContentRecyclerAdapter(List<RedDrawModel> models) {
        this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_reddraw, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns this class's ViewHolder.
        ViewHolder vh = (ViewHolder) holder;
        LoadingImage.LoadSingleImage(models.get(position).getAvatar(), vh.getDraw_logo());
        vh.getDraw_name().setText(models.get(position).getNickname());
        // The amount is shown as returned, with no unit appended.
        vh.getDraw_money().setText(models.get(position).getD_money());
        vh.getDraw_time().setText(models.get(position).getD_add_time());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Caches the child views of one listitem_reddraw row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView draw_logo;
        private TextView draw_name;
        private TextView draw_money;
        private TextView draw_time;

        public ViewHolder(View itemView) {
            super(itemView);
            draw_logo = (CircleImageView) itemView.findViewById(R.id.draw_logo);
            draw_name = (TextView) itemView.findViewById(R.id.draw_name);
            // The amount view is looked up by the tv_text id, so the layout must contain a
            // TextView with that id, or this field stays null and binding fails.
            draw_money = (TextView) itemView.findViewById(R.id.tv_text);
            draw_time = (TextView) itemView.findViewById(R.id.draw_time);
        }

        public CircleImageView getDraw_logo() {
            return draw_logo;
        }

        public TextView getDraw_name() {
            return draw_name;
        }

        public TextView getDraw_money() {
            return draw_money;
        }

        public TextView getDraw_time() {
            return draw_time;
        }
    }

}
