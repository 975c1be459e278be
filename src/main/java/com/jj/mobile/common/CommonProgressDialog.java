/*
 * Shows a dialog with a transparent style whose content is an inflated progress layout: the
 * constructor inflates the layout into an inner RelativeLayout and installs it, and setMessage
 * updates the text view found by id inside it, doing nothing if that view is missing.
 */
package com.jj.mobile.common;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jj.mobile.R;

public class CommonProgressDialog extends Dialog {

	CommonProgressDialogView contentView = null;
	
	public CommonProgressDialog(Context context) {
		super(context, R.style.DialogTransparent);
		contentView = new CommonProgressDialogView(context);
		setContentView(contentView);
	}
	
	public void setMessage(String content) {
		TextView tv = (TextView) contentView.findViewById(R.id.common_progress_dialog_content);
		if (tv != null) {
			tv.setText(content);
		}
	}
	
	class CommonProgressDialogView extends RelativeLayout {

		public CommonProgressDialogView(Context context) {
			super(context);
			
			LayoutInflater inflater = (LayoutInflater) getContext().
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			inflater.inflate(R.layout.common_progress_dialog_layout, this);
		}
		
	}
}
