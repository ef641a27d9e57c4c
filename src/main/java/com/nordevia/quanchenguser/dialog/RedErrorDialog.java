package com.nordevia.quanchenguser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

/**
 * 抢红包失败提示框：一条消息和一个按钮。
 */
public class RedErrorDialog extends Dialog {

    public RedErrorDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
        }

        /**
         * @param canceledOnTouchOutside 点击对话框外部是否关闭（返回键始终可关闭）
         */
        public RedErrorDialog create(boolean canceledOnTouchOutside) {
            RedErrorDialog dialog = new RedErrorDialog(context);
            View layout = View.inflate(dialog.getContext(), R.layout.dialog_message, null);
            ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
            layout.findViewById(R.id.dialog_positive).setVisibility(View.GONE);
            CustomCheckDialog.bindButton(dialog, (Button) layout.findViewById(R.id.dialog_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
