/*
 * A full-screen popup with a dimmed backdrop that hosts a SecurityPasswordEditText. When the user
 * completes entry, the entered string is posted to the Handler given at construction, in a Message
 * whose what is the type (0 by default) and whose Bundle holds the text under "password". Both
 * constructors store the handler and activity, then call initview, which inflates the layout,
 * wires the completion listener through initdata and sizes the window. Callers can later use
 * setPassFocusable to refocus the field and raise the soft keyboard, and changeLocation to shift
 * the input panel up from the bottom.
 */
package com.nordevia.quanchenguser.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.customview.SecurityPasswordEditText;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ClickableViewAccessibility")
public class InputPasswordPopupWindow extends PopupWindow {
    /**
     * mMenuView is the inflated root; pop_layout is the inner panel that changeLocation
     * repositions.
     */
    private RelativeLayout mMenuView;
    private Activity context;
    private SecurityPasswordEditText passwordview;
    private Handler mHandler;
    private LinearLayout pop_layout;
    /**
     * Stays 0 unless the three-argument constructor sets it; it is read only when a password is
     * completed.
     */
    private int type=0;


    /**
     * 共用密码输入框
     * @param context
     * @param handler
     */
    public InputPasswordPopupWindow(Activity context, Handler handler) {
        super(context);
        // The handler and context must be assigned before initview, which inflates through
        // context.
        this.mHandler=handler;
        this.context=context;
        initview();
    }

    /**
     * 加type区分不同页面
     * @param context
     * @param handler
     * @param type 作为消息的what发送
     */
    public InputPasswordPopupWindow(Activity context, Handler handler,int type) {
        super(context);
        this.mHandler=handler;
        this.context=context;
        this.type=type;
        initview();
    }
    /**
     * 初始化popwindow
     */
    @SuppressLint("InflateParams")
    private void initview() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the popup gives the root its MATCH_PARENT size below.
        mMenuView = (RelativeLayout) inflater.inflate(R.layout.alert_inputpassword, null);
        pop_layout=(LinearLayout)mMenuView.findViewById(R.id.pop_layout);
        // Must follow the inflate, since initdata looks up the edit text inside mMenuView.
        initdata(context);
        //设置view
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popwin_anim_style);
        //实例一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x66000000);
        // The drawable fills the whole MATCH_PARENT window, so everything behind the panel is
        // dimmed.
        this.setBackgroundDrawable(dw);
        // Focus is cleared first, so the field is focusable but does not take focus at
        // construction.
        if(passwordview!=null){
            passwordview.clearFocus();
            passwordview.setEditFocusable(true);
        }
    }


    /**
     * 初始化popwindow子元素
     */
    private void initdata(Context context) {
        passwordview=(SecurityPasswordEditText)mMenuView.findViewById(R.id.securityPasswordEditText1);
        passwordview.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                // The edit text's completion callback passes the entered digits straight on to the
                // handler.
                showSelectedResult(num);
            }
        });
        passwordview.setFocusable(true);
    }

    /**
     * 处理逻辑
     * @param text
     */
    private void showSelectedResult(String text) {
        // mHandler must be non-null; the message is delivered on the handler's own thread.
        Message msg=new Message();
        Bundle data=new Bundle();
        data.putString("password",text);
        msg.setData(data);
        msg.what=type;
        mHandler.sendMessage(msg);
    }
    /**
     * 设置密码输入框的焦点
     * @param b
     */

    public void setPassFocusable(Boolean b) {
        // Does nothing if the edit text was never found.
        if(passwordview!=null){
            this.passwordview.clearFocus();
            this.passwordview.setEditFocusable(b);
            // The keyboard request runs 300 ms later on the Timer's own thread, not the UI thread.
            // Cancelling inside the task ends that thread after its single run.
            Timer timer = new Timer();  //设置定时器
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    //弹出键盘
                    InputMethodManager inputManager = (InputMethodManager) passwordview
                            .getSecurityEdit().getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.showSoftInput(passwordview.getSecurityEdit(), 0);
                    timer.cancel();    //退出计时器
                }
            }, 300);
        }
    }

    /**
     * 改变加载半透明部分的位置
     * @param heigh
     */
    public void changeLocation(int heigh){
        //实例一个布局
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The bottom margin raises the panel above the window bottom. For example,
        // changeLocation(600) puts its lower edge 600 px up, with 20 px on the other sides.
        // update() then reapplies the popup.
        lps.setMargins(20, 20, 20, heigh);
        pop_layout.setLayoutParams(lps);
        update();
    }
    /**
     * 获取软键盘的高度
     * @return
     */
    private int getKeyboardHeight() {
        Rect r = new Rect();
        mMenuView.getWindowVisibleDisplayFrame(r);
        //获取屏幕的高度
        int screenHeight = mMenuView.getRootView().getHeight();
        // The root view height minus the visible frame height. With a 1920 px root and a visible
        // frame from 60 to 1100, the result is 1920 − 1040 = 880. Any bar outside the visible
        // frame is counted too, so the result is not zero even with no keyboard.
        int heightDifference = screenHeight - (r.bottom - r.top);
        return heightDifference;
    }
}
