/*
 * Shows a poor-network alert as soon as the activity is created. The alert cannot be cancelled,
 * and its single confirm button closes the activity and ends the whole process.
 */
package com.jj.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class NetErrorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		netErrordialog();
	}
	
	protected void netErrordialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您的当前网络状况不好!");  
		builder.setTitle("提示");  
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface _dialog, int which) {  
				_dialog.dismiss();
				NetErrorActivity.this.finish();
				// Ends the process itself, not just this activity, so the app stops after the
				// alert.
				System.exit(0);
			}  
		});  
		AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
		dialog.show();
	}
	
}
