/*
 * A Dialog in the device-default light dialog theme without an action bar, showing the
 * dialog_loading layout.
 */
package com.nordevia.quanchenguser.customview;

import android.app.Dialog;
import android.content.Context;

import com.nordevia.quanchenguser.R;

/**
 * 加载中对话框（转圈 + “加载中...”）。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @param canceledOnTouchOutside 点击对话框外部是否关闭
         */
        public LoadingDialog create(boolean canceledOnTouchOutside) {
            // Each create() builds a new dialog, so the builder can be reused; only outside-touch
            // cancelling can be configured.
            LoadingDialog dialog = new LoadingDialog(context);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
