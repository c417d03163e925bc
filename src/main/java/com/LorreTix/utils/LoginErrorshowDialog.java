/*
 * A dialog that turns a login or server error code into a readable message, or shows the text
 * unchanged. The constructor only stores the code; onCreate builds the view, maps the code with
 * the chain of checks, falls back to the raw text and then sizes the window. onClick closes the
 * dialog. The two private helpers give the dialog the resources and window manager that onCreate
 * reads.
 */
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

 	Context context = null;
 	/**
 	 * Stays "" while no listed code matches, which is what lets the fallback below show the raw
 	 * code.
 	 */
 	String errMsg = "";
 	String errcode="";
 	int type;
 	
 	/**
 	 * errcode may be null; then every check is skipped, the fallback does not apply, and the
 	 * dialog shows an empty message.
 	 */
 	public LoginErrorshowDialog(Context context,String errcode,int type) {
 	super(context);
 	this.context = context;
 	this.errcode = errcode;
 	this.type = type;
 	}
 	
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 	super.onCreate(savedInstanceState);
 	
 	// Must run before setContentView, since a window feature can't be requested once content has
 	// been set.
 	requestWindowFeature(Window.FEATURE_NO_TITLE);
 	
 	setContentView(R.layout.msgerrshow);
 	Window window = getWindow();
 	// These are the window's current attributes; width and height are changed further down and
 	// applied by setAttributes.
 	WindowManager.LayoutParams lp = window.getAttributes();
 	
 	Button login_hihi_ok = (Button) findViewById(R.id.login_hihi_ok);
 	login_hihi_ok.setOnClickListener(this);
 	
 	//set up text
 	
 	
 	TextView error_msg_show = (TextView) findViewById(R.id.error_msg_show);
 	// The checks are independent, and each code matches at most one of them. Several codes
 	// share one message. Text that is no listed code is shown as it is.
 	if(errcode!=null){
 		// Codes are compared with equals, so only the exact three-digit string matches: "003"
 		// shows error_msg009, but "3" or " 003" match nothing and are shown as they are.
 		if(errcode.equals("001")||errcode.equals("002")||errcode.equals("003")||errcode.equals("004")){
 			errMsg = getResources().getString(R.string.error_msg009);
 		}
 		if(errcode.equals("005")){
			errMsg = getResources().getString(R.string.error_msg010);
		}
	if(errcode.equals("006")||errcode.equals("007")){
			errMsg = getResources().getString(R.string.error_msg008);
		}
	if(errcode.equals("008")){
			errMsg = getResources().getString(R.string.error_msg005);
		}
	if(errcode.equals("009")){
			errMsg = getResources().getString(R.string.error_msg010);
		}
	if(errcode.equals("010")){
			errMsg = getResources().getString(R.string.error_msg006);
		}
	if(errcode.equals("011")){
			errMsg = getResources().getString(R.string.error_msg003);
		}
 	if(errcode.equals("012")){
			errMsg = getResources().getString(R.string.error_msg004);
		}
 	if(errcode.equals("013")){
			errMsg = getResources().getString(R.string.error_msg001);
		}
 	if(errcode.equals("014")){
			errMsg = getResources().getString(R.string.error_msg008);
		}
 	if(errcode.equals("015")){
			errMsg = getResources().getString(R.string.error_msg007);
		}
 	
	if(errcode.equals("016")){
			errMsg = getResources().getString(R.string.error_msg002);
		}
 	if(errcode.equals("017")){
			errMsg = getResources().getString(R.string.error_msg010);
		}
 	if(errcode.equals("018")){
			errMsg = getResources().getString(R.string.error_msg011);
		}
 	if(errcode.equals("019")){
			errMsg = getResources().getString(R.string.error_msg008);
		}
 	if(errcode.equals("020")){
			errMsg = getResources().getString(R.string.error_msg008);
		}
 	if(errcode.equals("021")){
			errMsg = getResources().getString(R.string.error_msg002);
		}
		if(errcode.equals("022")){
			errMsg = getResources().getString(R.string.error_msg013);
		}
		
		if(errcode.equals("023")){
			errMsg = getResources().getString(R.string.error_msg008);
		}
		if(errcode.equals("024")){
			errMsg = getResources().getString(R.string.error_msg010);
		}
		if(errcode.equals("025")){
			errMsg = getResources().getString(R.string.error_msg010);
		}
		if(errcode.equals("026")){
			errMsg = getResources().getString(R.string.error_msg001);
		}
		if(errcode.equals("027")){
			errMsg = getResources().getString(R.string.error_msg011);
		}
		if(errcode.equals("028")){
			errMsg = getResources().getString(R.string.error_msg008);
		}
		if(errcode.equals("029")){
			errMsg = getResources().getString(R.string.error_msg012);
		}
		if(errcode.equals("030")){
			errMsg = getResources().getString(R.string.error_msg005);
		}
		if(errcode.equals("031")){
			errMsg = getResources().getString(R.string.error_msg010);
		}
		if(errcode.equals("032")){
			errMsg = getResources().getString(R.string.error_msg010);
		}
		if(errcode.equals("033")){
			errMsg = getResources().getString(R.string.error_msg010);
		}
		if(errcode.equals("034")){
			errMsg = getResources().getString(R.string.error_msg006);
		}
		if(errcode.equals("035")){
			errMsg = getResources().getString(R.string.error_msg003);	
		}
		if(errcode.equals("036")){
			errMsg = getResources().getString(R.string.error_msg004);
		}
		if(errcode.equals("037")){
			errMsg = getResources().getString(R.string.error_msg010);
		}
		if(errcode.equals("038")){
			errMsg = getResources().getString(R.string.error_msg010);
		}
		if(errcode.equals("039")){
			errMsg = getResources().getString(R.string.error_msg010);
		}
		if(errcode.equals("040")){
			errMsg = getResources().getString(R.string.error_msg014);
		}
		if(errcode.equals("041")){
			errMsg = getResources().getString(R.string.error_msg015);
		}
		if(errcode.equals("042")){
			errMsg = getResources().getString(R.string.error_msg016);
		}
		if(errcode.equals("043")){
			errMsg = getResources().getString(R.string.error_msg017);
		}
		if(errcode.equals("044")){
			errMsg = getResources().getString(R.string.error_msg018);
		}
 	}
 		
 	
 	// Catches both unknown text (such as "045" or a plain sentence) and a mapped string resource
 	// that is empty; in either case the code text itself is displayed.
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
 	// Sends the changed width and height back to the window so the new size takes effect.
 	getWindow().setAttributes(lp);
 	
 	}
 	@Override
 	public void onClick(View v) {
 	// Both branches dismiss, so any view that has this listener closes the dialog; only the OK
 	// button is given it in onCreate.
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
 	
 	/**
 	 * Dialog has no getResources or getWindowManager of its own; these helpers take them from the
 	 * dialog's context and window, so that onCreate can call them by those names.
 	 */
 	private android.content.res.Resources getResources() {
 		return getContext().getResources();
 	}
 	private WindowManager getWindowManager() {
 		return getWindow().getWindowManager();
 	}
}
