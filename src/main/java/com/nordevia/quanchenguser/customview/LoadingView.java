/*
 * A white overlay with a spinner, a message and a retry button, meant to cover content while data
 * loads. StartLoading shows the spinner with a loading text. FinishLoading either hides the whole
 * overlay (state 1) or shows a message without the spinner, with the button only for state 0. Taps
 * on the button go to the listener given to setOnButtonClick, and are dropped while none is set.
 */
package com.nordevia.quanchenguser.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

/**
 * 盖在列表上面的加载视图：加载中 / 加载失败(重新加载按钮) / 无数据
 */
public class LoadingView extends FrameLayout {
    private ProgressBar progressBar;
    private TextView textView;
    private Button button;
    private OnButtonClick onButtonClick;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Inflates R.layout.view_loading into this view itself (attach true), then looks up the three
     * children that the other methods toggle.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        textView = (TextView) findViewById(R.id.loading_text);
        button = (Button) findViewById(R.id.loading_button);
        // The overlay takes the touches so the list under it is not tapped while it shows.
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setOnButtonClick may be called before or
                // after the view is built.
                if (onButtonClick != null) {
                    onButtonClick.OnClick(v);
                }
            }
        });
    }

    /**
     * 开始加载
     */
    public void StartLoading() {
        // Makes the overlay itself visible again, since FinishLoading(1) may have hidden it.
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        textView.setText("加载中...");
        button.setVisibility(GONE);
    }

    /**
     * 结束加载
     * @param state 0 加载失败，显示重新加载按钮；1 加载完成，隐藏；2 无数据，显示msg
     * @param msg 提示文字，为空时用默认文字
     */
    public void FinishLoading(int state, String msg) {
        // State 1 hides the whole overlay and leaves the children as they were; the next
        // StartLoading resets them.
        if (state == 1) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        // Any state other than 0 and 1, not only 2, falls to the no-data branch: FinishLoading(5,
        // null) shows the default no-data text without the button.
        if (state == 0) {
            textView.setText(TextUtils.isEmpty(msg) ? "加载失败" : msg);
            button.setVisibility(VISIBLE);
        } else {
            textView.setText(TextUtils.isEmpty(msg) ? "暂无数据" : msg);
            button.setVisibility(GONE);
        }
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    public interface OnButtonClick {
        void OnClick(View view);
    }
}
