/*
 * Pairs each inflated row with its holder through the row's tag. get either inflates a new row,
 * which stores the holder in its own tag, or reads the holder back from a recycled row's tag.
 * getView then caches each looked-up child by id in a SparseArray.
 */
package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

/**
 * CommonAdapter 的行视图缓存：每个 id 只 findViewById 一次。
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolder(Context context, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, null);
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder of a recycled row, or inflates a new row.
     */
    public static ViewHolder get(Context context, View convertView, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // A cached null is looked up again, because SparseArray.get returns null both for a
        // missing entry and for a null one.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }
}
