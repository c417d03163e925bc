/*
 * Shows the list of chat sessions read from a local database, and sends each row tap to a chat
 * screen and each long press to a delete dialog. Buttons open the group, broadcast, user and SMS
 * screens. A receiver for the chat-message action requeries the cursor and redraws the list; the
 * delete dialog sends that same action after removing one session. Row avatars load
 * asynchronously: the row position is stored as the view tag, and the scroll state locks or
 * unlocks the loader. When a group is created, the result is stored, a group message is saved
 * locally and one packet is sent to each member.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.DB_DATA_OP;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.SyncImageLoader;
import com.LorreTix.utils.TimeRender;
import com.LorreTix.utils.Xmpp_MsgBody;
import com.LorreTix.utils.xmppsetting;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class xmpp_client extends Activity {

	private final static String THIS_FILE = "xmpp_client";
	/**
	 * Shared debounce timestamp for every button, every dialog button and the back key. A tap
	 * within 800 ms of the last accepted one is ignored. Because the back key reads the same
	 * value, a back press within 2000 ms of an accepted tap goes straight to the close broadcast
	 * without the toast.
	 */
	private long frist_press = 0;

	/**
	 * 12-hour pattern with an AM/PM marker, so a stored time of 14:05:00 is shown as 02:05 PM.
	 */
	private DateFormat formatter_show = new SimpleDateFormat("dd/MM/yy hh:mm a");

	/**
	 * Starts as this activity and is replaced by the parent when the activity is embedded in
	 * another one; onBackPressed checks whether it is SipHome.
	 */
	private Activity contextToBindTo = this;

	/**
	 * Null when the database could not be opened or the query gave no cursor. Its monitor guards
	 * requery and notify calls against each other.
	 */
	Xmpp_Client_CursorAdapter xmppclient_inst = null;
	private DBAdapter database = null;
	private PreferencesProviderWrapper ProviderWrappe;

	String getchatlocaluser = "";

	ListView xmpp_client_manager_listview = null;
	Cursor cursor = null;

	/**
	 * Refreshed in onResume; bindView removes this prefix from a number before a second phonebook
	 * lookup.
	 */
	String g_countrycode = "";

	public static Intent recorderplayerintent = null;

	/**
	 * Needs at least one digit, so an empty string gives false: "85212" matches, "+852" does not.
	 */
	private boolean isDigit(String strNum) {

		Pattern pattern = Pattern.compile("[0-9]{1,}");
		Matcher matcher = pattern.matcher((CharSequence) strNum);
		return matcher.matches();

	}

	public void showPopup(View v) {

	}

	/**
	 * Unlike isDigit, the pattern allows zero digits, so "" gives true; null gives false.
	 */
	private boolean isNumber(String value) {
		return value == null ? false : Pattern.compile("[0-9]*").matcher(value)
				.matches();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Parsing with a ParsePosition returns null instead of throwing when the text does not fit the
	 * pattern, and any text after the seconds field is ignored.
	 */
	private static Date strToDateLong(String strDate) {
		if (strDate == null) {
			return null;
		}

		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		ParsePosition pos = new ParsePosition(0);

		return formatter.parse(strDate, pos);

	}

	SyncImageLoader syncImageLoader;

	/**
	 * The list view and the image loader are set up before the database is opened. If opening
	 * throws, the method returns early, so the receiver, adapter and all click listeners stay
	 * unset.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.xmpp_client);

		// The parent is non-null when this activity is hosted inside another activity.
		if (getParent() != null)
			contextToBindTo = getParent();

		ProviderWrappe = new PreferencesProviderWrapper(this);
		ProviderWrappe.getPreferenceStringValue("username", "none");

		xmpp_client_manager_listview = (ListView) findViewById(R.id.xmpp_chat_listview);
		
		xmpp_client_manager_listview.setOnScrollListener(onScrollListener);

		syncImageLoader = new SyncImageLoader(this);
		if (database == null)
			database = new DBAdapter(this);

		try {
			database.open();
		} catch (SQLException e) {
			database = null;
			return;
		}

		// Any broadcast of this action, including the one sent by the delete dialog, refreshes the
		// list through the receiver.
		registerReceiver(xmpp_client_Receiver, new IntentFilter(
				"com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE"));

		registerForContextMenu(xmpp_client_manager_listview);

		// The handlers below read the cursor by fixed column index: 1 name, 3 date, 4 last text,
		// 17 unread count, 18 group flag, 20 number. These indexes must match the query's column
		// order.
		if (database != null && database.isOpen()) {
			cursor = database.Getchatsessonsbynumber();
			// A managed cursor is deactivated and requeried along with the activity lifecycle.
			if (cursor != null)
				startManagingCursor(cursor);

			if (cursor != null) {
				xmppclient_inst = new Xmpp_Client_CursorAdapter(this, cursor);

				synchronized (xmppclient_inst) {
					xmpp_client_manager_listview.setAdapter(xmppclient_inst);
				}
			}

		}
		// Flag stays 1 while this list exists and is reset to 0 in onDestroy.
		DB_DATA_OP.have_chat_session = 1;
		Log.d(THIS_FILE, "onCreate xmppclient_inst :");

		// Opens the chat for the tapped row. The displayed name is resolved again through the
		// phonebook when it is not all digits, and the shown text is used when the lookup returns
		// null.
		xmpp_client_manager_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.d(THIS_FILE, "onListItemClick position:"
								+ position + " id:" + id + " View:" + view);

						TextView sendname = (TextView) view
								.findViewById(R.id.user_chat_user_name);

						Intent Intent_show_chat_session = new Intent(
								xmpp_client.this, chat_session.class);

						Bundle b = new Bundle();
						String username_t = sendname.getText().toString()
								.trim();

						if (username_t == null) {
							Log.d(THIS_FILE, "onListItemClick username_t:"
									+ username_t);
							return;
						}

						if (!isNumber(username_t))
							username_t = GetPhoneBook
									.GetuernameBynumber(username_t);

						if (username_t == null)
							username_t = sendname.getText().toString().trim();

						b.putString("sendname", username_t);

						String isgroup = "";
						String usernumber = "";
						// Positions at or past the adapter count leave both values empty. A null
						// group flag is treated as "0", that is, not a group.
						if (position < xmppclient_inst.getCount()) {
							Cursor cursor = xmppclient_inst.getCursor();
							cursor.moveToPosition(position);
							usernumber = cursor.getString(20);
							isgroup = cursor.getString(18);
							if (isgroup == null)
								isgroup = "0";
						}
						b.putString("isgroup", isgroup);

						// group chats carry no single number
						if (isgroup != null && !isgroup.equalsIgnoreCase("1"))
							b.putString("usernumber", usernumber);

						Intent_show_chat_session.putExtras(b);

						startActivity(Intent_show_chat_session);
					}
				});
		// Shows the delete dialog placed at the pressed row.
		xmpp_client_manager_listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						Log.d(THIS_FILE,
								"setOnItemLongClickListener position:"
										+ position + " id:" + id + " View:"
										+ view);

						TextView sendname = (TextView) view
								.findViewById(R.id.user_chat_user_name);

						int[] location = new int[2];
						// The row's window coordinates become the dialog's offsets below, so the
						// dialog opens over the pressed row.
						view.getLocationInWindow(location);

						String isgroup = "";
						String sendnumber = "";
						if (position < xmppclient_inst.getCount()) {
							Cursor cursor = xmppclient_inst.getCursor();
							cursor.moveToPosition(position);
							isgroup = cursor.getString(18);
							if (isgroup == null)
								isgroup = "0";

							sendnumber = cursor.getString(20);
							if (sendnumber == null)
								sendnumber = "";

						}

						CallSessionDel cd = new CallSessionDel(
								xmpp_client.this, sendname.getText().toString(),
								isgroup, sendnumber);

						Window window = cd.getWindow();
						// With TOP|LEFT gravity, lp.x and lp.y are read as offsets from the
						// window's top-left corner.
						window.setGravity(Gravity.TOP | Gravity.LEFT);

						WindowManager.LayoutParams lp = window.getAttributes();

						Log.d(THIS_FILE,
								"setOnItemLongClickListener x:" + location[0]
										+ " Y:" + location[1]);

						lp.x = location[0];
						lp.y = location[1];
						window.setAttributes(lp);

						cd.show();

						Log.d(THIS_FILE,
								"setOnItemLongClickListener :" + view);
						// Returning true consumes the press, so the item click listener does not
						// also fire.
						return true;
					}

				});
		Button xmpp_chat_group = (Button) findViewById(R.id.xmpp_chat_group);

		xmpp_chat_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (System.currentTimeMillis() - frist_press < 800) {
					return;
				}

				frist_press = System.currentTimeMillis();

				// Request code 100 is the one onActivityResult checks for a created group.
				startActivityForResult(new Intent(xmpp_client.this,
						groupchat.class), 100);

			}
		});

		Button xmpp_chat_broadcast = (Button) findViewById(R.id.xmpp_chat_broadcast);
		xmpp_chat_broadcast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (System.currentTimeMillis() - frist_press < 800) {
					return;
				}

				frist_press = System.currentTimeMillis();

				startActivity(new Intent(xmpp_client.this, xmppBroadcast.class));

			}
		});

		ImageButton xmpp_chat_gotouser = (ImageButton) findViewById(R.id.xmpp_chat_gotouser);
		xmpp_chat_gotouser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (System.currentTimeMillis() - frist_press < 800) {
					return;
				}

				frist_press = System.currentTimeMillis();

				startActivity(new Intent(xmpp_client.this,
						select_chat_user.class));

			}
		});

		ImageView more_img = (ImageView) findViewById(R.id.more_img);
		more_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (System.currentTimeMillis() - frist_press < 800) {
					return;
				}

				frist_press = System.currentTimeMillis();

				startActivity(new Intent(xmpp_client.this,
						select_sms_chat.class));
			}
		});

	}

	@Override
	protected void onPause() {
		try {
			if (recorderplayerintent != null) {
				Log.d(THIS_FILE,
						"onPause chat_is_on :" + chat_session.chat_is_on);
				int chat_is_on = chat_session.chat_is_on;
			}

		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}

		super.onPause();
	}

	/**
	 * Hides the home SMS badge and requeries, so sessions stored while paused show up. The country
	 * code is reloaded here for bindView.
	 */
	@Override
	protected void onResume() {
		if (xmppclient_inst != null) {
			if (SipHome.badge_sms != null)
				SipHome.badge_sms.hide();

			synchronized (xmppclient_inst) {
				xmppclient_inst.getCursor().requery();
				xmppclient_inst.notifyDataSetChanged();
			}
		}

		g_countrycode = ProviderWrappe.getPreferenceStringValue("countrycode",
				"");

		super.onResume();
	}

	/**
	 * Clears the session flag and closes the database.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.i(THIS_FILE, "onDestroy ");
		DB_DATA_OP.have_chat_session = 0;

		if (database != null) {
			database.close();
			database = null;
		}
		// The receiver is not registered when onCreate returned early after a failed open, and
		// unregistering an unknown receiver throws, hence the try.
		try {
			unregisterReceiver(xmpp_client_Receiver);
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}
	}

	private BroadcastReceiver xmpp_client_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// refresh the session list when chat messages change
			if (database != null && database.isOpen()) {
				if (xmppclient_inst != null) {
					synchronized (xmppclient_inst) {
						Log.d(THIS_FILE, " xmpp_client_Receiver "
								+ "notifyDataSetChanged");
						xmppclient_inst.getCursor().requery();
						xmppclient_inst.notifyDataSetChanged();
					}
				}
			}

			Log.d(THIS_FILE, " xmpp_client_Receiver ");
		}
	};

	/**
	 * Binds one session row per cursor row, reading columns by fixed index.
	 */
	class Xmpp_Client_CursorAdapter extends CursorAdapter {

		public Xmpp_Client_CursorAdapter(Context context, Cursor c) {
			super(context, c);

			Log.d(THIS_FILE, "Xmpp_Client_CursorAdapter :" + xmppclient_inst);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView user_chat_user_name = (TextView) view
					.findViewById(R.id.user_chat_user_name);
			String name = cursor.getString(1);
			String number1 = cursor.getString(20);
			// The reserved sender "systemadmin" is shown under the app's name; that replaced name
			// is also part of the image key below.
			if (name != null && name.equalsIgnoreCase("systemadmin"))
				name = getResources().getString(R.string.app_name);

			if (name == null || !isDigit(name)) {
				user_chat_user_name.setText(name);

			} else {
				// Example: with country code "852" and no phonebook match for "85291234567", the
				// prefix is removed and "91234567" is looked up; if that fails too, the raw number
				// is shown.
				String namestr = GetPhoneBook.GetuernameBynumber(name);

				if (namestr == null) {
					int start = name.indexOf(g_countrycode);

					if (start == 0) {
						namestr = GetPhoneBook.GetuernameBynumber(name
								.substring(start + g_countrycode.length()));
					}
				}

				if (namestr == null)
					namestr = name;

				user_chat_user_name.setText(namestr);

			}

			TextView user_chat_unread_account = (TextView) view
					.findViewById(R.id.user_chat_unread_account);

			TextView user_chat_last_message = (TextView) view
					.findViewById(R.id.user_chat_last_message);

			String message_text = cursor.getString(4);

			user_chat_last_message.setText(message_text);

			TextView user_chat_message_date = (TextView) view
					.findViewById(R.id.user_chat_message_date);

			String message_date = cursor.getString(3);

			String unread_account = cursor.getString(17);

			Log.d(THIS_FILE, "Xmpp_Client_CursorAdapter unread_account :"
					+ unread_account + " number1:" + number1);

			// The unread badge is shown only for a count above zero and hidden otherwise.
			if (unread_account != null && Integer.parseInt(unread_account) > 0) {
				user_chat_unread_account.setText("" + unread_account);
				user_chat_unread_account.setVisibility(View.VISIBLE);
			} else {
				user_chat_unread_account.setVisibility(View.GONE);
			}

			// A date that parses is shown with formatter_show; otherwise the raw stored text is
			// shown unchanged.
			Date date_t = strToDateLong(message_date);

			if (date_t != null) {
				DateUtils.formatDateRange(xmpp_client.this,
						date_t.getTime(), date_t.getTime(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_12HOUR);

				message_date = (formatter_show.format(date_t));
				message_date = message_date.toString();
			}

			user_chat_message_date.setText(message_date);

			Log.d(THIS_FILE, "bindView  :" + number1);
			// The position tag lets the image listener find this row later. A row recycled to
			// another position has a new tag, so a late image for the old position finds no view
			// and is dropped.
			view.setTag(cursor.getPosition());

			// The loader key joins the number, "[vsc]" and the displayed name, with the position
			// passed along for the callback.
			syncImageLoader.loadImage(cursor.getPosition(), number1 + "[vsc]"
					+ name, imageLoadListener);

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// LayoutInflater avoids us having to handle View creation ourselves

			LinearLayout view = (LinearLayout) ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.xmpp_chat_item, null);

			Log.d(THIS_FILE, "newView  :" + cursor);

			return view;
		}
	}

	/**
	 * The first back press, or one more than 2000 ms after the last, shows a toast and is
	 * consumed. A second press within that window broadcasts the close-stack action. Other keys go
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (System.currentTimeMillis() - frist_press > 2000) {
				frist_press = System.currentTimeMillis();

				String press_again = xmpp_client.this.getResources().getString(
						R.string.press_back_key);
				Toast.makeText(this, press_again, Toast.LENGTH_SHORT).show();

				return true;
			}

			Intent closeIntent = new Intent(
					"com.LorreTix.phone.ACTION_CLOSE_SIP_STACK");

			sendBroadcast(closeIntent);
			handled = true;
		}
		if (!handled) {
			return super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * When hosted in SipHome, back is passed to it, then the service held by SipHome.serviceIntent
	 * is stopped and the reference cleared; otherwise the activity just finishes.
	 */
	@Override
	public void onBackPressed() {
		if (contextToBindTo != null && contextToBindTo instanceof SipHome) {
			((SipHome) contextToBindTo).onBackPressed();
			
			if (SipHome.serviceIntent != null) {
				stopService(SipHome.serviceIntent);
			}
			SipHome.serviceIntent = null;
		} else {
			finish();
		}
	}

	/**
	 * Three-button dialog to delete one session, delete all sessions, or cancel. It shares the
	 * activity's debounce timestamp.
	 */
	private class CallSessionDel extends Dialog {
		private Button btn_vsc_del_one = null;
		private Button btn_vsc_del_all = null;
		private Button btn_vsc_cancel = null;
		private String Sendname = "";
		private String sendnumber = "";

		String isgroup = "";

		public CallSessionDel(Context context, String Sendname, String isgroup,
				String sendnumber) {
			super(context);
			this.Sendname = Sendname;
			this.isgroup = isgroup;
			this.sendnumber = sendnumber;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			setContentView(R.layout.callsessiondel);

			btn_vsc_del_one = (Button) findViewById(R.id.callsessiondelone);
			btn_vsc_del_all = (Button) findViewById(R.id.callsessiondelall);
			btn_vsc_cancel = (Button) findViewById(R.id.callsessiondelcancel);

			btn_vsc_del_one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (System.currentTimeMillis() - frist_press < 800) {
						return;
					}

					frist_press = System.currentTimeMillis();

					if (database != null && database.isOpen()) {
						if (xmppclient_inst != null) {
							synchronized (xmppclient_inst) {
								// Removes history both by displayed name and by number, then
								// broadcasts the chat-message action so the receiver requeries and
								// refreshes the list.
								database.deleteOneUserhistory(Sendname);
								database.deleteOneUserhistorybynumber(sendnumber);

								Intent intent_notify = new Intent(
										"com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE");
								intent_notify.putExtra("notify", "notify-change");
								sendBroadcast(intent_notify);
							}

						}
					}
					CallSessionDel.this.dismiss();

				}
			});

			btn_vsc_del_all.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (System.currentTimeMillis() - frist_press < 800) {
						return;
					}

					frist_press = System.currentTimeMillis();

					if (database != null && database.isOpen()) {
						if (xmppclient_inst != null) {
							synchronized (xmppclient_inst) {
								// Deleting everything requeries the adapter's cursor directly
								// instead of going through the broadcast.
								database.deleteAllchathistorys();
								xmppclient_inst.getCursor().requery();
							}
						}
					}
					CallSessionDel.this.dismiss();

				}
			});

			btn_vsc_cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CallSessionDel.this.dismiss();
				}

			});

		}
	}

	/**
	 * Shadows Activity.RESULT_OK, so the group screen must return exactly 20 for its result to be
	 * handled.
	 */
	private static final int RESULT_OK = 20;

	/**
	 * Handles the group screen's result. It needs a chat login, a nonzero account and a non-empty
	 * group name, number list and name list; when any is missing it returns before anything is
	 * stored or sent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 100 && resultCode == RESULT_OK) {

			String getchatlocaluser = ProviderWrappe.getChatLogin();

			// "none" is the value meaning no chat login exists, so nothing is stored or sent.
			if (getchatlocaluser.equalsIgnoreCase("none")
					|| getchatlocaluser == null)
				return;

			Bundle b = data.getExtras();

			if (b != null) {
				String groupname = b.getString("groupname");
				String usernumber = b.getString("usernumber");
				String username = b.getString("username");
				String thumbnailurl = b.getString("thumbnailurl");

				int account = b.getInt("account", 0);

				Log.d(THIS_FILE, "usernumber:" + usernumber);
				Log.d(THIS_FILE, "username:" + username);
				Log.d(THIS_FILE, "account:" + account);
				Log.d(groupname, "account:" + groupname);

				if (account == 0 || groupname == null || groupname.length() == 0)
					return;

				if (usernumber == null || usernumber.length() == 0)
					return;

				if (username == null || username.length() == 0)
					return;
				ContentValues cv = null;
				cv = DB_DATA_OP.ValuesForGroupInfo(groupname, username,
						usernumber);

				if (cv != null && database != null && database.isOpen()) {
					database.InsertGroupInfo(cv);
				}

				String SendMsg = getResources().getString(R.string.send_group_msg);
				SendMsg += groupname;

				// Numbers are split on commas and names on semicolons. The loop stops at the
				// shorter list, so "111,222" with "A;B;C" sends two packets.
				String[] array = usernumber.split(",");
				String[] arrayname = username.split(";");

				int i = 0;
				String groupinfo;
				// Stored before sending (all packets share its id), so the server's ack finds the row.
				String msgid = chat_session.newMsgId();
				Bitmap phoneicon = BitmapFactory.decodeResource(getResources(),
						R.drawable.group1);
				SaveMsgGroupToDb(SendMsg, msgid, null, groupname, phoneicon,
						getchatlocaluser);
				for (i = 0; i < array.length && i < arrayname.length; i++) {
					Log.d(THIS_FILE, "usernumber:" + array[i] + " username:"
							+ arrayname[i]);

					HashMap<String, Object> map = new HashMap<String, Object>();

					// The group info depends only on the number list and the local login, so every
					// member receives the same string.
					if (usernumber.indexOf(getchatlocaluser) < 0)
						groupinfo = "name[" + groupname + "]member["
								+ usernumber + getchatlocaluser + "]";
					else
						groupinfo = "name[" + groupname + "]member["
								+ usernumber + "]";

					map.put("subject", "10"); // 10 for group
					map.put("groupname", groupname);
					map.put("groupinfo", groupinfo);

					map.put("msgid", msgid);

					if (thumbnailurl != null && thumbnailurl.length() > 0)
						map.put("thumbnailurl", thumbnailurl);

					xmppsetting.sendPacket_Voice_Msg(array[i],
							SendMsg, "10", map);

				}

				// The member count recorded is the number of comma-separated numbers, even when
				// fewer names were given.
				database.updategroupmembernumber(msgid, array.length);

				// An icon passed back by the group screen becomes the stored group icon.
				Bitmap bitmap_Thumb = (Bitmap) b.getParcelable("usericon");
				if (bitmap_Thumb != null)
					database.updateGroupIcon(groupname, bitmap_Thumb);

				if (xmppclient_inst != null) 
					xmppclient_inst.notifyDataSetChanged();

			}

		}

	}

	/**
	 * Saves one outgoing ("O") group message as a session history row: group flag "1", unread
	 * count "0", the group name as the send number and the local login as sender. It returns 0 in
	 * every case.
	 */
	int SaveMsgGroupToDb(String SendMsg, String msgid, Bitmap thumbnailjpg,
			String sendername, Bitmap phoneicon, String msgfrom) {
		Log.d(THIS_FILE, "SaveMsgToDb SendMsg:" + SendMsg);

		Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();

		String sendernamefromphonebook = null;
		String updateindicator = "B";
		String msgrec = null;
		String groupowner = null;
		String celldisplaytype = null;
		String actualfilesize = null;
		String geolocation = null;

		String thumbnailurl = null;

		// The timestamp layout comes from a string resource, so it can differ by locale.
		String datettimeformat = getResources().getString(
				R.string.xmpp_chat_datetime_format);

		sendXmpp_body.FillBody(sendername, "O",
				TimeRender.getDate(datettimeformat), SendMsg, "10",
				sendernamefromphonebook, updateindicator, msgid, msgrec,
				groupowner, thumbnailurl, thumbnailjpg, celldisplaytype,
				actualfilesize, geolocation, phoneicon);

		// should clean last message acc
		sendXmpp_body.setUnreadmsgacc("0");

		sendXmpp_body.setIsgroup("1");
		sendXmpp_body.setMsgfrom(msgfrom);
		sendXmpp_body.setSendnumber(sendername);

		ContentValues cv = DB_DATA_OP.ChatValuesForChatSessiomHistory(this,
				SendMsg, sendername, "O", phoneicon,
				TimeRender.getDate(datettimeformat), sendXmpp_body, "OUTGOING");

		if (cv != null) {
			database.insertchathistory(cv);
		}

		return 0;
	}

	/**
	 * Puts a loaded avatar into the row whose tag equals the position. A null bitmap shows the
	 * all-contacts icon and an error shows the default contact icon. Positions with no visible row
	 * are ignored.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(Integer t, Bitmap drawable) {

			View view = xmpp_client_manager_listview.findViewWithTag(t);
			Log.d(THIS_FILE, "imageLoadListener drawable:" + drawable);
			if (view != null) {

				if (drawable != null) {
					ImageView iv = ((ImageView) view
							.findViewById(R.id.user_chat_icon));
					iv.setImageBitmap(drawable);

				} else {
					ImageView iv = ((ImageView) view
							.findViewById(R.id.user_chat_icon));
					iv.setImageResource(R.drawable.all_contact_icon);
				}

			}
		}

		@Override
		public void onError(Integer t) {
			View view = xmpp_client_manager_listview.findViewWithTag(t);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.user_chat_icon);
				iv.setImageResource(R.drawable.contact_default_icon);
			}
		}
	};

	/**
	 * Builds sample chat history values.
	 */
	public ContentValues ChatValuesForChatHistory(Context context) {
		ContentValues cv = new ContentValues();
		cv.clear();

		// The buffer is sized from available() and filled by one read call; the bytes are stored
		// as the thumbnail blob. On an IOException the thumbnail key is left out but the other
		// values are still set.
		InputStream in = getResources().openRawResource(
				R.drawable.contact_default_icon);
		try {
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			cv.put(chathistory.THUMBNAILJPG, buffer);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		cv.put(chathistory.INOUT, "I");
		cv.put(chathistory.SENDERNAME, "85255501234");
		cv.put(chathistory.UNREADMSGACC, "1");
		cv.put(chathistory.MESSAGETEXT, "demo test chat");
		cv.put(chathistory.DATETIME,
				"2009-12-23T14:25" );

		return cv;
	}

	/**
	 * Limits the loader to the visible rows, then resumes it. The last index is clamped to
	 * count-1, so visible rows 5 to 12 with 10 items load only 5 to 9.
	 */
	public void loadImage() {

		int start = xmpp_client_manager_listview.getFirstVisiblePosition();
		int end = xmpp_client_manager_listview.getLastVisiblePosition();
		if (end >= xmppclient_inst.getCount()) {
			end = xmppclient_inst.getCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		syncImageLoader.unlock();
	}

	/**
	 * Flinging and touch scrolling lock the loader so no avatars load mid-scroll; going idle loads
	 * the now visible range.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				Log.d(THIS_FILE, "SCROLL_STATE_FLING");
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				Log.d(THIS_FILE, "SCROLL_STATE_IDLE");
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			default:
				break;
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
}
