/*
 * A WebView chrome client whose progress callback only hands each update to the default
 * WebChromeClient handling.
 */
package com.jj.mobile;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyClient extends WebChromeClient{
	
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
    	super.onProgressChanged(view, newProgress);
    }
}
