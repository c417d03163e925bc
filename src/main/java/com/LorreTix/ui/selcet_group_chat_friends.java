package com.LorreTix.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.LorreTix.R;
import com.LorreTix.db.DBAdapter;
import com.LorreTix.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Picks group members from the favourites (the contacts table, named from the phone book as
 * select_chat_user does). groupchat and EditGroup start it with request 200; EditGroup also passes
 * "groupname" and "operate", which are only logged. Done returns result 10 with "usernumber" (the
 * picked numbers, each followed by ','), "username" (the names, each followed by ';') and
 * "account" (how many were picked). With nothing picked, Done, like Back, returns
 * RESULT_CANCELED.
 */
public class selcet_group_chat_friends extends Activity {
	private static final String THIS_FILE = "selcet_group_chat_friends";
	public static final int RESULT_PICKED = 10;

	ListView groupchat_listview = null;
	SimpleAdapter listItem_friends_Adapter = null;
	// Rows: "name", "number" and "checked" (Boolean, bound to the row's CheckBox by SimpleAdapter).
	ArrayList<HashMap<String, Object>> listItem_friends = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_group_chat_friends);

		Intent intent = getIntent();
		Log.d(THIS_FILE, "groupname:" + intent.getStringExtra("groupname") + " operate:" + intent.getStringExtra("operate"));

		listItem_friends = new ArrayList<HashMap<String, Object>>();
		get_friends_list();

		groupchat_listview = (ListView) findViewById(R.id.groupchat_listview);
		listItem_friends_Adapter = new SimpleAdapter(this, listItem_friends,
				R.layout.select_group_chat_item,
				new String[] {"checked", "name", "number"},
				new int[] {R.id.checkbox_cb, R.id.name, R.id.phonenumber});
		groupchat_listview.setAdapter(listItem_friends_Adapter);

		// A tap anywhere on the row flips its box; the box itself is not clickable.
		groupchat_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= listItem_friends.size()) return;
				HashMap<String, Object> row = listItem_friends.get(position);
				boolean checked = !Boolean.TRUE.equals(row.get("checked"));
				row.put("checked", checked);
				Log.d(THIS_FILE, "number:" + row.get("number") + " checked:" + checked);
				listItem_friends_Adapter.notifyDataSetChanged();
			}
		});

		Button groupchat_chatwatch = (Button) findViewById(R.id.groupchat_chatwatch);
		groupchat_chatwatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		Button group_chat_select_done = (Button) findViewById(R.id.group_chat_select_done);
		group_chat_select_done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String usernumber = "";
				String username = "";
				int account = 0;
				for (HashMap<String, Object> row : listItem_friends) {
					if (!Boolean.TRUE.equals(row.get("checked"))) continue;
					usernumber += row.get("number") + ",";
					username += row.get("name") + ";";
					account++;
				}
				Log.d(THIS_FILE, "usernumber:" + usernumber + " username:" + username + " account:" + account);
				if (account == 0) {
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				Intent data = new Intent();
				Bundle b = new Bundle();
				b.putString("usernumber", usernumber);
				b.putString("username", username);
				b.putInt("account", account);
				data.putExtras(b);
				setResult(RESULT_PICKED, data);
				finish();
			}
		});
	}

	/** Fills listItem_friends with the favourites, none ticked yet. */
	int get_friends_list() {
		getFavourites(this, listItem_friends);
		for (HashMap<String, Object> map : listItem_friends) {
			map.put("checked", Boolean.FALSE);
		}
		return listItem_friends.size();
	}

	/**
	 * Fills list with the favourites (contacts table) as "name"/"number" maps, sorted by name
	 * ignoring case. As in select_chat_user, a number with no name in the phone book is left out.
	 * blacklist picks from the same list.
	 */
	static int getFavourites(Activity activity, List<HashMap<String, Object>> list) {
		list.clear();
		DBAdapter database = new DBAdapter(activity);
		try {
			database.open();
		} catch (SQLException e) {
			Toast.makeText(activity, "Sqlite SQLException,please try again.", Toast.LENGTH_LONG).show();
			return 0;
		}
		List<contactbody> accountsList = database.getListContacts();
		database.close();

		for (contactbody contact : accountsList) {
			String getusername = GetPhoneBook.GetuernameBynumber(contact.usernumber);
			if (getusername == null || contact.usernumber == null || contact.usernumber.length() == 0)
				continue;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", getusername);
			map.put("number", contact.usernumber);
			list.add(map);
			Log.d(THIS_FILE, "contact :" + contact.id + " " + getusername + " " + contact.usernumber);
		}

		Collections.sort(list, new Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String, Object> o1, HashMap<String, Object> o2) {
				return ((String) o1.get("name")).compareToIgnoreCase((String) o2.get("name"));
			}
		});
		return list.size();
	}
}
