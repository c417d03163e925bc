/*
 * Shows the call history as two lists the user can switch between, all calls and missed calls
 * only, each a cursor adapter over the local call-log database. Setup is deferred: onCreate posts
 * a 50 ms runnable that creates the two image loaders, builds the views and adapters, opens the
 * database, registers two broadcast receivers and binds the HTTP data service. Each row's bindView
 * turns the stored SIP address into a bare number and a display name, then asks its image loader
 * for a contact picture, which comes back through a listener keyed by list position. Tapping a row
 * opens Call_Process_Dialog, which asks the service for a call rate and shows the reply;
 * long-pressing opens CallSessionDel to delete entries. One timestamp, frist_press, throttles
 * broadcasts, clicks and deletions alike.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.DB_DATA_OP;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.SyncImageLoader;
import com.LorreTix.utils.SyncImageLoader.OnImageLoadListener;
import com.LorreTix.utils.drawimagetools;
import com.LorreTix.utils.httpgetdataserver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The list views, adapters, image loaders and the open DBAdapter are all assigned during the
 * posted init runnable rather than in onCreate, so any code that can run earlier has to tolerate
 * them being null; the receivers are registered in that same runnable, after the adapters exist.
 */
public class call_history_log extends Activity {
	/**
	 * Message codes shared with the bound httpgetdataserver: 1 and 2 register and unregister this
	 * client's reply Messenger, 3 carries a request (arg1 is the request id, obj the argument
	 * array), and 4 is the reply type that httpClientHandler_contact handles.
	 */
	static final int MSG_REGISTER_CLIENT = 1;
	static final int MSG_UNREGISTER_CLIENT = 2;
	static final int MSG_SET_INT_VALUE = 3;
	static final int MSG_SET_STRING_VALUE = 4;

	private final String THIS_FILE = "call_history_log";

	PreferencesProviderWrapper cfprefProviderWrapper;

	/**
	 * Last values reported by the onScroll callback installed in setrecently_history.
	 */
	int currentFirstVisibleItem;
	int currentVisibleItemCount;
	int currentTotalItemCount;

	/**
	 * Row date pattern: day/month/two-digit year, then a 12-hour hour with minutes and an AM/PM
	 * marker.
	 */
	private DateFormat formatter_show = new SimpleDateFormat("dd/MM/yy hh:mm a");
	private Drawable drawableIncoming;
	private Drawable drawableOutgoing;
	private Drawable drawableMissed;
	private Drawable drawableOutgoingConnect;
	/**
	 * Created and opened in SetRecently_listEvent and closed in onDestroy; the receiver, both
	 * image listeners and both dialogs use it, and the image listeners and favourites code also
	 * check isOpen before querying.
	 */
	private DBAdapter databasecalllog = null;

	/**
	 * The most recently created call-options dialog; the rate reply for request 1005 writes into
	 * its call_process_rate view, so it must be assigned before show() triggers the rate request.
	 */
	Call_Process_Dialog cd = null;

	LinearLayout dialer_pan_transfer_liner;
	CallLogsCursorAdapter cad_recently_log_all = null;
	CallLogsMissCursorAdapter cad_recently_log_miss = null;

	Button history_all = null;
	Button history_miss = null;
	ListView recently_list_view_all = null;
	ListView recently_list_view_miss = null;

	/**
	 * A single millisecond timestamp used as a debounce by several unrelated actions: the update
	 * broadcasts (2000 ms), the list item click and delete-one (800 ms) and row clicks (200 ms).
	 * Because it is shared, a row tap shortly after an update broadcast is also dropped.
	 */
	private long frist_press = 0;

	/**
	 * Dial prefix read from preferences; the missed-calls adapter strips it from stored SIP
	 * addresses in several combinations with leading zeros.
	 */
	String callprefix = "";

	/**
	 * Dispatches on the "type" extra of the home status broadcast. Two types refresh names and
	 * icons for a range of rows in one list, "calllog" and "misscall" just requery cursors, and
	 * every other type, including the ones this activity itself broadcasts on the same action, is
	 * logged and ignored.
	 */
	private BroadcastReceiver xmpp_chat_status_Receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String registerstatue = "";
			String type = "";

			getResources().getDrawable(R.drawable.ic_red);
			getResources().getDrawable(R.drawable.ic_green);
			getResources().getDrawable(R.drawable.blue2);

			type = intent.getStringExtra("type");
			registerstatue = intent.getStringExtra("registerstatue");
			if (type == null)
				return;

			// Refuses a second range update that arrives within 2 s of the previous accepted one
			// (or of any other action that set frist_press).
			if (type.equalsIgnoreCase("updaterecently_history_miss")) {

				if (System.currentTimeMillis() - frist_press < 2000) {
					return;
				}
				frist_press = System.currentTimeMillis();
				int start = intent.getIntExtra("start", 0);
				int end = intent.getIntExtra("end", 0);
				// The runnable is not posted anywhere; r.run() below executes it at once on the
				// receiver's thread, which for a receiver registered without a handler is the main
				// thread.
				Runnable r = new Runnable() {
					public void run() {
						if (cad_recently_log_miss == null) {
							return;
						}
						Cursor c = cad_recently_log_miss.getCursor();
						if (c != null && c.getCount() > 0) {
							Log.d(THIS_FILE, "updaterecently_history_miss start:" + start + " end:" + end);
							// Leaves without requerying when the range reaches past the cursor.
							// With 20 rows, start 5 and end 12 processes rows 5 through 12; end 20
							// returns here.
							if (start > c.getCount() || end >= c.getCount()) {
								return;
							}
							// A range needs start below end, so start 5 and end 5 processes
							// nothing, but unlike the return above it still falls through to the
							// requery.
							if (start >= 0 && end > 0 && end > start) {
								c.moveToPosition(start);
								for (int i = start; i <= end; i++) {
									int RowID = c.getInt(0);
									String number = c.getString(7);
									String cachedName = c.getString(1);
									String username = c.getString(11);
									String usernumber = c.getString(12);
									byte[] PHOTOICON = c.getBlob(14);
									// Rows whose columns 11, 12 and 14 are all filled are skipped;
									// the cursor is still advanced so its position stays equal to
									// i.
									if (username != null && usernumber != null && PHOTOICON != null) {
										c.moveToNext();
										continue;
									}
									Log.d(THIS_FILE, "number  " + number);
									Log.d(THIS_FILE, "cachedName  " + cachedName);
									if (number == null) {
										number = "";
									}
									String remoteContact = number;
									String Outcallnum;
									Log.d(THIS_FILE, "remoteContact  " + remoteContact);
									// Drops a "00" right after "sip:", so "sip:0044123@host"
									// becomes "sip:44123@host".
									remoteContact = remoteContact.replaceAll("sip:00", "sip:");

									number = remoteContact;
									// Takes the user part between "<sip:" and the following "@":
									// for "Bob" <sip:4412@host> this gives "4412". Without "<sip:"
									// the whole string is used as the number.
									int beginsqbaq = number.indexOf("<sip:", 0);
									String SIP_PROVIDER_DOMAIN = "@";
									if (beginsqbaq >= 0) {
										int endsqbaq = number.indexOf(SIP_PROVIDER_DOMAIN, beginsqbaq);
										Outcallnum = number.substring(beginsqbaq + "<sip:".length(), endsqbaq);
									}
									else {
										Outcallnum = number;
									}
									String phoneNumber = Outcallnum;
									if (phoneNumber == null) {
										phoneNumber = "";
									}
									// Removes every '+' so "+4412" and "4412" compare equal later.
									phoneNumber = phoneNumber.replaceAll("\\+", "");
									// With no cached name, the regex splits an optional quoted
									// display name (group 1) from the SIP user part (group 2); the
									// user part wins and the display name is used only when the
									// user part is empty. For "Bob" <sip:4412@host> group 2 is
									// "4412".
									if (TextUtils.isEmpty(cachedName)) {
										Pattern sipUriSpliter = Pattern
												.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
										Matcher m = sipUriSpliter.matcher(number);
										if (m.matches()) {
											if (!TextUtils.isEmpty(m.group(2))) {
												// SIP Username
												remoteContact = m.group(2);
											} else if (!TextUtils.isEmpty(m.group(1))) {
												// Display Name
												remoteContact = m.group(1);
											}
										}
									}
									else {
										remoteContact = cachedName;
									}
									// When no usable name was found, or the name is just the
									// number, the phone book is asked first and the call-log
									// database's GetusernameByname second, taking column 0 of its
									// first row.
									if (remoteContact == null || remoteContact.length() == 0
											|| remoteContact.equalsIgnoreCase(phoneNumber)) {
										remoteContact = GetPhoneBook.GetuernameBynumber(phoneNumber);
										if (databasecalllog != null) {
											if ((remoteContact == null || remoteContact.length() == 0 || remoteContact
													.equalsIgnoreCase(phoneNumber))) {
												Cursor c1 = databasecalllog.GetusernameByname(phoneNumber);
												if (c1 != null) {
													if (c1.getCount() > 0) {
														c1.moveToFirst();
														remoteContact = c1.getString(0);
														c1.getString(1);
														c1.getString(2);
													}
													c1.close();
												}
											}
										}
									}
									// Last fallback: show the number itself as the name.
									if(remoteContact==null){
										remoteContact=phoneNumber;
									}
									Log.d(THIS_FILE, "phoneNumber2  " + phoneNumber + " remoteContact2:" + remoteContact);
									// The picture is looked up by number first and by the resolved
									// name only if that finds nothing.
									Bitmap user_icon = DB_DATA_OP.getPhoneContactsBynumber(call_history_log.this,
											phoneNumber);

									if (user_icon == null) {
										user_icon = DB_DATA_OP.getPhoneContactsIconByname(call_history_log.this,
												remoteContact);
									}
									if (databasecalllog != null) {
										// Stores the resolved name, number and picture for row
										// RowID; the skip test above reads columns 11, 12 and 14
										// of the same rows.
										databasecalllog.updateCallHistory(RowID, remoteContact, phoneNumber, "", user_icon);
									}
									c.moveToNext();
								}
							}
						}
						// Requery and notify so the list redraws with whatever was written above.
						c = cad_recently_log_miss.getCursor();
						c.requery();
						cad_recently_log_miss.notifyDataSetChanged();
					}
				};
				r.run();
			}
			else if (type.equalsIgnoreCase("updaterecently_history_D")) {
				if (System.currentTimeMillis() - frist_press < 2000) {
					return;
				}
				frist_press = System.currentTimeMillis();
				int start = intent.getIntExtra("start", 0);
				int end = intent.getIntExtra("end", 0);
				Runnable r = new Runnable() {
					public void run() {
						if (cad_recently_log_all == null) {
							return;
						}
						Cursor c = cad_recently_log_all.getCursor();
						if (c != null && c.getCount() > 0) {
							Log.d(THIS_FILE, "updaterecently_history_D start:" + start + " end:" + end);
							if (start > c.getCount() || end >= c.getCount()) {
								return;
							}
							if (start >= 0 && end > 0 && end > start) {
								c.moveToPosition(start);
								for (int i = start; i <= end; i++) {
									int RowID = c.getInt(0);
									String number = c.getString(7);
									String cachedName = c.getString(1);
									String username = c.getString(11);
									String usernumber = c.getString(12);
									byte[] PHOTOICON = c.getBlob(14);
									if (username != null && usernumber != null && PHOTOICON != null) {
										c.moveToNext();
										continue;
									}
									Log.d(THIS_FILE, "number  " + number);
									Log.d(THIS_FILE, "cachedName  " + cachedName);
									if (number == null) {
										number = "";
									}
									String remoteContact = number;
									String Outcallnum;
									Log.d(THIS_FILE, "remoteContact  " + remoteContact);
									remoteContact = remoteContact.replaceAll("sip:00", "sip:");

									number = remoteContact;
									int beginsqbaq = number.indexOf("<sip:", 0);
									String SIP_PROVIDER_DOMAIN = "@";
									if (beginsqbaq >= 0) {
										int endsqbaq = number.indexOf(SIP_PROVIDER_DOMAIN, beginsqbaq);
										Outcallnum = number.substring(beginsqbaq + "<sip:".length(), endsqbaq);
									}
									else {
										Outcallnum = number;
									}
									String phoneNumber = Outcallnum;
									if (phoneNumber == null) {
										phoneNumber = "";
									}
									phoneNumber = phoneNumber.replaceAll("\\+", "");
									if (TextUtils.isEmpty(cachedName)) {
										Pattern sipUriSpliter = Pattern
												.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
										Matcher m = sipUriSpliter.matcher(number);
										if (m.matches()) {
											if (!TextUtils.isEmpty(m.group(2))) {
												// SIP Username
												remoteContact = m.group(2);
											} else if (!TextUtils.isEmpty(m.group(1))) {
												// Display Name
												remoteContact = m.group(1);
											}
										}
									}
									else {
										remoteContact = cachedName;
									}
									if (remoteContact == null || remoteContact.length() == 0
											|| remoteContact.equalsIgnoreCase(phoneNumber)) {
										remoteContact = GetPhoneBook.GetuernameBynumber(phoneNumber);
										if (databasecalllog != null) {
											if ((remoteContact == null || remoteContact.length() == 0 || remoteContact
													.equalsIgnoreCase(phoneNumber))) {
												Cursor c1 = databasecalllog.GetusernameByname(phoneNumber);
												if (c1 != null) {
													if (c1.getCount() > 0) {
														c1.moveToFirst();
														remoteContact = c1.getString(0);
														c1.getString(1);
														c1.getString(2);
													}
													c1.close();
												}
											}
										}
									}
									if(remoteContact==null){
										remoteContact=phoneNumber;
									}
									Log.d(THIS_FILE, "phoneNumber2  " + phoneNumber + " remoteContact2:" + remoteContact);
									Bitmap user_icon = DB_DATA_OP.getPhoneContactsBynumber(call_history_log.this,
											phoneNumber);
									
									if (user_icon == null) {
										user_icon = DB_DATA_OP.getPhoneContactsIconByname(call_history_log.this,
												remoteContact);
									}
									if (databasecalllog != null) {
										databasecalllog.updateCallHistory(RowID, remoteContact, phoneNumber, "", user_icon);
									}
									c.moveToNext();
								}
							}
						}
						c = cad_recently_log_all.getCursor();
						c.requery();
						cad_recently_log_all.notifyDataSetChanged();
					}
				};
				r.run();
			}
			else if (type.equalsIgnoreCase("calllog")) {
				if (recently_list_view_all != null) {
					CallLogsCursorAdapter cad = (CallLogsCursorAdapter) recently_list_view_all.getAdapter();
					if (cad != null) {
						Cursor c = cad.getCursor();
						c.requery();
					}
				}
			}
			else if (type.equalsIgnoreCase("misscall")) {

				if (recently_list_view_all != null) {
					CallLogsCursorAdapter cad = (CallLogsCursorAdapter) recently_list_view_all.getAdapter();
					if (cad != null) {
						Cursor c = cad.getCursor();
						c.requery();
					}
				}
				if (cad_recently_log_miss != null) {
					cad_recently_log_miss.getCursor().requery();
				}
			}
			else {
				Log.d(THIS_FILE, " xmpp_chat_status_Receiver registerstatue: " + registerstatue + " type:" + type);
				return;
			}
		}
	};

	// 关闭sip堆栈
	private BroadcastReceiver sip_close_stack_Receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (SipHome.loghandle != null) {
				SipHome.loghandle.interrupt();
				SipHome.loghandle.stopCatter();
				SipHome.loghandle = null;
			}
			Log.e(THIS_FILE, "sip_close_stack_Receiver clear_stack1:");
			onBackPressed();
			disconnectAndQuit();
		}
	};

	/**
	 * Only the layout and preferences are set up here; everything else runs from the runnable that
	 * PostHandlerDialer_init posts 50 ms later on mHandler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_history_log);

		cfprefProviderWrapper = new PreferencesProviderWrapper(this);
		PostHandlerDialer_init(1);

	}

	/**
	 * Broadcasts on the same action xmpp_chat_status_Receiver listens to, with "type" and "action"
	 * both set to the given action and the visible row range in "start" and "end".
	 */
	int SendNotifShow_UpdateVscPhoneBook(String action, int start, int end) {
		Log.d(THIS_FILE, "SendNotifShow_UpdateVscPhoneBook action:" + action);
		Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("type", action);
		intent.putExtra("action", action);
		intent.putExtra("start", start);
		intent.putExtra("end", end);
		sendBroadcast(intent);
		return 0;
	}

	/**
	 * Installs a scroll listener that, once scrolling stops, asks for a name and icon refresh of
	 * the visible all-calls rows through the broadcast above. A ListView keeps a single scroll
	 * listener, so calling this replaces onScrollListener_callhistory_all and its image loading,
	 * and vice versa.
	 */
	void setrecently_history() {
		recently_list_view_all.setOnScrollListener(new OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				currentFirstVisibleItem = firstVisibleItem;
				currentVisibleItemCount = visibleItemCount;
				currentTotalItemCount = totalItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					int listviewposion = view.getFirstVisiblePosition();
					int listviewTopposion = view.getChildAt(0).getTop();
					int listviewlastposion = view.getLastVisiblePosition();

					Log.d(THIS_FILE, "SCROLL_STATE_IDLE scrollState:" + scrollState + " listviewposion:"
							+ listviewposion + " listviewlastposion:" + listviewlastposion + " listviewTopposion:"
							+ listviewTopposion);
					SendNotifShow_UpdateVscPhoneBook("updaterecently_history_D", listviewposion, listviewlastposion);
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
					Log.d(THIS_FILE, "SCROLL_STATE_FLING scrollState:" + scrollState);
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					int listviewposion = view.getFirstVisiblePosition();
					int listviewTopposion = view.getChildAt(0).getTop();
					int listviewlastposion = view.getLastVisiblePosition();
					Log.d(THIS_FILE, "SCROLL_STATE_TOUCH_SCROLL scrollState:" + scrollState + " listviewposion:"
							+ listviewposion + " listviewlastposion:" + listviewlastposion + " listviewTopposion:"
							+ listviewTopposion);
				}
			}
		});
	}

	/**
	 * Finds both lists, loads the call-type icons that both adapters' bindView use, opens the
	 * database and attaches the adapters with their scroll and click listeners. The drawables must
	 * be loaded before the adapters start binding rows.
	 */
	int SetRecently_listEvent() {
		recently_list_view_all = (ListView) findViewById(R.id.history_lv_all);
		recently_list_view_miss = (ListView) findViewById(R.id.history_lv_miss);
		registerForContextMenu(recently_list_view_all);

		drawableIncoming = getResources().getDrawable(R.drawable.ic_call_log_list_incoming_call);
		drawableOutgoing = getResources().getDrawable(R.drawable.ic_call_log_list_outgoing_call);
		drawableMissed = getResources().getDrawable(R.drawable.ic_call_log_list_missed_call);
		drawableOutgoingConnect = getResources().getDrawable(R.drawable.ic_call_log_list_outgoing_call_conn);

		if (databasecalllog == null) {
			databasecalllog = new DBAdapter(call_history_log.this);
		}
		// A failed open is only logged; the queries below still run on the adapter.
		try {
			databasecalllog.open();
		} catch (SQLException e) {
			Log.e(THIS_FILE, "database SQLException  ....:" + e.getMessage());
		}
		Cursor cursor = databasecalllog.getAllCallLogs();
		if (cursor != null) {
			startManagingCursor(cursor);
		}
		Cursor cursor1 = databasecalllog.getAllMissCallLogs();
		cad_recently_log_miss = new CallLogsMissCursorAdapter(this, cursor1);

		cad_recently_log_all = new CallLogsCursorAdapter(this, cursor);
		recently_list_view_miss.setAdapter(cad_recently_log_miss);
		recently_list_view_all.setAdapter(cad_recently_log_all);
		// The scroll listeners drive lazy picture loading: pause while moving, load the visible
		// range when idle.
		recently_list_view_all.setOnScrollListener(onScrollListener_callhistory_all);
		recently_list_view_miss.setOnScrollListener(onScrollListener_callhistory_miss);
		// Opens its own DBAdapter and fetches the row by arg3, the row id that the cursor adapter
		// reports for the clicked item, then opens the call-options dialog with the resolved
		// contact as both name and number.
		recently_list_view_all.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				DBAdapter database = new DBAdapter(call_history_log.this);

				try {
					database.open();
				} catch (SQLException e) {
					Log.e(THIS_FILE, "database SQLException  ....:" + e.getMessage());
					return;
				}
				Log.i(THIS_FILE, "Getting info from " + arg3);
				Cursor logCursor = database.getCallLog((int) arg3);

				if (logCursor != null) {
					if (logCursor.moveToFirst()) {
						String number = logCursor.getString(7);
						logCursor.getLong(5);
						logCursor.getLong(4);
						logCursor.getInt(8);
						String cachedName = logCursor.getString(1);
						if (number == null) {
							number = "";
						}
						if (TextUtils.isEmpty(cachedName)) {
							Pattern sipUriSpliter = Pattern
									.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
							Matcher m = sipUriSpliter.matcher(number);
							if (m.matches()) {
								if (!TextUtils.isEmpty(m.group(2))) {
									// SIP Username
									m.group(2);
								} else if (!TextUtils.isEmpty(m.group(1))) {
									// Display Name
									m.group(1);
								}
							}
						}
						int beginsqbaq = number.indexOf("<sip:", 0);
						if (beginsqbaq >= 0) {
							int endsqbaq = number.indexOf("@", beginsqbaq);
							number.substring(beginsqbaq + "<sip:".length(), endsqbaq);
						}

						if (number == null) {
							number = "";
						}

						String remoteContact = number;

						// Same name resolution as the adapters: cached name first, otherwise the
						// SIP user part or display name parsed from the stored address.
						if (TextUtils.isEmpty(cachedName)) {
							Pattern sipUriSpliter = Pattern
									.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
							Matcher m = sipUriSpliter.matcher(number);
							if (m.matches()) {
								if (!TextUtils.isEmpty(m.group(2))) {
									// SIP Username
									remoteContact = m.group(2);
								} else if (!TextUtils.isEmpty(m.group(1))) {
									// Display Name
									remoteContact = m.group(1);
								}
							}
						}
						else {
							remoteContact = cachedName;
						}

						// 800 ms debounce against repeated taps, shared with the other users of
						// frist_press.
						if (System.currentTimeMillis() - frist_press < 800) {
							return;
						}
						frist_press = System.currentTimeMillis();
						cd = new Call_Process_Dialog(call_history_log.this, remoteContact,
								remoteContact);
						cd.show();

					}
					logCursor.close();
				}
				database.close();
				Log.d(THIS_FILE, "recently_list_view_all");
			}
		});

		return 0;
	}

	/**
	 * Wires the two tab buttons, which show one list, hide the other and swap the button
	 * backgrounds, then builds the lists. The button handlers use adapters that are only assigned
	 * by SetRecently_listEvent at the end of this method.
	 */
	private void initView() {
		history_all = (Button) findViewById(R.id.history_all);
		history_miss = (Button) findViewById(R.id.history_miss);
		history_all.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				recently_list_view_all.setVisibility(View.VISIBLE);
				recently_list_view_miss.setVisibility(View.GONE);
				cad_recently_log_all.notifyDataSetChanged();
				history_all.setBackgroundResource(R.drawable.contact_light_left_bg);
				history_miss.setBackgroundResource(R.drawable.contact_def_right_bg);
			}
		});
		history_miss.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				recently_list_view_miss.setVisibility(View.VISIBLE);
				recently_list_view_all.setVisibility(View.GONE);
				cad_recently_log_miss.notifyDataSetChanged();
				history_miss.setBackgroundResource(R.drawable.contact_allvsc_list);
				history_all.setBackgroundResource(R.drawable.cantact_def_bg);
			}
		});

		SetRecently_listEvent();
	}

	/**
	 * The two unregisterReceiver calls and the unbind share one try block, so an exception from an
	 * earlier call skips the ones after it; the database is closed outside the try either way.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(xmpp_chat_status_Receiver);
			unregisterReceiver(sip_close_stack_Receiver);
			doUnbindhttpgetService();
		} catch (Exception e) {
			Log.e(THIS_FILE, "Not possible to unregister ", e);
		}

		if (databasecalllog != null) {
			databasecalllog.close();
		}
		Log.d(THIS_FILE, "--- DIALER DESTROYED ---");
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Announces that the SIP service can be stopped, sets result code 100 and then kills the app's
	 * own process; the broadcast comes first because killProcess on its own pid ends the process.
	 */
	private void disconnectAndQuit() {
		Log.d(THIS_FILE, "True disconnection...");

		Intent it = new Intent("com.LorreTix.service.ACTION_SIP_CAN_BE_STOPPED");
		sendBroadcast(it);
		Intent intent = getIntent();
		setResult(100, intent);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		finish();
	}

	/**
	 * Builds a translucent OK/Cancel dialog from r_okcanceldialogview with the alert title and
	 * exit message; OK runs the back-and-quit sequence, Cancel only dismisses.
	 */
	private void showCustomMessage(String pTitle) {

		final Dialog lDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.r_okcanceldialogview);
		String Alert_string = getResources().getString(R.string.Alert_string);
		String getok = getResources().getString(R.string.ok_btn);
		String getcancel = getResources().getString(R.string.cancel_btn);
		String message1 = getResources().getString(R.string.exit_string);

		((TextView) lDialog.findViewById(R.id.dialog_title)).setText(Alert_string);
		((TextView) lDialog.findViewById(R.id.dialog_message)).setText(message1);
		((Button) lDialog.findViewById(R.id.ok)).setText(getok);
		((Button) lDialog.findViewById(R.id.cancel)).setText(getcancel);

		((Button) lDialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});
		((Button) lDialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				onBackPressed();
				disconnectAndQuit();
				lDialog.dismiss();
			}
		});
		lDialog.show();
	}

	/**
	 * Kills every running process whose name contains this app's process name, for example a
	 * ":remote" process beside the main one, skipping the exact main name in the loop and then
	 * killing the current process last.
	 */
	private void killall(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> AppProcessInfos = activityManager.getRunningAppProcesses();
		String currpressname = context.getApplicationInfo().processName;
		for (RunningAppProcessInfo AppProcessInfo : AppProcessInfos) {
			if (AppProcessInfo.processName.indexOf(currpressname) != -1) {
				Log.e(THIS_FILE, "now processName:" + AppProcessInfo.processName + " id:" + AppProcessInfo.pid);
				if (!AppProcessInfo.processName.equals(currpressname)) {
					android.os.Process.killProcess(AppProcessInfo.pid);
				}
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Asks listeners of the home status action to reload the phone book ("Sendphonebook" with
	 * loadphonebase "1").
	 */
	int SendNotifToHome_phonebook_onloud_change(String action) {
		// 联系人已处理
		Log.d(THIS_FILE, "SendNotifToHome_phonebook_onloud_change send phone book notify");
		Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("type", "Sendphonebook");
		intent.putExtra("loadphonebase", "1");
		intent.putExtra("action", action);
		sendBroadcast(intent);
		return 0;
	}

	/**
	 * The image loaders are created before initView because the adapters built there call
	 * loadImage from bindView; the receivers are registered afterwards, once the adapters they
	 * touch exist.
	 */
	void Init_Dialer_data() {

		syncImageLoader_all = new SyncImageLoader(call_history_log.this);
		syncImageLoader_miss = new SyncImageLoader(call_history_log.this);

		initView();
		registerReceiver(xmpp_chat_status_Receiver, new IntentFilter("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME"));
		registerReceiver(sip_close_stack_Receiver, new IntentFilter("com.LorreTix.phone.ACTION_CLOSE_SIP_STACK"));

		callprefix = cfprefProviderWrapper.getPreferenceStringValue("callprefix", "");
	}

	/**
	 * Posts the real initialization and the service bind 50 ms later on the main looper, so they
	 * run after onCreate has returned.
	 */
	void PostHandlerDialer_init(int msgid) {
		Message message = new Message();
		message.what = msgid;
		Runnable r = new Runnable() {
			public void run() {
				Init_Dialer_data();
				doBindhttpgetService();
			}
		};
		mHandler.postDelayed(r, 50);
	}

	/**
	 * Rereads the dial prefix that the missed-calls adapter strips.
	 */
	void Set_Dialer_Resume_data() {
		callprefix = cfprefProviderWrapper.getPreferenceStringValue("callprefix", "");
	}

	/**
	 * Sends an empty message to mHandler, whose handleMessage ignores every code.
	 */
	void SendHandlerMsg(int msgid) {
		Message message = new Message();
		message.what = msgid;
		mHandler.sendMessage(message);
	}

	/**
	 * Used as the target for the delayed init post; handleMessage has no cases, so any message
	 * sent to it is dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	/**
	 * True only when the whole string is one or more ASCII digits: "4412" matches, "" and "+4412"
	 * do not.
	 */
	private boolean isDigit(String strNum) {
		Pattern pattern = Pattern.compile("[0-9]{1,}");
		Matcher matcher = pattern.matcher(strNum);
		return matcher.matches();
	}

	/**
	 * One loader per list; each request is keyed by list position and answered through that list's
	 * OnImageLoadListener.
	 */
	SyncImageLoader syncImageLoader_all;
	SyncImageLoader syncImageLoader_miss;

	/**
	 * Receives a picture for list position t. The row is found again by its tag, which bindView
	 * sets to the cursor position, so a row that has scrolled away or been rebound is not found
	 * and the result is dropped.
	 */
	OnImageLoadListener imageLoadListener_callhistory_all = new OnImageLoadListener() {

		public void onImageLoad(Integer t, Bitmap drawable) {
			View view = recently_list_view_all.findViewWithTag(t);
			if (view != null) {
				RecentCallsListItemViews tagView = new RecentCallsListItemViews();
				tagView.user_icon = (ImageView) view.findViewById(R.id.user_icon);
				tagView.line1View = (TextView) view.findViewById(R.id.line1);
				tagView.numberView = (TextView) view.findViewById(R.id.number);
				tagView.call_type_txt = (Button) view.findViewById(R.id.call_type_txt);
				tagView.call_dution = (TextView) view.findViewById(R.id.call_dution);

				if (drawable != null) {
					tagView.user_icon.setBackgroundDrawable(new BitmapDrawable(getResources(), drawable));
				}
				final Cursor cursor = cad_recently_log_all.getCursor();
				if (cursor != null) {
					Log.d("call_history_log", "imageLoadListener_callhistory_all getCount :" + cursor.getCount()
							+ " t:" + t);
					// The position may be stale after a requery shrank the cursor, so anything
					// outside 0..count-1 is ignored.
					if (t >= cursor.getCount() || t < 0) {
						return;
					}
					else {
						cursor.moveToPosition(t);
						cursor.getString(7);
						cursor.getString(1);

						tagView.call_type_txt.setClickable(false);
						// Formats the stored duration in seconds as mm:ss with each part padded to
						// two digits: 45 gives "00:45", 125 gives "02:05", and 3725 gives "62:05"
						// because minutes are not wrapped into hours. Nothing is shown for zero or
						// when SipHome.support_hihi is non-zero.
						long duration = cursor.getLong(4);
						if (duration > 0 && SipHome.support_hihi == 0) {
							long sec = (duration % 60);
							long mut = (duration / 60);
							String strsec = sec + "";
							String strmut = mut + "";
							if (sec == 0) {
								strsec = "00";
							}
							else if (sec < 10) {
								strsec = "0" + sec;
							}
							if (mut == 0) {
								strmut = "00";
							}
							else if (mut < 10) {
								strmut = "0" + strmut;
							}
							tagView.call_dution.setVisibility(View.VISIBLE);
							tagView.call_dution.setText(strmut + ":" + strsec);
						}
						tagView.numberView.getText().toString();
						String phonename = tagView.line1View.getText().toString();

						// If the first line is still only digits, meaning no name was resolved,
						// the database is asked for a name; on a hit the digits move to the number
						// line and the name takes the first line.
						if (phonename != null && phonename.length() > 0 && isDigit(phonename)
								&& databasecalllog != null && databasecalllog.isOpen()) {
							Cursor c1 = databasecalllog.GetusernameByname(phonename);
							if (c1 != null) {
								if (c1.getCount() > 0) {
									c1.moveToFirst();
									String getusername = c1.getString(0);

									tagView.numberView.setText(phonename);
									tagView.line1View.setText(getusername);

								}
								c1.close();
							}
						}
					}
				}
			}
		}

		// On failure the row's contactIcon gets the default contact picture.
		public void onError(Integer t) {
			View view = recently_list_view_all.findViewWithTag(t);
			if (view != null) {
				ImageView mpictimageicon = (ImageView) view.findViewById(R.id.contactIcon);
				mpictimageicon.setBackgroundResource(R.drawable.contact_default_icon);
			}
		}

	};

	/**
	 * While the finger drags or the list flings, the loader is locked; when scrolling stops, the
	 * visible range is passed to it and it is unlocked.
	 */
	OnScrollListener onScrollListener_callhistory_all = new OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				Log.d("call_history_log", "SCROLL_STATE_IDLE");
				loadImage_callhistory_all();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader_all.lock();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				Log.d("call_history_log", "SCROLL_STATE_FLING");
				syncImageLoader_all.lock();
				break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Clamps the last visible position to the adapter's last row: with 10 rows a reported 10
	 * becomes 9.
	 */
	public void loadImage_callhistory_all() {
		int start = recently_list_view_all.getFirstVisiblePosition();
		int end = recently_list_view_all.getLastVisiblePosition();
		if (end >= cad_recently_log_all.getCount()) {
			end = cad_recently_log_all.getCount() - 1;
		}
		syncImageLoader_all.setLoadLimit(start, end);
		syncImageLoader_all.unlock();

	}

	/**
	 * Same behaviour as the all-calls listener, bound to the missed-calls list, adapter and
	 * loader.
	 */
	OnImageLoadListener imageLoadListener_callhistory_miss = new OnImageLoadListener() {

		public void onImageLoad(Integer t, Bitmap drawable) {
			View view = recently_list_view_miss.findViewWithTag(t);
			if (view != null) {
				RecentCallsListItemViews tagView = new RecentCallsListItemViews();
				tagView.user_icon = (ImageView) view.findViewById(R.id.user_icon);
				tagView.line1View = (TextView) view.findViewById(R.id.line1);
				tagView.numberView = (TextView) view.findViewById(R.id.number);
				tagView.call_type_txt = (Button) view.findViewById(R.id.call_type_txt);
				tagView.call_dution = (TextView) view.findViewById(R.id.call_dution);

				if (drawable != null) {
					tagView.user_icon.setBackgroundDrawable(new BitmapDrawable(getResources(), drawable));
				}
				final Cursor cursor = cad_recently_log_miss.getCursor();
				if (cursor != null) {
					Log.d("call_history_log", "imageLoadListener_callhistory_miss getCount :" + cursor.getCount()
							+ " t:" + t);
					if (t >= cursor.getCount() || t < 0) {
						return;
					}
					else {
						cursor.moveToPosition(t);
						cursor.getString(7);
						cursor.getString(1);

						tagView.call_type_txt.setClickable(false);
						long duration = cursor.getLong(4);
						if (duration > 0 && SipHome.support_hihi == 0) {
							long sec = (duration % 60);
							long mut = (duration / 60);
							String strsec = sec + "";
							String strmut = mut + "";
							if (sec == 0) {
								strsec = "00";
							}
							else if (sec < 10) {
								strsec = "0" + sec;
							}
							if (mut == 0) {
								strmut = "00";
							}
							else if (mut < 10) {
								strmut = "0" + strmut;
							}

							tagView.call_dution.setVisibility(View.VISIBLE);
							tagView.call_dution.setText(strmut + ":" + strsec);
						}
						tagView.numberView.getText().toString();
						String phonename = tagView.line1View.getText().toString();

						if (phonename != null && phonename.length() > 0 && isDigit(phonename)
								&& databasecalllog != null && databasecalllog.isOpen()) {
							Cursor c1 = databasecalllog.GetusernameByname(phonename);
							if (c1 != null) {
								if (c1.getCount() > 0) {
									c1.moveToFirst();
									String getusername = c1.getString(0);

									tagView.numberView.setText(phonename);
									tagView.line1View.setText(getusername);

								}
								c1.close();
							}
						}
					}
				}
			}
		}

		public void onError(Integer t) {
			View view = recently_list_view_miss.findViewWithTag(t);
			if (view != null) {
				ImageView mpictimageicon = (ImageView) view.findViewById(R.id.contactIcon);
				mpictimageicon.setBackgroundResource(R.drawable.contact_default_icon);
			}
		}

	};

	OnScrollListener onScrollListener_callhistory_miss = new OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				Log.d("call_history_log", "SCROLL_STATE_IDLE");
				loadImage_callhistory_miss();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader_miss.lock();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				Log.d("call_history_log", "SCROLL_STATE_FLING");
				syncImageLoader_miss.lock();
				break;
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	public void loadImage_callhistory_miss() {
		int start = recently_list_view_miss.getFirstVisiblePosition();
		int end = recently_list_view_miss.getLastVisiblePosition();
		if (end >= cad_recently_log_miss.getCount()) {
			end = cad_recently_log_miss.getCount() - 1;
		}
		syncImageLoader_miss.setLoadLimit(start, end);
		syncImageLoader_miss.unlock();

	}

	/**
	 * Builds the five request fields (URL resource, username defaulting to "none", country code,
	 * destination, SSO token) and sends request 1005 only when a username is stored. An empty or
	 * null destination returns at once, and the request is dropped if the service is not yet
	 * connected.
	 */
	void GetRateReq(String Desnumber) {

		if (Desnumber == null || Desnumber.length() == 0) {
			return;
		}
		String[] getarr = new String[5];
		getarr[0] = getResources().getString(R.string.httpurl_str);
		cfprefProviderWrapper.getPreferenceStringValue("username");
		String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username", "none");
		getarr[1] = getUserName;
		cfprefProviderWrapper.getPreferenceStringValue("password", "");
		String countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode", "");
		getarr[2] = countrycode;
		getarr[3] = Desnumber;
		String SSOToken = cfprefProviderWrapper.getPreferenceStringValue("SSOToken", "");
		getarr[4] = SSOToken;

		if (!getUserName.equalsIgnoreCase("none")) {
			sendMessageToService(1005, getarr);
		}

	}

	/**
	 * Row binding for the missed-calls list. Compared with CallLogsCursorAdapter it strips many
	 * more dial prefixes, removes a leading "133" from the number, has no alternating background
	 * and opens CallSessionDel in missed-call mode.
	 */
	class CallLogsMissCursorAdapter extends ResourceCursorAdapter implements View.OnClickListener {

		public CallLogsMissCursorAdapter(Context context, Cursor c) {
			super(context, R.layout.recentlycall_fordialer, c);
		}

		/**
		 * Builds a fresh holder of child views on every bind rather than keeping it in the tag,
		 * because the tag holds the cursor position that the image listener searches for.
		 */
		@Override
		public void bindView(View view, Context context, final Cursor cursor) {
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (LinearLayout) vi.inflate(R.layout.recentlycall_fordialer, null);
			}
			final RecentCallsListItemViews tagView = new RecentCallsListItemViews();
			if (view != null) {
				tagView.user_icon = (ImageView) view.findViewById(R.id.user_icon);
				tagView.line1View = (TextView) view.findViewById(R.id.line1);
				tagView.numberView = (TextView) view.findViewById(R.id.number);
				tagView.dateView = (TextView) view.findViewById(R.id.date);
				tagView.iconView = (ImageView) view.findViewById(R.id.call_type_icon);
				tagView.call_type_txt = (Button) view.findViewById(R.id.call_type_txt);
				tagView.call_dution = (TextView) view.findViewById(R.id.call_dution);
				tagView.show_details = (ImageButton) view.findViewById(R.id.show_details);
				tagView.db_index = (TextView) view.findViewById(R.id.db_index);

				view.setTag(cursor.getPosition());
				view.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						// db_index holds the row id as text, set from column 0 further down in
						// this same bind, so it is numeric by the time a long press can happen.
						String username = tagView.db_index.getText().toString().trim();
						int dblogid = -1;
						if (username != null) {
							dblogid = Integer.valueOf(username);
						}
						if (dblogid >= 0) {
							CallSessionDel cd = new CallSessionDel(call_history_log.this, dblogid, true);
							// Places the delete dialog at the pressed row: with top-left gravity,
							// x and y are offsets from the window's top-left corner, taken from
							// the row's location in its window.
							Window window = cd.getWindow();
							int[] location = new int[2];
							v.getLocationInWindow(location);
							window.setGravity(Gravity.TOP | Gravity.LEFT);
							WindowManager.LayoutParams lp = window.getAttributes();
							Log.d("call_history_log", "setOnItemLongClickListener x:" + location[0] + " Y:"
									+ location[1]);
							lp.x = location[0]; // 新位置X坐标
							lp.y = location[1];
							window.setAttributes(lp);
							cd.show();
						}
						return true;
					}
				});
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {

						String username = tagView.line1View.getText().toString().trim();
						String Outcallnum = tagView.numberView.getText().toString().trim();
						Log.d("call_history_log", "OnClickListener :username:" + username + " Outcallnum:"
								+ Outcallnum);
						// 200 ms debounce; the dialog receives the name and number exactly as
						// displayed in the row.
						if (System.currentTimeMillis() - frist_press < 200) {
							return;
						}
						frist_press = System.currentTimeMillis();
						cd = new Call_Process_Dialog(call_history_log.this, username, Outcallnum);
						cd.show();
					}
				});
			}
			// Read once per bind and captured by the details button listener: 2 is labelled
			// outgoing and every other value, including 3 for missed, incoming.
			int type = cursor.getInt(8);

			tagView.show_details.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String username = tagView.line1View.getText().toString().trim();
					String Outcallnum = tagView.numberView.getText().toString().trim();
					String datetime = tagView.dateView.getText().toString().trim();
					String call_dution = tagView.call_dution.getText().toString().trim();
					// The hint of db_index holds the recording path from column 10, set further
					// down in this bind, so it carries that value without another view.
					String record_path = tagView.db_index.getHint().toString();
					Intent savecontact = new Intent(call_history_log.this, briefint.class);
					savecontact.putExtra("username", username);
					savecontact.putExtra("Outcallnum", Outcallnum);
					savecontact.putExtra("datetime", datetime);
					savecontact.putExtra("call_dution", call_dution);
					savecontact.putExtra("record_path", record_path);
					if (type == 2) {
						savecontact.putExtra("calltype", getResources().getString(R.string.calltype_Ougoing));
					}
					else {
						savecontact.putExtra("calltype", getResources().getString(R.string.calltype_incoming));
					}
					startActivity(savecontact);
					Log.d("call_history_log", " True onClick..." + v);
				}
			});

			String number = cursor.getString(7);
			String cachedName = cursor.getString(1);
			Log.d("call_history_log", "number  " + number);
			Log.d("call_history_log", "cachedName  " + cachedName);
			if (number == null) {
				number = "";
			}

			String Outcallnum;
			String remoteContact = number;
			Log.d("call_history_log", "remoteContact  " + remoteContact);
			if (remoteContact == null) {
				remoteContact = "";
			}
			// Strips dial prefixes after "sip:", specific ones first. Order matters: with prefix
			// "7", "sip:00047123@h" loses "sip:00047" and becomes "sip:123@h", whereas running the
			// plain "sip:00" rule first would leave "sip:047123@h". callprefix is spliced into a
			// regular expression, so characters such as '.' or '+' in it act as regex operators.
			int n = remoteContact.indexOf("sip:00055-");
			if (n >= 0) { // true
				remoteContact = remoteContact.replaceAll("sip:00055-", "sip:");
			}
			n = remoteContact.indexOf("sip:00051-");
			if (n >= 0) { // true
				remoteContact = remoteContact.replaceAll("sip:00051-", "sip:");
			}
			n = remoteContact.indexOf("sip:00" + callprefix);
			if (n >= 0) { // true
				remoteContact = remoteContact.replaceAll("sip:00" + callprefix, "sip:");
			}
			// 过滤 0004115
			n = remoteContact.indexOf("sip:0004" + callprefix);
			if (n >= 0) { // true
				remoteContact = remoteContact.replaceAll("sip:0004" + callprefix, "sip:");
			}
			n = remoteContact.indexOf("sip:0004");
			if (n >= 0) { // true
				remoteContact = remoteContact.replaceAll("sip:0004", "sip:");
			}
			// 过滤 00115
			n = remoteContact.indexOf("sip:0001" + callprefix);
			if (n >= 0) { // true
				remoteContact = remoteContact.replaceAll("sip:0001" + callprefix, "sip:");
			}
			n = remoteContact.indexOf("sip:00");
			if (n >= 0) { // true
				remoteContact = remoteContact.replaceAll("sip:00", "sip:");
			}
			n = remoteContact.indexOf("sip:" + callprefix);
			if (n >= 0) { // true
				remoteContact = remoteContact.replaceAll("sip:" + callprefix, "sip:");
			}
			// Literal "freecall" and "paidcall" user-part prefixes are removed as well.
			n = remoteContact.indexOf("sip:freecall");
			if (n >= 0) { // true
				remoteContact = remoteContact.replaceAll("sip:freecall", "sip:");
			}
			n = remoteContact.indexOf("sip:paidcall");
			if (n >= 0) { // true
				remoteContact = remoteContact.replaceAll("sip:paidcall", "sip:");
			}

			String username_new = cursor.getString(11);
			cursor.getString(12);
			number = remoteContact;
			int beginsqbaq = number.indexOf("<sip:", 0);
			String SIP_PROVIDER_DOMAIN = "@";
			if (beginsqbaq >= 0) {
				int endsqbaq = number.indexOf(SIP_PROVIDER_DOMAIN, beginsqbaq);
				Outcallnum = number.substring(beginsqbaq + "<sip:".length(), endsqbaq);
			}
			else {
				Outcallnum = number;

			}

			// Removes a leading "133" from the number unless the number is exactly "1357" or
			// "133": "1335551" becomes "5551", "133" stays as it is.
			if (Outcallnum == null || !(Outcallnum.equalsIgnoreCase("1357") || Outcallnum
					.equalsIgnoreCase("133"))) {
				Outcallnum = Outcallnum.replaceFirst("^133", "");
			}

			String phoneNumber = Outcallnum;
			if (phoneNumber == null) {
				phoneNumber = "";
			}
			phoneNumber = phoneNumber.replaceAll("\\+", "");

			// Name priority: the stored username in column 11, then the cached name, then the SIP
			// user part or display name parsed from the address; the phone book and finally the
			// number itself fill in when those give nothing usable.
			if (username_new != null && username_new.length() != 0) {
				remoteContact = username_new;
			} else if (TextUtils.isEmpty(cachedName)) {
				Pattern sipUriSpliter = Pattern
						.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
				Matcher m = sipUriSpliter.matcher(number);
				if (m.matches()) {
					if (!TextUtils.isEmpty(m.group(2))) {
						// SIP Username
						remoteContact = m.group(2);
					} else if (!TextUtils.isEmpty(m.group(1))) {
						// Display Name
						remoteContact = m.group(1);
					}
				}
			}
			else {
				remoteContact = cachedName;
			}
			Log.d("call_history_log", "phoneNumber  " + phoneNumber + " remoteContact:" + remoteContact);
			if ((remoteContact == null || remoteContact.length() == 0 || remoteContact.equalsIgnoreCase(phoneNumber))) {
				remoteContact = GetPhoneBook.GetuernameBynumber(phoneNumber);
			}
			if(remoteContact==null){
				remoteContact=phoneNumber;
			}
			Log.d("call_history_log", "phoneNumber2  " + phoneNumber + " remoteContact2:" + remoteContact);
			tagView.line1View.setText(remoteContact);
			tagView.user_icon.setBackgroundResource(R.drawable.contact_default_icon_big);
			// The number line is left blank when the name is just the number (ignoring case), so
			// it is not shown twice.
			if (!phoneNumber.equalsIgnoreCase(remoteContact)) {
				tagView.numberView.setText(phoneNumber);
			}
			else {
				tagView.numberView.setText("");
			}
			// Columns read here: 5 call time in milliseconds, 4 duration in seconds, 0 row id, 10
			// recording path.
			long date = cursor.getLong(5);
			long duration = cursor.getLong(4);
			int calllogId = cursor.getInt(0);
			String record_path = cursor.getString(10);

			tagView.db_index.setText(calllogId + "");
			if (record_path == null) {
				record_path = "";
			}
			tagView.db_index.setHint(record_path);

			DateUtils.formatDateRange(call_history_log.this, date, date,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_12HOUR);
			Date date_t = new Date(date);
			CharSequence dateClause = formatter_show.format(date_t);
			tagView.dateView.setText(dateClause);

			// 1 = incoming, 2 = outgoing, 3 = missed
			switch (type) {
			// Values other than 1, 2 and 3 set neither colours nor icon, so a recycled row keeps
			// whatever the previous binding left.
			case 1:
				tagView.line1View.setTextColor(Color.BLACK);
				tagView.numberView.setTextColor(Color.rgb(147, 149, 151));
				tagView.dateView.setTextColor(Color.BLACK);
				tagView.iconView.setImageDrawable(drawableIncoming);
				break;
			case 2:
				tagView.line1View.setTextColor(Color.BLACK);
				tagView.numberView.setTextColor(Color.rgb(147, 149, 151));
				tagView.dateView.setTextColor(Color.BLACK);
				// An outgoing call with a positive duration counts as connected and gets its own
				// icon.
				if (duration > 0) {
					tagView.iconView.setImageDrawable(drawableOutgoingConnect);
				}
				else {
					tagView.iconView.setImageDrawable(drawableOutgoing);
				}
				break;
			case 3:
				tagView.line1View.setTextColor(Color.RED);
				tagView.numberView.setTextColor(Color.RED);
				tagView.dateView.setTextColor(Color.RED);
				tagView.iconView.setImageDrawable(drawableMissed);
				break;

			}

			// Requests the picture for this position under a key made of number and name, for
			// example "4412[callhistory]Bob"; the result arrives in
			// imageLoadListener_callhistory_miss.
			syncImageLoader_miss.loadImage(cursor.getPosition(), phoneNumber + "[callhistory]"
					+ remoteContact, imageLoadListener_callhistory_miss);

		}

		/**
		 * Inflates the shared row layout without a parent; bindView fills it.
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout view = (LinearLayout) vi.inflate(R.layout.recentlycall_fordialer, null);
			return view;
		}

		/**
		 * Opens Dialer with "CallFromPhoneBook" set to "yes" and the number taken from the clicked
		 * view's tag, cut from between "<sip:" and "@" when that form is present.
		 */
		public void onClick(View view) {
			Intent intent1 = new Intent();
			intent1.setClass(call_history_log.this, Dialer.class);
			Bundle b = new Bundle();
			String user_image_number = (String) view.getTag();
			String Outcallnum = "";
			int beginsqbaq = user_image_number.indexOf("<sip:", 0);
			String SIP_PROVIDER_DOMAIN = "@";
			if (beginsqbaq >= 0) {
				int endsqbaq = user_image_number.indexOf(SIP_PROVIDER_DOMAIN, beginsqbaq);
				Outcallnum = user_image_number.substring(beginsqbaq + "<sip:".length(), endsqbaq);
			}
			else {
				Outcallnum = user_image_number;

			}
			b.putString("CallFromPhoneBook", "yes");
			b.putString("usernumber", Outcallnum);
			intent1.putExtras(b);
			startActivity(intent1);

		}

	}

	/**
	 * Row binding for the all-calls list: alternating grey and white backgrounds, only the
	 * "sip:00" prefix stripped, and CallSessionDel opened in all-calls mode on long press.
	 */
	class CallLogsCursorAdapter extends ResourceCursorAdapter implements View.OnClickListener {

		public CallLogsCursorAdapter(Context context, Cursor c) {
			super(context, R.layout.recentlycall_fordialer, c);
		}

		@Override
		public void bindView(View view, Context context, final Cursor cursor) {
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = (LinearLayout) vi.inflate(R.layout.recentlycall_fordialer, null);
			}
			if (cursor != null) {
				// Even positions are light grey and odd ones white: row 0 gets 230,230,230, row 1
				// white.
				if (cursor.getPosition() % 2 == 0) {
					view.setBackgroundColor(Color.rgb(230, 230, 230));
				}
				else {
					view.setBackgroundColor(Color.rgb(255, 255, 255));
				}
			}
			final RecentCallsListItemViews tagView = new RecentCallsListItemViews();
			if (view != null) {
				tagView.user_icon = (ImageView) view.findViewById(R.id.user_icon);
				tagView.line1View = (TextView) view.findViewById(R.id.line1);
				tagView.numberView = (TextView) view.findViewById(R.id.number);
				tagView.dateView = (TextView) view.findViewById(R.id.date);
				tagView.iconView = (ImageView) view.findViewById(R.id.call_type_icon);
				tagView.call_type_txt = (Button) view.findViewById(R.id.call_type_txt);
				tagView.call_dution = (TextView) view.findViewById(R.id.call_dution);
				tagView.show_details = (ImageButton) view.findViewById(R.id.show_details);
				tagView.db_index = (TextView) view.findViewById(R.id.db_index);

				view.setTag(cursor.getPosition());
				view.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						String username = tagView.db_index.getText().toString().trim();
						int dblogid = -1;
						if (username != null) {
							dblogid = Integer.valueOf(username);
						}
						if (dblogid >= 0) {
							// Passes false so "delete all" in this dialog clears the whole history
							// rather than only missed calls.
							CallSessionDel cd = new CallSessionDel(call_history_log.this, dblogid, false);
							Window window = cd.getWindow();
							int[] location = new int[2];
							v.getLocationInWindow(location);
							window.setGravity(Gravity.TOP | Gravity.LEFT);
							WindowManager.LayoutParams lp = window.getAttributes();
							Log.d("call_history_log", "setOnItemLongClickListener x:" + location[0] + " Y:"
									+ location[1]);
							lp.x = location[0]; // 新位置X坐标
							lp.y = location[1];
							window.setAttributes(lp);
							cd.show();
						}
						return true;
					}
				});
				view.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						String username = tagView.line1View.getText().toString().trim();
						String Outcallnum = tagView.numberView.getText().toString().trim();
						Log.d("call_history_log", "OnClickListener all 1 :username:" + username + " Outcallnum:"
								+ Outcallnum);
						if (System.currentTimeMillis() - frist_press < 200) {
							return;
						}
						frist_press = System.currentTimeMillis();
						cd = new Call_Process_Dialog(
								call_history_log.this, username, Outcallnum);
						cd.show();
					}
				});
			}
			int type = cursor.getInt(8);
			tagView.show_details.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String username = tagView.line1View.getText().toString().trim();
					String Outcallnum = tagView.numberView.getText().toString().trim();
					String datetime = tagView.dateView.getText().toString().trim();
					String call_dution = tagView.call_dution.getText().toString().trim();
					String record_path = tagView.db_index.getHint().toString();
					Intent savecontact = new Intent(call_history_log.this, briefint.class);
					savecontact.putExtra("username", username);
					savecontact.putExtra("Outcallnum", Outcallnum);
					savecontact.putExtra("datetime", datetime);
					savecontact.putExtra("call_dution", call_dution);
					savecontact.putExtra("record_path", record_path);
					if (type == 2) {
						savecontact.putExtra("calltype", getResources().getString(R.string.calltype_Ougoing));
					}
					else {
						savecontact.putExtra("calltype", getResources().getString(R.string.calltype_incoming));
					}
					startActivity(savecontact);
					Log.d("call_history_log", " True onClick..." + v);
				}
			});

			String number = cursor.getString(7);
			String cachedName = cursor.getString(1);
			Log.d("call_history_log", "number  " + number);
			Log.d("call_history_log", "cachedName  " + cachedName);
			if (number == null) {
				number = "";
			}

			String Outcallnum;
			String remoteContact = number;
			Log.d("call_history_log", "remoteContact  " + remoteContact);
			if (remoteContact == null) {
				remoteContact = "";
			}
			// Only "sip:00" is normalised here; the missed-calls adapter also strips dial-prefix
			// combinations.
			if (remoteContact.indexOf("sip:00") >= 0) {
				remoteContact = remoteContact.replaceAll("sip:00", "sip:");
			}

			String username_new = cursor.getString(11);
			cursor.getString(12);
			number = remoteContact;
			int beginsqbaq = number.indexOf("<sip:", 0);
			String SIP_PROVIDER_DOMAIN = "@";
			if (beginsqbaq >= 0) {
				int endsqbaq = number.indexOf(SIP_PROVIDER_DOMAIN, beginsqbaq);
				Outcallnum = number.substring(beginsqbaq + "<sip:".length(), endsqbaq);
			}
			else {
				Outcallnum = number;

			}
			String phoneNumber = Outcallnum;
			if (phoneNumber == null) {
				phoneNumber = "";
			}
			phoneNumber = phoneNumber.replaceAll("\\+", "");
			// Same name priority as the missed-calls adapter: stored username, cached name, parsed
			// SIP address, phone book, then the number.
			if (username_new != null && username_new.length() != 0) {
				remoteContact = username_new;
			}
			else {
				if (TextUtils.isEmpty(cachedName)) {
					Pattern sipUriSpliter = Pattern
							.compile("^(?:\")?([^<\"]*)(?:\")?[ ]*(?:<)?sip(?:s)?:([^@]*)@[^>]*(?:>)?");
					Matcher m = sipUriSpliter.matcher(number);
					if (m.matches()) {
						if (!TextUtils.isEmpty(m.group(2))) {
							// SIP Username
							remoteContact = m.group(2);
						} else if (!TextUtils.isEmpty(m.group(1))) {
							// Display Name
							remoteContact = m.group(1);
						}
					}
				}
				else {
					remoteContact = cachedName;
				}
			}
			Log.d("call_history_log", "phoneNumber  " + phoneNumber + " remoteContact:" + remoteContact);
			if ((remoteContact == null || remoteContact.length() == 0 || remoteContact.equalsIgnoreCase(phoneNumber))) {
				remoteContact = GetPhoneBook.GetuernameBynumber(phoneNumber);
			}
			if(remoteContact==null){
				remoteContact=phoneNumber;
			}
			Log.d("call_history_log", "phoneNumber2  " + phoneNumber + " remoteContact2:" + remoteContact);
			tagView.line1View.setText(remoteContact);
			tagView.user_icon.setBackgroundResource(R.drawable.contact_default_icon_big);
			if (!phoneNumber.equalsIgnoreCase(remoteContact)) {
				tagView.numberView.setText(phoneNumber);
			}
			else {
				tagView.numberView.setText("");
			}
			long date = cursor.getLong(5);
			long duration = cursor.getLong(4);
			int calllogId = cursor.getInt(0);
			String record_path = cursor.getString(10);

			tagView.db_index.setText(calllogId + "");
			if (record_path == null) {
				record_path = "";
			}
			tagView.db_index.setHint(record_path);

			DateUtils.formatDateRange(call_history_log.this, date, date,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_12HOUR);
			Date date_t = new Date(date);
			CharSequence dateClause = formatter_show.format(date_t);
			tagView.dateView.setText(dateClause);

			// 1 = incoming, 2 = outgoing, 3 = missed
			switch (type) {
			case 1:
				tagView.line1View.setTextColor(Color.BLACK);
				tagView.numberView.setTextColor(Color.rgb(147, 149, 151));
				tagView.dateView.setTextColor(Color.BLACK);
				tagView.iconView.setImageDrawable(drawableIncoming);
				break;
			case 2:
				tagView.line1View.setTextColor(Color.BLACK);
				tagView.numberView.setTextColor(Color.rgb(147, 149, 151));
				tagView.dateView.setTextColor(Color.BLACK);

				if (duration > 0) {
					tagView.iconView.setImageDrawable(drawableOutgoingConnect);
				}
				else {
					tagView.iconView.setImageDrawable(drawableOutgoing);
				}
				break;
			case 3:
				tagView.line1View.setTextColor(Color.RED);
				tagView.numberView.setTextColor(Color.RED);
				tagView.dateView.setTextColor(Color.RED);
				tagView.iconView.setImageDrawable(drawableMissed);
				break;

			}
			// Requests the picture for this position; the result arrives in
			// imageLoadListener_callhistory_all, which also rewrites the duration and name on the
			// row.
			syncImageLoader_all.loadImage(cursor.getPosition(), phoneNumber + "[callhistory]"
					+ remoteContact, imageLoadListener_callhistory_all);

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout view = (LinearLayout) vi.inflate(R.layout.recentlycall_fordialer, null);
			return view;
		}

		public void onClick(View view) {
			Intent intent1 = new Intent();
			intent1.setClass(call_history_log.this, Dialer.class);
			Bundle b = new Bundle();
			String user_image_number = (String) view.getTag();
			String Outcallnum = "";
			int beginsqbaq = user_image_number.indexOf("<sip:", 0);
			String SIP_PROVIDER_DOMAIN = "@";
			if (beginsqbaq >= 0) {
				int endsqbaq = user_image_number.indexOf(SIP_PROVIDER_DOMAIN, beginsqbaq);
				Outcallnum = user_image_number.substring(beginsqbaq + "<sip:".length(), endsqbaq);
			}
			else {
				Outcallnum = user_image_number;

			}
			b.putString("CallFromPhoneBook", "yes");
			b.putString("usernumber", Outcallnum);
			intent1.putExtras(b);
			startActivity(intent1);

		}

	}

	/**
	 * Child views of one row, filled on each bind; db_index carries the row id as text and the
	 * recording path as its hint.
	 */
	public static final class RecentCallsListItemViews {
		TextView line1View;
		TextView numberView;
		TextView dateView;
		ImageView iconView;
		Button call_type_txt;
		TextView call_dution;
		ImageButton show_details;
		ImageView user_icon;
		TextView db_index;
	}

	static final int GET_HTTP_DATA_STATE = 0;

	/**
	 * Set from bindService's return value and cleared on unbind; sendMessageToService and
	 * doUnbindhttpgetService act only while it is true.
	 */
	boolean mhttpgetIsBound = false;
	/**
	 * Reply channel handed to the service in every message's replyTo; its handler runs on the main
	 * thread.
	 */
	final Messenger httpcontactMessenger = new Messenger(new httpClientHandler_contact());

	/**
	 * Handles MSG_SET_STRING_VALUE replies, branching on the "requestid" string in the data
	 * bundle. Request 1005 with errorcode "0" shows ctratePerMinute as "title:rate/min" in the
	 * current call dialog; request 1004 with errorcode "0" shows the balance and stores a
	 * non-empty SSOToken in preferences.
	 */
	class httpClientHandler_contact extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SET_STRING_VALUE: {
				Log.d(THIS_FILE, "testhttp getresult result    Balance $"
						+ msg.getData().getString("balance") + "  Charge $" + msg.getData().getString("charge")
						+ "  pbupdate  " + msg.getData().getString("pbupdate") + "  Min.Rate-"
						+ msg.getData().getString("rate") + "  AreaName-"
						+ msg.getData().getString("areacode") + "  MaxTalkTime-"
						+ msg.getData().getString("min") + "  ErrorCode-"
						+ msg.getData().getString("errorcode") + "  requestid-"
						+ msg.getData().getString("requestid") + "  Phone-"
						+ msg.getData().getString("phone") + "  phonematch-"
						+ msg.getData().getString("phonematch") + "  NewAccount-"
						+ msg.getData().getString("newAccount"));
				String ErrorCode = msg.getData().getString("errorcode");
				if (msg.getData().getString("requestid").equals("1005")) {
					Log.d(THIS_FILE, "handleMessage result is ErrorCode :" + ErrorCode);
					if (ErrorCode.equals("0")) {
						// The reply body is a serialized HashMap under "msgbody"; values are read
						// as strings.
						HashMap<String, Object> readmap = (HashMap<String, Object>) msg.getData().getSerializable(
								"msgbody");
						if (readmap != null) {
							String s = (String) readmap.get("cbratePerMinute");
							String ctratePerMinute = (String) readmap.get("ctratePerMinute");
							Log.d(THIS_FILE, "handleMessage result is ErrorCode :" + ErrorCode + " readmap:"
									+ readmap);
							if (cd != null) {
								String callrates_title = getResources().getString(R.string.callrates_title);
								cd.call_process_rate.setText(callrates_title + ":" + ctratePerMinute + "/min");
								cd.call_process_rate.setVisibility(View.VISIBLE);
							}
						}
					}
				} else if (msg.getData().getString("requestid").equals("1004")) {
					if (ErrorCode.equals("0")) {
						HashMap<String, Object> readmap = (HashMap<String, Object>) msg.getData().getSerializable(
								"msgbody");
						if (readmap != null) {
							String balance = (String) readmap.get("balance");
							String SSOToken = (String) readmap.get("SSOToken");
							if (SSOToken != null && SSOToken.length() > 0) {
								cfprefProviderWrapper.setPreferenceStringValue("SSOToken", SSOToken);
							}
							TextView acountBalance = ((TextView) findViewById(R.id.acountBalance));
							acountBalance.setText(balance);
							Log.d(THIS_FILE, "handleMessage result is ErrorCode 123:" + ErrorCode);
						}
					}
				}
				break;
			}

			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * On connection wraps the binder in a Messenger and registers this client with its reply
	 * Messenger and module name; a RemoteException at this point is ignored, leaving the
	 * connection without a registered client.
	 */
	private ServiceConnection mConnection_callingcard_http = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>mConnection_callingcard_http try");
			mService_contact_list = new Messenger(service);
			Log.d(THIS_FILE, ">>>>>>>>>>>>>>>onServiceConnected done");

			try {
				Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
				msg.replyTo = httpcontactMessenger;
				Bundle b = new Bundle();
				b.putString("ModuleName", THIS_FILE);
				msg.setData(b);
				mService_contact_list.send(msg);
			} catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mService_contact_list = null;
		}
	};

	/**
	 * Binds through the application context, so the unbind below must use that same context.
	 */
	void doBindhttpgetService() {
		mhttpgetIsBound = getApplicationContext().bindService(new Intent(this, httpgetdataserver.class),
				mConnection_callingcard_http, Context.BIND_AUTO_CREATE);
		Log.d(THIS_FILE, "doBindhttpgetService mhttpgetIsBound=" + mhttpgetIsBound);
	}

	/**
	 * Unregisters the reply Messenger before unbinding, and only when a bind succeeded.
	 */
	void doUnbindhttpgetService() {
		Log.d(THIS_FILE, "doUnbindhttpgetService httpgetdataserver.class");
		if (mhttpgetIsBound) {
			if (mService_contact_list != null) {
				try {
					Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
					msg.replyTo = httpcontactMessenger;
					mService_contact_list.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has crashed.
				}
			}
			if (mConnection_callingcard_http != null) {
				getApplicationContext().unbindService(mConnection_callingcard_http);
			}
			mhttpgetIsBound = false;
		}
	}

	/**
	 * Sends request msgid with the argument array as obj; when the service is not bound or not yet
	 * connected the request is dropped without notice, so a rate request made before
	 * onServiceConnected gets no reply.
	 */
	private void sendMessageToService(int msgid, String str1[]) {
		if (mhttpgetIsBound) {
			if (mService_contact_list != null) {
				try {
					Log.d(THIS_FILE, "sendMessageToService httpgetdataserver.class proc http request");
					Message msg = Message.obtain(null, MSG_SET_INT_VALUE, msgid, 0, str1);
					msg.replyTo = httpcontactMessenger;
					mService_contact_list.send(msg);
				} catch (RemoteException e) {

				}
			}
		}
	}

	Messenger mService_contact_list = null;

	/**
	 * Options for one contact: free, paid and mobile calls, callback, chat and saving to
	 * favourites. The number shown is normalised in onCreate and then follows the user's edits.
	 */
	public class Call_Process_Dialog extends Dialog implements View.OnClickListener {

		String name = "";

		String number = "";
		TextView call_process_username = null;
		EditText call_process_usernumber = null;
		public TextView call_process_rate = null;

		String mapnumber = "";

		public Call_Process_Dialog(Context context) {
			super(context);
		}

		/**
		 * An empty or null number falls back to the name, so a row with only a name still has
		 * something to dial.
		 */
		public Call_Process_Dialog(Context context, String name, String number) {
			super(context);
			this.number = number;
			this.name = name;
			if (this.number == null || this.number.length() == 0) {
				this.number = name;
			}

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.call_process_options);

			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			Log.d("call_history_log", " getHeight:--"
					+ call_history_log.this.getWindowManager().getDefaultDisplay().getHeight());
			Log.d("call_history_log", " getWidth:--"
					+ call_history_log.this.getWindowManager().getDefaultDisplay().getWidth());
			// Sizes the dialog to 67% of the display height and 90% of its width: 1920 by 1080
			// gives 1286 by 972.
			lp.height = call_history_log.this.getWindowManager().getDefaultDisplay().getHeight();
			lp.width = call_history_log.this.getWindowManager().getDefaultDisplay().getWidth();
			lp.height = (int) (lp.height * 0.67);
			lp.width = (int) (lp.width * 0.9);
			Log.d("call_history_log", " height:--" + lp.height + " width:" + lp.width);
			getWindow().setAttributes(lp);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			call_process_username = (TextView) findViewById(R.id.call_process_username);
			call_process_usernumber = (EditText) findViewById(R.id.call_process_usernumber);
			call_process_rate = (TextView) this.findViewById(R.id.call_process_rate);

			call_process_username.setText(name);
			ImageButton call_process_user_icon = (ImageButton) findViewById(R.id.call_process_user_icon);
			Bitmap user_icon = DB_DATA_OP.getPhoneContactsBynumber(call_history_log.this, number);

			if (user_icon == null) {
				user_icon = DB_DATA_OP.getPhoneContactsIconByname(call_history_log.this, name);
			}
			if (user_icon != null) {
				// Contact pictures are cut to a 200 by 200 thumbnail, recycling the source bitmap,
				// and drawn with corner radius 100.
				user_icon = ThumbnailUtils.extractThumbnail(user_icon, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				call_process_user_icon.setImageBitmap(SyncImageLoader.toRoundCorner(user_icon, 100));
			}
			else {
				Bitmap d2 = BitmapFactory.decodeResource(getResources(), R.drawable.contact_bg);
				drawimagetools drawimage = new drawimagetools(call_history_log.this);
				// Without a picture, initials are drawn on a background: "U" when there is no
				// name, otherwise the first character plus the first character of the second
				// space-separated word, so "Ann Lee" gives "AL" and "Ann" gives "A".
				String drawtext = "U";
				if (name != null && name.length() > 0) {
					drawtext = name.substring(0, 1);
					String[] namatty = name.split(" ");
					if (namatty.length >= 2 && namatty[1].length() > 0) {
						drawtext = drawtext + namatty[1].substring(0, 1);
					}
				}
				d2 = drawimage.drawTextToBitmap2(d2, drawtext);
				call_process_user_icon.setImageBitmap(SyncImageLoader.toRoundCorner(d2, 150));
			}

			ImageButton call_process_free_call = (ImageButton) findViewById(R.id.call_process_free_call);
			call_process_free_call.setOnClickListener(this);
			ImageButton call_process_paid_call = (ImageButton) findViewById(R.id.call_process_paid_call);
			call_process_paid_call.setOnClickListener(this);
			ImageButton call_process_mobile_call = (ImageButton) findViewById(R.id.call_process_mobile_call);
			call_process_mobile_call.setOnClickListener(this);
			ImageButton call_process_chat = (ImageButton) findViewById(R.id.call_process_chat);
			call_process_chat.setOnClickListener(this);
			ImageButton call_process_call_back = (ImageButton) findViewById(R.id.call_process_call_back);
			call_process_call_back.setOnClickListener(this);
			ImageButton call_process_cancel = (ImageButton) findViewById(R.id.call_process_cancel);
			call_process_cancel.setOnClickListener(this);

			// 离线禁止点击
			if (!GetPhoneBook.sip_connect) {
				// While SIP is not connected, the free and paid call buttons are greyed out and
				// disabled.
				call_process_paid_call.setImageResource(R.drawable.calldisable);
				call_process_paid_call.setEnabled(false);
				call_process_free_call.setImageResource(R.drawable.userdisable);
				call_process_free_call.setEnabled(false);
			}
			String countrycode = cfprefProviderWrapper.getPreferenceStringValue("countrycode","");
			// Normalises the number with the stored country code (say "44"): "0123" becomes
			// "44123", "0044123" loses every leading zero to give "44123", and any other number of
			// eight characters or fewer gets the code prefixed, so "5551234" becomes "445551234";
			// longer numbers pass unchanged.
			if (number != null && (number.indexOf("0") == 0 || number.length() <= 8)) {
				if (number != null && number.indexOf("0") == 0 && number.indexOf("00") != 0) {
					number = number.substring(1);
					number = countrycode + number;
				}
				else if (number != null && number.indexOf("00") == 0) {
					number = number.replaceFirst("^0+", "");
				}
				else if (number.length() <= 8) {
					number = countrycode + number;
				}
			}
			// Requests the rate for the normalised number; the reply is written into this dialog
			// through the activity's cd field.
			GetRateReq(number);
			call_process_usernumber.setText(number);
			call_process_usernumber.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				// Keeps number in step with the edit box, so every action below uses what the user
				// typed.
				@Override
				public void afterTextChanged(Editable s) {
					number = s.toString();
				}
			});

			ImageButton call_process_close_icon = (ImageButton) findViewById(R.id.call_process_close_icon);
			call_process_close_icon.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int view_id = v.getId();
			switch (view_id) {
			// Free and paid calls send the same make-call broadcast and differ only in calltype,
			// "1" or "2".
			case R.id.call_process_free_call: {
				new Intent("com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL");
				Intent intent_makecall = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_MAKE_CALL");
				intent_makecall.putExtra("number", number);
				intent_makecall.putExtra("calltype", "1");
				sendBroadcast(intent_makecall);
				dismiss();
				break;
			}
			// Opens the callback screen with the stored username as the calling party and this
			// number as the called party.
			case R.id.call_process_call_back: {
				Intent it = new Intent(call_history_log.this, callback.class);
				Bundle b = new Bundle();
				b.putString("callback", "true");
				String getUserName = cfprefProviderWrapper.getPreferenceStringValue("username","");
				b.putString("calling", getUserName);
				String dialnumber = number;
				b.putString("called", dialnumber);
				it.putExtras(b);
				startActivity(it);
				dismiss();
				break;
			}
			case R.id.call_process_paid_call: {
				new Intent("com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL");
				Intent intent_makecall = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_MAKE_CALL");
				intent_makecall.putExtra("number", number);
				intent_makecall.putExtra("calltype", "2");
				sendBroadcast(intent_makecall);

				dismiss();
				break;
			}
			// The mobile call goes through a different broadcast action and also carries the name,
			// with calltype "1005".
			case R.id.call_process_mobile_call: {
				Intent intent_makecall = new Intent("com.LorreTix.service.ACTION_HOME_PROCESS_MAKE_CALL");
				intent_makecall.putExtra("number", number);
				intent_makecall.putExtra("name", name);
				intent_makecall.putExtra("calltype", "1005");
				sendBroadcast(intent_makecall);
				dismiss();
				break;
			}
			case R.id.call_process_chat: {
				Intent Intent_chat_user = new Intent(call_history_log.this, chat_session.class);
				Bundle b = new Bundle();
				b.putString("sendname", name);
				b.putString("usernumber", number);
				Intent_chat_user.putExtras(b);
				startActivity(Intent_chat_user);
				dismiss();
				break;
			}
			case R.id.call_process_cancel: {
				// adds the number to favorites if it is not stored yet
				if (databasecalllog != null && databasecalllog.isOpen()) {
					// Inserts only when no favourites row has this number, storing the number in
					// both number columns, and then broadcasts "changevscphonebook".
					Cursor c = databasecalllog.CheckIsVscNumberByNumber(number);
					if (c.getCount() == 0) {
						databasecalllog.InsertUserFavorites(name, number, number);
						SendNotifShow_changeFavorites("changevscphonebook");

					}
					c.close();
				}
				dismiss();
				break;
			}
			case R.id.call_process_close_icon: {
				dismiss();
				break;
			}
			default:
				dismiss();
				break;
			}

		}

	}

	/**
	 * Asks home-status listeners for the roster with type "get_roster".
	 */
	int SendNotifShow_Get_roster(String action) {
		Log.d(THIS_FILE, "SendNotifShow_Get_roster action:" + action);
		Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("type", "get_roster");
		intent.putExtra("action", action);
		sendBroadcast(intent);
		return 0;
	}

	/**
	 * Announces a favourites change with type "changevscphonebook".
	 */
	int SendNotifShow_changeFavorites(String action) {
		Log.d(THIS_FILE, "SendNotifShow_changeFavorites action:" + action);
		Intent intent = new Intent("com.LorreTix.phone.ACTION_XMPP_CHAT_STATUS_HOME");
		intent.putExtra("type", "changevscphonebook");
		intent.putExtra("action", action);
		sendBroadcast(intent);
		return 0;
	}

	/**
	 * Delete options for one call-log row. dbid is the row id from column 0; ismisscall picks
	 * which table "delete all" clears, while both lists are requeried after any deletion.
	 */
	private class CallSessionDel extends Dialog {
		private Button btn_vsc_del_one = null;
		private Button btn_vsc_del_all = null;
		private Button btn_vsc_cancel = null;
		private int dbid = -1;
		private boolean ismisscall = false;

		public CallSessionDel(Context context, int dbid, boolean ismisscall) {
			super(context);
			this.dbid = dbid;
			this.ismisscall = ismisscall;

		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.calllogdel);
			this.btn_vsc_del_one = (Button) this.findViewById(R.id.callsessiondelone);
			this.btn_vsc_del_all = (Button) this.findViewById(R.id.callsessiondelall);
			this.btn_vsc_cancel = (Button) this.findViewById(R.id.callsessiondelcancel);

			btn_vsc_del_one.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// 800 ms debounce on frist_press; after deleting, both cursors are requeried
					// because the row can appear in both lists.
					if (System.currentTimeMillis() - frist_press < 800) {
						return;
					}
					frist_press = System.currentTimeMillis();
					databasecalllog.deleteOneCallLog(dbid);
					CallLogsCursorAdapter cad = (CallLogsCursorAdapter) recently_list_view_all.getAdapter();
					Cursor c = cad.getCursor();
					c.requery();
					cad_recently_log_miss.getCursor().requery();
					dismiss();

				}
			});
			// Asks for confirmation in a separate AlertDialog and dismisses this dialog at once;
			// the deletion and requery happen only when the yes button is pressed, and the no
			// button just closes.
			btn_vsc_del_all.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog alertDialog = new AlertDialog.Builder(call_history_log.this).create();
					alertDialog.setTitle(R.string.callLog_delDialog_title);
					alertDialog.setMessage(getString(R.string.callLog_delDialog_message));
					alertDialog.setButton(getString(R.string.callLog_delDialog_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(!ismisscall){
										databasecalllog.deleteAllCallLogs();
										CallLogsCursorAdapter cad = (CallLogsCursorAdapter) recently_list_view_all.getAdapter();
										Cursor c = cad.getCursor();
										c.requery();
										cad_recently_log_miss.getCursor().requery();
									}
									else{
										databasecalllog.deleteMissAllCallLogs();
										CallLogsMissCursorAdapter cad = (CallLogsMissCursorAdapter) recently_list_view_miss.getAdapter();
										Cursor c = cad.getCursor();
										c.requery();
										cad_recently_log_all.getCursor().requery();
									}

								}
							});
					alertDialog.setButton2((CharSequence) getString(R.string.callLog_delDialog_no),
							(DialogInterface.OnClickListener) null);
					try {
						alertDialog.show();
					} catch (Exception e) {
						Log.e(THIS_FILE, "error while trying to show deletion yes/no dialog");
					}
					dismiss();

				}
			});
			btn_vsc_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

}
