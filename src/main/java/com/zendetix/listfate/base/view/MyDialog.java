package com.zendetix.listfate.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.z45ef.ga2c28cgff.R;

/**
 * The app's message dialog (layout dialog_mydialog): a title,
 * a text, and either a row of two buttons (setLeftButton / setRightButton) or one bottom button
 * (setButtomButton). Each button runs the caller's listener as given; the callers dismiss the
 * dialog themselves.
 */
public class MyDialog extends Dialog {

	private TextView tv_title;
	private TextView tv_text;
	private View two_button;
	private Button btn_left;
	private Button btn_right;
	private Button btn_buttom;

	public MyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_mydialog);
		tv_title = (TextView) findViewById(R.id.dialog_title);
		tv_text = (TextView) findViewById(R.id.myDialog_text);
		two_button = findViewById(R.id.myDialog_two_button);
		// The left button comes first in the row.
		btn_left = (Button) findViewById(R.id.myDialog_positiveButton);
		btn_right = (Button) findViewById(R.id.myDialog_negativeButton);
		btn_buttom = (Button) findViewById(R.id.myDialog_one_button);
	}

	public void setTitleText(String title) {
		tv_title.setText(title);
	}

	public void setText(String text) {
		tv_text.setText(text);
	}

	public void setLeftButton(String text, View.OnClickListener listener) {
		two_button.setVisibility(View.VISIBLE);
		btn_buttom.setVisibility(View.GONE);
		btn_left.setText(text);
		btn_left.setOnClickListener(listener);
	}

	public void setRightButton(String text, View.OnClickListener listener) {
		two_button.setVisibility(View.VISIBLE);
		btn_buttom.setVisibility(View.GONE);
		btn_right.setText(text);
		btn_right.setOnClickListener(listener);
	}

	/** A single button across the bottom, in place of the two-button row. */
	public void setButtomButton(String text, View.OnClickListener listener) {
		two_button.setVisibility(View.GONE);
		btn_buttom.setVisibility(View.VISIBLE);
		btn_buttom.setText(text);
		btn_buttom.setOnClickListener(listener);
	}
}
