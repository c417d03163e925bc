/*
 * Shows a web page in a WebView under a title bar. onCreate takes the "title" and "url" extras
 * from the launching Intent and shows the title. It then loads the URL with JavaScript enabled.
 * The Back key steps through the page history before leaving the activity.
 */
package com.LorreTix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.LorreTix.R;

public class supprorthttp extends Activity {
    WebView webview;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support);
        webview = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

		// Overriding this only to call super keeps the platform's default response to certificate
		// errors.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// default handling cancels the load on certificate errors
				super.onReceivedSslError(view, handler, error);
			}
		});
        
        findViewById(R.id.advancesetting_done).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				supprorthttp.this.finish();
			}
		});

		TextView support_text  = (TextView)findViewById(R.id.support_text);
		
		Intent it = getIntent();
		String titlie = it.getStringExtra("title");
		System.out.println("titlie:" + titlie);
		String url = it.getStringExtra("url");
		System.out.println("url:" + url);
		
		// When the caller passes no "title" extra, the Service_Agreement_setting string is shown
		// instead.
		if(titlie != null) {
			support_text.setText(titlie);
		}
		else{
			support_text.setText(R.string.Service_Agreement_setting);	
		}
		webview.loadUrl(url);
    }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        boolean result = false;
        // Back is used up only while the WebView has history to return to; any other key, or Back
        // on the first page, goes to the default Activity handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) { 
        	webview.goBack(); 
            result = true; 
        } 
        else { 
            result = super.onKeyDown(keyCode, event); 
        } 
        return result; 
    } 
}
