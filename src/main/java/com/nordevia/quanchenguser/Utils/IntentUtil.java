/*
 * Starts an explicit Intent to the given Activity class from the caller's context, with one or two
 * String extras attached.
 */
package com.nordevia.quanchenguser.Utils;

import android.content.Context;
import android.content.Intent;

/**
 * 带字符串参数打开Activity
 */
public class IntentUtil {

    public static void startActivityForPutString(Context context, Class<?> cls, String key, String value) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(key, value);
        context.startActivity(intent);
    }

    public static void startActivityForPutTwoString(Context context, Class<?> cls, String key1, String value1,
                                                    String key2, String value2) {
        Intent intent = new Intent(context, cls);
        // If key2 equals key1, the second value replaces the first.
        intent.putExtra(key1, value1);
        intent.putExtra(key2, value2);
        context.startActivity(intent);
    }
}
