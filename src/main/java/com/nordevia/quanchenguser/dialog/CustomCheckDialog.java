package com.nordevia.quanchenguser.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;

/**
 * 两个按钮的确认框（版本更新提示）。The positive button sits on the left, the negative one on the
 * right; a button whose text was never set is hidden.
 */
public class CustomCheckDialog extends Dialog {

    public CustomCheckDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    /**
     * Also the builder of the app's other message and button dialogs, which extend it.
     */
    public static class Builder {
        protected Context context;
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
         * @param canceledOnTouchOutside 点击对话框外部是否关闭（返回键始终可关闭）
         */
        public CustomCheckDialog create(boolean canceledOnTouchOutside) {
            CustomCheckDialog dialog = newDialog();
            View layout = View.inflate(dialog.getContext(), R.layout.dialog_message, null);
            ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
            return build(dialog, layout, canceledOnTouchOutside);
        }

        /** The dialog that create fills; the message dialogs that extend this one give their own. */
        protected CustomCheckDialog newDialog() {
            return new CustomCheckDialog(context);
        }

        /**
         * Binds the two buttons (R.id.dialog_positive, R.id.dialog_negative) of the layout and
         * makes it the dialog's content.
         */
        protected <D extends Dialog> D build(D dialog, View layout, boolean canceledOnTouchOutside) {
            bindButton(dialog, (Button) layout.findViewById(R.id.dialog_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.dialog_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }

    /**
     * Shows the button with its text and hands its click to the listener as (dialog, which).
     */
    private static void bindButton(final Dialog dialog, Button button, String text,
                                   final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, which);
            }
        });
    }
}
