/*
 * A vertical, centered container that inflates R.layout.view_nodata into itself; Visible switches
 * between VISIBLE and GONE, so a hidden view takes no space in its parent.
 */
package com.nordevia.quanchenguser.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.nordevia.quanchenguser.R;

/**
 * 无数据时显示的提示
 */
public class NodataView extends LinearLayout {

    public NodataView(Context context) {
        super(context);
        init(context);
    }

    public NodataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Orientation and gravity are set before inflating, so the inflated children are stacked and
     * centered.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_nodata, this, true);
    }

    /**
     * 显示或隐藏
     */
    public void Visible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
