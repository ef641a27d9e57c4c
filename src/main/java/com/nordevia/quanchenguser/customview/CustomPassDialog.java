package com.nordevia.quanchenguser.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.dialog.CustomCheckDialog;

/**
 * 支付密码错误提示框. Buttons whose text was never set are hidden; with none set the dialog is
 * closed with the back key.
 */
public class CustomPassDialog extends Dialog {

    public CustomPassDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setMessage(String message) {
            this.message = message;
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
         * @param canceledOnTouchOutside 点击对话框外部是否关闭
         */
        public CustomPassDialog create(boolean canceledOnTouchOutside) {
            CustomPassDialog dialog = new CustomPassDialog(context);
            View layout = View.inflate(dialog.getContext(), R.layout.dialog_message, null);
            ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
            CustomCheckDialog.bindButton(dialog, (Button) layout.findViewById(R.id.dialog_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            CustomCheckDialog.bindButton(dialog, (Button) layout.findViewById(R.id.dialog_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
