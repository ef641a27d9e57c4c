package com.nordevia.quanchenguser.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.dialog.CustomCheckDialog;

/**
 * 不打折金额输入框. The content view holds the EditText R.id.editText; the button callbacks read
 * it through Builder.getContentView().
 */
public class PaypageDialog extends Dialog {

    public PaypageDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public static class Builder {
        private Context context;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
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
        public PaypageDialog create(boolean canceledOnTouchOutside) {
            PaypageDialog dialog = new PaypageDialog(context);
            contentView = View.inflate(dialog.getContext(), R.layout.dialog_paypage, null);
            CustomCheckDialog.bindButton(dialog, (Button) contentView.findViewById(R.id.dialog_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            CustomCheckDialog.bindButton(dialog, (Button) contentView.findViewById(R.id.dialog_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(contentView);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
