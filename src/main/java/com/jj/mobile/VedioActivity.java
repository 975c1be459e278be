/*
 * Plays a full-screen intro video packaged in the app and closes itself when playback ends. A
 * static reference to the latest instance lets other code close it early through stopAndClose.
 */
package com.jj.mobile;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

public class VedioActivity extends Activity  implements MediaPlayer.OnCompletionListener{

	public static VedioActivity g_instance = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g_instance = this;

        // Title removal must be requested before setContentView, or Android rejects the window
        // feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        VideoView myVideoView = new VideoView(this);
        setContentView(myVideoView);
        myVideoView.setOnCompletionListener(this);
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        // small screens get the smaller video
        if( dm.widthPixels <= 320){
        	// The URI names the raw resource by its numeric id under the package. A width of
        	// exactly 320 pixels still takes this branch.
        	myVideoView.setVideoURI(Uri.parse("android.resource://com.jj.mobile/" + R.raw.xiao));
        }
        else
        	myVideoView.setVideoURI(Uri.parse("android.resource://com.jj.mobile/" + R.raw.opening));
        myVideoView.start();

    }

    public void onCompletion(MediaPlayer mp){
        finish();
    }
    
    public static void stopAndClose(){
    	if( g_instance != null)
    		g_instance.finish();
    }
}
