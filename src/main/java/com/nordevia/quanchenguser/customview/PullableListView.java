/*
 * A list that serves as the content of PullToRefreshLayout through canPullDown, and asks its
 * OnLoadListener for more rows when the user scrolls to the footer. It listens to its own scroll
 * events, and checkLoad starts at most one load until finishLoading clears the loading flag and
 * restores the footer text.
 */
package com.nordevia.quanchenguser.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

/**
 * 可下拉的ListView，底部带加载更多；开启自动加载时滑到底部触发onLoad
 */
public class PullableListView extends ListView implements Pullable, AbsListView.OnScrollListener {
    private View footerContent;
    private View footerProgress;
    private TextView footerText;
    private OnLoadListener onLoadListener;
    private boolean autoLoad = true;
    /**
     * Set when onLoad is called and cleared only by finishLoading; while set, no further onLoad
     * happens.
     */
    private boolean loading = false;
    private boolean canPulldown = true;
    /**
     * Last state given to onScrollStateChanged, so onScroll can tell user scrolling from layout
     * passes.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public PullableListView(Context context) {
        super(context);
        init(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View footer = LayoutInflater.from(context).inflate(R.layout.view_listview_footer, this, false);
        footerContent = footer.findViewById(R.id.footer_content);
        footerProgress = footer.findViewById(R.id.footer_progress);
        footerText = (TextView) footer.findViewById(R.id.footer_text);
        // Not selectable, so item clicks never report the footer's position.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void enableAutoLoad(boolean enable) {
        this.autoLoad = enable;
    }

    public void setLoadmoreVisible(boolean visible) {
        // Hides only the footer's content; the footer view stays in the list, so getCount still
        // includes it.
        footerContent.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCanpulldown(boolean canPulldown) {
        this.canPulldown = canPulldown;
    }

    /**
     * 加载完成，允许下一次onLoad
     */
    public void finishLoading() {
        loading = false;
        footerProgress.setVisibility(GONE);
        footerText.setText("上拉加载更多");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            checkLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Layout passes also call onScroll while idle; only a scroll by the user starts a load, so
        // a finished (or failed) load is not retried on its own.
        if (scrollState != SCROLL_STATE_IDLE) {
            checkLoad();
        }
    }

    /**
     * Loads only with auto load on, no load running, a listener set and at least one row besides
     * the footer. Example: 10 rows plus the footer give getCount 11, and the load begins once the
     * last visible position reaches 10, the footer.
     */
    private void checkLoad() {
        // The footer is the last item; it being on screen means the end of the data is reached.
        if (autoLoad && !loading && onLoadListener != null && getCount() > getFooterViewsCount()
                && getLastVisiblePosition() >= getCount() - 1) {
            loading = true;
            footerProgress.setVisibility(VISIBLE);
            footerText.setText("正在加载...");
            onLoadListener.onLoad(this);
        }
    }

    @Override
    public boolean canPullDown() {
        if (!canPulldown) {
            return false;
        }
        // An empty list, holding only the footer, can always be pulled.
        if (getCount() == getFooterViewsCount()) {
            return true;
        }
        // Otherwise only when the first row is on screen with its top not above the list's top.
        return getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= 0;
    }

    public interface OnLoadListener {
        void onLoad(PullableListView pullableListView);
    }
}
