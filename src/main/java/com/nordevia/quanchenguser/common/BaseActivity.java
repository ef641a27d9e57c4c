package com.nordevia.quanchenguser.common;

import android.support.v7.app.AppCompatActivity;

/**
 * 所有普通页面的基类。
 * An AppCompatActivity, so subclasses get getSupportFragmentManager and need an AppCompat theme.
 */
public class BaseActivity extends AppCompatActivity {
}
