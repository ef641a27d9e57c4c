/*
 * A ScrollView that tells a pull container when it may be pulled down, and reports its vertical
 * offset to an optional listener. Touch events report the offset at once. After the finger lifts,
 * the handler polls getScrollY until two reads agree, so fling motion is reported as well.
 */
package com.nordevia.quanchenguser.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView，使其可以下拉
 * 
 * 
 */
public class PullableScrollView extends ScrollView implements Pullable {

	private int lastScrollY;
	private OnScrollListener onScrollListener;

	// 手指抬起后持续轮询滚动位置，直到惯性滚动停止
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int scrollY = getScrollY();

			// Reposts every 5 ms only while the offset keeps changing: reads of 120 then 160
			// repost, and a second 160 stops the loop.
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			if (onScrollListener != null) {
				onScrollListener.onScroll(scrollY);
			}

		};

	};

	public PullableScrollView(Context context) {
		super(context);
		if (isInEditMode()) {
			return;
		}
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		}
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (isInEditMode()) {
			return;
		}
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onScrollListener != null) {
			lastScrollY = getScrollY();
			onScrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			handler.sendMessageDelayed(handler.obtainMessage(), 20);
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean canPullDown() {
		// True only at the very top, with a first child whose top edge is not above the view.
		if (getChildAt(0) != null && getScrollY() == 0
				&& getChildAt(0).getTop() >= 0)
			return true;
		else
			return false;
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

}
