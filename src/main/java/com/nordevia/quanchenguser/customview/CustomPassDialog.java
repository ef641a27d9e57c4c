package com.nordevia.quanchenguser.customview;

import android.content.Context;

import com.nordevia.quanchenguser.dialog.CustomCheckDialog;

/**
 * 支付密码错误提示框: the same message dialog as CustomCheckDialog. Buttons whose text was never
 * set are hidden; with none set the dialog is closed with the back key.
 */
public class CustomPassDialog extends CustomCheckDialog {

    public CustomPassDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomCheckDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected CustomPassDialog newDialog() {
            return new CustomPassDialog(context);
        }
    }
}
