/*
 * Slides a refresh head into view above the one content child when the user drags down while that
 * child reports canPullDown. dispatchTouchEvent tracks the finger in pullDownY, cancels the
 * child's gesture once a pull starts, and on release either parks the head at its full height and
 * starts refreshing, or returns to zero. onLayout places the head directly above the content, both
 * shifted down by pullDownY. The listener is called on each release past the head height, and the
 * caller ends the refresh with refreshFinish, which closes the head after a short delay.
 */
package com.nordevia.quanchenguser.customview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

/**
 * 下拉刷新容器：唯一的子View须实现Pullable，子View可以下拉时拖出头部，松开超过头部高度即刷新
 */
public class PullToRefreshLayout extends ViewGroup {
    private View headView;
    private View progress;
    private TextView stateText;
    private float lastY;
    /**
     * Current downward offset in pixels of head and content; never negative, equal to the head
     * height while refreshing and 0 when closed.
     */
    private float pullDownY;
    /**
     * True from the first move that starts a pull until the finger lifts; while set, moves feed
     * the pull instead of the child.
     */
    private boolean dragging;
    /**
     * Set on a release past the threshold and cleared only by the delayed task of refreshFinish;
     * while set, new pulls are not started.
     */
    private boolean refreshing;
    private OnRefreshListener onRefreshListener;
    private final Handler handler = new Handler();

    public PullToRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Index 0; the child from XML is added after the constructor and becomes index 1.
        headView = LayoutInflater.from(context).inflate(R.layout.view_refresh_head, this, false);
        progress = headView.findViewById(R.id.refresh_progress);
        stateText = (TextView) headView.findViewById(R.id.refresh_text);
        addView(headView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    /**
     * 结束刷新
     * @param result 0 刷新失败，其他 刷新成功
     */
    public void refreshFinish(int result) {
        // Ignored unless a refresh is running, so a call with no refresh in progress changes no
        // text.
        if (!refreshing) {
            return;
        }
        progress.setVisibility(GONE);
        stateText.setText(result == 0 ? "刷新失败" : "刷新成功");
        // The result stays readable for a moment before the head closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshing = false;
                pullDownY = 0;
                requestLayout();
            }
        }, 500);
    }

    /**
     * The content is taken at index 1, behind the head; returns null when no child was added.
     */
    private View content() {
        return getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: a head 60 px tall with pullDownY 30 spans -30 to 30, and the content starts at
        // 30, so half the head shows.
        int y = (int) pullDownY;
        headView.layout(0, y - headView.getMeasuredHeight(), headView.getMeasuredWidth(), y);
        View content = content();
        if (content != null) {
            content.layout(0, y, content.getMeasuredWidth(), y + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is the move since the last event, not since the down, so the pull grows step
                // by step.
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (!refreshing && content() instanceof Pullable
                        && (dragging || (dy > 0 && ((Pullable) content()).canPullDown()))) {
                    if (!dragging) {
                        // The child stops handling this gesture once the head is being pulled.
                        dragging = true;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Half of the finger distance, so the pull feels heavy.
                    pullDownY = Math.max(0, pullDownY + dy / 2);
                    stateText.setText(pullDownY >= headView.getMeasuredHeight() ? "释放立即刷新" : "下拉刷新");
                    requestLayout();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Same threshold as the state text: with a head 60 px tall, a pull of 60 or
                    // more starts the refresh and parks the head fully shown.
                    if (pullDownY >= headView.getMeasuredHeight()) {
                        refreshing = true;
                        pullDownY = headView.getMeasuredHeight();
                        progress.setVisibility(VISIBLE);
                        stateText.setText("正在刷新...");
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        pullDownY = 0;
                    }
                    requestLayout();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }
}
