package com.LorreTix.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.LorreTix.R;

/**
 * The wait dialog shown while a request is under way; the caller dismisses it when the reply
 * comes. An empty message keeps the layout's loading text.
 */
public class LoadContactshowDialog extends Dialog {
	String msg = "";
	int type;

	public LoadContactshowDialog(Context context, String msg, int type) {
		super(context);
		this.msg = msg;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loadcontact);
		if (msg != null && msg.length() > 0) {
			((TextView) findViewById(R.id.loading_indicator)).setText(msg);
		}
	}
}
