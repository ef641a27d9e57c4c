/*
 * Splits the raw result on semicolons in the constructor and keeps only the resultStatus value.
 */
package com.nordevia.quanchenguser.Utils;

/**
 * 支付宝支付结果，格式如 resultStatus={9000};memo={...};result={...}
 * resultStatus：9000 支付成功，8000 支付结果确认中
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus=")) {
                String value = item.substring("resultStatus=".length());
                // Braces are stripped, so resultStatus={9000} gives 9000; when no such item
                // exists, the status stays null.
                resultStatus = value.replace("{", "").replace("}", "");
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
