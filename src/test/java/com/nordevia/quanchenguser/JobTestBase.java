package com.nordevia.quanchenguser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordevia.quanchenguser.Utils.StaticDataUtils;
import com.nordevia.quanchenguser.activity.HomeStoreActivity;
import com.nordevia.quanchenguser.activity.MainActivity;
import com.nordevia.quanchenguser.activity.PayMentActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.customview.SecurityPasswordEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the stub backend, started fresh for each test.
 * Seed users (stubs/stubserver/seed.txt): 13800000000 / 123456, payment password 123456.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("nordevia.serverurl", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // A real process starts with empty statics; the test sandbox keeps them between tests.
        if (MyRequestQueue.mQueue != null) {
            MyRequestQueue.mQueue.stop();
        }
        ImageLoader.getInstance().destroy();
        for (Class<?> c : new Class<?>[]{MyRequestQueue.class, StaticDataUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? (Object) false : null);
                }
            }
        }
    }

    /** The device has no network: NetUtils.isNetworkAvailable answers false. */
    protected static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The server stops answering: the next requests fail with a network error. */
    protected void serverDown() {
        server.stop();
    }

    /** Lets the main looper run until the condition holds (server answers arrive on it). */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** Waits for a toast with this text. */
    protected void waitToast(final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits for the text to be shown anywhere in the activity's window. */
    protected void waitText(final Activity activity, final String text) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    /** The texts of all shown TextViews under the view, one a line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Opens the activity that `from` started last, checking its class. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Taps the list's item at this adapter position, which must be laid out. */
    protected static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the payment password popup and types the password into it; returns the popup. */
    protected PopupWindow typePassword(String password) throws Exception {
        waitUntil(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing();
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        find(popup.getContentView(), SecurityPasswordEditText.class).getSecurityEdit().setText(password);
        return popup;
    }

    /** Answers the permission prompt the activity opened last, as the user would. */
    protected static void answer(Activity activity, String permission, int result) {
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the page of the store with this id and waits for its name. */
    protected HomeStoreActivity openStore(String id, String name) throws Exception {
        HomeStoreActivity store = Robolectric.buildActivity(HomeStoreActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitText(store, name);
        return store;
    }

    /** Starts the app, waits for the Home tab's stores, switches to this tab and waits for this text on it. */
    protected MainActivity tab(int tabItem, String shows) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitText(main, "老街徽菜馆");
        click(main, tabItem);
        waitText(main, shows);
        return main;
    }

    /** Starts the app on the Home tab and waits for its category grid. */
    protected MainActivity home() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> {
            AbsListView grid = (AbsListView) main.findViewById(R.id.line_gridview);
            return grid != null && grid.getAdapter() != null;
        });
        return main;
    }

    /** PayMentActivity as PayPageActivity starts it, after the store page (which the success dialog reads). */
    protected PayMentActivity payment(String did, String totalpay, float balance) throws Exception {
        HomeStoreActivity store = Robolectric.buildActivity(HomeStoreActivity.class,
                new Intent().putExtra("id", did)).setup().get();
        waitUntil(() -> ((TextView) store.findViewById(R.id.storehome_name)).getText().length() > 0);
        return Robolectric.buildActivity(PayMentActivity.class, new Intent().putExtra("discount", 10f)
                .putExtra("balance", balance).putExtra("totalpay", totalpay).putExtra("totalmoney", totalpay)
                .putExtra("nodiscount", 0f).putExtra("did", did)).setup().get();
    }

    /** Posts a form to the stub backend as another client would, e.g. to check what it now holds. */
    protected JSONObject post(String path, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
        return new JSONObject(in.next());
    }

    /** Posts to the stub backend as the logged-in user, with the stored uid and sign. */
    protected JSONObject me(String path, String... keysAndValues) throws Exception {
        return signed(MyRequestQueue.token.getString("uid", ""), MyRequestQueue.token.getString("sign", ""),
                path, keysAndValues);
    }

    /** Posts to the stub backend as another seed user (password 123456), logged in on the server only. */
    protected JSONObject as(String phone, String path, String... keysAndValues) throws Exception {
        JSONObject data = login(phone);
        return signed(data.getString("uid"), data.getString("sign"), path, keysAndValues);
    }

    private JSONObject signed(String uid, String sign, String path, String... keysAndValues) throws Exception {
        String[] all = Arrays.copyOf(keysAndValues, keysAndValues.length + 4);
        all[keysAndValues.length] = "uid";
        all[keysAndValues.length + 1] = uid;
        all[keysAndValues.length + 2] = "sign";
        all[keysAndValues.length + 3] = sign;
        return post(path, all);
    }

    private JSONObject login(String phone) throws Exception {
        return post("user/login", "phone", phone, "password", "123456").getJSONObject("data");
    }

    /**
     * Plays the payment provider, which the stand-ins never do: marks the in-process server's order or
     * recharge with this pay_sn paid, taking an order's balance part or crediting a recharge.
     */
    protected void paid(String sn) {
        for (String list : new String[]{"orders", "bills"}) {
            for (Object o : (List<?>) ReflectionHelpers.getField(server, list)) {
                if (sn.equals(ReflectionHelpers.getField(o, "sn"))) {
                    Object u = ReflectionHelpers.getField(o, "u");
                    long money = ReflectionHelpers.getField(u, "money");
                    if (list.equals("orders")) {
                        ReflectionHelpers.setField(o, "paid", true);
                        ReflectionHelpers.setField(u, "money", money - (Long) ReflectionHelpers.getField(o, "balPart"));
                    } else {
                        ReflectionHelpers.setField(o, "status", "1");
                        ReflectionHelpers.setField(u, "money", money + (Long) ReflectionHelpers.getField(o, "money"));
                    }
                }
            }
        }
    }

    /** Logs the seed user 13800000000 in and stores the login the way LoginActivity does; returns the uid. */
    protected String loggedIn() throws Exception {
        return loggedIn("13800000000");
    }

    /** The same for another seed user (password 123456). */
    protected String loggedIn(String phone) throws Exception {
        JSONObject data = login(phone);
        MyRequestQueue.token.edit().putString("uid", data.getString("uid"))
                .putString("sign", data.getString("sign")).commit();
        return data.getString("uid");
    }

    /** The first view of the class under the view. */
    protected static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the latest dialog is showing with this text in it. */
    protected static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
    }

    /** The text of the TextView with this id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen's title bar text. */
    protected static String title(Activity activity) {
        return text(activity, R.id.titlename);
    }

    /** A finger drag down (dy > 0) or up over the view. */
    protected static void drag(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = dy > 0 ? 50 : view.getHeight() - 50;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The shown TextView (or Button) with exactly this text under the view. */
    protected static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
