/*
 * Reads every phone number from the contacts provider once in onCreate into the contacts list,
 * which backs the ContactAdapter rows. Tapping a row's add button posts that number to
 * user_friend/add_friend through NetUtils with the login fields. The response handler then updates
 * the same list and refreshes the adapter.
 */
package com.nordevia.quanchenguser.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.quanchenguser.R;
import com.nordevia.quanchenguser.Utils.NetUtils;
import com.nordevia.quanchenguser.Utils.ToastUtil;
import com.nordevia.quanchenguser.common.BaseActivity;
import com.nordevia.quanchenguser.common.NORDEVIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通讯录好友: lists the phone's contacts (READ_CONTACTS is granted by FriendAddActivity) and sends a
 * friend request to a contact's number, as FriendSearchActivity does for a search result.
 */
public class FriendContactsActivity extends BaseActivity {
	private ListView listView;
	private ContactAdapter adapter;
	/** Each entry is {name, phone}. */
	private List<String[]> contacts = new ArrayList<String[]>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_contacts);
		((TextView) findViewById(R.id.titlename)).setText("通讯录好友");
		((ImageView) findViewById(R.id.goback)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.contacts_list);
		listView.setEmptyView(findViewById(R.id.contacts_empty));
		// Contacts are loaded on the main thread before the adapter is set; if nothing is loaded,
		// the contacts_empty view shows instead.
		loadContacts();
		adapter = new ContactAdapter();
		listView.setAdapter(adapter);
	}

	private void loadContacts() {
		// Column 0 is the display name and column 1 the number, sorted by name; a contact with
		// several numbers gives one row per number.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME);
		// A null cursor leaves the list empty.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null) {
					continue;
				}
				// "138 1234-5678" is sent as 13812345678
				contacts.add(new String[]{cursor.getString(0), number.replaceAll("[^0-9+]", "")});
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * The row is removed on success and on a server rejection. On a network error it stays, so the
	 * request can be sent again.
	 */
	private void SendAddFriend(final String[] contact) {
		Map<String, String> request = new HashMap<String, String>();
		request.put("invite_code_or_phone", contact[1]);
		NetUtils.RequestNetWorking("user_friend/add_friend", request, new NetUtils.OnResponseListener() {
			@Override
			public void onResponse(JSONObject jsonObject) throws Exception {
				// A reply without success fails getBoolean, which NetUtils routes to the error
				// listener, so the row stays.
				if (jsonObject.getBoolean("success")) {
					ToastUtil.toastNeeded("请求已发送");
				} else {
					ToastUtil.toastNeeded(jsonObject.getString("output"));
				}
				// Arrays compare by identity, so this removes exactly the tapped entry; a second
				// reply for the same entry removes nothing.
				contacts.remove(contact);
				adapter.notifyDataSetChanged();
			}
		}, new NetUtils.OnErrorListener() {
			@Override
			public void onErrorResponse(Exception e) {
				ToastUtil.toastNeeded(NORDEVIA.ERROR_NETWORK);
			}
		});
	}

	class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound in full, a new click listener included, so a row never
			// sends another position's contact.
			View view = convertView != null ? convertView
					: View.inflate(FriendContactsActivity.this, R.layout.listitem_contact, null);
			// The final entry, not the position, is captured at each bind, so the request uses
			// this contact even if the list changes.
			final String[] contact = contacts.get(position);
			((TextView) view.findViewById(R.id.contact_name)).setText(contact[0]);
			((TextView) view.findViewById(R.id.contact_phone)).setText(contact[1]);
			view.findViewById(R.id.contact_add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SendAddFriend(contact);
				}
			});
			return view;
		}
	}
}
