/*
 * Collects a star rating and a text review for one order and posts them to the server. onCreate
 * binds the views, reads the order id and title from the launching intent, then wires the
 * listeners. The rating and text listeners keep the submit button enabled only while both a
 * nonzero rating and some text are present, and the click handler checks both again before calling
 * submitData. On success it broadcasts an order-update action and closes; when the server reports
 * failure it shows the server's output text instead.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
    private ImageView goback;
    private TextView titlename;
    private TextView my_fraction_tv;
    private RatingBar my_fraction;
    private EditText my_comment;
    private Button submit;
    /**
     * Order id taken from the intent extra "id" and sent as order_id; it stays null if the extra
     * is absent.
     */
    private String orderid;
    private String name;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        findView();
        loadData();
        initListener();
    }

    private void findView() {
        goback = (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);
        my_fraction_tv = (TextView) findViewById(R.id.my_fraction_tv);
        my_fraction = (RatingBar) findViewById(R.id.my_fraction);
        my_comment = (EditText) findViewById(R.id.my_comment);
        submit = (Button) findViewById(R.id.submit);

    }

    private void initListener() {
        goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each rating change refreshes the score label and recomputes whether submit may be
        // enabled.
        my_fraction.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating != 0) {
                    // The float rating is printed as is, so 4 stars shows "4.0" followed by the
                    // suffix, and a half-star rating of 3.5 shows "3.5".
                    my_fraction_tv.setText(rating + "分");
                } else {
                    my_fraction_tv.setText("");
                }
                // The comment is trimmed here, so whitespace-only text keeps submit disabled when
                // the rating changes.
                if (rating != 0 && !"".equals(my_comment.getText().toString().trim())) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }
            }
        });

        my_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This check uses the untrimmed length, so whitespace-only text enables the
                // button; the trimmed check in the click handler still stops such a submission.
                if (my_fraction.getRating() != 0 && editable.toString().length()>0) {
                    submit.setEnabled(true);
                } else {
                    submit.setEnabled(false);
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float rating = my_fraction.getRating();
                // Both checks are repeated on click, so a submission needs a nonzero rating and
                // non-blank trimmed text.
                if (rating == 0) {
                    Toast.makeText(CommentActivity.this, "要打分哦", Toast.LENGTH_SHORT).show();
                } else {
                    String comment = my_comment.getText().toString().trim();
                    if ("".equals(comment)) {
                        Toast.makeText(CommentActivity.this, "请填写您的评论", Toast.LENGTH_SHORT).show();
                    } else {
                        // The rating goes to the server as a string built from the float, for
                        // example "4.5".
                        submitData(orderid,rating+"",comment);
                    }
                }

            }
        });
    }

    /**
     * Must run after findView, because titlename is written here.
     */
    private void loadData() {
        orderid = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        titlename.setText(name);
    }

    private void submitData(String order_id, String grade, String content) {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", order_id);
        map.put("grade", grade);
        map.put("content", content);
        // Posts order_id, grade and content; the response JSON carries a boolean "success" and, on
        // failure, an "output" message.
        NetUtils.RequestNetWorking("user_order/seller_judge", map, new NetUtils.OnResponseListener() {
            @Override
            public void onResponse(JSONObject jsonObject) throws Exception {
                if(jsonObject.getBoolean("success")){
                    // The broadcast is sent before finish so that receivers of this action can
                    // refresh order data.
                    Intent intent = new Intent("com.nordevia.quanchenguser.updateorder");
                    sendBroadcast(intent);
                    finish();
                }else{
                    Toast.makeText(CommentActivity.this,jsonObject.getString("output"),Toast.LENGTH_SHORT).show();
                }
            }
        }, new NetUtils.OnErrorListener() {
            @Override
            public void onErrorResponse(Exception e) {
                // Every request error shows the same generic network or server message.
                ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
            }
        });

    }
}
