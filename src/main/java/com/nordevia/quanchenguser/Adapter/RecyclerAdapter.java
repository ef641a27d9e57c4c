/*
 * Binds red-packet records to a RecyclerView, one row per record, showing avatar, nickname, store
 * name and time. The row's background and status text switch on whether the packet has been
 * claimed. Taps are reported through an optional OnItemClickListener, which receives the row view
 * and its position. The click handler is attached only while binding, so the listener must be set
 * before rows are bound, or the adapter refreshed, for taps to reach it.
 */
package com.nordevia.quanchenguser.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.customview.CircleImageView;
import com.nordevia.quanchenguser.imageloder.LoadingImage;
import com.nordevia.quanchenguser.model.RedModel;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter{

    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly.
     */
    private List<RedModel> models;

    public RecyclerAdapter(List<RedModel> models) {
        this.models = models;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each new row gets its own ViewHolder, which looks up the child views once in its
        // constructor.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_red, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns this class's ViewHolder.
        ViewHolder vh = (ViewHolder) holder;
        //设置数据
        LoadingImage.LoadSingleImage(models.get(position).getAvatar(), vh.getCircleImageView());
        vh.getTv_name().setText(models.get(position).getNickname());
        vh.getTv_storename().setText(models.get(position).getStore_name());
        vh.getTv_time().setText(models.get(position).getAdd_time());
        String status = models.get(position).getState();    //0：未领取	 1：已领取
        // Only an exact "1" counts as claimed; "0", null or any other value shows the unclaimed
        // background and the "点击领取" prompt.
        if("1".equals(status)){
            vh.getBackground().setBackgroundResource(R.mipmap.yh_hongbao_b);
            vh.getTv_status().setText("已领取");
        }else{
            vh.getBackground().setBackgroundResource(R.mipmap.yh_hongbao_a);
            vh.getTv_status().setText("点击领取");
        }
        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener != null) {
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured when this row was bound.
                    mOnItemClickListener.onItemClick(vh.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Null until setmOnItemClickListener is called; it is checked on each bind.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Caches the row's child views so binding does not repeat findViewById; each getter returns
     * its cached view.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout background;
        private CircleImageView circleImageView;
        private TextView tv_name;
        private TextView tv_text;
        private TextView tv_status;
        private TextView tv_storename;
        private TextView tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            background = (RelativeLayout) itemView.findViewById(R.id.background);
            circleImageView = (CircleImageView) itemView.findViewById(R.id.circleImageView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_storename = (TextView) itemView.findViewById(R.id.tv_storename);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }

        public RelativeLayout getBackground() {
            return background;
        }

        public CircleImageView getCircleImageView() {
            return circleImageView;
        }

        public TextView getTv_name() {
            return tv_name;
        }

        public TextView getTv_text() {
            return tv_text;
        }

        public TextView getTv_status() {
            return tv_status;
        }

        public TextView getTv_storename() {
            return tv_storename;
        }

        public TextView getTv_time() {
            return tv_time;
        }
    }

}
