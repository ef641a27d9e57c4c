/*
 * A list whose first header holds a large image that grows taller as the user keeps pulling down
 * at the top, and springs back to its resting height on release. dispatchTouchEvent changes the
 * header's layout height by half of each finger move and consumes those moves; on release it
 * restores the height and turns a stretch gesture into a cancel for the list. Two clickable texts
 * in the header forward their clicks to the OnTextViewListener when one is set.
 */
package com.nordevia.quanchenguser.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

/**
 * 头部带大图的ListView，在顶部继续下拉时头部图片被拉高放大，松手复原
 */
public class PullToZoomListView extends ListView {
    private View header;
    private ImageView headerImage;
    private TextView countText;
    /**
     * Resting height read from the header's layout params after inflating; it is the floor while
     * zooming and the value restored on release.
     */
    private int headerHeight;
    private float lastY;
    private boolean zooming;
    private OnTextViewListener onTextViewListener;

    public PullToZoomListView(Context context) {
        super(context);
        init(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = LayoutInflater.from(context).inflate(R.layout.view_zoom_header, this, false);
        headerImage = (ImageView) header.findViewById(R.id.zoom_image);
        countText = (TextView) header.findViewById(R.id.zoom_count);
        headerHeight = header.getLayoutParams().height;
        header.findViewById(R.id.zoom_story).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTextViewListener != null) {
                    onTextViewListener.textViewStoryListener();
                }
            }
        });
        countText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTextViewListener != null) {
                    onTextViewListener.textViewImageListener();
                }
            }
        });
        // First header, so it stays above the headers the caller adds.
        addHeaderView(header, null, false);
    }

    public ImageView getHeaderView() {
        return headerImage;
    }

    /**
     * 图片数量
     */
    public void setTextCount(String count) {
        // Appends 张 to the given count, so "12" shows as "12张".
        countText.setText(count + "张");
    }

    public void setOnTextViewListener(OnTextViewListener listener) {
        this.onTextViewListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // Only at the very top: pulling down stretches the header, pushing up shrinks it
                // back before the list scrolls.
                if (getFirstVisiblePosition() == 0 && header.getTop() >= 0 && (dy > 0 || lp.height > headerHeight)) {
                    zooming = true;
                    // Example: resting height 200 and a move of 30 down gives 215; moving up
                    // shrinks it but never below 200, after which upward moves are no longer
                    // consumed and the list scrolls.
                    lp.height = Math.max(headerHeight, lp.height + (int) (dy / 2));
                    header.setLayoutParams(lp);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Restores the resting height on every up or cancel, whether or not this gesture
                // zoomed.
                if (lp.height != headerHeight) {
                    lp.height = headerHeight;
                    header.setLayoutParams(lp);
                }
                if (zooming) {
                    // A stretch is not a tap on the view under the finger.
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnTextViewListener {
        void textViewStoryListener();

        void textViewImageListener();
    }
}
