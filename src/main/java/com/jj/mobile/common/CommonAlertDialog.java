/*
 * Builds a modal message dialog whose content is an inflated layout holding a text view and two
 * buttons. Callers create it, set the message and configure either button, then show it. Each
 * setter looks its view up by id in that content and does nothing if the id is absent. A button
 * keeps the layout's settings until setButton1 or setButton2 gives it text, makes it visible and
 * wires a click that runs the stored listener and then dismisses the dialog.
 */
package com.jj.mobile.common;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jj.mobile.R;

public class CommonAlertDialog extends Dialog {

	CommonAlertDialogView contentView = null;

	public interface CommonAlertDialogBtnClickListener {

		public void onClick();

	}

	/**
	 * Read when the button is clicked, not when the handler is made, so a later setButton1 call
	 * replaces the action.
	 */
	private CommonAlertDialogBtnClickListener btn1Listener = null;

	private CommonAlertDialogBtnClickListener btn2Listener = null;

	public CommonAlertDialog(Context context) {
		super(context, R.style.NoteAndMsgDialog);
		contentView = new CommonAlertDialogView(context);
		setContentView(contentView);
	}

	public void setMessage(String content) {
		TextView tv = (TextView) contentView
				.findViewById(R.id.common_alert_dialog_content);
		if (tv != null) {
			tv.setText(content);
		}
	}

	public void setMessage(Spanned msg) {
		TextView tv = (TextView) contentView
				.findViewById(R.id.common_alert_dialog_content);
		if (tv != null) {
			tv.setText(msg);
		}
	}

	public void setButton1(String btn1, CommonAlertDialogBtnClickListener l) {
		btn1Listener = l;
		Button btn = (Button) contentView
				.findViewById(R.id.common_alert_dialog_btn_1);
		if (btn != null) {
			btn.setText(btn1);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// With a null listener the click is ignored and the dialog is not dismissed,
					// so a button only closes the dialog if the caller passed a listener.
					if (btn1Listener != null) {
						btn1Listener.onClick();
						dismiss();
					}
				}

			});
		}
	}

	public void setButton2(String btn2, CommonAlertDialogBtnClickListener l) {
		btn2Listener = l;
		Button btn = (Button) contentView
				.findViewById(R.id.common_alert_dialog_btn_2);
		if (btn != null) {
			btn.setText(btn2);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (btn2Listener != null) {
						btn2Listener.onClick();
						dismiss();
					}
				}

			});
		}
	}

	public void setButton1Background(int resId) {
		Button btn = (Button) contentView
				.findViewById(R.id.common_alert_dialog_btn_1);
		if (btn != null) {
			btn.setBackgroundResource(resId);
		}
	}

	public void setButton2Background(int resId) {
		Button btn = (Button) contentView
				.findViewById(R.id.common_alert_dialog_btn_2);
		if (btn != null) {
			btn.setBackgroundResource(resId);
		}
	}

	class CommonAlertDialogView extends RelativeLayout {

		public CommonAlertDialogView(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflating with this as root attaches the layout under the RelativeLayout, which is
			// why the setters can find the text and button ids through contentView.
			inflater.inflate(R.layout.common_alert_dialog_layout, this);
		}

	}

}
