package com.nordevia.quanchenguser.customview;

import android.content.Context;
import android.view.View;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.dialog.CustomCheckDialog;

/**
 * 不打折金额输入框. The content view holds the EditText R.id.editText; the button callbacks read
 * it through Builder.getContentView().
 */
public class PaypageDialog extends CustomCheckDialog {

    public PaypageDialog(Context context) {
        super(context);
    }

    public static class Builder extends CustomCheckDialog.Builder {
        private View contentView;

        public Builder(Context context) {
            super(context);
        }

        /**
         * @return the content view of the last created dialog, null before create
         */
        public View getContentView() {
            return contentView;
        }

        /**
         * @param canceledOnTouchOutside 点击对话框外部是否关闭
         */
        @Override
        public PaypageDialog create(boolean canceledOnTouchOutside) {
            PaypageDialog dialog = new PaypageDialog(context);
            contentView = View.inflate(dialog.getContext(), R.layout.dialog_paypage, null);
            return build(dialog, contentView, canceledOnTouchOutside);
        }
    }
}
