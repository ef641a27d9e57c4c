/*
 * Opens the customer and income rankings from the friends tab and checks the three rows of the
 * week and month tabs. It also checks that a logged-out ranking screen neither lists nor toasts.
 * rows() finds the list of whichever fragment is visible and waits until it holds three rows, so a
 * tab can be read right after its click.
 */
package com.nordevia.quanchenguser.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.nordevia.quanchenguser.JobTestBase;
import com.nordevia.quanchenguser.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rankings of the user and the friends. Customer entry (type 1): red packets received,
 * the same this week and this month. Income entry (type 2): money spent, 7 and 30 days back.
 */
public class RankingTest extends JobTestBase {

    /** The rows of the shown tab: its fragment's list. */
    private String rows(final CustomerListActivity a) throws Exception {
        // If more than one fragment is visible the last one wins; if none is, list stays null and
        // the wait below fails.
        ListView shown = null;
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                shown = (ListView) f.getView().findViewById(R.id.list_view);
            }
        }
        final ListView list = shown;
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 3);
        return texts(list);
    }

    private CustomerListActivity open(MainActivity main, int entry) {
        // Drops an earlier started intent, so next() takes the one from this click.
        shadowOf(main).getNextStartedActivity();
        click(main, entry);
        return next(main, CustomerListActivity.class);
    }

    @Test
    public void customerAndIncomeRankings_weekAndMonth() throws Exception {
        loggedIn();
        MainActivity main = tab(R.id.tabitem3, "小红");

        CustomerListActivity customers = open(main, R.id.line_customer);
        // The customer entry opens the screen with type 1.
        assertEquals(1, customers.getType());
        assertEquals("消费排行榜", texts(customers.findViewById(R.id.titlename)).trim());
        String week = rows(customers);
        assertEquals("1\n老王\n￥3.00元\n2\n小红\n￥2.00元\n3\n小明\n￥0.00元\n", week);
        click(customers, R.id.mouth_tab);
        // In the seed data the customer ranking is the same for the week and the month.
        assertEquals(week, rows(customers));

        CustomerListActivity income = open(main, R.id.line_income);
        assertEquals("1\n小明\n￥224.00元\n2\n小红\n￥170.00元\n3\n老王\n￥112.50元\n", rows(income));
        // The income screen hides the customer count.
        assertEquals(View.GONE, income.findViewById(R.id.tv_customer_count).getVisibility());
        click(income, R.id.mouth_tab);
        assertEquals("1\n小红\n￥810.00元\n2\n老王\n￥480.50元\n3\n小明\n￥224.00元\n", rows(income));
        // Switching back restores the week rows.
        click(income, R.id.week_tab);
        assertEquals("1\n小明\n￥224.00元\n2\n小红\n￥170.00元\n3\n老王\n￥112.50元\n", rows(income));
    }

    @Test
    public void loggedOut_emptyListWithoutMessage() throws Exception {
        Activity a = Robolectric.buildActivity(CustomerListActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.list_view);
        final long answered = System.currentTimeMillis() + 2000;
        // waitUntil serves only as a 2 s delay, leaving time for any answer to arrive.
        waitUntil(() -> System.currentTimeMillis() > answered);
        // No adapter and no toast: without a login the screen neither lists nor reports an error.
        assertNull(list.getAdapter());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
