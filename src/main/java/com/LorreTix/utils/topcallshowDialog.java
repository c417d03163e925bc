/*
 * Shows one top-up history record in a dialog with no title. The dialog displays the date,
 * description and balance passed to the constructor. It is sized to 95% of the screen width with a
 * height that wraps its content, and any click dismisses it.
 */
package com.LorreTix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.LorreTix.R;

public class topcallshowDialog extends Dialog  implements OnClickListener {
	private static final String THIS_FILE = null;
	Context context=null;
	String topup_date="";
	String topup_desc="";
	String topup_balance="";
	
	/**
	 * The context is cast to Activity in onCreate to read the display size, so it must be an
	 * Activity.
	 */
	public topcallshowDialog(Context con,String topup_date,String topup_desc,String topup_balance) {
		super(con);
		context=con;
		this.topup_date=topup_date;
		this.topup_desc=topup_desc;
		this.topup_balance=topup_balance;
	}

    @Override
     protected void onCreate(Bundle savedInstanceState) {
  	super.onCreate(savedInstanceState);    

  	// The title must be removed before setContentView, because Android rejects window features
  	// requested after content has been added.
  	requestWindowFeature(Window.FEATURE_NO_TITLE);
  	setContentView(R.layout.tophistoryshow);
  	
  	Window window=getWindow();
  	  
  	
     WindowManager.LayoutParams lp = window.getAttributes();

      Button login_hihi_ok=(Button)findViewById(R.id.login_hihi_ok);
      
      this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    
      login_hihi_ok.setOnClickListener(this);
      
      TextView payhistory_date_txt=(TextView)findViewById(R.id.payhistory_date_txt);
      TextView payhistory_des_txt=(TextView)findViewById(R.id.payhistory_des_txt);
      TextView payhistory_amt_txt=(TextView)findViewById(R.id.payhistory_amt_txt);
      
      payhistory_date_txt.setText(topup_date);
      payhistory_des_txt.setText(topup_desc);
      // The balance label string from resources is placed directly in front of the balance text,
      // with no separator added.
      payhistory_amt_txt.setText(context.getResources().getString(R.string.balance_leble)+topup_balance);

   	
  
  	   Log.d(THIS_FILE, " getHeight:--"+ ((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
  	   Log.d(THIS_FILE, " getWidth:--"+ ((Activity) context).getWindowManager().getDefaultDisplay().getWidth());

       // The width is 95% of the display width, truncated to an int. For example, a 1080-pixel
       // display gives a width of 1026.
       lp.width=(int) (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() * 0.95);
       lp.height= WindowManager.LayoutParams.WRAP_CONTENT;
       
       Log.d(THIS_FILE, " height:--"+lp.height+" width:"+lp.width);

       // The edited layout parameters take effect only once they are set back on the window here.
       getWindow().setAttributes(lp);

  }

/**
 * Every click dismisses the dialog, whether it comes from the OK button or from any other view.
 */
public void onClick(View v) {
	int id = v.getId();

	switch(id){

	case R.id.login_hihi_ok:
		dismiss();
		break;
	default:
		dismiss();
		break;
	}
	
}




}
