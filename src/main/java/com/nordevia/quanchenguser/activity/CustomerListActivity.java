/*
 * Shows weekly and monthly consumption rankings as two fragments under two tabs inside fl_content.
 * initData creates both fragments, puts only the week fragment into the container and focuses the
 * week tab. The month fragment is added on the first month-tab click, as recorded by isMouthAdded,
 * and later tab clicks only hide one fragment and show the other. setCurrentTabByTag clears focus
 * on both tabs and then focuses the one matching the tag. The integer "type" extra from the
 * launching intent is kept and returned by getType.
 */
package com.nordevia.quanchenguser.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.TabIndicator;
import com.nordevia.quanchenguser.fragment.MouthFragment;
import com.nordevia.quanchenguser.fragment.WeekFragment;

public class CustomerListActivity extends BaseActivity {
    private ImageView goback;
    private TextView titlename;
    private TabIndicator week_tab;
    private TabIndicator mouth_tab;
    private FrameLayout fl_content;
    /**
     * Read from the intent extra "type", with 0 when the extra is absent.
     */
    private int type;
    private static final String WEEK_TAB = "weekTab";
    private static final String MOUTH_TAB = "mouthTab";
    private MouthFragment mouthFragment;
    private WeekFragment weekFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private FragmentTransaction weekTransaction;
    private FragmentTransaction mouthTransaction;
    boolean isWeekAdded = false;
    /**
     * Only becomes true after the month fragment's one-time add in the month-tab handler.
     */
    boolean isMouthAdded = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_list);
        initView();
        initData();
        initlistener();
    }

    private void initlistener() {
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        week_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The week fragment is in the container from initData onward, so switching back
                // needs only hide and show.
                weekTransaction = fragmentManager.beginTransaction();
                weekTransaction.hide(mouthFragment).show(weekFragment);
                weekTransaction.commit();
                setCurrentTabByTag(CustomerListActivity.WEEK_TAB);
            }
        });
        mouth_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mouthTransaction = fragmentManager.beginTransaction();
                // the month fragment is added lazily on the first click
                if (!isMouthAdded){
                    // isMouthAdded records that the add already happened. Adding the same fragment a
                    // second time throws IllegalStateException.
                    mouthTransaction.add(R.id.fl_content,mouthFragment).hide(weekFragment).show(mouthFragment);
                    isMouthAdded = true;
                }else {
                    mouthTransaction.hide(weekFragment).show(mouthFragment);
                }

                mouthTransaction.commit();
                setCurrentTabByTag(CustomerListActivity.MOUTH_TAB);
            }
        });

    }

    private void initData() {
        titlename.setText("消费排行榜");
        type = getIntent().getIntExtra("type", 0);
        mouthFragment = new MouthFragment();
        weekFragment = new WeekFragment();
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment fl_content holds and then adds the week fragment, so
        // it is the only one present at start.
        transaction.replace(R.id.fl_content,weekFragment);
        isWeekAdded = true;
        transaction.commit();
        week_tab.setTabHint("周排行");
        week_tab.setTabIcon(R.color.write, R.drawable.shape_blue);
        mouth_tab.setTabHint("月排行");
        mouth_tab.setTabIcon(R.color.write, R.drawable.shape_blue);
        // The week tab starts focused, matching the fragment that is visible first.
        setCurrentTabByTag(CustomerListActivity.WEEK_TAB);
    }

    private void initView() {
        goback = (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);
        week_tab = (TabIndicator) findViewById(R.id.week_tab);
        mouth_tab = (TabIndicator) findViewById(R.id.mouth_tab);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
    }

    /**
     * Returns the type extra captured in initData; it is 0 when the extra was missing.
     */
    public int getType() {
        return type;
    }

    /**
     * Clearing both tabs first leaves at most one focused; a tag matching neither constant leaves
     * both unfocused.
     */
    private void setCurrentTabByTag(String tag) {
        week_tab.setCurrentFocus(false);
        mouth_tab.setCurrentFocus(false);
        if (WEEK_TAB.equals(tag)) {
            week_tab.setCurrentFocus(true);
        } else if (MOUTH_TAB.equals(tag)) {
            mouth_tab.setCurrentFocus(true);
        }
    }
}
