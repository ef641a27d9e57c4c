/*
 * Confirmation screen opened after a successful withdrawal; it sets its title and closes on the
 * back icon, returning to the activity below, since WithdrawActivity finishes when it opens this
 * screen.
 */
package com.nordevia.quanchenguser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.BaseActivity;

public class WithdrawSuccessActivity extends BaseActivity {

	private ImageView btn_back;
	private TextView titlename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawsuccess);
		initview();
	}

	private void initview() {
		
		// Bound to the shared goback id that the other screens' title bars use too.
		btn_back = (ImageView) this.findViewById(R.id.goback);
		titlename = (TextView) this.findViewById(R.id.titlename);
		
		titlename.setText("提现成功");
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}


}
