/*
 * A CustomCheckDialog whose builder collects a title, store name, store category and amount.
 * create then inflates dialog_pay_success, fills its four TextViews and passes the dialog and
 * layout to the parent builder's build.
 */
package com.nordevia.quanchenguser.customview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.dialog.CustomCheckDialog;

/**
 * 支付成功对话框：标题、金额、商家名称、商家分类和两个按钮。
 */
public class DialogPaySuccess extends CustomCheckDialog {

    public DialogPaySuccess(Context context) {
        super(context);
    }

    public static class Builder extends CustomCheckDialog.Builder {
        private String title;
        private String storeName;
        private String storeFx;
        private String money;

        public Builder(Context context) {
            super(context);
        }

        /**
         * The setters return nothing, so calls cannot be chained, and each must run before
         * create() for its value to appear in the dialog.
         */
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

        /**
         * @param canceledOnTouchOutside 点击对话框外部是否关闭
         */
        @Override
        public DialogPaySuccess create(boolean canceledOnTouchOutside) {
            // A new dialog and layout are made on every create(), so one builder can produce
            // several dialogs with the values set at that moment; a value never set shows as empty
            // text.
            DialogPaySuccess dialog = new DialogPaySuccess(context);
            View layout = View.inflate(dialog.getContext(), R.layout.dialog_pay_success, null);
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.paysuccess_storename)).setText(storeName);
            ((TextView) layout.findViewById(R.id.paysuccess_storefx)).setText(storeFx);
            ((TextView) layout.findViewById(R.id.paysuccess_money)).setText(money);
            return build(dialog, layout, canceledOnTouchOutside);
        }
    }
}
