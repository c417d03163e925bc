/*
 * Shows a web page in a WebView, with a done button that closes the screen. The page address comes
 * from the launching intent's "url_addr" extra and is loaded in onResume with JavaScript enabled,
 * so the page reloads every time the screen resumes.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.LorreTix.R;

public class support_context extends Activity {
	
	WebView webview;
	
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.showsupport);
      webview		=	(WebView)findViewById(R.id.webview_support);
      Button support_done   				=	(Button) findViewById(R.id.support_done);
      support_done.setOnClickListener(new View.OnClickListener() {  
  		public void onClick(View arg0) {  
  			support_context.this.finish();
  		    
  		}
      });
      
         
   }
   
   //Display web
   @Override  
   protected void onResume() {
       super.onResume();

       Intent it = getIntent();
       String url_addr	=	it.getExtras().getString("url_addr");
       // When the extra is missing, nothing is loaded and the WebView stays empty.
       if(url_addr!=null){
    	   //add url 
    	   webview.getSettings().setJavaScriptEnabled(true);
           webview.loadUrl(url_addr);
       }
       

   }

   
}
