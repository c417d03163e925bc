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
import java.util.HashMap;

/**
 * Picks one favourite to block. chatsetting starts it with request 10003 (SELECT_BLACKLIST) and no
 * extras. The favourites are the contacts table, named from the phone book as
 * selcet_group_chat_friends does. A tap marks the contact blacklisted in the contacts table (the
 * isblacklist column that xmppsetting checks through DBAdapter.CheckIsBlackList before showing an
 * incoming message) and returns result 10 with "usernumber", "username" and "account" (how many
 * were picked, always "1"), all as strings because chatsetting reads them with getString. Back
 * returns RESULT_CANCELED.
 */
public class blacklist extends Activity {
	private static final String THIS_FILE = "blacklist";
	public static final int RESULT_PICKED = 10;

	ListView blacklist_listview = null;
	SimpleAdapter listItem_black_Adapter = null;
	// Rows: "name" and "number".
	ArrayList<HashMap<String, Object>> listItem_black = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist);

		listItem_black = new ArrayList<HashMap<String, Object>>();
		get_friends_list();

		blacklist_listview = (ListView) findViewById(R.id.blacklist_listview);
		listItem_black_Adapter = new SimpleAdapter(this, listItem_black,
				R.layout.blacklist_item,
				new String[] {"name", "number"},
				new int[] {R.id.name, R.id.phonenumber});
		blacklist_listview.setAdapter(listItem_black_Adapter);

		blacklist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 0 || position >= listItem_black.size()) return;
				HashMap<String, Object> row = listItem_black.get(position);
				String usernumber = (String) row.get("number");
				String username = (String) row.get("name");

				DBAdapter database = new DBAdapter(blacklist.this);
				try {
					database.open();
				} catch (SQLException e) {
					Toast.makeText(blacklist.this, "Sqlite SQLException,please try again.", Toast.LENGTH_LONG).show();
					return;
				}
				boolean marked = database.updateVscContactBlackList(usernumber, "1");
				database.close();
				Log.d(THIS_FILE, "usernumber:" + usernumber + " username:" + username + " marked:" + marked);

				Intent data = new Intent();
				Bundle b = new Bundle();
				b.putString("usernumber", usernumber);
				b.putString("username", username);
				b.putString("account", "1");
				data.putExtras(b);
				setResult(RESULT_PICKED, data);
				finish();
			}
		});

		Button blacklist_back = (Button) findViewById(R.id.blacklist_back);
		blacklist_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** Fills listItem_black with the favourites, as selcet_group_chat_friends lists them. */
	int get_friends_list() {
		return selcet_group_chat_friends.getFavourites(this, listItem_black);
	}
}
