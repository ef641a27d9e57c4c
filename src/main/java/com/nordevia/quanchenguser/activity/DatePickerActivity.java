/*
 * Registers a Hyphenate chat message listener and writes details of incoming messages, receipts
 * and status changes into textView34. Tapping textView34 posts a local notification. The listener
 * is added at the end of initListener and removed in onDestroy. Its callbacks are not tied to the
 * main thread, so each callback passes its text through show, which posts the update to the UI
 * thread. Tapping the notification fires the broadcast PendingIntent built in initview, aimed at
 * NotificationReceiver, and every notification uses the same id, so a new one replaces the
 * previous one.
 */
package com.nordevia.quanchenguser.activity;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.service.NotificationReceiver;

import java.util.List;

public class DatePickerActivity extends BaseActivity {
    private ImageView btn_back;
    private TextView titlename;
	/**
	 * Broadcast PendingIntent with request code 0 and no flags; setNotification attaches it as the
	 * content intent.
	 */
	PendingIntent pd;
	private   TextView textView34;
	   /**
	    * Kept in a field so onDestroy can unregister the same instance.
	    */
	   EMMessageListener msgListener;
	   NotificationManager nm;
	/**
	 * Fixed notification id; because every notify call uses it, only one of these notifications is
	 * shown at a time.
	 */
	private   int Notification_ID_BASE = 110;
	private Notification baseNF;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datapicker);
        initview();
        initListener();
    }

    private void initview() {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Intent intent =new Intent(this, NotificationReceiver.class);
		// Built here, before any click, so setNotification always has a non-null content intent.
		pd=PendingIntent.getBroadcast(this, 0, intent, 0 );
        textView34 = (TextView) findViewById(R.id.textView34);
        btn_back = (ImageView) findViewById(R.id.goback);
        titlename = (TextView) findViewById(R.id.titlename);
        titlename.setText("..");

    }

    private void initListener() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        textView34.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNotification("红包来了", "一瞧全城送红包了", "快抢啊");
            }
        });
        msgListener = new EMMessageListener() {

            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                //收到消息
                EMMessage message =messages.get(0);
                // Only the first message of each batch is read. If any of the six custom
                // attributes is missing, getStringAttribute throws HyphenateException, the catch
                // block swallows it, and nothing is displayed.
                try {
                  String   red_id = message.getStringAttribute("red_id");
                  String   nickname = message.getStringAttribute("nickname");
                 String    avatar = message.getStringAttribute("avatar");
                  String   store_name = message.getStringAttribute("store_name");
                    String  logo_img = message.getStringAttribute("logo_img");
                    String  red_time = message.getStringAttribute("red_time");
                    // Appends each attribute value on its own line after the message body.
                    show("收到消息"+message.getBody().toString()+ "------\n"+red_id+"\n"+nickname+"\n"+avatar+"\n"+store_name+"\n"+logo_img+"\n"+red_time+"\n");
                } catch (HyphenateException e) {
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                //收到透传消息
                show("收到透传消息"+messages.get(0).getBody().toString());
            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages) {
                //收到已读回执
                show("收到已读回执"+messages.get(0).getBody().toString());
            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> message) {
                //收到已送达回执
                show("收到已送达回执"+message.get(0).getBody().toString());
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                //消息状态变动
                show("消息状态变动"+message.getBody().toString());
            }
        };

        // The listener stays registered for the life of the activity, until onDestroy.
        EMClient.getInstance().chatManager().addMessageListener(msgListener);
    }

	/**
	 * Shows the text in textView34 on the UI thread; the SDK calls the listener on its own thread.
	 */
	private void show(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				textView34.setText(text);
			}
		});
	}

	/**
	 * Notification.Builder.build and setPriority need API level 16, which this annotation declares
	 * for the method.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setNotification(String ticker, String title,
								 String content) {
		baseNF  = new Notification.Builder(DatePickerActivity.this).setContentTitle(title)
				.setContentText(content)
				.setTicker(ticker)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setContentIntent(pd)
				.setAutoCancel(true)
				.setOngoing(false)
				.setDefaults(Notification.DEFAULT_VIBRATE)
				.setSmallIcon(R.mipmap.gold_star).build();

		// Reusing the same id updates or replaces any earlier notification posted from this
		// screen.
		nm.notify(Notification_ID_BASE, baseNF);
	}
    @Override
    protected void onDestroy() {
        // The listener created in initListener is unregistered here, so the SDK stops calling back
        // into a destroyed activity.
        super.onDestroy();

//移除消息监听
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
    }
}
