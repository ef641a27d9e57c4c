/*
 * Shows the amount-entry step of paying a merchant after a scan: the user types a total,
 * optionally marks part of it as not discountable, and sees the payable amount before moving on.
 * The merchant's discount, id and name arrive as intent extras, while the wallet balance is
 * fetched from the server and shown beside the form. The text watcher and the dialog both write
 * the shared fields f_totalmoney, nodiscountmoney and totalpay, so the dialog's figure holds only
 * until the total is edited again, which resets the non-discounted part to zero. Tapping pay hands
 * these values to PayMentActivity and closes this page.
 */
package com.nordevia.quanchenguser.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CommonUtil;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.customview.PaypageDialog;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//目的：商家扫码支付  总价页面
public class PayPageActivity extends BaseActivity {
    private ImageView goback; // 退出本页面
    private TextView titlename; //标题内容
    private TextView paypage_discount; // 商家打折

    private Button paypage_pay;//立即支付按钮
    private String name; //商家名字

    private SharedPreferences token;   //token 存储
    private TextView paypage_balance;   //余额

    private EditText paypage_editmoney; //总额输入框
    //部分折扣按钮
    private LinearLayout paypage_nodiscount;
    private TextView paypage_nodiscountmoney;//输入的不打折金额

    private TextView paypage_actualmoney;//所需实付金额
    /**
     * discount is on a ten-point scale where 10 means full price; the discountable part is
     * multiplied by discount/10, so 8.5 charges 85%. balance stays 0 until a server reply parses,
     * and nodiscountmoney is the part of the total billed at full price.
     */
    private Float discount=(float)10,balance=(float)0,nodiscountmoney=(float)0; // 初始化赋默认值，discount 商家折扣
    /**
     * An empty totalmoney means nothing has been entered yet, which is what the no-discount row
     * checks before opening its dialog.
     */
    private String did,totalmoney="";//商家id   ,//收款总金额
    /**
     * Payable amount as a two-decimal string, or empty when the entry cannot be parsed; it is what
     * gets passed on as totalpay.
     */
    private String totalpay;
    /**
     * Last parsed total; the dialog compares against it and reckonTotalPay reuses it, so both
     * depend on the watcher having run first.
     */
    private float f_totalmoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypage2);
        initview();

    }
    //渲染界面
    private void initview() {
        token = getSharedPreferences("token", Context.MODE_PRIVATE);
        //接收参数
        String discountstr = getIntent().getStringExtra("discount");
        // A missing or non-numeric discount extra throws here and leaves the default of 10, so the
        // page treats the merchant as not discounting.
        try{
            discount=Float.parseFloat(discountstr);
        }catch (Exception e){
        }
        did = getIntent().getStringExtra("did");
        name = getIntent().getStringExtra("name");
        paypage_pay= (Button)findViewById(R.id.paypage_pay);
        goback=(ImageView)findViewById(R.id.paypage_navigationbar).findViewById(R.id.goback);
        paypage_discount = (TextView)findViewById(R.id.paypage_discount);
        titlename = (TextView)findViewById(R.id.titlename);
        paypage_actualmoney=(TextView)findViewById(R.id.paypage_actualmoney);
        paypage_balance=(TextView)findViewById(R.id.paypage_balance);
        paypage_nodiscountmoney=(TextView)findViewById(R.id.paypage_nodiscountmoney);
        paypage_nodiscount=(LinearLayout)findViewById(R.id.paypage_nodiscount);
        paypage_editmoney=(EditText) findViewById(R.id.paypage_editmoney);
        //初始化
        titlename.setText(name);
        RequestListData();
        initListener();
        // A whole discount such as 9 is printed as 9.0 because the Float is concatenated, while
        // 8.5 gives 已享8.5折.
        if(discount==10){
            paypage_discount.setText("不打折");
        }else {
            paypage_discount.setText("已享"+discount+"折");
        }
    }

    //初始化点击和输入监听
    private void initListener() {
        goback.setOnClickListener(onClickListener);
        //      首先设置立即支付不可点击，输入金额后可点
        paypage_pay.setEnabled(false);
        paypage_editmoney.addTextChangedListener(mTextWatcher);
        paypage_nodiscount.setOnClickListener(onClickListener);
        paypage_pay.setOnClickListener(onClickListener);
    }

    //按钮点击事件
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.paypage_pay:
                    // Disabled first so a quick second tap does not start the payment screen again
                    // before this page finishes.
                    paypage_pay.setEnabled(false);
                    Intent intent = new Intent(PayPageActivity.this,PayMentActivity.class);
                    intent.putExtra("discount",discount);
                    intent.putExtra("balance",balance);
                    intent.putExtra("totalpay",totalpay);
                    intent.putExtra("totalmoney",totalmoney);
                    intent.putExtra("nodiscount",nodiscountmoney);
                    intent.putExtra("did",did);
                    startActivity(intent);
                    // The page closes once the payment screen starts, so going back from there
                    // does not return to this form.
                    finish();
                    break;
                case R.id.paypage_nodiscount:
                    // The non-discounted part can only be entered once a total exists, since the
                    // dialog checks it against f_totalmoney.
                    if("".equals(totalmoney)){
                        Toast.makeText(PayPageActivity.this, "请输入消费总额！", Toast.LENGTH_SHORT).show();
                    }else{
                        ShowInputDialog();
                    }
                    break;
                case R.id.goback:
                    finish();
                    break;
            }

        }
    };

    //文本变化监听
    TextWatcher mTextWatcher=new TextWatcher() {

        private int editStart;

        private int editEnd;

        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;          }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = paypage_editmoney.getSelectionStart();
            editEnd = paypage_editmoney.getSelectionEnd();
            Pattern pt=Pattern.compile("^[0-9]{1,6}(\\.[0-9]{0,2})?$");  //金额格式：最多6位整数、2位小数

            Matcher mt = pt.matcher(s);

            // A non-matching entry loses the character just before the cursor, which is normally
            // the one just typed. A single character such as "." is kept because of the length
            // guard and then fails parsing below. With the cursor at the start (the leading digit
            // deleted) there is no such character, and the text stays.
            if(!mt.matches()&&s.length() > 1&&editStart > 0){
                s.delete(editStart - 1, editEnd);

                int tempSelection = editEnd;

                // setText re-runs this watcher on the trimmed text before the outer call
                // continues.
                paypage_editmoney.setText(s);

                paypage_editmoney.setSelection(tempSelection);

            }
            // Any edit of the total drops the earlier non-discounted amount, so the figure
            // computed below is the fully discounted one and the label is reset to 0 at the end.
            nodiscountmoney=(float)0;
            totalmoney=s.toString();    //输入的总额
            if("".equals(s)){
                totalpay="";
                paypage_pay.setEnabled(false);
            }else{
             try{
                 f_totalmoney = Float.parseFloat(totalmoney);
                 // Example: total 100 with discount 8.5 and no non-discounted part gives
                 // (100-0)*8.5/10+0 = 85, shown as 85.00.
                 float totalpayfloat=((f_totalmoney-nodiscountmoney)*discount/10)+nodiscountmoney;
                 // A positive result under one cent, e.g. total 0.01 at discount 0.5 giving
                 // 0.0005, is raised to 0.01 instead of formatting as 0.00; otherwise "#0.00"
                 // keeps two decimals and a leading zero.
                 if(totalpayfloat<0.01&&totalpayfloat>0){
                     totalpay="0.01";
                 }else{
                     DecimalFormat df = new DecimalFormat( "#0.00");
                     totalpay= df.format(totalpayfloat);
                 }
                 // Paying needs a total above zero; entering 0 still shows 0.00 but leaves the
                 // button off.
                 if(f_totalmoney>0){
                     paypage_pay.setEnabled(true);
                 }else{
                     paypage_pay.setEnabled(false);
                 }
             }catch (Exception e){
                 totalpay="";
                 paypage_pay.setEnabled(false);
             }
            }
            paypage_actualmoney.setText(totalpay);
            paypage_nodiscountmoney.setText("0");
        }
    };


    //计算实付总额
    private void reckonTotalPay(String money) {

        // Recomputes the payable amount with money as the full-price part of the last total; e.g.
        // total 100, money 20, discount 8.5 gives (80*8.5/10)+20 = 88.00. Empty input is ignored,
        // and a parse failure leaves the fields and labels as they were.
        if(!"".equals(money)){
            try{
                nodiscountmoney = Float.parseFloat(money);
                float totalpayfloat=((f_totalmoney-nodiscountmoney)*discount/10)+nodiscountmoney;
                if(totalpayfloat<0.01&&totalpayfloat>0){
                    totalpay="0.01";
                }else{
                    DecimalFormat df = new DecimalFormat( "#0.00");
                    totalpay= df.format(totalpayfloat);
                }
                paypage_actualmoney.setText(totalpay);
                paypage_nodiscountmoney.setText(money);
            }catch (Exception e){

            }

        }
    }

    //弹出不打折金额输入框
    private void ShowInputDialog() {
        // The button labelled 取消 only closes the dialog, while the one labelled 确定 validates the
        // entry; they are registered as positive and negative respectively.
        final PaypageDialog.Builder builder = new PaypageDialog.Builder(this);
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditText editText = (EditText) builder.getContentView().findViewById(R.id.editText);
                String money=editText.getText().toString();

                try{
                    float nodis =Float.parseFloat(money);
                    // An amount above the total keeps the dialog open with a warning; an amount
                    // equal to it is allowed and makes the whole total full price.
                    if(nodis>f_totalmoney){
                        Toast.makeText(PayPageActivity.this, "不打折金额不能大于总金额！", Toast.LENGTH_SHORT).show();
                    }else{
                        reckonTotalPay(money);
                        dialog.dismiss();
                    }
                }catch (Exception e){
                    // Unparseable input, including an empty field, closes the dialog without
                    // changing the amount.
                    dialog.dismiss();
                }
            }
        });
        builder.create(false).show();
    }
  //更新余额
  private void updateView(JSONObject json) {
    // org.json returns the text "null" for a JSON null, which is displayed as 0.00 while balance
    // keeps its earlier value; a value that fails to parse is still displayed but not stored.
    try {
      String balanceText = json.getString("momney");
      if("null".equals(balanceText)){
            balanceText="0.00";
      }else{
          try{
              balance=Float.parseFloat(balanceText);
          }catch (Exception e){

          }

      }

      paypage_balance.setText(balanceText);
      // The discount label is set again once the reply arrives, using the same rule as initview.
      if(discount==10){
          paypage_discount.setText("不打折");
      }else {
          paypage_discount.setText("已享"+discount+"折");
      }

    } catch (JSONException e) {
      // A missing momney key ends here, leaving both the balance label and the discount label
      // untouched.
      e.printStackTrace();
    }
  }
//请求网络数据判断余额
    private void RequestListData() {
    // Requests the user's wallet with no parameters; the handlers below only update the screen or
    // show messages.
    NetUtils.RequestNetWorking("cash/my_cash", null, new NetUtils.OnResponseListener() {
      @Override
      public void onResponse(JSONObject jsonObject) throws Exception {

        // code and output are read before success is checked, so a reply lacking either throws out
        // of onResponse before any branch runs.
        int code = jsonObject.getInt("code");
        String output = jsonObject.getString("output");
        if (jsonObject.getBoolean("success")) {
          JSONObject data = jsonObject.getJSONObject("data");
          updateView(data);
        } else if(code==301){
          CommonUtil.showLoginDialog(PayPageActivity.this);
        } else {
          ToastUtil.toastNeeded(output);
        }
      }
    }, new NetUtils.OnErrorListener() {
      @Override
      public void onErrorResponse(Exception e) {
        ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
      }
    });
  }
}
