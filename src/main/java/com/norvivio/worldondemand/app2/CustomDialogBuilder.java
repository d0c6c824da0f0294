/*
 * Wraps a non-cancelable Dialog built from a layout, optionally without a title bar, and exposes
 * setters for its title, message, button texts and click actions. Only the two-argument
 * constructor loads custom_dialog and looks up the ok and notok buttons. The button and message
 * methods therefore rely on that layout's ids.
 */
package com.norvivio.worldondemand.app2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class CustomDialogBuilder {
	private Button positiveButton;
	private Button negativeButton;
	private Dialog dialog;
	private boolean hasTitleBar = false;


	/**
	 * With a custom layout the button fields stay null, so the button setters are only usable with
	 * the other constructor.
	 */
	public CustomDialogBuilder(Context context, int layoutId, boolean hasTitleBar) {
		build(context, layoutId, hasTitleBar);
	}

	public CustomDialogBuilder(Context context, boolean hasTitleBar) {
		build(context,R.layout.custom_dialog, hasTitleBar);
		positiveButton = (Button) dialog.findViewById(R.id.ok);
		negativeButton = (Button) dialog.findViewById(R.id.notok);
	}

	public void setDialogButtonText(String buttonOneText, String buttonTwoText) {
		positiveButton.setText(buttonOneText);
		negativeButton.setText(buttonTwoText);
	}

	public void setDialogMessage(String title, String message) {
		dialog.setTitle(title);
		TextView messageText = (TextView) dialog.findViewById(R.id.message);
		messageText.setText(message);
	}

	public void setPositiveButtonAction(View.OnClickListener positiveButtonClickListener){
		positiveButton.setOnClickListener(positiveButtonClickListener);
	}

	public void setNegativeButtonAction(View.OnClickListener negativeButtonClickListener){
		negativeButton.setOnClickListener(negativeButtonClickListener);
	}

	public void show(){
		dialog.show();
	}

	public void dismiss(){
		dialog.dismiss();
	}

	public void setCancelButtonOnly(){
		positiveButton.setVisibility(View.GONE);
	}

	public Dialog getDialog(){
		return dialog;
	}

	private void build(Context context, int layoutId, boolean hasTitleBar) {
		dialog = new Dialog(context);
		if (!hasTitleBar) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialog.setContentView(layoutId);
		// Because the dialog is not cancelable, back does not close it, and the caller must
		// dismiss it from a button action.
		dialog.setCancelable(false);
	}
}
