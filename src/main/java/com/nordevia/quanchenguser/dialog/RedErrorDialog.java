package com.nordevia.quanchenguser.dialog;

import android.content.Context;

/**
 * 抢红包失败提示框：一条消息和一个按钮。
 */
public class RedErrorDialog extends CustomCheckDialog {

    public RedErrorDialog(Context context) {
        super(context);
    }

    /** Only the negative button is set by its caller; the positive one stays hidden. */
    public static class Builder extends CustomCheckDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected RedErrorDialog newDialog() {
            return new RedErrorDialog(context);
        }
    }
}
