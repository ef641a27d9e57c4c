/*
 * Fills one bill row: a label and icon for the payment mode, the time and the amount, and a status
 * line whose text and color come from the bill's type and status codes. All codes are compared as
 * strings, so they must arrive exactly as "0", "1", "2" or "3".
 */
package com.nordevia.quanchenguser.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.model.BillsModel;

import java.util.List;

public class BillListAdapter extends CommonAdapter<BillsModel>{

	public BillListAdapter(Context context, List<BillsModel> datas, int layoutId) {
		super(context, datas, layoutId);
	}

	@Override
	public void convert(ViewHolder holder, BillsModel t) {
		final BillsModel item = t;
		// Pay modes "1", "2" and "3" each set both the tv_model text and the im_tubiao background;
		// any other value leaves both views as they were.
		if ("1".equals(item.getPay_mode())){
			((TextView)holder.getView(R.id.tv_model)).setText("支付宝");
			((ImageView)holder.getView(R.id.im_tubiao)).setBackgroundResource(R.mipmap.yhzd_zhifubao);
		}else if ("2".equals(item.getPay_mode())){
			((TextView)holder.getView(R.id.tv_model)).setText("微信");
			((ImageView)holder.getView(R.id.im_tubiao)).setBackgroundResource(R.mipmap.yhcz_weixinzhifu);
		}else if ("3".equals(item.getPay_mode())){
			((TextView)holder.getView(R.id.tv_model)).setText("银行卡");
			((ImageView)holder.getView(R.id.im_tubiao)).setBackgroundResource(R.mipmap.chongzhi_union_pay);
		}
		((TextView)holder.getView(R.id.tv_time)).setText(item.getAdd_time());
		((TextView)holder.getView(R.id.tv_money)).setText(item.getMomney());
		String type = item.getType(); //1充值2提现
		String status = item.getStatus(); //1成功 0未通过 3等待到账
		TextView tvtype = (TextView)holder.getView(R.id.tv_type);

		// Type picks the wording family and status picks the outcome: status "0" is drawn red,
		// while "1" and "3" are drawn dark grey, rgb(51,51,51). For example, type "2" with status
		// "3" shows the withdrawal-pending text. Unmatched codes leave tv_type unchanged.
		switch (type){
			case "1":
				switch (status){
					case "0":
						tvtype.setTextColor(Color.RED);
						tvtype.setText("充值失败");
						break;
					case "1":
						tvtype.setTextColor(Color.rgb(51,51,51));
						tvtype.setText("充值成功");
						break;
					case "3":
						tvtype.setTextColor(Color.rgb(51,51,51));
						tvtype.setText("等待到账");
						break;
				}
				break;
			case "2":
				switch(status){
					case "0":
						tvtype.setTextColor(Color.RED);
						tvtype.setText("提现失败");
						break;
					case "1":
						tvtype.setTextColor(Color.rgb(51,51,51));
						tvtype.setText("提现成功");
						break;
					case "3":
						tvtype.setTextColor(Color.rgb(51,51,51));
						tvtype.setText("提现等待中");
						break;
				}
				break;
		}
	}
}
