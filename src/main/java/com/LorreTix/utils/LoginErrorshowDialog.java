package com.LorreTix.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.LorreTix.R;

/**
 * Dialog that shows a message: a server error code (001-044) is mapped to its message string,
 * any other text is shown as given. Any click inside it dismisses it.
 */
public class LoginErrorshowDialog extends Dialog implements android.view.View.OnClickListener {
	private static final String THIS_FILE = "LoginErrorshowDialog";

	/** The message of each server error code: index 0 is "001", index 43 is "044". */
	private static final int[] CODE_MESSAGES = {
			R.string.error_msg009, R.string.error_msg009, R.string.error_msg009, R.string.error_msg009,
			R.string.error_msg010, R.string.error_msg008, R.string.error_msg008, R.string.error_msg005,
			R.string.error_msg010, R.string.error_msg006, R.string.error_msg003, R.string.error_msg004,
			R.string.error_msg001, R.string.error_msg008, R.string.error_msg007, R.string.error_msg002,
			R.string.error_msg010, R.string.error_msg011, R.string.error_msg008, R.string.error_msg008,
			R.string.error_msg002, R.string.error_msg013, R.string.error_msg008, R.string.error_msg010,
			R.string.error_msg010, R.string.error_msg001, R.string.error_msg011, R.string.error_msg008,
			R.string.error_msg012, R.string.error_msg005, R.string.error_msg010, R.string.error_msg010,
			R.string.error_msg010, R.string.error_msg006, R.string.error_msg003, R.string.error_msg004,
			R.string.error_msg010, R.string.error_msg010, R.string.error_msg010, R.string.error_msg014,
			R.string.error_msg015, R.string.error_msg016, R.string.error_msg017, R.string.error_msg018,
	};

 	Context context = null;
 	String errMsg = "";
 	String errcode="";
 	int type;
 	
 	public LoginErrorshowDialog(Context context,String errcode,int type) {
 	super(context);
 	this.context = context;
 	this.errcode = errcode;
 	this.type = type;
 	}
 	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 	super.onCreate(savedInstanceState);
 	
 	requestWindowFeature(Window.FEATURE_NO_TITLE);
 	
 	setContentView(R.layout.msgerrshow);
 	Window window = getWindow();
 	WindowManager.LayoutParams lp = window.getAttributes();
 	
 	Button login_hihi_ok = (Button) findViewById(R.id.login_hihi_ok);
 	login_hihi_ok.setOnClickListener(this);
 	
 	//set up text
 	
 	
 	TextView error_msg_show = (TextView) findViewById(R.id.error_msg_show);
 	// Codes 001-044 map to their message; several codes share one. Other text is shown as it is.
 	if(errcode!=null && errcode.matches("0[0-4][0-9]")){
 		int code = Integer.parseInt(errcode);
 		if(code >= 1 && code <= CODE_MESSAGES.length)
 			errMsg = getResources().getString(CODE_MESSAGES[code - 1]);
 	}
 	if(errMsg.length()==0 && errcode!=null){
 		errMsg = errcode;
 	}
 	error_msg_show.setText(errMsg);
 	
 	Log.d(THIS_FILE, " getHeight:--" + getWindowManager().getDefaultDisplay().getHeight());
 	Log.d(THIS_FILE, " getWidth:--" + getWindowManager().getDefaultDisplay().getWidth());
 	// Width is 95% of the display, as in the welcome dialog, and height wraps the content.
 	lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() *0.95);
 	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
 	Log.d(THIS_FILE, " height:--" + lp.height + " width:" + lp.width);
 	getWindow().setAttributes(lp);
 	
 	}
 	@Override
 	public void onClick(View v) {
 	int view_id = v.getId();
 	switch (view_id) {
 	case R.id.login_hihi_ok:
 		
 	this.dismiss();
 	break;
 	default:
 		this.dismiss();
 	break;
 	}
 	}
 	
 	private android.content.res.Resources getResources() {
 		return getContext().getResources();
 	}
 	private WindowManager getWindowManager() {
 		return getWindow().getWindowManager();
 	}
}
