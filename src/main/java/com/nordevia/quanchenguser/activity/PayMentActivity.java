/*
 * Lets a user settle a bill with account balance, Alipay or WeChat Pay, either alone or balance
 * combined with one of the two. Amounts and flags arrive in the launching Intent, and the click
 * listener keeps three selection booleans in step with the checkboxes. On pay, the balance path
 * first asks the server whether a payment password exists, while the other paths post the order
 * directly. The order response then decides what follows: mode 1 runs the Alipay SDK on a worker
 * thread whose result returns through mHandler and is confirmed with the server, mode 2 hands a
 * prepared request to the WeChat SDK, and response code 2 shows the success dialog at once. The
 * password popup also reports through mHandler, which reposts the order with the entered password.
 */
package com.nordevia.quanchenguser.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.CommonUtil;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.PayResult;
import com.nordevia.quanchenguser.Utils.StaticDataUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.MyRequestQueue;
import com.nordevia.quanchenguser.common.NORDEVIA;
import com.nordevia.quanchenguser.customview.CustomPassDialog;
import com.nordevia.quanchenguser.customview.DialogPaySuccess;
import com.nordevia.quanchenguser.model.BaseStoreModel;
import com.nordevia.quanchenguser.popupwindow.InputPasswordPopupWindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMentActivity extends BaseActivity {
	//微信支付
	final	IWXAPI   msgApi=WXAPIFactory.createWXAPI(this, null);
	/**
	 * pay_sn is assigned from the order response before Pay_ALI starts, so it is set by the time
	 * mHandler receives the Alipay result and queries the order status with it.
	 */
	private String   pay_sn,did;
	/**
	 * Message codes for mHandler: ALIPAY carries the SDK result string, and BALANCE carries the
	 * entered password. BALANCE is also the type handed to the password popup.
	 */
	private static final int ALIPAY=1;
	private static final int BALANCE=2;
	
	/**
	 * True when balance covers the whole total. The click handler then makes balance and the
	 * external methods mutually exclusive; otherwise balance can be combined with Alipay or
	 * WeChat.
	 */
	private boolean isenough=false;
	/**
	 * These flags mirror the checkboxes, and the pay branch reads only the flags, so every
	 * checkbox change must update its flag too.
	 */
	private boolean alichecked=false;
    private boolean wxchecked=false;
    private boolean balachecked=false;
	private TextView paypage_paytotal;
	private Button paypage_pay;
	private ImageView goback;
	private CheckBox wx_checkbox,ali_checkbox,balance_checkbox;
	private LinearLayout paypage_alipay,paypage_wxpay,paypage_balancepay,line_zhekou;
	private TextView titlename,paypage_balance,paypage_discount;
	private InputPasswordPopupWindow  passpWondow;
	/**
	 * discount defaults to 10 and its row is hidden at exactly 10. nodiscount is what gets sent to
	 * the server as the "discount" field. totalpayfloat stays 0 when totalpay cannot be parsed.
	 */
	private Float discount,balance,nodiscount,totalpayfloat;
	private String totalpay,totalmoney;
	
	  @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		initview();
		
	}
	  private void initview(){
		  Intent   inte=getIntent();
		  // Missing extras fall back to discount 10, balance 0 and nodiscount 0; missing string
		  // extras come back as null.
		  discount=inte.getFloatExtra("discount", 10);
		  balance=inte.getFloatExtra("balance", 0);
		  nodiscount=inte.getFloatExtra("nodiscount", 0);
		  totalpay=inte.getStringExtra("totalpay");
		  did = getIntent().getStringExtra("did");
		  totalmoney=inte.getStringExtra("totalmoney");
		  paypage_pay=(Button) findViewById(R.id.paypage_pay);
		  View paypage_navigationbar=findViewById(R.id.paypage_navigationbar);
          if(paypage_navigationbar!=null){
			goback=(ImageView) paypage_navigationbar.findViewById(R.id.goback);
			titlename=(TextView) paypage_navigationbar.findViewById(R.id.titlename);
		   }
		
		paypage_balance=(TextView) findViewById(R.id.paypage_balance);
		paypage_discount=(TextView) findViewById(R.id.paypage_discount);
		paypage_paytotal=(TextView) findViewById(R.id.paypage_paytotal);
		paypage_balancepay=(LinearLayout) findViewById(R.id.paypage_balancepay);
		paypage_wxpay=(LinearLayout) findViewById(R.id.paypage_wxpay);
		paypage_alipay=(LinearLayout) findViewById(R.id.paypage_alipay);
		line_zhekou=(LinearLayout) findViewById(R.id.line_zhekou);
		balance_checkbox=(CheckBox) findViewById(R.id.balance_checkbox);
		wx_checkbox=(CheckBox) findViewById(R.id.wx_checkbox);
		ali_checkbox=(CheckBox) findViewById(R.id.ali_checkbox);
		
		
		// A zero or negative balance disables the balance row so it cannot be toggled; a positive
		// balance is preselected.
		if(balance<=0){
			paypage_balancepay.setEnabled(false);
		}else{
			paypage_balancepay.setEnabled(true);
			balance_checkbox.setChecked(true);
			balachecked=true;
		}
	  titlename.setText("选择支付方式");
	  paypage_discount.setText(discount+"");
	  if(discount==10){
		  line_zhekou.setVisibility(View.GONE);
	  }else{
		  line_zhekou.setVisibility(View.VISIBLE);
	  }
	  paypage_balance.setText(balance+"");
	  paypage_paytotal.setText(totalpay);
      // Float.parseFloat throws on null or non-numeric text, and the catch leaves 0, so with such
      // input any non-negative balance counts as enough below.
      totalpayfloat=0f;
	  try {
		  totalpayfloat=Float.parseFloat(totalpay);
	} catch (Exception e) {
	
	}
	  // Example: balance 50 and total 30 sets isenough and keeps balance checked. Balance 20 and
	  // total 30 leaves balance checked from above but not enough, so the user must also pick
	  // Alipay or WeChat.
	  if(balance>=totalpayfloat){
		  isenough=true;
		  balachecked=true;
		  balance_checkbox.setChecked(balachecked);
	  }
	  initListener();
	  }
	  private void initListener(){
		  goback.setOnClickListener(clickListener);
		  paypage_balancepay.setOnClickListener(clickListener);
		  paypage_wxpay.setOnClickListener(clickListener);
		  paypage_alipay.setOnClickListener(clickListener);
		  paypage_pay.setOnClickListener(clickListener);
	  }
	  private View.OnClickListener  clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.goback:
					finish();
				break;	
				case R.id.paypage_balancepay:
				     // When the balance covers the total, any tap on this row, including one that
				     // unchecks it, clears both external methods.
				     balachecked = balachecked? false:true;
				     balance_checkbox.setChecked(balachecked);
				     if(isenough){
				    	 alichecked=false;
				    	 wxchecked=false;
				    	 ali_checkbox.setChecked(false);
				    	 wx_checkbox.setChecked(false);
				     }
				break;	
				// WeChat and Alipay always exclude each other. Only when the balance is enough
				// does picking one also drop balance; otherwise balance stays selected for a
				// combined payment.
				case R.id.paypage_wxpay:
					alichecked=false;
			    	wxchecked=true;	
			    	ali_checkbox.setChecked(false);
			    	wx_checkbox.setChecked(true);
				    if(isenough){
				    	balachecked=false;
				    	balance_checkbox.setChecked(balachecked);		
				    }
				   break;	
                case R.id.paypage_alipay:
                	alichecked=true;
			    	wxchecked=false;	
			    	ali_checkbox.setChecked(true);
			    	wx_checkbox.setChecked(false);
			    	 if(isenough){
				    	 balachecked=false;
				    	 balance_checkbox.setChecked(balachecked);		
				     }
				break;
	          case R.id.paypage_pay:
	        	  // With nothing selected, only a toast is shown and the button stays enabled.
	        	  if(!alichecked&&!balachecked&&!wxchecked){
	        		  Toast.makeText(PayMentActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
	        	  }else{
	        		  // Disabled to block repeated taps. It is re-enabled by the request
	        		  // callbacks, or directly in the insufficient-balance branch.
	        		  paypage_pay.setEnabled(false);
	        	      String pay_mode="0";
	        	    	//余额
	        		  if(balachecked){
	        			  // Balance proceeds if an external method covers the rest or the balance
	        			  // alone suffices. Example: balance 20, total 30, only balance selected
	        			  // leads to the insufficient-balance toast.
	        			  if(alichecked||wxchecked||totalpayfloat<=balance){
	        				  //再检查支付密码
                            if(balance>0){
                            	// Any positive balance goes through the password check first. The
                            	// order itself is posted later from mHandler's BALANCE case.
                            	RequestStatus();
                            }else{
                            	//余额为0，不需要支付密码
                            	if(!alichecked&&wxchecked){
                                	 pay_mode="2";
                                  }else if(alichecked&&!wxchecked){
                                	 pay_mode="1";
                                   }
                            	PostPayMent(did, totalmoney, nodiscount+"", pay_mode, "0", "");
                            }
	        			  }
	        			  else{
	        				  //余额不足则提示
	        				  Toast.makeText(PayMentActivity.this, "余额不足!", Toast.LENGTH_SHORT).show();
	        				  paypage_pay.setEnabled(true);
	        			  }
	        		 }else{
	        		  //其他方式支付，没有余额支付了
	                     if(!alichecked&&wxchecked&&!balachecked){
	                    	 pay_mode="2";
	                     }else if(alichecked&&!wxchecked&&!balachecked){
	                    	 pay_mode="1";
	                     }
	        	      PostPayMent(did, totalmoney, nodiscount+"", pay_mode, "0", "");
	        		  }
	        	  }
				break;
	      
				default:
					break;
				}
			}
		};
	  /**
	   * Created with the activity on the main thread, so its callbacks run on the UI thread even
	   * when Pay_ALI posts from its worker thread.
	   */
	  private Handler mHandler=new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				switch (msg.what) {
				case ALIPAY:
					// Whatever status the SDK returns, the server is always queried with pay_sn.
					// The server's order status, not the SDK string, decides success.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						RequestPayResult(pay_sn);
					} else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(PayMentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
							RequestPayResult(pay_sn);
						} else {
							// 其他值也向服务端查询支付状态
							RequestPayResult(pay_sn);
						}
					}
					break;
					// 余额支付的回调
                 case BALANCE:
                	// The password comes from the message data under "password". The popup is
                	// dismissed before the order is reposted with is_balance "1" and a pay_mode
                	// chosen from the external flags, as in the zero-balance branch.
                	Bundle data= msg.getData();
           		    String pass=data.getString("password");
           		    passpWondow.dismiss();
                  	String pay_mode="0";
                  	if(!alichecked&&wxchecked){
                      	 pay_mode="2";
                        }else if(alichecked&&!wxchecked){
                      	 pay_mode="1";
                         }
                	PostPayMent(did, totalmoney, nodiscount+"", pay_mode, "1", pass);
                     break;		
				}
				return false;
			}
		});
	//微信支付
		 private   void PayWX(JSONObject  json){
			   {
			          // If the WeChat app is absent, nothing is sent and the activity stays open.
			          // Otherwise every field is copied from the server's "order" object, a
			          // missing key is only logged, and the activity finishes either way.
			          boolean isWXAppInstalled=msgApi.isWXAppInstalled();
			          if (isWXAppInstalled) {
			          msgApi.registerApp("YOUR_WX_APP_ID");
			          PayReq request = new PayReq();
			          try {
						request.appId=json.getString("appid");
						request.partnerId=json.getString("partnerid");
						request.prepayId=json.getString("prepayid");
						request.nonceStr=json.getString("noncestr");
						request.timeStamp=json.getString("timestamp");
						request.packageValue=json.getString("package");
						request.sign=json.getString("sign");
						msgApi.sendReq(request);
					  } catch (JSONException e) {
						e.printStackTrace();
					  }
			          finish();
			          }
			   }
		 }
	//支付宝支付	 
	 private void Pay_ALI(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
			
				// PayTask.pay blocks until the user leaves the Alipay flow, which is why it runs
				// on the new thread started below. The result string is sent to mHandler as
				// ALIPAY.
				PayTask alipay = new PayTask(PayMentActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = ALIPAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		
		Thread payThread = new Thread(payRunnable);
		payThread.start();
}
	 private void  ShowPassInputPopupWindow(int type){
		 // Each call builds a new popup and overwrites passpWondow. mHandler's BALANCE case
		 // dismisses whichever popup is current.
		 passpWondow = new InputPasswordPopupWindow(PayMentActivity.this,mHandler,type);
		 passpWondow.showAtLocation((View) findViewById(R.id.paypage_pay), Gravity.FILL, 0, 0);
		 passpWondow.setPassFocusable(true);
	 }
	 private void PassError(String output,int code) {
		 CustomPassDialog.Builder builder ;
			builder = new CustomPassDialog.Builder(this);
			builder.setMessage(output);
			 // Code 90 offers a link to recover the payment password and a retry that reopens the
			 // password popup. Code 119 gets a single OK button, and any other code shows the
			 // message without buttons set here.
			 if(code==90){
				 builder.setPositiveButton("忘记密码",  
				            new android.content.DialogInterface.OnClickListener() {  
				                public void onClick(DialogInterface dialog, int which) {  
				               //跳转到找回支付密码页面
				                Intent intent=new Intent(PayMentActivity.this,FindPaymentPassAccountActivity.class);
				                startActivity(intent);
				                dialog.dismiss();  
				                }  
				            });  
				        builder.setNegativeButton("重新输入",  
				            new android.content.DialogInterface.OnClickListener() {  
				                public void onClick(DialogInterface dialog, int which) {  
				                	ShowPassInputPopupWindow(BALANCE);
				                dialog.dismiss();  
				                }  
				            });  
			 }
			 else if(code==119){
			builder.setPositiveButton("确 定", new android.content.DialogInterface.OnClickListener() {  
    					public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			});
			 }
			 builder.create(false).show();
		}
		private void  showPaysuccess(final String orderid, final String redid){
			DialogPaySuccess.Builder builder;
			// The store name and category come from the shared store model held by
			// StaticDataUtils, so it must be set before a payment succeeds.
			final BaseStoreModel  model=StaticDataUtils.getBaseStoreModel();
			builder = new DialogPaySuccess.Builder(this);
			builder.setTitle("支付成功");
			builder.setStroename(model.getStore_name());
			builder.setStorefx(model.getCate_name());
			builder.setMoney("￥"+totalpay);
			builder.setPositiveButton("去评分", new android.content.DialogInterface.OnClickListener() {  
    					public void onClick(DialogInterface dialog, int which) {	
    						Intent intent=new Intent(PayMentActivity.this,CommentActivity.class);
    						intent.putExtra("id", orderid);
    						intent.putExtra("name", model.getStore_name());
    						startActivity(intent);
    						dialog.dismiss();
    						finish();
    					}
    				});  
			 builder.setNegativeButton("去抢红包", new android.content.DialogInterface.OnClickListener() {  
 					public void onClick(DialogInterface dialog, int which) {
 						// Both callers pass red_id as text, and "0" means there is no red packet
 						// to open.
 						if(!redid.equals("0")){	
 					       Intent  intent=new Intent(PayMentActivity.this,RedListActivity.class);
        				   startActivity(intent);
 						}else{
 							ToastUtil.toastNeeded("您的消费金额未达到抢红包条件！");
 						}
 						dialog.dismiss();
 						finish();
 					}
 				});  
			 builder.create(false).show();
			}
	 //生成订单
	  private void PostPayMent(String did,String consume_total,String discount,final String pay_mode,String is_balance,String payment_pswd){
		  // pay_mode is final because the response callback reads it. A successful response with
		  // code 1 starts the chosen external payment, and code 2 finishes at once. On failure,
		  // 301 opens the login dialog and other codes go to PassError.
		  Map<String, String> map = new HashMap<String, String>();
		  map.put("did", did);
		  map.put("consume_total", consume_total);
		  map.put("discount", discount);
		  map.put("pay_mode", pay_mode);
		  map.put("is_balance", is_balance);
		  map.put("payment_pswd", payment_pswd);
	   	  String  url="order/payment";
		  NetUtils.RequestNetWorking(url, map, new NetUtils.OnResponseListener() {
															
											@Override
											public void onResponse(JSONObject jsonObject) throws Exception{
												// code is read before success is checked because
												// both branches use it.
												int code=jsonObject.getInt("code");
										if(jsonObject.getBoolean("success")){
											if(code==1){
											JSONObject  data=jsonObject.getJSONObject("data");
										     if("1".equals(pay_mode)){
											   //支付宝支付
										     String alipay=data.getString("alipay");
                                             // Stored before Pay_ALI starts so the handler can
                                             // confirm this order when the SDK returns.
                                             pay_sn=data.getString("pay_sn");
                                    	     Pay_ALI(alipay);
                                    		
											}else if("2".equals(pay_mode)){
											//微信支付
											JSONObject  order=data.getJSONObject("order");
                                              pay_sn=data.getString("pay_sn");
                                              // Each value is committed through the token's editor
                                              // before PayWX finishes this activity, so it
                                              // outlives the activity.
                                              MyRequestQueue.token.edit().putString("pay_sn", pay_sn).commit();
                                              MyRequestQueue.token.edit().putString("ordermomney", totalpay).commit();
                                              MyRequestQueue.token.edit().putString("orderOrRech", "0").commit();
                                              PayWX(order);
											}
										   }else if(code==2){
											 //全余额支付回调
											   JSONObject json=jsonObject.getJSONObject("data");
											   // Here red_id arrives as an int. A nonzero value
											   // claims the packet before the dialog is shown.
											   int red_id=json.getInt("red_id");
											   String orderid=json.getString("id");
											   if(red_id!=0){
												   RequestRed(red_id+"");  
											   }
											   showPaysuccess(orderid, red_id+"");
											   
											   // Both broadcasts go out after a full balance
											   // payment, as they do after a confirmed external
											   // payment.
											   sendBroadcast(new Intent("com.nordevia.quanchenguser.updatlogin"));
											   
											    sendBroadcast(new Intent("com.nordevia.quanchenguser.updatemoney"));
											}
										   }
										 else {
											if(code==301){
												CommonUtil.showLoginDialog(PayMentActivity.this);
												
											 }
											else{
												PassError(jsonObject.getString("output"),code);
											}
										}
										// Runs after any response, success or not, and re-enables
										// the button after 500 ms.
										new Handler().postDelayed(new Runnable() {
											
											@Override
											public void run() {
												paypage_pay.setEnabled(true);
											}
										}, 500);
									  }
								  }, new NetUtils.OnErrorListener() {
					
									@Override
									public void onErrorResponse(Exception e) {
									paypage_pay.setEnabled(true);
									ToastUtil.toastNeeded("当前网络状态异常或服务器异常");
									}
								});	
			}
	  //判断账户余额支付方式
	  private void RequestStatus(){
			
			// Status 1 opens the password popup, status 2 sends the user to set a password, and
			// code 301 opens the login screen.
			String url = "pay_info/account_status";
			NetUtils.RequestNetWorking(url, null, new  NetUtils.OnResponseListener() {
					
						@Override
						public void onResponse(JSONObject jsonObject) throws Exception{
							int code=jsonObject.getInt("code");
				     		String output=jsonObject.getString("output");
						
						if(jsonObject.getBoolean("success")){
							
						if(code==1){
							JSONObject  json = jsonObject.getJSONObject("data");
							int status =json.getInt("status");
							if(status==1){
								//有支付密码
							    ShowPassInputPopupWindow(BALANCE);
							}else if(status==2){
								//没有支付密码
								Toast.makeText(PayMentActivity.this, "使用余额支付，请先设定支付密码", Toast.LENGTH_SHORT).show();
								Intent  intent=new Intent(PayMentActivity.this,SetPaymentPasswordActivity.class);
								startActivity(intent);
								
							}
						}							
					}else{
						if(code==301){
							Intent intent=new Intent(PayMentActivity.this,LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_bottom_no);
						}else{
							ToastUtil.toastNeeded(output);
						}
					}
						// The button comes back after 500 ms even while the password popup is
						// still open.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
							paypage_pay.setEnabled(true);	
							}
						}, 500);
				   }
		       }, new NetUtils.OnErrorListener() {

						@Override
						public void onErrorResponse(Exception e) {
							paypage_pay.setEnabled(true);
							ToastUtil.toastNeeded(NORDEVIA.ERROR_NETWORK);
						}
					});
		}
	  //获取支付状态
		private void RequestPayResult(String order_id){
	    	// order_id is the pay_sn from the order response.
	    	Map<String, String>  map=new HashMap<String, String>();
	    	map.put("order_id", order_id);
	    	String  url="order/order_status";
	    	 NetUtils.RequestNetWorking(url, map, new  NetUtils.OnResponseListener() {
			
					  @Override
					  public void onResponse(JSONObject jsonObject) throws Exception{
						 int code=jsonObject.getInt("code");
						if(jsonObject.getBoolean("success")){
							if(code==1){
							   JSONObject data=jsonObject.getJSONObject("data");
							   String status=data.getString("status");
							   // Status "1" claims any red packet, sends the broadcasts and shows
							   // the success dialog. Status "0" toasts, then finishes after 1300
							   // ms. Any other status, and any failed response, changes nothing on
							   // screen.
							   if("1".equals(status)){
								  //支付成功
								   String redid=data.getString("red_id");
								   String orderid=data.getString("id");
                                   if(!redid.equals("0")){
								   RequestRed(redid);  
								   }
                                   sendBroadcast(new Intent("com.nordevia.quanchenguser.updatlogin"));
								   
								    sendBroadcast(new Intent("com.nordevia.quanchenguser.updatemoney"));
                                   showPaysuccess(orderid, redid);
							   }else if("0".equals(status)){
								   Toast.makeText(PayMentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
								 
                                    new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
										finish();
										}
									}, 1300);
                                    
							   }
							}
						}
					  }
				}, new NetUtils.OnErrorListener() {
					
					@Override
					public void onErrorResponse(Exception e) {
						ToastUtil.toastNeeded(NORDEVIA.ERROR_NETWORK);
					}
				});
	    }
		
		
		//领取红包
		private void RequestRed(String id) {
			// Network availability is checked before the request. A successful reply is ignored,
			// and only request errors show a toast.
			if (!NetUtils.isNetworkAvailable(getApplicationContext())) { // 先检查网络状态
				Toast.makeText(this, getResources().getString(R.string.networktital),Toast.LENGTH_SHORT).show();
			} else {
			    Map<String, String> map = new HashMap<>();
				map.put("red_id", id);
				String url = "red/send_red";
			    NetUtils.RequestNetWorking(url, map, new NetUtils.OnResponseListener() {
					@Override
					public void onResponse(JSONObject jsonObject) throws Exception{
						if (jsonObject.getBoolean("success")) {
                           
						} 					
					}
				},new NetUtils.OnErrorListener() {
					@Override
					public void onErrorResponse(Exception e) {
						ToastUtil.toastNeeded(NORDEVIA.ERROR_NETWORK);
					}
				});
			}
		}
}
