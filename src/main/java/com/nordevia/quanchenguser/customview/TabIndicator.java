/*
 * A tab made of a centered text above a thin indicator bar, the text taking all the height but the
 * bar's. setCurrentFocus shows the bar and switches the text color for the selected tab; otherwise
 * it hides the bar with INVISIBLE so the text keeps its place.
 */
package com.nordevia.quanchenguser.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

/**
 * 选项卡：文字下面一条指示线，选中时显示指示线并变色
 */
public class TabIndicator extends LinearLayout {
    private TextView hintText;
    private View indicator;

    public TabIndicator(Context context) {
        super(context);
        init(context);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        hintText = new TextView(context);
        hintText.setGravity(Gravity.CENTER);
        hintText.setTextSize(15);
        // Height 0 with weight 1 gives the text all the height left after the fixed bar.
        addView(hintText, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        indicator = new View(context);
        // The bar is 2 dp tall: twice the density, so 6 px at density 3.
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (2 * getResources().getDisplayMetrics().density)));
        // Every tab starts unselected, with the bar hidden and the unselected text color.
        setCurrentFocus(false);
    }

    public void setTabHint(String hint) {
        hintText.setText(hint);
    }

    /**
     * @param colorRes 选项卡背景颜色
     * @param indicatorRes 指示线的drawable
     */
    public void setTabIcon(int colorRes, int indicatorRes) {
        setBackgroundColor(getResources().getColor(colorRes));
        indicator.setBackgroundResource(indicatorRes);
    }

    public void setCurrentFocus(boolean focus) {
        indicator.setVisibility(focus ? VISIBLE : INVISIBLE);
        hintText.setTextColor(getResources().getColor(focus ? R.color.nordevia : R.color.layout_bigclassify_textcolor));
    }
}
