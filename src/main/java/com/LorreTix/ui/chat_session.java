/*
 * Shows one conversation from the chathistory rows in the database and sends text, shared contact
 * cards and pictures into it. onCreate turns the extras into sessionkey (the group name, or the
 * normalised peer number), opens the database and binds a ChatCursorAdapter to the matching
 * history. onResume publishes the static g_username and chat_is_on and registers a receiver that
 * requeries and marks incoming rows read on every chat broadcast. Each send first stores an
 * outgoing row in state 'B', then addresses it through xmppsetting. Pictures are copied,
 * thumbnailed and uploaded on a worker thread, and pictureDone finishes on the main thread.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.DB_DATA_OP;
import com.LorreTix.utils.Http_upload;
import com.LorreTix.utils.Log;
import com.LorreTix.utils.PreferencesProviderWrapper;
import com.LorreTix.utils.TimeRender;
import com.LorreTix.utils.Xmpp_MsgBody;
import com.LorreTix.utils.faceFileUtils;
import com.LorreTix.utils.xmppsetting;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One conversation: a 1:1 chat keyed by the peer's full number (chathistory.sendnumber), or a
 * group chat keyed by the group name. Extras (Bundle strings): sendname, usernumber (absent for
 * groups), isgroup ("1" for a group).
 */
public class chat_session extends Activity {

	private final static String THIS_FILE = "chat_session";

	/**
	 * This screen both listens for and broadcasts this action, so its own notify-change broadcasts
	 * also reach chat_session_Receiver.
	 */
	private static final String ACTION_CHAT_MESSAGE = "com.LorreTix.phone.ACTION_XMPP_CHAT_C_T_C_MESSAGE";
	/**
	 * Request codes that onActivityResult uses to tell the picture picker, share_contact and
	 * EditGroup results apart.
	 */
	private static final int REQUEST_PICK_IMAGE = 301;
	private static final int REQUEST_SHARE_CONTACT = 302;
	private static final int REQUEST_GROUP_INFO = 303;
	/** EditGroup's results: the user left the group, or came back with the members it lists. */
	private static final int RESULT_GROUP_LEFT = 50;
	private static final int RESULT_GROUP_BACK = 40;
	/** share_contact's result: the picked contact's vCard is in "sendtext". */
	private static final int RESULT_CONTACT_SHARED = 1001;
	/** Longest side of a picture's thumbnail, in pixels. */
	private static final int THUMB_SIZE = 160;
	/** Message text in sp for the chat settings' font_size "0" large, "1" normal, "2" small, as fontsizesetting shows them. */
	private static final int[] FONT_SIZES = { 22, 18, 14 };

	/**
	 * The conversation now open (the group name, or the peer's display name), null when no chat
	 * is in front. xmppsetting reads it.
	 */
	public static String g_username = null;
	/** 1 while this screen is resumed, 0 otherwise. xmpp_client reads it. */
	public static int chat_is_on = 0;

	/**
	 * Opened once in onCreate and closed in onDestroy; it stays null when opening fails, and each
	 * query checks for that before use.
	 */
	private DBAdapter database = null;
	private PreferencesProviderWrapper ProviderWrappe;

	/** The name shown in the title, and stored as sendername of the rows this screen writes. */
	private String sendname = null;
	/** 1:1: the peer's full number (with country code). Null for a group. */
	private String usernumber = null;
	/**
	 * Set once in onCreate, true only when the "isgroup" extra is exactly "1".
	 */
	private boolean isgroup = false;
	/** chathistory.sendnumber of this conversation: usernumber, or the group name. */
	private String sessionkey = null;
	/**
	 * Trimmed, and empty when unset or "none"; normaliseNumber puts it in front of numbers, and
	 * groupMembers uses it to recognise the local user.
	 */
	private String g_countrycode = "";

	/**
	 * Pictures and their thumbnails are written here before upload; the path ends in a slash so
	 * file names are appended directly.
	 */
	private String xmpp_chat_filepath = "";
	/**
	 * Base of a picture's server URLs, to which /yyyy/MM/ and the file name are appended in
	 * sendPicture.
	 */
	private String file_proxyaddress = "";

	private ListView chat_session_listview = null;
	private ChatCursorAdapter chatadapter = null;
	private EditText formclient_text = null;
	private GridView facegrid = null;
	private TextView chat_session_status = null;

	/** Text codes (":smile:") shown as their emoji, from the emoj_map asset. */
	private final Map<String, String> emojimap = new LinkedHashMap<String, String>();

	/**
	 * The upload thread posts pictureDone through this handler because views and the adapter must
	 * be touched on the main thread.
	 */
	private final Handler mainhandler = new Handler(Looper.getMainLooper());
	/**
	 * Keeps onResume from registering the receiver twice and onPause from unregistering one that
	 * is not registered.
	 */
	private boolean receiverregistered = false;
	/**
	 * Reloaded from the chat settings on each resume; bindView applies it to every message row.
	 */
	private int fontsize = FONT_SIZES[1];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_session);

		ProviderWrappe = new PreferencesProviderWrapper(this);
		g_countrycode = ProviderWrappe.getPreferenceStringValue("countrycode", "");
		// A missing or "none" preference means no country code, so numbers are left without a
		// prefix.
		if (g_countrycode == null || g_countrycode.equalsIgnoreCase("none"))
			g_countrycode = "";
		g_countrycode = g_countrycode.trim();

		xmpp_chat_filepath = Environment.getExternalStorageDirectory().toString() + "/voicefile/";
		file_proxyaddress = getResources().getString(R.string.file_proxyaddress);

		// getExtras may be null, so every extra falls back to null.
		Bundle b = getIntent().getExtras();
		String extra_name = null;
		String extra_number = null;
		String extra_group = null;
		if (b != null) {
			extra_name = b.getString("sendname");
			extra_number = b.getString("usernumber");
			extra_group = b.getString("isgroup");
		}
		isgroup = extra_group != null && extra_group.equals("1");
		if (extra_name != null)
			extra_name = extra_name.trim();

		// A group is keyed by its name, so no number is normalised.
		if (isgroup) {
			sendname = extra_name;
			sessionkey = extra_name;
		} else {
			// Callers without a number pass the number as the name.
			if (extra_number == null || extra_number.trim().length() == 0)
				extra_number = extra_name;
			// May be null when the extra holds no digits; sendText and sendPicture then show
			// chat_session_no_number instead of sending.
			usernumber = normaliseNumber(extra_number);
			sessionkey = usernumber;
			sendname = extra_name;
			// With no display name the number itself is shown as the title.
			if (sendname == null || sendname.length() == 0)
				sendname = usernumber;
		}
		Log.d(THIS_FILE, "onCreate sendname:" + sendname + " number:" + usernumber + " isgroup:" + isgroup);

		database = new DBAdapter(this);
		try {
			database.open();
		} catch (SQLException e) {
			Log.e(THIS_FILE, "database open failed", e);
			// With no database the screen still opens, but queryHistory returns null and the list
			// stays empty.
			database = null;
		}

		// Loaded before the list is filled because bindView replaces emoji codes through emojimap.
		loadEmojiMap();

		TextView chat_session_username = (TextView) findViewById(R.id.chat_session_username);
		chat_session_username.setText(displayTitle());
		chat_session_status = (TextView) findViewById(R.id.chat_session_status);
		showStatusLine();

		chat_session_listview = (ListView) findViewById(R.id.chat_session_listview);
		// queryHistory may return null, which the CursorAdapter treats as an empty list.
		chatadapter = new ChatCursorAdapter(this, queryHistory());
		chat_session_listview.setAdapter(chatadapter);
		// A long press forwards the message to other contacts.
		chat_session_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem moves the adapter's cursor to the pressed row, so the column reads below
				// all come from that row.
				Cursor row = (Cursor) chatadapter.getItem(position);
				Intent forward = new Intent(chat_session.this, transferxmppmsg.class);
				forward.putExtra("message_type", row.getString(5));
				forward.putExtra("message_text", row.getString(4));
				forward.putExtra("thumburl", row.getString(11));
				forward.putExtra("thumbjpg", row.getBlob(12));
				forward.putExtra("filetype", row.getString(13));
				forward.putExtra("filesize", row.getString(14));
				startActivity(forward);
				return true;
			}
		});
		// The newest message is last, so the list opens on it.
		scrollToEnd();

		formclient_text = (EditText) findViewById(R.id.formclient_text);

		Button formclient_btsend = (Button) findViewById(R.id.formclient_btsend);
		formclient_btsend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendText();
			}
		});

		facegrid = (GridView) findViewById(R.id.xmpp_chat_send_txt_face);
		List<String> faces = faceFileUtils.getEmojiFile(this);
		// Only trimmed, non-empty entries are kept, so positions in the grid match positions in
		// facelist.
		final List<String> facelist = new ArrayList<String>();
		if (faces != null) {
			for (String f : faces) {
				if (f != null && f.trim().length() > 0)
					facelist.add(f.trim());
			}
		}
		facegrid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, facelist));
		facegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= facelist.size())
					return;
				insertAtCursor(facelist.get(position));
			}
		});

		Button btn_face1 = (Button) findViewById(R.id.btn_face1);
		btn_face1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The emoji grid toggles; the keyboard is hidden on opening so the grid is not
				// covered.
				if (facegrid.getVisibility() == View.VISIBLE) {
					facegrid.setVisibility(View.GONE);
				} else {
					hideKeyboard();
					facegrid.setVisibility(View.VISIBLE);
				}
			}
		});

		Button attach = (Button) findViewById(R.id.chat_option_exist_image);
		attach.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The picked image comes back in onActivityResult under REQUEST_PICK_IMAGE.
				startActivityForResult(Intent.createChooser(intent,
						getString(R.string.chat_session_pick_picture)), REQUEST_PICK_IMAGE);
			}
		});

		View groupInfo = findViewById(R.id.chat_option_group_info);
		// The group-info button is shown only for group chats.
		groupInfo.setVisibility(isgroup ? View.VISIBLE : View.GONE);
		groupInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The members are joined with a trailing comma, e.g. "111,222,", and exclude the
				// local user.
				StringBuilder members = new StringBuilder();
				for (String member : groupMembers()) {
					members.append(member).append(',');
				}
				// EditGroup's answer is handled in onActivityResult: leaving the group closes this
				// screen, coming back refreshes the status line.
				startActivityForResult(new Intent(chat_session.this, EditGroup.class).putExtra("groupname", sessionkey)
						.putExtra("SendGroupnumber", members.toString()), REQUEST_GROUP_INFO);
			}
		});

		findViewById(R.id.chat_share_contact).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivityForResult(new Intent(chat_session.this, share_contact.class), REQUEST_SHARE_CONTACT);
			}
		});

		Button go_back = (Button) findViewById(R.id.go_back);
		go_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Claimed on resume and cleared on pause, so only the screen in front is named.
		g_username = isgroup ? sessionkey : sendname;
		chat_is_on = 1;
		if (!receiverregistered) {
			registerReceiver(chat_session_Receiver, new IntentFilter(ACTION_CHAT_MESSAGE));
			receiverregistered = true;
		}
		// The chat settings: font size of the messages, and the picture behind them when one is chosen.
		SharedPreferences chatprefs = getSharedPreferences(getString(R.string.pres_chat_setting), MODE_PRIVATE);
		// font_size indexes FONT_SIZES, e.g. "2" gives 14 sp; with no stored value "1" gives 18
		// sp.
		fontsize = FONT_SIZES[Integer.parseInt(chatprefs.getString("font_size", "1"))];
		String background = chatprefs.getString("background_image", "");
		// An empty path keeps the list's current background.
		if (background.length() > 0)
			chat_session_listview.setBackground(Drawable.createFromPath(background));
		// The requery picks up messages that arrived while paused, and markRead then marks them
		// read.
		refreshList();
		markRead();
	}

	@Override
	protected void onPause() {
		// Cleared before the receiver goes, so no broadcast sees this chat as open once it leaves
		// the front.
		g_username = null;
		chat_is_on = 0;
		if (receiverregistered) {
			try {
				unregisterReceiver(chat_session_Receiver);
			} catch (Exception e) {
				Log.e(THIS_FILE, "Not possible to unregister ", e);
			}
			receiverregistered = false;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(THIS_FILE, "onDestroy ");
		// changeCursor(null) closes the current cursor before the database it reads from is
		// closed.
		if (chatadapter != null)
			chatadapter.changeCursor(null);
		if (database != null) {
			database.close();
			database = null;
		}
	}

	private final BroadcastReceiver chat_session_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every form (new message, notify-change, notify-update, groupupdate) is answered by a
			// requery; new incoming rows of this chat are then marked read.
			Log.d(THIS_FILE, "chat_session_Receiver notify:" + intent.getStringExtra("notify")
					+ " msgid:" + intent.getStringExtra("msgid"));
			// Only a groupupdate broadcast rebuilds the member line; every form requeries the
			// list.
			if (isgroup && intent.getStringExtra("groupupdate") != null)
				showStatusLine();
			refreshList();
			markRead();
		}
	};

	// ---------------------------------------------------------------- the conversation

	private Cursor queryHistory() {
		if (database == null || !database.isOpen() || sessionkey == null)
			return null;
		// Group rows are fetched by group name, 1:1 rows by the peer number, both matching
		// sessionkey.
		if (isgroup)
			return database.GetAllhistorys(sessionkey);
		return database.GetAllhistory_number(sessionkey);
	}

	private void refreshList() {
		if (chatadapter == null)
			return;
		// changeCursor closes the previous cursor, so no old cursor is left open.
		chatadapter.changeCursor(queryHistory());
		scrollToEnd();
	}

	private void scrollToEnd() {
		// The last position is the newest message.
		if (chatadapter != null && chatadapter.getCount() > 0)
			chat_session_listview.setSelection(chatadapter.getCount() - 1);
	}

	/**
	 * Incoming rows of this chat not yet read become 'C' (which also zeroes their unread count);
	 * then the sessions list is told to requery.
	 */
	private void markRead() {
		if (database == null || !database.isOpen() || chatadapter == null)
			return;
		Cursor c = chatadapter.getCursor();
		if (c == null || c.isClosed())
			return;
		int marked = 0;
		// Column 0 is the row _id, 2 the direction and 7 the state; e.g. an "I" row in state "E"
		// is set to "C", and an "O" row is left alone.
		if (c.moveToFirst()) {
			do {
				String inout = c.getString(2);
				String state = c.getString(7);
				if ("I".equalsIgnoreCase(inout) && !"C".equalsIgnoreCase(state)) {
					database.updateOnechathistory(c.getInt(0), "C");
					marked++;
				}
			} while (c.moveToNext());
		}
		// Only when rows changed is the list requeried and the sessions list told; this screen
		// also hears that broadcast and requeries once more.
		if (marked > 0) {
			Log.d(THIS_FILE, "markRead rows:" + marked);
			refreshList();
			notifyChange();
		}
	}

	private void notifyChange() {
		Intent intent_notify = new Intent(ACTION_CHAT_MESSAGE);
		intent_notify.putExtra("notify", "notify-change");
		sendBroadcast(intent_notify);
	}

	// ---------------------------------------------------------------- sending

	private void sendText() {
		// A whitespace-only text is ignored, but a real message is stored and sent untrimmed.
		String body = formclient_text.getText().toString();
		if (body.trim().length() == 0)
			return;
		// Empty when the 1:1 number had no digits.
		if (sessionkey == null || sessionkey.length() == 0) {
			Toast.makeText(this, R.string.chat_session_no_number, Toast.LENGTH_SHORT).show();
			return;
		}
		// The same msgid links the stored row, each packet and any later state update.
		String msgid = newMsgId();
		// The row is stored before sending, so a fast server ack finds it.
		saveOutgoing(body, "1", msgid, null, null, null, null);

		// Subject "1" is the one used for text; sendPicture sends "5".
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("subject", "1");
		map.put("msgid", msgid);
		List<String> members = isgroup ? groupMembers() : null;
		int sentto = sendToPeers(body, "1", map, members);
		// For a group the row records how many members the message was addressed to.
		if (isgroup && database != null && database.isOpen())
			database.updategroupmembernumber(msgid, sentto);

		// The field is cleared only after sending, because onActivityResult puts a contact card
		// there and relies on this method to send and clear it.
		formclient_text.setText("");
		refreshList();
		notifyChange();
	}

	/**
	 * Sends one message to the peer, or to every group member but the local user (all with the
	 * same msgid, so the server acks and the group resend match the one stored row). Returns how
	 * many recipients it was addressed to. With no XMPP connection nothing is queued: the row
	 * stays 'B' and xmppsetting resends it from the database after the next login.
	 */
	private int sendToPeers(String body, String subject, HashMap<String, Object> map, List<String> members) {
		int count = 0;
		try {
			// A 1:1 send counts as one recipient whatever id comes back.
			if (!isgroup) {
				String id = xmppsetting.sendPacket_Voice_Msg(usernumber, body, subject, map);
				Log.d(THIS_FILE, "sendToPeers to:" + usernumber + " id:" + id);
				return 1;
			}
			// The same map, now with the group name, goes with each member's packet.
			map.put("groupname", sessionkey);
			if (members != null) {
				for (String member : members) {
					String id = xmppsetting.sendPacket_Voice_Msg(member, body, subject, map);
					Log.d(THIS_FILE, "sendToPeers group:" + sessionkey + " to:" + member + " id:" + id);
					count++;
				}
			}
		} catch (Exception e) {
			Log.e(THIS_FILE, "sendToPeers failed", e);
		}
		return count;
	}

	/** Member numbers of the group (groupinfo col 3, "n1,n2,..."), without the local user. */
	private List<String> groupMembers() {
		List<String> members = new ArrayList<String>();
		if (database == null || !database.isOpen() || sessionkey == null)
			return members;
		// With no stored username the default "none" matches no member, so nobody is skipped as
		// the local user.
		String localuser = ProviderWrappe.getPreferenceStringValue("username", "none");
		Cursor c = database.GetGroupInfoBygroupname(sessionkey);
		if (c != null) {
			if (c.moveToFirst()) {
				// Column 3 holds the comma-separated member numbers.
				String numbers = c.getString(3);
				if (numbers != null) {
					for (String n : numbers.split(",")) {
						n = n.trim();
						if (n.length() == 0)
							continue;
						// The local user is skipped in both forms; e.g. username 5551234 with
						// country code 49 skips "5551234" and "495551234".
						if (n.equals(localuser) || n.equals(g_countrycode + localuser))
							continue;
						// Duplicates in the stored list are kept once, in first-seen order.
						if (!members.contains(n))
							members.add(n);
					}
				}
			}
			c.close();
		}
		return members;
	}

	/** Stores one outgoing row in status 'B'. Returns its _id, or -1. */
	private long saveOutgoing(String body, String subject, String msgid, String thumbnailurl,
			Bitmap thumb, String filetype, String filesize) {
		if (database == null || !database.isOpen())
			return -1;
		// Groups store the group name as sendername, 1:1 rows the display name.
		String rowname = isgroup ? sessionkey : sendname;
		// The timestamp uses the app's chat date format so stored rows match how incoming ones are
		// shown.
		String now = TimeRender.getDate(getResources().getString(R.string.xmpp_chat_datetime_format));
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				isgroup ? R.drawable.group1 : R.drawable.ic_button_contacts);

		Xmpp_MsgBody sendXmpp_body = new Xmpp_MsgBody();
		// The row is stored as outgoing ("O") in state "B", with the picture fields null for a
		// text message.
		sendXmpp_body.FillBody(rowname, "O", now, body, subject, null, "B", msgid, null, null,
				thumbnailurl, thumb, filetype, filesize, null, icon);
		// sendnumber is set to sessionkey so queryHistory finds the row in this conversation.
		sendXmpp_body.setSendnumber(sessionkey);
		sendXmpp_body.setUnreadmsgacc("0");
		if (isgroup) {
			sendXmpp_body.setIsgroup("1");
			// Group rows name the local user as sender; bindView shows the sender only on incoming
			// rows.
			sendXmpp_body.setMsgfrom(ProviderWrappe.getPreferenceStringValue("username", ""));
		} else {
			sendXmpp_body.setIsgroup("0");
		}
		ContentValues cv = DB_DATA_OP.ChatValuesForChatSessiomHistory(this, body, rowname, "O", icon, now,
				sendXmpp_body, "OUTGOING");
		long id = database.insertchathistory(cv);
		Log.d(THIS_FILE, "saveOutgoing msgid:" + msgid + " subject:" + subject + " _id:" + id);
		return id;
	}

	// ---------------------------------------------------------------- pictures

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving the group ends this conversation, so the screen closes.
		if (requestCode == REQUEST_GROUP_INFO && resultCode == RESULT_GROUP_LEFT) {
			finish();
			return;
		}
		if (requestCode == REQUEST_GROUP_INFO && resultCode == RESULT_GROUP_BACK)
			showStatusLine(); // members may have been added
		// The card goes through sendText, which replaces any draft in the field and clears it
		// afterwards.
		if (requestCode == REQUEST_SHARE_CONTACT && resultCode == RESULT_CONTACT_SHARED && data != null) {
			// The contact card goes out as a text message.
			formclient_text.setText(data.getStringExtra("sendtext"));
			sendText();
			return;
		}
		// Anything else reaching here must be a successful picture pick with data.
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null)
			return;
		Uri uri = data.getData();
		if (uri == null)
			return;
		if (sessionkey == null || sessionkey.length() == 0) {
			Toast.makeText(this, R.string.chat_session_no_number, Toast.LENGTH_SHORT).show();
			return;
		}
		sendPicture(uri);
	}

	/**
	 * Copies the picked picture into the chat file folder as msgid.ext, writes its thumbnail
	 * "tbm"+name next to it, stores the row (subject 5) and its fileinfo, then uploads both
	 * files on a worker thread and sends the message once both are on the server.
	 */
	private void sendPicture(Uri uri) {
		// The msgid doubles as the file name, so the stored row, the file and its thumbnail share
		// one key.
		final String msgid = newMsgId();
		String ext = extensionOf(uri);
		String name = msgid + "." + ext;
		File dir = new File(xmpp_chat_filepath);
		// The chat folder is created on first use.
		if (!dir.exists())
			dir.mkdirs();
		final String filepath = xmpp_chat_filepath + name;
		final String thumbpath = xmpp_chat_filepath + "tbm" + name;

		Bitmap thumb = null;
		// An I/O error or a file that will not decode both leave thumb null and end in the cleanup
		// below.
		try {
			copyContent(uri, new File(filepath));
			thumb = makeThumbnail(filepath);
			if (thumb != null) {
				OutputStream os = new BufferedOutputStream(new FileOutputStream(thumbpath));
				try {
					thumb.compress(Bitmap.CompressFormat.JPEG, 85, os);
				} finally {
					os.close();
				}
			}
		} catch (IOException e) {
			Log.e(THIS_FILE, "sendPicture copy failed", e);
			thumb = null;
		}
		if (thumb == null) {
			// Partly written files are removed, so a failed pick leaves nothing in the chat
			// folder.
			new File(filepath).delete();
			new File(thumbpath).delete();
			Toast.makeText(this, R.string.chat_session_picture_fail, Toast.LENGTH_SHORT).show();
			return;
		}

		// Whole kilobytes rounded down with a floor of 1; e.g. 500 bytes gives 1 and 2600 bytes
		// gives 2.
		long size = new File(filepath).length() / 1024;
		if (size <= 0)
			size = 1;
		final String filesize = String.valueOf(size);
		final String filetype = ext;
		// The year and month of the current date form the folder part of both URLs.
		String month = new SimpleDateFormat("/yyyy/MM/").format(new Date());
		final String fileurl = file_proxyaddress + month + name;
		final String thumbnailurl = file_proxyaddress + month + "tbm" + name;
		final String body = getString(R.string.chat_session_picture_body);
		String rowname = isgroup ? sessionkey : sendname;

		// The row is stored and shown before the upload, in state 'B', with its thumbnail.
		saveOutgoing(body, "5", msgid, thumbnailurl, thumb, filetype, filesize);
		ContentValues cvinfo = DB_DATA_OP.ValuesForFileInfo(this, msgid, filetype, filesize, fileurl, filepath,
				"D", rowname, thumbnailurl, thumbpath);
		if (cvinfo != null && database != null && database.isOpen())
			database.InsertFileInfo(cvinfo);
		refreshList();
		notifyChange();

		// The member list is read on the main thread from the database before the worker starts.
		final List<String> members = isgroup ? groupMembers() : null;
		// The application context is captured so the worker and pictureDone do not depend on this
		// activity still being alive.
		final Context appcontext = getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				// The thumbnail uploads first; the full file is tried only if it succeeded, and -1
				// from either means failure.
				int thumbresult = Http_upload.UpLoadFileToServer(thumbpath, appcontext);
				int fileresult = thumbresult == -1 ? -1 : Http_upload.UpLoadFileToServer(filepath, appcontext);
				final boolean uploaded = thumbresult != -1 && fileresult != -1;
				Log.d(THIS_FILE, "picture upload msgid:" + msgid + " thumb:" + thumbresult + " file:" + fileresult);
				int sentto = 0;
				// The message is addressed only after both files are on the server; otherwise
				// nobody is sent anything.
				if (uploaded) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("subject", "5");
					map.put("msgid", msgid);
					map.put("fileurl", fileurl);
					map.put("thumbnailurl", thumbnailurl);
					map.put("filesize", filesize);
					map.put("filetype", filetype);
					map.put("filepath", filepath);
					map.put("filethumbpath", thumbpath);
					map.put("uploadresult", "true");
					sentto = sendToPeers(body, "5", map, members);
				}
				final int recipients = sentto;
				mainhandler.post(new Runnable() {
					public void run() {
						pictureDone(msgid, uploaded, recipients, appcontext);
					}
				});
			}
		}).start();
	}

	/** On the main thread after the upload: 'H' on failure, the group count, and a requery. */
	private void pictureDone(String msgid, boolean uploaded, int recipients, Context appcontext) {
		// The upload can end after onDestroy closed the screen's database, so a private one is
		// opened for the update and closed afterwards.
		DBAdapter db = database;
		boolean own = false;
		if (db == null || !db.isOpen()) {
			db = new DBAdapter(appcontext);
			try {
				db.open();
				own = true;
			} catch (SQLException e) {
				return;
			}
		}
		// A failed upload leaves the row in 'H', which stateText shows as failed.
		if (!uploaded)
			db.updateOnechathistorystaus(msgid, "H");
		else if (isgroup)
			db.updategroupmembernumber(msgid, recipients);
		if (own)
			db.close();
		Intent intent_notify = new Intent(ACTION_CHAT_MESSAGE);
		intent_notify.putExtra("notify", "notify-change");
		// The broadcast goes through the application context so it is sent even if this activity
		// is gone.
		appcontext.sendBroadcast(intent_notify);
		// After onDestroy the database field is null and the list is not touched.
		if (database != null)
			refreshList();
	}

	private void copyContent(Uri uri, File dest) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		// openInputStream can return null for a provider with no content; that counts as a copy
		// failure.
		if (in == null)
			throw new IOException("no content for " + uri);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
		try {
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns no more bytes.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}

	/** The picture scaled so its longest side is at most THUMB_SIZE, or null if it can't be decoded. */
	private static Bitmap makeThumbnail(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int sample = 1;
		// Halves until the next halving would drop below twice THUMB_SIZE; e.g. 3000x2000 stops at
		// sample 8, decoding about 375x250.
		while (bounds.outWidth / (sample * 2) >= THUMB_SIZE * 2 || bounds.outHeight / (sample * 2) >= THUMB_SIZE * 2)
			sample *= 2;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		if (bm == null || bm.getWidth() <= 0 || bm.getHeight() <= 0)
			return null;
		int w = bm.getWidth();
		int h = bm.getHeight();
		int longest = Math.max(w, h);
		// Pictures already within THUMB_SIZE are returned unscaled.
		if (longest <= THUMB_SIZE)
			return bm;
		// Scales the longest side to THUMB_SIZE keeping the ratio; e.g. 375x250 becomes 160x106,
		// and each side is at least 1.
		int tw = Math.max(1, w * THUMB_SIZE / longest);
		int th = Math.max(1, h * THUMB_SIZE / longest);
		return Bitmap.createScaledBitmap(bm, tw, th, true);
	}

	private String extensionOf(Uri uri) {
		String ext = null;
		try {
			// Tries the content type's mapped extension, then whatever follows "image/", then the
			// text after the last dot of the URI's last path segment.
			String type = getContentResolver().getType(uri);
			if (type != null)
				ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
			if (ext == null && type != null && type.startsWith("image/"))
				ext = type.substring("image/".length());
		} catch (Exception e) {
			ext = null;
		}
		if (ext == null) {
			String last = uri.getLastPathSegment();
			if (last != null && last.lastIndexOf('.') > 0)
				ext = last.substring(last.lastIndexOf('.') + 1);
		}
		// Anything empty, longer than 5 characters or not purely letters and digits falls back to
		// "jpg".
		if (ext == null || ext.length() == 0 || ext.length() > 5 || !ext.matches("[A-Za-z0-9]+"))
			ext = "jpg";
		return ext.toLowerCase();
	}

	// ---------------------------------------------------------------- helpers

	static String newMsgId() {
		// A random UUID without dashes, 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Digits only; the country code takes a leading 0's place, and 8 digits or fewer get it in front. Null if no digits are left. */
	private String normaliseNumber(String number) {
		if (number == null)
			return null;
		// Strips spaces, dashes and any other non-digit, including a leading plus sign.
		String digits = number.replaceAll("[^0-9]", "");
		if (digits.length() == 0)
			return null;
		// With country code 49, "0171234" becomes "49171234", "12345678" becomes "4912345678", and
		// a number starting "00" is left as it is.
		if (digits.startsWith("0") && !digits.startsWith("00"))
			digits = g_countrycode + digits.substring(1);
		else if (digits.length() <= 8)
			digits = g_countrycode + digits;
		return digits;
	}

	private String displayTitle() {
		String title = sendname;
		if (title == null)
			title = "";
		// A purely numeric 1:1 title is replaced by the phone-book name for that number when one
		// exists.
		if (!isgroup && title.matches("[0-9]+")) {
			String name = GetPhoneBook.GetuernameBynumber(title);
			if (name != null && name.length() > 0)
				title = name;
		}
		return title;
	}

	/** 1:1: the peer's number. Group: its members. */
	private void showStatusLine() {
		if (chat_session_status == null)
			return;
		if (!isgroup) {
			chat_session_status.setText(usernumber == null ? "" : usernumber);
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (String m : groupMembers()) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(m);
		}
		// The member list comes from groupMembers, so the local user is never listed.
		chat_session_status.setText(getString(R.string.chat_session_members) + sb);
	}

	private void insertAtCursor(String text) {
		// A missing selection reports -1, clamped to 0, and min/max handle a selection made
		// backwards, so the emoji replaces any selected text.
		int start = Math.max(formclient_text.getSelectionStart(), 0);
		int end = Math.max(formclient_text.getSelectionEnd(), 0);
		formclient_text.getText().replace(Math.min(start, end), Math.max(start, end), text);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a window token the keyboard cannot be addressed, so nothing is done.
		if (imm != null && formclient_text != null && formclient_text.getWindowToken() != null)
			imm.hideSoftInputFromWindow(formclient_text.getWindowToken(), 0);
	}

	/** emoj_map lines are "code,emoji", e.g. ":smile:,😀". */
	private void loadEmojiMap() {
		List<String> lines = faceFileUtils.getEmojiFile_Unicode(this);
		if (lines == null)
			return;
		for (String line : lines) {
			if (line == null)
				continue;
			int comma = line.indexOf(',');
			// Lines without a comma, starting with one or ending with one are skipped.
			if (comma <= 0 || comma == line.length() - 1)
				continue;
			// A code seen again replaces its earlier emoji; iteration keeps file order.
			emojimap.put(line.substring(0, comma).trim(), line.substring(comma + 1).trim());
		}
	}

	private String withEmoji(String text) {
		// Every code carries a colon, so text without one is returned untouched.
		if (text == null || text.indexOf(':') < 0)
			return text;
		for (Map.Entry<String, String> e : emojimap.entrySet()) {
			if (text.contains(e.getKey()))
				text = text.replace(e.getKey(), e.getValue());
		}
		return text;
	}

	/**
	 * Only states B, D, E and H have a label; any other state shows nothing.
	 */
	private String stateText(String state) {
		if (state == null)
			return "";
		if (state.equalsIgnoreCase("B"))
			return getString(R.string.chat_session_state_sending);
		if (state.equalsIgnoreCase("D"))
			return getString(R.string.chat_session_state_sent);
		if (state.equalsIgnoreCase("E"))
			return getString(R.string.chat_session_state_received);
		if (state.equalsIgnoreCase("H"))
			return getString(R.string.chat_session_state_failed);
		return "";
	}

	/** Rows in chathistory.full_projection order: 2 inout, 3 datetime, 4 text, 5 type, 7 state, 12 thumbnail, 19 msgfrom. */
	class ChatCursorAdapter extends CursorAdapter {

		public ChatCursorAdapter(Context context, Cursor c) {
			super(context, c, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.chat_xmpp_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			boolean outgoing = "O".equalsIgnoreCase(cursor.getString(2));
			String datetime = cursor.getString(3);
			String text = withEmoji(cursor.getString(4));
			String type = cursor.getString(5);
			// The thumbnail blob is column 12; an empty or undecodable blob means no picture.
			byte[] thumbjpg = cursor.getBlob(12);

			Bitmap thumb = null;
			if (thumbjpg != null && thumbjpg.length > 0)
				thumb = BitmapFactory.decodeByteArray(thumbjpg, 0, thumbjpg.length);
			boolean picture = thumb != null;
			// A picture, video or location with its thumbnail shows the image instead of the text.
			boolean hidetext = picture && type != null
					&& (type.equals("3") || type.equals("5") || type.equals("6"));

			View in = view.findViewById(R.id.chat_bg_in);
			View out = view.findViewById(R.id.chat_bg_out);
			// Rows are recycled, so both bubbles and every field are set on each bind.
			in.setVisibility(outgoing ? View.GONE : View.VISIBLE);
			out.setVisibility(outgoing ? View.VISIBLE : View.GONE);

			TextView msg;
			TextView date;
			ImageView image;
			if (outgoing) {
				msg = (TextView) view.findViewById(R.id.formclient_row_msg_out);
				date = (TextView) view.findViewById(R.id.formclient_row_date_out);
				image = (ImageView) view.findViewById(R.id.chat_image_out);
				TextView status = (TextView) view.findViewById(R.id.chat_out_msg_status);
				status.setText(stateText(cursor.getString(7)));
			} else {
				msg = (TextView) view.findViewById(R.id.formclient_row_msg_in);
				date = (TextView) view.findViewById(R.id.formclient_row_date_in);
				image = (ImageView) view.findViewById(R.id.chat_image_in);
				TextView from = (TextView) view.findViewById(R.id.formclient_row_userid_in);
				String msgfrom = cursor.getString(19);
				// The sender is named only on incoming group rows, by phone-book name when known,
				// else by number.
				if (isgroup && msgfrom != null && msgfrom.length() > 0) {
					String name = GetPhoneBook.GetuernameBynumber(msgfrom);
					from.setText(name != null ? name : msgfrom);
					from.setVisibility(View.VISIBLE);
				} else {
					from.setVisibility(View.GONE);
				}
			}
			msg.setText(text == null ? "" : text);
			msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
			msg.setVisibility(hidetext ? View.GONE : View.VISIBLE);
			date.setText(datetime == null ? "" : datetime);
			if (picture) {
				image.setImageBitmap(thumb);
				image.setVisibility(View.VISIBLE);
			} else {
				// A recycled row's old picture is cleared when this row has none.
				image.setImageDrawable(null);
				image.setVisibility(View.GONE);
			}
		}
	}
}
