/*
 * Shows a payment screen and wires its controls, handling back navigation and the choice of
 * payment source. onCreate must set the layout before initview looks up views, and initview calls
 * initListener only after every view is bound. The balance option toggles on its own, while the
 * other two options exclude each other, so balance can be combined with either of them.
 */
package com.nordevia.quanchenguser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordevia.quanchenguser.customview.CircleImageView;

public class oldPayPageActivity extends AppCompatActivity{

	private TextView paypage_name,paypage_contact_district,paypage_time,paypage_discount,paypage_paytotal;
	private EditText paypage_total,paypage_nodiscount;
	private Button paypage_pay;
	private LinearLayout paypage_call,paypage_balancepay,paypage_wxpay,paypage_alipay;
	private ImageView goback,paypage_shares,paypage_collect;
	private CircleImageView paypage_logo;
	private CheckBox balance_checkbox,wx_checkbox,ali_checkbox;
	/**
	 * These flags mirror the three checkboxes: balance starts selected and the other two start
	 * unselected, and each click writes the new value back to its checkbox.
	 */
	private boolean alichecked = false,wxchecked = false,balachecked = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypage);
		// This runs after setContentView because findViewById only finds views in the layout
		// already set.
		initview();
	}

	private void initview(){
		paypage_pay = (Button) findViewById(R.id.paypage_pay);
		goback = (ImageView) findViewById(R.id.goback);
		paypage_shares = (ImageView) findViewById(R.id.paypage_shares);
		paypage_collect = (ImageView) findViewById(R.id.paypage_collect);
		paypage_logo = (CircleImageView) findViewById(R.id.paypage_logo);
		paypage_name = (TextView) findViewById(R.id.paypage_name);
		paypage_contact_district = (TextView) findViewById(R.id.paypage_contact_district);
		paypage_time = (TextView) findViewById(R.id.paypage_time);
		paypage_discount = (TextView) findViewById(R.id.paypage_discount);
		paypage_paytotal = (TextView) findViewById(R.id.paypage_paytotal);
		paypage_call = (LinearLayout) findViewById(R.id.paypage_call);
		paypage_balancepay = (LinearLayout) findViewById(R.id.paypage_balancepay);
		paypage_wxpay = (LinearLayout) findViewById(R.id.paypage_wxpay);
		paypage_alipay = (LinearLayout) findViewById(R.id.paypage_alipay);
		balance_checkbox = (CheckBox) findViewById(R.id.balance_checkbox);
		wx_checkbox = (CheckBox) findViewById(R.id.wx_checkbox);
		ali_checkbox = (CheckBox) findViewById(R.id.ali_checkbox);
		paypage_total = (EditText) findViewById(R.id.paypage_total);
		paypage_nodiscount = (EditText) findViewById(R.id.paypage_nodiscount);
		initListener();
	}

	private void initListener(){
		// All eight views share one listener, which dispatches on the clicked view's id.
		goback.setOnClickListener(clickListener);
		paypage_balancepay.setOnClickListener(clickListener);
		paypage_wxpay.setOnClickListener(clickListener);
		paypage_alipay.setOnClickListener(clickListener);
		paypage_pay.setOnClickListener(clickListener);//支付
		paypage_call.setOnClickListener(clickListener);//打电话
		paypage_shares.setOnClickListener(clickListener);//分享
		paypage_collect.setOnClickListener(clickListener);//收藏
	}

	/**
	 * As a field initializer, this listener exists before onCreate runs, so it is non-null when
	 * initListener registers it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.goback:
				finish();
				break;
			case R.id.paypage_balancepay:
				// Flips the balance flag, e.g. true becomes false on the first tap, without
				// touching the other two options.
				balachecked = !balachecked;
				balance_checkbox.setChecked(balachecked);
				break;
			case R.id.paypage_wxpay:
				// Selecting this option clears the other one, so after a tap on either option
				// exactly one of the two is checked.
				alichecked = false;
				wxchecked = true;
				ali_checkbox.setChecked(alichecked);
				wx_checkbox.setChecked(wxchecked);
				break;
			case R.id.paypage_alipay:
				alichecked = true;
				wxchecked = false;
				ali_checkbox.setChecked(alichecked);
				wx_checkbox.setChecked(wxchecked);
				break;
			}
		}
	};

}
