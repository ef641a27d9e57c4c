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
 * 支付成功对话框：标题、金额、商家名称、商家分类和两个按钮。
 */
public class DialogPaySuccess extends Dialog {

    public DialogPaySuccess(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String storeName;
        private String storeFx;
        private String money;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /** 商家名称 */
        public void setStroename(String storeName) {
            this.storeName = storeName;
        }

        /** 商家分类 */
        public void setStorefx(String storeFx) {
            this.storeFx = storeFx;
        }

        public void setMoney(String money) {
            this.money = money;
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
        public DialogPaySuccess create(boolean canceledOnTouchOutside) {
            DialogPaySuccess dialog = new DialogPaySuccess(context);
            View layout = View.inflate(dialog.getContext(), R.layout.dialog_pay_success, null);
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.paysuccess_storename)).setText(storeName);
            ((TextView) layout.findViewById(R.id.paysuccess_storefx)).setText(storeFx);
            ((TextView) layout.findViewById(R.id.paysuccess_money)).setText(money);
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
