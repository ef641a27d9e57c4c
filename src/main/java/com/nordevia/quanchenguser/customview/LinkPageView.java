/*
 * Shows a list of image resources as swipeable full-screen pages, with a dot row and a hidden
 * "立即体验" button laid over the pager. setImageData builds the dots, sets an adapter and installs
 * one page listener. That listener shows the button only on the last page and colors the current
 * dot. The button forwards clicks to the listener set with setOnFinishClickListener.
 */
package com.nordevia.quanchenguser.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordevia.quanchenguser.R;

import java.util.List;

/**
 * 引导页：左右滑动的图片，最后一页显示"立即体验"按钮
 */
public class LinkPageView extends FrameLayout {
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private Button finishButton;
    private FinishClickListener finishClickListener;

    public LinkPageView(Context context) {
        super(context);
        init(context);
    }

    public LinkPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LinkPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = getResources().getDisplayMetrics().density;
        viewPager = new ViewPager(context);
        // The pager is added first so the button and dots, added after it, are drawn above it.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        finishButton = new Button(context);
        finishButton.setText("立即体验");
        finishButton.setTextColor(Color.WHITE);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getResources().getColor(R.color.nordevia));
        bg.setCornerRadius(20 * density);
        finishButton.setBackgroundDrawable(bg);
        finishButton.setVisibility(GONE);
        // Sizes are dp values times density, truncated: at density 1.5 the button is 210 by 60
        // pixels.
        LayoutParams blp = new LayoutParams((int) (140 * density), (int) (40 * density),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        blp.bottomMargin = (int) (60 * density);
        addView(finishButton, blp);
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come before a listener is set are ignored.
                if (finishClickListener != null) {
                    finishClickListener.onClick(v);
                }
            }
        });

        dotLayout = new LinearLayout(context);
        LayoutParams dlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The dots sit 30dp up and the button 60dp up, so the button stays clear of the dots.
        dlp.bottomMargin = (int) (30 * density);
        addView(dotLayout, dlp);
    }

    /**
     * 设置引导图片
     * @param images 图片资源id
     * @param showPoint 是否显示页码圆点
     */
    public void setImageData(final List<Integer> images, boolean showPoint) {
        final float density = getResources().getDisplayMetrics().density;
        // Old dots are removed so that calling this again leaves one dot per image.
        dotLayout.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackgroundDrawable(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (8 * density), (int) (8 * density));
            lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            dotLayout.addView(dot, lp);
        }
        dotLayout.setVisibility(showPoint ? VISIBLE : GONE);
        // Pages are built anew for each position and removed in destroyItem, so only the pages the
        // pager keeps exist as views.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(images.get(position));
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Drops the listener from an earlier call, which would still check the old list's last
        // index.
        viewPager.clearOnPageChangeListeners();
        ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With one image, page 0 is already the last page and the button shows at once;
                // with an empty list the last index is -1 and the button stays hidden.
                boolean last = position == images.size() - 1;
                finishButton.setVisibility(last ? VISIBLE : GONE);
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    ((GradientDrawable) dotLayout.getChildAt(i).getBackground())
                            .setColor(i == position ? getResources().getColor(R.color.nordevia) : Color.LTGRAY);
                }
            }
        };
        viewPager.addOnPageChangeListener(pageListener);
        // Called by hand because the pager does not report the first page as selected when the
        // adapter is set. This colors the first dot and sets the button state.
        pageListener.onPageSelected(0);
    }

    public void setOnFinishClickListener(FinishClickListener listener) {
        this.finishClickListener = listener;
    }

    /**
     * Receives the button view on each click.
     */
    public interface FinishClickListener {
        void onClick(View view);
    }
}
