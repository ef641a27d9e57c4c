/*
 * Shows a row of ad images in a ViewPager with a line of dots over its bottom edge. setAdResources
 * rebuilds the image views and dots from a list, leaves image loading and clicks to the listener,
 * and sets an adapter over the shared imageViews list. A Handler on the creating thread drives
 * auto-advance through cycleTask, which startImageCycle schedules and pushImageCycle cancels. The
 * page listener recolors the dots.
 */
package com.nordevia.quanchenguser.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordevia.quanchenguser.model.AdInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：图片由监听器加载，点击按位置回调，可自动轮播
 */
public class ImageCycleView extends FrameLayout {
    private static final int CYCLE_DELAY = 3000;
    private ViewPager viewPager;
    private LinearLayout dotLayout;
    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    private boolean autoCycle;
    private final Handler handler = new Handler();
    /**
     * Advances one page and reposts itself, wrapping with the modulo: with 3 images, page 2 goes
     * to 0. With one image or none it stops rescheduling.
     */
    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
                handler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageCycleView(Context context) {
        super(context);
        init(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dotLayout = new LinearLayout(context);
        int pad = dp(8);
        dotLayout.setPadding(pad, pad, pad, pad);
        // Added after the pager, so the dots are drawn on top of it.
        addView(dotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Relies on there being one dot per image, in the same order as the pages.
                for (int i = 0; i < dotLayout.getChildCount(); i++) {
                    ((GradientDrawable) dotLayout.getChildAt(i).getBackground())
                            .setColor(i == position ? Color.WHITE : 0x88FFFFFF);
                }
            }
        });
    }

    /**
     * 设置广告数据
     * @param list 广告，图片地址取getPicture()
     * @param listener 加载图片和点击回调
     * @param auto 是否自动轮播
     */
    public void setAdResources(final List<AdInfoModel> list, final ImageCycleViewListener listener, boolean auto) {
        // Cancels any pending advance first so an old task cannot move the new pages.
        pushImageCycle();
        autoCycle = auto;
        imageViews.clear();
        dotLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Copied into a final local so each click listener reports its own position, not the
            // loop's last value.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(list.get(position), position, v);
                }
            });
            listener.displayImage(list.get(i).getPicture(), imageView);
            imageViews.add(imageView);

            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == 0 ? Color.WHITE : 0x88FFFFFF);
            dot.setBackgroundDrawable(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.setMargins(dp(3), 0, dp(3), 0);
            dotLayout.addView(dot, lp);
        }
        // Dots are hidden for a single image or an empty list, where they would tell nothing.
        dotLayout.setVisibility(list.size() > 1 ? VISIBLE : GONE);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view objects are reused whenever a page is created again, since they
                // live in imageViews rather than being built here.
                container.addView(imageViews.get(position));
                return imageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        startImageCycle();
    }

    /**
     * 开始自动轮播
     */
    public void startImageCycle() {
        // Removing first keeps at most one cycleTask pending, so repeated calls do not speed up
        // the rotation.
        handler.removeCallbacks(cycleTask);
        if (autoCycle) {
            handler.postDelayed(cycleTask, CYCLE_DELAY);
        }
    }

    /**
     * 暂停自动轮播
     */
    public void pushImageCycle() {
        handler.removeCallbacks(cycleTask);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 1.5, dp(6) = (int)(9 + 0.5) = 9 and dp(3) =
        // (int)(4.5 + 0.5) = 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        /**
         * info is the AdInfoModel from the list at that position.
         */
        void onImageClick(Object info, int position, View imageView);
    }
}
