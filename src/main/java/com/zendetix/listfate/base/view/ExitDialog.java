package com.zendetix.listfate.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.zendetix.listfate.base.activity.BaseApplication;
import com.zendetix.listfate.base.helper.SharedHelper;

import net.z45ef.ga2c28cgff.R;

/**
 * The app's exit question (layout dialog_exit). Yes finishes
 * every activity in BaseApplication.acts and ends the process, as the callers do themselves when
 * exit_isShow is "1"; with "不再提示" checked it first stores exit_isShow = "1", so Back then exits
 * without asking. No only closes the dialog.
 */
public class ExitDialog extends Dialog {

	private Activity context;
	private CheckBox checkBox;

	public ExitDialog(Activity context) {
		super(context);
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_exit);
		checkBox = (CheckBox) findViewById(R.id.dialog_checkBox);
		Button yes = (Button) findViewById(R.id.myDialog_positiveButton);
		Button no = (Button) findViewById(R.id.myDialog_negativeButton);
		yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					SharedHelper.getInstance(ExitDialog.this.context).setString(SharedHelper.EXIT_ISSHOW, "1");
				}
				dismiss();
				BaseApplication app = (BaseApplication) ExitDialog.this.context.getApplication();
				if (app.acts != null && app.acts.size() != 0) {
					for (Activity act : app.acts) {
						if (act != null && !act.isFinishing()) {
							act.finish();
						}
					}
				}
				System.exit(0);
			}
		});
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
